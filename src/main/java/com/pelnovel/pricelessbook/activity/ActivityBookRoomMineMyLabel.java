/*
 * Shows the signed-in account's book labels in a pull-to-refresh swipe list. The user can add a
 * label through a text dialog, delete one with its row's delete button, or open one for editing.
 * Every load goes through MyAdapter.loadingPageData, which runs MyAsyncTask. Add and delete tasks
 * call the server, close any open row and call initializingData, so the list is always reread
 * rather than patched locally. Returning from the edit screen with RESULT_OK also reloads from the
 * top.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomMineMyLabel extends BaseActivity {
	List<BookLabel> listData = new ArrayList<BookLabel>();
	MyViewFrameLayoutPullRefreshSwipeListView pullRefreshListView;
	SwipeListView mSwipeListView;
	// SwipeListView的adapter是自定义的
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_mylabel);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.PullRefresh);
		mSwipeListView = pullRefreshListView.getRefreshableView();

		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// The whole label set counts as one page; loadingPageData ignores its page arguments and
		// always fetches every label.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);

		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// Opens the edit screen for the tapped label with its id and name; 17446 is the
				// request code that onActivityResult matches.
				BookLabel label = listData.get(position);

				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", label.getId());
				bundle.putString(Constants.EXTRA_PARAM.NAME, label.getName());
				startActivity(ActivityBookRoomMineMyLabelModify.class, 17446, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		inputText("输入标签名称", new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
				String name = (String) params[0];

				// An empty entry is ignored. The duplicate check uses equals, so it is exact and
				// case-sensitive: with "Sci" present, "Sci" is rejected but "sci" is sent.
				if ("".equals(name)) {
					return true;
				}

				// 标签名已存在时不再添加
				boolean isOkey = true;
				for (BookLabel l : listData) {
					if (l.getName().equals(name)) {
						MyToast.send(getActivity(), "该标签已存在 请选择");
						isOkey = false;
						break;
					}
				}

				if (isOkey) {
					// The name given to the runnable is read back through getInitParams(0) as the
					// task's first parameter, which AddAsyncTask sends as the label name; the task
					// starts 200 ms after this callback returns.
					getHandler().postDelayed(new MyRunnable<String>(name) {
						@Override
						public void run() {
							executeAsyncTask(new AddAsyncTask(getActivity()), getInitParams(0));

						}
					}, 200);
				}
				return true;
			}

			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen returns RESULT_OK after deleting its label, and the list then scrolls to
		// the top and reloads.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 17446) {
			pullRefreshListView.getRefreshableView().setSelection(0);
			mAdapter.initializingData();
		}
	}

	/**
	 * labels is written on the background thread only when the response succeeds and is read in
	 * onPostExecute only on success.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		List<BookLabel> labels;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon request = new RequestCommon(getActivity());

			try {
				HttpResponse v = request.getUserLabel(getAccount().getId());
				if (v.isSuccess()) {
					labels = getJSONSerializer().deSerialize(v.getJsonDataList("listLabel"), BookLabel.class);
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
				mAdapter.onLoadingSuccess(labels);
			} else {
				mAdapter.onLoadingFail(response.getException());
			}
		}
	}

	/**
	 * Creates the label and then rereads the label list in the same background run; if the add
	 * fails, its response is returned unchanged and the reread is skipped.
	 */
	class AddAsyncTask extends RequestAsyncTaskDialog {
		List<BookLabel> labels;

		public AddAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon request = new RequestCommon(getActivity());

			try {
				HttpResponse v = request.addUserLabel(getAccount().getId(), params[0]);
				if (v.isSuccess()) {
					v = request.getUserLabel(getAccount().getId());
					if (v.isSuccess()) {
						labels = getJSONSerializer().deSerialize(v.getJsonDataList("listLabel"), BookLabel.class);
					}
				}
				return v;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// On success the list reloads through initializingData after any open row is closed;
			// on failure the whole response goes to the toast.
			super.onPostExecute(response);
			if (response.isSuccess()) {
				mSwipeListView.closeOpenedItems();
				initializingData();
			} else {
				MyToast.sendTop(getActivity(), response);
			}
		}
	}

	class DeleteAsyncTask extends RequestAsyncTaskDialog {
		public DeleteAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon request = new RequestCommon(getActivity());

			try {
				return request.deleteUserLabel(getAccount().getId(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (response.isSuccess()) {
				mSwipeListView.closeOpenedItems();
				initializingData();
			} else {
				MyToast.sendTop(getActivity(), response.getMessage());
			}

		}
	}

	/**
	 * Each row is inflated once, and its delete and layout listeners are attached only then; later
	 * binds update only the tag and name.
	 */
	class MyAdapter extends PullRefreshAdapter<BookLabel> {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh view, List<BookLabel> listData) {
			super(view, listData);
		}

		@Override
		public void loadingPageData(int pageIndex, int pageCount) {
			executeAsyncTask(new MyAsyncTask(), new String[] {});
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BookLabel label;

			super.getView(position, convertView, parent);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_activity_bookroom_mine_mylabel, parent, false);

				final View tv_delete = convertView.findViewById(R.id.id_0);
				// The listener holds the row view and reads the label now bound to it from its
				// R.id.id_value tag, so it stays correct after the view is recycled for another
				// position.
				tv_delete.setOnClickListener(new MyOnClickListener<View>(convertView) {

					@Override
					public void onClick(View v) {

						confirmDialog("确定要删除标签吗?", new DialogGenerator.DialogListenerConfirm() {

							@Override
							public boolean onClickConfirmPositive(View v) {
								BookLabel label = (BookLabel) getInitParams(0).getTag(R.id.id_value);
								// The label id reaches DeleteAsyncTask as params[0] and runs from
								// the handler after the dialog callback returns.
								getHandler().post(new MyRunnable<String>(label.getId()) {
									@Override
									public void run() {
										executeAsyncTask(new DeleteAsyncTask(getActivity()), getInitParams(0));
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
				});
				// 滑动偏移量随删除按钮宽度调整
				tv_delete.getViewTreeObserver().addOnGlobalLayoutListener(
						new MyOnGlobalLayoutListener<View>(tv_delete) {
							int deleteWidth;

							@Override
							public void onGlobalLayout() {
								// Global layout fires on every layout pass, so the offset is reset
								// only when the delete button's width changes. deleteWidth starts
								// at 0. With a 1080 px screen and a 240 px button, the offset is
								// 1080 - 240 = 840.
								if (getInitParams(0).getWidth() != deleteWidth) {
									deleteWidth = getInitParams(0).getWidth();
									mSwipeListView.setOffsetLeft(dm.widthPixels - deleteWidth);
								}
							}
						});
			}

			MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_1);
			label = (BookLabel) getItem(position);

			convertView.setTag(R.id.id_value, label);
			textView.setText(label.getName());

			return convertView;
		}
	}
}
