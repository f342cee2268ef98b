package app.ui.device;

public interface StatusListener {
	public void onLevelChanged(int level);

	public void onReset();

}
