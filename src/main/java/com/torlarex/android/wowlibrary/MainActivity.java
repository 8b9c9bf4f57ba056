/*
 * Prompt screen that offers another app's store listing or lets the user continue. Continuing
 * stores a reminder date one month ahead under RemindUserMonthLater. SplashScreenActivity reads
 * that date and skips this screen until the date has passed. Continuing then opens
 * SubdomainActivity and finishes this screen.
 */
package com.torlarex.android.wowlibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torlarex.android.wowlibrary.services.PreferenceService;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    private PreferenceService _preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _preference = new PreferenceService(this);

        Button btnAppStore = findViewById(R.id.main_btnAppStore);
        Button btnContinue = findViewById(R.id.main_btnContinue);

        btnAppStore.setOnClickListener(view -> BtnAppStoreOnClick());
        btnContinue.setOnClickListener(view -> BtnContinueOnClick());
    }

    private void BtnAppStoreOnClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.portalapp"));
        // Restricts the intent to the Play Store app package.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    private void BtnContinueOnClick() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day of the month, so adding a month to the 31st, when the next
        // month has 30 days, gives the 30th.
        cal.add(Calendar.MONTH, 1);

        Log.i("AppReminder", "Will remind user on " + cal.getTime()) ;
        _preference.setDate("RemindUserMonthLater", cal.getTime());

        startActivity(new Intent(MainActivity.this, SubdomainActivity.class));
        // Finishing removes this screen, so Back from the next screen does not return here.
        finish();
    }
}
