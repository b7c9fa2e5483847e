/*
 * Runs the screen for adding a new book: cover and review image grids, text fields, an ISBN lookup
 * that can prefill fields, category and label pickers, and submission. Picking an image is spread
 * over several steps that share selectedImageType, selectedImagePosition and selectedImagePath:
 * the bottom-sheet dialog sets them, onActivityResult stores the path and a resume marker, and
 * onResume compresses the file in the background before adding it to the right list or replacing
 * an entry. Each ISBN edit cancels the previous lookup task, which is kept in the edit box's view
 * tag. Submission checks three fields, cleans the price, and passes nine strings in a fixed order
 * to SubmitAsyncTask, which turns empty strings into nulls and converts types before the request.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.BookLabel;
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
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;
import java.util.List;

// 新增图书
public class ActivityBookRoomMineNewBook extends BaseActivity {
	/**
	 * Cover grid. Its adapter always reports one cell, so it shows either the first cover path or
	 * the camera icon.
	 */
	@InjectId(id = R.id.id_0)
	GridView recyclerImagesFace;
	@InjectId(id = R.id.id_1)
	MyFontMaterialEditText editName;
	@InjectId(id = R.id.id_2)
	MyFontMaterialEditText editISBN;
	@InjectId(id = R.id.id_3)
	MyFontMaterialEditText editWriter;
	@InjectId(id = R.id.id_4)
	MyFontMaterialEditText editPublisher;
	@InjectId(id = R.id.id_5)
	MyFontMaterialEditText editPublicDate;
	@InjectId(id = R.id.id_6)
	MyFontMaterialEditText editPrice;
	@InjectId(id = R.id.id_7)
	MyFontMaterialEditText editWord;
	@InjectId(id = R.id.id_8)
	MyFontMaterialEditText editDecription;
	@InjectId(id = R.id.id_9)
	MyFontMaterialEditText editCategory;
	/**
	 * Review-image grid. It shows one cell per path plus a trailing camera cell for adding an
	 * image.
	 */
	@InjectId(id = R.id.id_10)
	GridView recyclerImagesReview;
	@InjectId(id = R.id.id_11)
	MyFontMaterialEditText editLabel;
	@InjectId(id = R.id.id_12)
	MyFontMaterialEditText editNode;

	@InjectId(id = R.id.id_positive)
	MyFontActionProcessButton button;
	
	/**
	 * Camera icon for the "add" cell in both grids. It is rendered in onCreate before the adapters
	 * can call getView.
	 */
	Bitmap bitmapCapture;
	MyAdapter adapterFace;
	MyAdapter adapterReview;
	
	// 图片，类型，位置，用于操作选定的图片
	String selectedImagePath;
	int selectedImageType;
	/**
	 * A value of -1 means the next chosen image is appended. Any other value is the index of the
	 * image to view, delete or replace, and it is reset to -1 after each of those actions.
	 */
	int selectedImagePosition = -1;

	public static final int IMAGE_TYPE_FACE = 1;
	public static final int IMAGE_TYPE_REVIEW = 2;
	/**
	 * Local image file paths, sent as they are by addNewBook. listFace must not be empty for
	 * submission to go ahead.
	 */
	ArrayList<String> listFace = new ArrayList<String>();
	ArrayList<String> listReview = new ArrayList<String>();

	/**
	 * Replaced as a whole by each label picker result. Only the ids of its labels are sent,
	 * through getLabelId.
	 */
	ArrayList<BookLabel> listLabelSelected = new ArrayList<>();
	ArrayList<BookCategory> listBookCategory = new ArrayList<BookCategory>();
	/**
	 * Set from the request code 2 result. Either may stay null, which sends a null id.
	 */
	BookCategory baseCategory;
	BookCategory subCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 生成相机图标
		bitmapCapture = getUtilBitmap().genRenderingIcon(R.drawable.ic_add_a_photo_black_48dp, getResources().getColor(R.color.color_image_gray));
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_newbook);
		// Injection runs after setContentView so the annotated ids resolve against the inflated
		// layout.
		Injector.injecting(this);
		recyclerImagesFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedImageType = IMAGE_TYPE_FACE;
				// 判断是点选图片还是点击添加
				if (position < listFace.size()) {
					selectedImagePosition = position;
					confirmSelectImage(position);
				} else {
					selectedImagePosition = -1;
					confirmSelectImage();
				}
			}
		});
		recyclerImagesReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedImageType = IMAGE_TYPE_REVIEW;
				if (position < listReview.size()) {
					selectedImagePosition = position;
					confirmSelectImage(position);
				} else {
					selectedImagePosition = -1;
					confirmSelectImage();
				}
			}
		});
		// Type 0 gives the one-cell cover layout and type 1 gives the list-plus-add layout, as
		// chosen in getCount.
		recyclerImagesFace.setAdapter(adapterFace = new MyAdapter(listFace, 0));
		recyclerImagesReview.setAdapter(adapterReview = new MyAdapter(listReview, 1));
		// 分类编辑框不可点击
		editCategory.setClickable(false);

		// 获取跳转信息
		Bundle bundle = getIntent().getExtras();
		// The ISBN is prefilled before the TextWatcher below is attached, so an ISBN passed in the
		// Intent does not start a lookup by itself.
		if (bundle != null) {
			if (bundle.containsKey(Constants.EXTRA_PARAM.ISBN)) {
				editISBN.setText(bundle.getString(Constants.EXTRA_PARAM.ISBN));
			}
		}

		// ISBN编辑框实时输入修改侦听
		editISBN.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank text starts no lookup and leaves any running task as it is.
				if ("".equals(s.toString().trim())) {
					return;
				}
				String string = s.toString().trim();
				Mylog.info(string);
				// 获取已经存在的aysncTask，如果有则清理掉
				MatchingISBN matchingISBN = (MatchingISBN) editISBN.getTag(R.id.id_00);
				if (matchingISBN != null) {
					matchingISBN.cancel(true);
				}
				// 设置新的aysncTask
				executeAsyncTask(matchingISBN = new MatchingISBN(string));
				editISBN.setTag(R.id.id_00, matchingISBN);
			}
		});

	}

	@Override
	protected void initializingData() {
	}

	class MyAdapter extends BaseAdapter {
		List<String> listData;
		int type;

		public MyAdapter(List<String> listData, int type) {
			super();
			this.listData = listData;
			this.type = type;
		}

		@Override
		public int getCount() {
			// Example: with 2 review paths the review grid returns 3 cells. The cover grid returns
			// 1 however many covers exist.
			int count = 0;
			switch (type) {
			case 0: // 封面
				count = 1;
				break;
			case 1: // 书评图片
				count = listData.size() + 1;
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// getView calls this only for positions below the list size. The camera cell has no
			// item.
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_image, parent, false);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
			// Clears the recycled view's old image so it does not flash before the new load
			// finishes.
			imageView.setImageDrawable(null);
			if (position < listData.size()) {
				// The stored value is a plain file path, so it is wrapped into a file-scheme URI
				// for the image loader.
				getImageLoader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap((String) getItem(position)), imageView);
			} else {
				// 相机图标
				getImageLoader().cancelDisplayTask(imageView);
				imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapCapture));
			}
			return convertView;
		}
	}

	// 图书封面点击
	public void onClickFace(View view) {
	}

	public void confirmSelectImage(int position) {
		// Bottom sheet with view, capture, gallery, delete and cancel actions. Each action first
		// dismisses the dialog through the fragment passed into its listener, available as
		// getInitParams(0).
		BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_update_image, new LinearLayout(this), true);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		final DialogGeneratorFragment fragment = DialogGeneratorFragment.newInstance(dialog);
		// 查看大图
		MyFontTextView textView = (MyFontTextView) dialogView.findViewById(R.id.id_0);
		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
			@Override
			public void onClick(View view) {
				// The viewer gets the whole list for the current image type and the tapped index.
				getInitParams(0).dismiss();
				Bundle bundle = new Bundle();
				switch (selectedImageType) {
				case IMAGE_TYPE_FACE:
					bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listFace);
					break;
				case IMAGE_TYPE_REVIEW:
					bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listReview);
					break;
				}
				bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", selectedImagePosition);
				startActivity(ActivityFullScreenImageViewer.class, bundle);
				// 复位
				selectedImagePosition = -1;
			}
		});
		// 拍照
		textView = (MyFontTextView) dialogView.findViewById(R.id.id_1);
		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
			@Override
			public void onClick(View view) {
				getInitParams(0).dismiss();
				// 拍照temp文件名称
				String imageNameCapture = genImageNameCapturePathImagePool();
				startActivityForImageCapture(imageNameCapture);
			}
		});
		// 相册
		textView = (MyFontTextView) dialogView.findViewById(R.id.id_2);
		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
			@Override
			public void onClick(View view) {
				getInitParams(0).dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				String title = getString(R.string.string_select_image);
				// Request code 17417 is matched in onActivityResult to turn the returned URI into
				// a file path.
				startActivityForResult(Intent.createChooser(intent, title), 17417);
			}
		});
		// 删除
		textView = (MyFontTextView) dialogView.findViewById(R.id.id_3);
		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
			@Override
			public void onClick(View view) {
				getInitParams(0).dismiss();
				// Removes by the index stored when the image cell was tapped. This dialog opens
				// with that index only for existing images.
				switch (selectedImageType) {
				case IMAGE_TYPE_FACE:
					listFace.remove(selectedImagePosition);
					adapterFace.notifyDataSetChanged();
					break;
				case IMAGE_TYPE_REVIEW:
					listReview.remove(selectedImagePosition);
					adapterReview.notifyDataSetChanged();
					break;
				}
				// 复位
				selectedImagePosition = -1;
			}
		});
		// 取消
		textView = (MyFontTextView) dialogView.findViewById(R.id.id_nagetive);
		// The inherited background resource is applied only when it is set to a positive id.
		if (resBtBgSelectImageNegative > 0) {
			textView.setBackgroundResource(resBtBgSelectImageNegative);
		}
		textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
			@Override
			public void onClick(View view) {
				getInitParams(0).dismiss();
				// 复位
				selectedImagePosition = -1;
			}
		});
		// Shows the fragment under this tag, only if the activity is active.
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", fragment);
	}

	// ISBN匹配，自动填充信息
	class MatchingISBN extends RequestAsyncTask {
		Book book;

		public MatchingISBN(String isbn) {
			this.isbn = isbn;
		}

		String isbn;

		@Override
		protected HttpResponse doInBackground(String... arg0) {
			// A task cancelled before it starts skips the network call entirely.
			if (isCancelled()) {
				return null;
			}
			RequestBook request = new RequestBook(getActivity());
			try {
				// The lookup is keyed by the current account id and the trimmed ISBN. book stays
				// null unless the response succeeds.
				HttpResponse httpResponse = request.matchingISBN(getAccount().getId(), isbn);
				if (httpResponse.isSuccess()) {
					book = getJSONSerializer().deSerialize(httpResponse.getJsonData(), Book.class);
				}
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// A lookup superseded by a later keystroke shows no prompt, even if its request
			// finished.
			if (isCancelled()) {
				return;
			}
			if (result.isSuccess()) {
				// 确认修改信息
				confirmDialog("匹配到图书ISBN 要填充信息吗?", new DialogGenerator.DialogListenerConfirm() {
					@Override
					public boolean onClickConfirmPositive(View view) {
						// Only non-null fields of the matched book overwrite the form, so values
						// the user typed for missing fields are kept. Date and price go through
						// the format helpers, and word count is turned into text.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								if (book.getName() != null)
									editName.setText(book.getName());
								if (book.getAuthor() != null)
									editWriter.setText(book.getAuthor());
								if (book.getPublisher() != null)
									editPublisher.setText(book.getPublisher());
								if (book.getPublishDate() != null)
									editPublicDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
								if (book.getPrice() != null)
									editPrice.setText(getUtilString().formatBookPrice(book.getPrice()));
								if (book.getWords() != null)
									editWord.setText(String.valueOf(book.getWords()));
								if (book.getDescription() != null)
									editDecription.setText(book.getDescription());
								if (book.getCategory() != null)
									editCategory.setText(book.getCategory());
							}
						});
						return true;
					}

					@Override
					public boolean onClickConfirmNegative(View view) {
						return true;
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the label text from the selection. Example: labels "A" and "B" give "A,B", and an
	 * empty selection leaves the box empty.
	 */
	void updateLabelView() {
		editLabel.setText("");
		if (! listLabelSelected.isEmpty()) {
			StringBuffer stringBuffer = null;
			for (BookLabel bookLabel : listLabelSelected) {
				if (stringBuffer == null)
					stringBuffer = new StringBuffer(bookLabel.getName());
				else
					stringBuffer.append(String.format(",%1$s", bookLabel.getName()));
			}
			editLabel.append(stringBuffer.toString());
		}
	}

	/**
	 * 日期选择
	 * @param view
     */
	public void onClickDate(View view) {
		// The positive callback's first argument is a Long date, which is formatted into the
		// publish-date box.
		inputDate("出版日期", new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialogCustom, Object... objects) {
				editPublicDate.setText(getUtilDateTime().formatPublicDate((Long) objects[0]));
				return true;
			}

			@Override
			public boolean onClickInputNegative(DialogCustom dialogCustom) {
				return true;
			}
		});
	}

	/**
	 * 分类选择
	 * @param view
     */
	public void onClickCategory(View view) {
		// The result comes back as request code 2 and is handled in onActivityResult.
		startActivity(ActivitySelectorCategory.class, 2, new Bundle());
	}

	public void onClickLabel(View view) {
		Bundle bundle = new Bundle();
		// The current selection is passed along with request code 3, whose result replaces
		// listLabelSelected.
		bundle.putParcelableArrayList("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", listLabelSelected);
		startActivity(ActivitySelectorLabel.class, 3, bundle);
	}

	/**
	 * 点击按钮，开始提交请求
	 * @param view
     */
	public void onClickPositive(View view) {
		String name = editName.getText().toString().trim();
		String isbn = editISBN.getText().toString().trim();
		String writer = editWriter.getText().toString().trim();
		String publisher = editPublisher.getText().toString().trim();
		String publicDate = editPublicDate.getText().toString().trim();
		String price = editPrice.getText().toString().trim();
		String word = editWord.getText().toString().trim();
		String decription = editDecription.getText().toString().trim();
		String category = editCategory.getText().toString().trim();
		String node = editNode.getText().toString().trim();

		// 数据检验
		if (listFace.isEmpty()) {
			alert("请选择图书封面相片");
			return ;
		}
		if ("".equals(name)) {
			alert("请输入图书名称");
			return ;
		}
		if ("".equals(isbn)) {
			alert("请输入图书ISBN (无则填0 或 无)");
			return ;
		}
		// 价格清理
		if (price.contains(" ")) {
			price = price.replace(" ", "");
		}
		if (price.contains("元")) {
			price = price.replace("元", "");
		}
		if (price.contains("¥")) {
			price = price.replace("¥", "");
		}
		// The order of these arguments must match the indexes read in
		// SubmitAsyncTask.doInBackground. Category text is not sent; the category ids come from
		// baseCategory and subCategory.
		executeAsyncTask(new SubmitAsyncTask(getActivity()), name, isbn, writer, publisher, publicDate, price, word, decription, node);
	}

	/**
	 * Sends the new book using the form strings, the selected categories and labels, and both
	 * image lists. On success it closes the screen with RESULT_OK.
	 */
	class SubmitAsyncTask extends RequestAsyncTaskDialog {

		public SubmitAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			String name = params[0];
			String isbn = params[1];
			String writer = params[2];
			String publisher = params[3];
			String publicDate = params[4];
			String price = params[5];
			String word = params[6];
			String decription = params[7];
			String node = params[8];

			// 空值处理
			// 转化为后台允许为空的参数
			if ("".equals(name)) {
				name = null;
			}
			if ("".equals(isbn)) {
				isbn = null;
			}
			if ("".equals(writer)) {
				writer = null;
			}
			if ("".equals(publisher)) {
				publisher = null;
			}
			if ("".equals(publicDate)) {
				publicDate = null;
			}
			if ("".equals(price)) {
				price = null;
			}
			if ("".equals(word)) {
				word = null;
			}
			if ("".equals(decription)) {
				decription = null;
			}
			if ("".equals(node)) {
				node = null;
			}

			// 类型转换
			Integer baseCategoryId = null;
			Integer subCategoryId = null;
			if (baseCategory != null) {
				baseCategoryId = baseCategory.getId();
			}
			if (subCategory != null) {
				subCategoryId = subCategory.getId();
			}
			RequestBook request = new RequestBook(getActivity());
			try {
				// The date, price and word converters run inside the try. A parse failure, such as
				// non-numeric text in the price, is therefore returned as an exception response
				// instead of being thrown.
				HttpResponse httpResponse = request.addNewBook(getAccount().getId(), name, isbn, writer, publisher, getDate(publicDate),
						getPrice(price), getWord(word), decription, baseCategoryId, subCategoryId, getLabelId(), node, listFace, listReview);
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse httpResponse) {
			super.onPostExecute(httpResponse);
			// On success, any server message is shown as a toast, and the caller gets RESULT_OK
			// before the activity finishes.
			if (httpResponse.isSuccess()) {
				if (httpResponse.getMessage() != null)
					MyToast.send(getActivity(), httpResponse.getMessage());
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		Long getDate(String publicDate) {
			if (publicDate == null)
				return null;
			return getUtilDateTime().parsePublicDate(publicDate);
		}

		Double getPrice(String price) {
			if (price == null)
				return null;
			// Example: "25.00" parses to 25.0. Text left after the cleanup in onClickPositive that
			// is not a number throws here.
			return Double.parseDouble(price);
		}

		List<String> getLabelId() {
			// No selected labels sends null rather than an empty list.
			if (listLabelSelected == null || listLabelSelected.isEmpty())
				return null;
			List<String> list = new ArrayList<>();
			for (BookLabel bookLabel : listLabelSelected) {
				list.add(bookLabel.getId());
			}
			return list;
		}

		Integer getWord(String word) {
			if (word == null)
				return null;
			// Word count must be a whole number, since text like "12.5" throws.
			return Integer.valueOf(word);
		}
	}


	/**
	 * Fetches the category list. On success it appends the results to listBookCategory without
	 * clearing entries already there.
	 */
	class MyAsyncTask extends RequestAsyncTaskDialog {

		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		List<BookCategory> categorys;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());
			try {
				HttpResponse httpCategory = request.getCategory();
				if (httpCategory.isSuccess()) {
					categorys = getJSONSerializer().deSerialize(httpCategory.getJsonDataList(), BookCategory.class);
				}
				return httpCategory;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				listBookCategory.addAll(categorys);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the selection fields keep their values.
		if (resultCode != Activity.RESULT_OK)
			return ;
		switch (requestCode) {
		// 相机拍摄图片插入
		case 17424:
			// Both image sources store a file path and set marker 17427, which onResume checks to
			// start the compress-and-insert step.
			selectedImagePath = getImageNameCapture();
			setResumeUpdateTypeCode(17427);
			break;
		// 相册选择图片路径
		case 17417:
			selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
			setResumeUpdateTypeCode(17427);
			break;
		// Each category is overwritten only when its extra is present. The text is rebuilt as
		// "Base -> Sub", or as the base name alone when there is no subcategory.
		case 2:
			if (data.hasExtra("com.dalvoro.framework.common.PARAM_0"))
				baseCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_0");
			if (data.hasExtra("com.dalvoro.framework.common.PARAM_1"))
				subCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
			editCategory.setText("");
			if (baseCategory != null)
				editCategory.append(baseCategory.getName());
			if (subCategory != null)
				editCategory.append(String.format(" -> %1$s", subCategory.getName()));
			break;
		case 3:
			List<BookLabel> bookLabelList = data.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");
			// The selection is replaced, not merged, with the labels returned by the picker.
			if (! listLabelSelected.isEmpty())
				listLabelSelected.clear();
			if (! bookLabelList.isEmpty())
				listLabelSelected.addAll(bookLabelList);
			updateLabelView();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// compressImage runs in doInBackground, and onPostExecute then updates and refreshes only
		// the grid of selectedImageType, so that field must not change between the two steps.
		if (resumeUpdateTypeCode() == 17427) {
			// The file at selectedImagePath is compressed off the main thread. Then the path
			// replaces the entry at selectedImagePosition, or is appended when that is -1.
			// Example: a replaced cover sets index 0, while a new review image grows the list and
			// shifts the camera cell right.
			executeAsyncTask(new RequestAsyncTask() {
				protected HttpResponse doInBackground(String... param) {
					compressImage(selectedImagePath);
					return null;
				}
				
				protected void onPostExecute(HttpResponse result) {
					switch (selectedImageType) {
					case IMAGE_TYPE_FACE:
						if (selectedImagePosition != -1) {
							listFace.set(selectedImagePosition, selectedImagePath);
							selectedImagePosition = -1; // 复位
						} else 
							listFace.add(selectedImagePath);
						adapterFace.notifyDataSetChanged();
						break;
					case IMAGE_TYPE_REVIEW:
						if (selectedImagePosition != -1) {
							listReview.set(selectedImagePosition, selectedImagePath);
							selectedImagePosition = -1; // 复位
						} else 
							listReview.add(selectedImagePath);
						adapterReview.notifyDataSetChanged();
						break;
					}
				}
			});
		}
	}
}
