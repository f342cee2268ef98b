/*
 * Extends the shared device state with pan/tilt and zoom capability flags, both false until set,
 * and puts them ahead of the parent's text in toString.
 */
package app.core.model;

public class CameraState extends DeviceState {
    protected boolean panTiltSupported = false;

    protected boolean zoomSupported = false;

    public boolean isPanTiltSupported() {
        return panTiltSupported;
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    public void setPanTiltSupported(boolean panTiltSupported) {
        this.panTiltSupported = panTiltSupported;
    }

    public void setZoomSupported(boolean zoomSupported) {
        this.zoomSupported = zoomSupported;
    }

    @Override
    public String toString() {
        return "PanTiltSupported: "+ isPanTiltSupported() +", "+"ZoomSupported: "+isZoomSupported()+","+super.toString();
    }
}
