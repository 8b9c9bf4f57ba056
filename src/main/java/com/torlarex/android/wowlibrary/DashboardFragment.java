/*
 * Shows the post-login dashboard page in a WebView and handles leaving it. The page address
 * arrives in the fragment arguments under DASHBOARD_URL, which the host sets before adding the
 * fragment. onViewCreated loads that address and installs a WebViewClient that shows a loading
 * overlay while pages load and intercepts any link whose address contains "logout". Both ways of
 * logging out, a logout link or the dialog raised from backPressed, go through showLogin.
 * showLogin calls the host's logout callback and then clears the stored login flag and
 * credentials. The host must implement OnLogoutClickedListenerInterface, which is cast in
 * onAttach.
 */
package com.torlarex.android.wowlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torlarex.android.wowlibrary.helpers.TopCropImageView;
import com.torlarex.android.wowlibrary.services.PreferenceService;
import com.torlarex.android.wowlibrary.util.OnLogoutClickedListenerInterface;

public class DashboardFragment extends Fragment {
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host context; it stays null when that cast fails.
     */
    private OnLogoutClickedListenerInterface logoutClickedListener;
    private WebView webView;
    /**
     * Captured in onCreateView and used as the Context for PreferenceService in showLogin.
     */
    private Activity parentActivity;
    /**
     * Overlay image shown while a page is loading; DashboardWebview toggles it together with
     * progressSpinner.
     */
    private TopCropImageView pendingLogin;
    private ProgressBar progressSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dashBoardView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        parentActivity = getActivity();

        webView = dashBoardView.findViewById(R.id.webview);
        pendingLogin = dashBoardView.findViewById(R.id.pendingLogin);
        progressSpinner = dashBoardView.findViewById(R.id.progressSpinner);

        return dashBoardView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadScreen();

        WebSettings settings = webView.getSettings();
        // Stops the WebView from saving form data typed into pages.
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException when the host lacks the interface; the exception is
        // only logged.
        try {
            logoutClickedListener = (OnLogoutClickedListenerInterface)context;
        } catch (ClassCastException e) {
            Log.e(TAG, "Parent Activity must implement OnLogoutClickedListener", e);
        }
    }

    private void loadScreen(){
        webView.getSettings().setJavaScriptEnabled(true);
        // The arguments must carry DASHBOARD_URL; SubdomainActivity.LoginComplete fills it from
        // the login result.
        webView.loadUrl(getArguments().getString("DASHBOARD_URL"));
        // Installs the client that toggles the loading overlay and turns logout links into a local
        // logout.
        webView.setWebViewClient(new DashboardWebview());
    }

    protected void showLogin() {
        Log.i(TAG, "Redirecting user to the login screen");
        // The host removes this fragment first. The stored login state is then wiped, so the next
        // start does not replay the old credentials.
        logoutClickedListener.logout();

        PreferenceService prefs = new PreferenceService(parentActivity);
        prefs.setBool("LOGGED_IN", false);
        prefs.setString("USERNAME", "");
        prefs.setString("PWD", "");
        prefs.setString("PIN", "");
    }

    public void backPressed() {
        String url = webView.getUrl();
        Log.d(TAG, "Uri:"+url);
        // Goes back through page history unless the page is the dashboard home, a URL ending in
        // /P2P#_dashboard. With no history, or on that page, the user is asked whether to log out
        // instead.
        if (webView.canGoBack() && ! url.endsWith("/P2P#_dashboard")) {
            webView.goBack();
        } else {
            promptUserForLogout();
        }
    }

    protected void promptUserForLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.logout_prompt));
        // Only OK logs out; Cancel closes the dialog and leaves the page as it is.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLogin();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }


    /**
     * Routes navigation inside the WebView and drives the loading indicators.
     */
    private class DashboardWebview extends WebViewClient {
        private final String TAG = DashboardWebview.class.getSimpleName();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.i(TAG, url);

            // The test is a case-insensitive substring match, so a URL such as .../Account/LogOut
            // ends the session instead of loading. Returning true stops the WebView from
            // navigating; false lets it load the page itself.
            if (url.toLowerCase().contains("logout")) {
                showLogin();
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Hides both loading indicators when a page finishes; onPageStarted shows them again
            // for the next load.
            pendingLogin.setVisibility(View.INVISIBLE);
            progressSpinner.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            pendingLogin.setVisibility(View.VISIBLE);
            progressSpinner.setVisibility(View.VISIBLE);
        }
    }
}
