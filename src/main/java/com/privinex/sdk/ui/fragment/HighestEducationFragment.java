/*
 * Asks the highest-education question, using the "questions_list" argument at QUESTION_INDEX for
 * the wording and a string array for the answer labels. The answer button launches
 * AnswersListActivity with the choices, the question and the current selection. The chosen
 * position returns through onActivityResult, is saved as highestEducationIndex on the shared
 * profile and labels the button. Continue remains disabled until an answer is either restored or
 * picked.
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

public class HighestEducationFragment extends QuestionBaseFragment {

    private Button mAnswerButton;
    private Button mNextButton;

    public HighestEducationFragment() {
        // Set before onCreate runs; 1 selects the second entry of "questions_list".
        QUESTION_INDEX = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_highest_education);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
            // "questions_list" needs at least two entries here, or get throws.
            questionText = getArguments().getStringArrayList("questions_list").get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_highest_education, container, false);

        ((TextView)view.findViewById(R.id.adscend_fragment_highest_education_questionno)).setText(String.format(questionLabel, index - 1));
        ((TextView)view.findViewById(R.id.adscend_fragment_highest_education_question)).setText(questionText);

        mNextButton = (Button) view.findViewById(R.id.adscend_fragment_highest_education_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        Button previousBtn = (Button) view.findViewById(R.id.adscend_fragment_highest_education_previousbtn);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = (Button) view.findViewById(R.id.adscend_fragment_highest_education_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AnswersListActivity.class);
                intent.putStringArrayListExtra("data_source", new ArrayList<String>(answerChoices));
                intent.putExtra("question", questionText);
                intent.putExtra("selected_answer", AdscendAPI.sharedProfile().highestEducationIndex);
                // The request code 50 used here is the one onActivityResult checks for.
                startActivityForResult(intent, 50);
            }
        });

        // A stored -1 means not yet answered; otherwise the value must be a valid position in
        // answerChoices. When an answer is restored, the continue button is left enabled or not as
        // the layout inflated it.
        if (AdscendAPI.sharedProfile().highestEducationIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().highestEducationIndex));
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
            // Saving the index on the profile is what onCreateView later reads to restore the
            // choice.
            AdscendAPI.sharedProfile().highestEducationIndex = selectedAnswer;
            mNextButton.setEnabled(true);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selectedAnswer);
        } else if (requestCode == 50 && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }

}
