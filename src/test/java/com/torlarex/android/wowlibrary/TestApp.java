package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.torlarex.android.wowlibrary.services.PreferenceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would, against the setup server stand-in (stubs/portal-server). */
final class TestApp {
    static final File SERVER_LOG = new File("target/standin/server.log");
    private static Process server;

    private TestApp() {
    }

    /** Starts the stand-in in its own process, once, unless one already answers on port 443. */
    static synchronized void startServer() throws Exception {
        if (server != null || answers()) {
            return;
        }
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/portal-server/PortalServer.java", "target/standin/server.p12", "standin",
                "stubs/portal-server/companies.properties")
                .redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30_000;
        while (!answers()) {
            assertTrue("the stand-in server did not start: see " + SERVER_LOG,
                    server.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The requests the stand-in has logged so far. */
    static long requests() throws IOException {
        return SERVER_LOG.exists() ? Files.readAllLines(SERVER_LOG.toPath()).size() : 0;
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The fragment on screen. */
    static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static PreferenceService prefs() {
        return new PreferenceService(RuntimeEnvironment.getApplication());
    }

    /** Opens the company-setup screen, types the subdomain and presses Next, and waits for the answer. */
    static SubdomainActivity setUpCompany(String subdomain) throws Exception {
        startServer();
        SubdomainActivity activity = Robolectric.buildActivity(SubdomainActivity.class).setup().get();
        EditText companyId = activity.findViewById(R.id.companyId);
        if (!subdomain.isEmpty()) { // typed letter by letter: the first one brings the domain suffix
            companyId.setText(subdomain.substring(0, 1));
            companyId.getText().insert(companyId.getSelectionStart(), subdomain.substring(1));
        }
        activity.findViewById(R.id.nextButton).performClick();
        waitUntil(() -> !(shown(activity) instanceof SubdomainFragment) || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** Types the credentials on the login screen and presses Login. */
    static void logIn(SubdomainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /** Sets up Acme and logs in as Jane: the dashboard. */
    static SubdomainActivity openDashboard() throws Exception {
        SubdomainActivity activity = setUpCompany("acme");
        logIn(activity, "jane", "s3cret");
        waitUntil(() -> shown(activity) instanceof DashboardFragment);
        return activity;
    }
}
