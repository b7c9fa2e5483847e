/*
 * Shows a pull-to-refresh list of books that have gone out to others. Each row shows the cover,
 * lending terms, borrow count and earnings, and, when the book is no longer floating, who holds or
 * is buying it. MyAdapter drives loading: the pull-refresh view calls loadingPageData, which runs
 * MyAsyncTask. Its background step fetches the list and deserializes it into MyBook objects, and
 * onPostExecute hands those books or the failure back to the adapter. Tapping a row opens the
 * book's detail screen with request code 17446, and an OK result from that screen reloads the
 * list.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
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
 * 
 * 描述：出去的书<br>
 */
public class ActivityBookRoomFloatingExchangeOutBook extends BaseActivity {

	/**
	 * Each field is filled from the JSON key named in its annotation, not from the Java field
	 * name; for example, bookFace is read from bookCover.
	 */
	@JSONEntity public static class MyBook {
		
		@JSONField(name = "bookId")
		String id;
		
		@JSONField(name = "bookCover")
		String bookFace;
		
		@JSONField(name = "bookName")
		String bookName;
		
		@JSONField(name = "bookUserName")
		String bookUserName;

		/**
		 * Drives every helper below: 1 means still floating, 2 to 5 choose which counterpart's
		 * label, name and avatar are shown, and null or any other value yields empty strings.
		 */
		@JSONField(name = "driftStatus", type = 5)
		Integer bookFloatStatus;
		
		@JSONField(name = "buyDriftUserId")
		String buyDriftUserId;
		
		@JSONField(name = "buyDriftUserName")
		String buyDriftUserName;
		
		@JSONField("borrowUserName")
		String borrowUserName;
		
		@JSONField("buyUserName")
		String buyUserName;
		
		@JSONField("bookUserHeadImg")
		String bookUserHeadImg;
		
		@JSONField("buyDriftUserHeadImg")
		String buyDriftUserHeadImg;
		
		@JSONField("borrowUserHeadImg")
		String borrowUserHeadImg;
		
		@JSONField("buyUserHeadImg")
		String buyUserHeadImg;
		
		@JSONField(name = "bookSynopsis")
		String description;
		
		@JSONField(name = "deadlineDay", type = 5)
		Integer bookRentDay;
		
		@JSONField(name = "bookMoney", type = 4)
		Double rentPrice;
		
		@JSONField(name = "deposit", type = 4)
		Double rentDeposit;
		
		@JSONField(name = "isDeposit", type = 5)
		Integer rentDepositStatus;
		
		@JSONField(name = "sexCondition", type = 5)
		Integer renterSex;
		
		@JSONField(name = "isBuy", type = 5)
		Integer bookSaleable;
		
		@JSONField(name = "buyMoney", type = 4)
		Double salePrice;
				
		@JSONField(name = "driftNum", type = 5)
		Integer sharedCount;
		
		@JSONField(name = "sumMoney", type = 4)
		Double sharedMoney;
		
		/**
		 * A null status counts as not floating, so getView still shows the counterpart row for it,
		 * with an empty label and name.
		 */
		public boolean isBookFloating() {
			return bookFloatStatus == null ? false :bookFloatStatus.equals(Integer.valueOf(1));
		}
		
		/**
		 * For example, status 3 gives the label "待售:" here, buyUserName from userName and
		 * buyUserHeadImg from userHeader.
		 */
		public String userType() {
			if (bookFloatStatus == null) {
				return "";
			}
			switch (bookFloatStatus) {
			case 1:		return "";
			case 2:		return "借予:";
			case 3:		return "待售:";
			case 4:		return "分享:";
			case 5:		return "售予:";
			}
			return "";
		}
		
		public String userName() {
			if (bookFloatStatus == null) {
				return "";
			}
			switch (bookFloatStatus) {
			case 1:		return "";
			case 2:		return borrowUserName;
			case 3:		return buyUserName;
			// Status 4 shows the book owner's own name rather than a buyer's or borrower's.
			case 4:		return bookUserName;
			case 5:		return buyDriftUserName;
			}
			return "";		
		}
		
		public String userHeader() {
			if (bookFloatStatus == null) {
				return "";
			}
			switch (bookFloatStatus) {
			case 1:		return "";
			case 2:		return borrowUserHeadImg;
			case 3:		return buyUserHeadImg;
			case 4:		return bookUserHeadImg;
			case 5:		return buyDriftUserHeadImg;
			}
			return "";		
		}
		
		public String getFloatStatusName() {
			if (bookFloatStatus == null) {
				return "";
			}
			switch (bookFloatStatus) {
			// Statuses 1 and 2 share this label, so only the visibility of the counterpart group
			// tells a floating book from a lent one.
			case 1:		return "分享中";
			case 2:		return "分享中";
			case 3:		return "购买中";
			case 4:		return "已分享";
			case 5:		return "已购买";
			}
			return "";
		}
	}
	
	/**
	 * The adapter is built on this same list and onItemClick indexes into it by position, so it
	 * must stay the adapter's backing list.
	 */
	List<MyBook> listData = new ArrayList<MyBook>();
	
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	
	class MyAdapter extends PullRefreshAdapter<MyBook> {

		public MyAdapter(ViewFrameLayoutPullRefresh frameLayoutPullRefresh, List<MyBook> list) {
			super(frameLayoutPullRefresh, list);
		}

		@Override
		public void loadingPageData(int loadPageIndex, int loadPageSize) {
			// The page values are kept in the task, but getAllFloatingBook takes no paging
			// arguments, so each load asks for the whole list.
			executeAsyncTask(new MyAsyncTask(loadPageIndex, loadPageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewHolder = null;
			// The holder is injected and the click listener attached only when a row is first
			// inflated; recycled rows reuse both through the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_floating_exchange_out_book, parent, false);
				Injector.injecting(viewHolder, convertView);
				convertView.setTag(viewHolder);
				viewHolder.groupExchange.setOnClickListener(new MyOnClickListener<View>(convertView) {

					@Override
					public void onClick(View v) {
						// Reads the book from the row's id_value tag, which is set again on every
						// bind below, so a recycled row opens the profile for the book it
						// currently shows.
						MyBook bookImpl = (MyBook) getInitParams(0).getTag(R.id.id_value);
						// Books with no buyDriftUserId leave the tap with no effect.
						if (bookImpl != null && bookImpl.buyDriftUserId != null) {
							Bundle bundle = new Bundle();
							bundle.putString("com.dalvoro.framework.common.ID", bookImpl.buyDriftUserId);
							startActivity(ActivityFriendInformation.class, bundle);
						}
					}
					
				});
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyBook bookImpl = (MyBook) getItem(position);
			convertView.setTag(R.id.id_value, bookImpl);
			// The placeholder is reset before loading so a recycled row never keeps the previous
			// book's cover; with no cover URL, any pending load into this view is cancelled
			// instead.
			viewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
			if (bookImpl.bookFace != null) {
				getImageLoader().displayImage(Util.wrapImageUrl(bookImpl.bookFace), viewHolder.imageFace);
			} else {
				getImageLoader().cancelDisplayTask(viewHolder.imageFace);
			}
			
			viewHolder.textName.setText(getTitle(bookImpl));
			viewHolder.textInfo.setText(getInfo(bookImpl));
			
			viewHolder.textStatus.setText(bookImpl.getFloatStatusName());
			
			// The sale label appears only for a positive price; null or zero hides it.
			if (bookImpl.salePrice != null && bookImpl.salePrice > 0) {
				viewHolder.textSale.setVisibility(View.VISIBLE);
				viewHolder.textSale.setText(String.format("¥%1$s购买", getUtilString().formatPriceZero(bookImpl.salePrice)));
			} else {
				viewHolder.textSale.setVisibility(View.GONE);
			}
			// Null counts show 0, and null money shows "0元" without going through the formatter.
			viewHolder.textShareCount.setText(String.format("借阅次数:%1$d", bookImpl.sharedCount == null ? 0 : bookImpl.sharedCount));
			viewHolder.textShareMoney.setText(String.format("借阅费用:%1$s", bookImpl.sharedMoney == null ? "0元" : getUtilString().formatMoney(bookImpl.sharedMoney)));
			
			// Floating books hide the counterpart group; otherwise its label, name and round
			// avatar all come from the status switch in MyBook.
			if (bookImpl.isBookFloating()) {
				viewHolder.groupExchange.setVisibility(View.GONE);
			} else {
				viewHolder.groupExchange.setVisibility(View.VISIBLE);
				viewHolder.userType.setText(bookImpl.userType());
				viewHolder.userName.setText(bookImpl.userName());
				getUtilImageLoader().displayImageRoundWrapName(bookImpl.userHeader(), 
						viewHolder.userHeader, R.dimen.dimen_header_xxs, R.drawable.shape_color_image_loading);
			}
			
			return convertView;
		}
		
		CharSequence getTitle(MyBook FloatBook) {
			StringBuffer buffer = new StringBuffer();
			// A null name gives an empty title instead of the text "null".
			if (FloatBook.bookName != null) {
				buffer.append(FloatBook.bookName);
			}
			return buffer;
		}
		
		/**
		 * Builds up to four parts joined by " | ". For example, rentPrice 5.0, bookRentDay 0,
		 * rentDeposit 0 and renterSex 1 give "借阅 ¥" plus the formatted price, then "无限期 | 无押金 |
		 * 限男性".
		 */
		CharSequence getInfo(MyBook FloatBook) {			
			StringBuffer buffer = new StringBuffer();
			if (FloatBook.rentPrice != null) {
				buffer.append(FloatBook.rentPrice > 0 ? 
						String.format("借阅 ¥%1$s", getUtilString().formatPriceZero(FloatBook.rentPrice)) : "免费");
			}
			// The separator is added whenever the buffer is already non-empty, whether or not the
			// next field is present.
			buffer.append(buffer.length() > 0 ? " | " : "");
			if (FloatBook.bookRentDay != null) {
				buffer.append(FloatBook.bookRentDay > 0 ? String.format("期限 %1$d天", FloatBook.bookRentDay) : "无限期");
			}
			buffer.append(buffer.length() > 0 ? " | " : "");		
			if (FloatBook.rentDeposit != null) {
				buffer.append(FloatBook.rentDeposit > 0 ? String.format("押金 ¥%1$s", getUtilString().formatPriceZero(FloatBook.rentDeposit)) : "无押金");
			}
			buffer.append(buffer.length() > 0 ? " | " : "");		
			if (FloatBook.renterSex != null) {
				buffer.append(FloatBook.renterSex.equals(Integer.valueOf(1)) ? "限男性" : 
					FloatBook.renterSex.equals(Integer.valueOf(2)) ? "限女性" : "不限");
			}
			return buffer.toString();
		}
		
		class ViewHolder {
			@InjectId(id = R.id.id_0)
			ImageView imageFace;
			@InjectId(id = R.id.id_1)
			MyFontTextView textName;
			@InjectId(id = R.id.id_2)
			MyFontTextView textInfo;
			
			@InjectId(id = R.id.id_3)
			LinearLayout groupFloating;
			@InjectId(id = R.id.id_4)
			MyFontTextView textShareCount;
			@InjectId(id = R.id.id_5)
			MyFontTextView textShareMoney;
			
			@InjectId(id = R.id.id_6)
			LinearLayout groupExchange;
			@InjectId(id = R.id.id_7)
			MyFontTextView userType;
			@InjectId(id = R.id.id_8)
			ImageView userHeader;
			@InjectId(id = R.id.id_9)
			MyFontTextView userName;
			
			@InjectId(id = R.id.id_10)
			MyFontTextView textDistance;
			@InjectId(id = R.id.id_11)
			MyFontTextView textSale;	
			@InjectId(id = R.id.id_12)
			MyFontTextView textStatus;
			
		}
		
		/**
		 * books is written in the background only on success, and read in onPostExecute only when
		 * the same response reports success.
		 */
		class MyAsyncTask extends RequestAsyncTask {

			int page;
			int pageSize;

			List<MyBook> books;

			public MyAsyncTask(int page, int pageSize) {
				this.page = page;
				this.pageSize = pageSize;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBookRoom request = new RequestBookRoom(getActivity());
	            try {
	            	HttpResponse response = request.getAllFloatingBook();
					if (response.isSuccess()) {
						books = getJSONSerializer().deSerialize(response.getJsonDataList("list"), MyBook.class);
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
			@Override
			protected void onPostExecute(HttpResponse response) {
				// On success the adapter gets the parsed list; otherwise the error is shown as a
				// top toast and the adapter is told the load failed, with the exception attached.
				if (response.isSuccess()) {
					mAdapter.onLoadingSuccess(books);
				} else {
					MyToast.sendTop(getActivity(), response);
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}
	}
	/**
	 * Created in initializingView; onCreate calls that before initializingData, which uses this
	 * adapter.
	 */
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_floating_exchange_out_book);
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// With this page size the adapter treats everything as one page, matching the unpaged
		// request.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		
		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into listData.
				MyBook bookImpl = listData.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", bookImpl.id);
				// The request code 17446 must match the case in onActivityResult for the list to
				// reload after the detail screen returns.
				startActivity(ActivityBookInformationMine.class, 17446, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other non-OK results leave the list as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 17446:
			// The reload is posted through postDelay instead of being run immediately inside the
			// result callback.
			postDelay(new Runnable() {
				@Override
				public void run() {
					initializingData();
				}
			});
			break;
		}
	}

}
