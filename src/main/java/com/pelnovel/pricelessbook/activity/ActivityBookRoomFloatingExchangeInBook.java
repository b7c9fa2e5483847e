/*
 * Shows every book the user has taken in by exchange as one pull-to-refresh list, with each row's
 * title, terms, status, sale price and owner. MyAdapter starts a load by running MyAsyncTask,
 * which fetches all records in one request and hands the parsed ExchangeOrder list back through
 * onLoadingSuccess or onLoadingFail. Tapping a row opens the book's details with request code
 * 17446, and an OK result from there scrolls to the top and reloads everything. A row's share
 * button runs ReFloatAsyncTask, which puts the book back in the pool and updates that one row in
 * place.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 书房-交换入的漂流书列表，可重新放入漂流池分享
 */
public class ActivityBookRoomFloatingExchangeInBook extends BaseActivity {
	/**
	 * Passed to the adapter when it is built, and read by position in the row click handler.
	 */
	List<ExchangeOrder> listData = new ArrayList<ExchangeOrder>();
	MyAdapter mAdapter;
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_floating_exchange_in_book);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// loadingPageData ignores the page number and always fetches the full record list, so the
		// page size is set to the largest int.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);

		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ExchangeOrder book = listData.get(position);

				Bundle intent = new Bundle();
				intent.putString("com.dalvoro.framework.common.ID", book.bookId);
				// The same request code is matched in onActivityResult, so the list reloads when
				// the details screen returns an OK result.
				startActivity(ActivityBookInformation.class, 17446, intent);
			}
		});
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK leaves the current list as it is.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 17446:
			// Scrolls back to the top before the reload, so the view is not left past the end of a
			// list that may now be shorter.
			pullRefreshListView.getRefreshableView().setSelection(0);
			mAdapter.initializingData();
			break;
		}
	}

	class MyAdapter extends PullRefreshAdapter<ExchangeOrder> {
		public MyAdapter(ViewFrameLayoutPullRefresh viewComposite, List<ExchangeOrder> list) {
			super(viewComposite, list);
		}

		@Override
		public void loadingPageData(int type, int page) {

			// Both type and page are ignored; each call fetches the whole list again, and
			// MyAsyncTask reports the result to mAdapter.
			executeAsyncTask(new MyAsyncTask());
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Listeners are attached only when a row is first inflated. Each bind stores the
			// current book on the row under R.id.id_value, and the listeners read it from there,
			// so they stay correct when the row is recycled for another book.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
								R.layout.item_activity_bookroom_floating_exchange_book,
								parent, false);
				holder = new ViewHolder();
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);

				holder.textShare
						.setOnClickListener(new MyOnClickListener<View>(convertView) {
							@Override
							public void onClick(View v) {

								ExchangeOrder book = (ExchangeOrder) (getInitParams(0).getTag(R.id.id_value));
								if (book == null)
									return;

								executeAsyncTask(new ReFloatAsyncTask(getActivity(),
										book));
							}
						});

				View.OnClickListener mClickListener = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {

						ExchangeOrder book = (ExchangeOrder) (getInitParams(0).getTag(R.id.id_value));
						// A book without a userId has no profile to open, so the tap does nothing.
						if (book == null || book.userId == null)
							return;

						Bundle intent = new Bundle();
						intent.putString("com.dalvoro.framework.common.ID", book.userId);
						startActivity(ActivityFriendInformation.class, intent);
					}
				};
				((View) holder.textUserName.getParent())
						.setOnClickListener(mClickListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ExchangeOrder book = (ExchangeOrder) this.getItem(position);
			convertView.setTag(R.id.id_value, book);

			// Clearing the image first stops a recycled row from showing the previous book's cover
			// while the new one loads.
			holder.imageView.setImageDrawable(null);
			getUtilImageLoader().displayImageWrapName(book.bookFace, holder.imageView,
					R.drawable.shape_retangle_corner_solidgray);
			getUtilImageLoader().displayImageRoundWrapName(book.userHeader,
					holder.imageUserHeader, R.dimen.dimen_header_xxs,
					R.drawable.shape_color_image_loading);

			holder.textTitle.setText(getTitle(book));
			holder.textInfo.setText(getInfo(book));
			holder.textUserName.setText(book.userName == null ? "" : book.userName);

			holder.textTitle.setText(getTitle(book));
			holder.textInfo.setText(getInfo(book));
			// 是否可分享
			holder.textShare.setVisibility(book.shareAble() ? View.VISIBLE : View.GONE);
			// A missing price or a price of zero or less hides the purchase label entirely.
			if (book.salePrice == null || book.salePrice <= 0) {
				holder.textSale.setVisibility(View.GONE);
			} else {
				holder.textSale.setVisibility(View.VISIBLE);
				holder.textSale.setText(String.format("¥%1$s购买", getUtilString()
						.formatPriceZero(book.salePrice)));
			}
			/*
			 * 状态 分享中、已分享、在读、已购买
			 */
			holder.textStatus.setText(book.statusName());

			return convertView;
		}

		/**
		 * Builds "name-description" and colours the dash and the description gray. For example,
		 * name "ABC" and description "xyz" give "ABC-xyz", with the span running from 3 to 7. When
		 * the name is null, the gray span starts at 0.
		 */
		CharSequence getTitle(ExchangeOrder book) {
			StringBuffer sb = new StringBuffer();

			if (book.bookName != null)
				sb.append(book.bookName);

			if (book.description != null) {
				sb.append("-");
				sb.append(book.description);
			}

			SpannableString ss = new SpannableString(sb.toString());

			if (book.description != null)
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.text_gray)),
						book.bookName == null ? 0 : book.bookName.length(),
						ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return ss;
		}

		/**
		 * Joins four parts with " | ": rent price, loan period, deposit and sex condition. For
		 * example, rendMoney null, status null, bookRentDay 0, depositMoney 0 and sexCondition 2
		 * give "免费 | 无期限 | 无押金 | 限女性". A price of zero or less counts as free, and the same rule
		 * applies to the deposit.
		 */
		CharSequence getInfo(ExchangeOrder book) {
			StringBuffer sb = new StringBuffer();

			if (book.rendMoney == null) {
				sb.append("免费");
			} else {
				sb.append(book.rendMoney > 0 ? String.format("借阅 ¥%1$s", getUtilString()
						.formatPriceZero(book.rendMoney)) : "免费");
			}

			sb.append(sb.length() > 0 ? " | " : "- ");
			sb.append(book.getRentDay());

			sb.append(sb.length() > 0 ? " | " : "- ");
			if (book.depositMoney == null) {
				sb.append("无押金");
			} else {
				sb.append(book.depositMoney > 0 ? String.format("押金 ¥%1$s",
						getUtilString().formatPriceZero(book.depositMoney)) : "无押金");
			}

			sb.append(sb.length() > 0 ? " | " : "- ");
			if (book.sexCondition == null) {
				sb.append("不限");
			} else {
				// A value of 1 means males only and 2 means females only; any other value, like
				// null, means no restriction.
				sb.append(book.sexCondition.equals(1) ? "限男性" : (book.sexCondition
						.equals(2) ? "限女性" : "不限"));
			}

			return sb.toString();
		}

		/**
		 * Sends the book's shareOrderId as a one-item list. On success it sets status and
		 * shareableStatus to 2 locally, so the row shows 已分享 and shareAble() returns false, which
		 * hides the share button without a reload.
		 */
		class ReFloatAsyncTask extends RequestAsyncTaskDialog {
			ExchangeOrder book;

			public ReFloatAsyncTask(BaseActivity activity, ExchangeOrder book) {
				super(activity);
				this.book = book;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestOrder mRequestOrder = new RequestOrder(getActivity());

				try {

					List<String> ids = new ArrayList<String>();
					ids.add(book.shareOrderId);

					return mRequestOrder.reFloatFloatingBooks(ids);

				} catch (Exception e) {
					e.printStackTrace();
					// The exception is wrapped as a response, so onPostExecute sees a failure
					// through isSuccess instead of a thrown error.
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (result.isSuccess()) {
					// Marks this activity's result as OK, so the screen that opened it can tell
					// that something changed.
					setResult(RESULT_OK);
					book.status = 2;
					book.shareableStatus = 2;
					notifyDataSetChanged();
				}
			}
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageView;
			@InjectId(id = R.id.id_1)
			MyFontTextView textTitle;
			@InjectId(id = R.id.id_2)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_3)
			ImageView imageUserHeader;
			@InjectId(id = R.id.id_4)
			MyFontTextView textUserName;
			@InjectId(id = R.id.id_5)
			MyFontTextView textDistance;
			@InjectId(id = R.id.id_6)
			MyFontTextView textSale;
			@InjectId(id = R.id.id_7)
			MyFontTextView textStatus;
			@InjectId(id = R.id.id_8)
			MyFontTextView textShare;
		}
	}

	/**
	 * Runs the fetch and parsing off the main thread and keeps the parsed list in books until
	 * onPostExecute hands it to the adapter.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		List<ExchangeOrder> books;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder mRequestOrder = new RequestOrder(getActivity());

			try {
				HttpResponse res = mRequestOrder.getAllExchangeInRecord();
				if (res.isSuccess()) {
					// books is set only on success and stays null otherwise; in that case
					// onPostExecute takes the failure branch and never reads it.
					books = getJSONSerializer().deSerialize(
							res.getJsonDataList("list"), ExchangeOrder.class);
				}
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(books);
			} else {
				mAdapter.onLoadingFail(result.getException());
			}
		}
	}

	// 该书出借/出售/分享的状态
	@JSONEntity
	public static class ExchangeOrder {
		@JSONField(name = "bookId")
		String bookId;// 书籍id
		@JSONField("bookDriftOrderId")
		String shareOrderId;// 该书分享/出借/出售订单的ID
		@JSONField(name = "bookMoney", type = 4)
		// 出借价格
		Double rendMoney;
		/**
		 * Total loan period in days; getRentDay treats zero or less as having no limit.
		 */
		@JSONField(name = "deadlineDay", type = 5)
		Integer bookRentDay;
		/**
		 * Days left on the current loan; getRentDay shows it only while status is 3, and a
		 * negative value shows as expired.
		 */
		@JSONField(name = "surplusDay", type = 5)
		Integer rentDayRemain;
		@JSONField(name = "buyMoney", type = 4)
		Double salePrice;
		@JSONField(name = "bookCover")
		String bookFace;
		@JSONField(name = "bookName")
		String bookName;
		@JSONField(name = "bookSynopsis")
		String description;
		@JSONField(name = "headImg")
		String userHeader;
		@JSONField(name = "userId")
		String userId;
		@JSONField(name = "userName")
		String userName;
		@JSONField(name = "deposit", type = 4)
		Double depositMoney;// 押金金额
		@JSONField(name = "sexCondition", type = 5)
		Integer sexCondition;// 性别要求
		@JSONField(name = "isShareImmediately", type = 5)
		Integer shareableStatus;// 是否可分享：1可以
		@JSONField(name = "isDeposit", type = 5)
		Integer rentDepositStatus;// 是否需要押金
		@JSONField(name = "isBuy", type = 5)
		Integer bookSaleable;// 是否可出售
		/**
		 * statusName maps the values 1 to 4 to their labels; ReFloatAsyncTask sets it to 2 after a
		 * successful re-float.
		 */
		@JSONField(name = "driftStatus", type = 5)
		Integer status;

		// 分享中、已分享、在读、已购买
		public String statusName() {
			// A null or unrecognised status gives an empty label rather than an error.
			if (status == null) {
				return "";
			} else {
				switch (status) {
				case 1:
					return "分享中";
				case 2:
					return "已分享";
				case 3:
					return "在读";
				case 4:
					return "已购买";
				default:
					return "";
				}
			}
		}

		/**
		 * 在读时显示剩余天数，否则显示期限
		 */
		public String getRentDay() {
			// Shows remaining days only when status is 3 and rentDayRemain is set. For example,
			// status 3 with 5 days left gives "剩余 5天", and with -1 it gives "已到期". In every other
			// case it shows the loan period: status 1 with bookRentDay 30 gives "期限 30天", zero or
			// less gives "无期限", and null gives "无限期".
			if(status==null){
				if (bookRentDay != null) {
					return bookRentDay > 0 ? String.format("期限 %1$d天", bookRentDay)
							: "无期限";
				} else {
					return "无限期";
				}
			}else{
					if (!status.equals(3) || rentDayRemain == null) {
						if (bookRentDay != null) {
							return bookRentDay > 0 ? String.format("期限 %1$d天",
									bookRentDay) : "无期限";
						} else {
							return "无限期";
						}
					} else {
						if (rentDayRemain < 0) {
							return "已到期";
						} else {
							return String.format("剩余 %1$d天", rentDayRemain);
						}
					}
				}
			}

		/**
		 * 是否可分享
		 * @return
		 */
		public boolean shareAble(){
			// Only the value 1 allows sharing; null, or the 2 set after a re-float, returns false.
			if (shareableStatus == null) {
				return false;
			} else {
				return shareableStatus.equals(1);
			}
		}
	}
}
