/*
 * Asks a question whose answer is chosen on a separate list screen and, for every choice except
 * the last, also a child's date of birth; both are stored in the shared profile as
 * childrenAnswerIndex and childDob. The answer button starts AnswersListActivity with request code
 * 50, and onActivityResult applies the returned choice. The date button opens a DatePickerDialog
 * whose listener hands the picked date to setDOB. Picking a new answer clears any stored date,
 * while picking the last choice hides the date controls and enables Next without a date.
 * myCalendar is shared by the dialog, setDOB and onCreateView, so the picker opens on the last
 * date set.
 */
package com.privinex.sdk.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.ui.AnswersListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HowManyChildrenFragment extends QuestionBaseFragment{

    private TextView mDobChild;
    private TextView mDobButton;
    private Button mNextButton;
    private Button mAnswerButton;
    private View mUnderline;

    public HowManyChildrenFragment() {
        // Selects entry 8 of the "questions_list" argument as the question text.
        QUESTION_INDEX = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_children_answers);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
            ArrayList<String> questionList = getArguments().getStringArrayList("questions_list");
            // The question list must hold at least nine entries for this get to succeed.
            questionText = questionList.get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The question number shown is index minus one, the same as in the sibling question
        // fragments.
        View v = inflater.inflate(R.layout.adscend_fragment_how_children, container, false);
        ((TextView) v.findViewById(R.id.adscend_fragment_how_children_questionno)).setText(String.format(questionLabel,(index -1)));
        ((TextView) v.findViewById(R.id.adscend_fragment_how_children_question)).setText(questionText);

        mDobChild = (TextView) v.findViewById(R.id.adscend_fragment_how_children_dob);
        mDobButton = (Button) v.findViewById(R.id.adscend_fragment_how_children_dob_btn);

        mUnderline = v.findViewById(R.id.adscend_fragment_how_children_dob_underline);

        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_how_children_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button mPreviousButton = (Button) v.findViewById(R.id.adscend_fragment_how_children_previousbtn);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });


        mAnswerButton = (Button) v.findViewById(R.id.adscend_fragment_how_children_answerbtn);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent answersIntent = new Intent(getContext(), AnswersListActivity.class);
                // Copies the choices into a new ArrayList for the intent extra. The list screen
                // also receives the question text and the current selection, which is -1 when
                // nothing has been picked yet.
                ArrayList<String> answerArray = new ArrayList<String>(answerChoices);
                answersIntent.putStringArrayListExtra("data_source", answerArray);
                answersIntent.putExtra("question", questionText);
                answersIntent.putExtra("selected_answer", AdscendAPI.sharedProfile().childrenAnswerIndex);
                // Request code 50 is the value that onActivityResult checks for.
                startActivityForResult(answersIntent, 50);
            }
        });

        //set the listener for the picker button
        mDobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar's date. That is the current time from
                // construction, or the stored DOB once onCreateView or setDOB has written it.
                DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.ADDialogTheme,
                        datePickListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                picker.show();

            }
        });

        // A value of -1 means no answer yet. Any other stored index must lie inside answerChoices.
        if (AdscendAPI.sharedProfile().childrenAnswerIndex != -1) {
            mAnswerButton.setText(answerChoices.get(AdscendAPI.sharedProfile().childrenAnswerIndex));
            int selectedIndex = AdscendAPI.sharedProfile().childrenAnswerIndex;
            int lastIndex = answerChoices.size() - 1;
            // The last choice needs no child date, so its date controls are hidden. Every other
            // choice shows them.
            if (selectedIndex == lastIndex) {
                mDobButton.setVisibility(View.GONE);
                mDobChild.setVisibility(View.GONE);
                mUnderline.setVisibility(View.GONE);
            } else {
                mDobButton.setVisibility(View.VISIBLE);
                mDobChild.setVisibility(View.VISIBLE);
                mUnderline.setVisibility(View.VISIBLE);
            }
        } else {
            // With no answer, Next is off and both the answer and date buttons are greyed.
            mNextButton.setEnabled(false);
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        // This block runs after the answer block and decides Next's final state.
        if (AdscendAPI.sharedProfile().childDob != null) {
            mNextButton.setEnabled(true);
            final Date childDate = AdscendAPI.sharedProfile().childDob;
            // setDOB uses mDobButton and mNextButton, so this block must stay after they are bound
            // above.
            myCalendar.setTime(childDate);
            setDOB(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            mNextButton.setEnabled(false);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
            // With a stored answer but no stored date, Next is still enabled when the view is
            // rebuilt.
            if (AdscendAPI.sharedProfile().childrenAnswerIndex != -1) {
                mNextButton.setEnabled(true);
            }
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
            // For RESULT_OK the data intent must carry extras. A missing "selected_answer" key
            // gives 0, the first choice.
            int answerIndex = data.getExtras().getInt("selected_answer");
            mAnswerButton.setText(answerChoices.get(answerIndex));
            AdscendAPI.sharedProfile().childrenAnswerIndex = answerIndex;
            mAnswerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

                //the date of birth needs to be reset every time the answer is changed
                AdscendAPI.sharedProfile().childDob = null;
                // Clearing childDob and resetting the button label means a date picked for an
                // earlier answer is never kept.
                mDobButton.setText(getResources().getString(R.string.date_completed));
                mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));

            int lastIndex = answerChoices.size() - 1;

            // Example: with five choices, lastIndex is 4. Picking 4 enables Next and hides the
            // date controls, while picking 0 to 3 disables Next until setDOB runs.
            if (answerIndex == lastIndex) {
                mNextButton.setEnabled(true);
                mDobButton.setVisibility(View.GONE);
                mDobChild.setVisibility(View.GONE);
                mUnderline.setVisibility(View.GONE);
            } else {
                mNextButton.setEnabled(false);
                mDobButton.setVisibility(View.VISIBLE);
                mDobChild.setVisibility(View.VISIBLE);
                mUnderline.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "user made a choice: " + answerIndex);
        } else if (requestCode == 50 && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User did not choose anything");
        }
    }

    /**
     * The calendar lives as long as the fragment. It starts at the current time, and setDOB or
     * onCreateView overwrite it.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Method to update the calendar
     */
    private void setDOB(int year, int month, int dayOfMonth) {
        // The month arrives zero-based from Calendar and DatePicker, and formatting adds one, so
        // month 0 shows as 01. The "yy" pattern keeps only the last two digits of the year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);

        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String date = dateFormat.format(myCalendar.getTime());
        mDobButton.setText(date);

        //update the dob date in the model
        AdscendAPI.sharedProfile().childDob = myCalendar.getTime();
        // Any date that is set enables Next, whatever answer is selected.
        mNextButton.setEnabled(true);
        mDobButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }

    /**
     * DatePickerDialog picks the DOB for your child
     */
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Forwards the picked date unchanged, with no range check.
            setDOB(year, month, day);
        }
    };


}
