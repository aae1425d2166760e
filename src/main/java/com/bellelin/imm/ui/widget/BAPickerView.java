/*
 * Uses a NumberPicker's integer values 0..n-1 as indexes into a copied list of strings, which it
 * shows as the displayed values. The value-change listener turns the new value back into its
 * string for the OnSelectListener. setSelected calls setValue, which does not fire that listener,
 * so moving the wheel from code reports nothing.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel over a list of texts; reports the text that comes to rest in the middle.
 */
public class BAPickerView extends NumberPicker {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<>();
    private OnSelectListener selectListener;

    public BAPickerView(Context context) {
        this(context, null);
    }

    public BAPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus to the picker's inner text field, so the wheel can't be typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            // This guard matters for an empty list: the range is then still 0..0, but the list has
            // no entry 0.
            if (selectListener != null && newVal < data.size()) {
                selectListener.onSelect(data.get(newVal));
            }
        });
    }

    public void setData(List<String> data) {
        // A copy, so later changes to the caller's list can't get out of step with the wheel's
        // range.
        this.data = new ArrayList<>(data);
        // the displayed values must be cleared before the range shrinks below their count
        setDisplayedValues(null);
        setMinValue(0);
        // Three items give a range of 0..2; an empty list gives 0..0, so min never exceeds max.
        setMaxValue(Math.max(this.data.size() - 1, 0));
        if (!this.data.isEmpty()) {
            setDisplayedValues(this.data.toArray(new String[0]));
        }
        // setMaxValue turns wrapping back on when the range is larger than the wheel, so it is
        // switched off again here.
        setWrapSelectorWheel(false);
    }

    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            setValue(index);
        }
    }

    public void setSelected(String text) {
        // indexOf gives -1 for text not in the list, which the range check ignores; with duplicate
        // texts it picks the first one.
        setSelected(data.indexOf(text));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }
}
