/*
 * Shows a booked book's details, with a toolbar menu that can share the book or toggle its
 * booking. onCreate reads the book id, the reservation id and a canceled flag from the extras. The
 * canceled flag decides both the label of the toggle item and which request it sends. Each request
 * that succeeds flips the flag and sets RESULT_OK for the activity that started this one. The
 * fields book, rightMenuWindow and textRightButton, and the method shareBookToMyFriends, are used
 * here but not declared in this class.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;

public class ActivityBookInformationExchangeBooking extends ActivityBookInformation {
	String bookId;
	// the reservation, which a cancel names
	String reserveId;
	// true when the booking is canceled, so the menu offers to book again
	boolean canceled;
	/**
	 * The booking toggle item; it stays null until the menu is first built.
	 */
	MyFontTextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so the fields below are filled only after the superclass
		// setup has finished.
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookId = bundle.getString("com.dalvoro.framework.common.ID");
			reserveId = bundle.getString("com.dalvoro.framework.common.PARAM_1");
			// getBoolean gives false when the key is absent, so by default the menu offers to
			// cancel.
			canceled = bundle.getBoolean("com.dalvoro.framework.common.PARAM_0");
		}

	}

	@Override
	public void toolbarForwardOnclick(View view) {
		if (book == null) {
			return;
		}
		// As in the share menu elsewhere, the popup is built once on the first tap and then
		// reused.
		if (rightMenuWindow == null) {
            View menuView = LayoutInflater.from(this).inflate(R.layout.dialog_book_information_exchange_booking, new LinearLayout(this), false);
			rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
			rightMenuWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.45));
			rightMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(menuView);
			rightMenuWindow.setFocusable(true);

			menuView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID", bookId);
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);
                    // Opens the friend-share screen with this book's id and the USER_BOOK type.
                    startActivity(ActivityShareBookToFriend.class, 17446, bundle);
					rightMenuWindow.dismiss();
				}
			});
			menuView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postEnable(v);
					ActivityBookInformationExchangeBooking.this.shareBookToMyFriends(bookId);
					rightMenuWindow.dismiss();

				}
			});
			// Toggles between booking and canceling the booking
			textView = ((MyFontTextView) menuView.findViewById(R.id.id_2));
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postEnable(v);
					// Booking again sends bookId, while canceling sends reserveId; the flag flips
					// only in the tasks' onPostExecute, once the server reports success.
					if (canceled) {
						executeAsyncTask(new BookingAsyncTask(getActivity()));
					} else {
						executeAsyncTask(new CancelBookingAsyncTask(getActivity()));
					}
					rightMenuWindow.dismiss();

				}
			});

				rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		// The label is reset on every opening, because canceled may have changed since the menu
		// was built.
		if (textView != null) {
			textView.setText(canceled ? "\u9884\u7ea6" : "\u53d6\u6d88\u9884\u7ea6");
		}
		if (rightMenuWindow.isShowing()) {
			rightMenuWindow.dismiss();
		} else {
			this.hideKeyboard(this.getCurrentFocus());
			rightMenuWindow.showAsDropDown(this.textRightButton);
		}
		
	}

	/**
	 * Books the book for the signed-in account; on success the toggle then offers to cancel.
	 */
	class BookingAsyncTask extends RequestAsyncTaskDialog {

		public BookingAsyncTask(BaseActivity activity) {
			super(activity);
			
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating requestBookFloating = new RequestBookFloating(ActivityBookInformationExchangeBooking.this.getActivity());
			try {
				// A thrown exception becomes an error response, so onPostExecute always runs with
				// a response.
				return requestBookFloating.requestBookingBookFloating(getAccount().getId(), bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				MyToast.sendTop(ActivityBookInformationExchangeBooking.this.getActivity(), response);
				// RESULT_OK tells the starting activity that the booking changed; canceled = false
				// makes the next menu opening show the cancel label.
				setResult(RESULT_OK);
				canceled = false;
			}
		}

	}
	class CancelBookingAsyncTask extends RequestAsyncTaskDialog {

		public CancelBookingAsyncTask(BaseActivity activity) {
			super(activity);
			
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating requestBookFloating = new RequestBookFloating(ActivityBookInformationExchangeBooking.this.getActivity());
			try {
				// The cancel names the reservation by its id from the extras, not by the book id.
				return requestBookFloating.cancelBookingBookFloating(getAccount().getId(), reserveId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				MyToast.sendTop(ActivityBookInformationExchangeBooking.this.getActivity(), response);
				setResult(RESULT_OK);
				// On a failed response the flag and the result stay as they were, so the menu
				// keeps offering the same action.
				canceled = true;
			}
		}
	}
}
