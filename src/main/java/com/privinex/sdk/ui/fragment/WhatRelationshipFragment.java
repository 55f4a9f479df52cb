/*
 * Single-choice marital-status question: radio buttons in a RadioGroup are labelled from a
 * string-array resource. The chosen button's position is stored as maritalAnswerIndex in the
 * shared profile. When the view is created, the button at the stored position is re-checked and
 * continue is enabled. The question text is the entry of the "questions_list" argument at
 * QUESTION_INDEX.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.ArrayList;
import java.util.Arrays;

public class WhatRelationshipFragment extends QuestionBaseFragment {

    private Button mNextButton;

    public WhatRelationshipFragment() {
        // Makes onCreate take the first entry of questions_list.
        QUESTION_INDEX = 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            answerChoices = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.survey_profile_marital_answers)));
            questionText = getArguments().getStringArrayList("questions_list").get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_what_relationship, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_what_relationship_questionno);
        tv.setText(String.format(questionLabel,index - 1));
        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_what_relationship_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevBtn = (Button) v.findViewById(R.id.adscend_fragment_what_relationship_previousbtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        TextView question = (TextView) v.findViewById(R.id.adscend_fragment_what_relationship_question);
        question.setText(questionText);

        // Final so the listener can use it. The group must hold only RadioButton children, because
        // each child is cast and its position is what gets stored.
        final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.adscend_fragment_what_relationship_radiogroup);

        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButton = (RadioButton) view;
                boolean checked = radioButton.isChecked();
                if (checked) {
                    // The stored value is the button's position, so the third button stores 2, the
                    // same index as its label in answerChoices.
                    AdscendAPI.sharedProfile().maritalAnswerIndex = radioGroup.indexOfChild(radioButton);
                }
                // Any click on a radio button enables continue.
                mNextButton.setEnabled(true);
            }
        };

        mNextButton.setEnabled(false);

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setText(answerChoices.get(i));
            radioButton.setOnClickListener(radioListener);

            // A stored value outside the group's positions matches no button, so continue stays
            // disabled.
            if (AdscendAPI.sharedProfile().maritalAnswerIndex == i) {
                radioButton.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }
        return v;
    }
}
