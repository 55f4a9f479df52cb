// Stand-in for android-FlipView's FlipView (not on Maven Central): shows one page of a ListAdapter
// and turns to another page with a short flip.
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    private ListAdapter mAdapter;
    private int mCurrentPage;

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mCurrentPage = 0;
        showPage();
    }

    public void smoothFlipTo(int page) {
        if (mAdapter == null || page < 0 || page >= mAdapter.getCount() || page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        showPage();
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            view.setRotationX(-90f);
            view.animate().rotationX(0f).setDuration(300).start();
        }
    }

    private void showPage() {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViews();
            return;
        }
        View view = mAdapter.getView(mCurrentPage, old, this);
        if (view != old) {
            removeAllViews();
            addView(view);
        }
    }
}
