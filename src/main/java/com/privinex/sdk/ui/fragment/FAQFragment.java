/*
 * Lists support questions and their answers from two parallel resource arrays in a ListView of
 * FAQView rows, where tapping a row toggles its answer. The adapter holds the two TypedArray
 * objects from its creation until onDestroyView recycles them and drops the adapter. Each
 * onCreateView builds a fresh adapter.
 */
package com.privinex.sdk.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.FAQView;

public class FAQFragment extends Fragment {
    private FAQAdapter faqAdapter;

    public FAQFragment() {}

    public static FAQFragment newInstance() {
        return new FAQFragment ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adscend_fragment_faq, container, false);
        ListView listView = (ListView) view.findViewById(R.id.fragment_faq_list);
        faqAdapter = new FAQAdapter();
        listView.setAdapter(faqAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FAQView faqView = (FAQView)view;
                faqView.toggleQA();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (faqAdapter != null) {
            // A recycled TypedArray must not be read again, which is why the adapter reference is
            // cleared along with it.
            faqAdapter.questionSource.recycle();
            faqAdapter.answerSource.recycle();
            faqAdapter = null;
        }
    }

    /**
     * Rows are paired by position and the row count comes from the questions array, so the answers
     * array needs at least as many entries.
     */
    private class FAQAdapter extends BaseAdapter {
        private TypedArray questionSource;
        private TypedArray answerSource;

        public FAQAdapter() {
            this.questionSource = getResources().obtainTypedArray(R.array.support_questions);
            this.answerSource = getResources().obtainTypedArray(R.array.support_answers);
        }

        @Override
        public int getCount() {
            return this.questionSource.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from the arrays by position, so the item is just that
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FAQView faqView = (FAQView) convertView;
            if (faqView == null) {
                // The row is inflated with no parent and then cast, so the row layout's root must
                // be a FAQView.
                faqView = (FAQView) LayoutInflater.from(getActivity()).inflate(R.layout.adscend_list_item_faq, null);
            }
            faqView.setModel(this.questionSource.getString(position), this.answerSource.getString(position));
            // Every bind closes the row, so an answer opened in one row does not show on a row
            // that reuses its view; an opened row also closes after scrolling away and back.
            faqView.closeQA();
            return faqView;
        }
    }
}
