/*
 * Lists the purchase orders of the current account in a pull-to-refresh list, and lets the buyer
 * pay, confirm receipt, cancel, track delivery or open the other user's profile from each row.
 * initializingData asks the adapter to load, which runs MyAsyncTask to fetch and deserialize every
 * order and passes the result to onLoadingSuccess or onLoadingFail. Row buttons find their order
 * through a tag on the row view, then open another screen or, after a confirm dialog, run
 * ConfirmExchangeOrder or CancelAsyncTask. Screens started with request code 17446 trigger a full
 * reload when they return RESULT_OK. listData is shared by the adapter and the item click handler.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.OrderBookDeal;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我购买的.<br>
 */
public class ActivityBookRoomFloatingExchangeBuy extends BaseActivity {
	/**
	 * Views are built before data because initializingData calls mAdapter, which is only assigned
	 * in initializingView.
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_floating_exchange_buy);
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// loadingPageData ignores its page and pageSize arguments, since MyAsyncTask fetches every
		// order in one request.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		pullRefreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position indexes listData, the same list the adapter was built on.
						OrderBookDeal order = listData.get(position);
						Bundle bundle = new Bundle();
						bundle.putString("com.dalvoro.framework.common.ID",
								order.getId());
						// Request code 17446 lets onActivityResult reload the list when the detail
						// screen returns RESULT_OK.
						ActivityBookRoomFloatingExchangeBuy.this.startActivity(
								ActivityBookRoomFloatingExchangeBuyDetail.class,
								17446, bundle);
					}
				});
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any other result, including a cancelled screen, leaves the list as it is.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 17446) {
			mAdapter.initializingData();
		}
	}
	
	/**
	 * Sends the sign-for-receipt request for one order; on success it reloads the whole list
	 * rather than updating the single row.
	 */
	class ConfirmExchangeOrder extends RequestAsyncTaskDialog {
		OrderBookDeal order;
		public ConfirmExchangeOrder(BaseActivity activity,OrderBookDeal order) {
			super(activity);
			this.order = order;
		}

		protected HttpResponse doInBackground(String... params) {
			RequestOrder request = new RequestOrder(ActivityBookRoomFloatingExchangeBuy.this.getActivity());
			try {
				// Exceptions are wrapped in an HttpResponse, so onPostExecute always receives a
				// response it can test with isSuccess.
				return request.signingBuyBookFloatingOrder(this.order.getId());
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		protected void onPostExecute(final HttpResponse httpResponse) {
			super.onPostExecute(httpResponse);
			if (httpResponse.isSuccess()) {
				ActivityBookRoomFloatingExchangeBuy.this.initializingData();
			} 
		}
	}

	/**
	 * Fetches the buy orders of the current account. The orders field is written on the background
	 * thread and read only in the success branch of onPostExecute, so it stays null on failure.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		List<OrderBookDeal> orders;

		protected HttpResponse doInBackground(String... params) {
			RequestOrder request = new RequestOrder(ActivityBookRoomFloatingExchangeBuy.this.getActivity());
			try {
				HttpResponse httpResponse = request.getDealOrderBuy(getAccount().getId());
				if (httpResponse.isSuccess()) {
					// The "list" array in the response is turned into OrderBookDeal objects.
					orders = ActivityBookRoomFloatingExchangeBuy.this.getJSONSerializer()
							.deSerialize(
									httpResponse.getJsonDataList("list"),
									OrderBookDeal.class);
				}
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		protected void onPostExecute(final HttpResponse httpResponse) {
			if (httpResponse.isSuccess()) {
				mAdapter.onLoadingSuccess(orders);
			} else {
				mAdapter.onLoadingFail(httpResponse.getException());
			}
		}
	}

	/**
	 * Each row view gets its listeners once, when it is inflated. The listeners read the order
	 * from the row's R.id.id_value tag, so a recycled row acts on whichever order getView bound to
	 * it last.
	 */
	class MyAdapter extends PullRefreshAdapter<OrderBookDeal> {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh,
				List<OrderBookDeal> listData) {
			super(pullRefresh, listData);
		}

		// ----------------------子类重写实现
		public void loadingPageData(int page, int pageSize) {
			ActivityBookRoomFloatingExchangeBuy.this
					.executeAsyncTask(new MyAsyncTask());
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_activity_bookroom_floating_exchange_buy,
						parent, false);
				holder = new ViewHolder();
				Injector.injecting(holder, convertView);
				// The row view passed in here comes back through getInitParams(0), and its tag
				// holds the order currently shown.
				holder.textStatus.setOnClickListener(new MyViewOnClickListener<View>(convertView){
					public void onClick(View view) {
						// 确认付款, 确认签收.
						final  OrderBookDeal order = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						if (order.getStatus() == null) {
							return;
						}
						// Only status 1, which opens the detail screen, and status 4, which asks
						// and then signs, do anything here. setStatusName enables the button for
						// just these two statuses.
						switch (order.getStatus()) {
						case 1://确认付款.
						{
							Bundle bundle = new Bundle();
							bundle.putString("com.dalvoro.framework.common.ID", order.getId());
							ActivityBookRoomFloatingExchangeBuy.this.startActivity(ActivityBookRoomFloatingExchangeBuyDetail.class,
									17446, bundle);
						}
							break;
						case 4://确认签收.
							confirmDialog("您确定签收吗?", new DialogGenerator.DialogListenerConfirm() {
								public boolean onClickConfirmPositive(View view) {
									postDelay(new Runnable() {
										@Override
										public void run() {
											executeAsyncTask(new ConfirmExchangeOrder(ActivityBookRoomFloatingExchangeBuy.this.getActivity(),order));
										}
									});
									return true;
								}
								public boolean onClickConfirmNegative(View view) {
									return true;
								}
							});
							break;
						}
					}
				});	
				
				holder.textCancel.setOnClickListener(new MyViewOnClickListener<View>(convertView){
					public void onClick(View view) {
						// 取消订单.
						final  OrderBookDeal order = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						if (order.getStatus() == null) {
							return;
						}
						// Statuses 1 to 3 cancel directly after confirmation. Any other status
						// goes to the cancel screen with the status as TYPE. For example, status 4
						// shows the cancel button (orderCancelAble is true) but lands in default,
						// so it opens ActivityBookRoomFloatingExchangeBuyCancel with TYPE 4.
						switch (order.getStatus()) {
						case 1:
						case 2:
						case 3:
							confirmDialog("确定要取消订单吗?", new DialogGenerator.DialogListenerConfirm() {
								public boolean onClickConfirmPositive(View view) {
									postDelay(new Runnable() {
										@Override
										public void run() {
											executeAsyncTask(new CancelAsyncTask(ActivityBookRoomFloatingExchangeBuy.this.getActivity(),order));
										}
									});
									return true;
								}
								public boolean onClickConfirmNegative(View view) {
									return true;
								}
							});
							break;
						default: {
							Bundle bundle = new Bundle();
							bundle.putString("com.dalvoro.framework.common.ID", order.getId());
							// The status is unboxed here, which is safe only because of the null
							// check above.
							bundle.putInt("com.dalvoro.framework.common.TYPE", order.getStatus());
							ActivityBookRoomFloatingExchangeBuy.this.startActivity(ActivityBookRoomFloatingExchangeBuyCancel.class,
									17446, bundle);
						} break;
						}
					}
				});	
				
				holder.textDelivery.setOnClickListener(new MyViewOnClickListener<View>(convertView){
					public void onClick(View view) {
						final  OrderBookDeal order = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						if (order.getStatus() == null) {
							return;
						}
						// The delivery button is hidden when the URL is null, and this check
						// guards the click as well.
						if (order.getDeliveryURL() != null) {
							Bundle bundle = new Bundle();
							bundle.putString("com.dalvoro.framework.common.URL", order.getDeliveryURL());
							bundle.putString("com.dalvoro.framework.common.TITLE", "物流详情");
							startActivity(ActivityWebPage.class,bundle);
						}
					}
				});	
				// A single listener serves both the user name and the avatar; both open the
				// profile of the order's user id.
				MyOnClickListener userClickListener = new MyOnClickListener<View>(convertView){
					public void onClick(View view) {
						//进入用户.
						final  OrderBookDeal order = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						Bundle bundle = new Bundle();
						bundle.putString("com.dalvoro.framework.common.ID", order.getUserId());
						startActivity(ActivityFriendInformation.class, bundle);
					}
				};
				holder.textUserName.setOnClickListener(userClickListener);
				holder.imageUserHeader.setOnClickListener(userClickListener);
				// The holder uses the plain tag, while the order uses the R.id.id_value key, so
				// neither overwrites the other.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderBookDeal orderDeal = (OrderBookDeal) getItem(position);
			// Re-tagging on every bind is what keeps the listeners created above pointing at this
			// row's current order.
			convertView.setTag(R.id.id_value, orderDeal);
			// 显示图片
			getUtilImageLoader().displayImageWrapName(orderDeal.getBookFace(),
					holder.imageView, R.drawable.shape_retangle_corner_solidgray);

			// 用户信息.
			getUtilImageLoader().displayImageRoundWrapName(orderDeal.getUserHeader(),
					holder.imageUserHeader, R.dimen.dimen_header_xxs, R.drawable.shape_color_image_loading);

			holder.textTitle.setText(getTitle(orderDeal));
			holder.textInfo.setText(getInfo(orderDeal));
			holder.textUserName.setText(orderDeal.getUserName() == null ? "" : orderDeal.getUserName());
			// The cancel button appears only for statuses 1 to 4.
			holder.textCancel.setVisibility(orderCancelAble(orderDeal) ? View.VISIBLE : View.GONE);
			holder.textDelivery.setVisibility(orderDeal.getDeliveryURL() == null ? View.GONE : View.VISIBLE);
			setStatusName(orderDeal,holder.textStatus);
			return convertView;
		}
		
		/**
		 * Maps a status to a button label, and enables the button only for 1 and 4. Statuses 8 and
		 * 9 share one label. Null and unlisted values show the unknown label, disabled.
		 */
		void setStatusName(OrderBookDeal order, MyFontTextView textStatus) {
			if (order.getStatus() == null) {
				textStatus.setText("未知状态");
				textStatus.setEnabled(false);
				return;
			}
			switch (order.getStatus()) {
			case 1:
				textStatus.setText("立即付款");
				textStatus.setEnabled(true);
				break;
			case 2:
				textStatus.setText("无效订单");
				textStatus.setEnabled(false);
				break;
			case 3:
				textStatus.setText("等待递交");
				textStatus.setEnabled(false);
				break;
			case 4:
				textStatus.setText("确认签收");
				textStatus.setEnabled(true);
				break;
			case 5:
				textStatus.setText("已完成");
				textStatus.setEnabled(false);
				break;
			case 6:
				textStatus.setText("已取消");
				textStatus.setEnabled(false);
				break;
			case 7:
				textStatus.setText("已过期");
				textStatus.setEnabled(false);
				break;
			case 8:
			case 9:
				textStatus.setText("取消待审核");
				textStatus.setEnabled(false);
				break;
			default:
				textStatus.setText("未知状态");
				textStatus.setEnabled(false);	
			}
		}
		
		/**
		 * Cancels one order, passing null for the three extra arguments. On success it updates the
		 * row in place instead of reloading, and sets RESULT_OK on this activity so whatever
		 * started it sees that something changed.
		 */
		class CancelAsyncTask extends RequestAsyncTaskDialog {
			OrderBookDeal order;
			public CancelAsyncTask(BaseActivity activity,OrderBookDeal order) {
				super(activity);
				this.order = order;
			}

			protected HttpResponse doInBackground(String... params) {
				RequestOrder request = new RequestOrder(ActivityBookRoomFloatingExchangeBuy.this.getActivity());
				try {
					return request.cancelBuyBookFloatingOrder(this.order.getId(), null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
			
			protected void onPostExecute(final HttpResponse httpResponse) {
				super.onPostExecute(httpResponse);
				if (httpResponse.isSuccess()) {
					ActivityBookRoomFloatingExchangeBuy.this.setResult(RESULT_OK);
					// Status 6 makes setStatusName show the cancelled label disabled, and makes
					// orderCancelAble false, so the cancel button hides after
					// notifyDataSetChanged.
					order.setStatus(6);//设置为取消状态.
					notifyDataSetChanged();
				} 
			}
		}

		// 是否可以取消.
		boolean orderCancelAble(OrderBookDeal orderDeal) {
			if (orderDeal.getStatus() == null) {
				return false;
			}
			switch (orderDeal.getStatus()) {
			case 1:
			case 2:
			case 3:
			case 4:
				return true;
			default:
				return false;
			}

		}

		/**
		 * Builds "name-description" and greys everything from the dash onward. For example, name
		 * "Abc" and description "x" give "Abc-x" with a span from 3 to 5 over "-x". A null name
		 * gives "-x" with a span from 0 to 2. With no description the text is just the name and
		 * has no span.
		 */
		CharSequence getTitle(OrderBookDeal orderDeal) {
			StringBuffer sb = new StringBuffer();
			if (orderDeal.getBookName() != null) {
				sb.append(orderDeal.getBookName());
			}
			if (orderDeal.getBookDescription() != null) {
				sb.append("-").append(orderDeal.getBookDescription());
			}
			SpannableString spanString = new SpannableString(sb.toString());
			if (orderDeal.getBookDescription() != null) {
				spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.text_gray)), 
						orderDeal.getBookName() == null ? 0 : orderDeal.getBookName().length(), spanString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
			}
			return spanString;
		}

		/**
		 * Statuses 8 and 9 have no case here and fall to the empty default.
		 */
		CharSequence getInfo(OrderBookDeal orderDeal) {
			if (orderDeal.getStatus() == null) {
				return "";
			} else {
				switch (orderDeal.getStatus()) {
				case 1: return "飘流书正在等待确认交易";
				case 2:
				case 3:
				case 4: return "飘流书正在交易中...";
				case 5: return "交易已完成";
				case 6: return "已经取消";
				case 7: return "订单已过期";
				default:
					return "";
				}
			}
		}
	}
	
	/**
	 * Injector fills these fields from the row layout using the ids in their InjectId annotations.
	 */
	class ViewHolder {
		@InjectId(id = R.id.id_1)
		ImageView imageView; //图书.
		@InjectId(id = R.id.id_2)
		MyFontTextView textTitle; //图书名称.
		@InjectId(id = R.id.id_3)
		MyFontTextView textInfo; //图书 信息
		@InjectId(id = R.id.id_4)
		ImageView imageUserHeader; //用户头像.
		@InjectId(id = R.id.id_5)
		MyFontTextView textUserName; //用户名
		@InjectId(id = R.id.id_6)
		MyFontTextView textStatus; //状态
		@InjectId(id = R.id.id_7)
		MyFontTextView textDelivery; //查看物流
		@InjectId(id = R.id.id_8)
		MyFontTextView textCancel; //取消
	}
	
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	MyAdapter mAdapter;
	/**
	 * The adapter is constructed on this list, and the item click handler reads rows from it by
	 * position.
	 */
	List<OrderBookDeal> listData = new ArrayList<OrderBookDeal>(); // 所有求购的记录
}
