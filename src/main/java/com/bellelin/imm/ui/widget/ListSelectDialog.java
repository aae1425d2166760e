/*
 * The Builder gathers the items and the listener, and create builds a dialog without a title
 * holding a ListView of them. Each item gets one simple_list_item_1 row showing its toString. A
 * click only forwards to the listener, passing the dialog itself, so the listener must dismiss it
 * if it should close.
 */
package com.bellelin.imm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing items to pick one from; the listener gets the dialog, the row and its index.
 */
public class ListSelectDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(ListSelectDialog dialog, View itemView, int position);
    }

    /**
     * Private, so dialogs are made only by Builder.create. The title feature is dropped here,
     * before create sets the content view.
     */
    private ListSelectDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public static class Builder<T> {
        private final Context context;
        private final boolean cancelable;
        /**
         * Empty by default, so a dialog built without items shows an empty list.
         */
        private List<T> items = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public Builder<T> setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ListSelectDialog create() {
            final ListSelectDialog dialog = new ListSelectDialog(context, cancelable);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    listener.onItemClick(dialog, view, position);
                }
            });
            dialog.setContentView(list);
            return dialog;
        }
    }
}
