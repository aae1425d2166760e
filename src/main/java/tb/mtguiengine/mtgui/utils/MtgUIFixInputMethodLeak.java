package tb.mtguiengine.mtgui.utils;

import android.app.Application;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Clears the views the input method manager still holds after the meeting screen is destroyed,
 * so the activity can be collected.
 */
public final class MtgUIFixInputMethodLeak {
    private MtgUIFixInputMethodLeak() {
    }

    public static void fixFocusedViewLeak(Application application) {
        InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(imm, null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // not present on this Android version
            }
        }
    }
}
