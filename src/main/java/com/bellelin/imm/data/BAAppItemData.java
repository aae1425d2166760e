package com.bellelin.imm.data;

import java.util.List;

/**
 * One menu item of a web app's title bar: its text, icon and the script callback it calls.
 */
public class BAAppItemData {
    private String name;
    private String icon;
    private String callback;
    private List<String> callbackdata;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCallback() {
        return callback;
    }

    public List<String> getCallbackdata() {
        return callbackdata;
    }
}
