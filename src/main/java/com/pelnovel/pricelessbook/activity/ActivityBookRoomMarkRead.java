/*
 * Lists the account's want-to-read books in a swipeable pull-refresh list, and each row offers
 * delete and mark-as-read actions behind the swipe. MyAdapter loads the whole list in one request
 * through MyAsyncTask, which deserialises the "myBookWantReadList" array into MyBook entries.
 * DeleteAsyncTask and HasReadAsyncTask each send one change for a row's book. Delete then reloads
 * the list, while mark-as-read updates the row in place. Tapping a row's front opens the detail
 * screen with request code 17446, and a RESULT_OK return reloads the list from the top.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 想读书
 */

public class ActivityBookRoomMarkRead extends BaseActivity {

	MyViewFrameLayoutPullRefreshSwipeListView pullRefreshListView;
	SwipeListView mSwipeListView;
	MyAdapter mAdapter;

	/**
	 * Handed to the adapter and also read by position in the row click handler, so both work on
	 * this same list instance.
	 */
	List<MyBook> listData = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_mark_read);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.PullRefresh);
		mSwipeListView = pullRefreshListView.getRefreshableView();

		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// The page size is effectively unlimited, and loadingPageData ignores its arguments, so
		// one load fetches every book.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);

		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				FloatBook book = listData.get(position);

				Bundle bundle = new Bundle();
				// The id is stored only on the MyBook subclass, so the row's FloatBook is cast to
				// reach it.
				bundle.putString("com.dalvoro.framework.common.ID", ((MyBook) book).bookId);

				// 17446 is matched in onActivityResult; the detail screen sets RESULT_OK after it
				// deletes the book.
				ActivityBookRoomMarkRead.this.startActivity(ActivityBookRoomMarkReadInfo.class, 17446, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {

		mAdapter.initializingData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail screen closed without deleting leaves the list as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 17446) {
			// 删除了一条数据
			pullRefreshListView.getRefreshableView().setSelection(0);
			// Reloads the whole list, because the book removed on the detail screen is still among
			// the loaded rows.
			mAdapter.initializingData();
		}
	}

	class MyAdapter extends PullRefreshAdapter<MyBook> {

		public MyAdapter(ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh, List<MyBook> listData) {
			super(viewFrameLayoutPullRefresh, listData);
		}

		@Override
		public void loadingPageData(int pageSize, int pageNum) {
			// Both arguments are ignored; every load requests the full want-to-read list.
			executeAsyncTask(new MyAsyncTask());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_mark_read, parent, false);
				// Binds the ViewHolder's @InjectId fields to the views of the freshly inflated
				// row.
				Injector.injecting(holder, convertView);

				// Listeners are attached only when a row is inflated. The handler reads the book
				// from the row's id_value tag at click time, and getView updates that tag on every
				// rebind, so a recycled row acts on its current book.
				holder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View viewClicked) {
						confirmDialog("请问确定要删除吗?", new DialogGenerator.DialogListenerConfirm() {
							@Override
							public boolean onClickConfirmPositive(View dialogView) {
								final FloatBook book = (FloatBook) getInitParams(0).getTag(R.id.id_value);

								// Starts the delete only after the confirm callback has returned,
								// by posting it to the handler; inside the runnable, the book
								// handed to MyRunnable is passed on.
								getHandler().post(new MyRunnable<FloatBook>(book) {
									@Override
									public void run() {
										executeAsyncTask(new DeleteAsyncTask(ActivityBookRoomMarkRead.this.getActivity(), getInitParams(0)));
									}
								});
								return true;
							}

							@Override
							public boolean onClickConfirmNegative(View dialogView) {
								return true;
							}
						});
					}
				});

				holder.textHasRead.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View viewClicked) {
						final FloatBook book = (FloatBook) getInitParams(0).getTag(R.id.id_value);

						// On success HasReadAsyncTask changes the status of this same object,
						// which the adapter is displaying.
						executeAsyncTask(new HasReadAsyncTask(ActivityBookRoomMarkRead.this.getActivity(), book));
					}
				});

				// Recomputes the swipe offset whenever layout changes, since the button widths are
				// only known after layout.
				holder.textHasRead.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<ViewHolder>(holder) {
					int width;

					@Override
					public void onGlobalLayout() {
						// Example: on a 1080 px screen with two 200 px buttons, widthNow is 400,
						// so the offset is 680 and the swipe travel matches the buttons' combined
						// width.
						int widthNow = getInitParams(0).textHasRead.getWidth() + getInitParams(0).textDelete.getWidth();
						if (widthNow != width) {
							mSwipeListView.setOffsetLeft(dm.widthPixels - widthNow);
						}
					}

				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FloatBook book = (FloatBook) getItem(position);
			// Tags the row with its current book, for the click handlers above to read.
			convertView.setTag(R.id.id_value, book);

			getUtilImageLoader().displayImageWrapName(book.getImageFace(), holder.imageFace, R.drawable.shape_color_image_loading);
			holder.textTitle.setText(book.getName() == null ? "" : book.getName());
			// The read state drives the badge and disables the button, so a book already read
			// cannot be marked again.
			holder.tipHasRead.setVisibility(book.hasRead() ? View.VISIBLE : View.GONE);
			holder.textHasRead.setEnabled(!book.hasRead());

			return convertView;
		}

		/**
		 * Set when the adapter is constructed; the layout listener uses it for the screen width.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			MyFontTextView textDelete;
			@InjectId(id = R.id.id_1)
			MyFontTextView textHasRead;
			@InjectId(id = R.id.id_2)
			ImageView imageFace;
			@InjectId(id = R.id.id_3)
			MyFontTextView tipHasRead;
			@InjectId(id = R.id.id_4)
			MyFontTextView textTitle;
		}
	}

	/**
	 * Adds only the server's bookId to FloatBook. The casts from FloatBook to MyBook in this file
	 * rely on every list item coming from deserialisation into MyBook.
	 */
	@JSONEntity
	public static class MyBook extends FloatBook {
		@JSONField(name = "bookId")
		String bookId;
	}

	class MyAsyncTask extends RequestAsyncTask {

		/**
		 * Set on the background thread only when the response succeeds, and read afterwards in
		 * onPostExecute.
		 */
		List<MyBook> books;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating request = new RequestBookFloating(ActivityBookRoomMarkRead.this.getActivity());
			try {
				HttpResponse response = request.getBookWantRead(getAccount().getId());

				if (response.isSuccess()) {
					books = getJSONSerializer().deSerialize(response.getJsonDataList("myBookWantReadList"), MyBook.class);
				}

				return response;
			} catch (Exception e) {
				e.printStackTrace();
				// Turns any failure into an exception response, so onPostExecute reports it
				// through onLoadingFail instead of throwing.
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (response.isSuccess()) {
				mAdapter.onLoadingSuccess(books);
			} else {
				mAdapter.onLoadingFail(response.getException());
			}
		}
	}

	/**
	 * 删除一本
	 */
	class DeleteAsyncTask extends RequestAsyncTaskDialog {

		FloatBook book;

		public DeleteAsyncTask(BaseActivity activity, FloatBook book) {
			super(activity);
			this.book = book;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating request = new RequestBookFloating(ActivityBookRoomMarkRead.this.getActivity());
			try {
				return request.deleteBookWantRead(getAccount().getId(), ((MyBook) book).bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {

			// Shows the toast whether the request succeeds or fails; only success closes the open
			// swipe and reloads.
			MyToast.sendTop(ActivityBookRoomMarkRead.this.getActivity(), response);

			if (response.isSuccess()) {
				mSwipeListView.closeOpenedItems();

				mSwipeListView.setSelection(0);
				// This is the activity's initializingData, which reloads the whole list through
				// the adapter.
				initializingData();
			}
		}
	}

	/**
	 * 标注为已读
	 */
	class HasReadAsyncTask extends RequestAsyncTaskDialog {

		FloatBook book;

		public HasReadAsyncTask(BaseActivity activity, FloatBook book) {
			super(activity);
			this.book = book;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating request = new RequestBookFloating(ActivityBookRoomMarkRead.this.getActivity());
			try {
				return request.setBookWantReadHasRead(getAccount().getId(), ((MyBook) book).bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// Unlike delete, this calls super and shows a toast only on failure.
			super.onPostExecute(response);

			if (response.isSuccess()) {
				mSwipeListView.closeOpenedItems();

				// Updates the local object instead of reloading; notifyDataSetChanged reruns
				// getView, which shows the badge and disables the button.
				book.setReadStatus(FloatBook.READ_STATUS_READED);
				mAdapter.notifyDataSetChanged();
			} else {
				MyToast.sendTop(ActivityBookRoomMarkRead.this.getActivity(), response);
			}
		}
	}
}
