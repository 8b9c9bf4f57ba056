/*
 * Host activity that drives setup and login by swapping fragments inside contentLayout. A
 * subdomain typed in SubdomainFragment goes to AppSetupService, whose result arrives in complete;
 * on success the company identifier is saved and a PIN or username login fragment replaces the
 * subdomain screen. Login requests go to LoginHandler, whose result arrives in LoginComplete. On
 * success, LOGGED_IN is stored and DashboardFragment opens on loginHandler.result; logout reverses
 * this. When LOGGED_IN is already set at start, stored credentials are replayed with
 * loginCredentialsFragment left null, and a failure falls back to the subdomain screen.
 */
package com.torlarex.android.wowlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torlarex.android.wowlibrary.helpers.AppResources;
import com.torlarex.android.wowlibrary.helpers.ConnectionException;
import com.torlarex.android.wowlibrary.helpers.LoginHandler;
import com.torlarex.android.wowlibrary.services.AppSetupService;
import com.torlarex.android.wowlibrary.services.PreferenceService;
import com.torlarex.android.wowlibrary.util.ConfigurationCompleteInterface;
import com.torlarex.android.wowlibrary.util.LoginCompletionDelegateInterface;
import com.torlarex.android.wowlibrary.util.OnLoginClickedListenerInterface;
import com.torlarex.android.wowlibrary.util.OnLogoutClickedListenerInterface;
import com.torlarex.android.wowlibrary.util.OnNextClickedListenerInterface;

public class SubdomainActivity extends FragmentActivity
        implements OnNextClickedListenerInterface, OnLoginClickedListenerInterface, OnLogoutClickedListenerInterface, ConfigurationCompleteInterface, LoginCompletionDelegateInterface
{
    private PreferenceService prefs;
    private SubdomainFragment subdomainFragment;
    /**
     * LoginComplete and logout treat null here as the mark of an auto-login, where no login screen
     * was shown.
     */
    private LoginCredentialsFragment loginCredentialsFragment;
    private DashboardFragment dashboardFragment;
    private Context appContext;
    /**
     * Kept from the latest login request so LoginComplete can read its result URL and its status
     * text.
     */
    private LoginHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subdomain);
        prefs = new PreferenceService(this);
        appContext = getApplicationContext();

        InitApp();
    }

    /**
     * Throws ConnectionException when there is no active network or it is not connected. If the
     * ConnectivityManager is unavailable, the check passes without throwing.
     */
    private void confirmConnection() throws ConnectionException {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo == null || !networkInfo.isConnected()) {
                throw new ConnectionException();
            }
        }
    }

    /**
     * The error dialog cannot be cancelled by Back or an outside touch; only OK closes it.
     */
    private void alertMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_string))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_delete)
                .show();
    }

    /**
     * Starts the asynchronous setup for the typed subdomain; the service reports back through
     * complete on this activity.
     */
    @Override
    public void onNextClicked(String subdomain) {
        (new AppSetupService(this, this)).execute("", subdomain);
    }

    @Override
    public void LoginComplete(boolean status)
    {
        // The login screen gets the result before any fragment is changed.
        if (this.loginCredentialsFragment != null) {
            this.loginCredentialsFragment.loginStatus(status);
        }

        if (status) {
            Toast.makeText(appContext, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
            prefs.setBool("LOGGED_IN", true);

            // The dashboard URL comes from the handler, so onLoginClicked must have set
            // loginHandler before this callback.
            dashboardFragment = new DashboardFragment();
            Bundle data = new Bundle();
            data.putString("DASHBOARD_URL", loginHandler.result);
            dashboardFragment.setArguments(data);

            // This removal is not added to the back stack, so popping back cannot restore the
            // login screen. After an auto-login there is nothing to remove.
            if(this.loginCredentialsFragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
                        .remove(loginCredentialsFragment)
                        .commit();
            }

            // The dashboard add is recorded on the back stack; logout removes the dashboard and
            // pops this entry.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
                    .add(R.id.contentLayout, dashboardFragment)
                    .addToBackStack("animation")
                    .commit();

        } else{
            if (loginCredentialsFragment == null) {
                // showing the sub-domain screen because this was an autologin
                subdomainFragment = new SubdomainFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_left)
                        .add(R.id.contentLayout, subdomainFragment)
                        .addToBackStack("animation")
                        .commit();
            } else {
                // Manual attempt: the user stays on the login screen and sees the handler's status
                // text appended to the error message.
                Toast.makeText(appContext, getString(R.string.error_logging_in) + loginHandler.status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void complete(boolean status) {
        // Stops the spinner first, on success and on failure, because SubdomainFragment ignores
        // new submissions while it is visible.
        subdomainFragment.setupComplete();

        if(status) {
            // Reads the typed identifier from the subdomain screen's field, which is still
            // attached at this point.
            saveCompanyId();

            // This flag chooses the login screen; when it is false, the PIN screen is used.
            if(prefs.getBool("canLoginWithUsernameAndPassword")) {
                loginCredentialsFragment = new UsernameLoginFragment();
            } else{
                loginCredentialsFragment = new PinLoginFragment();
            }

            // The subdomain removal is not back-stacked, but the login add is, so each visible
            // step adds one entry. onBackPressed relies on these counts.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
                    .remove(subdomainFragment)
                    .commit();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
                    .add(R.id.contentLayout, loginCredentialsFragment)
                    .addToBackStack("animation")
                    .commit();
        } else{
            // Failed setup: the subdomain screen stays so that another value can be tried.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error_string))
                    .setMessage(getString(R.string.invalid_subdomain))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Stores the current text of the companyId field in SubdomainFragment's layout under
     * companyIdentifier.
     */
    public void saveCompanyId() {
        EditText companyIdInput = findViewById(R.id.companyId);
        String companyIdentifier = companyIdInput.getText().toString();

        prefs.setString("companyIdentifier", companyIdentifier);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Entries come from the subdomain add, the login-screen add and the dashboard add, so 2
        // means the login screen is showing and 3 means the dashboard.
        int count = fragmentManager.getBackStackEntryCount();

        // Back from the login screen swaps it for the kept subdomain fragment and pops the login
        // entry, leaving one entry.
        if(count == 2) {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_right, 0, 0)
                    .remove(loginCredentialsFragment)
                    .commit();

            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations( R.anim.slide_in_from_left, 0, 0, R.anim.slide_out_left)
                    .add(R.id.contentLayout, subdomainFragment)
                    .commit();
            fragmentManager.popBackStack();
        } else if(count == 3 || (dashboardFragment != null && dashboardFragment.isAdded())){
            dashboardFragment.backPressed();

        } else{
            // Nothing is left to step back to, so the activity closes.
            finish();
        }
    }

    @Override
    public void logout() {
        // Reached from DashboardFragment.showLogin. It removes the dashboard, then pops the entry
        // its add created.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_right, 0, 0)
                .remove(dashboardFragment)
                .commit();


        getSupportFragmentManager().popBackStack();

        // After a manual login, the same login fragment is shown again without a new back-stack
        // entry, so the count returns to 2.
        if(loginCredentialsFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_left, 0, 0, R.anim.slide_out_left)
                    .add(R.id.contentLayout, loginCredentialsFragment)
                    .commit();
        }
        else{
            // After an auto-login there is no login screen to return to, so a fresh subdomain
            // screen starts the setup again.
            subdomainFragment = new SubdomainFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_left, 0, 0, R.anim.slide_out_left)
                    .add(R.id.contentLayout, subdomainFragment)
                    .addToBackStack("animation")
                    .commit();
        }
    }

    @Override
    public void onLoginClicked(String pin)
    {
        // The login endpoint is read from the stored loginUrl preference.
        String url = prefs.getString("loginUrl");

        // A new handler is made for each attempt; it reports through LoginComplete.
        loginHandler = new LoginHandler(appContext, this, AppResources.LoginType.PIN_BASED);
        loginHandler.execute(url, pin);
    }

    @Override
    public void onLoginClicked(String username, String password)
    {
        String url = prefs.getString("loginUrl");

        loginHandler = new LoginHandler(appContext, this, AppResources.LoginType.USERNAME_PASSWORD);
        loginHandler.execute(url, username, password);
    }

    /**
     * Replays the stored credentials. It uses the same flag as complete to choose between PIN and
     * username-and-password login.
     */
    private void onLoginClicked()
    {
        if(prefs.getBool("canLoginWithUsernameAndPassword")) {
            String username = prefs.getString("USERNAME");
            String password = prefs.getString("PWD");

            onLoginClicked(username, password);
        } else{
            String pin = prefs.getString("PIN");
            onLoginClicked(pin);
        }
    }

    /**
     * A failed connection check only shows an alert; start-up continues either way.
     */
    private void InitApp(){
        try{
            confirmConnection();
        } catch (ConnectionException ce) {
            alertMessage(ce.getErrorMessage());
        }

        // Not logged in: start at the subdomain screen, whose add is the first back-stack entry.
        if(!prefs.getBool("LOGGED_IN") ){
            subdomainFragment = new SubdomainFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_left)
                    .add(R.id.contentLayout, subdomainFragment)
                    .addToBackStack("animation")
                    .commit();

        } else{
            // Null marks this as an auto-login, which LoginComplete and logout handle differently.
            loginCredentialsFragment = null;
            onLoginClicked();
        }
    }
}
