/*
 * Shows a full-screen overlay window with a permission guide: a banner, an icon, text given by
 * detail, a looping demonstration inside a content panel, and a button that closes it. init adds
 * the view to the WindowManager, places the parts through the AbsoluteScaleView helpers and, in
 * the added callback, fills the panel with five image layers and calls startAnimation. That method
 * chains animator listeners step by step and, at the end of each cycle, posts a message to
 * mHandler, which restarts it a second later. remove, reached from the button or the back key,
 * drops pending restarts, cancels the animations and takes the window away, with mIsRemoveCalled
 * letting its main body run once.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torlerio.whafflock.R;

public class PermissionAccess extends AbsoluteScaleView {

    private FrameLayout mContentContainer;

    /**
     * Set by the first remove; afterwards remove returns early and startAnimation refuses to
     * start, so a late message cannot restart the loop.
     */
    private boolean mIsRemoveCalled = false;
    WindowManager sWindowManager;
    /**
     * Each message restarts the demonstration; remove drops pending ones.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            startAnimation();
            return false;
        }
    });
    Context context;
    public PermissionAccess(Context context) {
        super(context);
        this.context = context;
    }

    public PermissionAccess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionAccess(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the overlay and is consumed here.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            remove();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void remove() {
        // Pending restarts are dropped before the guard, so even a repeated call clears the queue.
        mHandler.removeCallbacksAndMessages(null);
        if(mIsRemoveCalled) return;
        mIsRemoveCalled = true;

        // Listeners are removed before cancelling because a cancelled animator still reports its
        // end, and the chained listeners would then start the next step.
        for(int i =0; i< mContentContainer.getChildCount(); i++){
            ViewCompat.animate(mContentContainer.getChildAt(i)).setListener(null).cancel();
        }

        setBackgroundColor(Color.TRANSPARENT);

        float pivotX = getWidth();
        float pivotY = getHeight();

        for(int i =0; i< mContentContainer.getChildCount(); i++){
            ViewCompat.animate(mContentContainer.getChildAt(i)).cancel();
        }
        // This call and mContentContainer both rely on init having run first.
        sWindowManager.removeView(PermissionAccess.this);
    }

    public void init(int detail){

        setBackgroundColor(Color.parseColor("#99000000"));

        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // Full-screen and translucent; the window is not flagged unfocusable, so it takes key
        // input such as back, and FLAG_NOT_TOUCH_MODAL passes touches outside it to windows
        // behind.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type
                , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        sWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        sWindowManager.addView(this, params);

        super.init();

        addResView(R.drawable.perm_banner, 
                936, 444, new Point(72, 241));
        addResView(R.drawable.whafficon,
                150, 150, new Point(465, 290));

        // Panel for the animated layers, which are added only once the added callback below runs.
        mContentContainer = new FrameLayout(getContext());
        mContentContainer.setBackgroundColor(Color.parseColor("#fafafa"));

        addTextView(Color.WHITE, detail, 755,
                WindowManager.LayoutParams.WRAP_CONTENT,
                39,
                new Point(-1, 479));

        addSubView(mContentContainer, 936, 746, new Point(72, 685));

        // The view returned by addTextView gets the click listener that closes the overlay.
        addTextView(
                R.drawable.default_btn,
                -1, R.string.gotit,
                936, 120, 45,
                new Point(72, 1511)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });

        // The layers go in a fixed order that startAnimation reads by index: 0 list, 1 touched
        // item, 2 switch off, 3 switch on, 4 finger. The finger starts at (570, 117), the point
        // each cycle resets it to.
        addAddedListener(new OnAddedListener() {
            @Override
            public void onAdd(float scaleValue) {
                mContentContainer.addView(addSubViewVirtual(R.drawable.perm_list_a, new Point(0,0)));
                mContentContainer.addView(addSubViewVirtual(R.drawable.perm_list_touch, new Point(0,68)));
                mContentContainer.addView(addSubViewVirtual(R.drawable.perm_list_off, new Point(0,0)));
                mContentContainer.addView(addSubViewVirtual(R.drawable.perm_list_on, new Point(0,0)));
                mContentContainer.addView(addSubViewVirtual(R.drawable.perm_finger, new Point(570,117)));
                startAnimation();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
    }

    /**
     * Base for the chained steps: start and cancel are ignored, and each step supplies only
     * onAnimationEnd.
     */
    abstract class SimpleAniListener implements ViewPropertyAnimatorListener{
        @Override
        public void onAnimationStart(View view) {

        }

        @Override
        public void onAnimationCancel(View view) {

        }
    }

    private void startAnimation(){
        // Returning here ends the loop, since the next restart is posted only at the end of a
        // cycle.
        if(mIsRemoveCalled) return;
        if(getVisibility() != VISIBLE) return;

        // Each cycle starts from the same picture: only the list layer is opaque, the other four
        // are transparent, and stale listeners are cleared.
        for (int index = 0; index< mContentContainer.getChildCount(); index++){
            ViewCompat.setAlpha(mContentContainer.getChildAt(index), index == 0 ? 1 : 0);
            ViewCompat.animate(mContentContainer.getChildAt(index)).setListener(null);
        }

        // These names depend on the child order set in the added callback of init.
        final View list = mContentContainer.getChildAt(0);
        final View onItem = mContentContainer.getChildAt(1);
        final View stop2off = mContentContainer.getChildAt(2);
        final View stop2on = mContentContainer.getChildAt(3);
        final View finger = mContentContainer.getChildAt(4);

        // scroll the list, then tap the item, then tap the switch, then restart
        ViewCompat.animate(list).yBy(-getScaleValue(566)).setDuration(1000).setStartDelay(500).setListener(new SimpleAniListener() {
            @Override
            public void onAnimationEnd(View view) {
                // Each step first clears its own listener, because ViewCompat.animate returns the
                // same animator for a view and keeps the listener, so the view's next animation
                // would run this callback again.
                ViewCompat.animate(list).setListener(null);
                ViewCompat.animate(finger).setDuration(500).alpha(1).setListener(new SimpleAniListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(finger).setListener(null);
                        // Pivot at the top, so the press shrinks the finger toward its top edge.
                        ViewCompat.setPivotY(finger, 0);

                        // The touched-item layer fades in while the finger presses; two steps
                        // later it fades out as the switch-off layer appears.
                        ViewCompat.animate(onItem).setDuration(500).alpha(1).start();
                        ViewCompat.animate(finger).scaleY(.9f).scaleX(.9f).setDuration(500).setListener(new SimpleAniListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                ViewCompat.animate(finger).setListener(null);

                                ViewCompat.animate(finger).scaleY(1f).scaleX(1f).alpha(0).setDuration(500).setListener(new SimpleAniListener() {
                                    @Override
                                    public void onAnimationEnd(View view) {
                                        ViewCompat.animate(finger).setListener(null);
                                        ViewCompat.animate(onItem).setDuration(500).alpha(0).start();
                                        ViewCompat.animate(stop2off).setDuration(500).alpha(1).start();
                                        // A 100 ms jump to the scaled point (765, 220), made while
                                        // the finger is transparent.
                                        ViewCompat.animate(finger).setDuration(100).y(getScaleValue(220)).x(getScaleValue(765)).setListener(new SimpleAniListener() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                ViewCompat.animate(finger).setListener(null);
                                                ViewCompat.animate(finger).setDuration(500).alpha(1).setListener(new SimpleAniListener() {
                                                    @Override
                                                    public void onAnimationEnd(View view) {
                                                        ViewCompat.animate(finger).setListener(null);
                                                        // The same press as before, this time revealing the
                                                        // switch-on layer.
                                                        ViewCompat.animate(stop2on).setDuration(500).alpha(1).start();
                                                        ViewCompat.animate(finger).scaleY(.9f).scaleX(.9f).setDuration(500).setListener(new SimpleAniListener() {
                                                            @Override
                                                            public void onAnimationEnd(View view) {
                                                                ViewCompat.animate(finger).setListener(null);

                                                                ViewCompat.animate(finger).scaleY(1f).scaleX(1f).alpha(0).setDuration(500).setListener(new SimpleAniListener() {
                                                                    @Override
                                                                    public void onAnimationEnd(View view) {
                                                                        ViewCompat.animate(finger).setListener(null);

                                                                        // Listeners of all five layers are cleared, so none
                                                                        // fires into the next cycle.
                                                                        for (int index = 0; index< mContentContainer.getChildCount(); index++){
                                                                            ViewCompat.animate(mContentContainer.getChildAt(index)).setListener(null);
                                                                        }

                                                                        // The list and finger go back to their start
                                                                        // positions; the next startAnimation call, one
                                                                        // second later, resets the alphas.
                                                                        ViewCompat.setY(list, 0);
                                                                        ViewCompat.setX(finger, getScaleValue(570));
                                                                        ViewCompat.setY(finger, getScaleValue(117));
                                                                        mHandler.sendEmptyMessageDelayed(0,1000);
                                                                    }
                                                                }).start();

                                                            }
                                                        }).start();
                                                    }
                                                }).start();
                                            }
                                        }).start();
                                    }
                                }).start();
                            }
                        }).start();

                    }
                }).start();

            }
        }).start();


    }
}
