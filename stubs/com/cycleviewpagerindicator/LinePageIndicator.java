package com.cycleviewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.CycleViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the pager indicator library's LinePageIndicator (package com.cycleviewpagerindicator)
 * named by the toolbox's CycleZoneView: a row of short lines, one for each item of a CycleViewPager,
 * the current item's line in orange. It listens to the pager and hands the page events on to the
 * listener given to it.
 */
public class LinePageIndicator extends View implements CycleViewPager.OnPageChangeListener {

    private CycleViewPager mViewPager;
    private CycleViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no styling from attrs: stroke 3dp, height 12dp and orange or light gray are
     * fixed, where the library's indicator takes them from attributes.
     */
    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(3 * density);
        setMinimumHeight((int) (12 * density));
    }

    public void setViewPager(CycleViewPager view) {
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(CycleViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        // Lines and gaps share one width, 2·count+1 parts: 700px and 3 items give 100px lines from
        // 100, 300, 500.
        float line = getWidth() / (float) (2 * count + 1);
        float y = getHeight() / 2f;
        int current = mCurrentPage % count;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? 0xFFFF7900 : Color.LTGRAY);
            float x = line * (2 * i + 1);
            canvas.drawLine(x, y, x + line, y, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
