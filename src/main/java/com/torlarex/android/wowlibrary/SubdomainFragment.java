/*
 * Screen where the user types a company subdomain and submits it to the host activity. Submitting,
 * by the Next button or the keyboard action, shows a spinner and passes the text to the host's
 * onNextClicked. While the spinner is visible, further submissions are ignored; the host hides it
 * again through setupComplete. As the user types, a TextWatcher fills in the domain suffix taken
 * from the hint after the first character and empties the field when only the suffix is left. The
 * host must implement OnNextClickedListenerInterface.
 */
package com.torlarex.android.wowlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlarex.android.wowlibrary.util.OnNextClickedListenerInterface;
import com.torlarex.android.wowlibrary.util.Utilities;

public class SubdomainFragment extends Fragment implements TextView.OnEditorActionListener, TextWatcher
{
    private static final String TAG = SubdomainFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private EditText companyIdentifier;
    private Button nextButton;
    /**
     * Cast from the host in onAttach; it stays null if the host does not implement the interface.
     */
    private OnNextClickedListenerInterface nextClickedListener;
    private Activity activity;
    private RelativeLayout contentLayout;
    private ImageView companyLogo;

    public SubdomainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View subdomainView = inflater.inflate(R.layout.fragment_subdomain, container, false);

        activity = getActivity();
        contentLayout = subdomainView.findViewById(R.id.contentLayout);
        progressBar = subdomainView.findViewById(R.id.progressSpinner);
        nextButton = subdomainView.findViewById(R.id.nextButton);
        companyIdentifier = subdomainView.findViewById(R.id.companyId);
        companyLogo = subdomainView.findViewById(R.id.companyIcon);

        return subdomainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar.setVisibility(View.INVISIBLE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reuses the keyboard Done handler, so both share one submit path.
                onEditorAction(companyIdentifier, EditorInfo.IME_ACTION_DONE, null);
            }
        });

        // The package name chooses the domain suffix shown in the hint. onTextChanged later
        // appends the part after "subdomain".
        if (activity.getPackageName().contains("360")) {
            companyIdentifier.setHint(Html.fromHtml("subdomain" + "<font color=\"black\">" + ".portal-one.example" + "</font>"));
        } else {
            companyIdentifier.setHint(Html.fromHtml("subdomain" + "<font color=\"black\">" + ".portal-two.example" + "</font>"));
        }
        companyIdentifier.setOnEditorActionListener(this);
        companyIdentifier.addTextChangedListener(this);

        // Touching the background hides the keyboard; returning false lets the touch continue to
        // other handlers.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utilities.hideKeyboard(SubdomainFragment.this.getActivity());
                return false;
            }
        });

        companyLogo.setImageResource(R.drawable.wow);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            nextClickedListener = (OnNextClickedListenerInterface)context;
        } catch (ClassCastException e) {
            Log.e(TAG, "Parent Activity must implement OnNextClickedListener", e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return false; // a setup is already running
        }
        // The spinner serves as the busy flag; only setupComplete clears it.
        progressBar.setVisibility(View.VISIBLE);
        this.nextClickedListener.onNextClicked(v.getText().toString());

        Utilities.hideKeyboard(this.activity);
        // Returning false leaves the keyboard's default handling of the action in place.
        return false;
    }

    public void setupComplete() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Empties the field each time the screen resumes, such as when it is shown again after
        // Back from the login screen.
        companyIdentifier.setText("");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // After the first typed character, append the domain suffix from the hint; clear it when only the suffix remains
        if (companyIdentifier.getText().toString().length() == 1) {
            // Append only when the text grew to one character. Typing "a" into an empty field
            // gives before 0 and length 1, so the suffix is added. Deleting from "ab" to "a" gives
            // before 1 and length 1, so nothing is added.
            if (before < s.length()) {
                // toString drops the hint's HTML colour markup, so only the plain suffix is
                // appended. setSelection(1) puts the cursor before the suffix so further typing
                // goes into the subdomain. The append re-enters this method with a longer text,
                // which matches neither branch.
                companyIdentifier.append(companyIdentifier.getHint().toString().replace("subdomain", ""));
                companyIdentifier.setSelection(1);
            }
        } else if (companyIdentifier.getText().toString().equals(companyIdentifier.getHint().toString().replace("subdomain", ""))) {
            companyIdentifier.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
