package com.torlarex.android.wowlibrary.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.torlarex.android.wowlibrary.util.ConfigurationCompleteInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to perform asynchronous setup of the WoW mobile app.
 */
public class AppSetupService extends AsyncTask<String, Integer, Boolean> {

    /** Tag to be used to Logcat output. */
    private static final String TAG = AppSetupService.class.getSimpleName();
    /**
     * Used as the content type for the setup request body, so the server receives UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Told the task's result from onPostExecute, which runs on the main thread.
     */
    private ConfigurationCompleteInterface configurationCompleteInterface;

    private PreferenceService prefs;
    private Context applicationContext;

    // Stored Local Values
    private String devicePin;
    private String message;
    private Boolean canLoginWithUnamePwd;
    private String companyId;
    private String companyGUID;
    private String companyLetter;
    private String companyName;
    private String loginScreenImageURL;
    private String loginURL;
    private String passwordHint;
    private String registerDeviceURL;
    private String setupSuccessMessage;
    private String usernameHint;
    private String forgotPasswordUrl;
    private String faqUrl;
    private String imagePath;

    /**
     * Only the application context is kept, so the task holds no reference to the Activity while
     * it runs.
     */
    public AppSetupService(Activity act, ConfigurationCompleteInterface configurationCompleteInterface){
        applicationContext = act.getApplicationContext();
        prefs = new PreferenceService(applicationContext);
        this.configurationCompleteInterface = configurationCompleteInterface;
    }

    /**
     * Method that gets called when the task executes in the background.
     *
     * @param args A variable number of arguments passes, contains the JSONurl as the first item and the host server name as the second
     * @return Boolean indicating whether the task was successful, TRUE if so;
     *         otherwise, false.
     */
    @Override
    protected Boolean doInBackground(String... args) {

        Log.i("API-URL", "https://api.setup-host.example/api/mobileapp/setup");

        // Determine which URL to use
        String jsonUrl = "https://api.setup-host.example/api/mobileapp/setup";
        // A non-empty first argument replaces the default setup URL. This URL is also what gets
        // saved as JSON_URL.
        if (args.length >= 1 && !args[0].equals("")) {
            jsonUrl = args[0];
        }

        /* Build POST text to send */
        boolean doPost = false;

        JSONObject jsonRequest;
        RequestBody postBody = null;

        try {
            jsonRequest = new JSONObject();
            // The device is identified by its ANDROID_ID.
            jsonRequest.put("DeviceId", Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonRequest.put("DeviceType", "Android");
            // Without a host name, no request is sent and the task returns false.
            if (args.length >= 2 && !(args[1] == null) && !(args[1].equals(""))) {
                jsonRequest.put("HostName", args[1]);
                doPost = true;
            }

            /* Build the request body */
            postBody = RequestBody.create(JSON, jsonRequest.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Bad JSON in the HTTP request!", e);
        }

        /*
        Perform the HTTP POST operation to return company meta information.
        Proceed only if a host name was passed in.
        */
        if (doPost) {

            try {
                OkHttpClient httpClient = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(jsonUrl)
                        .post(postBody)
                        .build();

                // execute() blocks until the response arrives. This is allowed only because
                // doInBackground runs off the main thread.
                Response response = httpClient.newCall(request).execute();

                /* Get access to the JSON object
                Check to see if the operation was successful, if not log error and clear the stored setup values.
                This can be a I/O, or JSON exception.
                 */
                JSONObject jsonObj = new JSONObject(response.body().string());
                // A missing "success" key throws JSONException, which ends the task with false.
                if (jsonObj.getBoolean("success")) {

                    // Set the preference for when setup was last run
                    // Call prefs.getDate("lastCheck") to get back the date
                    prefs.setDate("lastCheck", new Date());

                    // Set the value of JSON_URL pref to what was passed to this method
                    // Call prefs.getString("JSON_URL") to get back the URL used at last setup
                    prefs.setString("JSON_URL", jsonUrl);

                    // Decode the JSON response values, if set with value
                    devicePin = (jsonObj.isNull("devicePin") ? null : jsonObj.getString("devicePin"));
                    // isNull is true both for an absent key and for a JSON null. Such fields stay
                    // null, and saveData then removes their keys.
                    message = (jsonObj.isNull("message") ? null : jsonObj.getString("message"));

                    // This Boolean stays null when the field is absent. It is later passed to
                    // setBool, which takes a primitive boolean.
                    canLoginWithUnamePwd = (jsonObj.isNull("canLoginWithUsernameAndPassword") ? null :
                            jsonObj.getBoolean("canLoginWithUsernameAndPassword"));

                    companyId = (jsonObj.isNull("companyIdentifier") ? null : jsonObj.getString("companyIdentifier"));
                    companyGUID = (jsonObj.isNull("companyGuid") ? null : jsonObj.getString("companyGuid"));
                    companyLetter = (jsonObj.isNull("companyLetter") ? null : jsonObj.getString("companyLetter"));
                    companyName = (jsonObj.isNull("companyName") ? null : jsonObj.getString("companyName"));

                    loginScreenImageURL = (jsonObj.isNull("loginScreenImageUrl") ? null : jsonObj.getString("loginScreenImageUrl"));
                    loginURL = (jsonObj.isNull("loginUrl") ? null : jsonObj.getString("loginUrl"));

                    passwordHint = (jsonObj.isNull("passwordHint") ? null : jsonObj.getString("passwordHint"));
                    registerDeviceURL = (jsonObj.isNull("registerDeviceUrl") ? null : jsonObj.getString("registerDeviceUrl"));
                    setupSuccessMessage = (jsonObj.isNull("setupSuccessMessage") ? null : jsonObj.getString("setupSuccessMessage"));
                    usernameHint = (jsonObj.isNull("usernameHint") ? null : jsonObj.getString("usernameHint"));
                    forgotPasswordUrl = (jsonObj.isNull("forgotPasswordUrl") ? null : jsonObj.getString("forgotPasswordUrl"));
                    faqUrl = (jsonObj.isNull("faqUrl") ? null : jsonObj.getString("faqUrl"));

                    // Download the login screen image and store it in local cache
                    if (loginScreenImageURL != null)
                        doPost = getImage();

                } else {
                    // Otherwise, clear the last check and URL in the preferences
                    Log.e(TAG, "Error getting JSON from the server");
                    // Passing null removes these keys rather than storing an empty value.
                    prefs.setDate("lastCheck", null);
                    prefs.setString("JSON_URL", null);
                    // A reply with success false fails the task even though the HTTP call
                    // completed.
                    doPost = false;
                }

            } catch (IOException ex) {
                Log.e(TAG, "IOException", ex);
                return false;
            } catch (JSONException ex) {
                Log.e(TAG, "JSONException", ex);
                return false;
            }
        }

        // True only when the server reported success and any image download also succeeded. If no
        // image URL was given, the image step is skipped and the result stays true.
        return doPost;
    }

    /**
     * Method that is called after task completes in the background.
     * It saves the response data to the preferences and notifies the listener.
     *
     * @param result A Boolean variable representing whether the task completed successfully.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // On successful call, save data
        if (result)
            saveData();

        // Notify listener to this class that the configuration is complete
        configurationCompleteInterface.complete(result);
    }

    /**
     * Attempts to obtain the image representing the company icon associated with the URL
     * provided for the login screen and stores it in local cache.
     *
     * @return TRUE if the image was stored, otherwise FALSE.
     */
    private boolean getImage() {

        // The suffix check is case-sensitive; ".JPG" is not matched. Any other URL returns false,
        // and since getImage's result becomes the task result, the whole setup then fails.
        if (loginScreenImageURL.endsWith(".jpg") || loginScreenImageURL.endsWith(".png") || loginScreenImageURL.endsWith(".bmp")) {

            // Determine the filename to store locally
            String filename = loginScreenImageURL.substring(
                    loginScreenImageURL.lastIndexOf("/") + 1);

            // Local Cache
            File cacheDir = applicationContext.getDir("alternateUI", Context.MODE_PRIVATE);

            try {
                // A malformed URL throws here and is handled by the general catch below.
                URL url = new URL(loginScreenImageURL);

                // Open connection
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only a 200 response is accepted. A redirect that is not followed still fails the
                // download.
                connection.connect();

                // Check that response is 200
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // get length
                    int tmpFileLength = connection.getContentLength();

                    // download the file
                    InputStream input = connection.getInputStream();
                    File outFile = new File(cacheDir, filename);
                    // The path is recorded before any bytes are written. saveData stores it as
                    // iconPath only when the task succeeds.
                    imagePath = outFile.getAbsolutePath();
                    // Opening the stream creates the file, so the canWrite check after it tests
                    // the file that now exists.
                    OutputStream output = new FileOutputStream(outFile.getAbsolutePath());

                    if (outFile.canWrite()) {
                        // Unknown or tiny lengths would give an empty buffer that never advances
                        byte data[] = new byte[Math.max(tmpFileLength / 10, 4096)];
                        // For example, a 100000-byte image gives a 10000-byte buffer, while an
                        // unknown length of -1 gives 4096.
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // allow canceling
                            if (isCancelled()) {
                                // Cancelling stops the copy and makes the setup result false.
                                output.close();
                                input.close();
                                connection.disconnect();
                                return false;
                            }
                            // write data
                            output.write(data, 0, count);
                        }
                        // Reached only after read() returns -1, which means the whole body was
                        // copied.
                        output.close();
                        input.close();
                        connection.disconnect();
                        return true;
                    } else
                        return false;
                } else
                    return false;
            } catch (Exception e) {
                // Any failure here, such as a network, file or URL error, is logged and returns
                // false.
                Log.e(TAG, e.toString());
                return false;
            }
        }
        return false;

    }

    /**
     * Runs on the main thread, and only after a successful setup. Null or empty strings remove
     * their keys instead of storing blanks.
     */
    public void saveData() {
        prefs.setString("devicePin", devicePin);
        prefs.setString("message", message);

        prefs.setBool("canLoginWithUsernameAndPassword", canLoginWithUnamePwd);
        prefs.setString("companyGuid", companyGUID);
        prefs.setString("companyLetter", companyLetter);
        prefs.setString("companyName", companyName);

        prefs.setString("loginScreenImageUrl", loginScreenImageURL);

        prefs.setString("loginUrl", loginURL);
        prefs.setString("passwordHint", passwordHint);
        prefs.setString("registerDeviceUrl", registerDeviceURL);
        prefs.setString("setupSuccessMessage", setupSuccessMessage);
        prefs.setString("usernameHint", usernameHint);
        prefs.setString("forgotPasswordUrl", forgotPasswordUrl);
        prefs.setString("faqUrl", faqUrl);
        // Stored under "iconPath", not under the field's name.
        prefs.setString("iconPath", imagePath);
    }
}
