/*
 * Draws a line indicator under a ViewPager: a full-width track with one highlighted segment whose
 * width is the view width divided evenly by the page count. setViewPager registers this view as
 * the page-change listener, and onPageSelected stores the position and redraws. Line thickness is
 * taken from the view height in onSizeChanged, so it is zero until the view has been laid out.
 */
package com.ixvafen.scanner.ui.vip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 的线条指示器
 */
public class PagerIndicator extends View implements ViewPager.OnPageChangeListener {
  public final Paint   paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public int   selectedColor;
  public int   unselectedColor;
  public ViewPager viewPager;
  public int       pageCount;
  public int       selectedPosition;
  public int       mStrokeWidth;

  public PagerIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // These defaults apply until setColors replaces them.
    selectedColor = Color.parseColor("#fce8ab");
    unselectedColor = Color.parseColor("#5e5544");
  }

  public void setColors(int selectedColor, int unselectedColor) {
    this.selectedColor = selectedColor;
    this.unselectedColor = unselectedColor;
    invalidate();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    selectedPosition = position;
    invalidate();
  }

  /**
   * The full-width line is drawn first in unselectedColor, then the current page's segment on top in
   * selectedColor.
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (null != viewPager && null != viewPager.getAdapter()) {
      // If the adapter now has fewer pages than the stored position, nothing is drawn rather than
      // placing a segment past the end.
      if (selectedPosition >= viewPager.getAdapter()
          .getCount()) {
        return;
      }
      pageCount = viewPager.getAdapter()
          .getCount();
      if (pageCount == 0) {
        return;
      }
      paint.setStrokeWidth(mStrokeWidth);

      final int w = getMeasuredWidth();
      // Insetting each end by half the stroke keeps the round caps inside the view.
      final int margin = mStrokeWidth / 2;
      // Integer division: a width of 300 with 3 pages and a stroke of 6 gives a slider of 100 and
      // a margin of 3. Page 1 is then drawn from 103 to 197 at y 3. With a width of 301, the last
      // pixel is never highlighted.
      final int sliderWidth = w / pageCount;
      paint.setColor(unselectedColor);
      canvas.drawLine(margin, mStrokeWidth / 2f, w - margin, mStrokeWidth / 2f, paint);
      paint.setColor(selectedColor);
      canvas.drawLine(
          sliderWidth * selectedPosition + margin,
          mStrokeWidth / 2f,
          (selectedPosition + 1) * sliderWidth - margin,
          mStrokeWidth / 2f,
          paint);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The stroke width follows the measured height, so a 6px-tall indicator draws a 6px-thick
    // line.
    mStrokeWidth = getMeasuredHeight();
  }

  /**
   * The pager must already have its adapter set, or this throws. Selection is reset to page 0
   * whatever page the pager is showing.
   */
  public void setViewPager(ViewPager viewPager) {
    if (null == viewPager) {
      throw new IllegalArgumentException("viewPager is null");
    }
    if (null == viewPager.getAdapter()) {
      throw new IllegalArgumentException("viewpager's adapter is null");
    }
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(this);
    selectedPosition = 0;
    pageCount = viewPager.getAdapter()
        .getCount();
    invalidate();
  }
}
