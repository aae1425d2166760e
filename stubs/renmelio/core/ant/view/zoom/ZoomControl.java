package renmelio.core.ant.view.zoom;

/**
 * Stand-in for the conference SDK's zoom controller of ImageZoomView: pans and zooms its ZoomState
 * within the limits that keep the image in view (zoom between the fitting base scale and maxScale).
 */
public class ZoomControl {

	/** Told when a pan or zoom has come to rest, so a sharper region can be decoded. */
	public interface ZoomRefreshListener {
		void refreshRegion();
	}

	public static float maxScale = 4f;

	private final ZoomState state = new ZoomState();
	private AspectQuotient aspectQuotient = new AspectQuotient();
	private ZoomRefreshListener refreshListener;
	private float baseScale = 1f;

	public ZoomState getZoomState() {
		return state;
	}

	public ZoomState getState() {
		return state;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		this.aspectQuotient = aspectQuotient;
	}

	public void setRefreshListener(ZoomRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setBaseScale(float baseScale) {
		this.baseScale = baseScale;
	}

	public float getMinScale() {
		return baseScale;
	}

	/** Half the visible width as a fraction of the image, 0.5 or more when it all fits. */
	private float halfSpanX() {
		AspectQuotient q = aspectQuotient;
		return q.imageWidth <= 0 ? 0.5f : q.viewWidth / (2f * state.getZoom() * q.imageWidth);
	}

	private float halfSpanY() {
		AspectQuotient q = aspectQuotient;
		return q.imageHeight <= 0 ? 0.5f : q.viewHeight / (2f * state.getZoom() * q.imageHeight);
	}

	public float getMinX() {
		return Math.min(0.5f, halfSpanX());
	}

	public float getMaxX() {
		return Math.max(0.5f, 1f - halfSpanX());
	}

	public float getMinY() {
		return Math.min(0.5f, halfSpanY());
	}

	public float getMaxY() {
		return Math.max(0.5f, 1f - halfSpanY());
	}

	/** Zooms by factor about the view point (x, y), given as fractions of the view size. */
	public void zoomAt(float factor, float x, float y) {
		float oldZoom = state.getZoom();
		float newZoom = Math.max(getMinScale(), Math.min(maxScale, oldZoom * factor));
		AspectQuotient q = aspectQuotient;
		if (q.imageWidth > 0 && q.imageHeight > 0) {
			float shift = 1f / oldZoom - 1f / newZoom;
			state.setFocusX(state.getFocusX() + (x - 0.5f) * q.viewWidth / q.imageWidth * shift);
			state.setFocusY(state.getFocusY() + (y - 0.5f) * q.viewHeight / q.imageHeight * shift);
		}
		state.setZoom(newZoom);
		clamp();
		state.notifyObservers();
	}

	/** Pans by dx, dy, given as fractions of the view size. */
	public void scrollBy(float dx, float dy) {
		AspectQuotient q = aspectQuotient;
		if (q.imageWidth > 0 && q.imageHeight > 0) {
			state.setFocusX(state.getFocusX() + dx * q.viewWidth / (state.getZoom() * q.imageWidth));
			state.setFocusY(state.getFocusY() + dy * q.viewHeight / (state.getZoom() * q.imageHeight));
		}
		clamp();
		state.notifyObservers();
	}

	/**
	 * Ends a pan: the image travels on a quarter of a second's worth of the velocity (in view
	 * sizes per second), then comes to rest.
	 */
	public void fling(float velocityX, float velocityY) {
		if (0f != velocityX || 0f != velocityY) {
			scrollBy(velocityX / 4f, velocityY / 4f);
		}
		if (null != refreshListener) {
			refreshListener.refreshRegion();
		}
	}

	public void stopFling() {
	}

	/** Re-applies the limits and redraws. */
	public void refresh() {
		clamp();
		state.notifyObservers();
	}

	/** After a remeasure: keep the zoom if sameWidth, else return to the fitting scale. */
	public void refreshZoom(boolean sameWidth) {
		if (!sameWidth) {
			state.setZoom(baseScale);
		}
		refresh();
	}

	private void clamp() {
		state.setFocusX(Math.max(getMinX(), Math.min(getMaxX(), state.getFocusX())));
		state.setFocusY(Math.max(getMinY(), Math.min(getMaxY(), state.getFocusY())));
	}
}
