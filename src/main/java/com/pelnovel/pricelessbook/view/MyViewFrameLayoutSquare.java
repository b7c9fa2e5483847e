/*
 * Keeps a square frame: the measured width becomes an EXACTLY spec for both axes, so children are
 * measured in a width-by-width box.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.FrameLayout;

public class MyViewFrameLayoutSquare extends FrameLayout {
  public MyViewFrameLayoutSquare(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int vWidth = MeasureSpec.getSize(widthMeasureSpec);

    int vSquareSpec = MeasureSpec.makeMeasureSpec(vWidth, MeasureSpec.EXACTLY);
    super.onMeasure(vSquareSpec, vSquareSpec);
    // Reports width for height whatever the incoming height spec was.
    setMeasuredDimension(vWidth, vWidth);
  }
}
