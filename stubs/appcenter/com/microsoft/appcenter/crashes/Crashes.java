/* Stand-in for App Center crash reporting: a service class that AppCenter.start is handed. */
package com.microsoft.appcenter.crashes;

public final class Crashes {
    private Crashes() {
    }
}
