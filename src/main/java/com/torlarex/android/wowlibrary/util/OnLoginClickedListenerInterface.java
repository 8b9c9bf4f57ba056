package com.torlarex.android.wowlibrary.util;

/**
 * Interface that implements the listener for when a user attempts to login to the application.
 * Receives the credentials provided by the user during the logging in process.
 */

public interface OnLoginClickedListenerInterface {

    //PIN only login
    void onLoginClicked(String pin);

    //Username and Password Login
    void onLoginClicked(String username, String password);
}
