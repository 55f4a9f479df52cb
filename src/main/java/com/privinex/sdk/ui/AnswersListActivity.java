/*
 * Shows a question followed by its answer options as a single-choice list and returns the chosen
 * index to the activity that launched it. loadData copies the question, the option strings and any
 * earlier selection from the intent extras into datasource. Index 0 of datasource is the question
 * header and every later entry is an Option. AnswersAdapter draws the header with
 * OptionSectionView and each option with OptionView, highlighting the row at
 * selectedOptionPosition. A tap records the row and redraws the list, and onSaveClick converts the
 * row back to an option index and finishes with RESULT_OK.
 */
package com.privinex.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Option;
import com.privinex.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AnswersListActivity extends AppCompatActivity {

    private final String TAG = Util.tag(getClass().getSimpleName());

    private ListView mListView;
    private Button mSaveButton;

    /**
     * Row 0 is the question String and rows 1 to n are Option wrappers; the adapter picks the row
     * layout from each element's type.
     */
    private List<Object> datasource;
    /**
     * A row index into datasource, not an option index; -1 means nothing is selected.
     */
    private int selectedOptionPosition = -1;

    /**
     * The same extra key both receives the previous selection and returns the new one, as an
     * option index.
     */
    public static String selected_answer_key = "selected_answer";

    private AnswersAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.adscend_activity_options);

        mListView = (ListView) findViewById(R.id.activity_filters_listview);
        mSaveButton = (Button) findViewById(R.id.activity_filters_savebtn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_filters_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.fill_out_survey));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        datasource = new ArrayList<>();
        mAdapter = new AnswersAdapter();


        // Taps reach only option rows, because isEnabled returns false for the header row.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                             @Override
                                             public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                 // notifyDataSetChanged makes getView run again,
                                                 // which moves the highlight to the tapped row.
                                                 mSaveButton.setVisibility(View.VISIBLE);

                                                 selectedOptionPosition = i;

                                                 mAdapter.notifyDataSetChanged();
                                             }
                                         }
        );

        loadData();
    }

    private void loadData(){
        // The launching intent must carry extras with a "data_source" string list and a "question"
        // string; without them these lookups or the loop below throw.
        Bundle bundle = getIntent().getExtras();

        List<String> options = bundle.getStringArrayList("data_source");
        String question = bundle.getString("question");
        // Keeps -1 when no extra is present. For example, an incoming option index 2 becomes row 3
        // after the shift below, and onSaveClick subtracts 1 again.
        selectedOptionPosition = bundle.getInt(selected_answer_key, selectedOptionPosition);

        // position 0 holds the question header
        if(selectedOptionPosition>=0)
            selectedOptionPosition++;

        datasource.add(question);

        for(String option: options)
            datasource.add(new Option(option));

        // The adapter is attached only after datasource is filled, so the first layout pass
        // already sees every row.
        mListView.setAdapter(mAdapter);
    }

    private class AnswersAdapter extends BaseAdapter {

        private static final int ITEM_TYPE_VIEW = 0;
        private static final int ITEM_TYPE_SECTION = 1;

        @Override
        public int getCount() {
            return datasource.size();
        }

        @Override
        public Object getItem(int i) {
            return datasource.get(i);
        }

        @Override
        public int getItemViewType(int position) {

            Object obj = datasource.get(position);

            if (obj instanceof String)
                return ITEM_TYPE_SECTION;
            else
                return ITEM_TYPE_VIEW;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != ITEM_TYPE_SECTION;
        }

        /**
         * Each recycled view is cast to the type of the current row. This holds because
         * getViewTypeCount and getItemViewType make the ListView recycle views only within one
         * type.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final int viewType = getItemViewType(i);

            View currentView;

            if (viewType == ITEM_TYPE_VIEW) {

                OptionView questionView = (OptionView) view;
                if (questionView == null)
                    questionView = (OptionView) LayoutInflater.from(AnswersListActivity.this).inflate(R.layout.adscend_answers_list_item, null);

                questionView.setModel(getItem(i));

                if(i==selectedOptionPosition){
                    questionView.setSelected(true);
                }
                else {
                    questionView.setSelected(false);
                }

                int count = getCount();

                // The last row hides its separator, so the list ends without a trailing divider.
                if(i == count-1){
                    questionView.hideSeparator();
                }
                else {
                    questionView.showSeparator();
                }

                currentView = questionView;

            } else {

                OptionSectionView sectionView = (OptionSectionView) view;
                if (sectionView == null)
                    sectionView = (OptionSectionView) LayoutInflater.from(AnswersListActivity.this).inflate(R.layout.adscend_options_list_section, null);

                sectionView.setModel((String) getItem(i));

                sectionView.hideSeparator();

                currentView = sectionView;
            }

            return currentView;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows do not change after loadData.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Reuses the launching intent, extras included, as the result. It stores the option index,
     * which is the row minus one.
     */
    public void onSaveClick(View v){
       Intent intent = getIntent();
       intent.putExtra(selected_answer_key, selectedOptionPosition-1);
       setResult(RESULT_OK, intent);

       finish();
    }
}
