/*
 * A Switch that remembers its checked-change listener. setOnCheckedChangeListener stores the
 * listener as well as passing it on, which lets setCheckedNoEvent unhook it around setChecked and
 * hook it back afterwards.
 */
package tb.mtguiengine.mtgui.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The settings switch; setCheckedNoEvent changes the state without telling the listener.
 */
public class MtgUISwitchButton extends Switch {
    private CompoundButton.OnCheckedChangeListener mListener;

    public MtgUISwitchButton(Context context) {
        super(context);
    }

    public MtgUISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedNoEvent(boolean checked) {
        // Detaching through super leaves mListener untouched, so the same listener is reattached
        // and later user toggles still report.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
