/*
 * Shows one book's details. onCreate reads the book id from the intent extras, builds the views,
 * then runs MyAsyncTask. That task fetches the book in the background and, when it can, the book's
 * latest commenter, then fills the injected views on the UI thread. Until the shared field book is
 * set, the toolbar menu and the comment entry do nothing. The toolbar menu offers two ways to
 * share the book, and a separate click handler queues a want-read request for the signed-in
 * account.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import org.json.JSONObject;

public class ActivityBookInformationBase extends BaseActivity {
	/**
	 * Taken from the intent extras, or null when there are none; used by the book request, both
	 * share actions and the want-read request.
	 */
	String bookId;
	/**
	 * Stays null until MyAsyncTask succeeds; it is assigned on the background thread and read on
	 * the UI thread in onPostExecute.
	 */
	MyBook book;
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

	@InjectId(id = R.id.id_15)
	MyFontTextView textDescription;
	@InjectId(id = R.id.id_16)
	MyFontTextView textCategory;
	@InjectId(id = R.id.id_17)
	MyFontTextView textCommentLabel;
	@InjectId(id = R.id.id_18)
	ImageView imageComment;
	@InjectId(id = R.id.id_root)
	ViewFrameLayoutStretch frameLayoutStretch;

	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;
	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView textRightButton;

	/**
	 * Built the first time the toolbar button is tapped, then reused for every later tap.
	 */
	PopupWindow rightMenuWindow;
	LinearLayout linearFloating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookId = bundle.getString("com.dalvoro.framework.common.ID");
		}
		// The views are injected before the load starts, so they already exist when onPostExecute
		// writes to them.
		initializingView();
		initializingData();
	}
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_base);
		// Fills every @InjectId field from the layout just set, so it must run after
		// setContentView.
		Injector.injecting(this);
		getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp, R.color.color_text_white);
	}

	@Override
	protected void initializingData() {
		// Any dialog and the response handling come from RequestAsyncTaskDialog; the results
		// arrive in MyAsyncTask.onPostExecute.
		executeAsyncTask(new MyAsyncTask(getActivity()));
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// Nothing is shown until the book has loaded, because both menu actions act on the loaded
		// book.
		if (book == null) {
			return;
		}
		if (rightMenuWindow == null) {
			// Drop-down menu under the toolbar's right button
			View menuView = LayoutInflater.from(this).inflate(R.layout.dialog_book_information_bookroom, new LinearLayout(this), false);
			rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
			// The menu is 45% of the screen width: on a 1080 px wide screen, 1080 * 0.45 = 486 px.
			rightMenuWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.45));
			rightMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(menuView);
			// Being focusable lets the popup take key events, so the back key closes it.
			rightMenuWindow.setFocusable(true);

			menuView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("com.dalvoro.framework.common.ID", bookId);
					bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.FLOAT_BOOK);
					// Opens the friend-share screen with this book's id and the FLOAT_BOOK type.
					startActivity(ActivityShareBookToFriend.class, 17446, bundle);
					rightMenuWindow.dismiss();
				}
			});
			menuView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postEnable(v);
					ActivityBookInformationBase.this.shareBookToMyFriends(bookId);
					rightMenuWindow.dismiss();

				}
			});
				rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		// A second tap on the toolbar button closes the open menu rather than opening it again.
		if (rightMenuWindow.isShowing()) {
			rightMenuWindow.dismiss();
		} else {
			// The keyboard is closed first so it does not cover the drop-down.
			this.hideKeyboard(this.getCurrentFocus());
			rightMenuWindow.showAsDropDown(textRightButton);
		}
	}


	/**
	 * Opens the community screen keyed by the book's ISBN, so it has to wait until book is loaded.
	 */
	public void onClickComment(View view) {
		postEnable(view);
		if (book == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(Constants.EXTRA_PARAM.ISBN, book.getIsbn());
		startActivity(ActivityBookCommunity.class, 17446, bundle);
	}
	public void onClickAddToRead(View view) {
		// Sends the signed-in account id and bookId; only the toast on success follows from it
		// here.
		executeAsyncTask(new WandReadAsyncTask(getActivity()));
	}

	/**
	 * Loads the book by bookId and stores it in book, then attaches the latest commenter, and once
	 * back on the UI thread fills the detail views.
	 */
	class MyAsyncTask extends RequestAsyncTaskDialog {
		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom requestBookRoom = new RequestBookRoom(ActivityBookInformationBase.this.getActivity());
			RequestBookFloating requestBookFloating = new RequestBookFloating(ActivityBookInformationBase.this.getActivity());
			try {
				HttpResponse httpResponse = requestBookRoom.getBookById(bookId);
				if (httpResponse.isSuccess()) {
					JSONObject jsonObject = httpResponse.getJsonData();
					// The parsed book is kept in the activity field so that onPostExecute, the
					// menu and the comment click can all use it.
					book = getJSONSerializer().deSerialize(jsonObject, MyBook.class);

					// Latest commenter of this book, shown beside the comment entry
					try {
						// This nested try means a failed commenter lookup is only logged: the book
						// response is still returned and the book still shows.
						HttpResponse commentResponse = requestBookFloating.getLastCommentUser(book.getIsbn());
						if (commentResponse.isSuccess()) {
							MyComment myComment = getJSONSerializer().deSerialize(commentResponse.getJsonData(), MyComment.class);
							// A comment counts only when it carries a user id; otherwise nothing
							// is added and no avatar is shown.
							if (myComment != null && myComment.commentUserId != null) {
								book.getListComment().add(myComment);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions become an error response rather than crashing, so onPostExecute
				// always gets a response to test.
				return HttpResponse.createException(e);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			// On failure no view is touched and book keeps its previous value.
			if (response.isSuccess()) {
				if (book.getName() != null) {
					textName.setText(book.getName());
				}
				if (book.getIsbn() != null) {
					textISBN.setText(book.getIsbn());
				}
				if (book.getAuthor() != null) {
					textAuthor.setText(book.getAuthor());
				}
				if (book.getPrice() != null) {
					// The price is formatted to two decimals followed by a fixed suffix character,
					// so 12.5 becomes "12.50" plus the suffix.
					textPrice.setText(String.format("%1$.2f\u5143", book.getPrice()));
				}
				if (book.getWords() != null) {
					textWords.setText(String.valueOf(book.getWords()));
				}

				if (book.getPublisher() != null) {
					textPublisher.setText(book.getPublisher());
				}
				if (book.getPublishDate() != null) {
					textPublishDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
				}
				if (book.getDescription() != null) {
					textDescription.setText(book.getDescription());
				}
				if (book.getCountNearby() != null) {
					textCollectNearby.setText(String.valueOf(book.getCountNearby()));
				}
				if (book.getCountCity() != null) {
					textCollectCity.setText(String.valueOf(book.getCountCity()));
				}
				if (book.getCountMindRead() != null) {
					textWantReader.setText(String.valueOf(book.getCountMindRead()));
				}
				if (book.getCategory() != null) {
					textCategory.setText(book.getCategory());
				}
				// The loading placeholder is set first; the image loader replaces it only when the
				// book has a face URL.
				imageBookFace.setImageResource(R.drawable.shape_color_image_loading);
				if (book.getImageFace() != null) {
					getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), imageBookFace);
				}

				// Show the latest commenter's avatar and the red dot
				if (!book.getListComment().isEmpty()) {
					// Takes the first entry in the comment list, whose avatar then fills the
					// comment image, and makes the red dot next to it visible.
					MyComment myComment = (MyComment) book.getListComment().get(0);
					getUtilImageLoader().displayImageRoundWrapName(myComment.commentUserHeader, imageComment, R.dimen.dimen_header_small);
					((View) imageComment.getParent()).findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
				}

				// The scroll runs 200 ms later, giving the views filled above time to lay out
				// before the stretch layout goes back to the top.
				getHandler().postDelayed(new Runnable() {
					public void run() {
						frameLayoutStretch.scrollToTop();
					}
				}, 200);
			}
		}
	}
	/**
	 * Sends one request with the account id and bookId, then shows the server response in a toast
	 * if it succeeded.
	 */
	class WandReadAsyncTask extends RequestAsyncTaskDialog {

		public WandReadAsyncTask(BaseActivity activity) {
			super(activity);
		}
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating requestBookFloating = new RequestBookFloating(ActivityBookInformationBase.this.getActivity());
			try {
				return requestBookFloating.addBookToWandRead(getAccount().getId(), bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				MyToast.sendTop(ActivityBookInformationBase.this.getActivity(), response);
			}
		}

	}
	/**
	 * It has no members of its own, so all deserialized fields come from FloatBook; the annotation
	 * marks it for the JSON serializer.
	 */
	@JSONEntity
	public static class	MyBook extends FloatBook {

	}
	@JSONEntity
	public static class MyComment extends Comment {
		/**
		 * The three fields map the JSON keys headImg, userName and userId onto the commenter's
		 * avatar, name and id.
		 */
		@JSONField(name = "headImg") String commentUserHeader;
		@JSONField(name = "userName") String commentUserName;
		@JSONField(name = "userId") String commentUserId;
	}


}
