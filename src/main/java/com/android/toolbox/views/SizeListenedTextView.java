/*
 * A TextView that calls one registered listener with its own id whenever its size changes, so a
 * single listener can tell several such views apart.
 */
package com.android.toolbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SizeListenedTextView extends TextView {
	public interface OnSizeChangedListener {
		void onTextViewSizeChanged(int id);
	}
	
	OnSizeChangedListener mListener;

	public SizeListenedTextView(Context context) {
		super(context);
	}
	
	public SizeListenedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SizeListenedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addOnSizeChangedListener(OnSizeChangedListener l) {
		// Holds one listener only; each call replaces the previous one.
		mListener = l;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (mListener != null) {
			mListener.onTextViewSizeChanged(getId());
		}
	}
}
