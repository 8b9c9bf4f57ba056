/*
 * Background task that posts a login request as JSON and records the outcome. doInBackground takes
 * the URL first, then either a username and password or a single PIN depending on the LoginType.
 * It adds device and app details and parses the server reply. On success, onPostExecute saves the
 * navigation URL and alias token to preferences before notifying the delegate; on failure it
 * notifies the delegate without saving. The public status and result fields expose the server
 * message and navigation URL.
 */
package com.torlarex.android.wowlibrary.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.torlarex.android.wowlibrary.services.PreferenceService;
import com.torlarex.android.wowlibrary.util.LoginCompletionDelegateInterface;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = LoginHandler.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String navigateToURL; // URL that we store to use as WebView url
    private PreferenceService prefs;
    private String userAliasToken;
    /**
     * Set only when the server answers with success false; network and parse failures leave it
     * null.
     */
    public String status = null;
    /**
     * Holds the navigation URL on success; inside onPostExecute the Boolean parameter of the same
     * name shadows it.
     */
    public String result = null;
    private LoginCompletionDelegateInterface delegate;
    public Context applicationContext;
    private AppResources.LoginType loginType;

    public LoginHandler(Context context, LoginCompletionDelegateInterface loginDelegateInterface, AppResources
            .LoginType loginType) {
        applicationContext = context;
        delegate = loginDelegateInterface;
        prefs = new PreferenceService(context);
        this.loginType = loginType;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = "";

        // An empty URL leaves url as "", which Request.Builder.url rejects with
        // IllegalArgumentException; that is caught below, so the task returns false.
        if (!params[0].equals("")) {
            url = params[0];
        }
        Log.i("URL", url);

        String appVersion = "";
        RequestBody reqBody = null;
        try {
            JSONObject json = new JSONObject();

            if (loginType == AppResources.LoginType.USERNAME_PASSWORD) {
                json.put("Username", params[1]);
                json.put("Password", params[2]);
            } else {
                // no user, this is an anonymous one time pin QR code, we don't need to know the user
                json.put("Pin", params[1]);
            }

            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure
                    .ANDROID_ID);
            json.put("DeviceId", androidId);
            json.put("PushNotificationId", "abc123");

            // Get the app version
            try {
                // Concatenating with "" turns a null versionName into the text "null" rather than
                // failing.
                appVersion = "" + applicationContext.getPackageManager().getPackageInfo(applicationContext
                        .getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnf) {
                appVersion = "UNKNOWN";
            }
            json.put("AppVersion", appVersion);
            json.put("AppId", applicationContext.getPackageName());

            // CompanyGuid is sent only when one has been stored and it is non-empty.
            if (prefs.getString(AppResources.JSON_COMPANY_GUID) != null && !prefs.getString(AppResources
                    .JSON_COMPANY_GUID).equals("")) {
                json.put("CompanyGuid", prefs.getString(AppResources.JSON_COMPANY_GUID));
            }

            json.put("DeviceType", "Android");
            reqBody = RequestBody.create(JSON, json.toString());

        } catch (JSONException jsonEx) {
            Log.e(TAG, "Bad JSON in the HTTP request!");
        }

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).post(reqBody).build();
            Response response = client.newCall(request).execute();
            String jsonBodyStr = response.body().string();
            JSONObject json = new JSONObject(jsonBodyStr);
            // A reply without a success field throws JSONException, which also ends in false.
            if (!json.getBoolean("success")) {
                Log.e(TAG, "Error getting JSON from the server");

                status = json.getString(AppResources.JSON_MESSAGE);
                return false;
            }

            // Set the URL value to navigate to and store it
            if (!json.isNull(AppResources.JSON_NAV_TO_URL)) {
                result = navigateToURL = json.getString(AppResources.JSON_NAV_TO_URL);
            } else {
                navigateToURL = null;
            }

            if (!json.isNull(AppResources.JSON_UA_ALIAS)) {
                userAliasToken = json.getString(AppResources.JSON_UA_ALIAS);
            } else {
                userAliasToken = null;
            }

        } catch (IOException | IllegalArgumentException e) {
            Log.v(TAG, e.toString());
            return false;
        } catch (JSONException jsonex) {
            Log.v(TAG, "JSONException");
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after doInBackground, so preferences are saved before the delegate
        // learns the outcome.
        if (result) {
            saveData();
        }
        delegate.LoginComplete(result);
    }

    private void saveData() {
        prefs.setString(AppResources.JSON_NAV_TO_URL, navigateToURL);
        prefs.setString(AppResources.JSON_UA_ALIAS, userAliasToken);
    }

}
