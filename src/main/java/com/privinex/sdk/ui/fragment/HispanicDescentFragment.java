/*
 * Shows one single-choice question as a radio group and records the pick in the shared profile's
 * hispanicIndex. onCreate reads the position index and question text from the fragment arguments
 * and loads the answer labels from a string array. onCreateView labels the radio buttons, restores
 * any stored pick and forwards Next and Previous presses to mListener with index. Next stays
 * disabled until some button is checked.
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

public class HispanicDescentFragment extends QuestionBaseFragment {

    private Button mNextButton;

    public HispanicDescentFragment() {
        // Selects entry 6 of the "questions_list" argument as this fragment's question text.
        QUESTION_INDEX = 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_hispanic_answers);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
            ArrayList<String> questionList = getArguments().getStringArrayList("questions_list");
            // The list must hold at least QUESTION_INDEX + 1 entries, seven here, or get throws.
            questionText = questionList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shown number is index minus one. For example, index 7 is formatted into
        // questionLabel as 6.
        View v = inflater.inflate(R.layout.adscend_fragment_hispanic_descent, container, false);
        ((TextView) v.findViewById(R.id.adscend_fragment_hispanic_descent_questionno)).setText(String.format(questionLabel,(index -1)));
        ((TextView) v.findViewById(R.id.adscend_fragment_hispanic_descent_question)).setText(questionText);
        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_hispanic_descent_continuebtn);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button mPreviousButton = (Button) v.findViewById(R.id.adscend_fragment_hispanic_descent_previousbtn);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.adscend_fragment_hispanic_descent_radiogroup);
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                if (radioButton.isChecked()) {
                    // The button's position in the group is the stored answer, so the order of the
                    // radio buttons in the layout must match the order of the answer array.
                    int i = radioGroup.indexOfChild(radioButton);
                    AdscendAPI.sharedProfile().hispanicIndex = i;
                    mNextButton.setEnabled(true);
                }
            }
        };

        // Next starts disabled. The loop below re-enables it only if the stored hispanicIndex
        // equals some child position, so -1 or an out-of-range value leaves it off.
        mNextButton.setEnabled(false);

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            // Every child must be a RadioButton, and the answer array needs at least as many
            // entries as the group has children, or the cast or get fails.
            button.setText(answerChoices.get(i));
            button.setOnClickListener(radioListener);
            if (AdscendAPI.sharedProfile().hispanicIndex == i) {
                button.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }

        return v;
    }

}
