/*
 * Keeps a delete icon in the right compound-drawable slot only while the field has focus and some
 * text, and re-checks this through updateClearIcon after every text change and focus change.
 * onTouchEvent treats a finger lifted within the icon's width of the right padding edge as a tap
 * on the icon and empties the field. Emptying the field fires onTextChanged, which then takes the
 * icon away again. The left, top and bottom drawables are passed through unchanged.
 */
package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bellelin.imm.R;

/**
 * Edit field with a clear button at its right end, shown while it has focus and text; tapping the
 * button empties the field.
 */
public class BAClearEditText extends AppCompatEditText {
    private Drawable clearIcon;

    public BAClearEditText(Context context) {
        this(context, null);
    }

    public BAClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public BAClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.im_delete_icon);
        // setCompoundDrawables draws with the bounds the drawable already has, so without these
        // bounds the icon would draw at zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Sets the starting state; a field that is built without focus shows no icon, even when it
        // starts with text.
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the left, top, right, bottom array is the right slot.
        Drawable right = getCompoundDrawables()[2];
        // Only the release counts as a tap. With a width of 400, right padding of 16 and an icon
        // 48 wide, any x of 336 or more hits the icon. Returning true keeps the field from also
        // handling that tap.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // onTextChanged runs inside the super constructor, before the icon is loaded
        if (clearIcon == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? clearIcon : null;
        // Calling setCompoundDrawables only when the icon actually appears or disappears avoids a
        // re-layout on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
