/*
 * A grid that redraws its adapter's items half a second after it is attached to a window, or after
 * its window gains focus. It does this by posting a delayed handler message, and losing focus
 * cancels any refresh still pending.
 */
package com.orange.labs.fr.vode.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class DownloadsGridView extends GridView {

	private static final String TAG = "DownloadsListView";
	
	public DownloadsGridView(Context context) {
		super(context);
	}
	
	public DownloadsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DownloadsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Refreshes the adapter shortly after the view is attached or regains focus
	private Handler mHandler = new Handler() {
		// The handler is bound to the looper of the thread that builds the view, and the adapter
		// must be a BaseAdapter for the cast to succeed.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 9756) {
				if (getAdapter() != null)
					((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
		};
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			mHandler.sendEmptyMessageDelayed(9756, 500);
		} else {
			// Dropping the pending message stops a refresh from firing while the window lacks
			// focus.
			mHandler.removeMessages(9756);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.sendEmptyMessageDelayed(9756, 500);
	}
}
