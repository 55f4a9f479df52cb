/*
 * Hosts content in a frame layout and draws a close control on top of it, turning a press and
 * release inside the close region into one close callback. Each draw() pass recomputes the close
 * region and button rectangles from the view size and the current ClosePosition. Touch handling
 * hit-tests against those rectangles, so hits always use the layout from the last draw.
 * onInterceptTouchEvent decides on ACTION_DOWN whether a gesture started in the region.
 * onTouchEvent then tracks press, release and cancel, and calls the OnCloseListener through
 * close().
 */
package com.valdedex.engage.mraid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valdedex.engage.utils.R1Utils;

public class R1MraidCloseButton extends FrameLayout {

    /**
     * Both dp sizes are turned into pixels once, in the constructor, by R1Utils.asIntPixels.
     */
    static final Float CLOSE_BUTTON_SIZE_DP = 30F;
    static final Float CLOSE_REGION_SIZE_DP = 50F;
    /**
     * Used as raw pixels in draw(), with no dp conversion, unlike the two sizes above.
     */
    static final int CLOSE_PADDING = 10;

    /**
     * Each value carries Gravity flags. The same flags place the region inside the view and the
     * button inside the region, so both are pushed to the same side.
     */
    public enum ClosePosition {
        TOP_LEFT(Gravity.TOP | Gravity.LEFT),
        TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
        TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
        CENTER(Gravity.CENTER),
        BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
        BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

        private final int mGravity;

        ClosePosition(int aGravity) {
            mGravity = aGravity;
        }

        int getGravity() {
            return mGravity;
        }
    }


    // Interfaces
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Encoded data that the constructor hands to R1Utils.createButtonDrawable to build the close
     * button drawable.
     */
    private final String CLOSE_BUTTON = "iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACD1JREFUeNrUWVtwldUV/vbJ9YSCJCHEKnFCGLQWCuTCpcpFp4RYR6LtU0Wn7Yyi7Vtt+2SpUMr41FHalwriTEGBtw4EFUtwVBgZBZIAA1OKSjKAAokJt5LbSc7u9+3//MkJ5Pz5TwjMdM/s+S97r7W+vfbaa629t9m7/wDGoJSx3st6P+sk1mzWXtZvWU+xfs16+laF/GjhD5F5C/SLxYN1Pqydj4yMicgmzowMwBjwH9DfT9i9el7mv8/ZV/VD1n2jFZo5iv6/IJhfIzOzEtE86jILyMkBYn3UZxtw/TrQx/dMdh03jvouArIyJ6Knpwa9sRp0db7C9gYO4O/ktZm173YBXsG6ioIeRKFmnRpsaYE5dhRoOAycOQPTlgDcTwwZHmBbRMD33QdUVsHOmg2UlpLWVKKjfRMH/jt+rGPdFhaECWHD95LxHwn0ReTne9N96CBMXR3Mxx+BgsMPuaAQ9pFHYWtrgap53qAvXZL5bCDfPydsPdCGRwI8g8w+QFbWFBQXA8ePw2zaSLA7b3mV2uW1sCtfBGb+ALh4gSYVO0fQj7HpRBDgSADPhYjHP0HeuCmYOBFmy2ZEnn16TMC6qd1V5/Hb8g+Iv5MjecCiILpUgB8k8U5MuKsQeVGYdWth1rwCXL2KMS3kJ77ij2gUTl48vsPJTwNwPs3gIy6YAq3+yG9/A7P1HdzOIv6S47yN5Eq+cIQCbO2rtNlirXCz7k/AB7txR8q/dnvy5AolXzhCAK6l4f8Kd98Ns30bzLatqRfNaBdbkKYpT3Il3+EQngDAjAB4zbkueYNX1wUKjiWqCTvtSTSB/ST3xHE4HNa+zl85qQD/jKOahkgE5m/rvWg1TImz9rCWvvACipctQ1dIwOpXXF3t6HoSfIYtlGvWEydxsJYlAtZNkS7C0fwekxjBPvsMpn5PoGZLV67EAxs2uO/uigq0NzUhOgLYwvJyzN6zJ7FMLFrefHOo6oZEs3rYA4wPDz8MtLVx1ZvN/hh9DT9EQ5+lKGZ2/DOl7Sn9mvrcc/jexo0D/yvr6zF5wQJ0pxCu/2pXP7+Ifurzzzt+qWza7NzhGZJwCd8NJlGN3FwmgKdhPvk4pQ2qdn3zDWzXoCFkFhZi9q5dToNdqTTLdvUbGDzpxccErAGznzGkmRmpcAnfDYAXIzcHprERuHw55dQqyT2/ezcOcar6r10bXK00pSpO4aSqqgHQeupb/9XuF9GJ/vz77zt+KQtxODy5znAWJQMuoVFVIIvkTY0juiSN91va7JGlS9HX2jq4eqmJ8vfeQ1FlJa7wW099RzwNeeuJ/UUn+twwrvFIExwua8v5NcUH/ACT7gku0T79VagVrwV28eBBND3xBOJJ5pE1eTJmMYubTjvXU98D3oX91F900bBOW3iES5sDmr4PeJoLicxlTUdH6AAgoa2HDuEwpzfWPphi5txzD2Zs2uSeA5pl++GFC13/aBpBxoivcuwcZxbTfMCFblujxLuzM62oxf2Gc2lHqbnOL74Y3qV9+aVrb6c95qUbFoVHuIRPOBOAs1xSrv2XappFtniWvrtlzZph25tXr8YZtueOJo77mIzx17wDHHMbRo3CG0laRX62ZP58lKYArP8lAX46sPiYrFuevT7gdjcKZUl56U1ap+9n330XedOnD282/K929etMF7DwCJc38+0+4K+4o6UfKoItKEhLs0Vz56Lq00+H+Nne8+dxgqFbzwHvwaChfuqfjqZtYYHD5fAJZwLwfziCq+5MoWxa6ERGwsupuUh0cN3H6GePLV+OU/QSesaS/TT7qb/owiZMDo9wCR9w0gd8lkbdiBhNpLxixBRRGiqcMwfle/cO8bO2uxtH6A1aGxogp6mnvvU/2U+LTvTdYVLTOcQjXMIHnEsOzfvQ3QNbUe5tCFMUWf13H38cczm9GRMmDPWz9MfJfjbZT/cl+WnRiV58eoPAEodlJihcySdFPuB6SBOcArvkkZRhWTXKgBBJWpwCI022DeNn9a3/ak8GLXrxsQHh2S5awtSQ6bA3Q/U3Aj6AWOyY3Id96qcpzUGOsJn2eZJJuF8amcRfpJ+NBkVEtjdUDyRcjl58sgPMwj75lDcc4RK+GxL4OO3kL2hv3wL6VFu9LGUSr32Uku8InXlXS0uoCCbQHYqINTWIlpY6+qwg77CUg3uIKbBmxZj1yRuU5JOfLLcS8/PL0NyMyE9qU26TfHv2tR5mQ2oSNNYPWSlP+zIR31HHiDOVo+xggm6+n9iV3XTyo93PS+6sa+ZM2JdXBQLIStSwu2ebRBPYT3JnzPTO3Ix5yQebaptfRzt+AxcuwD69AnbFM4EaG9WhSRBYypNcyXc4hGfEgxRjXqahX1SWZFetBmp+fGcOUmoe8+QpO5N84Qh5VHWJnR8l4SWFxPhr62Gfefa2YhX/+Ot/9UKw5Eq+cKRxGPhvRCJP4uqVdnCnoJHbNWuBCePHFun48Y6v06x2LpInuZKf5umlyn4SL0Hn9XO4chn2579E/O3t7lx3TLTKXCP+znbHV/yp2XNOnuSO6Qm8ls3hMT+B30j+a8OcwIe54/g6cTC3n8z/4O445i2AnccAozuOo0cAJjo4qzuO1psuZWwRE6SSEu+OY/Yc/47DG6i1J90dhzFbx/KOY4RbJIaBnGyt7MQtUmcS4LzELVK2t6C0A+5y7bpFeiNxixQLK3w093QKfW9R2FvMURfjv9eWYvCe7i7kMgiP+w7VwKVh495OQTvx/v4rSfd0e/l+x+7pksu+gbTPmDLE41OYWd2f2N3mJlJnGfgptiuXPT0Wi9VYa/H/VP4nwABamGEBy4DviAAAAABJRU5ErkJggg==";

    /**
     * Set by a press that began in the close region and cleared on every release or cancel. Only a
     * release while it is set fires close().
     */
    private boolean closeButtonClicked;
    /**
     * Hit-test result for the latest ACTION_DOWN seen by onInterceptTouchEvent, read later by
     * onTouchEvent.
     */
    private boolean onCloseTouch;
    /**
     * True when the gesture ended in ACTION_CANCEL, which stops onButtonClicked from closing.
     */
    private boolean closeButtonCancel;
    private int closeRegionSize;
    private int closeButtonSize;
    private Drawable closeButton;
    private ClosePosition closePosition;
    private OnCloseListener closeListener;
    /**
     * These rectangles are reused on every draw rather than allocated per frame.
     */
    private final Rect closableLayoutRect = new Rect();
    private final Rect closeButtonRect = new Rect();
    /**
     * Stays empty until the first draw. An empty rect makes pointInCloseBounds with margin 0 false
     * for every point, because x >= 0 and x < 0 cannot both hold.
     */
    private final Rect closeRegionRect = new Rect();
    private int closeButtonTapArea = 50;


    public R1MraidCloseButton(Context context) {
        super(context);

        closeButton = R1Utils.createButtonDrawable(context, CLOSE_BUTTON);
        closePosition = ClosePosition.TOP_RIGHT;
        // Lets the drawable ask this view to redraw when its state changes.
        closeButton.setCallback(this);
        closeRegionSize = R1Utils.asIntPixels(CLOSE_REGION_SIZE_DP, context);
        closeButtonSize = R1Utils.asIntPixels(CLOSE_BUTTON_SIZE_DP, context);
        // A ViewGroup normally skips its own draw step, so without this the overridden draw() and
        // the button would not be painted.
        setWillNotDraw(false);
    }

    /**
     * Gets true on press and false on release or cancel. close() runs only when a press was
     * recorded and the gesture was not cancelled, and the press flag is cleared either way.
     */
    public void onButtonClicked(boolean isPressed) {
        if (isPressed) {
            closeButtonClicked = true;
        } else {
            if (!closeButtonCancel && closeButtonClicked) {
                this.close();
            }
            closeButtonClicked = false;
        }
    }

    /**
     * Checks whether a point lies in closeRegionRect grown by the margin on all sides, with
     * left/top inclusive and right/bottom exclusive. For a region (340,10,390,60) and margin 0,
     * (389,59) hits and (390,59) misses. With margin 10, x from 330 up to 399 hits.
     */
    boolean pointInCloseBounds(int x, int y, int minimumTapAreaSize) {
        return (x >= closeRegionRect.left - minimumTapAreaSize
                && y >= closeRegionRect.top - minimumTapAreaSize
                && x < closeRegionRect.right + minimumTapAreaSize
                && y < closeRegionRect.bottom + minimumTapAreaSize);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        boolean handled = false;
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) evt.getX();
            int y = (int) evt.getY();
            // The region is tested with no extra margin.
            onCloseTouch = pointInCloseBounds(x, y, 0);
            // Returning true takes the rest of the gesture away from the children and routes it to
            // onTouchEvent. A down outside the region leaves the gesture with the children.
            handled = onCloseTouch;
        }
        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // make sure the closeable button is drawn on top
        closableLayoutRect.set(0, R1MraidCloseButton.CLOSE_PADDING, this.getWidth()
                - R1MraidCloseButton.CLOSE_PADDING, this.getHeight());
        // Places the closeRegionSize square in the layout area. At density 1 with TOP_RIGHT this
        // gives (340,10,390,60).
        Gravity.apply(closePosition.getGravity(), closeRegionSize, closeRegionSize, closableLayoutRect, closeRegionRect);
        // Places the smaller button square inside the region with the same gravity. Continuing the
        // example, it gives (360,10,390,40).
        Gravity.apply(closePosition.getGravity(), closeButtonSize, closeButtonSize, closeRegionRect, closeButtonRect);
        closeButton.setBounds(closeButtonRect);
        // Hiding the drawable only stops it being painted. The region is still computed, and
        // touches in it are still hit-tested.
        if (closeButton.isVisible()) {
            closeButton.draw(canvas);
        }
    }

    /**
     * Computes where a closeRegionSize square would sit in maxSize for the given position and
     * writes it to aOutRect. It changes no state of this view.
     */
    public void setCloseRegionBounds(ClosePosition aClosePosition, Rect maxSize, Rect aOutRect) {
        setCloseBoundsWithSize(aClosePosition, closeRegionSize, maxSize, aOutRect);
    }

    private void setCloseBoundsWithSize(ClosePosition aClosePosition, int aDesiredSize, Rect aMaxSize,
                                        Rect aOutRect) {
        Gravity.apply(aClosePosition.getGravity(), aDesiredSize, aDesiredSize, aMaxSize, aOutRect);
    }

    public void setClosePosition(@NonNull ClosePosition aClosePosition) {
        closePosition = aClosePosition;
        // Forces a redraw so the rectangles, and therefore the hit area, move to the new position.
        invalidate();
    }

    public void setOnCloseListener(OnCloseListener aListener) {
        closeListener = aListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void close() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int action = evt.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if (onCloseTouch) {
                    onButtonClicked(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cleared here so that a cancel from an earlier gesture cannot block this release.
                closeButtonCancel = false;
                onButtonClicked(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                closeButtonCancel = true;
                onButtonClicked(false);
                break;
        }
        // Always consuming keeps this view receiving the later events of a gesture it got the down
        // for.
        return true;
    }

    public void setCloseButtonVisibility(boolean aVisible) {
        closeButton.setVisible(aVisible, false);
        // Repaints only the area from the last draw, since the rectangles do not change.
        invalidate(closeButtonRect);
    }

    public boolean isCloseButtonVisible() {
        return closeButton.isVisible();
    }

}
