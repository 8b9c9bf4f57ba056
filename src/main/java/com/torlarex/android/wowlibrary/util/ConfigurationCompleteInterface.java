package com.torlarex.android.wowlibrary.util;

/**
 * Interface to signal successful setup of the application.
 */

public interface ConfigurationCompleteInterface {

    /**
     * Receives the task's Boolean result. It is true only when setup and any image download
     * succeeded.
     */
    void complete(boolean success);

}
