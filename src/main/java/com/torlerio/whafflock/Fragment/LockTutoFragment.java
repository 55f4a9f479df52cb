/*
 * One page of a four-step start tutorial. newInstance stores a zero-based position in the
 * arguments, and onCreateView reads it back before initUI fills the counter, title, description
 * and screenshot for that index. The position must lie within 0 to 3, and both string arrays need
 * at least that many entries.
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

public class LockTutoFragment extends Fragment {


    /**
     * One screenshot per page. The array length is the total shown in the page counter.
     */
    public static int[] listScreenShot = {
            R.drawable.tuto_start_1,
            R.drawable.tuto_start_2,
            R.drawable.tuto_start_3,
            R.drawable.tuto_start_4,
    };


    ImageView imgTuto;

    TextView txtNumber;
    TextView txtTitle;
    TextView txtDesc;
    View mainView;
    int position = 0;

    public static LockTutoFragment newInstance(int position){
        Bundle bundle = new Bundle();
        LockTutoFragment fragment = new LockTutoFragment();
        bundle.putInt("POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument falls back to page 0.
        position = getArguments().getInt("POSITION",0);
        mainView = inflater.inflate(R.layout.lock_tuto,container,false);
        initUI();
        return mainView;
    }
    private void initUI() {
        imgTuto = (ImageView)mainView.findViewById(R.id.imgTuto);
        txtNumber = (TextView)mainView.findViewById(R.id.txtNumber);
        txtTitle = (TextView)mainView.findViewById(R.id.txtTitle);
        txtDesc = (TextView)mainView.findViewById(R.id.txtDesc);

        txtNumber.setText(String.valueOf(position)+"/4");
        String[] listTitle = getResources().getStringArray(R.array.lock_tuto_title);
        String[] listDesc = getResources().getStringArray(R.array.lock_tuto_desc);

        // The counter is one-based: position 0 shows "1/4" and position 3 shows "4/4".
        txtNumber.setText(String.valueOf(position+1)+"/"+String.valueOf(listScreenShot.length));
        // A position at or beyond the length of either array throws
        // ArrayIndexOutOfBoundsException.
        txtTitle.setText(listTitle[position]);
        txtDesc.setText(listDesc[position]);
        imgTuto.setImageResource(listScreenShot[position]);
    }

}
