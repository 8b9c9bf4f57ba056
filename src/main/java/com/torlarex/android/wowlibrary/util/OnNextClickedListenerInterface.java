package com.torlarex.android.wowlibrary.util;

/**
 * Interface for handling a click on the next button.
 */

public interface OnNextClickedListenerInterface {

    /**
     * Receives the given string unchanged; this interface performs no checks.
     */
    void onNextClicked(String subdomain);
}
