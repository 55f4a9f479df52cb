/*
 * Multi-select pet question whose checkboxes sit in two columns. Their states map onto one flat
 * boolean array, petIndices, in the shared profile. Left-column children take indices 0 to L-1 and
 * right-column children follow from L, where L is the left column's child count. Labels come from
 * a string-array resource in the same flat order, and the question text from the "questions_list"
 * argument at QUESTION_INDEX. The "none" box excludes every other box; both click listeners
 * enforce this and then call updateNextBtn.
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

public class WhatPetFragment extends QuestionBaseFragment {

    private Button mNextButton;
    private ViewGroup mLeftCheckBoxes;
    private ViewGroup mRightCheckBoxes;

    public WhatPetFragment() {
        // Makes onCreate take the eighth entry of questions_list, so that list needs at least
        // eight entries.
        QUESTION_INDEX = 7;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            // The resource order must match the child order, left column then right: left child i
            // gets entry i and right child j gets entry L + j.
            answerChoices = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.survey_profile_pets_answers)));
            questionText = getArguments().getStringArrayList("questions_list").get(QUESTION_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adscend_fragment_what_pet, container, false);
        TextView tv = (TextView) v.findViewById(R.id.adscend_fragment_what_pet_questionno);
        tv.setText(String.format(questionLabel, index - 1));
        mNextButton = (Button) v.findViewById(R.id.adscend_fragment_what_pet_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.nextPage(index);
            }
        });
        Button prevBtn = (Button) v.findViewById(R.id.adscend_fragment_what_pet_previousbtn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.previousPage(index);
            }
        });
        TextView question = (TextView) v.findViewById(R.id.adscend_fragment_what_pet_question);
        question.setText(questionText);

        // Both containers must hold only CheckBox children, because the loops cast every child and
        // use child positions as array indices.
        mLeftCheckBoxes = (ViewGroup) v.findViewById(R.id.adscend_fragment_what_pet_leftboxes);
        mRightCheckBoxes = (ViewGroup) v.findViewById(R.id.adscend_fragment_what_pet_rightboxes);

        final CheckBox checkBoxDog = (CheckBox) v.findViewById(R.id.checkbox_dog);
        final CheckBox checkBoxCat = (CheckBox) v.findViewById(R.id.checkbox_cat);
        final CheckBox checkBoxReptile = (CheckBox) v.findViewById(R.id.checkbox_reptile);
        final CheckBox checkBoxRodent = (CheckBox) v.findViewById(R.id.checkbox_rodent);
        final CheckBox checkBoxBird = (CheckBox) v.findViewById(R.id.checkbox_bird);
        final CheckBox checkBoxFreshFish = (CheckBox) v.findViewById(R.id.checkbox_fresh_fish);
        final CheckBox checkBoxSaltFish = (CheckBox) v.findViewById(R.id.checkbox_salt_fish);
        final CheckBox checkBoxOther = (CheckBox) v.findViewById(R.id.checkbox_other);
        final CheckBox checkBoxNone = (CheckBox) v.findViewById(R.id.checkbox_none);

        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox clickedCheckBox = (CheckBox) view;
                boolean checked = clickedCheckBox.isChecked();
                // A left box's position in its column is its slot in petIndices.
                int indexInSharedProfile = mLeftCheckBoxes.indexOfChild(clickedCheckBox);
                AdscendAPI.sharedProfile().petIndices[indexInSharedProfile] = checked;

                // Any click on a left box clears "none". "None" lives in the right column, so its
                // slot is its right-column position plus L.
                if (checkBoxNone.isChecked()) {
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxNone) + mLeftCheckBoxes.getChildCount()] = false;
                    checkBoxNone.setChecked(false);
                }

                updateNextBtn();
            }
        };

        // Off by default; the restore loops below turn it on if any stored flag is true.
        mNextButton.setEnabled(false);

        // Set the left checkboxes' texts, listeners and saved states
        for (int i = 0; i < mLeftCheckBoxes.getChildCount(); i++) {
            CheckBox cb = (CheckBox) mLeftCheckBoxes.getChildAt(i);
            cb.setText(answerChoices.get(i));
            cb.setOnClickListener(leftListener);
            // petIndices must have at least as many entries as both columns have children
            // together.
            if (AdscendAPI.sharedProfile().petIndices[i]) {
                cb.setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                cb.setChecked(false);
            }
        }

        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox clickedCheckBox = (CheckBox) view;
                boolean checked = clickedCheckBox.isChecked();
                // Right-column positions are offset by L: with 5 left boxes, the third right box
                // (position 2) maps to slot 7.
                int indexInSharedProfile = mRightCheckBoxes.indexOfChild(clickedCheckBox) + mLeftCheckBoxes.getChildCount();
                AdscendAPI.sharedProfile().petIndices[indexInSharedProfile] = checked;

                // Clicking "none" clears the other eight boxes and their flags, whether "none"
                // became checked or unchecked. Dog through bird are indexed in the left column,
                // and fresh fish, salt fish and other in the right.
                if (view.getId() == checkBoxNone.getId()) {
                    checkBoxDog.setChecked(false);
                    // setChecked does not fire an OnClickListener, so these calls do not re-enter
                    // the listeners.
                    AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxDog)] = false;

                    checkBoxCat.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxCat)] = false;

                    checkBoxReptile.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxReptile)] = false;

                    checkBoxRodent.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxRodent)] = false;

                    checkBoxBird.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.indexOfChild(checkBoxBird)] = false;

                    checkBoxFreshFish.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxFreshFish) + mLeftCheckBoxes.getChildCount()] = false;

                    checkBoxSaltFish.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxSaltFish) + mLeftCheckBoxes.getChildCount()] = false;

                    checkBoxOther.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxOther) + mLeftCheckBoxes.getChildCount()] = false;
                } else {
                    // Clicking any right box other than "none" clears "none", as the left listener
                    // does.
                    checkBoxNone.setChecked(false);
                    AdscendAPI.sharedProfile().petIndices[mRightCheckBoxes.indexOfChild(checkBoxNone) + mLeftCheckBoxes.getChildCount()] = false;
                }

                // The button state comes from the checkboxes on screen, not from petIndices.
                updateNextBtn();
            }
        };

        for (int i = 0; i < mRightCheckBoxes.getChildCount(); i++) {
            CheckBox cb = (CheckBox) mRightCheckBoxes.getChildAt(i);
            // Right-column labels are read from L onward, after the left column's entries.
            cb.setText(answerChoices.get(mLeftCheckBoxes.getChildCount() + i));
            cb.setOnClickListener(rightListener);
            if (AdscendAPI.sharedProfile().petIndices[mLeftCheckBoxes.getChildCount() + i]) {
                cb.setChecked(true);
                mNextButton.setEnabled(true);
            } else {
                cb.setChecked(false);
            }
        }

        return v;
    }

    /**
     * Turns continue on when at least one checkbox in either column is checked, and off otherwise.
     * It reads the views rather than the profile flags.
     */
    public void updateNextBtn() {
        mNextButton.setEnabled(false);

        for (int i = 0; i < mLeftCheckBoxes.getChildCount(); i++) {
            if (((CheckBox) mLeftCheckBoxes.getChildAt(i)).isChecked())
                mNextButton.setEnabled(true);
        }

        for (int i = 0; i < mRightCheckBoxes.getChildCount(); i++) {
            if (((CheckBox) mRightCheckBoxes.getChildAt(i)).isChecked())
                mNextButton.setEnabled(true);
        }
    }
}
