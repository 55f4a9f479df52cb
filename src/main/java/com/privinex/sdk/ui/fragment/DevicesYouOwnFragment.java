/*
 * Shows a multi-select device question as a group of check boxes labelled from a string array, and
 * mirrors every tick into the devicesOwnIndex array on the shared profile. A slot holds its own
 * position when its box is ticked and -1 when not, so the array both records the answers and
 * restores them when the view is rebuilt. One shared click listener keeps the "none" box exclusive
 * of the others. updateNextBtn enables continue whenever at least one box is ticked.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.ArrayList;
import java.util.Arrays;

public class DevicesYouOwnFragment extends QuestionBaseFragment{

    private ViewGroup mCheckboxesGroup;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            index = getArguments().getInt("index");
            String[] answers = getResources().getStringArray(R.array.survey_profile_devices);
            answerChoices = new ArrayList<>(Arrays.asList(answers));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_device_you_own, container, false);

        ((TextView)view.findViewById(R.id.adscend_fragment_devices_you_own_questionno)).setText(String.format(questionLabel, index - 1));

        mNextButton = (Button) view.findViewById(R.id.adscend_fragment_devices_you_own_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        Button previousBtn = (Button) view.findViewById(R.id.adscend_fragment_devices_you_own_previousbtn);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        // A box's position in this group decides which profile slot it writes and which label it
        // gets, so reordering the layout's children changes both.
        mCheckboxesGroup = (ViewGroup) view.findViewById(R.id.adscend_fragment_devices_you_own_checkbox_group);

        final CheckBox checkBoxIphone = (CheckBox) view.findViewById(R.id.checkbox_iphone);
        final CheckBox checkBoxIpad = (CheckBox) view.findViewById(R.id.checkbox_ipad);
        final CheckBox checkBoxAndroid = (CheckBox) view.findViewById(R.id.checkbox_android);
        final CheckBox checkBoxNone = (CheckBox) view.findViewById(R.id.checkbox_none);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cBox = (CheckBox) v;
                if (cBox.isChecked()) {
                    // Example: ticking the third child writes 2 into slot 2, and unticking it
                    // later writes -1 there.
                    AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(cBox)] = mCheckboxesGroup.indexOfChild(cBox);

                    // setChecked does not fire an OnClickListener, so each box cleared here also
                    // needs its slot reset by hand, or the profile would still list that device.
                    if (v.getId() == checkBoxNone.getId()) {
                        checkBoxIphone.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxIphone)] = -1;
                        checkBoxIpad.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxIpad)] = -1;
                        checkBoxAndroid.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxAndroid)] = -1;
                    } else {
                        checkBoxNone.setChecked(false);
                        AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(checkBoxNone)] = -1;
                    }
                } else {
                    AdscendAPI.sharedProfile().devicesOwnIndex[mCheckboxesGroup.indexOfChild(cBox)] = -1;
                }

                updateNextBtn();
            }
        };

        // Continue starts disabled, and the loop enables it if any restored slot equals its
        // position. Every child is cast to CheckBox and takes the label at position i, so
        // answerChoices and devicesOwnIndex need at least as many entries as the group has
        // children.
        mNextButton.setEnabled(false);
        for (int i =0; i < mCheckboxesGroup.getChildCount(); i++) {
            View child = mCheckboxesGroup.getChildAt(i);
            CheckBox cBox = (CheckBox)child;
            cBox.setText(answerChoices.get(i));
            child.setOnClickListener(onClickListener);

            if (AdscendAPI.sharedProfile().devicesOwnIndex[i] == i) {
                cBox.setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                cBox.setChecked(false);
            }
        }

        return view;
    }

    /**
     * Every box is rescanned after each click instead of a count being kept, so the result stays
     * right after the "none" box clears the others.
     */
    public void updateNextBtn() {
        mNextButton.setEnabled(false);
        for (int i =0; i < mCheckboxesGroup.getChildCount(); i++) {
            CheckBox cBox = (CheckBox)mCheckboxesGroup.getChildAt(i);
            if (cBox.isChecked()) {
                mNextButton.setEnabled(true);
            }
        }
    }
}
