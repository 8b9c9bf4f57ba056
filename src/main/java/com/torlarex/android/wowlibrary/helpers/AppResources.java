/*
 * Shared string keys used both as preference keys and as JSON field names, plus an error code and
 * the login type. The fragment reads stored values through these keys. LoginHandler reads response
 * fields by these keys and saves them under the same keys. The string value, not the constant
 * name, is therefore what ends up persisted.
 */
package com.torlarex.android.wowlibrary.helpers;

public class AppResources {
    public static final String JSON_URL = "JSON_URL";
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String PREFERENCES = "PREFERENCES";
    public static final String LAST_QR_CHECK = "lastCheck";
    public static final String JSON_DEVICE_PIN = "devicePin";
    public static final String JSON_SETUP_SUCCESS_MSG = "setupSuccessMessage";
    public static final String JSON_NAV_TO_URL = "navigateToUrl";
    public static final String JSON_LOGIN_URL = "loginUrl";
    public static final String JSON_REG_DEV_URL = "registerDeviceUrl";
    public static final String JSON_FAQ_URL = "faqUrl";
    public static final String JSON_FORGOT_PWD_URL = "forgotPasswordUrl";
    public static final String JSON_COMPANY_GUID = "companyGuid";
    public static final String JSON_COMPANY_ID = "companyIdentifier";
    public static final String JSON_CAN_LOGIN = "canLoginWithUsernameAndPassword";
    public static final String JSON_UNAME_HINT = "usernameHint";
    public static final String JSON_PWD_HINT = "passwordHint";
    public static final String JSON_COMPANY_NAME = "companyName";
    public static final String JSON_COMPANY_LETTER = "companyLetter";
    public static final String JSON_LOGIN_SCREEN_IMAGE_URL = "loginScreenImageUrl";

    public static final String USERNAME = "USERNAME";
    /**
     * Stored data sits under the value "PWD", so changing this string would orphan passwords
     * already saved under it.
     */
    public static final String PASSWORD = "PWD";
    public static final String PIN = "PIN";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_UA_ALIAS = "userAliasToken";
    public static final String COMPANY_ICON_PATH = "iconPath";
    public static final String DASHBOARD_URL = "DASHBOARD_URL";

    public static class ErrorCodes {

        /**
         * Returned by ConnectionException.getErrorCode.
         */
        public static final int CONNECTION_ERROR = 1;

    }

    /**
     * Selects the request body in LoginHandler: USERNAME_PASSWORD sends Username and Password, and
     * any other type sends Pin.
     */
    public enum LoginType { USERNAME_PASSWORD, PIN_BASED }

}
