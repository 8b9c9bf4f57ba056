/*
 * Login screen that collects a username and password and passes them to the host activity, which
 * must implement OnLoginClickedListenerInterface. onCreateView binds the views and creates the
 * PreferenceService. onViewCreated wires the listeners. updateUI then fills the form from
 * preferences, on creation and on every resume. The keyboard Done action and the login button both
 * end in onEditorAction, which validates the fields and hands off the credentials. The host later
 * reports back through loginStatus, which saves the credentials only on success.
 */
package com.torlarex.android.wowlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarex.android.wowlibrary.helpers.AppResources;
import com.torlarex.android.wowlibrary.services.PreferenceService;
import com.torlarex.android.wowlibrary.util.OnLoginClickedListenerInterface;
import com.torlarex.android.wowlibrary.util.Utilities;

public class UsernameLoginFragment extends LoginCredentialsFragment implements TextView.OnEditorActionListener,
        View.OnClickListener {
    private static final String TAG = UsernameLoginFragment.class.getSimpleName();
    private PreferenceService prefs;
    private ImageView companyLogo;
    private EditText username;
    private EditText password;
    private OnLoginClickedListenerInterface loginClickedListener;
    private Button forgotPassword, login;
    private RelativeLayout contentLayout;
    /**
     * Cached in onCreateView; the validation toast and the keyboard hiding after Done both use it,
     * so both assume the view has been created.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_username, container, false);
        activity = getActivity();
        // Every later preference read and write in this fragment goes through this instance, so
        // updateUI and the click handlers rely on onCreateView having run first.
        prefs = new PreferenceService(activity);

        // Controls
        contentLayout = rootView.findViewById(R.id.contentLayout);
        companyLogo = rootView.findViewById(R.id.companyIcon);
        username = rootView.findViewById(R.id.username);
        password = rootView.findViewById(R.id.password);
        forgotPassword = rootView.findViewById(R.id.forgotPasswordButton);
        login = rootView.findViewById(R.id.login);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hide virtual keyboard when user taps outside of edit texts
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utilities.hideKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs after the keyboard is hidden.
                return false;
            }
        });

        // Set listeners for login button and virtual keyboard "software" button
        username.setOnEditorActionListener(this);
        password.setOnEditorActionListener(this);
        forgotPassword.setOnClickListener(this);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button through the same path as the keyboard Done key, so a click
                // validates, submits and hides the keyboard; the null event is harmless because
                // onEditorAction never reads it.
                onEditorAction(password, EditorInfo.IME_ACTION_DONE, null);

            }
        });

        // Runs once here and again in onResume, so the form is refilled whenever the screen comes
        // back to the foreground.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface.  If not, it logs an error
        try {
            // If the cast fails, the error is only logged and the listener field keeps its
            // previous value, which is null on first attach.
            loginClickedListener = (OnLoginClickedListenerInterface) context;
        } catch (ClassCastException e) {
            Log.e(TAG, "Parent Activity must implement OnLoginClickedListener", e);
        }
    }

    /*
        Implement the requirements of View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) { // Login button clicked
            if (validation()) {
                String uName = username.getText().toString();
                String pwd = password.getText().toString();
                loginClickedListener.onLoginClicked(uName, pwd);
            }
        } else if (v.getId() == R.id.forgotPasswordButton) {
            // We have a forgot password url if we clicked this button
            if (!prefs.getString(AppResources.JSON_FORGOT_PWD_URL).equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString(AppResources
                        .JSON_FORGOT_PWD_URL)));
                startActivity(intent);
            } else { // Otherwise show a help dialog about forgot passwords
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.forgot_password_help_title))
                        .setMessage(getString(R.string.forgot_password_help_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // The OK button only closes the dialog, and setCancelable(false) makes
                            // it the only way to dismiss it.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        }
    }

    @Override
    public void loginStatus(boolean success) {
        // Credentials are written only after the host reports a successful login, taking the
        // current text of both fields; a failed login leaves the stored values as they were.
        if (success) {
            // Set login credentials if login is successful
            prefs.setString(AppResources.USERNAME, username.getText().toString());
            prefs.setString(AppResources.PASSWORD, password.getText().toString());
        }
    }

    private void updateUI() {
        username.setText(prefs.getString(AppResources.USERNAME)); // Fill with username if it exists
        // The username comes back from preferences, but the password is always cleared, so every
        // visit needs it typed again.
        password.setText("");
        // The custom icon is used only when the stored path is non-null and non-empty; otherwise
        // the bundled wow drawable is shown.
        if (prefs.getString(AppResources.COMPANY_ICON_PATH) != null && !prefs.getString(AppResources
                .COMPANY_ICON_PATH).equalsIgnoreCase("")) { // Use company icon if one exists
            Drawable logo = Drawable.createFromPath(prefs.getString(AppResources.COMPANY_ICON_PATH));
            companyLogo.setImageDrawable(logo);
        } else { // Use generic WOW icon if custom company icon does not exist
            companyLogo.setImageResource(R.drawable.wow);
        }
    }

    /*
        Ensure that both username and password have at least one character entered
     */
    private boolean validation() {
        // Only the length is checked, so whitespace counts: a username of one space with password
        // "x" passes, while an empty password shows the error toast and returns false.
        if (username.getText().length() > 0 && password.getText().length() > 0) {
            return true;
        } else {
            String errorMsg = getActivity().getString(R.string.uname_pwd_error);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /*
        Implement requirements of TextView.OnEditorActionListener
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) { // Done button on virtual keyboard clicked
            if (validation()) {
                String uName = username.getText().toString();
                String pwd = password.getText().toString();
                loginClickedListener.onLoginClicked(uName, pwd);
            }
            // The keyboard is hidden whether or not validation passed, and returning true marks
            // the action as handled.
            Utilities.hideKeyboard(activity);
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) { // Move focus to password on next button click
            // Next from either field moves focus to the password field.
            password.requestFocus();
            return true;
        }
        // Any other action returns false, so the system's default handling for it still applies.
        return false;
    }

}
