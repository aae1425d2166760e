// Stand-in for DoKit (not served), a debugging panel for development builds; the app reaches it
// through the minified builder names a_3 and a(). Plain stand-in: installing it adds nothing.
package com.didichuxing.doraemonkit.a_2;

import android.app.Application;

public class a_3 {
    private final Application application;

    public a_3(Application application) {
        this.application = application;
    }

    public void a() {
    }
}
