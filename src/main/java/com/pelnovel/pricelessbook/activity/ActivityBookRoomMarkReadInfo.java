/*
 * Adds a drop-down menu to the book detail screen for a want-to-read book, offering a
 * share-to-friend screen, a share to the user's friends, and removal from the want-to-read list.
 * The popup is built on the first toolbar tap and then reused, and each tap toggles it. A
 * successful removal sets RESULT_OK and closes the screen, which the list screen uses as its
 * signal to reload.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;

/**
 * 想读书
 */

public class ActivityBookRoomMarkReadInfo extends ActivityBookInformation {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void toolbarForwardOnclick(View view) {

		// The menu does nothing until the inherited book field is set.
		if (book == null) {
			return;
		}

		// The popup is built once and kept in rightMenuWindow; later taps only show or dismiss it.
		if (rightMenuWindow == null) {
			// This unattached parent gives inflate layout params without adding the menu view to
			// any hierarchy.
			ViewGroup parent = new LinearLayout(this);
			View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_book_information_mark_read, parent, false);

			// 建立一个弹出窗口
			rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
			// 45% of the screen width; on a 1080 px screen this gives 486 px.
			rightMenuWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.45));
			rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(rootView);
			rightMenuWindow.setFocusable(true);

			rootView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Bundle bundle = new Bundle();
					// bookId comes from the parent detail screen.
					bundle.putString("com.dalvoro.framework.common.ID", bookId);

					ActivityBookRoomMarkReadInfo.this.startActivity(ActivityShareBookToFriend.class, 17446, bundle);

					rightMenuWindow.dismiss();
				}
			});
			rootView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					ActivityBookRoomMarkReadInfo.this.postEnable(view);

					ActivityBookRoomMarkReadInfo.this.shareBookToMyFriends(bookId);

					rightMenuWindow.dismiss();
				}
			});
			rootView.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The delete runs later through postDelay, and the menu is dismissed right
					// away.
					postDelay(new Runnable() {
						@Override
						public void run() {
							executeAsyncTask(new DeleteAsyncTask(ActivityBookRoomMarkReadInfo.this.getActivity()));
						}
					});

					rightMenuWindow.dismiss();
				}
			});

			rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}

		if (rightMenuWindow.isShowing()) {
			rightMenuWindow.dismiss();
		} else {

			hideKeyboard(getCurrentFocus());

			// 菜单的显示
			rightMenuWindow.showAsDropDown(textRightButton);
		}
	}

	/**
	 * 删除
	 */
	class DeleteAsyncTask extends RequestAsyncTaskDialog {

		public DeleteAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating request = new RequestBookFloating(ActivityBookRoomMarkReadInfo.this.getActivity());
			try {
				// Uses the inherited bookId rather than the book object.
				return request.deleteBookWantRead(getAccount().getId(), bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);

			// On failure nothing beyond super's handling happens, and the screen stays open. On
			// success the screen reports RESULT_OK and finishes, so the list screen reloads.
			if (response.isSuccess()) {
				MyToast.sendTop(ActivityBookRoomMarkReadInfo.this.getActivity(), response);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
