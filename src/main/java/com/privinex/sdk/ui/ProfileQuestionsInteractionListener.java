package com.privinex.sdk.ui;

/**
 * Implemented by the activity hosting the survey profile pages, so a page can move the flow.
 */
public interface ProfileQuestionsInteractionListener {
    /**
     * Shows the page after the given one
     * @param fragmentIndex index of the page asking
     */
    void nextPage(int fragmentIndex);

    /**
     * Shows the page before the given one
     * @param fragmentIndex index of the page asking
     */
    void previousPage(int fragmentIndex);
}
