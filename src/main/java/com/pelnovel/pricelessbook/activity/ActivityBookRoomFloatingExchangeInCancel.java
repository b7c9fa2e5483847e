/*
 * Collects a cancellation reason from a fixed list, a text description and one or more proof
 * photos, then sends them with the order id as a cancel request. Photo file paths live in
 * listImage, and the grid shows each one plus a trailing add tile. Tapping a photo opens a bottom
 * sheet to view, retake, repick or delete it. Tapping the add tile starts adding a new one. A
 * picked image comes back through onActivityResult, which records its path and a resume code;
 * onResume then compresses it off the UI thread and replaces or appends the list entry. On a
 * successful response the screen returns RESULT_OK and closes.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontRadioButton;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.Spinner;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;

public class ActivityBookRoomFloatingExchangeInCancel extends BaseActivity {

	/**
	 * Built once in onCreate from the add-photo drawable, tinted gray; MyAdapter draws it in the
	 * last grid cell.
	 */
	Bitmap bitmapCapture;
	String orderId;
	/**
	 * Read with getInt, so extras without the TYPE key give 0, which falls to the default branch
	 * of onClickPositive.
	 */
	Integer type;
	MyAdapter mAdapter;

	@InjectId(id = R.id.id_0)
	MyFontTextView title0;
	@InjectId(id = R.id.id_1)
	Spinner spinnerType;
	@InjectId(id = R.id.id_2)
	MyFontTextView title1;
	@InjectId(id = R.id.id_3)
	MyFontEditText editDescription;
	@InjectId(id = R.id.id_4)
	MyFontTextView title2;
	@InjectId(id = R.id.id_5)
	ViewGridViewExpandHeight gridView;
	@InjectId(id = R.id.id_6)
	MyFontTextView textButton;

	/**
	 * Index of the photo being acted on, or -1 so the next picked image is appended. The view,
	 * delete and dismiss actions reset it at once; camera and gallery keep it until onResume has
	 * replaced the entry.
	 */
	int selectedImagePosition = -1;
	/**
	 * Set in onActivityResult and read later by the compression task that onResume starts.
	 */
	String selectedImagePath;
	/**
	 * Proof photo file paths in grid order; the same list is sent with the cancel request and
	 * handed to the full-screen viewer.
	 */
	ArrayList<String> listImage = new ArrayList<>();

	/**
	 * The selected label itself, not its index, is sent as the cancel reason.
	 */
	String[] types = { "没有收到书", "书是烂的", "书涂画严重", "其他原因" };

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			orderId = bundle.getString("com.dalvoro.framework.common.ID");
			type = bundle.getInt("com.dalvoro.framework.common.TYPE");
		}

		// Built before initializingView so the grid adapter can draw the add tile on its first
		// layout.
		bitmapCapture = getUtilBitmap().genRenderingIcon(R.drawable.ic_add_a_photo_black_48dp, getResources().getColor(R.color.color_image_gray));

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_exchange_in_cancel);

		// Fills the @InjectId fields from the inflated layout, so it must follow setContentView
		// and come before any use of those fields.
		Injector.injecting(this);

		title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
		title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
		title2.setText(getUtilTextSpan().genStyleSpan(title2.getText(), Typeface.BOLD));

		// Reuses a list item layout from another screen, hiding its radio button and
		// right-aligning the label.
		spinnerType.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return types.length;
			}

			@Override
			public Object getItem(int position) {
				return types[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (null == convertView) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					convertView = inflater.inflate(R.layout.item_activity_bookroom_floating_exchange_out_detail, parent, false);
				}
				MyFontTextView tv = (MyFontTextView) convertView.findViewById(R.id.id_0);
				MyFontRadioButton iview = (MyFontRadioButton) convertView.findViewById(R.id.id_1);
				iview.setVisibility(View.GONE);
				tv.setGravity(Gravity.RIGHT);
				tv.setText((String) getItem(position));
				tv.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen_2), 0, getResources().getDimensionPixelOffset(R.dimen.dimen_2));
				return convertView;
			}
		});

		// Kept in a field so onResume and the delete action can refresh the grid.
		gridView.setAdapter(mAdapter = new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the list size are existing photos; the position equal to the
				// size is the add tile. With two photos, positions 0 and 1 open the edit sheet and
				// position 2 starts adding.
				if (position < listImage.size()) {
					selectedImagePosition = position;
					confirmSelectImage(position);
				} else {
					selectedImagePosition = -1;
					confirmSelectImage();
				}
			}
		});
	}

	/**
	 * Only types 1 to 4 can cancel. Reason, description and at least one photo are checked in that
	 * order, and the first failure alerts and stops before the confirm dialog.
	 */
	public void onClickPositive(View view) {
		switch ((int) type) {
			case 1:
			case 2:
			case 3:
			case 4: {
				final String typeDes = (String) spinnerType.getSelectedItem();
				final String description = editDescription.getText().toString().trim();

				// getSelectedItem gives null when no reason is selected.
				if (null == typeDes) {
					alert("请选择取消的原因.");
					return;
				}

				// The description was trimmed, so text of only spaces counts as empty.
				if ("".equals(description)) {
					alert("请输入取消的详细描述信息.");
					return;
				}

				if (listImage.isEmpty()) {
					alert("请选择凭证相关的照片.");
					return;
				}

				confirmDialog("确定要取消分享订单吗?", new DialogGenerator.DialogListenerConfirm() {
					@Override
					public boolean onClickConfirmPositive(View view) {
						postDelay(new Runnable() {
							@Override
							public void run() {
								executeAsyncTask(new CancelAsyncTask(getActivity(), typeDes, description));
							}
						});
						return true;
					}

					@Override
					public boolean onClickConfirmNegative(View view) {
						return true;
					}
				});
				break;
			}
			default:
				toast("目前不能取消订单.");
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentResult) {

		// A cancelled or failed picker leaves the list and the selection state unchanged.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
			// image picked from gallery
			case 17417: {
				// 17417 is the request code that the gallery chooser in confirmSelectImage passes;
				// the content URI is turned into a file path here.
				selectedImagePath = getConfirmSelectedImageFilePath(intentResult.getData());
				// The list is not changed here. Android calls onActivityResult before onResume, so
				// the resume code defers the compression and list update to onResume.
				setResumeUpdateTypeCode(17427);
				break;
			}
			// image captured by camera
			case 17424:
				selectedImagePath = getImageNameCapture();
				setResumeUpdateTypeCode(17427);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		int updateType = resumeUpdateTypeCode();
		if (17427 == updateType) {
			// Compression runs off the UI thread. The list is changed and the adapter refreshed on
			// the UI thread.
			executeAsyncTask(new RequestAsyncTask() {
				@Override
				protected HttpResponse doInBackground(String... params) {
					compressImage(selectedImagePath);
					return null;
				}

				@Override
				protected void onPostExecute(HttpResponse orderStatusHttpResponse) {
					// A set position replaces that entry: with [a, b, c] and position 1 the list
					// becomes [a, new, c]. Otherwise the image is appended; when the list already
					// holds 7 paths, the last is removed first, so it stays at 7.
					if (selectedImagePosition != -1) {
						listImage.set(selectedImagePosition, selectedImagePath);
						selectedImagePosition = -1;
					} else {
						if (listImage.size() > 6) {
							listImage.remove(listImage.size() - 1);
						}
						listImage.add(selectedImagePath);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The sheet's handlers read selectedImagePosition, which the grid click set to the tapped
	 * position just before this call.
	 */
	public void confirmSelectImage(int position) {
		BottomSheetDialog sheetNetworkLoading = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View viewNetworkLoadingSheet = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_update_image, new LinearLayout(this), true);
		sheetNetworkLoading.setContentView(viewNetworkLoadingSheet);
		sheetNetworkLoading.setCancelable(true);

		DialogGeneratorFragment fragmentLoading = DialogGeneratorFragment.newInstance(sheetNetworkLoading);

		MyFontTextView viewLoading = (MyFontTextView) viewNetworkLoadingSheet.findViewById(R.id.id_0);
		// The listener holds the dialog fragment so getInitParams(0) returns it for dismissing.
		viewLoading.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[] { fragmentLoading }) {
			@Override public void onClick(View view) {
				getInitParams(0).dismiss();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listImage);
				// The viewer opens at the tapped photo; the position is cleared afterwards so a
				// later pick appends.
				bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", selectedImagePosition);
				startActivity(ActivityFullScreenImageViewer.class, bundle);
				selectedImagePosition = -1;
			}
		});

		viewLoading = (MyFontTextView) viewNetworkLoadingSheet.findViewById(R.id.id_1);
		viewLoading.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[] { fragmentLoading }) {
			@Override public void onClick(View view) {
				getInitParams(0).dismiss();
				// selectedImagePosition is kept here, so the captured image replaces the tapped
				// photo once onResume runs.
				startActivityForImageCapture(genImageNameCapturePathImagePool());
			}
		});

		viewLoading = (MyFontTextView) viewNetworkLoadingSheet.findViewById(R.id.id_2);
		viewLoading.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[] { fragmentLoading }) {
			@Override public void onClick(View view) {
				getInitParams(0).dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				String name = getString(R.string.string_select_image);
				startActivityForResult(Intent.createChooser(intent, name), 17417);
			}
		});

		viewLoading = (MyFontTextView) viewNetworkLoadingSheet.findViewById(R.id.id_3);
		viewLoading.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[] { fragmentLoading }) {
			@Override public void onClick(View view) {
				getInitParams(0).dismiss();
				// Removes by index, so the position must still point at the tapped photo; it is
				// cleared only after removal.
				listImage.remove(selectedImagePosition);
				mAdapter.notifyDataSetChanged();
				selectedImagePosition = -1;
			}
		});

		viewLoading = (MyFontTextView) viewNetworkLoadingSheet.findViewById(R.id.id_nagetive);
		// A resource id above zero is applied; otherwise the button keeps its layout background.
		if (0 < resBtBgSelectImageNegative) {
			viewLoading.setBackgroundResource(resBtBgSelectImageNegative);
		}
		viewLoading.setOnClickListener(new MyOnClickListener<DialogFragment>(new DialogFragment[] { fragmentLoading }) {
			@Override public void onClick(View view) {
				getInitParams(0).dismiss();
				selectedImagePosition = -1;
			}
		});

		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", fragmentLoading);
	}

	@Override
	protected void initializingData() {

	}

	/**
	 * Reports one cell more than there are photos; the extra last cell is the add tile.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listImage.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return listImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.item_recycleview_image, parent, false);
			}
			ImageView iview = (ImageView) convertView.findViewById(R.id.id_0);
			// Clearing first stops a recycled cell from showing its previous image while the new
			// one loads.
			iview.setImageDrawable(null);
			if (position < listImage.size()) {
				iview.setBackgroundColor(getResources().getColor(R.color.color_text_white));
				getImageLoader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap((String) getItem(position)), iview);
			} else {
				// Cancels any pending load on a recycled cell so an earlier photo cannot overwrite
				// the add icon.
				getImageLoader().cancelDisplayTask(iview);
				iview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				iview.setImageDrawable(new BitmapDrawable(getResources(), bitmapCapture));
			}
			return convertView;
		}
	}

	/**
	 * Sends the order id, reason label, description and photo paths. Any exception is turned into
	 * an error response, so onPostExecute always receives a response.
	 */
	class CancelAsyncTask extends RequestAsyncTaskDialog {

		String description;
		/**
		 * Shadows the activity's Integer type; here it holds the reason label text.
		 */
		String type;

		public CancelAsyncTask(BaseActivity activity, String type, String description) {
			super(activity);
			this.type = type;
			this.description = description;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder requestOrder = new RequestOrder(ActivityBookRoomFloatingExchangeInCancel.this.getActivity());
			try {
				return requestOrder.cancelBorrowBookFloatingOrder(orderId, type, description, listImage);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			super.onPostExecute(httpResponse);
			// Only a successful response sets RESULT_OK and closes the screen; otherwise the form
			// stays open with its input.
			if (httpResponse.isSuccess()) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

}
