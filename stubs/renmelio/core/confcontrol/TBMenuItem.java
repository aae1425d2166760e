package renmelio.core.confcontrol;

import android.content.Context;
import android.widget.Button;

/** Stand-in for the conference SDK's toolbar item: a button with its item bit. */
public class TBMenuItem extends Button {
	private final int itemId;

	public TBMenuItem(Context context, int itemId, CharSequence text) {
		super(context);
		this.itemId = itemId;
		setText(text);
	}

	public int getItemId() {
		return itemId;
	}
}
