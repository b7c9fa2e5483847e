/*
 * Shows one book from an exchange or sale order and lets the user share it, cancel the deal or put
 * it up for rent again. onCreate reads the book ID, order ID and order type from the extras. It
 * builds the views, then runs MyAsyncTask. That task fetches the book and its last commenter in
 * the background and fills the views on the UI thread. The shared `book` field stays null until
 * that first load succeeds, so the toolbar menu, the comment click and the image adapter all check
 * it or depend on it. Results from the share and comment screens mark the page for a reload, which
 * onPostResume then runs.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 交换区-出售-图书信息页面<br/>
 * 综合了交换、出售的图书信息，可分享、取消交易或重新出租
 */
public class ActivityBookInformationExchangeSale extends BaseActivity {

	/**
	 * 图书信息
	 */
	FloatBook book;
	/**
	 * 交易订单的类型
	 */
	int orderType;
	/**
	 * 图书的ID
	 */
	String bookId;
	/**
	 * 订单ID
	 */
	String orderId;

	/**
	 * Built the first time the toolbar's right button is tapped and reused after that, so its menu
	 * items are set up only once.
	 */
	PopupWindow rightMenuWindow;
	@InjectId(id = R.id.id_root)
	ViewFrameLayoutStretch frameLayoutStretch;
	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;
	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView textRightButton;
	/**
	 * 封面图片
	 */
	@InjectId(id = R.id.id_2)
	ImageView imageBookFace;
	/**
	 * 图书名称
	 */
	@InjectId(id = R.id.id_0)
	MyFontTextView textName;
	/**
	 * 图书ISBN
	 */
	@InjectId(id = R.id.id_3)
	MyFontTextView textISBN;
	/**
	 * 图书作者
	 */
	@InjectId(id = R.id.id_4)
	MyFontTextView textAuthor;
	/**
	 * 图书价格
	 */
	@InjectId(id = R.id.id_5)
	MyFontTextView textPrice;
	/**
	 * 图书字数
	 */
	@InjectId(id = R.id.id_6)
	MyFontTextView textWords;
	/**
	 * 图书出版商
	 */
	@InjectId(id = R.id.id_7)
	MyFontTextView textPublisher;
	/**
	 * 图书出版时间
	 */
	@InjectId(id = R.id.id_8)
	MyFontTextView textPublishDate;
	/**
	 * 有多少人想读
	 */
	@InjectId(id = R.id.id_9)
	MyFontTextView textWantReader;
	/**
	 * 收藏
	 */
	@InjectId(id = R.id.id_10)
	MyFontTextView textCollect;
	/**
	 * 本城市收藏
	 */
	@InjectId(id = R.id.id_11)
	MyFontTextView textCollectCity;
	/**
	 * 附近收藏
	 */
	@InjectId(id = R.id.id_12)
	MyFontTextView textCollectNearby;
	/**
	 * 图书简介
	 */
	@InjectId(id = R.id.id_15)
	MyFontTextView textDescription;
	/**
	 * 分类
	 */
	@InjectId(id = R.id.id_16)
	MyFontTextView textCateory;
	/**
	 * 留言标签
	 */
	@InjectId(id = R.id.id_17)
	MyFontTextView textCommentLabel;
	/**
	 * 留言图片
	 */
	@InjectId(id = R.id.id_18)
	ImageView imageComment;
	/**
	 * 图书来源
	 */
	@InjectId(id = R.id.id_19)
	MyFontTextView textFrom;
	/**
	 * 来源地址
	 */
	@InjectId(id = R.id.id_20)
	MyFontTextView textAddress;
	/**
	 * 随书的图片
	 */
	@InjectId(id = R.id.id_21)
	ViewGridViewExpandHeight gridBookFaceTa;

	/**
	 * Created in initializingView but attached to the grid only once the loaded book has images;
	 * its count reads the shared `book` field.
	 */
	MyAdapterImageView mAdapterImage;

	/**
	 * 重新出租按钮
	 */
	@InjectId(id = R.id.id_22)
	MyFontTextView btReFloating;
	/**
	 * 出租信息布局
	 */
	LinearLayout linearFloating;
	/**
	 * 出租信息文字
	 */
	@InjectId(id = R.id.id_1)
	MyFontTextView textInfoFloating;
	MyFontTextView textFloating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras may be missing; then bookId and orderId stay null and orderType stays 0,
		// which falls into the default branch of the menu switch.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			bookId = bd.getString("com.dalvoro.framework.common.ID");
			orderId = bd
					.getString("com.dalvoro.framework.common.PARAM_0");
			orderType = bd.getInt("com.dalvoro.framework.common.PARAM_1");
		}

		// The views must be injected before initializingData starts the load, because the load's
		// onPostExecute writes into them.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_exchange_in);
		// inject
		Injector.injecting(this);

		// The adapter is not attached here. Attaching waits for onPostExecute so that an empty
		// grid is never given an adapter.
		getUtilBitmap()
				.setRightCompoundDrawable(textRightButton,
						R.drawable.ic_more_horiz_black_24dp,
						R.color.color_text_white);

		mAdapterImage = new MyAdapterImageView();
		gridBookFaceTa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The full list of wrapped image URLs is passed together with the tapped position.
				// For example, tapping the third of four images opens the viewer at index 2 with
				// all four URLs, so the user can swipe through the rest.
				ArrayList<String> listSource = new ArrayList<String>();
				for (BookImage faceBook : book.getListFaceMyBook()) {
					listSource.add(Util.wrapImageUrl(faceBook.getName()));
				}
				Bundle bd = new Bundle();
				bd.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST",
						listSource);
				bd.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);
				startActivity(ActivityFullScreenImageViewer.class, bd);
			}
		});
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask(getActivity()));
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// The menu actions need loaded book data, so taps before the first successful load are
		// ignored.
		if (book == null) {
			return;
		}
		if (rightMenuWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater
					.inflate(
							R.layout.dialog_book_information_exchange_sale,
							new LinearLayout(this), false);
			rightMenuWindow = new PopupWindow(this, null,
					R.style.Material_App_Dialog);

			// The popup takes 45% of the screen width; on a 1080-pixel-wide screen that is (int)
			// 486.0 = 486 pixels.
			rightMenuWindow.setWidth(
					(int) (getResources().getDisplayMetrics().widthPixels * 0.45));
			rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(contentView);
			rightMenuWindow.setFocusable(true);

			// 分享给好友
			contentView.findViewById(R.id.id_0).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Bundle bd = new Bundle();
							bd.putString("com.dalvoro.framework.common.ID", bookId);
							bd.putInt("com.dalvoro.framework.common.TYPE",
									1);
							// Request code 17446 is also used by onClickComment; onActivityResult
							// treats both returns the same way.
							startActivity(ActivityShareBookToFriend.class, 17446,
									bd);
							rightMenuWindow.dismiss();
						}
					});

			// 分享给我的好友
			MyFontTextView textShareFriends = (MyFontTextView) contentView
					.findViewById(R.id.id_1);
			textShareFriends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					postEnable(view);
					shareBookToMyFriends(bookId);
					rightMenuWindow.dismiss();
				}
			});

			// 取消交易，订单类型为5到8时不显示
			View vLine = contentView.findViewById(R.id.id_2);
			MyFontTextView textCancel = (MyFontTextView) contentView
					.findViewById(R.id.id_3);
			// orderType is read only here, while the popup is first built. Once the menu exists, a
			// later change to orderType, such as ReFloatAsyncTask setting it to 8, does not change
			// which items it shows.
			switch (orderType) {
				case 5:
				case 6:
				case 7:
				case 8:
					vLine.setVisibility(View.GONE);
					textCancel.setVisibility(View.GONE);
					// With the cancel row hidden, the share row becomes the last one, so it takes
					// the bottom-row background.
					textShareFriends
							.setBackgroundResource(R.drawable.selector_bt_dialog_bottom);
					break;
				default:
					textCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							postEnable(view);
							executeAsyncTask(new CancelAsyncTask(getActivity()));
							rightMenuWindow.dismiss();
						}
					});
					break;
			}

			rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_background_white_radio));
			rightMenuWindow
					.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		// The same button both opens and closes the menu. The keyboard is hidden before the menu
		// is shown.
		if (rightMenuWindow.isShowing()) {
			rightMenuWindow.dismiss();
		} else {
			hideKeyboard(getCurrentFocus());
			rightMenuWindow.showAsDropDown(textRightButton);
		}
	}

	public void onClickComment(View view) {
		postEnable(view);
		// postEnable runs before the null check, so it is applied even when the tap is ignored.
		if (book == null) {
			return;
		}
		Bundle bd = new Bundle();
		bd.putString(Constants.EXTRA_PARAM.ISBN, book.getIsbn());
		startActivity(ActivityBookCommunity.class, 17446,
				bd);// 去评论
	}

	public void onClickReFloating(View view) {
		executeAsyncTask(new ReFloatAsyncTask(getActivity()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 17446:
				// A successful share or comment marks this page for a reload and passes RESULT_OK
				// on to whichever screen opened this one.
				setResult(RESULT_OK);
				setResumeUpdateTypeCode(17427);
				break;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Trace: returning with RESULT_OK for 17446 stores 17427; when the activity resumes, this
		// check sees 17427 and calls initializingData again. This refreshes the counts and the
		// last commenter.
		if (resumeUpdateTypeCode() == 17427) {
			initializingData();
		}
	}

	/**
	 * 重新出租图书
	 *
	 */
	class ReFloatAsyncTask extends RequestAsyncTaskDialog {
		public ReFloatAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder mRequest = new RequestOrder(getActivity());
			try {
				// The request takes a list of order IDs, and here it holds exactly one: this
				// page's order.
				List<String> orderIds = new ArrayList<>();
				orderIds.add(orderId);
				HttpResponse response = mRequest.reFloatFloatingBooks(orderIds);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			// On success, orderType becomes 8, which is in the 5–8 range, and the re-rent button
			// is hidden. The button is only shown for type 5.
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				orderType = 8;
				btReFloating.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * 查询图书信息，加载页面数据
	 *
	 */
	class MyAsyncTask extends RequestAsyncTaskDialog {
		/**
		 * Written on the background thread and copied into the activity's `book` only after a
		 * successful response, so a failed reload keeps the previous book.
		 */
		FloatBook loadedBook;
		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());
			RequestBookFloating mRequestFloating = new RequestBookFloating(
					getActivity());
			try {
				// The response returned by the method is always this first request's. Its success
				// alone decides whether onPostExecute fills the page.
				HttpResponse response = mRequestBookRoom.getBookById(bookId);// 获取图书的信息

				if (response.isSuccess()) {
					// 解析图书信息
					JSONObject json = response.getJsonData();
					// The book is built on the background thread and assigned on the UI thread
					// in onPostExecute, where it is read along with the image adapter.
					FloatBook book = getJSONSerializer().deSerialize(json, FloatBook.class);
					loadedBook = book;
					// Snapshot images and labels are optional keys. Each list is appended only
					// when the key exists and deserialization gives a non-null list.
					if (json.has("snapshot")) {// 随书的图片
						List<BookImage> list = getJSONSerializer()
								.deSerialize(json.getJSONArray("snapshot"),
										BookImage.class);
						if (list != null) {
							book.getListFaceMyBook().addAll(list);
						}
					}
					if (json.has("label")) {// 标签
						List<BookLabel> list = getJSONSerializer().deSerialize(
								json.getJSONArray("label"), BookLabel.class);
						if (list != null) {
							book.getListLabel().addAll(list);
						}
					}

					// 获取图书最后留言的用户
					try {
						HttpResponse response2 = mRequestFloating
								.getLastCommentUser(book.getIsbn());
						if (response2.isSuccess()) {
							MyComment myComment = getJSONSerializer().deSerialize(
									response2.getJsonData(), MyComment.class);
							// A comment counts only when it has a user ID. Without one, the list
							// stays empty and no avatar or red dot is shown.
							if (myComment != null && myComment.commentUserId != null) {
								book.getListComment().add(myComment);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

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
				// 图书名称
				if (book.getName() != null) {
					textName.setText(book.getName());
				}

				// 出租信息
				// 是否开启出租状态
				if (book.isFloatingStatus()) {
					if (textFloating != null) {
						textFloating.setText("取消出售");
					}
					if (linearFloating != null) {
						linearFloating.setVisibility(View.VISIBLE);
					}
					textInfoFloating.setText(getFloatingInfo(book));
				}

				// 图书ISBN
				if (book.getIsbn() != null) {
					textISBN.setText(book.getIsbn());
				}
				// 图书作者
				if (book.getAuthor() != null) {
					textAuthor.setText(book.getAuthor());
				}
				// 图书价格
				if (book.getPrice() != null) {
					// The price is shown with two decimals, so 12.5 becomes "12.50元".
					textPrice.setText(String.format("%1$.2f元", book.getPrice()));
				}
				// 图书字数
				if (book.getWords() != null) {
					textWords.setText(String.valueOf(book.getWords()));
				}
				// 图书出版商
				if (book.getPublisher() != null) {
					textPublisher.setText(book.getPublisher());
				}
				// 图书出版时间
				if (book.getPublishDate() != null) {
					textPublishDate.setText(getUtilDateTime().formatPublicDate(
							book.getPublishDate()));
				}
				// 有多少人想读
				if (book.getCountMindRead() != null) {
					textWantReader.setText(String.valueOf(book
							.getCountMindRead()));
				}
				// 收藏
				if (book.getCountCollect() != null) {
					textCollect.setText(String.valueOf(book.getCountCollect()));
				}
				// 本城市收藏
				if (book.getCountCity() != null) {
					textCollectCity.setText(String.valueOf(book
							.getCountCity()));
				}
				// 附近收藏
				if (book.getCountNearby() != null) {
					textCollectNearby.setText(String.valueOf(book
							.getCountNearby()));
				}
				// 图书简介
				if (book.getDescription() != null) {
					textDescription.setText(book.getDescription());
				}
				// 分类
				if (book.getCategory() != null) {
					textCateory.setText(book.getCategory());
				}
				// 图书来源
				textFrom.setText(getInfoFromBookRoom(book));
				if (book.getOwnerBookRoomAddress() != null) {// 来源地址
					textAddress.setText(book.getOwnerBookRoomAddress());
				}
				// 随书的图片
				if (!book.getListFaceMyBook().isEmpty() || gridBookFaceTa.getAdapter() != null) {
					if (gridBookFaceTa.getAdapter() == null) {
						gridBookFaceTa.setAdapter(mAdapterImage);
					} else {
						mAdapterImage.notifyDataSetChanged();
					}
				}
				// 封面图片
				imageBookFace
						.setImageResource(R.drawable.shape_color_image_loading);
				if (book.getImageFace() != null) {
					getImageLoader().displayImage(
							Util.wrapImageUrl(book.getImageFace()),
							imageBookFace);
				}
				// 留言图片
				if (!book.getListComment().isEmpty()) {
					// Only the first comment is used. Items in this list come from MyComment in
					// doInBackground, which is what makes this cast succeed.
					MyComment mComment = (MyComment) book.getListComment().get(0);
					getUtilImageLoader().displayImageRoundWrapName(
							mComment.commentUserHeader, imageComment,
							R.dimen.dimen_header_small);
					((View) imageComment.getParent()).findViewById(R.id.red_dot)
							.setVisibility(View.VISIBLE);
				}

				// Type 5 is the only order type that shows the re-rent button; ReFloatAsyncTask
				// hides it again on success.
				if (orderType == 5) {
					btReFloating.setVisibility(View.VISIBLE);
				}

				// The scroll is delayed 200 ms, giving the newly filled views time to lay out
				// before the scroll to the top.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						frameLayoutStretch.scrollToTop();
					}
				}, 200);
			}
		}

		/**
		 * Returns the owner's book room name, or an empty string when it is null.
		 */
		String getInfoFromBookRoom(FloatBook book) {
			StringBuffer buffer = new StringBuffer();
			if (book.getOwnerBookRoomName() != null) {
				buffer.append(book.getOwnerBookRoomName());
			}
			return buffer.toString();
		}

		/**
		 * 解析出租信息
		 *
		 * @param book
		 * @return
		 */
		String getFloatingInfo(FloatBook book) {
			StringBuffer buffer = new StringBuffer();
			if (book.getRentPrice() != null) {
				buffer.append(book.getRentPrice().doubleValue() > (double) 0 ?
						String.format("%1$.0f元", book.getRentPrice()) :
						"免费");
			} else {
				buffer.append("免费");
			}
			if (book.getRentDay() != null) {
				buffer.append(String.format("|期限%1$d天", book.getRentDay()));
			}
			if (book.getRentDeposit() != null) {
				buffer.append(
						book.getRentDeposit().doubleValue() > (double) 0 ?
								String.format("|押金%1$.0f元", book.getRentDeposit()) :
								"|无需押金");
			} else {
				buffer.append("|无需押金");
			}
			if (book.getRenterSex() != null) {
				buffer.append("|");
				buffer.append(book.getRenterSexName());
			}

			return buffer.toString();
		}
	}

	/**
	 * 取消交易
	 *
	 */
	class CancelAsyncTask extends RequestAsyncTaskDialog {
		public CancelAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder mRequest = new RequestOrder(getActivity());
			try {
				// Sends the current account ID and this page's order ID with the fixed argument 2.
				HttpResponse response = mRequest
						.confirmDealOrderExchange(
								getAccount().getId(),
								orderId,
								2);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			// A successful cancel returns RESULT_OK to the screen that opened this one and closes
			// the page, since this order's page is not shown again after that.
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	class MyAdapterImageView extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until the first load has set `book`, so the adapter is safe to attach or
			// notify at any point.
			if (book == null) {
				return 0;
			}
			return book.getListFaceMyBook().size();
		}

		@Override
		public Object getItem(int position) {
			// Reads straight from the shared list, so positions match the index the grid click
			// sends to the viewer.
			return book.getListFaceMyBook().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused. The placeholder is set before each load so a reused view never
			// briefly shows another image.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.item_bookface_image,
						parent, false);
			}
			BookImage bookFace = (BookImage) getItem(position);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.id_0);

			imageView
					.setImageResource(R.drawable.shape_color_image_loading);
			if (bookFace.getName() != null) {
				getImageLoader().displayImage(
						Util.wrapImageUrl(bookFace.getName()), imageView);
			}

			return convertView;
		}
	}

	/**
	 * Adds fields for the last-commenter response's userId, userName and headImg keys. Here userId
	 * only serves as a presence check and headImg supplies the avatar.
	 */
	@JSONEntity
	public static class MyComment extends Comment {
		@JSONField(name = "userId")
		String commentUserId;
		@JSONField(name = "userName")
		String commentUserName;
		@JSONField(name = "headImg")
		String commentUserHeader;
	}
}
