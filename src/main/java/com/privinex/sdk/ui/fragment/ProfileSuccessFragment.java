package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

/**
 * Shown once the profile has been sent. Continue moves on to the surveys; leaving the page any
 * other way does the same through QuestionBaseFragment.onDetach.
 */
public class ProfileSuccessFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_profile_success, container, false);

        Button continueBtn = (Button) view.findViewById(R.id.adscend_fragment_profile_success_continuebtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        return view;
    }
}
