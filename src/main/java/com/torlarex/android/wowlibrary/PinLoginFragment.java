/*
 * PIN login screen that SubdomainActivity shows when username-and-password login is not enabled.
 * It inflates its layout and wires a button to the same store listing that MainActivity opens. It
 * ignores login results.
 */
package com.torlarex.android.wowlibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PinLoginFragment extends LoginCredentialsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View pinView = inflater.inflate(R.layout.fragment_pin_login, container, false);

        Button btnAppStore = pinView.findViewById(R.id.pinLogin_btnAppStore);
        btnAppStore.setOnClickListener(view -> BtnAppStoreOnClick());

        return pinView;
    }

    private void BtnAppStoreOnClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.portalapp"));
        // Restricts the intent to the Play Store app package, as MainActivity does.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    @Override
    public void loginStatus(boolean status) {

    }

}
