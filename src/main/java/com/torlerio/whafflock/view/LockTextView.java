/*
 * Text view that draws a white vertical line down its left edge, the full measured height, beneath
 * the text.
 */
package com.torlerio.whafflock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlerio.whafflock.R;

public class LockTextView extends TextView {
	private int w;
	private int h;
	private Paint linePaint;
	private static final int lineWidth = 2;
	Context context;

	public LockTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LockTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		float scale = getResources().getDisplayMetrics().density;

		w = getWidth();
		h = getHeight();

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(ContextCompat.getColor(context, R.color.white));
		setLinewWidth(lineWidth);

	}
	public void setLinewWidth(int pixel){
		// The value is doubled, so init's call with 2 gives a 4 px stroke and setLinewWidth(3)
		// gives 6 px.
		linePaint.setStrokeWidth(pixel * lineWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Drawn before super.onDraw, so the text paints over the line where they meet.
		canvas.drawLine(0, 0, 0, getMeasuredHeight(), linePaint);

		canvas.save();

		super.onDraw(canvas);

		canvas.restore();
	}

}
