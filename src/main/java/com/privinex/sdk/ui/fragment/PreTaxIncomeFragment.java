/*
 * Asks one question whose answer is picked on AnswersListActivity and stores the chosen position
 * as preTaxIndex in the shared profile. onCreate reads index and the question text from the
 * arguments and loads the income choices from a string array. The answer button starts the list
 * screen with request code 50. onActivityResult shows the chosen label, stores it and enables
 * Next. Next and Previous pass index to mListener.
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

public class PreTaxIncomeFragment extends QuestionBaseFragment {

    private Button mNextButton;
    private Button mAnswerButton;

    public PreTaxIncomeFragment() {
        // Selects entry 2 of the "questions_list" argument, so that list must hold at least three
        // entries.
        QUESTION_INDEX = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_pretax_income);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
            ArrayList<String> questionList = getArguments().getStringArrayList("questions_list");
            questionText = questionList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.adscend_fragment_pretax_income, container, false);

        TextView questionNo = ((TextView) v.findViewById(R.id.adscend_fragment_pretax_income_questionno));
        // The shown number is index minus one, as in the other question fragments.
        questionNo.setText(String.format(questionLabel,(index -1)));
        ((TextView) v.findViewById(R.id.adscend_fragment_pretax_income_question)).setText(questionText);

        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_pretax_income_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button mPreviousButton = (Button) v.findViewById(R.id.adscend_fragment_pretax_income_previousbtn);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = (Button) v.findViewById(R.id.adscend_fragment_pretax_income_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent answersIntent = new Intent(getContext(), AnswersListActivity.class);
                ArrayList<String> answerArray = new ArrayList<String>(answerChoices);
                answersIntent.putStringArrayListExtra("data_source", answerArray);
                answersIntent.putExtra("question", questionText);
                // Passes the current selection, -1 when nothing is chosen, so the list screen can
                // mark it.
                answersIntent.putExtra("selected_answer", AdscendAPI.sharedProfile().preTaxIndex);
                startActivityForResult(answersIntent, 50);
            }
        });

        // A stored answer shows its label and leaves Next as the layout sets it. A value of -1
        // greys the button and disables Next until a result arrives.
        if (AdscendAPI.sharedProfile().preTaxIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().preTaxIndex));
        } else {
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return v;
    }

    /**
     * The result intent containing the selected answer will be recieved here
     * @param requestCode is the request code
     * @param resultCode is the result data of the request
     * @param data is the result intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            // The returned index must lie within answerChoices, or get throws.
            int answerIndex = data.getExtras().getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(answerIndex));
            AdscendAPI.sharedProfile().preTaxIndex = answerIndex;
            // Any accepted result enables Next. RESULT_CANCELED changes nothing except a log line.
            mNextButton.setEnabled(true);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + answerIndex);
        } else if (requestCode == 50 && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }

}
