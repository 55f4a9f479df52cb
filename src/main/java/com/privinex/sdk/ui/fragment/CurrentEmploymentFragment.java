/*
 * Asks the current-employment question, taking its wording from the "questions_list" argument at
 * QUESTION_INDEX and its answer labels from a string array. Tapping the answer button opens
 * AnswersListActivity with the choices, the question and the current selection. The returned
 * position is stored as currentEmploymentIndex on the shared profile and shown on the button.
 * Continue stays disabled until an answer exists, either restored from the profile or returned by
 * the picker.
 */
package com.privinex.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.AnswersListActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class CurrentEmploymentFragment extends QuestionBaseFragment {

    private Button mAnswerButton;
    private Button mNextButton;

    public CurrentEmploymentFragment() {
        // Set in the constructor so it is in place before onCreate reads the question list; 4
        // selects the fifth entry of "questions_list".
        QUESTION_INDEX = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_current_employment);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
            // "questions_list" must hold more than QUESTION_INDEX entries, or get throws.
            questionText = getArguments().getStringArrayList("questions_list").get(QUESTION_INDEX);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_current_employment, container, false);

        ((TextView)view.findViewById(R.id.adscend_fragment_current_employment_questionno)).setText(String.format(questionLabel, index - 1));
        ((TextView)view.findViewById(R.id.adscend_fragment_current_employment_question)).setText(questionText);

        mNextButton = (Button) view.findViewById(R.id.adscend_fragment_current_employment_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        Button previousBtn = (Button) view.findViewById(R.id.adscend_fragment_current_employment_previousbtn);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = (Button) view.findViewById(R.id.adscend_fragment_current_employment_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answerChoices));
                intent.putExtra("question", questionText);
                intent.putExtra("selected_answer", AdscendAPI.sharedProfile().currentEmploymentIndex);
                // Request code 50 is matched again in onActivityResult, so changing one means
                // changing both.
                startActivityForResult(intent, 50);
            }
        });

        // -1 marks an unanswered question, and any other value must be a valid position in
        // answerChoices. With an answer restored, the continue button is left as the layout
        // inflated it.
        if (AdscendAPI.sharedProfile().currentEmploymentIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().currentEmploymentIndex));
        } else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            int selectedAnswer = data.getExtras().getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(selectedAnswer));
            // Saving to the profile is what lets the answer reappear when this view is rebuilt,
            // since onCreateView restores from it.
            AdscendAPI.sharedProfile().currentEmploymentIndex = selectedAnswer;
            mNextButton.setEnabled(true);
            // Clears the greyed-out colour applied while the question was unanswered.
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selectedAnswer);
        } else if (requestCode == 50 && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }

}
