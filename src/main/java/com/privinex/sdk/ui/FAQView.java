/*
 * Expandable FAQ row. setModel fills the question and answer texts, toggleQA shows or hides the
 * answer, and closeQA collapses it.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;

/**
 * FAQ VIew to hide show the linear layout containing question and answer
 *
 */
public class FAQView extends LinearLayout {

    private TextView question;
    private TextView answer;

    /**
     * True while the answer is shown; it changes together with the answer's visibility, which
     * keeps toggleQA in step.
     */
    private boolean selected=false;

    public FAQView(Context context) {
        super(context);
    }

    public FAQView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

        // The child TextViews exist only after inflation, and setModel, closeQA and toggleQA all
        // rely on these fields.
        question = (TextView) findViewById(R.id.list_item_faq_question);
        answer = (TextView) findViewById(R.id.list_item_faq_answer);
    }

    public void setModel(String question, String answer) {

        this.question.setText(question);
        this.answer.setText(answer);
    }

    /**
     * Collapses unconditionally and resets the flag, so the next toggleQA expands the answer.
     */
    public void closeQA() {

        answer.setVisibility(View.GONE);
        selected = false;
    }

    public void toggleQA() {

        if (selected) {
            answer.setVisibility(View.GONE);
        }
        else {
            answer.setVisibility(View.VISIBLE);
        }

        selected = !selected;
    }
}
