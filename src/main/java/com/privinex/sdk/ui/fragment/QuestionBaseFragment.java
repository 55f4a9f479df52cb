/*
 * Holds the state and listener handling shared by the survey question pages. Each page reads its
 * page index from its arguments and uses QUESTION_INDEX to pick its text from the shared questions
 * list. Page moves go to the hosting activity, which must implement
 * ProfileQuestionsInteractionListener.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privinex.sdk.ui.ProfileQuestionsInteractionListener;
import com.privinex.sdk.util.Util;

import java.util.List;

public class QuestionBaseFragment extends Fragment {
    final protected String TAG = Util.tag(getClass().getSimpleName());

    /**
     * Subclasses pass this to startActivityForResult and check for it in onActivityResult.
     */
    protected static final int ANSWERS_LIST_ACTIVITY = 50; // activity request code

    protected int index;
    protected int QUESTION_INDEX;
    protected String questionText;
    protected List<String> answerChoices;
    protected ProfileQuestionsInteractionListener mListener;
    /**
     * Filled in by String.format; the pages pass index minus one.
     */
    protected String questionLabel = "Question %d of 17";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileQuestionsInteractionListener) {
            mListener = (ProfileQuestionsInteractionListener) context;
        } else {
            // Failing at attach makes a host without the listener crash at once instead of on the
            // first button press.
            throw new RuntimeException(context.toString()
                    + " must implement ProfileQuestionsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving page index 20 other than by a page change (for example with Back) moves the flow
        // forward before the listener is dropped.
        if (index == 20 && !isRemoving()
                && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            mListener.nextPage(index);
        }
        mListener = null;
    }
}
