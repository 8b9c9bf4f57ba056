package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torlarex.android.wowlibrary.services.PreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 3, company setup, with job 6 (the PIN screen) and job 9 (the back key). */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void setupSavesTheCompanyAndItsImageThenShowsTheLogin() throws Exception {
        SubdomainActivity activity = TestApp.setUpCompany("acme");

        assertTrue(TestApp.shown(activity) instanceof UsernameLoginFragment);
        PreferenceService prefs = TestApp.prefs();
        assertEquals("acme.portal-two.example", prefs.getString("companyIdentifier"));
        assertEquals("Acme Corporation", prefs.getString("companyName"));
        assertEquals("https://api.setup-host.example/api/mobileapp/login", prefs.getString("loginUrl"));
        File image = new File(RuntimeEnvironment.getApplication().getDir("alternateUI", 0), "acme.png");
        assertEquals(image.getAbsolutePath(), prefs.getString("iconPath"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void nextPressedTwiceSetsUpOnce() throws Exception {
        TestApp.startServer();
        SubdomainActivity activity = Robolectric.buildActivity(SubdomainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.companyId)).setText("initech.portal-two.example");
        long requests = TestApp.requests();

        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        TestApp.waitUntil(() -> TestApp.shown(activity) instanceof UsernameLoginFragment);
        Thread.sleep(1000); // time for a second setup to answer, were one sent
        assertTrue(TestApp.shown(activity) instanceof UsernameLoginFragment);
        assertEquals(requests + 1, TestApp.requests());
    }

    @Test
    public void unknownOrEmptySubdomainShowsInvalidSubdomain() throws Exception {
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.invalid_subdomain);
        SubdomainActivity unknown = TestApp.setUpCompany("nosuchcompany");
        assertEquals(invalid, TestApp.dialogMessage());
        assertTrue(TestApp.shown(unknown) instanceof SubdomainFragment);

        long requests = TestApp.requests();
        ShadowAlertDialog.reset();
        SubdomainActivity empty = TestApp.setUpCompany("");
        assertEquals(invalid, TestApp.dialogMessage());
        assertTrue(TestApp.shown(empty) instanceof SubdomainFragment);
        assertEquals(requests, TestApp.requests());
    }

    @Test
    public void pinCompanyShowsThePinScreenWhoseButtonOpensTheStore() throws Exception {
        SubdomainActivity activity = TestApp.setUpCompany("globex");

        assertTrue(TestApp.shown(activity) instanceof PinLoginFragment);
        activity.findViewById(R.id.pinLogin_btnAppStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void noNetworkShowsTheConnectionWarning() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SubdomainActivity.class).setup();

        assertTrue(TestApp.dialogMessage().startsWith("There was a problem connecting to the internet."));
    }

    @Test
    public void backGoesFromLoginToSubdomainThenFinishes() throws Exception {
        SubdomainActivity activity = TestApp.setUpCompany("acme");

        activity.onBackPressed();
        assertTrue(TestApp.shown(activity) instanceof SubdomainFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
