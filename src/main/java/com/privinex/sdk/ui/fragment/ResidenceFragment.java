/*
 * Shows the residence question as a group of radio buttons, labelled from a string array resource,
 * with its text taken from the shared questions list at position 3. The clicked button's position
 * in the group is stored in the shared profile's residenceIndex. When the view is built, the
 * button matching a stored answer is checked. Continue stays disabled until there is a stored or
 * newly clicked answer, and back and continue report this page's index to the activity listener.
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

public class ResidenceFragment extends QuestionBaseFragment {
    private Button mNextButton;

    public ResidenceFragment() {
        QUESTION_INDEX = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String answerChoicesArray[] = getResources().getStringArray(R.array.survey_profile_residence);
            answerChoices = new ArrayList<>(Arrays.asList(answerChoicesArray));

            ArrayList<String> questions = getArguments().getStringArrayList("questions_list");
            // Position 3 means the questions list needs at least four entries.
            questionText = questions.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.adscend_fragment_residence, container, false);

        final TextView questionNo = (TextView) rootView.findViewById(R.id.adscend_fragment_residence_questionno);
        // For example, index 5 shows "Question 4 of 17".
        questionNo.setText(String.format(questionLabel, index - 1));

        final TextView questionTextView = (TextView) rootView.findViewById(R.id.adscend_fragment_residence_question);
        questionTextView.setText(questionText);

        mNextButton = (Button) rootView.findViewById(R.id.adscend_fragment_residence_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button previousPageButton = (Button) rootView.findViewById(R.id.adscend_fragment_residence_previousbtn);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.adscend_fragment_residence_radiogroup);
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                RadioButton choice = (RadioButton) view;
                // The saved value is the button's position among the group's children, which
                // matches the answer list position because the loop below labels child i with
                // choice i.
                if (choice.isChecked()) {
                    AdscendAPI.sharedProfile().residenceIndex = radioGroup.indexOfChild(choice);
                }

                // Any click enables continue, since clicking a radio button always leaves it
                // checked.
                mNextButton.setEnabled(true);
            }
        };

        // Disabled first so a page with no stored answer cannot move on; the loop turns it back on
        // if it finds one.
        mNextButton.setEnabled(false);
        // Every child must be a RadioButton, and answerChoices must have at least as many entries
        // as the group has children, or the cast or the get throws.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton choice = (RadioButton) radioGroup.getChildAt(i);

            choice.setText(answerChoices.get(i));
            choice.setOnClickListener(radioClickListener);

            // check if an answer has been selected for this question.
            if (AdscendAPI.sharedProfile().residenceIndex == i) {
                choice.setChecked(true);
                mNextButton.setEnabled(true);
            }
        }

        return rootView;
    }
}
