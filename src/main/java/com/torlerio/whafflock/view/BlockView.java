/*
 * A View subclass that forwards each constructor to View and adds no drawing or behavior. Its
 * four-argument constructor relies on the View constructor that exists from API level 21.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlockView extends View {
    public BlockView(Context context) {
        super(context);
    }

    public BlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BlockView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


}
