/* Stand-in for App Center analytics: a service class that AppCenter.start is handed. */
package com.microsoft.appcenter.analytics;

public final class Analytics {
    private Analytics() {
    }
}
