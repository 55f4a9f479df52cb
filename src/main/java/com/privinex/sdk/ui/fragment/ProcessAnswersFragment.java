/*
 * Sends the collected profile answers to the server and moves the survey on when that succeeds.
 * Creating the view starts the request at once: createProfile shows the progress bar and hides the
 * error widgets, and the response either calls nextPage or shows an error message with a button.
 * The button's label carries the kind of failure. A go_back label, set when the email is already
 * in use or rejected as invalid, leads to the previous page, and any other label sends the request
 * again. pendingRequest is true while a request is out, and if the fragment stops during that time
 * the hosting activity is finished.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;

public class ProcessAnswersFragment extends QuestionBaseFragment {
    private ProgressBar mProgressBar;
    private TextView mFailedText;
    private Button mRetryBtn;
    private ImageView mWhoopsIcon;
    /**
     * Set before each request and cleared by both callbacks; onStop reads it.
     */
    private boolean pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // If the fragment stops with a request still out, the hosting activity is finished rather
        // than left on this page.
        if (pendingRequest) {
            getActivity().finish();
        }

        Log.d(TAG, "ProcessAnswersFragment onStop");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.adscend_fragment_process_answers, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.adscend_fragment_process_answers_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);

        mWhoopsIcon = (ImageView) rootView.findViewById(R.id.adscend_fragment_process_answers_whoops);
        mFailedText = (TextView) rootView.findViewById(R.id.adscend_fragment_process_answers_failed);
        mRetryBtn = (Button) rootView.findViewById(R.id.adscend_fragment_process_answers_retrybtn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String goBackString = getResources().getString(R.string.go_back);

                String buttonText = mRetryBtn.getText().toString();
                // The label equals go_back only after a 409 or an invalid-email 400, so the user
                // goes back to change the email; otherwise the label is retry and the request is
                // sent again.
                boolean emailAlreadyExists = buttonText.equals(goBackString) ? true : false;
                if (emailAlreadyExists) {
                    if (mListener != null) {
                        mListener.previousPage(index);
                    }
                } else {
                    ProcessAnswersFragment.this.createProfile();
                }
            }
        });

        // The request starts only after every widget that createProfile touches has been bound.
        createProfile();

        return rootView;
    }

    private void createProfile() {
        // Each call resets the screen to its waiting state, hiding the error text, icon and button
        // left by any earlier failure.
        pendingRequest = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.INVISIBLE);

        mFailedText.setVisibility(View.INVISIBLE);
        mWhoopsIcon.setVisibility(View.INVISIBLE);

        // The ids are read from AdscendAPI's static fields each time a request is made.
        AdscendAPI.getAdscendAPI().createUserProfile(getContext(), AdscendAPI.pubId, AdscendAPI.profileId, AdscendAPI.subId1, new ADRequestListener() {
            @Override
            public void onSuccess(int statusCode, Object obj) {
                pendingRequest = false;
                if (mListener != null) {
                    mListener.nextPage(index);
                }
            }

            @Override
            public void onFailure(int statusCode, Object obj) {
                if (!isAdded()) { // fragment may be detached during pending request
                    return;
                }

                final String goBackString = getResources().getString(R.string.go_back);

                if (statusCode == 409) { // email in use
                    mRetryBtn.setText(goBackString);
                    mFailedText.setText(getResources().getString(R.string.email_exists));
                } else if (statusCode == 400 && obj.toString().contains("invalid_email")) {
                    mRetryBtn.setText(goBackString);
                    mFailedText.setText(getResources().getString(R.string.invalid_email));
                } else {
                    mRetryBtn.setText(getResources().getString(R.string.retry));
                    mFailedText.setText(getResources().getString(R.string.request_failed));
                }
                // The error widgets are shown and the progress bar hidden only after the message
                // and button label have been chosen.
                pendingRequest = false;
                mProgressBar.setVisibility(View.INVISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mFailedText.setVisibility(View.VISIBLE);
                mWhoopsIcon.setVisibility(View.VISIBLE);
            }
        });
    }
}
