/*
 * Single-choice gender question: two radio buttons write "m" or "f" into the shared profile and
 * enable continue. When the view is created, a stored value re-checks the matching button. Only
 * the continue button is wired here; no previous-page button is looked up.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

public class WhatGenderFragment extends QuestionBaseFragment {
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_what_gender, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_what_gender_questionno);
        tv.setText(String.format(questionLabel, index - 1));
        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_what_gender_continuebtn);
        RadioButton maleButton = (RadioButton) v.findViewById(R.id.adscend_fragment_what_gender_male);
        RadioButton femaleButton = (RadioButton) v.findViewById(R.id.adscend_fragment_what_gender_female);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read after the click has already changed the button's state.
                boolean checked = ((RadioButton) view).isChecked();

                if (view.getId() == R.id.adscend_fragment_what_gender_male) {
                    if (checked) {
                        AdscendAPI.sharedProfile().gender = "m";
                    }
                } else if (view.getId() == R.id.adscend_fragment_what_gender_female) {
                    if (checked) {
                        AdscendAPI.sharedProfile().gender = "f";
                    }
                }

                // Any click on either radio button enables continue.
                mNextButton.setEnabled(true);
            }
        };

        maleButton.setOnClickListener(radioListener);
        femaleButton.setOnClickListener(radioListener);

        // A stored value other than "m" or "f" checks neither button but still enables continue.
        if (AdscendAPI.sharedProfile().gender != null) {
            if (AdscendAPI.sharedProfile().gender.equals("m")) {
                maleButton.setChecked(true);
            } else if (AdscendAPI.sharedProfile().gender.equals("f")) {
                femaleButton.setChecked(true);
            }

            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }

        return v;
    }
}
