package renmelio.base.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/** Stand-in for the conference SDK's dialog helper: confirmation dialogs kept by id. */
public class DialogHelper {
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

	public void showDialog(int id, Context context, int messageRes, int titleRes, int cancelRes,
			final View.OnClickListener cancelListener, int okRes, final View.OnClickListener okListener) {
		dismissDialog(id);
		Dialog dialog = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
				.setNegativeButton(cancelRes, (d, which) -> cancelListener.onClick(null))
				.setPositiveButton(okRes, (d, which) -> okListener.onClick(null)).create();
		dialogs.put(id, dialog);
		dialog.show();
	}

	public void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		dialogs.remove(id);
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
