/*
 * Email question: on every edit the text is checked against Patterns.EMAIL_ADDRESS, and continue
 * is enabled only for a match. The trimmed text is written to the shared profile only when
 * continue is pressed; then the keyboard is hidden and the page advances. Any stored email fills
 * the field when the view is created.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

public class YourEmailFragment extends QuestionBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_your_email, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_your_email_questionno);
        tv.setText(String.format(questionLabel, index - 1));

        final TextInputEditText emailInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_your_email_input);
        final Button nextButton = (Button) v.findViewById(R.id.adscend_fragment_your_email_continuebtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored with surrounding spaces removed, the same trimmed form that was
                // validated.
                AdscendAPI.sharedProfile().email = emailInput.getText().toString().trim();

                // Hides the soft keyboard using the window token of the fragment's root view,
                // before moving to the next page.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                mListener.nextPage(index);
            }
        });

        Button prevBtn = (Button) v.findViewById(R.id.adscend_fragment_your_email_previousbtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty trimmed text fails at once. Matching uses the trimmed text, so leading or
                // trailing spaces do not block continue.
                if (emailInput.getText().toString().trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        // Set after the watcher is attached, so the prefilled value runs through afterTextChanged
        // and decides the button state; an empty or invalid stored value leaves continue disabled.
        emailInput.setText(AdscendAPI.sharedProfile().email);

        return v;
    }
}
