/*
 * Shows one of the signed-in user's own books, found by the id passed in the launching intent, and
 * lets the user change its read, charge and floating state or delete it. onCreate reads the id,
 * initializingView inflates and injects the views and attaches listeners, and initializingData
 * runs MyAsyncTask. That task fetches the book, its snapshot images, its labels and its latest
 * comment, then fills the views and sets the shared book field. The two grid adapters, the toolbar
 * popup and the click handlers all read that field. Screens started with request code 17446 that
 * return RESULT_OK set code 17427, and onPostResume then reloads the data.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookImage;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.widget.CheckBox;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBookInformationMine extends BaseActivity {
	@JSONEntity
	public static class MyComment extends Comment {
		@JSONField(name = "userId")
		String commentUserId;
		@JSONField(name = "userName")
		String commentUserName;
		@JSONField(name = "headImg")
		String commentUserHeader;
	}

	@InjectId(id = R.id.id_root)
	ViewFrameLayoutStretch frameLayoutStretch;

	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView textRightButton;

	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;

	@InjectId(id = R.id.id_0)
	MyFontTextView textName;
	@InjectId(id = R.id.id_1)
	MyFontTextView textInfoFloating;
	@InjectId(id = R.id.id_2)
	ImageView imageBookFace;
	@InjectId(id = R.id.id_3)
	MyFontTextView textISBN;
	@InjectId(id = R.id.id_4)
	MyFontTextView textAuthor;
	@InjectId(id = R.id.id_5)
	MyFontTextView textPrice;
	@InjectId(id = R.id.id_6)
	MyFontTextView textWords;
	@InjectId(id = R.id.id_7)
	MyFontTextView textPublisher;
	@InjectId(id = R.id.id_8)
	MyFontTextView textPublishDate;
	@InjectId(id = R.id.id_9)
	MyFontTextView textWantReader;
	@InjectId(id = R.id.id_10)
	MyFontTextView textCollect;
	@InjectId(id = R.id.id_11)
	MyFontTextView textCollectCity;
	@InjectId(id = R.id.id_12)
	MyFontTextView textCollectNearby;
	@InjectId(id = R.id.id_13)
	CheckBox checkHasRead;
	@InjectId(id = R.id.id_14)
	CheckBox checkHasCharge;
	@InjectId(id = R.id.id_15)
	MyFontTextView textDescription;
	@InjectId(id = R.id.id_16)
	MyFontTextView textCateory;
	@InjectId(id = R.id.id_17)
	ImageView imageComment;
	@InjectId(id = R.id.id_18)
	MyFontTextView textNode;
	@InjectId(id = R.id.id_19)
	ViewGridViewExpandHeight gridLabel;
	@InjectId(id = R.id.id_20)
	ViewGridViewExpandHeight gridBookFaceMine;

	@InjectId(id = R.id.id_21)
	MyFontTextView textButtonShare;

	/**
	 * Stays null when the intent had no extras. The share button checks for that case, but the
	 * other requests send it as it is.
	 */
	String bookId;
	/**
	 * Null until the first successful load and replaced on each reload. The adapters, the toolbar
	 * menu and the click handlers check it before use.
	 */
	FloatBook book;
	MyAdapterLabel mAdapterLabel;
	MyAdapterImageView mAdapterImage;

	/**
	 * Built on the first toolbar click and then reused, so the rows fixed at build time do not
	 * follow later changes to the book.
	 */
	PopupWindow rightMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookId = bundle.getString("com.dalvoro.framework.common.ID");
		}
		// Views must be injected first, because the load task writes to the injected fields when
		// it finishes.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_mine);
		Injector.injecting(this);
		getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp, R.color.color_text_white);
		mAdapterLabel = new MyAdapterLabel();
		mAdapterImage = new MyAdapterImageView();
		// Taps cannot toggle the boxes directly. They change only through setChecked, from the
		// load result and from onClickReadStatus.
		checkHasRead.setClickable(false);
		checkHasCharge.setClickable(false);

		gridBookFaceMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes every image URL plus the tapped index, so the viewer can open at that
				// image and page through the rest. The grid only has items once book is set,
				// because getCount returns 0 while it is null.
				ArrayList<String> urls = new ArrayList<>();
				for (BookImage im : book.getListFaceMyBook())
					urls.add(Util.wrapImageUrl(im.getName()));

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", urls);
				bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);
				startActivity(ActivityFullScreenImageViewer.class, bundle);
			}
		});
		textButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookId == null)
					return;

				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", bookId);
				startActivity(ActivityBookInformationMineSetFloating.class,
						17446, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask(getActivity()));
	}

	/**
	 * Loads the book with its images, labels and latest comment. doInBackground builds the book off
	 * the UI thread, and onPostExecute stores it in the shared book field on the UI thread.
	 */
	class MyAsyncTask extends RequestAsyncTaskDialog {
		/**
		 * Set only when the book request succeeds. It stays null if that request fails or throws.
		 */
		FloatBook loadedBook;

		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());
			RequestBookFloating requestFloating = new RequestBookFloating(getActivity());

			try {
				HttpResponse response = request.getMyBookById(getAccount().getId(), bookId);
				// A failed response is returned unchanged and leaves loadedBook null, so
				// onPostExecute skips all UI work.
				if (response.isSuccess()) {
					JSONObject json = response.getJsonData();
					FloatBook book = getJSONSerializer().deSerialize(
							json, FloatBook.class);
					JSONArray snap;
					// The snapshot and label arrays are optional. When present, they are appended
					// to the lists returned by the book's getters, so those getters must return
					// mutable, non-null lists.
					if (json.has("snapshot")) {
						snap = json.getJSONArray("snapshot");
						List<BookImage> listImage = getJSONSerializer()
								.deSerialize(snap, BookImage.class);
						if (listImage != null)
							book.getListFaceMyBook().addAll(listImage);
					}
					if (json.has("label")) {
						JSONArray label = json.getJSONArray("label");
						List<BookLabel> listAttribute = getJSONSerializer()
								.deSerialize(label, BookLabel.class);
						if (listAttribute != null)
							book.getListLabel().addAll(listAttribute);
					}

					// A failed comment request does not fail the load, and the book is still
					// shown. An exception thrown here goes to the catch below, which replaces the
					// whole response.
					HttpResponse responseComment = requestFloating.getLastCommentUser(book.getIsbn());
					if (responseComment.isSuccess()) {
						MyComment comment = getJSONSerializer().
								deSerialize(responseComment.getJsonData(), MyComment.class);
						if (comment != null && comment.commentUserId != null)
							book.getListComment().add(comment);
					}
					loadedBook = book;
				}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);

			if (response.isSuccess()) {
				book = loadedBook;
				if (book.getName() != null)
					textName.setText(book.getName());
				// textNode is written twice. The node text wins when both values are present: a
				// count of 5 and a node of "abc" show "abc".
				if (book.getCountComment() != null)
					textNode.setText(String.valueOf(book.getCountComment()));
				if (book.getNode() != null)
					textNode.setText(book.getNode());

				// The adapter is attached on the first load that has labels. After that, each load
				// only notifies it, so the grid also empties when a reload brings no labels. For
				// example, a first load with no labels attaches nothing, and a reload with 2
				// labels calls setAdapter.
				if (!book.getListLabel().isEmpty() || gridLabel.getAdapter() != null) {
					if (gridLabel.getAdapter() == null)
						gridLabel.setAdapter(mAdapterLabel);
					else
						mAdapterLabel.notifyDataSetChanged();
				}
				if (book.getChargeStatus() != null)
					checkHasCharge.setChecked(book.hasCharge());
				if (book.getReadStatus() != null)
					checkHasRead.setChecked(book.hasRead());

				if (book.getCategory() != null)
					textCateory.setText(book.getCategory());
				if (book.getDescription() != null)
					textDescription.setText(book.getDescription());

				if (book.getCountNearby() != null)
					textCollectNearby.setText(String.valueOf(book.getCountNearby()));
				if (book.getCountCity() != null)
					textCollectCity.setText(String.valueOf(book.getCountCity()));
				if (book.getCountCollect() != null)
					textCollect.setText(String.valueOf(book.getCountCollect()));
				if (book.getCountMindRead() != null)
					textWantReader.setText(String.valueOf(book.getCountMindRead()));

				if (book.getPublishDate() != null)
					textPublishDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
				if (book.getPublisher() != null)
					textPublisher.setText(book.getPublisher());
				if (book.getWords() != null)
					textWords.setText(String.valueOf(book.getWords()));
				// Two decimals plus the currency sign, so a price of 12.5 shows "12.50元".
				if (book.getPrice() != null)
					textPrice.setText(String.format("%1$.2f元", book.getPrice()));
				if (book.getAuthor() != null)
					textAuthor.setText(book.getAuthor());
				if (book.getIsbn() != null)
					textISBN.setText(book.getIsbn());

				// textFloating and linearFloating exist only after the toolbar popup has been
				// built, hence the null checks. The share button is made visible only in the
				// not-floating branch.
				if (book.isFloatingStatus()) {
					if (textFloating != null)
						textFloating.setText("取消分享");
					if (linearFloating != null)
						linearFloating.setVisibility(View.VISIBLE);
					textInfoFloating.setText(getFloatingInfo(book));
				} else {
					textButtonShare.setVisibility(View.VISIBLE);
					if (textFloating != null)
						textFloating.setText("立即分享");
					if (linearFloating != null)
						linearFloating.setVisibility(View.GONE);
				}

				// The placeholder is set first so a reload does not keep the previous cover while
				// the new one loads.
				imageBookFace.setImageResource(R.drawable.shape_color_image_loading);
				if (book.getImageFace() != null)
					getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), imageBookFace);

				if (!book.getListFaceMyBook().isEmpty() || gridBookFaceMine.getAdapter() != null) {
					if (gridBookFaceMine.getAdapter() == null)
						gridBookFaceMine.setAdapter(mAdapterImage);
					else
						mAdapterImage.notifyDataSetChanged();
				}

				// Only the first comment is shown. The cast holds because doInBackground only adds
				// MyComment instances.
				if (!book.getListComment().isEmpty()) {
					MyComment comment = (MyComment)book.getListComment().get(0);
					getUtilImageLoader().displayImageRoundWrapName(comment.commentUserHeader, imageComment, R.dimen.dimen_header_small);
					((View)imageComment.getParent()).findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
				}
				// 滚动到页面顶部
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						frameLayoutStretch.scrollToTop();
					}
				}, 200L);
			}
		}

		/**
		 * Builds a "|"-joined rent summary. A null or non-positive price becomes "免费", and a null
		 * or non-positive deposit becomes "|无需押金". For example, a price of 3.0, 7 days, a deposit
		 * of 0 and no renter sex give "3元|期限7天|无需押金".
		 */
		String getFloatingInfo(FloatBook book) {
			StringBuffer stringBuffer = new StringBuffer();
			if (book.getRentPrice() != null)
				stringBuffer.append(book.getRentPrice() > 0 ? String.format("%1$.0f元", book.getRentPrice())
						: "免费");
			else
				stringBuffer.append("免费");
			if (book.getRentDay() != null)
				stringBuffer.append(String.format("|期限%1$d天", book.getRentDay()));
			if (book.getRentDeposit() != null)
				stringBuffer.append(book.getRentDeposit() > 0 ? String.format("|押金%1$.0f元", book.getRentDeposit())
						: "|无需押金");
			else
				stringBuffer.append("|无需押金");

			if (book.getRenterSex() != null) {
				stringBuffer.append("|");
				stringBuffer.append(book.getRenterSexName());
			}

			return stringBuffer.toString();
		}
	}

	/**
	 * Reads the shared book on every call, and getCount returns 0 while book is null, so the
	 * adapter is harmless before data arrives.
	 */
	class MyAdapterLabel extends BaseAdapter {

		@Override
		public int getCount() {
			if (book == null)
				return 0;

			return book.getListLabel().size();
		}

		@Override
		public Object getItem(int position) {
			return book.getListLabel().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_book_information_mine_label, parent, false);

			BookLabel label = (BookLabel) getItem(position);
			MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_0);
			// A null name is shown as an empty string, so a recycled row does not keep its old
			// text.
			textView.setText(label.getName() == null ? "" : label.getName());

			return convertView;
		}
	}

	/**
	 * Backs the image grid with the book's snapshot list, read live from the shared book field.
	 */
	class MyAdapterImageView extends BaseAdapter {

		@Override
		public int getCount() {
			if (book == null)
				return 0;

			return book.getListFaceMyBook().size();
		}

		@Override
		public Object getItem(int position) {
			return book.getListFaceMyBook().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_bookface_image, parent, false);

			BookImage entity = (BookImage) getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
			// Reset to the placeholder first, so a recycled cell never shows another image while
			// its own loads.
			imageView.setImageResource(R.drawable.shape_color_image_loading);
			if (entity.getName() != null)
				getImageLoader().displayImage(Util.wrapImageUrl(entity.getName()), imageView);

			return convertView;
		}
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		// The menu needs a loaded book, because its rows depend on the floating status and the
		// floating count.
		if (book == null)
			return;

		if (rightMenuWindow == null) {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_book_information_mine, new LinearLayout(this), false);
			rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
			DisplayMetrics metric = getResources().getDisplayMetrics();
			// Width is 45% of the screen, so a 1080-pixel-wide display gives 486 pixels.
			rightMenuWindow.setWidth((int) (metric.widthPixels * 0.45));
			rightMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(view);
			rightMenuWindow.setFocusable(true);

			view.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(ActivityBookRoomMineNewBookZxing.class,
							17446);

					rightMenuWindow.dismiss();
				}
			});
			view.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("com.dalvoro.framework.common.ID", bookId);
					bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);

					startActivity(ActivityShareBookToFriend.class,
							17446, bundle);
					rightMenuWindow.dismiss();
				}
			});
			view.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postEnable(v);
					shareBookToMyFriends(bookId);
					rightMenuWindow.dismiss();
				}
			});

			// Kept in fields so onPostExecute and CancelBookFloatingAsyncTask can update this row
			// after the menu exists.
			linearFloating = (LinearLayout)view.findViewById(R.id.id_3);
			view.findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("com.dalvoro.framework.common.ID", bookId);
					startActivity(ActivityBookInformationMineSetFloating.class,
							17446, bundle);
					rightMenuWindow.dismiss();
				}
			});
			textFloating = (MyFontTextView) view.findViewById(R.id.id_5);
			if (book.isFloatingStatus()) {
				linearFloating.setVisibility(View.VISIBLE);
				textFloating.setText("取消租借");
			} else {
				textFloating.setText("立即分享");
			}
			textFloating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A floating book that already has one or more floating orders cannot be
					// cancelled, and the user only gets a toast. Otherwise the cancel task runs,
					// and a book that is not floating opens the floating setup screen instead.
					if (book.isFloatingStatus()) {
						if (book.getCountFloating() != null && book.getCountFloating() >= 1)
							MyToast.send(getActivity(), "已经生成分享订单的书不能取消租借");
						else
							postDelay(new Runnable() {
								@Override
								public void run() {
									executeAsyncTask(new CancelBookFloatingAsyncTask(getActivity()));
								}
							});
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("com.dalvoro.framework.common.ID", bookId);
						startActivity(ActivityBookInformationMineSetFloating.class,
								17446, bundle);
					}
					rightMenuWindow.dismiss();
				}
			});
			// The recycle row is shown and wired only when the floating count is above 0 when the
			// menu is first built.
			if (book.getCountFloating() != null && book.getCountFloating() > 0) {
				view.findViewById(R.id.id_6).setVisibility(View.VISIBLE);
				view.findViewById(R.id.id_7).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postDelay(new Runnable() {
							@Override
							public void run() {
								executeAsyncTask(new RecycleFloatingBookAsyncTask(getActivity()));
							}
						});
						rightMenuWindow.dismiss();
					}
				});
			}
			view.findViewById(R.id.id_8).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only after the user confirms. The negative callback does
					// nothing else.
					confirmDialog(R.string.string_confirm_delete,
							new DialogGenerator.DialogListenerConfirm() {
						@Override
						public boolean onClickConfirmPositive(View v) {
							executeAsyncTask(new DeleteAsyncTask(getActivity()));
							return true;
						}
						@Override
						public boolean onClickConfirmNegative(View v) {
							return true;
						}
					});
					rightMenuWindow.dismiss();
				}
			});

			rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		// A second tap on the toolbar button closes the open popup instead of showing it again.
		if (rightMenuWindow.isShowing())
			rightMenuWindow.dismiss();
		else {
			hideKeyboard(getCurrentFocus());
			rightMenuWindow.showAsDropDown(textRightButton);
		}
	}

	LinearLayout linearFloating;
	MyFontTextView textFloating;

	public void onClickReadStatus(View view) {
		if (book == null)
			return;

		// The box is toggled before the request is sent. For example, unchecked becomes checked
		// and READ_STATUS_READED is sent, and ReadAsyncTask flips it back if the request fails.
		checkHasRead.setChecked(!checkHasRead.isChecked());
		executeAsyncTask(new ReadAsyncTask(checkHasRead.isChecked()));
	}

	public void onClickChargeStatus(View v) {
		if (book == null)
			return;

		// The charge screen opens only when the status is not CHARGED, which includes a null
		// status, because equals is called on the constant.
		if (!FloatBook.CHARGE_STATUS_CHARGED.equals(book.getChargeStatus())) {
			Bundle bundle = new Bundle();
			bundle.putString("com.dalvoro.framework.common.ID", bookId);
			startActivity(ActivityBookInformationMineChargeFriend.class,
					17446,
					bundle);
		}
	}

	class ReadAsyncTask extends RequestAsyncTask {
		boolean isChecked;
		public ReadAsyncTask(boolean isChecked) {
			this.isChecked = isChecked;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());

			try {
				return request.setBookReadStatus(getAccount().getId(),
						bookId,
						isChecked ? FloatBook.READ_STATUS_READED : FloatBook.READ_STATUS_UNREAD);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			MyToast.sendTop(getActivity(), response);
			if (!response.isSuccess())
				checkHasRead.setChecked(!checkHasRead.isChecked());
			if (response.isSuccess()) {
				// RESULT_OK tells the screen that started this one that the book changed.
				setResult(RESULT_OK);
			}
		}
	}

	class DeleteAsyncTask extends RequestAsyncTaskDialog {

		public DeleteAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());

			try {
				return request.deleteBook(getAccount().getId(),
						bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				// Closes this screen after a successful delete, since the book is gone.
				finish();
			}
		}
	}

	class RecycleFloatingBookAsyncTask extends RequestAsyncTaskDialog {

		public RecycleFloatingBookAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			MyToast.sendTop(getActivity(), response);
			if (response.isSuccess()) {
				setResult(RESULT_OK);
			}
		}
	}

	class CancelBookFloatingAsyncTask extends RequestAsyncTaskDialog {

		public CancelBookFloatingAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());

			try {
				return request.cancelBookFloating(getAccount().getId(),
						bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				MyToast.sendTop(getActivity(), response);
				// The local status is updated so the menu toggle treats the book as not floating
				// without a reload. The menu views exist only once the popup has been built.
				book.setFloatStatus(FloatBook.FLOAT_STATUS_UNFLOAT);
				if (linearFloating != null)
					textFloating.setText("设为飘流书");
				if (linearFloating != null)
					linearFloating.setVisibility(View.GONE);
			}
		}
	}

	public void onClickComment(View v) {
		// postEnable runs before the null check, so a tap before the book loads reaches it without
		// opening anything.
		postEnable(v);
		if (book == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putString(Constants.EXTRA_PARAM.ISBN, book.getIsbn());
		startActivity(ActivityBookCommunity.class, 17446, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		// Every screen this activity starts for a result uses 17446. An OK result is passed up to
		// the caller and schedules a reload for the next resume.
		if (requestCode == 17446) {
			setResult(RESULT_OK);
			setResumeUpdateTypeCode(17427);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reloads the book through MyAsyncTask when onActivityResult has set code 17427.
		if (resumeUpdateTypeCode() == 17427) {
			initializingData();
		}
	}
}
