/*
 * Lays out an adapter's item views in one row and scrolls them by moving their layout positions,
 * not by View scrolling. mOffsetX shifts every child left, clamped between 0 and mMaxScrollX,
 * which onLayout derives from the total child width. A data change only sets mDataChanged, and the
 * next measure rebuilds all children. Touches go to the children first, then to a GestureDetector
 * whose listener drags, flings through a Scroller stepped in computeScroll, and turns taps and
 * long presses into item callbacks.
 */
package com.android.toolbox.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list: the adapter's views side by side, scrolled by dragging and flinging. A tap
 * fires the item click listener with the item's position, a long press the item long click
 * listener; with scroll on tap, a tap also scrolls the tapped item fully into view.
 */
public class HorzListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and by the data observer; onMeasure rebuilds every child while it is true,
     * and fillChildren clears it.
     */
    private boolean mDataChanged;
    private boolean mPerformScrollOnTap = true;

    /** Scroll offset in pixels, between 0 and mMaxScrollX. */
    private int mOffsetX;
    /**
     * Largest allowed offset: the total child width minus the inner width (width less horizontal
     * padding), or 0 when the items fit. It is recomputed on every layout.
     */
    private int mMaxScrollX;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            // Only flags the change and asks for a layout; the children are rebuilt during the
            // next measure pass, not here.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorzListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setPerformScrollOnTap(boolean performScrollOnTap) {
        mPerformScrollOnTap = performScrollOnTap;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detaches the observer from the old adapter, so that adapter's changes stop reaching
            // this list.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        // Stops any fling and returns to the start, since the old offset has no meaning for the
        // new items.
        mScroller.forceFinished(true);
        mOffsetX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Makes one child for each item of the adapter. */
    private void fillChildren() {
        // Drops every child and passes null as convertView, so each item view comes new from the
        // adapter.
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            // -1 appends the child at the end; true keeps this add from requesting another layout
            // while inside a layout pass.
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A child with a fixed width is measured exactly; wrap or match widths get
            // UNSPECIFIED, so each item takes its natural width and the row can be wider than the
            // list.
            int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // An exact height is kept; otherwise the tallest child plus vertical padding is used,
        // limited by an AT_MOST spec. The width follows the parent's spec through getDefaultSize,
        // not the children.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // Example: children 120, 200 and 150 wide total 470; a list 300 wide with 10 of padding on
        // each side shows 280, so mMaxScrollX is 190.
        mMaxScrollX = Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // Pulls the offset back when items shrank or the list grew, so no blank gap shows after
        // the last item.
        mOffsetX = Math.min(mOffsetX, mMaxScrollX);
        positionChildren();
    }

    private void positionChildren() {
        // Starts at the left padding minus the offset: with padding 10 and offset 50, the first
        // child's left edge is at -40.
        int x = getPaddingLeft() - mOffsetX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    private void scrollToOffset(int scrollX) {
        // Every offset change goes through this clamp to 0..mMaxScrollX, whether it comes from a
        // drag, a fling or a tap scroll.
        mOffsetX = Math.max(0, Math.min(scrollX, mMaxScrollX));
        positionChildren();
    }

    @Override
    public void computeScroll() {
        // On each frame while the Scroller runs, its current x becomes the offset and another
        // frame is requested; the Scroller's bounds come from onFling or startScroll.
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    /** The children see the touch first; the gestures are read on the whole list as well. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child consumed it, so a drag that starts on a
        // clickable item still scrolls the list.
        return mGestureDetector.onTouchEvent(ev) || handled;
    }

    /** @return the position of the child under x, or -1. */
    private int positionAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The children's left and right edges already include the offset, so x is compared in
            // the list's own coordinates.
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling or tap scroll at once; returning true lets the
            // detector go on to report scrolls and flings.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Stops the parent from intercepting the rest of the gesture once a drag has
                // started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so a drag to the left is positive
            // and moves toward later items.
            scrollToOffset(mOffsetX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling has negative velocity but must
            // raise the offset; min 0 and max mMaxScrollX bound the fling.
            mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = positionAt(e.getX());
            if (position >= 0) {
                View child = getChildAt(position);
                if (mPerformScrollOnTap) {
                    int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    int childStart = child.getLeft() - getPaddingLeft() + mOffsetX;
                    // Scrolls by the least amount needed. Example: inner width 280, offset 100, a
                    // child starting at 350 and 80 wide ends at 430, so target = min(350, max(100,
                    // 150)) = 150, which aligns its right edge. A child cut off at the left goes
                    // to its own start, and a fully shown child keeps the offset.
                    int target = Math.min(childStart, Math.max(mOffsetX, childStart + child.getWidth() - viewWidth));
                    mScroller.startScroll(mOffsetX, 0, target - mOffsetX, 0);
                    postInvalidateOnAnimation();
                }
                // The click is reported with the tapped child and its adapter id whether or not a
                // scroll was started.
                performItemClick(child, position, mAdapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int position = positionAt(e.getX());
            // Only fires when a long click listener is set; the position comes from the child
            // under the press.
            if (position >= 0 && getOnItemLongClickListener() != null) {
                getOnItemLongClickListener().onItemLongClick(HorzListView.this, getChildAt(position), position,
                        mAdapter.getItemId(position));
            }
        }
    }
}
