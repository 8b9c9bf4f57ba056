package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.torlarex.android.gaw.WowApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** Jobs 1 and 2: the start, and the update reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent started(AppCompatActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensTheReminderWhenNoDateIsStored() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof WowApplication);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startOpensCompanySetupWhileTheReminderDateIsAhead() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        TestApp.prefs().setDate("RemindUserMonthLater", later.getTime());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(SubdomainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void reminderOpensTheStoreOrRemindsAMonthLater() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.main_btnAppStore).performClick();
        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());

        main.findViewById(R.id.main_btnContinue).performClick();
        Calendar monthAhead = Calendar.getInstance();
        monthAhead.add(Calendar.MONTH, 1);
        Date remindOn = TestApp.prefs().getDate("RemindUserMonthLater");
        assertTrue(Math.abs(remindOn.getTime() - monthAhead.getTimeInMillis()) < 60_000);
        assertEquals(SubdomainActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
