/*
 * Lets the user pick a country through an auto-complete field fed from a resource string array,
 * and records the choice on the shared profile from AdscendAPI.sharedProfile() as a position in
 * that array. onCreate reads the page index and loads the list. onCreateView then wires the field
 * and the back and continue buttons, and restores an earlier choice. Continue is enabled only
 * while the field holds an exact list entry. Clicking it saves that entry's position and moves on
 * through mListener.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;

import java.util.Arrays;
import java.util.List;

public class CountryFragment extends QuestionBaseFragment {

    private List<String> allCountries;
    private Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            index = getArguments().getInt("index");
            // The list is loaded only when arguments exist, and onCreateView hands it straight to
            // the adapter and to every lookup below.
            allCountries = Arrays.asList(getResources().getStringArray(R.array.survey_profile_countries));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_country, container, false);

        ((TextView)view.findViewById(R.id.adscend_fragment_country_questionno)).setText(String.format(questionLabel, index - 1));

        Button previousBtn = (Button) view.findViewById(R.id.adscend_fragment_country_previousbtn);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.previousPage(index);
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, allCountries);
        final AutoCompleteTextView textView = (AutoCompleteTextView) view.findViewById(R.id.fragment_country_input);
        textView.setAdapter(adapter);
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String item = (String) adapterView.getItemAtPosition(position);
                // The clicked position belongs to the filtered dropdown, so the item is looked up
                // again in the full list. With two suggestions showing, position 1 can be entry 40
                // of allCountries.
                AdscendAPI.sharedProfile().countryIndex = allCountries.indexOf(item);

                mNextButton.setEnabled(true);
            }
        });

        mNextButton = (Button) view.findViewById(R.id.adscend_fragment_country_continuebtn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is re-read here rather than relying on the last dropdown pick, so
                // edits made after a pick are what gets saved. Trimmed text that matches no entry
                // would store -1.
                AdscendAPI.sharedProfile().countryIndex = allCountries.indexOf(textView.getText().toString().trim());
                mListener.nextPage(index);
            }
        });

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is exact and case-sensitive after trimming, so an entry typed with
                // different capitals keeps the button disabled.
                if (allCountries.indexOf(s.toString().trim()) > -1) {
                    mNextButton.setEnabled(true);
                } else {
                    mNextButton.setEnabled(false);
                }
            }

        });

        // The watcher is registered before this setText, so restoring a saved country also passes
        // through it. Any negative value means no country has been chosen yet.
        if (AdscendAPI.sharedProfile().countryIndex >= 0) {
            textView.setText(allCountries.get(AdscendAPI.sharedProfile().countryIndex));
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }

        return view;
    }

}
