/*
 * Builds a support contact form whose visible fields depend on the chosen subject and, for one
 * subject, on a yes/no answer, then sends the entries as a support request. Choosing a subject
 * hides every conditional part. It then reveals either the yes/no group (position 1) or the
 * message box and send button (positions 2 and 3). Answering yes reveals the offer name,
 * completion date and message; answering no shows an explanation and hides the send button. The
 * send button runs validateInputFields, copies the entries into an ADSupportRequest and posts it.
 * A 201 response shows a confirmation and clears the form; a failure shows a connection alert. The
 * picked completion date is kept in myCalendar, which the date picker and the send handler share.
 */
package com.privinex.sdk.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SupportFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Log tag built from the simple class name through Util.tag and used for the debug logs below.
     */
    private final String TAG = Util.tag(getClass().getSimpleName());

    private EditText mName, mEmail, mMessage, mOfferName;
    private TextView mUnableText, mWhatDate;
    private RadioButton mYesRadioButton, mNoRadioButton;
    private ViewGroup m24HrsRoot;
    /**
     * mMsgTextInputLayout and mMessageLayout are looked up with the same view id, so they refer to
     * one layout; validation sets errors through the first and visibility is switched through the
     * second.
     */
    private TextInputLayout mMessageLayout, mOfferNameLayout, mMsgTextInputLayout;

    private Spinner mSubjectSpinner;

    private Button mSendBtn, mDateOfferCompleted;

    /**
     * Starts at the current date and time and holds the completion date: the picker opens on it,
     * its listener writes into it and the send handler formats it.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Stores the picked day in myCalendar and shows it on the date button as MM/dd/yy. monthOfYear
     * is zero-based like Calendar.MONTH, so it is stored unchanged. Setting the text colour back
     * to black undoes the red prompt that validateInputFields sets when no date was chosen.
     */
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDateOfferCompleted.setText(sdf.format(myCalendar.getTime()));
            mDateOfferCompleted.setTextColor(getResources().getColor(android.R.color.black));
            // Moves focus to the offer name, the next field to fill after the date.
            giveInputFocus(mOfferName);
        }

    };

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.adscend_fragment_support, container, false);

        mName = (EditText) view.findViewById(R.id.fragment_support_name_input);
        mEmail = (EditText) view.findViewById(R.id.fragment_support_email_input);
        mMessage = (EditText) view.findViewById(R.id.fragment_support_message_input);
        mMessageLayout = (TextInputLayout) view.findViewById(R.id.fragment_support_message_layout);
        m24HrsRoot = (ViewGroup) view.findViewById(R.id.fragment_support_24hrs_root);
        mYesRadioButton = (RadioButton) view.findViewById(R.id.fragment_support_yes_radiobtn);
        mNoRadioButton = (RadioButton) view.findViewById(R.id.fragment_support_no_radiobtn);
        mUnableText = (TextView) view.findViewById(R.id.fragment_support_unable_text);
        mOfferNameLayout = (TextInputLayout) view.findViewById(R.id.fragment_support_offername_layout);
        mOfferName = (EditText) view.findViewById(R.id.fragment_support_offername_input);
        mMsgTextInputLayout = (TextInputLayout) view.findViewById(R.id.fragment_support_message_layout);
        mWhatDate = (TextView) view.findViewById(R.id.fragment_support_what_date_completed);

        mSubjectSpinner = (Spinner) view.findViewById(R.id.fragment_support_subject_spinner);
        mSubjectSpinner.setOnItemSelectedListener(this);
        // Spinner entries come from the support_subjects array. Their position, not their text, is
        // sent as the subject id and is used by onItemSelected to choose which fields appear.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.support_subjects, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSubjectSpinner.setAdapter(adapter);

        mSendBtn = (Button) view.findViewById(R.id.fragment_support_send_btn);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops before building the request if any visible field fails;
                // validateInputFields has already shown the error and focused the field.
                if (!validateInputFields()) return;
                ADSupportRequest ADSupportRequest = new ADSupportRequest();
                ADSupportRequest.name = mName.getText().toString();
                // The subject id is the spinner position turned into a string, so the third entry
                // is sent as "2".
                ADSupportRequest.subjectId = mSubjectSpinner.getSelectedItemPosition() + "";
                ADSupportRequest.email = mEmail.getText().toString();
                ADSupportRequest.message = mMessage.getText().toString();

                // The offer name is sent only while its layout is shown. Otherwise it is null, so
                // text left in the hidden field after a subject change is not sent.
                if (mOfferNameLayout.getVisibility() == View.VISIBLE) {
                    ADSupportRequest.offerName = mOfferName.getText().toString();
                } else {
                    ADSupportRequest.offerName = null;
                }

                // The date is sent as yyyy-MM-dd, a different format from the MM/dd/yy shown on
                // the button. It is taken from myCalendar only while the date button is visible,
                // and is null otherwise.
                if (mDateOfferCompleted.getVisibility() == View.VISIBLE) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    ADSupportRequest.completedAt = sdf.format(myCalendar.getTime());
                    Log.d(TAG, "completed at: " + ADSupportRequest.completedAt);
                } else {
                    ADSupportRequest.completedAt = null;
                }

                Log.d(TAG, "SENT: " + ADSupportRequest.toString());
                // The publisher, adwall and subId1 values are static fields of the API client,
                // read when the request is sent.
                AdscendAPI.getAdscendAPI().createSupportTicket(ADSupportRequest, AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Object responseObject) {
                        // The response can arrive after the fragment has left its activity;
                        // getActivity is then null and the dialogs and resource lookups below
                        // would fail, so the result is dropped.
                        if (getActivity() == null) return;
                        // Only status 201 counts as sent; any other success code leaves the form
                        // as it is, with no dialog.
                        if (statusCode == 201) {
                            msgSentAlert();
                            clearInputFields();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Object responseObject) {
                        if (getActivity() == null) return;
                        showFailureAlert();
                        Log.d(TAG, "Message sending failed: onFailure()");
                    }
                });
            }
        });

        mDateOfferCompleted = (Button) view.findViewById(R.id.fragment_support_offer_date);
        // Removing the transformation method stops the button from showing its text in all
        // capitals, so the MM/dd/yy date and the prompt keep their case.
        mDateOfferCompleted.setTransformationMethod(null);
        mDateOfferCompleted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the date already in myCalendar, so reopening it shows the
                // previous choice.
                new DatePickerDialog(getActivity(), R.style.ADDialogTheme, datePickListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Acts only when the clicked button ends up checked; a click that leaves it unchecked
        // changes nothing.
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the button now checked?
                boolean checked = ((RadioButton) view).isChecked();

                // Check which radio button was clicked
                if (view.getId() == R.id.fragment_support_yes_radiobtn && checked) {
                    mUnableText.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.VISIBLE);
                    mMessageLayout.setVisibility(View.VISIBLE);
                    mOfferNameLayout.setVisibility(View.VISIBLE);
                    mDateOfferCompleted.setVisibility(View.VISIBLE);
                    mWhatDate.setVisibility(View.VISIBLE);
                    // Moves focus to the date button, the first of the fields just revealed.
                    mDateOfferCompleted.requestFocus();
                } else if (view.getId() == R.id.fragment_support_no_radiobtn && checked) {
                    mUnableText.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                    mMessageLayout.setVisibility(View.GONE);
                    mOfferNameLayout.setVisibility(View.GONE);
                    mDateOfferCompleted.setVisibility(View.GONE);
                    mWhatDate.setVisibility(View.GONE);
                }
            }
        };

        mYesRadioButton.setOnClickListener(radioListener);
        mNoRadioButton.setOnClickListener(radioListener);

        return view;
    }

    /**
     * Focuses the name field and asks for the soft keyboard; the fragment must be attached because
     * giveInputFocus uses its activity.
     */
    public void showKeyboard() {
        giveInputFocus(mName);
    }

    /**
     * Confirmation dialog shown after a 201 response. The OK handler does nothing more because the
     * dialog button already dismisses it.
     */
    private void msgSentAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.your_inquiry)
                .setTitle(R.string.msg_sent);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { return; }
        });

        AlertDialog dialog = builder.create();
        // The dialog is not shown while the activity is finishing, because showing a window for a
        // closing activity can fail.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shown for every failed request, whatever the status code, with a message about the
     * connection.
     */
    private void showFailureAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.check_internet)
                .setTitle(R.string.no_connection);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { return; }
        });

        AlertDialog dialog = builder.create();
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Empties the text fields, restores the date placeholder in black, unchecks the yes/no group
     * and selects the first subject. When the spinner was on another position, this selection
     * change also runs onItemSelected, which hides the conditional fields.
     */
    public void clearInputFields() {
        mName.setText("");
        mEmail.setText("");
        mMessage.setText("");
        mOfferName.setText("");
        mDateOfferCompleted.setText(getResources().getString(R.string.date_completed));
        mDateOfferCompleted.setTextColor(getResources().getColor(android.R.color.black));
        ((RadioGroup)getView().findViewById(R.id.fragment_support_radiogroup)).clearCheck();
        mSubjectSpinner.setSelection(0);
    }

    /**
     * Checks the fields in order: name, email present, email format, date, offer name, message. It
     * stops at the first failure, shows its error, focuses that field and returns false. Each
     * field that passes has its error cleared. The date and offer name are checked only while they
     * are visible.
     */
    private boolean validateInputFields() {
        // Validate name
        TextInputLayout nameTextLayout  = (TextInputLayout) getView().findViewById(R.id.fragment_support_name_layout);
        if (TextUtils.isEmpty(mName.getText().toString())) {
            nameTextLayout.setErrorEnabled(true);
            nameTextLayout.setError(getResources().getString(R.string.name_required));
            giveInputFocus(mName);
            return false;
        } else {
            nameTextLayout.setErrorEnabled(false);
        }

        // Validate Email
        TextInputLayout emailTextLayout  = (TextInputLayout) getView().findViewById(R.id.fragment_support_email_layout);
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            emailTextLayout.setErrorEnabled(true);
            emailTextLayout.setError(getResources().getString(R.string.email_required));
            giveInputFocus(mEmail);
            return false;
        } else {
            emailTextLayout.setErrorEnabled(false);
        }

        // Check if email is valid
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
            // Shown when the email field is not empty but does not match the platform's email
            // address pattern.
            emailTextLayout.setErrorEnabled(true);
            emailTextLayout.setError(getResources().getString(R.string.valid_email_required));
            giveInputFocus(mEmail);
            return false;
        } else {
            emailTextLayout.setErrorEnabled(false);
        }

        // Validate Date
        if (mDateOfferCompleted.getVisibility() == View.VISIBLE) {
            // The button still shows either the date_completed placeholder (never picked) or the
            // red prompt (a failed attempt), so no date has been chosen. After a pick it shows a
            // MM/dd/yy date, which matches neither string and passes.
            String date = mDateOfferCompleted.getText().toString();
            if (date.equals(getResources().getString(R.string.date_completed)) ||
                    date.equals("Please tap here to select date")) {
                mDateOfferCompleted.setText("Please tap here to select date");
                mDateOfferCompleted.setTextColor(Color.parseColor("#FF0000"));
                mDateOfferCompleted.requestFocus();
                return false;
            }
        }

        // Validate offer name
        if (TextUtils.isEmpty(mOfferName.getText().toString())
                && mOfferNameLayout.getVisibility() == View.VISIBLE) {
            // Required only while the offer name layout is visible, that is after answering yes.
            mOfferNameLayout.setErrorEnabled(true);
            mOfferNameLayout.setError(getResources().getString(R.string.offer_name_required));
            giveInputFocus(mOfferName);
            return false;
        } else {
            mOfferNameLayout.setErrorEnabled(false);
        }

        // Validate message
        if (TextUtils.isEmpty(mMessage.getText().toString())) {
            mMsgTextInputLayout.setErrorEnabled(true);
            mMsgTextInputLayout.setError(getResources().getString(R.string.message_required));
            giveInputFocus(mMessage);
            return false;
        } else {
            mMsgTextInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Making the field focusable in touch mode lets requestFocus succeed when the user is touching
     * the screen. SHOW_IMPLICIT then asks the input method to show the keyboard for it. This needs
     * an attached activity.
     */
    private void giveInputFocus(EditText view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Resets the form for the new subject. It unchecks yes/no so an earlier answer does not carry
     * over, hides every conditional part and clears message and offer name errors. It then reveals
     * only what the position needs. Position 1 shows the yes/no group; positions 2 and 3 show the
     * message and send button and focus the message. Any other position, including 0, leaves them
     * all hidden.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ((RadioGroup)getView().findViewById(R.id.fragment_support_radiogroup)).clearCheck();
        mOfferNameLayout.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.GONE);
        mUnableText.setVisibility(View.GONE);
        m24HrsRoot.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.GONE);
        mDateOfferCompleted.setVisibility(View.GONE);
        mWhatDate.setVisibility(View.GONE);

        mMsgTextInputLayout.setErrorEnabled(false);
        mOfferNameLayout.setErrorEnabled(false);

        if (i == 1) {
            mMessageLayout.setVisibility(View.GONE);
            m24HrsRoot.setVisibility(View.VISIBLE);
        } else if (i == 2 || i == 3) {
            mMessageLayout.setVisibility(View.VISIBLE);
            m24HrsRoot.setVisibility(View.GONE);
            mSendBtn.setVisibility(View.VISIBLE);
            giveInputFocus(mMessage);
        }
    }

    /**
     * Nothing to reset; the previous layout stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
