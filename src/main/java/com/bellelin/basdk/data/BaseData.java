package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * Base of the SDK's data and commands: remembers when the object was made.
 */
public class BaseData implements Serializable {
    private long time = System.currentTimeMillis();

    public long getTime() {
        return time;
    }
}
