package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

/**
 * First page of the survey profile, shown while no answer is saved yet. It explains the profile
 * and has only a next action.
 */
public class GetStartedProfileFragment extends QuestionBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_get_started_profile, container, false);

        Button startBtn = (Button) view.findViewById(R.id.adscend_fragment_get_started_nextbtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        return view;
    }
}
