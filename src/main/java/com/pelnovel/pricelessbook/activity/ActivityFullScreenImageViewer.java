package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyFontTextView;

import java.util.ArrayList;

/**
 * Shows images full screen, one page each: the complete URIs (http or file) passed in
 * "com.dalvoro.framework.common.ARRAYLIST", starting at "com.dalvoro.framework.common.CURRENT_POSITION".
 * A tap on an image closes it.
 */
public class ActivityFullScreenImageViewer extends BaseActivity {

	ArrayList<String> listImage;
	ViewPager mViewPager;
	MyFontTextView textPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listImage = getIntent().getStringArrayListExtra("com.dalvoro.framework.common.ARRAYLIST");
		if (listImage == null) {
			listImage = new ArrayList<String>();
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_full_screen_image_viewer);

		textPosition = (MyFontTextView) findViewById(R.id.id_0);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	@Override
	protected void initializingData() {
		int position = getIntent().getIntExtra("com.dalvoro.framework.common.CURRENT_POSITION", 0);
		if (position < 0 || position >= listImage.size()) {
			position = 0;
		}
		mViewPager.setCurrentItem(position, false);
		showPosition(position);
	}

	void showPosition(int position) {
		// For example "2/5" on the second of five images.
		textPosition.setText(listImage.isEmpty() ? "" : (position + 1) + "/" + listImage.size());
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listImage.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ActivityFullScreenImageViewer.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			getImageLoader().displayImage(listImage.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
