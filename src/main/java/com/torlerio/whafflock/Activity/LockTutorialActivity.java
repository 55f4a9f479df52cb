/*
 * Shows a tutorial pager in a dialog-style window sized to 90% of the display width and records
 * that the tutorial was shown. onCreate must call initUI before setListener, because the listeners
 * use the buttons, pager and adapter that initUI assigns. The next button advances one page, or
 * finishes the activity on the last page. The close button finishes at once. A page-change
 * listener labels the next button "start" on the last page and "next" elsewhere. Touches outside
 * the window's hit rectangle are dropped.
 */
package com.torlerio.whafflock.Activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.torlerio.whafflock.PagerAdapter.LockTutoPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonShared;

public class LockTutorialActivity extends FragmentActivity {




    Button btn_next;
    Button btn_close;
    ViewPager pager;
    FragmentManager fm;
    LockTutoPagerAdapter pagerAdapter;



    int currentPosition = 0;
    int pagerState = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lockscreen_activity);

        Display display = getWindowManager().getDefaultDisplay();
        int bgWidth = display.getWidth();
        // Truncating cast of 90% of the display width, for example 1080 px gives 972.
        int width = (int) (bgWidth * 0.9f);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.width = width;

        initUI();

        // The flag is written as soon as the activity is created, so it is set even if the user
        // closes the tutorial without viewing any page; beginEdit and commitEdit bracket the
        // write.
        CommonShared.newInstance(getApplicationContext()).beginEdit();
        CommonShared.newInstance(getApplicationContext()).setStringData("tutorial", "Y");
        CommonShared.newInstance(getApplicationContext()).commitEdit();

        setListener();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Ignore touches that fall outside the dialog window
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // Returning false without calling super means a touch outside the decor view's bounds is
        // never delivered to any view.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initUI() {

        btn_next = (Button) findViewById(R.id.btnNext);
        btn_close = (Button) findViewById(R.id.btnPrev);

        pager = (ViewPager) findViewById(R.id.pager);

        fm = getSupportFragmentManager();
        pagerAdapter = new LockTutoPagerAdapter(fm, getApplicationContext());
        pager.setAdapter(pagerAdapter);

    }

    private void setListener() {
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index comes from the pager rather than from currentPosition, which nothing
                // updates.
                int pageIndex = pager.getCurrentItem();

                // The last index is count minus one: with 3 pages, index 2 finishes the activity
                // and indices 0 and 1 advance with a smooth scroll.
                if (pageIndex == pagerAdapter.getCount() - 1) {
                    finish();


                } else {
                    pageIndex = pageIndex + 1;
                    pager.setCurrentItem(pageIndex, true);
                }

            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();


            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the next button's label matching the action it will take: "start" where a
                // click finishes the activity, "next" where it advances.
                if (position == pagerAdapter.getCount() - 1) {

                    btn_next.setText(getResources().getString(R.string.start));
                } else {

                    btn_next.setText(getResources().getString(R.string.next));

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }


}
