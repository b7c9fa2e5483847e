package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;

/**
 * An ImageView whose drawable is tinted with the primary colour while it is selected and grey while
 * it is not, e.g. the rating stars, which callers light up with setSelected.
 */
public class MyPrimaryImageView extends ImageView {

	public MyPrimaryImageView(Context context) {
		super(context);
	}

	public MyPrimaryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPrimaryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The drawable state changes with setSelected, and once when the view is first attached.
		setColorFilter(ContextCompat.getColor(getContext(), isSelected() ? R.color.colorPrimary : R.color.color_image_gray));
	}
}
