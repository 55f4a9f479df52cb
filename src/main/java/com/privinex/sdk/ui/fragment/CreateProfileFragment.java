/*
 * Shows the introductory page of the profile questions, whose only action is a button that asks
 * mListener to move past this page's index.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

public class CreateProfileFragment extends QuestionBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_create_profile, container, false);

        Button nextBtn = (Button) view.findViewById(R.id.adscend_fragment_create_profile_nextbtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.nextPage(index);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            // The index is read here because onCreate runs before onCreateView, so the button's
            // click always sees it.
            index = getArguments().getInt("index");
        }
    }

}
