package com.torlarex.android.wowlibrary.util;

/**
 * Interface that reports whether the user is logged into the application.
 */

public interface LoginStatusHandlerInterface {
    /**
     * Receives true when the user is currently logged in.
     */
    void loginStatus(boolean isLoggedIn);
}
