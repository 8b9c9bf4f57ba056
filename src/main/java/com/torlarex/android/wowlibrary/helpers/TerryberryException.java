package com.torlarex.android.wowlibrary.helpers;

/**
 * An abstract superclass for the app's custom exceptions.
 */
public abstract class TerryberryException extends Exception {
	
	/**
	 * This method returns the error's corresponding error code.
	 * @return The error code. Values may be found in the AppResources class.
	 * @see com.torlarex.android.wowlibrary.helpers.AppResources
	 * @see com.torlarex.android.wowlibrary.helpers.AppResources.ErrorCodes
	 */
	public abstract int getErrorCode();
	
	/**
	 * Returns the corresponding error message for the Exception
	 * @return A human-readable error message, telling the user what went wrong and how they might fix it.
	 */
	public abstract String getErrorMessage();

	private static final long serialVersionUID = 1L;
	
}
