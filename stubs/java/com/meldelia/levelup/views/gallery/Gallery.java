package com.meldelia.levelup.views.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for the gallery library's Gallery (stubs/, not the real library): a horizontal picker
 * that lays the adapter's views out in a row with the given spacing, the selected one centred and
 * fully opaque, the others faded. Tapping an item or setSelection selects it and reports it.
 */
public class Gallery extends AdapterView<Adapter> {
	private Adapter adapter;
	private int spacing;
	private int selected = -1;

	public Gallery(Context context) {
		this(context, null);
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
				}
			});
			addView(child);
		}
		selected = count > 0 ? 0 : -1;
		reportSelection(true);
		requestLayout();
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
	}

	@Override
	public int getSelectedItemPosition() {
		return selected;
	}

	/** A position outside the adapter is ignored. */
	public void setSelection(int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		selected = position;
		reportSelection(false);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth() + (i > 0 ? spacing : 0);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int[] lefts = new int[count];
		int x = 0;
		for (int i = 0; i < count; i++) {
			lefts[i] = x;
			x += getChildAt(i).getMeasuredWidth() + spacing;
		}
		int shift = 0;
		if (selected >= 0) {
			shift = (r - l) / 2 - (lefts[selected] + getChildAt(selected).getMeasuredWidth() / 2);
		}
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int top = (b - t - child.getMeasuredHeight()) / 2;
			child.layout(lefts[i] + shift, top, lefts[i] + shift + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			child.setSelected(i == selected);
			child.setAlpha(i == selected ? 1f : 0.4f);
		}
	}
}
