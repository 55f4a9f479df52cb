/*
 * Renders one page of a three-page tutorial. newInstance stores the page index in the fragment's
 * arguments, and onCreateView reads it back. initUI then uses that index to pick a screenshot and
 * the matching title and description from string-array resources.
 */
package com.torlerio.whafflock.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerio.whafflock.R;

public class TutorialFragment extends Fragment {

    View mainView;
    int position = 0;

    /**
     * The index goes into the argument bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static TutorialFragment newInstance(int position) {
        TutorialFragment f = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        f.setArguments(args);
        return f;
    }

    /**
     * There are three entries, so a position outside 0 to 2 throws ArrayIndexOutOfBoundsException
     * in initUI.
     */
    public int[] listScreenShot = {
            R.drawable.tuto_screen_1,
            R.drawable.tuto_screen_2,
            R.drawable.tuto_screen_3,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("POSITION", 0);
        mainView = inflater.inflate(R.layout.tutorial_item, container, false);
        initUI();
        return mainView;
    }

    private void initUI() {
        ImageView imgTuto = (ImageView) mainView.findViewById(R.id.imgTuto);
        TextView txtTitle = (TextView) mainView.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) mainView.findViewById(R.id.txtDescription);

        // One index selects from all three arrays. For example, position 1 shows tuto_screen_2
        // with the second tutorial_title and tutorial_description entries.
        imgTuto.setImageResource(listScreenShot[position]);
        String[] title = getActivity().getResources().getStringArray(R.array.tutorial_title);
        String[] description = getActivity().getResources().getStringArray(R.array.tutorial_description);
        txtTitle.setText(title[position]);
        txtDescription.setText(description[position]);
    }
}
