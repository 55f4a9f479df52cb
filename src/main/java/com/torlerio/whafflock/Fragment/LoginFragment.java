/*
 * One page of the login pager. newInstance stores a position, and onCreateView reads it back,
 * binds views, and sets the description, title image and background for that index. The login
 * button asks a hosting LockLoginActivity to move to the next page. Since IMGLIST and TITLELIST
 * have two entries each, the position must be 0 or 1.
 */
package com.torlerio.whafflock.Fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlerio.whafflock.Activity.LockLoginActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.view.LockTextView;

public class LoginFragment extends Fragment{
    /**
     * Background per page, indexed in step with TITLELIST and the login_desc array.
     */
    public static int[] IMGLIST = {
            R.drawable.login_bg_2nd,
            R.drawable.login_bg_3rd,
    };

    public static int[] TITLELIST= {
            R.drawable.login_title_in_2nd,
            R.drawable.login_title_in_3rd,
    };

    private static final String POSITION = "POSITION";


    View mainView;
    LockTextView txtDesc;
    ImageView imgTitle;
    RelativeLayout btnLogin;
    RelativeLayout imgBg;

    int position;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public static LoginFragment newInstance(int position){

        Bundle args = new Bundle();
        args.putInt("POSITION", position);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument falls back to 0.
        position = getArguments().getInt("POSITION",0);
        mainView = inflater.inflate(R.layout.login_item,container,false);
        initUI();
        setData();
        setListener();

        return mainView;
    }

    public void initUI() {
        txtDesc = (LockTextView)mainView.findViewById(R.id.txtDesc);
        imgTitle = (ImageView)mainView.findViewById(R.id.imgTitle);
        btnLogin = (RelativeLayout)mainView.findViewById(R.id.btnLogin);
        imgBg = (RelativeLayout)mainView.findViewById(R.id.imgBg);
    }
    /**
     * All three lookups use the same index, so login_desc needs at least as many entries as the
     * drawable arrays.
     */
    public void setData() {
        Resources res = getActivity().getResources();
        String[] desclist = res.getStringArray(R.array.login_desc);

        txtDesc.setText(desclist[position]);
        txtDesc.setLinewWidth(1);
        imgTitle.setImageResource(TITLELIST[position]);
        imgBg.setBackgroundResource(IMGLIST[position]);

    }
    public void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other host activities ignore the click. Otherwise the pager moves one page
                // ahead, for example from 0 to 1.
                if(getActivity() instanceof LockLoginActivity) {
                    ((LockLoginActivity)getActivity()).setPagerItem(position+1);
                }
            }
        });

    }

}
