/*
 * Exception for failed connections that reports error code CONNECTION_ERROR and a fixed
 * user-facing message through the accessors its abstract superclass requires.
 */
package com.torlarex.android.wowlibrary.helpers;

public class ConnectionException extends TerryberryException {

    private static final long serialVersionUID = 1L;

    @Override
    public int getErrorCode() {
        return AppResources.ErrorCodes.CONNECTION_ERROR;
    }

    @Override
    public String getErrorMessage() {
        return "There was a problem connecting to the internet.  Please confirm that you can reach the internet " +
        	"and try again.";
    }
}
