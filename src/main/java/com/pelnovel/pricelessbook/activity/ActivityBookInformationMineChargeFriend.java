/*
 * Shows the current user's friend list for one book, with a search field in the list header, and
 * can send a charge status for that book. onCreate reads the book id from the intent extras, then
 * builds the views, then starts the first load. The adapter's load runs MyAsyncTask, which asks
 * RequestFriend for all friends of the signed-in account off the main thread. Typing in the header
 * field scrolls the list to the first friend whose name matches exactly. ChargeAsyncTask sends a
 * charged or uncharged status for bookId through RequestBookRoom and shows the result as a toast.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookInformationMineChargeFriend extends BaseActivity {
	String bookId;
	String selectedUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the intent has no extras, bookId stays null and ChargeAsyncTask sends it that
			// way.
			bookId = extras.getString("com.dalvoro.framework.common.ID");
		}
		// The order matters: initializingData calls mAdapter.initializingData, and mAdapter is
		// only created in initializingView, so swapping these calls throws a NullPointerException.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_information_mine_charge_friend);
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) this.findViewById(R.id.PullRefresh);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_book_room_mine_charge_friend, null);
		editInput = (MyFontEditText) view.findViewById(R.id.id_0);
		ImageView imageViewSearch = (ImageView) view.findViewById(R.id.id_1);
		getUtilBitmap().setImageCompoundDrawable(imageViewSearch, R.drawable.ic_search_black_24dp,
		        R.color.color_text_gray);
		ListView listView = pullRefreshListView.getRefreshableView();
		// Once this header is added, list positions are shifted by the header count, which the
		// text watcher below corrects for.
		listView.addHeaderView(view);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// With a page size of Integer.MAX_VALUE, the whole friend list is treated as one page;
		// loadingPageData ignores its start and size arguments anyway.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);

		// Scroll to the first friend whose name matches the typed text
		editInput.addTextChangedListener(new MyTextWatcher<View>(new View[] { editInput }) {
			@Override
			public void afterTextChanged(Editable s) {
				// The match is exact and case-sensitive after trimming. For example, typing " Ann
				// " with names ["Bob", "Ann"] matches index 1, and with one header the list
				// selects position 2.
				String value = s.toString().trim();
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i).getName().equals(value)) {
						pullRefreshListView.getRefreshableView().setSelection(
						        i + pullRefreshListView.getRefreshableView().getHeaderViewsCount());
						return;
					}
				}
			}
		});
	}

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	MyFontEditText editInput;
	List<Person> listData = new ArrayList<>();
	MyAdapter mAdapter;

	class MyAdapter extends PullRefreshAdapter<Person> {

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh, List<Person> listData) {
			super(pullRefresh, listData);
		}

		@Override
		public void loadingPageData(int startPosition, int pageSize) {
			// Each load, whether the first or a refresh, requests the full friend list.
			executeAsyncTask(new MyAsyncTask(), new String[0]);
		}

		class MyAsyncTask extends RequestAsyncTask {

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFriend requestFriend = new RequestFriend(getActivity());
				try {
					// The request is keyed by the signed-in account's id and runs in
					// doInBackground, off the main thread.
					HttpResponse response = requestFriend.getAllFriend(getAccount().getId());
					if (response.isSuccess()) {

					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are turned into an HttpResponse, so onPostExecute gets a response
					// object rather than an exception.
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Passing parent with false uses the parent's layout params without attaching the
				// row; a recycled convertView skips inflation.
				convertView = LayoutInflater.from(ActivityBookInformationMineChargeFriend.this.getActivity()).inflate(
				        R.layout.item_activity_book_room_mine_charge_friend, parent, false);
			}
			ImageView imageViewHeadImage = (ImageView) convertView.findViewById(R.id.id_0);
			MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_1);
			RadioButton buttonSelected = (RadioButton) convertView.findViewById(R.id.id_2);
			return convertView;
		}
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	class ChargeAsyncTask extends RequestAsyncTask {
		/**
		 * Chooses the status to send: true maps to FloatBook.CHARGE_STATUS_CHARGED and false to
		 * CHARGE_STATUS_UNCHARG.
		 */
		boolean isChecked;

		public ChargeAsyncTask(boolean isChecked) {
			super();
			this.isChecked = isChecked;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
			try {
				return requestBookRoom.setBookChargeStatus(getAccount().getId(), bookId, isChecked ? FloatBook.CHARGE_STATUS_CHARGED
				        : FloatBook.CHARGE_STATUS_UNCHARG);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// The toast is sent for both success and failure results.
			MyToast.sendTop(getActivity(), result);
			if (result.isSuccess()) {

			}
		}
	}
}
