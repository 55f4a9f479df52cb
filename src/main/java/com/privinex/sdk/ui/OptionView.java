/*
 * A list row that shows one choice's label, a checkmark and a separator line, using child views
 * looked up by id once the row is inflated from a layout. Callers set the label with setModel,
 * then toggle the checkmark with setSelected and the separator with hideSeparator or
 * showSeparator.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Category;
import com.privinex.sdk.rest.model.Option;
import com.privinex.sdk.rest.model.Sort;

public class OptionView extends RelativeLayout {
    private TextView name;
    private ImageView checkmark;
    private View mSeparator;


    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child lookups happen here, so the row must be inflated from a layout holding these three
     * ids before any other method runs, or the fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        name = (TextView) findViewById(R.id.answers_list_item_name);
        checkmark = (ImageView) findViewById(R.id.answers_list_item_checkmark);
        mSeparator = (View) findViewById(R.id.answers_list_item_separator);
    }


    /**
     * Picks the label by runtime type: a Sort shows its key, a Category its name and an Option its
     * value. Any other object leaves the text unchanged.
     */
    public void setModel (Object answer) {
        if (answer instanceof Sort){
            Sort sort = (Sort)answer;
            name.setText(sort.key);
        }
        else if (answer instanceof Category){
            Category category = (Category)answer;
            name.setText(category.categoryName);
        }
        else if (answer instanceof Option){
            Option option = (Option)answer;
            name.setText(option.value);
        }
    }

    @Override
    public void setSelected (boolean selected) {

        if (selected) {
            checkmark.setVisibility(View.VISIBLE);

        } else {
            checkmark.setVisibility(View.INVISIBLE);

        }
    }

    public void hideSeparator () {
        mSeparator.setVisibility(View.INVISIBLE);
    }
    public void showSeparator () {
        mSeparator.setVisibility(View.VISIBLE);
    }

}
