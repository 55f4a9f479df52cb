package com.privinex.sdk.ui;

/**
 * Implemented by the activity hosting the survey list, which calls it when the user has no survey
 * profile yet.
 */
public interface SurveyListInteractionListener {
    /**
     * Starts or resumes the profile questions
     */
    void showQuestions();
}
