/*
 * Displays a list of invite entries that another component supplies. onCreateView inflates the
 * friends layout and binds its views, leaving the progress bar spinning. Outside code then calls
 * create() with the entries: it hides the spinner and either shows the empty-state image and text
 * or fills the RecyclerView. create() must run after onCreateView and while an activity is
 * attached, because it uses the bound views and getActivity().
 */
package com.torlerio.whafflock.Fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerAdapter.InviteListRecyclerAdapter;
import com.torlerio.whafflock.RecyclerData.InviteListRecycleritem;

import java.util.ArrayList;
import java.util.List;

public class InviteListFragment extends BaseFragment  {
    private ProgressBar loadingBar;

    /**
     * A new adapter is built and installed on every call to create() that receives a non-empty
     * list.
     */
    InviteListRecyclerAdapter recyclerAdapter;

    RecyclerView recyclerView;

    ImageView noneImg;
    TextView noneTxt;

    RequestManager requestManager;

    public static InviteListFragment newInstance() {
        return new InviteListFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide.with(this) ties image requests made through this manager to the fragment's
        // lifecycle.
        requestManager = Glide.with(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View friendsView = inflater.inflate(R.layout.friends, container, false);
        loadingBar = (ProgressBar) friendsView.findViewById(R.id.progressBar);
        // The spinner stays visible until create() hides it, whether or not the list turns out
        // empty.
        loadingBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) friendsView.findViewById(R.id.recyclerView);
        noneImg = (ImageView)friendsView.findViewById(R.id.noneImg);
        noneTxt = (TextView)friendsView.findViewById(R.id.noneTxt);

        // The base class result is discarded; the friends layout inflated above is what this
        // fragment returns.
        super.onCreateView(inflater, container, savedInstanceState);
        return friendsView;
    }
    /**
     * An empty list switches to the empty state and leaves the adapter untouched. Otherwise each
     * ContentValues becomes one row, so three entries give three items in the same order, and the
     * list is shown in place of the empty-state views.
     */
    public void create(ArrayList<ContentValues> listItem){
        loadingBar.setVisibility(View.GONE);


        List<InviteListRecycleritem> items = new ArrayList<>();
        if(listItem.size() == 0) {
            noInvite();
        }
        else {
            for(int i=0; i < listItem.size(); i++){
                // Every row is built with the constant 1 as its first argument.
                items.add(new InviteListRecycleritem(1,listItem.get(i)));
            }
            // The adapter and the layout manager both get the application context rather than the
            // activity.
            recyclerAdapter = new InviteListRecyclerAdapter(getActivity().getApplicationContext(), items);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

            recyclerView.setVisibility(View.VISIBLE);
            noneImg.setVisibility(View.GONE);
            noneTxt.setVisibility(View.GONE);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does the reverse of the visibility changes in the non-empty branch of create(): it hides the
     * list and shows the empty-state image and text.
     */
    private void noInvite(){
        recyclerView.setVisibility(View.GONE);
        noneImg.setVisibility(View.VISIBLE);
        noneTxt.setVisibility(View.VISIBLE);
    }
}
