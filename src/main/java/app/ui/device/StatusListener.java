/*
 * Declares callbacks for a changed integer delay and for a reset.
 */
package app.ui.device;

public interface StatusListener {
	public void onDelayChanged(int delay);

	public void onReset();

}
