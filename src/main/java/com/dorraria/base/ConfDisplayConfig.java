package com.dorraria.base;

/** What the conference screens show: the subscribable-video count badge and the password. */
public class ConfDisplayConfig {
    private static final ConfDisplayConfig instance = new ConfDisplayConfig();

    public boolean showSubscribeCount = true;
    public boolean showPassword = true;

    public static ConfDisplayConfig getInstance() {
        return instance;
    }
}
