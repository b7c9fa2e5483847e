/*
 * Screen for editing a book the user already has in their book room. It loads the book by id, lets
 * the user choose a category and labels through selector screens, and keeps a grid of review
 * images that can be added, replaced, viewed or removed. It then submits the update, or deletes
 * the book from the toolbar. Images come back through onActivityResult, which stores the file path
 * and sets resume code 17427. onResume then compresses the image off the UI thread and puts it
 * into listReview. The fields selectedImageType, selectedImagePosition and selectedImagePath carry
 * the pending image choice from the grid click, through the dialog and the result, into onResume.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityBookRoomMineNewBookZxingUpdate extends BaseActivity {
	/**
	 * 封面
	 */
	public static final int IMAGE_TYPE_FACE = 1;
	/**
	 * 阅历
	 */
	public static final int IMAGE_TYPE_REVIEW = 2;

	/**
	 * Holds the cover URL from the loaded book, wrapped by Util.wrapImageUrl. It is read only when
	 * the full-screen viewer is opened for IMAGE_TYPE_FACE.
	 */
	ArrayList<String> listFace = new ArrayList<String>();
	/**
	 * Local file paths of the review images, sent with the update request. MyAdapter holds this
	 * same list object, so every change here must be followed by
	 * adapterReview.notifyDataSetChanged().
	 */
	ArrayList<String> listReview = new ArrayList<String>();

	@InjectId(id = R.id.id_9)
	MyFontMaterialEditText editCategory;
	@InjectId(id = R.id.id_10)
	GridView recyclerImagesReview;
	@InjectId(id = R.id.id_11)
	MyFontMaterialEditText editLabel;
	@InjectId(id = R.id.id_12)
	MyFontMaterialEditText editNode;
	@InjectId(id = R.id.id_positive)
	MyFontActionProcessButton button;

	MyAdapter adapterReview;

	BookCategory baseCategory;
	BookCategory subCategory;
	String bookId;
	/**
	 * Current label choice. It is handed to the label selector and wholly replaced by that
	 * selector's result.
	 */
	ArrayList<BookLabel> listLabelSelected = new ArrayList<BookLabel>();
	/**
	 * 选择的图片
	 */
	String selectedImagePath;
	/**
	 * Decides which list an image action applies to. The grid click sets it to IMAGE_TYPE_REVIEW
	 * before the action dialog opens.
	 */
	int selectedImageType;
	/**
	 * -1 means a new image is appended to listReview; any other value is the index of the image to
	 * replace, view or delete. It is reset to -1 after each action.
	 */
	int selectedImagePosition = -1;
	FloatBook book;

	/**
	 * Gray-tinted "add photo" icon, built once and drawn in the extra last cell of the grid.
	 */
	Bitmap bitmapCapture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		// ---------------------------------------------------------------------
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Id of the book to edit; every request in this screen (load, update, delete) passes
			// it.
			bookId = bundle.getString("com.dalvoro.framework.common.ID");
		}

		// Tinting once here lets each getView call reuse the same bitmap instead of rendering the
		// icon again.
		bitmapCapture = getUtilBitmap().genRenderingIcon(
				R.drawable.ic_add_a_photo_black_48dp,
				this.getResources().getColor(R.color.color_image_gray));
		// ---------------------------------------------------------------------
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_newbook_zxing_update);
		Injector.injecting(this);
		recyclerImagesReview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedImageType = IMAGE_TYPE_REVIEW;
						// With two images the grid has three cells. Positions 0 and 1 open the
						// action dialog for that image, and position 2 (the add cell) leaves the
						// position at -1 so the chosen image is appended.
						if (position < listReview.size()) {
							selectedImagePosition = position;
							confirmSelectImage(position);
						} else {
							selectedImagePosition = -1;
							// The overload without a position is called for the add cell, so no
							// existing image is targeted.
							confirmSelectImage();
						}
					}
				});
		// adapter type 1: image list followed by an "add photo" cell
		recyclerImagesReview.setAdapter(adapterReview = new MyAdapter(
				listReview, 1));
	}

	@Override
	protected void initializingData() {
		// Loads the book once the views exist; the response fills book and listFace.
		executeAsyncTask(new MyAsyncTask(getActivity()));
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// The toolbar forward action deletes the book, and the screen closes when the delete
		// succeeds.
		executeAsyncTask(new DeleteAsyncTask(getActivity()));
	}

	// -------------------------------------------------------------------------
	/**
	 * 选择图书分类
	 * 
	 * @param view
	 */
	public void onClickCategory(View view) {
		// Request code 2 is handled in onActivityResult, which reads the base and sub category.
		startActivity(ActivitySelectorCategory.class, 2,
				new Bundle());
	}

	/**
	 * 选择标签
	 * 
	 * @param view
	 */
	public void onClickLabel(View view) {
		Bundle bundle = new Bundle();
		// Passes the current selection so the selector can start from it; the result returns under
		// request code 3.
		bundle.putParcelableArrayList("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", listLabelSelected);
		startActivity(ActivitySelectorLabel.class, 3,
				bundle);
	}

	public void onClickPositive(View view) {
		// Both levels are required because SubmitAsyncTask reads subCategory.getId().
		if (baseCategory == null || subCategory == null) {
			alert("请选择图书分类");
			return;
		}

		String node = editNode.getText().toString().trim();
		// The trimmed note reaches SubmitAsyncTask as params[0].
		executeAsyncTask(new SubmitAsyncTask(getActivity()), node);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored, except request code 4. For that code the screen
		// closes with RESULT_CANCELED and resume type 17427.
		if (resultCode != RESULT_OK) {
			if(requestCode == 4){
				Intent intent = new Intent();
				intent.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			return;
		}

		///////////////////////////////////////////////////////////////////////
		switch (requestCode) {
		case 2: {
			// 图书分类
			if (data.hasExtra("com.dalvoro.framework.common.PARAM_0")) {
				// Each level is replaced only when its extra is present; a missing extra keeps the
				// previous choice.
				baseCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_0");
			}
			if (data.hasExtra("com.dalvoro.framework.common.PARAM_1")) {
				subCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
			}
			// Rebuilds the text from empty, for example base "Fiction" and sub "Sci-fi" give
			// "Fiction -> Sci-fi".
			editCategory.setText("");
			if (baseCategory != null) {
				editCategory.append(baseCategory.getName());
			}
			if (subCategory != null) {
				editCategory.append(" -> " + subCategory.getName());
			}
		}
			break;
		case 3:
			{
				// 标签
				List<BookLabel> listLabels = data.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");
				// The returned list replaces the whole selection rather than adding to it.
				if(!listLabelSelected.isEmpty()){
					listLabelSelected.clear();
				}
				if(!listLabels.isEmpty()){
					listLabelSelected.addAll(listLabels);
				}
				
				updateLabelView();
			}
			break;
		// Records the captured file path and sets resume code 17427. onResume runs after
		// onActivityResult and uses both to load the new image.
		case 17424:
			// 拍照
			selectedImagePath = getImageNameCapture();
			///////////////////////////////////////////////////////////////////////////////////////////////////
			setResumeUpdateTypeCode(17427);
			///////////////////////////////////////////////////////////////////////////////////////////////////
			break;
		// For request code 4 the screen closes with RESULT_OK and passes resume type 17427 on to
		// its caller.
		case 4:
			{
				Intent intent = new Intent();
				intent.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		// The gallery returns a content URI, which is turned into a file path before the same
		// resume code is set.
		case 17417:
			// 从相册选择
			selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
			///////////////////////////////////////////////////////////////////////////////////////////////////
			setResumeUpdateTypeCode(17427);
			///////////////////////////////////////////////////////////////////////////////////////////////////
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		///////////////////////////////////////////////////////////////////////////////////////////////////
		if (resumeUpdateTypeCode() == 17427) {
			executeAsyncTask(new RequestAsyncTask() {
				@Override
				protected HttpResponse doInBackground(String... params) {
					if (selectedImageType == IMAGE_TYPE_REVIEW) {
						//压缩图片
						compressImage(selectedImagePath);
						
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(HttpResponse response) {
					dismissLoading();
					if (selectedImageType == IMAGE_TYPE_REVIEW) {
						//更新显示图片
						if (selectedImagePosition != -1) {
							listReview.set(selectedImagePosition, selectedImagePath);
							selectedImagePosition = -1;
						} else {
							listReview.add(selectedImagePath);
						}
					}
					adapterReview.notifyDataSetChanged();
				}
	
				@Override
				protected void onPreExecute() {
					showLoading();
				}
			});
		}
	}

	// -------------------------------------------------------------------------
	class MyAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's list, so the adapter sees changes without being
		 * rebuilt.
		 */
		List<String> listData;
		/**
		 * Type 1 shows one cell per path plus a trailing add cell; type 0 shows a single cell.
		 */
		int type;

		public MyAdapter(List<String> listData, int type) {
			this.listData = listData;
			this.type = type;
		}

		@Override
		public int getCount() {
			// For type 1 with 3 paths the count is 4, and the cell at index 3 is the add cell.
			switch (type) {
			case 1:
				return listData.size() + 1;
			case 0:
				return 1;
			default:
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// getView reads items only at positions below listData.size(), so the add cell never
			// reaches this.
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_recycleview_image, parent, false);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.id_0);

			// Clears the picture left by a recycled view before the new one is set.
			imageView.setImageDrawable(null);
			
			switch (type) {
			case 0:
				if (position < listData.size()) {
					getImageLoader().displayImage(
							UtilUriMatcher.ResourcesScheme.FILE
									.wrap((String) getItem(position)),
							imageView);
				}
				break;
			case 1:
				// ///////////////////////////////////////////////////////////////////////
				if (position < listData.size()) {
					// The local path is wrapped as a file URI for the image loader.
					getUtilImageLoader().displayImage(
							UtilUriMatcher.ResourcesScheme.FILE.wrap(position < listData
									.size() ? listData.get(position) : null),
							imageView);
				}
				// ///////////////////////////////////////////////////////////////////////
				else {
					// 最后一格显示添加图片
					getImageLoader().cancelDisplayTask(imageView);
					// The pending load is cancelled first, so a late load meant for a recycled
					// view cannot cover the add icon.
					imageView
							.setImageDrawable(new BitmapDrawable(
									getResources(), bitmapCapture));
				}
				// ///////////////////////////////////////////////////////////////////////
				break;
			}
			return convertView;
		}
	}

	// -------------------------------------------------------------------------
	class MyAsyncTask extends RequestAsyncTaskDialog {
		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());
			try {
				// Fetches the book for the signed-in account on the background thread.
				HttpResponse response = request.getMyBookById(getAccount()
						.getId(), bookId);

				if (response.isSuccess()) {
					JSONObject jsonObject = response.getJsonData();
					// book is written here on the worker thread and is read again only after the
					// task finishes.
					book = getJSONSerializer().deSerialize(jsonObject,
							FloatBook.class);
					// --------------------------------------------------------------
					if (book.getImageFace() != null) {
						listFace.add(Util.wrapImageUrl(book.getImageFace()));
					}
				}

				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				FloatBook b = book;
			}
		}
	}

	// -------------------------------------------------------------------------
	class SubmitAsyncTask extends RequestAsyncTaskDialog {
		public SubmitAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			// An empty note is sent as null rather than as an empty string.
			String node = params[0];
			if ("".equals(node)) {
				node = null;
			}

			RequestBook request = new RequestBook(getActivity());
			try {
				// Only the sub category id is sent; the base category serves only as the check in
				// onClickPositive. All review paths in listReview go with the request.
				return request.updateBookInformation(getAccount().getId(),
						bookId, // BOOK
						null,
						subCategory.getId(), // BOOKCATEGORY
						getLabelId(), // BOOKLABELS
						node, // BOOKEXPRESSION
						listReview);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				if (result.getMessage() != null) {
					MyToast.send(getActivity(), result.getMessage());
				}

				// Closes only on success; on failure the screen stays open with the user's input.
				setResult(RESULT_OK);
				finish();
			}
		}

		/**
		 * Returns null for null. Otherwise it uses Integer.valueOf, which throws
		 * NumberFormatException for non-numeric text.
		 */
		Integer getWord(String sword) {
			if (sword == null) {
				return null;
			} else {
				return Integer.valueOf(sword);
			}
		}

		/**
		 * Gives the selected label ids in selection order, or null when no label is chosen.
		 */
		List<String> getLabelId() {
			if (listLabelSelected != null && !listLabelSelected.isEmpty()) {
				List<String> listIds = new ArrayList<String>();
				for (BookLabel label : listLabelSelected) {
					listIds.add(label.getId());
				}
				return listIds;
			} else {
				return null;
			}
		}
	}

	// -------------------------------------------------------------------------
	class DeleteAsyncTask extends RequestAsyncTaskDialog {
		public DeleteAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());
			try {
				// Deletes by account id and bookId, and any exception becomes an error response.
				return request
						.deleteBook(getAccount().getId(), bookId);
			} catch (Exception e) {
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	// -------------------------------------------------------------------------
	public void confirmSelectImage(final int position) {
		// The bottom sheet is wrapped in a DialogGeneratorFragment. Each button gets that fragment
		// through MyOnClickListener and dismisses it with getInitParams(0). The actions read
		// selectedImagePosition, not the position argument.
		BottomSheetDialog dialog = new BottomSheetDialog(this,
				R.style.Material_App_BottomSheetDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_confirm_update_image, new LinearLayout(this),
				true);
		dialog.setContentView(view);
		dialog.setCancelable(true);

		DialogGeneratorFragment fragment = DialogGeneratorFragment
				.newInstance(dialog);

		// 大图浏览
		((MyFontTextView) view.findViewById(R.id.id_0))
				.setOnClickListener(new MyOnClickListener<DialogFragment>(
						fragment) {
					@Override
					public void onClick(View v) {
						// Opens the viewer on the list chosen by selectedImageType, starting at
						// selectedImagePosition, and then clears the position.
						getInitParams(0).dismiss();
						///////////////////////////////////////////////////////
						Bundle bundle = new Bundle();
						switch (selectedImageType) {
						case IMAGE_TYPE_FACE:
							bundle.putStringArrayList(
									"com.dalvoro.framework.common.ARRAYLIST", listFace);
							break;
						case IMAGE_TYPE_REVIEW:
							bundle.putStringArrayList(
									"com.dalvoro.framework.common.ARRAYLIST",
									listReview);
							break;
						}

						bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION",
								selectedImagePosition);

						// ///////////////////////////////////////////////////////////////////////////////////////////////////
						startActivity(ActivityFullScreenImageViewer.class,
								bundle);
						// ///////////////////////////////////////////////////////////////////////////////////////////////////

						selectedImagePosition = -1;
					}
				});

		// 拍照
		((MyFontTextView) view.findViewById(R.id.id_1))
				.setOnClickListener(new MyOnClickListener<DialogFragment>(
						fragment) {
					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();
						// Starts the camera with a newly generated file name for the captured
						// image.
						startActivityForImageCapture(genImageNameCapturePathImagePool());
					}
				});

		// 从相册选择
		((MyFontTextView) view.findViewById(R.id.id_2))
				.setOnClickListener(new MyOnClickListener<DialogFragment>(
						fragment) {
					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();

						// Any image type through ACTION_GET_CONTENT, shown in a chooser; the
						// result comes back under request code 17417.
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);

						String text = getString(R.string.string_select_image);
						Intent wrapperIntent = Intent.createChooser(intent,
								text);
						startActivityForResult(wrapperIntent,
								17417);
					}
				});

		// 删除
		((MyFontTextView) view.findViewById(R.id.id_3))
				.setOnClickListener(new MyOnClickListener<DialogFragment>(
						fragment) {
					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();

						// ///////////////////////////////////////////////////////////////////////////////////////////////////
						if (selectedImageType == IMAGE_TYPE_REVIEW) {
							listReview.remove(selectedImagePosition);
							adapterReview.notifyDataSetChanged();
						}
						// ///////////////////////////////////////////////////////////////////////////////////////////////////
						selectedImagePosition = -1;
					}
				});

		// 取消
		MyFontTextView textView = ((MyFontTextView) view
				.findViewById(R.id.id_nagetive));
		// A custom background is applied only when a resource id greater than 0 is set.
		if (resBtBgSelectImageNegative > 0) {
			textView.setBackgroundResource(resBtBgSelectImageNegative);
		}

		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(
				fragment) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				// Cancelling clears the position, so a later pick from the add cell appends
				// instead of replacing.
				selectedImagePosition = -1;
			}
		});
		// ---------------------------------------------------------------------
		// 显示
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", fragment);
	}

	// -------------------------------------------------------------------------
	void updateLabelView() {
		// 显示
		editLabel.setText("");
		// Joins label names with commas: the first name starts the buffer and each later name adds
		// ",name", so [A, B, C] gives "A,B,C". With no labels the field stays empty.
		if (!listLabelSelected.isEmpty()) {
			StringBuffer sb = null;
			for (BookLabel label : listLabelSelected) {
				if (sb == null) {
					sb = new StringBuffer(label.getName());
					continue;
				}
				sb.append(String.format(",%1$s", label.getName()));
			}
			editLabel.append(sb.toString());
		}
	}

	/**
	 * Makes the field read-only and unable to take focus or taps.
	 */
	void disableEditText(MyFontMaterialEditText editText) {
		editText.setEnabled(false);
		editText.setFocusable(false);
		editText.setClickable(false);
	}
}
