/*
 * Collects a date of birth through a DatePickerDialog and enables the continue button only for a
 * date at least 14 years in the past. The myCalendar field is shared by the dialog's starting
 * date, the restored profile value and setDOB, so the picker reopens on the last chosen date.
 * onCreateView wires the buttons and then restores any saved date through setDOB. setDOB is the
 * only place that checks the age and writes the shared profile.
 */
package com.privinex.sdk.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WhatDOBFragment extends QuestionBaseFragment {
    private Button mDobButton;
    private Button nextButton;
    /**
     * Starts at the current moment, so the picker first opens on today. setDOB changes it in
     * place, and its time of day is never reset.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, index keeps the value inherited from the base class.
        if (getArguments() != null)
            index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_what_dob, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_what_dob_questionno);
        // The label is given index - 1, so for example index 3 shows 2.
        tv.setText(String.format(questionLabel, index - 1));

        nextButton = (Button) v.findViewById(R.id.adscend_fragment_what_dob_continuebtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });

        Button prevBtn = (Button) v.findViewById(R.id.adscend_fragment_what_dob_previousbtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });

        mDobButton = (Button) v.findViewById(R.id.adscend_fragment_what_dob_btn);
        mDobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar's fields. Calendar.MONTH and the dialog's month
                // are both zero-based, so no conversion is needed.
                DatePickerDialog  datePickerDialog = new DatePickerDialog(getActivity(), R.style.ADDialogTheme,datePickListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        // A restored date goes through setDOB, so its button text, colour and continue state are
        // set exactly as for a fresh pick.
        if (AdscendAPI.sharedProfile().dob != null) {
            Date date = AdscendAPI.sharedProfile().dob;
            myCalendar.setTime(date);
            setDOB(myCalendar.get(myCalendar.YEAR),
                    myCalendar.get(myCalendar.MONTH),
                    myCalendar.get(myCalendar.DAY_OF_MONTH));
        } else {
            // With no saved date, continue stays off and the date button is greyed until a date
            // passes the check.
            nextButton.setEnabled(false);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }

        return v;
    }

    /**
     * Initialised as a field, so it already exists when the dialog is built on a click.
     */
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            setDOB(year, monthOfYear, dayOfMonth);
        }
    };

    private void setDOB(int year, int monthOfYear, int dayOfMonth) {
        // With Locale.US, the seventh day of the third month shows as "03/07/" followed by the
        // two-digit year. The text updates even when the date is then rejected.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Only the date fields are set; the time of day carried over in myCalendar also takes part
        // in the comparison below.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mDobButton.setText(sdf.format(myCalendar.getTime()));

        Date date = myCalendar.getTime();

        Calendar c = Calendar.getInstance();
        // Cutoff is this moment minus 14 years. A birthday exactly 14 years ago today passes only
        // if myCalendar's time of day is not later than now.
        c.add(Calendar.YEAR, -14);

        Date d = c.getTime();

        // Accepts a date on or before the cutoff.
        if (date.compareTo(d) == -1 || date.compareTo(d) == 0) {
            // Only an accepted date is written; a rejected pick leaves any earlier stored dob in
            // place but still disables continue.
            AdscendAPI.sharedProfile().dob = myCalendar.getTime();
            nextButton.setEnabled(true);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            Toast.makeText(getActivity(), "You should be atleast 14 years of age.",Toast.LENGTH_SHORT).show();
            nextButton.setEnabled(false);
            mDobButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
        }
    }
}
