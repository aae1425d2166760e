package renmelio.sdk.listener;

import android.view.View;

/** Stand-in for the conference SDK's toolbar delegate: what the toolbar's items ask the host to do. */
public interface ConfToolbarDelegate {
	void TBUIConfToolbarDelegate_showDocBrowser();

	void TBUIConfToolbarDelegate_sharePic();

	void TBUIConfToolbarDelegate_showLocalVideoControl(View view);

	void TBUIConfToolbarDelegate_newWB();

	void TBUIConfToolbarDelegate_showTips(String text);
}
