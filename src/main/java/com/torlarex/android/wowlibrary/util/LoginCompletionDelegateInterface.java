package com.torlarex.android.wowlibrary.util;

/**
 * Interface that serves as a handler for the result of a login.
 */

public interface LoginCompletionDelegateInterface {

    /**
     * Reports whether the login attempt succeeded; true means it succeeded.
     */
    void LoginComplete(boolean success);
}
