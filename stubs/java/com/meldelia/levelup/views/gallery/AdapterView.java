package com.meldelia.levelup.views.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for the gallery library's AdapterView (stubs/, not the real library): a view group fed
 * by an adapter, with one selected position that is reported to an OnItemSelectedListener.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}

	private OnItemSelectedListener listener;
	/** Last position told to the listener; NONE_TOLD before the first report. */
	private int told = NONE_TOLD;
	private static final int NONE_TOLD = -2;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract int getSelectedItemPosition();

	/** The selected position is reported now if the adapter is already there. */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
		reportSelection(true);
	}

	/** Tells the listener about the selection if it changed since the last report, or always when again. */
	protected void reportSelection(boolean again) {
		T adapter = getAdapter();
		int pos = getSelectedItemPosition();
		if (again) {
			told = NONE_TOLD;
		}
		if (listener == null || adapter == null || pos == told) {
			return;
		}
		told = pos;
		if (pos < 0) {
			listener.onNothingSelected(this);
		} else {
			listener.onItemSelected(this, getChildAt(pos), pos, adapter.getItemId(pos));
		}
	}
}
