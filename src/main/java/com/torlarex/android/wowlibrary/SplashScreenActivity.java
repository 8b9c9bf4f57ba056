/*
 * Startup router that starts App Center analytics and crash reporting, then chooses the first
 * screen from the stored reminder date. With no date stored, or once the current time is past that
 * date, MainActivity is shown. Before that date, SubdomainActivity opens directly. The splash
 * finishes in both cases.
 */
package com.torlarex.android.wowlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.torlarex.android.wowlibrary.services.PreferenceService;

import java.util.Calendar;
import java.util.Date;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCenter.start(getApplication(), "<APPCENTER_APP_SECRET>", Analytics.class, Crashes.class);

        PreferenceService preference = new PreferenceService(this);
        Date date = preference.getDate("RemindUserMonthLater");

        Date now = Calendar.getInstance().getTime();
        // A null date means Continue was never tapped on MainActivity.
        if (date == null || now.after(date)) {
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        } else {
            // Later date.
            startActivity(new Intent(SplashScreenActivity.this, SubdomainActivity.class));
        }

        finish();
    }
}
