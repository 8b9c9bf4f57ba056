/*
 * Base login-screen fragment that receives login results but ignores the status.
 */
package com.torlarex.android.wowlibrary;

import android.support.v4.app.Fragment;

import com.torlarex.android.wowlibrary.util.LoginStatusHandlerInterface;

public class LoginCredentialsFragment extends Fragment implements LoginStatusHandlerInterface {

    @Override
    public void loginStatus(boolean status) {

    }
}
