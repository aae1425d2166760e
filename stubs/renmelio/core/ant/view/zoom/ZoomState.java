package renmelio.core.ant.view.zoom;

import java.util.Observable;

/**
 * Stand-in for the conference SDK's zoom state of ImageZoomView: zoom is view pixels per image
 * pixel, focusX/focusY the image point (as a fraction of its size) at the view's centre.
 */
public class ZoomState extends Observable {
	private float zoom = 1f;
	private float focusX = 0.5f;
	private float focusY = 0.5f;

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

	public float getFocusX() {
		return focusX;
	}

	public void setFocusX(float focusX) {
		if (focusX != this.focusX) {
			this.focusX = focusX;
			setChanged();
		}
	}

	public float getFocusY() {
		return focusY;
	}

	public void setFocusY(float focusY) {
		if (focusY != this.focusY) {
			this.focusY = focusY;
			setChanged();
		}
	}
}
