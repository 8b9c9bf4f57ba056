package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.torlarex.android.wowlibrary.services.PreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 7 and 8: logging in, forgot password, the dashboard and auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static WebView webView(SubdomainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void loginWithTheCompanyImageAndSavedUsernameOpensTheDashboard() throws Exception {
        TestApp.prefs().setString("USERNAME", "jane");
        SubdomainActivity activity = TestApp.setUpCompany("acme");

        ImageView logo = activity.findViewById(R.id.companyIcon); // the downloaded image, not "wow"
        assertNotEquals(R.drawable.wow, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("jane", ((EditText) activity.findViewById(R.id.username)).getText().toString());

        TestApp.logIn(activity, "jane", "s3cret");
        TestApp.waitUntil(() -> TestApp.shown(activity) instanceof DashboardFragment);

        PreferenceService prefs = TestApp.prefs();
        assertTrue(prefs.getBool("LOGGED_IN"));
        assertEquals("jane", prefs.getString("USERNAME"));
        assertEquals("s3cret", prefs.getString("PWD"));
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.setup-host.example/portal/"));
        assertEquals(url, prefs.getString("navigateToUrl"));
    }

    @Test
    public void emptyFieldsOrWrongPasswordShowAToast() throws Exception {
        SubdomainActivity activity = TestApp.setUpCompany("acme");
        long requests = TestApp.requests();

        TestApp.logIn(activity, "jane", "");
        assertEquals(activity.getString(R.string.uname_pwd_error), ShadowToast.getTextOfLatestToast());
        TestApp.logIn(activity, "", "s3cret");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(requests, TestApp.requests());

        TestApp.logIn(activity, "jane", "wrong");
        TestApp.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(activity.getString(R.string.error_logging_in) + "Wrong username or password.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.shown(activity) instanceof UsernameLoginFragment);
        assertFalse(TestApp.prefs().getBool("LOGGED_IN"));
    }

    @Test
    public void forgotPasswordOpensTheCompanyPageOrHelp() throws Exception {
        SubdomainActivity acme = TestApp.setUpCompany("acme");
        acme.findViewById(R.id.forgotPasswordButton).performClick();
        Intent page = shadowOf(acme).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://help.acme.example/forgot-password", page.getDataString());

        SubdomainActivity initech = TestApp.setUpCompany("initech");
        ImageView logo = initech.findViewById(R.id.companyIcon);
        assertEquals(R.drawable.wow, shadowOf(logo.getDrawable()).getCreatedFromResId());
        initech.findViewById(R.id.forgotPasswordButton).performClick();
        assertNull(shadowOf(initech).getNextStartedActivity());
        assertEquals(initech.getString(R.string.forgot_password_help_text), TestApp.dialogMessage());
    }

    @Test
    public void dashboardShowsLoadingAndLogsOutOnALogoutLink() throws Exception {
        SubdomainActivity activity = TestApp.openDashboard();
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, web.getUrl(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pendingLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressSpinner).getVisibility());
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pendingLogin).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressSpinner).getVisibility());

        assertFalse(client.shouldOverrideUrlLoading(web, "https://api.setup-host.example/portal/x/news"));
        assertTrue(client.shouldOverrideUrlLoading(web, web.getUrl().replace("P2P#_dashboard", "logout")));
        assertTrue(TestApp.shown(activity) instanceof UsernameLoginFragment);
        PreferenceService prefs = TestApp.prefs();
        assertFalse(prefs.getBool("LOGGED_IN"));
        assertEquals("", prefs.getString("USERNAME"));
        assertEquals("", prefs.getString("PWD"));
    }

    @Test
    public void backGoesBackInTheWebViewThenAsksToLogOut() throws Exception {
        SubdomainActivity activity = TestApp.openDashboard();
        WebView web = webView(activity);
        String dashboard = web.getUrl();
        shadowOf(web).pushEntryToHistory(dashboard); // the user follows a link on the dashboard
        shadowOf(web).pushEntryToHistory("https://api.setup-host.example/portal/x/news");

        activity.onBackPressed();
        assertEquals(dashboard, web.getUrl());

        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.logout_prompt), TestApp.dialogMessage());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestApp.shown(activity) instanceof DashboardFragment);
        assertTrue(TestApp.prefs().getBool("LOGGED_IN"));

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.shown(activity) instanceof UsernameLoginFragment);
        assertFalse(TestApp.prefs().getBool("LOGGED_IN"));
    }

    @Test
    public void autoLoginOpensTheDashboardOrElseTheSubdomainScreen() throws Exception {
        TestApp.openDashboard().finish();

        SubdomainActivity again = Robolectric.buildActivity(SubdomainActivity.class).setup().get();
        TestApp.waitUntil(() -> TestApp.shown(again) instanceof DashboardFragment);
        again.onBackPressed(); // the dashboard's back key, not the end of the activity
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.logout_prompt), TestApp.dialogMessage());

        TestApp.prefs().setString("PWD", "changed");
        SubdomainActivity refused = Robolectric.buildActivity(SubdomainActivity.class).setup().get();
        TestApp.waitUntil(() -> TestApp.shown(refused) != null);
        assertTrue(TestApp.shown(refused) instanceof SubdomainFragment);

        TestApp.prefs().setString("loginUrl", null); // no login URL stored: the login fails
        SubdomainActivity noUrl = Robolectric.buildActivity(SubdomainActivity.class).setup().get();
        TestApp.waitUntil(() -> TestApp.shown(noUrl) != null);
        assertTrue(TestApp.shown(noUrl) instanceof SubdomainFragment);
    }
}
