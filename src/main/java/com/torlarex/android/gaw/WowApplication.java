/*
 * Application subclass that runs only the default startup and adds no behaviour of its own.
 */
package com.torlarex.android.gaw;

import android.app.Application;

public class WowApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
