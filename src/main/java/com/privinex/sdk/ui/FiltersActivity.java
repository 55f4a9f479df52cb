/*
 * Builds the sort and filter screen for offers as one ListView of mixed rows, where String entries
 * are section headers and the other entries are Sort or Category options. The current sort and
 * category arrive as Gson JSON in the intent extras and are matched to list positions. Categories
 * come from a static cache on OffersActivity or from AdscendAPI.fetchCategories, and the adapter
 * is attached only once they are in the list. A tap records the row's position, and onSaveClick
 * turns the two chosen rows back into JSON and returns them with RESULT_OK.
 */
package com.privinex.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Sort;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FiltersActivity extends AppCompatActivity {

    private final String TAG = Util.tag(this.getClass().getSimpleName());

    private ListView mListView;
    private ImageButton mSaveButton;

    /**
     * Row order is fixed by loadData: header, four sorts, header, then categories; the click
     * handler and adapter both work from positions in this list.
     */
    private List<Object> datasource;
    private FiltersAdapter mAdapter;

    /**
     * Both hold positions in datasource, not indexes into a sort or category list; -1 means no row
     * has been matched or tapped yet.
     */
    private int selectedCategoryPosition = -1;
    private int selectedSortPosition = -1;

    /**
     * Ends up as 5, the position of the "Filter by Category" header: positions below it are sort
     * rows and positions above it are category rows.
     */
    private int categoryBeginPosition = -1;

    /**
     * The same keys serve to read the incoming selection and to return the saved one.
     */
    public static String selected_sort = "selected_sort";
    public static String selected_category = "selected_category";
    /**
     * Names of the two fixed category rows placed before the fetched categories.
     */
    public static String All_CATEGORIES = "All Categories";
    public static String FEATURED = "Featured";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_filters);

        mListView = (ListView) findViewById(R.id.activity_filters_listview);
        mSaveButton = (ImageButton) findViewById(R.id.activity_filters_savebtn);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.activity_filters_toolbar);
        setSupportActionBar(myToolbar);
        setTitle(getResources().getString(R.string.sort_filter_offers));
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        datasource = new ArrayList<>();
        mAdapter = new FiltersAdapter();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The save button stays hidden until the user picks a row.
                mSaveButton.setVisibility(View.VISIBLE);

                // Headers are disabled in the adapter, so a tap lands on a sort row (1 to 4) or a
                // category row (6 and up), never on position 0 or 5.
                if (position < categoryBeginPosition) {
                    selectedSortPosition = position;
                }
                else {
                    selectedCategoryPosition = position;
                }

                // A redraw is needed so the row selected before loses its selected state.
                mAdapter.notifyDataSetChanged();
            }
        });

        loadData();
    }

    private void loadData() {
        // Get params
        Bundle extras  = getIntent().getExtras();
        // Both extras must be present, since the Gson results are dereferenced below by key and
        // categoryName.
        String sortJson = extras.getString(selected_sort);
        String categoryJson = extras.getString(selected_category);

        // Deserialize
        Sort sort = new Gson().fromJson(sortJson, Sort.class);
        final Category selectedCategory = new Gson().fromJson(categoryJson, Category.class);

        // Add sort by data
        datasource.add("Sort by Type");
        datasource.add(new Sort("Popularity", "popularity"));
        datasource.add(new Sort("Trending", "trending"));
        datasource.add(new Sort("Payout: High to Low", "payout"));
        datasource.add(new Sort("Credit Delay", "credit_delay"));

        // The size is 5 here, which is the index the category header gets next.
        categoryBeginPosition = datasource.size();
        // Starting at 1 skips the header String, which would fail the Sort cast; the loop stops
        // before the category rows because none exist yet.
        for (int i = 1; i < datasource.size(); i++) {
            if (((Sort)datasource.get(i)).key.equals(sort.key)) {
                selectedSortPosition = i;
            }
        }

        // Add category data
        datasource.add("Filter by Category");
        datasource.add(new Category(All_CATEGORIES));
        datasource.add(new Category(FEATURED));

        // A cached list skips the network call, and a fetched list is stored in the same static
        // field for later use.
        if(OffersActivity.categories != null) {
            populateCategories(OffersActivity.categories, selectedCategory);
        }
        else {
            AdscendAPI.getAdscendAPI().fetchCategories("1", new ADRequestListener() {
                @Override
                public void onSuccess(int statusCode, Object data) {
                    OffersActivity.categories = (List<Category>) data;
                    populateCategories(OffersActivity.categories, selectedCategory);
                }

                @Override
                public void onFailure(int statusCode, Object errorResponse) {
                    Log.d(TAG, "Failed fetchCategories ");
                    // After a failure the adapter is never set, so the list stays empty behind the
                    // alert.
                    showFailureAlert();
                }
            });
        }
    }

    private void populateCategories(List<Category> categories, Category selectedCategory ) {
        // Fetched categories follow All Categories at 6 and Featured at 7, starting at position 8.
        datasource.addAll(categories);

        // Starting one past the header skips its String; the fixed rows are matched by name too,
        // and if several rows share a name the last one wins.
        for (int i = categoryBeginPosition + 1; i < datasource.size(); i++) {
            if (((Category)datasource.get(i)).categoryName.equals(selectedCategory.categoryName)) {
                selectedCategoryPosition = i;
            }
        }

        // Attaching the adapter here means the list first appears with every row and the
        // preselection already in place.
        mListView.setAdapter(mAdapter);
    }

    private void showFailureAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_internet)
                .setTitle(R.string.no_connection);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //do nothing
            }
        });

        AlertDialog dialog = builder.create();

        // The fetch callback can arrive after the activity has begun finishing, and this check
        // stops the dialog from being shown for it.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Reuses the launching intent and overwrites both extras with the chosen rows, so the caller
     * reads the result under the keys it sent.
     */
    public void onSaveClick(View view) {
        Intent intent = this.getIntent();

        // The casts need both positions to point at option rows, as set by the preselection or by
        // a tap.
        Sort sort = (Sort)datasource.get(selectedSortPosition);
        Category category = (Category)datasource.get(selectedCategoryPosition);

        String sortString = new Gson().toJson(sort);
        String categoryString = new Gson().toJson(category);

        intent.putExtra(selected_sort, sortString);
        intent.putExtra(selected_category, categoryString);

        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Serves datasource with two view types: a section view for String entries and an option view
     * for Sort and Category entries.
     */
    private class FiltersAdapter extends BaseAdapter {

        private final static int ITEM_TYPE_VIEW = 0;
        private final static int ITEM_TYPE_SECTION = 1;

        @Override
        public int getCount() {
            return datasource.size();
        }

        @Override
        public Object getItem(int i) {
            return datasource.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types the ListView recycles each kind separately, so the convertView
            // casts below always get the matching class.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return datasource.get(position) instanceof String? ITEM_TYPE_SECTION : ITEM_TYPE_VIEW;
        }

        @Override
        public boolean isEnabled(int position) {
            // Making headers disabled keeps them from taking taps or focus.
            return getItemViewType(position) != ITEM_TYPE_SECTION;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (getItemViewType(position) == ITEM_TYPE_VIEW) {
                view = (OptionView) convertView;
                if (view == null) {
                    view = (OptionView) LayoutInflater.from(FiltersActivity.this).inflate(R.layout.adscend_answers_list_item, null);
                }

                ((OptionView) view).setModel(getItem(position));

                // Strict bounds on each side leave out the header at categoryBeginPosition, and
                // each stored position is compared only within its own block.
                if ((position < categoryBeginPosition && position == selectedSortPosition)
                        || (position > categoryBeginPosition && position == selectedCategoryPosition)) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }

                // Position 4, the last sort row, drops its separator because the category header
                // comes right after it.
                if (position == categoryBeginPosition - 1) {
                    ((OptionView) view).hideSeparator();
                }
                else {
                    ((OptionView) view).showSeparator();
                }
            }
            else {
                view = (OptionSectionView)convertView;
                if (view == null) {
                    view = (OptionSectionView) LayoutInflater.from(FiltersActivity.this).inflate(R.layout.adscend_options_list_section, null);
                }

                ((OptionSectionView)view).setModel((String) getItem(position));

                // The first header at position 0 has nothing above it to separate.
                if (position == 0) {
                    ((OptionSectionView) view).hideSeparator();
                }
                else {
                    ((OptionSectionView) view).showSeparator();
                }
            }

            return view;
        }
    }

}
