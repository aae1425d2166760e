package renmelio.core.ant.view.zoom;

import java.util.Observable;

/**
 * Stand-in for the conference SDK's view/image size pair of ImageZoomView (the SDK cannot be had):
 * the sizes ZoomControl needs to keep the image in view.
 */
public class AspectQuotient extends Observable {
	float viewWidth, viewHeight, imageWidth, imageHeight;

	/** The image's aspect divided by the view's, 0 until both sizes are known. */
	public float get() {
		if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
			return 0f;
		}
		return (imageWidth / imageHeight) / (viewWidth / viewHeight);
	}

	public void setSize(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		if (viewWidth != this.viewWidth || viewHeight != this.viewHeight || imageWidth != this.imageWidth
				|| imageHeight != this.imageHeight) {
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			setChanged();
		}
	}
}
