/*
 * A process-wide singleton holding one ConfCallback. Setting a callback replaces the previous one,
 * and the getter returns null until one is set.
 */
package com.dorraria.callback;

/** Holds the embedding program's ConfCallback. */
public class ConfCallbackManager {
    private static final ConfCallbackManager instance = new ConfCallbackManager();
    private ConfCallback confCallback;

    public static ConfCallbackManager getInstance() {
        return instance;
    }

    public ConfCallback getConfCallback() {
        return confCallback;
    }

    public void setConfCallback(ConfCallback confCallback) {
        this.confCallback = confCallback;
    }
}
