/*
 * Makes an image view square by reporting the width spec's size as both width and height.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyViewImageViewSquare extends ImageView {

  public MyViewImageViewSquare(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int vWidth = MeasureSpec.getSize(widthMeasureSpec);

    // The base onMeasure is not called, so the drawable's intrinsic size and the height spec play
    // no part.
    setMeasuredDimension(vWidth, vWidth);
  }
}
