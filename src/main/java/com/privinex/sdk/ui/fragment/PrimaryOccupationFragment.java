/*
 * Shows the primary occupation question, with its answer picked in a separate list activity rather
 * than on the page itself. The question text comes from the shared questions list at position 5,
 * and the choices come from a string array resource. The chosen position is kept in the shared
 * profile's occupationIndex, where -1 means no answer yet. Opening the list passes in the current
 * choice, and the position it returns is stored, shown on the answer button and enables the
 * continue button. Back and continue only report this page's index to the activity listener.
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

public class PrimaryOccupationFragment extends QuestionBaseFragment {
    private Button mAnswerButton;
    private Button mNextButton;

    public PrimaryOccupationFragment() {
        // Position 5 of the arguments' questions list is this page's question, so that list must
        // hold at least six entries.
        QUESTION_INDEX = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required here: without them index stays 0, answerChoices stays null and
        // the question text is never set.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String answerChoicesArray[] = getResources().getStringArray(R.array.survey_primary_occupation);
            answerChoices = new ArrayList<>(Arrays.asList(answerChoicesArray));
            ArrayList<String> questions = getArguments().getStringArrayList("questions_list");
            questionText = questions.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.adscend_fragment_primary_occupation, container, false);

        final TextView questionNo = (TextView) rootView.findViewById(R.id.adscend_fragment_primary_occupation_questionno);
        // The label shows index minus one, so a page at index 7 reads "Question 6 of 17".
        questionNo.setText(String.format(questionLabel, index - 1));

        final TextView questionTextView = (TextView) rootView.findViewById(R.id.adscend_fragment_primary_occupation_question);
        questionTextView.setText(questionText);

        mNextButton = (Button) rootView.findViewById(R.id.adscend_fragment_primary_occupation_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button previousPageButton = (Button) rootView.findViewById(R.id.adscend_fragment_primary_occupation_previousbtn);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mAnswerButton = (Button) rootView.findViewById(R.id.adscend_fragment_primary_occupation_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent answerIntent = new Intent(getContext(), AnswersListActivity.class);
                // The picker gets a copy of the choice list, the question text and the stored
                // selection, which is -1 if none was made.
                answerIntent.putStringArrayListExtra("data_source",
                        new ArrayList<>(answerChoices));
                answerIntent.putExtra("question", questionText);

                int occupationIndex = AdscendAPI.sharedProfile().occupationIndex;
                answerIntent.putExtra("selected_answer", occupationIndex);

                // The picked position comes back in onActivityResult under this same request code.
                startActivityForResult(answerIntent, ANSWERS_LIST_ACTIVITY);
            }
        });

        // If an answer has been selected load it.
        if (AdscendAPI.sharedProfile().occupationIndex != -1) {
            String answerText = answerChoices.get(AdscendAPI.sharedProfile().occupationIndex);
            mAnswerButton.setText(answerText);
        } else {
            // With no stored answer, continue stays disabled until onActivityResult records one.
            mNextButton.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // A choice was made.
            int selected = data.getExtras().getInt("selected_answer");
            // The returned position indexes the same choice list, so 2 shows the third string of
            // the resource array.
            String answerText = answerChoices.get(selected);
            mAnswerButton.setText(answerText);

            // Storing it in the shared profile lets onCreateView show the answer again when this
            // page is rebuilt.
            AdscendAPI.sharedProfile().occupationIndex = selected;

            mNextButton.setEnabled(true);
            // The answer label turns black once an answer has been chosen.
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            Log.d(TAG, "user made a choice: " + selected);
        } else if (requestCode == ANSWERS_LIST_ACTIVITY && resultCode == Activity.RESULT_CANCELED) {
            // No choice was made.
            Log.d(TAG, "User did not choose anything");
        }
    }
}
