package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

public class MailingAddressFragment extends QuestionBaseFragment {

    /**
     * Unlike the sibling question fragments, no QUESTION_INDEX is set, and no question text is
     * read from the arguments.
     */
    public MailingAddressFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.adscend_fragment_mailing_address, container, false);

        TextView questionNo = ((TextView) v.findViewById(R.id.adscend_fragment_mailing_address_questionno));
        // The shown number is index minus one, as in the other question fragments.
        questionNo.setText(String.format(questionLabel,(index -1)));

        final TextInputEditText address1Input = (TextInputEditText) v.findViewById(R.id.adscend_fragment_mailing_address_input_1);
        final TextInputEditText address2Input = (TextInputEditText) v.findViewById(R.id.adscend_fragment_mailing_address_input_2);
        final TextInputEditText cityInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_mailing_address_city);
        final TextInputEditText stateInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_mailing_address_state);
        final TextInputEditText zipInput = (TextInputEditText) v.findViewById(R.id.adscend_fragment_mailing_zip_state);

        final Button nextButton = (Button) v.findViewById(R.id.adscend_fragment_mailing_address_continuebtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile is updated only here, so edits are dropped when Previous is pressed.
                // address2 is stored even when empty.
                AdscendAPI.sharedProfile().address1 = address1Input.getText().toString();
                AdscendAPI.sharedProfile().address2 = address2Input.getText().toString();
                AdscendAPI.sharedProfile().city = cityInput.getText().toString();
                AdscendAPI.sharedProfile().state = stateInput.getText().toString();
                AdscendAPI.sharedProfile().zip = zipInput.getText().toString();
                // Navigation happens only after all five fields are saved.
                mListener.nextPage(index);
            }
        });

        Button mPreviousButton = (Button) v.findViewById(R.id.adscend_fragment_mailing_address_previousbtn);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String address1 = address1Input.getText().toString().trim();
                String city = cityInput.getText().toString().trim();
                String state = stateInput.getText().toString().trim();
                String zip = zipInput.getText().toString().trim();

                // The non-short-circuit & evaluates every length check but gives the same result
                // as && here. Example: an address1 of "  " trims to empty, so Next is disabled
                // even when city, state and zip are filled.
                if (address1.length() > 0 & city.length() > 0 & state.length() > 0 & zip.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        };

            address1Input.addTextChangedListener(watcher);
            cityInput.addTextChangedListener(watcher);
            zipInput.addTextChangedListener(watcher);
            stateInput.addTextChangedListener(watcher);

            // Restores the stored profile values into the inputs when the view is rebuilt.
            address1Input.setText(AdscendAPI.sharedProfile().address1);
            address2Input.setText(AdscendAPI.sharedProfile().address2);
            cityInput.setText(AdscendAPI.sharedProfile().city);
            stateInput.setText(AdscendAPI.sharedProfile().state);
            zipInput.setText(AdscendAPI.sharedProfile().zip);

            // Applies the watcher's check once directly, so Next's initial state does not depend
            // on the listeners having fired.
            if ((address1Input.getText().toString().trim().length() > 0) & (cityInput.getText().toString().trim().length() > 0)
                & (stateInput.getText().toString().trim().length() > 0) & (zipInput.getText().toString().trim().length() > 0)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }

        return v;
    }

}
