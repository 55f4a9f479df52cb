/*
 * Collects the first and last name into the shared AdscendAPI profile and moves the profile flow
 * through mListener. onCreateView wires Next, Previous and one TextWatcher shared by both fields.
 * It then fills the fields from the profile, so a revisited page shows what was saved. index, read
 * from the "index" argument in onCreate, is what both buttons report.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

/**
 * Name page. Next is enabled only when both the first and the last name hold more than spaces;
 * the trimmed names reach the profile when Next is pressed.
 */
public class YourNameFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, index is left as it was.
        if (getArguments() != null)
            index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_your_name, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_your_name_questionno);
        // questionLabel is formatted with index - 1, so page index 3 formats the label with 2.
        tv.setText(String.format(questionLabel, index - 1));

        final TextInputEditText firstNameInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_your_name_first_input);
        final TextInputEditText lastNameInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_your_name_last_input);
        final Button nextButton = (Button) v.findViewById(R.id.adscend_fragment_your_name_continuebtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile is written only here; Previous saves nothing, so names typed before
                // going back are not kept.
                AdscendAPI.sharedProfile().firstname = firstNameInput.getText().toString().trim();
                AdscendAPI.sharedProfile().lastname = lastNameInput.getText().toString().trim();

                // Hides the soft keyboard so it does not stay open over the next page.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Called after the names are saved, so the next page already finds them in the
                // profile.
                mListener.nextPage(index);
            }
        });

        Button prevBtn = (Button) v.findViewById(R.id.adscend_fragment_your_name_previousbtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        // One watcher serves both fields and rechecks both on any change, so clearing either field
        // disables Next.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With first "Ann" and last "  ", the last name trims to length 0 and Next turns
                // off.
                nextButton.setEnabled(firstNameInput.getText().toString().trim().length() > 0
                        && lastNameInput.getText().toString().trim().length() > 0);
            }
        };

        firstNameInput.addTextChangedListener(watcher);
        lastNameInput.addTextChangedListener(watcher);

        // Set after the watcher is attached so it runs on the restored values and sets the Next
        // state for them.
        nextButton.setEnabled(false);
        firstNameInput.setText(AdscendAPI.sharedProfile().firstname);
        lastNameInput.setText(AdscendAPI.sharedProfile().lastname);

        return v;
    }
}
