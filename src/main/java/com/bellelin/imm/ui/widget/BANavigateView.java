/*
 * A text view that is built only in code. refresh rebuilds the label and colour whenever the
 * contact or the end flag changes, so these can be set in any order. The click listener, added
 * once, reads the contact field at the moment of the tap. It therefore reports whichever contact
 * is current then, or null if none was ever set.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellelin.imm.R;
import com.bellelin.imm.data.BAContact;

/**
 * One step of the contact lists' breadcrumb: the department's or contact's name, followed by an
 * arrow unless it is the last step. A tap reports the step's contact.
 */
public class BANavigateView extends AppCompatTextView {

    public interface NavigateItemClickListener {
        void onNavigateClick(BAContact contact);
    }

    private BAContact contact;
    private boolean end;
    private NavigateItemClickListener navigateItemClickListener;

    public BANavigateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        // Turns 6 dp into pixels; a density of 2.0 gives 12 px and 1.5 gives 9 px.
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setOnClickListener(v -> {
            if (navigateItemClickListener != null) {
                navigateItemClickListener.onNavigateClick(contact);
            }
        });
        // Before any contact is set, this shows an empty name followed by the arrow.
        refresh();
    }

    public void setContact(BAContact contact) {
        this.contact = contact;
        refresh();
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
        refresh();
    }

    public void setNavigateItemClickListener(NavigateItemClickListener listener) {
        this.navigateItemClickListener = listener;
    }

    private void refresh() {
        String name = contact != null ? contact.getName() : "";
        // A middle step reads, for example, "Sales  >", while the end step shows only the name.
        // The two kinds also get different colours in the next line.
        setText(end ? name : name + "  >");
        setTextColor(getResources().getColor(end ? R.color.colorTextUnFocused : R.color.colorPrimary));
    }
}
