/*
 * Hosts a generic looping pager that auto-advances one page every three seconds while the view is
 * attached and visible. A main-thread Handler drives the timer. Window attachment, visibility
 * changes, adapter loading and pager scroll states start or cancel it. All touch events go to both
 * a GestureDetector and the pager. That lets horizontal swipes keep the parent from intercepting
 * and lets taps become clicks. Position helpers turn the pager's unbounded item index into an
 * adapter index.
 */
package com.android.toolbox.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.CycleViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.toolbox.adapters.AbstractPagerAdapter;
import com.cycleviewpagerindicator.LinePageIndicator;
import com.orange.labs.fr.vode.R;

public class CycleZoneView<T> extends CheckableLinearLayout implements GestureDetector.OnGestureListener, CycleViewPager.OnPageChangeListener {
	
	private static final String TAG = CycleZoneView.class.getSimpleName();
	
	private static final int MSG_NEXT = 24482;
	private static final int MSG_PREVIOUS = 285935;
	
	private static final int ANIM_DELAY = 3000;
	
	private CycleViewPager mViewPager = null;
	private LinePageIndicator mLinePageIndicator = null;
	private AbstractPagerAdapter<T> mPagerAdapter = null;
	
	private GestureDetector mGestureDetector = null;
	
	
	/**
	 * Every MSG_NEXT reschedules itself, which keeps autoplay looping. Removing any pending
	 * MSG_NEXT before sending keeps at most one queued. Nothing advances while the adapter holds
	 * one page or fewer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPagerAdapter != null && mPagerAdapter.getCount() > 1) {
				if (msg.what == MSG_NEXT) {
					// While hidden the page stays put, but the timer still re-arms so autoplay
					// resumes once the view is shown again.
					if (mViewPager != null && isShown()) { 
						mViewPager.pageRight();
					}
				
					mHandler.removeMessages(MSG_NEXT);
					mHandler.sendEmptyMessageDelayed(MSG_NEXT, ANIM_DELAY);
				} else if (msg.what == MSG_PREVIOUS) {
					if (isShown()) {
						mViewPager.pageLeft();
					}
				}
			}
		}
	};
	
	public CycleZoneView(Context context) {
		super(context);
		init();
		
		// The layout is inflated after init(), so the pager with id pager exists only from here
		// on, which loadElements relies on.
		LayoutInflater.from(context).inflate(R.layout.view_cycle_zone, this, true);
	}

	
	public CycleZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
		LayoutInflater.from(context).inflate(R.layout.view_cycle_zone, this, true);
	}

	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		mGestureDetector = new GestureDetector(getContext(), this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mGestureDetector = new GestureDetector(getContext(), this);

		// After the first layout pass, the minimum height becomes the suggested minimum plus every
		// child's measured height. For example, 0 plus children of 200 and 20 gives 220. The
		// listener then removes itself so this runs once.
		final ViewTreeObserver vto = getViewTreeObserver();	// check de la hauteur minimum si en wrap_content
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int minimumHeight = getSuggestedMinimumHeight();
				for (int i=0; i < getChildCount(); i ++) {
					View child = getChildAt(i);
					minimumHeight += child.getHeight();
				}
				setMinimumHeight(minimumHeight);
				ViewTreeObserver obs = getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	// Events
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Attaching starts a fresh three-second countdown, and detaching cancels it, so a view
		// outside the window never pages.
		mHandler.removeMessages(MSG_NEXT);
		mHandler.sendEmptyMessageDelayed(MSG_NEXT, ANIM_DELAY);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		mHandler.removeMessages(MSG_NEXT);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Both message types are cleared on every change, and the timer restarts only when the new
		// visibility is VISIBLE.
		mHandler.removeMessages(MSG_NEXT);
		mHandler.removeMessages(MSG_PREVIOUS);

		if (visibility == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(MSG_NEXT, ANIM_DELAY);
		}
	}

	// Public methods
	
	

	public void loadElements(AbstractPagerAdapter<T> pagerAdapter) {
		mPagerAdapter = pagerAdapter;
		// Binds to the pager from the inflated layout and wires this view as its page-change
		// listener, which lets scroll states control autoplay.
		mViewPager = (CycleViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		
		mViewPager.setOnPageChangeListener(this);
		if (mLinePageIndicator != null) {
			mLinePageIndicator.setOnPageChangeListener(this);
			mLinePageIndicator.setViewPager(mViewPager);
		}

		invalidate();

		if (mPagerAdapter != null) {
			mPagerAdapter.notifyDataSetChanged();
		}

		// The timer restarts here only when already attached; otherwise onAttachedToWindow starts
		// it later.
		if (getWindowToken() != null) {
			mHandler.removeMessages(MSG_NEXT);
			mHandler.sendEmptyMessageDelayed(MSG_NEXT, ANIM_DELAY);
		}
	}

	public void loadElements(AbstractPagerAdapter<T> pagerAdapter, int height) {
		loadElements(pagerAdapter);
		// Needs layout params to be set. The given height becomes a minimum only when the height
		// is wrap_content.
		if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			this.setMinimumHeight(height);
		}
		requestLayout();
	}

	public void setPageMargin(int marginPixels) {
		// Does nothing until loadElements has found the pager.
		if (mViewPager != null) {
			mViewPager.setPageMargin(marginPixels);
		}
	}


	public void setOffscreenPageLimit(int limit) {
		if (mViewPager != null) {
			mViewPager.setOffscreenPageLimit(limit);
		}
	}

	// Touch Events

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		
		return true;
	}
	
	// Gesture Listener
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A mostly horizontal drag, such as distanceX 12 against distanceY 5, stops ancestors such
		// as a vertical scroller from taking over the swipe.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			getParent().requestDisallowInterceptTouchEvent(true);
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Touches are always consumed, so taps are turned into clicks here for click listeners.
		performClick();
		return true;
	}

	// Intercept touch event to OnGesture view
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event feeds the detector first and is then handed straight to the pager. Returning
		// true claims the whole gesture for this view.
		mGestureDetector.onTouchEvent(ev);
		if (mViewPager != null) {
			mViewPager.dispatchTouchEvent(ev);
		}
		
		return true;
	}
	
	// Getters & Setters
	
	public int getCurrentPosition() {
		// Expects a loaded adapter with a nonzero count. A negative remainder is shifted up, so
		// the result always lies in 0 to count-1.
		int currentItemPosition = mViewPager.getCurrentItem() % mPagerAdapter.getCount();
		if (currentItemPosition < 0) {
			currentItemPosition += mPagerAdapter.getCount();
		}
		return currentItemPosition;
	}
	
	public int getCyclePosition(int position) {
		// For example, with 5 items, position -7 gives -7 % 5 = -2, and adding 5 gives index 3.
		int currentItemPosition = position % mPagerAdapter.getCount();
		if (currentItemPosition < 0) {
			currentItemPosition += mPagerAdapter.getCount();
		}
		return currentItemPosition;
	}
	
	public AbstractPagerAdapter<T> getAdapter() {
		return mPagerAdapter;
	}
	
	public T getItem(int position) {
		T item = null;
		if (mPagerAdapter != null) {
			// The raw pager position is wrapped to an adapter index first. The result is null when
			// no adapter is loaded.
			item = mPagerAdapter.getItemAtPosition(getCyclePosition(position));
		}
		
		return item;
	}
	
	// OnPageChangeListener
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging cancels autoplay. Going idle schedules the next advance a full three seconds
		// after the user lets go.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mHandler.removeMessages(MSG_NEXT);
		} else if (state == ViewPager.SCROLL_STATE_IDLE ) {
			mHandler.removeMessages(MSG_NEXT);
			mHandler.sendEmptyMessageDelayed(MSG_NEXT, ANIM_DELAY);
		}
	}
}
