package renmelio.core.listener;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Stand-in for the conference SDK's hook that lets the host restyle each thumbnail item. */
public interface ThumbnailViewHelper {
	void returnThumbnailItemView(View thumbnailBgView, FrameLayout itemFrameLayout,
			RelativeLayout contentRelativeLayout, ImageView thumbnailImageView, TextView pageTitle);
}
