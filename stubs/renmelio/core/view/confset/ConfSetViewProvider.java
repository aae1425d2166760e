package renmelio.core.view.confset;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/** Stand-in for the conference SDK's settings views: video quality and following the presenter. */
public class ConfSetViewProvider {
	private CheckBox qualityView;
	private CheckBox followView;

	public void init(Context context) {
		qualityView = new CheckBox(context);
		qualityView.setText("HD video");
		followView = new CheckBox(context);
		followView.setText("Follow the presenter");
		followView.setChecked(true);
	}

	public View getVideoQualityView() {
		return qualityView;
	}

	public View getFollowConfView() {
		return followView;
	}
}
