/*
 * Stand-in for the App Center SDK (analytics and crash reporting). The service is retired and the
 * real SDK would send to the internet, so starting it here sends nothing and does nothing.
 */
package com.microsoft.appcenter;

import android.app.Application;

public final class AppCenter {
    private AppCenter() {
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
    }
}
