/*
 * Shows a full-window overlay that either checks a drawn pattern against the one stored in default
 * shared preferences or records a new pattern once it is drawn twice the same way. Show builds the
 * view, calls setMode, which inflates the layout and attaches the pattern listener for that mode,
 * then adds the view through LockscreenService's window manager. On success the result listener
 * runs and the view removes itself from the window. On failure the pattern shows an error and
 * patternResetHandler restores the prompt one second later.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.LockscreenService;

import java.util.Random;

public class PopLockPatternView extends RelativeLayout {

    Context mContext;
    TextView patternMsg;
    LockPattern lockPattern;
    Mode mMode = Mode.unlock;
    OnResultListener mOnResultListener;
    WindowManager windowManager;
    /**
     * Holds the first drawing in setPattern mode; null means the view is still waiting for that
     * first drawing.
     */
    String tempPattern;
    public enum Mode {
        unlock, setPattern,
    }
    public interface OnResultListener{
        void onResult();
    }

    /**
     * Reads the pattern under the key that savePattern writes, with an empty string when nothing
     * has been saved.
     */
    public static String getSavedPattern(Context context){
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefer.getString("pattern","");
    }
    private void savePattern(String pattern){
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        prefer.edit().putString("pattern",pattern).apply();
    }

    /**
     * setMode must run before addView, because the children and the pattern listener only exist
     * after init.
     */
    public static void Show(Context context, Mode mode, OnResultListener onResultListener){
        PopLockPatternView popLockPatternView = new PopLockPatternView(context);
        popLockPatternView.setMode(mode);
        popLockPatternView.setOnResultListener(onResultListener);

        LockscreenService.getWindowmanager(context).addView(popLockPatternView, LockscreenService.getWindowLayoutParams());
    }
    public PopLockPatternView(Context context) {
        super(context);
        mContext = context;
    }

    public PopLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PopLockPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public PopLockPatternView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public void setOnResultListener(OnResultListener listener){
        mOnResultListener = listener;
    }

    /**
     * Run only from setMode, so mMode is already set when it picks which listener to attach.
     */
    private void init(){
        windowManager = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so it can be added explicitly below, after the background
        // image is set.
        View layoutView = layoutInflater.inflate(R.layout.lock_pattern, this,false);
        ImageView patternBgIv = (ImageView)layoutView.findViewById(R.id.patternBgIv);
        // nextInt(5)+1 gives 1 to 5, so the drawable looked up by name is one of pattern_bg1 to
        // pattern_bg5.
        int randomInt = new Random().nextInt(5)+1;

        int resId = getResources().getIdentifier("pattern_bg"+randomInt, "drawable", mContext.getPackageName());
        patternBgIv.setImageResource(resId);
        addView(layoutView);
        lockPattern = (LockPattern)layoutView.findViewById(R.id.lockPatternView);
        patternMsg = (TextView)layoutView.findViewById(R.id.patternMessage);

        if(mMode == Mode.unlock){
            lockPattern.setOnPatternDetect(new LockPattern.OnPatternDetect() {
                @Override
                public void onPatternStart() {
                    // Cancels any pending reset so a delayed reset from an earlier error cannot
                    // clear the drawing now in progress.
                    patternResetHandler.removeCallbacksAndMessages(null);
                 }

                @Override
                public void onPatternEnd(String pattern) {
                    String savedPattern = getSavedPattern(mContext);
                    if(savedPattern.equals(pattern)){
                        // A matching pattern fades the overlay out over 450 ms and hides it when
                        // the fade ends.
                        ViewCompat.animate(PopLockPatternView.this).alpha(0).setDuration(450).setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationCancel(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                PopLockPatternView.this.setVisibility(GONE);
                            }
                        }).start();

                        // The 500 ms delay outlasts the 450 ms fade, so the listener runs and the
                        // view is removed only after it has faded. The parent check skips both if
                        // the view has already left the window, for example through the back key.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(PopLockPatternView.this.getParent() == null){
                                    return;
                                }
                                if(mOnResultListener!=null){
                                    mOnResultListener.onResult();
                                }
                                windowManager.removeView(PopLockPatternView.this);
                            }
                        },500);

                    }else{
                        lockPattern.vibrate(1000);
                        // CycleInterpolator(6) swings the message six times around a 30 px offset
                        // within 700 ms, giving a shake.
                        ViewCompat.animate(patternMsg).translationX(30).setDuration(700).setInterpolator(new CycleInterpolator(6)).start();
                        lockPattern.showError();
                        // Clears the error one second later through patternResetHandler.
                        patternResetHandler.sendEmptyMessageDelayed(0,1000);
                    }
                }
            });
        }else if(mMode == Mode.setPattern){
            lockPattern.setOnPatternDetect(new LockPattern.OnPatternDetect() {
                @Override
                public void onPatternStart() {
                    // Only the first drawing restores the normal prompt; during the confirming
                    // drawing the re-input message stays shown.
                    if(tempPattern == null){
                        patternMsg.setText(mContext.getString(R.string.pattern_msg));
                    }
                }

                @Override
                public void onPatternEnd(String pattern) {
                    if(tempPattern == null){
                        tempPattern = pattern;
                        patternMsg.setText(mContext.getString(R.string.pattern_re_input));
                        // Clears the grid so the user can draw the pattern a second time.
                        lockPattern.reset();
                    }else{
                        if(tempPattern.equals(pattern)){
                            // pattern success
                            savePattern(pattern);
                            if(mOnResultListener!=null){
                                mOnResultListener.onResult();
                            }
                            windowManager.removeView(PopLockPatternView.this);
                        }else{
                            // pattern mismatched
                            lockPattern.vibrate(1000);
                            // A mismatch discards the first drawing, so the next drawing starts
                            // the two-step entry again.
                            tempPattern= null;
                            patternMsg.setText(mContext.getString(R.string.pattern_mismatched));
                            lockPattern.showError();
                            patternResetHandler.sendEmptyMessageDelayed(0,1000);
                        }
                    }
                }
            });
        }
    }
    /**
     * Resets both the message and the grid for any message it receives. Returning false lets
     * Handler's own handleMessage run as well.
     */
    Handler patternResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            patternMsg.setText(mContext.getString(R.string.pattern_msg));
            lockPattern.reset();
            return false;
        }
    });

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the overlay without calling the result listener, and the event is still
        // passed on to the parent class.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            windowManager.removeView(PopLockPatternView.this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each call stores the mode and then runs init.
     */
    public void setMode(Mode mode){
        mMode = mode;
        init();
    }
}
