package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressWheel widget (stubs/, not the real library): a grey ring with an arc of
 * the progress in degrees (0..360, from the top, clockwise) and the text in the middle.
 */
public class ProgressWheel extends View {
	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;
	private String text = "";

	public ProgressWheel(Context context) {
		this(context, null);
	}

	/**
	 * Custom XML attributes in attrs are ignored in this stub, so colours, stroke width and text
	 * size are fixed. The library's widget reads these from its styleable attributes.
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(6 * d);
		rim.setColor(Color.rgb(220, 220, 220));
		bar.set(rim);
		bar.setColor(Color.rgb(255, 140, 0));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float side = Math.min(getWidth(), getHeight());
		float inset = rim.getStrokeWidth() / 2;
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		RectF box = new RectF(left + inset, top + inset, left + side - inset, top + side - inset);
		canvas.drawArc(box, 0, 360, false, rim);
		canvas.drawArc(box, -90, progress, false, bar);
		textPaint.setTextSize(side / 4);
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
