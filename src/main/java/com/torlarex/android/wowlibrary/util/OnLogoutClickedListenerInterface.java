package com.torlarex.android.wowlibrary.util;

/**
 * Interface that allows for a user to logout of the application.
 */

public interface OnLogoutClickedListenerInterface {

    /**
     * Takes no arguments; the implementer carries out the logout itself.
     */
    void logout();
}
