// Stand-in for ViewPagerIndicator's CirclePageIndicator, which is not served as a jar: after
// setViewPager() it draws one dot per page, the current page's filled, and follows page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintPage.setColor(Color.GRAY);
		// The colors are fixed here, whereas the library reads its page and fill colors from
		// attributes and styles.
		mPaintCurrent.setColor(Color.rgb(0xFF, 0x88, 0x00));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		int count = mViewPager.getAdapter().getCount();
		// The radius comes from the view height here, whereas the library takes it from an
		// attribute and measures itself.
		float radius = getHeight() / 4f;
		float gap = radius * 3;
		float left = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, getHeight() / 2f, radius, i == mCurrentPage ? mPaintCurrent : mPaintPage);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
