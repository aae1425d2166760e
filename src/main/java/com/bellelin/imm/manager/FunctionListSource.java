package com.bellelin.imm.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's function panel: one item per drawable id (R.drawable.im_chat_func_*), named by the
 * string of the same name.
 */
public class FunctionListSource {

    private final Context context;
    private final List<Integer> functionIds;

    public FunctionListSource(Context context, List<Integer> functionIds) {
        this.context = context;
        this.functionIds = functionIds;
    }

    /** The drawable id of the item, which the chat dispatches on. */
    public int getFunctionId(int index) {
        return functionIds.get(index);
    }

    public List<Drawable> getIconList() {
        List<Drawable> icons = new ArrayList<>();
        for (int id : functionIds) {
            icons.add(ContextCompat.getDrawable(context, id));
        }
        return icons;
    }

    public List<String> getNameList() {
        List<String> names = new ArrayList<>();
        for (int id : functionIds) {
            String entry = context.getResources().getResourceEntryName(id);
            int name = context.getResources().getIdentifier(entry, "string", context.getPackageName());
            names.add(name == 0 ? "" : context.getString(name));
        }
        return names;
    }
}
