// Stand-in for the material FAB loading view library (a round button that cycles through coloured
// steps, each with an icon; no Maven artifact under this package). A small view of its own: a filled
// circle in the step's colour with the step's drawable in the middle, moving to the next step every
// duration ms, for the given number of rounds.
package io.quamedor.fabloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

public class LoadingView extends View {

    private static final int SIZE_DP = 56;

    private final SparseIntArray mColors = new SparseIntArray();
    private final SparseArray<Drawable> mIcons = new SparseArray<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDuration = 500;
    private int mRepeat = 1;
    private int mStep;
    private int mStepsShown;

    private final Runnable mNextStep = new Runnable() {
        @Override
        public void run() {
            if (++mStepsShown >= mRepeat * mColors.size()) {
                return;
            }
            mStep = (mStep + 1) % mColors.size();
            invalidate();
            postDelayed(this, mDuration);
        }
    };

    public LoadingView(Context context) {
        super(context);
    }

    /** How long each step shows, in ms. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** How many rounds through all steps the animation runs. */
    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    /** Sets step number index (steps run in index order). */
    public void addAnimation(int color, int drawableRes, int index) {
        mColors.put(index, color);
        mIcons.put(index, ContextCompat.getDrawable(getContext(), drawableRes));
        invalidate();
    }

    public void startAnimation() {
        removeCallbacks(mNextStep);
        mStep = 0;
        mStepsShown = 0;
        invalidate();
        if (mColors.size() > 0) {
            postDelayed(mNextStep, mDuration);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mColors.size() == 0) {
            return;
        }
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int radius = Math.min(cx, cy);
        mPaint.setColor(mColors.valueAt(mStep));
        canvas.drawCircle(cx, cy, radius, mPaint);
        Drawable icon = mIcons.valueAt(mStep);
        if (icon != null) {
            int half = radius / 2;
            icon.setBounds(cx - half, cy - half, cx + half, cy + half);
            icon.draw(canvas);
        }
    }
}
