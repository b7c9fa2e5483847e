/*
 * Shows the books filed under one label as a pull-to-refresh grid that always ends with an
 * add-books placeholder. Tapping the placeholder opens a book selector with the ids already
 * present. The ids it returns are stored in onActivityResult, then sent one request per id from
 * onPostResume, and the grid reloads. Tapping a book opens its detail screen, and each book's
 * delete button removes it from the label. The toolbar action deletes the whole label, sets
 * RESULT_OK and closes, so the label list reloads.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshGridView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击"标签修改"，选中的图书列表
 * 
 */
public class ActivityBookRoomMineMyLabelModify extends BaseActivity {
	String labelId;
	String labelName;
	MyViewFrameLayoutPullRefreshGridView pullRefreshGridView;
	MyAdapter mAdapter;
	List<MyBook> listData = new ArrayList<MyBook>();
	MyFontTextView textTitle;
	/**
	 * Set in onActivityResult and consumed in onPostResume, which Android calls after
	 * onActivityResult when the screen returns.
	 */
	List<String> resumeSelectedIds;
	// 列表末尾的"添加图书"占位项
	MyBook bookHolder = new MyBook();
	{
		// One shared placeholder instance is appended after every successful load; only it has
		// isHolder set here.
		bookHolder.isHolder = true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Without extras, labelId and labelName stay null.
		if (b != null) {
			labelId = b.getString("com.dalvoro.framework.common.ID");
			labelName = b.getString(Constants.EXTRA_PARAM.NAME);
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_mylabel_modify);

		textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		pullRefreshGridView = (MyViewFrameLayoutPullRefreshGridView) findViewById(R.id.PullRefresh);
		mAdapter = new MyAdapter(pullRefreshGridView, listData);
		// One page holds everything; loadingPageData ignores paging and fetches the label's whole
		// book list.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshGridView.setPullRefreshAdapter(mAdapter);
		textTitle.setText(labelName);

		pullRefreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				MyBook book = listData.get(position);
				if (book.isHolder) {
					ArrayList<String> value = new ArrayList<String>();
					Bundle b = new Bundle();
					b.putString("com.dalvoro.framework.common.TITLE", labelName);
					b.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", value);
					// Every entry except the placeholder is sent, so the selector receives the
					// ids already under this label.
					for (int i = 0; listData != null && i < listData.size(); i++) {
						if (listData.get(i).isHolder) {
							continue;
						}
						value.add(listData.get(i).getId());
					}
					// Both branches use request code 17446, so a RESULT_OK from either screen
					// reaches the same branch in onActivityResult.
					startActivity(ActivityBookRoomMineSelectorBook.class, 17446, b);
				} else {
					Bundle b = new Bundle();
					b.putString("com.dalvoro.framework.common.ID", book.getId());
					startActivity(ActivityBookInformationMine.class, 17446, b);
				}
			}
		});

	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@JSONEntity
	public static class MyBook extends Book {
		boolean isHolder;
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		confirmDialog("确定要删除标签吗?", new DialogGenerator.DialogListenerConfirm() {

			@Override
			public boolean onClickConfirmPositive(View v) {
				getHandler().post(new MyRunnable() {
					@Override
					public void run() {
						// DeleteLabelAsyncTask takes no parameters and deletes labelId; it runs
						// from the handler after the dialog callback returns.
						executeAsyncTask(new DeleteLabelAsyncTask(getActivity()));

					}
				});
				return true;
			}

			@Override
			public boolean onClickConfirmNegative(View v) {
				return true;
			}
		});
	}

	class MyAsyncTask extends RequestAsyncTask {
		List<MyBook> books;

		// Don't use initParam!
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBook requestLabel = new RequestBook(getActivity());

			try {
				HttpResponse v = requestLabel.getBookByLabelId(getAccount().getId(), labelId);
				if (v.isSuccess()) {
					books = getJSONSerializer().deSerialize(v.getJsonDataList("listLabelBook"),
							MyBook.class);
				}
				return v;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (response.isSuccess()) {
				// The placeholder always comes after the deserialized books, so with three books
				// the adapter gets four entries and the last is the add cell.
				books.add(bookHolder);
				mAdapter.onLoadingSuccess(books);
			} else {
				mAdapter.onLoadingFail(response.getException());
			}
		}
	}

	/**
	 * Sends one request per selected id, in list order, and returns only the last response. With
	 * ids [a, b, c], success is judged by c alone, and an exception stops the loop with a failed
	 * response. The list must not be empty, which onPostResume checks.
	 */
	class AddBookToMyLabel extends RequestAsyncTaskDialog {
		List<String> ids;

		public AddBookToMyLabel(BaseActivity activity, List<String> ids) {
			super(activity);
			this.ids = ids;
		}

		// Don't use initParam!
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom requestLabel = new RequestBookRoom(getActivity());

			try {
				HttpResponse response = null;
				for (String id : ids) {
					response = requestLabel.addBookToLabel(getAccount().getId(), labelId, id);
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
				// The reload reruns MyAsyncTask, which appends the placeholder again.
				mAdapter.initializingData();
			}
		}
	}

	/**
	 * Removes the book whose id is params[0] from labelId; the id comes from the tapped cell's
	 * tag.
	 */
	class DeleteAsyncTask extends RequestAsyncTaskDialog {
		public DeleteAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom request = new RequestBookRoom(getActivity());

			try {
				HttpResponse v = request.removeBookFromLabel(getAccount().getId(), labelId,
						params[0]);
				return v;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				mAdapter.initializingData();
			}
		}
	}

	class DeleteLabelAsyncTask extends RequestAsyncTaskDialog {
		public DeleteLabelAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon request = new RequestCommon(getActivity());

			try {
				return request.deleteUserLabel(getAccount().getId(), labelId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// The response is toasted in both outcomes; on success, RESULT_OK makes the label list
			// reload and this screen closes.
			MyToast.sendTop(getActivity(), response);
			if (response.isSuccess()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (requestCode == 17446) {
			// The ids are only stored here; the add request goes out in onPostResume once it sees
			// the code 17427 set below.
			resumeSelectedIds = data
					.getStringArrayListExtra("com.dalvoro.framework.common.ARRAYLIST");
			setResumeUpdateTypeCode(17427);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (resumeUpdateTypeCode() == 17427) {
			if (resumeSelectedIds == null || resumeSelectedIds.isEmpty()) {
				return;
			}

			executeAsyncTask(new AddBookToMyLabel(getActivity(), resumeSelectedIds));

		}
	}

	class MyAdapter extends PullRefreshAdapter<MyBook> {

		public MyAdapter(ViewFrameLayoutPullRefresh view, List<MyBook> listData) {
			super(view, listData);
		}

		@Override
		public void loadingPageData(int pageIndex, int pageCount) {
			executeAsyncTask(new MyAsyncTask());
		}

		/**
		 * Each cell is inflated once and its delete listener is attached then; every bind
		 * refreshes the tag, so the listener acts on the book now shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_activity_book_room_mine_mylabel_modify, parent, false);

				View delete = convertView.findViewById(R.id.id_1);
				delete.setOnClickListener(new MyOnClickListener<View>(convertView) {

					@Override
					public void onClick(View v) {
						confirmDialog(R.string.string_confirm_delete, new DialogGenerator.DialogListenerConfirm() {

							@Override
							public boolean onClickConfirmPositive(View v) {
								MyBook book = (MyBook) getInitParams(0).getTag(R.id.id_value);
								// The placeholder's delete image is hidden, and this check also
								// ignores a confirm on it.
								if (book.isHolder) {
									return true;
								}
								executeAsyncTask(new DeleteAsyncTask(getActivity()),
										book.getId());
								return true;
							}

							@Override
							public boolean onClickConfirmNegative(View v) {
								return true;
							}
						});
					}
				});
			}

			ImageView imageCover = (ImageView) convertView.findViewById(R.id.id_0);
			ImageView imageDelete = (ImageView) convertView.findViewById(R.id.id_1);
			MyFontTextView textCrop = (MyFontTextView) convertView.findViewById(R.id.id_2);

			// The cover is reset first because cells are recycled; a book with no image keeps this
			// background instead of the previous book's cover.
			imageCover.setImageResource(R.drawable.shape_background_imageloader);
			MyBook book = (MyBook) getItem(position);

			convertView.setTag(R.id.id_value, book);

			if (book.isHolder) {
				getUtilBitmap().setImageCompoundDrawable(imageCover,
						R.drawable.ic_note_add_black_48dp, R.color.color_text_gray);
				imageDelete.setVisibility(View.GONE);
				textCrop.setText("添加图书");
			} else {
				imageDelete.setVisibility(View.VISIBLE);
				if (book.getImageFace() != null) {
					getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()),
							imageCover);
				}
				// A null name is shown as empty text.
				textCrop.setText(book.getName() == null ? "" : book.getName());
			}

			return convertView;
		}
	}
}
