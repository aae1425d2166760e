package renmelio.sdk.module;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import renmelio.core.confcontrol.TBMenuItem;
import renmelio.sdk.ConfSdk;
import renmelio.sdk.listener.ConfToolbarDelegate;

/**
 * Stand-in for the conference SDK's toolbar: items for bits 1 document browser, 2 share picture,
 * 4 video, 8 new whiteboard, which a tap asks of the delegate, and 16 pen, which turns drawing on
 * the shown page on and off.
 */
public class ConfToolbarApi {
	private static final String[] LABELS = { "Docs", "Picture", "Video", "Whiteboard", "Pen" };
	private final Context context;
	private ConfToolbarDelegate delegate;

	public ConfToolbarApi(Context context) {
		this.context = context;
	}

	public List<TBMenuItem> getMenuItems(int mask) {
		List<TBMenuItem> items = new ArrayList<TBMenuItem>();
		for (int i = 0; i < LABELS.length; i++) {
			if ((mask & (1 << i)) == 0) {
				continue;
			}
			final TBMenuItem item = new TBMenuItem(context, 1 << i, LABELS[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(item);
				}
			});
			items.add(item);
		}
		return items;
	}

	public void setToolbarDelegate(ConfToolbarDelegate delegate) {
		this.delegate = delegate;
	}

	private void onItemClick(TBMenuItem item) {
		if (16 == item.getItemId()) {
			item.setSelected(ConfSdk.getInstance().getAnnotateController().togglePen());
			return;
		}
		if (null == delegate) {
			return;
		}
		switch (item.getItemId()) {
		case 1:
			delegate.TBUIConfToolbarDelegate_showDocBrowser();
			break;
		case 2:
			delegate.TBUIConfToolbarDelegate_sharePic();
			break;
		case 4:
			delegate.TBUIConfToolbarDelegate_showLocalVideoControl(item);
			break;
		case 8:
			delegate.TBUIConfToolbarDelegate_newWB();
			break;
		}
	}
}
