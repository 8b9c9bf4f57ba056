package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.torlarex.android.wowlibrary.services.PreferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The store every job reads and writes its settings through. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceServiceTest {

    @Test
    public void nullOrEmptyValuesRemoveTheirKeys() {
        PreferenceService prefs = TestApp.prefs();
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0);

        prefs.setString("loginUrl", "https://api.setup-host.example/api/mobileapp/login");
        prefs.setString("loginUrl", null);
        assertFalse(stored.contains("loginUrl"));
        assertEquals("", prefs.getString("loginUrl"));

        prefs.setString("USERNAME", "jane");
        prefs.setString("USERNAME", "");
        assertFalse(stored.contains("USERNAME"));

        prefs.setDate("lastCheck", new Date());
        prefs.setDate("lastCheck", null);
        assertFalse(stored.contains("lastCheck"));
    }
}
