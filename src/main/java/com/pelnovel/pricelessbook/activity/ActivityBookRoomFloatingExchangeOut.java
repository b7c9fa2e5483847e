/*
 * Lists the current user's lent-out book exchange orders and lets them act on each one. onCreate
 * builds the list and adapter, then initializingData checks that location services are on and
 * location permission is granted before loading. The adapter's page loader gets a Baidu location
 * once, stores it in the shared location field, and runs MyAsyncTask, which hands its result back
 * to the adapter. Each row's tag holds its ExchangeOrder, and the row's click listeners read that
 * order to open the detail screen, the delivery screen, a web page or a friend profile. Returning
 * from the detail or delivery screen with RESULT_OK reloads the list, and so does returning from
 * the location settings.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.model.OrderBookDeal;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomFloatingExchangeOut extends BaseActivity
{
	/**
	 * Backing list given to MyAdapter; the item click handler reads listData.get(position), so it
	 * relies on the adapter filling this same instance.
	 */
	List<ExchangeOrder> listData = new ArrayList<ExchangeOrder>();
    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    /**
     * Location fix cached after the first successful request and reused by every later load; it
     * stays null after a null fix, so the next load asks for a location again.
     */
    BDLocation location;

    PermissionManager permissionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        permissionManager = PermissionManager.getInstance();

        // The view and adapter must exist before initializingData runs, because its branches call
        // mAdapter.initializingData.
        initializingView();
        initializingData();
	}

	protected void initializingView()
	{
		setContentView(R.layout.activity_book_room_floating_exchange);

        this.pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);

        this.mAdapter = new MyAdapter(pullRefreshListView, listData);
        // Sets an unbounded page size so all orders are treated as one page; loadingPageData
        // ignores both offset and pageSize.
        this.mAdapter.setPageSize(Integer.MAX_VALUE); // 设置分页大小为无限大
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        // Tapping a row opens the order detail keyed by order id, with request code 17446 so that
        // onActivityResult can reload on return.
        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ExchangeOrder order = listData.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", order.id);

                startActivity(ActivityBookRoomFloatingExchangeOutDetail.class, 17446, bundle);
            }
        });
	}

	protected void initializingData()
	{
        // Three-way gate. If location services are off, ask the user to open the settings (request
        // code 5, which re-runs this method) or to decline, which loads anyway. If permission is
        // missing, only request it. Otherwise load.
        if (!new UtilBaidu(getActivity()).isLocationEnabled()) {
            confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmPositive(View v) {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
                    return true;
                }

                @Override
                public boolean onClickConfirmNegative(View v) {
                    // Declining still loads the list; loadingPageData will then request a
                    // location, which may come back null, show the error toast and send the query
                    // without coordinates.
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            // 强制刷新
                            mAdapter.initializingData();
                        }
                    });
                    return true;
                }
            });
        } else if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)){
            // This branch loads nothing; the list stays empty until initializingData or the
            // adapter's loader is called again.
            permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
        } else {
            this.mAdapter.initializingData();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes match those used by the startActivity calls in this activity: 17446 for
		// detail/delivery screens, 5 for location settings.
		switch (requestCode)
		{
		    case 17446: {
                // Only a RESULT_OK return reloads; the list is scrolled to the top first so the
                // refreshed data is shown from its start.
                if (resultCode != RESULT_OK)
                    break;
                // 强制刷新
                pullRefreshListView.getRefreshableView().setSelection(0);
                mAdapter.initializingData();
            } break;
            // The result code is not checked here; initializingData re-runs the whole gate, so if
            // location is still off the dialog appears again.
            case 5: {
                // 服务请求开启定位功能
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        initializingData();
                    }
                });
            } break;

            default:
                break;
		}
	}

	@JSONEntity
	static public class ExchangeOrder
	{
		@JSONField(name = "id")
		String id;
		@JSONField(name = "bookCover")
		String bookFace;
		/*
		 * [书籍]简介
		 */
		@JSONField(name = "bookSynopsis")
		String description;
		/*
		 * 书籍名称
		 */
		@JSONField(name = "bookName")
		String bookName;
		/*
		 * 图书编号
		 */
		@JSONField(name = "bookId")
		String bookId;

		/*
		 * 距离
		 */
		@JSONField(name = "distance", type = 2)
		Long distance;
		/*
		 * 已借阅用户名称
		 */
		@JSONField(name = "userName")
		String userName;
		/*
		 * 已借阅用户头像URL
		 */
		@JSONField(name = "headImg")
		String userHeader;
		/*
		 * 借阅人用户编号
		 */
		@JSONField(name = "userId")
		String userId;
		/*
		 * 借阅费用
		 */
		@JSONField(name = "payBookMoney", type = 4)
		Double rentPrice;

		// 是否漂流
		@JSONField(name = "isDrift")
		String statusDrift;
		/*
		 * 阅读时间
		 */
		@JSONField(name = "-1", type = 5)
		Integer hasReadDay;
		/*
		 * 借阅次数
		 */
		@JSONField(name = "driftNum")
		Integer countExchange;
		/*
		 * 物流URL
		 */
		@JSONField(name = "WLUrl")
		String deliveryURL;

		/*
		 * 借阅状态
		 */
		@JSONField(name = "status", type = 5)
		Integer status;

		/*
		 * 订单编号
		 */
		@JSONField(name = "orderNum")
		String orderNum;

        /*
         * 是否显示快递
         */
        @JSONField(name = "isShowKD", type = 5)
        private Integer deliveryType;

        /*
         * 是否是物流快递
         * 1: 物流
         */
        public boolean isDeliveryExpress() {
            // A missing flag counts as not express; Integer.equals(1) compares by value after
            // boxing, so only a value of 1 returns true.
            if (deliveryType == null)
                return false;
            return deliveryType.equals(1);
        }
	}

	/**
	 * Fetches the orders off the main thread; books stays null unless the response reports
	 * success, and onPostExecute only passes it on in that case.
	 */
	class MyAsyncTask extends RequestAsyncTask
	{
		List<ExchangeOrder> books;

		@Override
		protected HttpResponse doInBackground(String... params)
		{
			RequestOrder http = new RequestOrder(getActivity());
			try
			{
				// Longitude and latitude are sent as null when no fix exists, for example after a
				// null BDLocation.
				HttpResponse response = http.getExchangeOutputBook(getAccount().getId(), 
                        location == null ? null : location.getLongitude(),
                        location == null ? null : location.getLatitude());
                if (response.isSuccess()) 
                    books = getJSONSerializer().deSerialize(response.getJsonDataList("myByBorrowkList"), ExchangeOrder.class);
				return response;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception inside the try, whether from the request, the parsing or the
				// account lookup, becomes an exception response, so onPostExecute reports it
				// through onLoadingFail.
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response)
		{
			if (response.isSuccess())
                mAdapter.onLoadingSuccess(books);
			else 
				mAdapter.onLoadingFail(response.getException());
        }
	}

	/**
	 * Sends a new status for a single order using the dialog-showing task base; the order and
	 * status are fixed at construction.
	 */
	class ConfirmExchangeOrder extends RequestAsyncTaskDialog
	{
		ExchangeOrder order;
		int status;
		
		public ConfirmExchangeOrder(BaseActivity activity, ExchangeOrder order, int status)
		{
			super(activity);
			
			this.order = order;
			this.status = status;
		}
		
		List<OrderBookDeal> orders;
		
		@Override
		protected HttpResponse doInBackground(String... params)
		{
			RequestOrder http = new RequestOrder(getActivity());
			try
			{
				return http.confirmDealOrderExchange(getAccount().getId(), order.id, status);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response)
		{
			// The base class's post-execute runs first, then a successful response triggers a
			// reload through initializingData.
			super.onPostExecute(response);
			
			if (response.isSuccess())
			{
				initializingData();
			}
		}
	}

	class MyAdapter extends PullRefreshAdapter<ExchangeOrder>
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshFrameLayout, List<ExchangeOrder> listData)
		{
			super(pullRefreshFrameLayout, listData);
		}

		@Override
		public void loadingPageData(int offset, int pageSize)
		{
            // With a cached fix the query runs at once; otherwise a location request is made first
            // and the query runs from its callback.
            if (location != null) {
                executeAsyncTask(new MyAsyncTask());
            } else {
                UtilBaidu utilBaidu = new UtilBaidu(getApplicationContext());
                utilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(utilBaidu) {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        super.onReceiveLocation(bdLocation);
                        // A null fix shows an error toast but does not stop the load; the query is
                        // still sent without coordinates.
                        if (bdLocation == null) {
                            MyToast.send(getActivity(), getString(R.string.string_error_request_location));
                        }
                        location = bdLocation;
                        executeAsyncTask(new MyAsyncTask());
                    }
                });
            }
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Standard row recycling: views and listeners are created only when convertView is
			// null; otherwise the holder is recovered from the view's tag.
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange, parent, false);
				holder = new ViewHolder();
				/*
				 * we use holder holds the subview instance, avoid finding layout instance each time we refresh list
				 */
				Injector.injecting(holder, convertView);
				/**********************************************
				 * setting views listener.
				 **********************************************/
				holder.textStatus.setOnClickListener(new MyOnClickListener<View>(convertView)
				{
					@Override
					public void onClick(View v)
					{
                        // Listeners are built once per inflated row and read the order from the
                        // row's tag at click time (getInitParams(0) is the convertView given to
                        // the constructor), so a recycled row acts on whatever order getView bound
                        // last. Status 1 sends a confirm with status 1; status 3 opens the detail
                        // screen with reload code 17446; other statuses do nothing. setStatusView
                        // enables this view only for status 3.
                        ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        if (order.status == null)
                            return;
                        
                        switch (order.status)
                        {
                            case 1:
                            {
                                executeAsyncTask(new ConfirmExchangeOrder(getActivity(), order, 1));
                            } break;
                            case 3: {
                                Bundle bundle = new Bundle();
                                bundle.putString("com.dalvoro.framework.common.ID", order.id);
                                startActivity(ActivityBookRoomFloatingExchangeOutDetail.class, 17446, bundle);
                            } break;
                            default: {
                            } break;
                        }
					}
				});
				
				// Without a delivery URL, this opens the delivery entry screen keyed by orderNum
				// rather than id, with request code 17446 so a RESULT_OK return reloads. With a
				// URL, it opens a web page titled "物流详情", which is started without a request code
				// and so does not reload.
				holder.textDelivery.setOnClickListener(new MyViewOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        if (order.status == null)
                            return;

                        if (order.deliveryURL == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("com.dalvoro.framework.common.ID", order.orderNum);
                            bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityBookRoomFloatingExchangeCompleteDelivery.ORDER_TYPE_BORROW);
                            startActivity(ActivityBookRoomFloatingExchangeCompleteDelivery.class, 17446, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("com.dalvoro.framework.common.URL", order.deliveryURL);
                            bundle.putString("com.dalvoro.framework.common.TITLE", "物流详情");
                            startActivity(ActivityWebPage.class, bundle);
                        }
                    }
                });
				
				holder.textCancel.setOnClickListener(new MyOnClickListener<View>(convertView)
				{
					@Override
					public void onClick(View v)
					{
						confirmDialog("确定要取消分享订单吗?", new DialogGenerator.DialogListenerConfirm()
						{
							@Override
							public boolean onClickConfirmPositive(View v)
							{
								postDelay(new Runnable()
								{
									@Override
									public void run()
									{
										ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
									}
								});
								return true;
							}

							@Override
							public boolean onClickConfirmNegative(View v)
							{
								return true;
							}
						});
					}
				});
				/**********************************************
				 * setting user icon click event
				 **********************************************/
				MyOnClickListener<View> userClickListener = new MyOnClickListener<View>(convertView)
				{
					// Shared by the user name and avatar views; opens the friend profile for the
					// order's userId.
					@Override
					public void onClick(View v)
					{
						ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
						
						Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID", order.userId);

						startActivity(ActivityFriendInformation.class, bundle);
					}
				};
				holder.textUserName.setOnClickListener(userClickListener);
				holder.imageUserHeader.setOnClickListener(userClickListener);
                // The holder is stored with setTag(Object) only after all listeners are wired; the
                // else branch recovers it from that tag.
                convertView.setTag(holder);
			} else 
				holder = (ViewHolder) convertView.getTag();

			ExchangeOrder order = (ExchangeOrder) getItem(position);
			// bind this order in the item view tag.
			convertView.setTag(R.id.id_value, order);
			// Loads the cover into the row's image, with a grey rounded shape as placeholder.
			getUtilImageLoader().displayImageWrapName(order.bookFace, holder.imageView, R.drawable.shape_retangle_corner_solidgray);
			getUtilImageLoader().displayImageRoundWrapName(order.userHeader, holder.imageUserHeader, 
                    R.dimen.dimen_header_xxs, R.drawable.shape_color_image_loading);

			holder.textTitle.setText(getTitle(order));
			holder.textInfo.setText(getInfo(order));
			setStatusView(order, holder.textStatus);

            // A null name is written as "" so a recycled row does not keep the previous row's
            // name; visibility below is likewise recomputed on every bind.
            holder.textUserName.setText(order.userName == null ? "" : order.userName);
			holder.textCancel.setVisibility(cancelAble(order) ? View.VISIBLE : View.GONE);
			
			setDelivery(order, holder);
			return convertView;
		}

		/**
		 * Decides the delivery button. With a URL present it shows "查看物流". With no URL, status 4
		 * and isShowKD equal to 1, it shows "录入物流". Every other case hides it. Example: no URL,
		 * status 4, isShowKD 0 gives a hidden button.
		 */
		void setDelivery(ExchangeOrder order, ViewHolder holder) {
            if (order.deliveryURL == null) {
                if (order.status == null) {
                    holder.textDelivery.setVisibility(View.GONE);
                } else
                    switch (order.status)
                    {
                        case 4: {
                            if (order.isDeliveryExpress()) {
                                holder.textDelivery.setText("录入物流");
                                holder.textDelivery.setVisibility(View.VISIBLE);
                            } else
                                holder.textDelivery.setVisibility(View.GONE);
                        } break;
                        default: {
                            holder.textDelivery.setVisibility(View.GONE);
                        } break;
                    }
            } else {
                holder.textDelivery.setText("查看物流");
                holder.textDelivery.setVisibility(View.VISIBLE);
            }
		}

		/**
		 * A null bookName gives an empty SpannableString rather than the text "null".
		 */
		CharSequence getTitle(ExchangeOrder order) {
			StringBuffer buffer = new StringBuffer();
			if (order.bookName != null)
				buffer.append(order.bookName);

			return new SpannableString(buffer.toString());
		}

		/**
		 * Builds the count and fee line; the StringBuffer itself is returned as the CharSequence.
		 * Example: countExchange null and rentPrice 0 give "借阅次数: 0 借阅费用: 免费". A null price also
		 * reads 免费; only a positive price is formatted with 元.
		 */
		CharSequence getInfo(ExchangeOrder order) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("借阅次数: ").append(order.countExchange == null ? Integer.valueOf(0) : order.countExchange);
			if (order.rentPrice != null) {
			    if (order.rentPrice > 0) {
	                buffer.append(String.format(" 借阅费用: %1$s元", getUtilString().formatPriceZero(order.rentPrice)));
	            } else
                    buffer.append(String.format(" 借阅费用: 免费"));
			} else 
                buffer.append(String.format(" 借阅费用: 免费"));
			return buffer;
		}

		boolean cancelAble(ExchangeOrder order) {
			if (order.status == null)
				return false;

			switch (order.status)
			{

				case 1:
				case 2:
				case 3:
					return false;
				default:
					return false;
			}
		}

		/**
		 * Maps status to its label. Null gives "等待中" and unlisted values give "未知状态"; only status
		 * 3 ("确认递交") leaves the view enabled, and every other case disables it.
		 */
		void setStatusView(ExchangeOrder order, MyFontTextView view) {
			if (order.status == null) {
				view.setText("等待中");
				view.setEnabled(false);
				return;
            }

			switch (order.status)
			{
				case 1:
				{
					view.setText("等待付款");
					view.setEnabled(false);
				}
					break;
				case 2:
				{
					view.setText("无效订单");
					view.setEnabled(false);
				}
					break;
                case 3:
                {
                    view.setText("确认递交");
                    view.setEnabled(true);
                }
                    break;
				case 4:
				{
					view.setText("等待签收");
					view.setEnabled(false);
				}
					break;
				case 5:
				{
					view.setText("已完成");
					view.setEnabled(false);
				}
					break;
				case 6:
				{
					view.setText("已取消");
					view.setEnabled(false);
				}
					break;
				case 7:
				{
					view.setText("已过期");
					view.setEnabled(false);
				}
					break;
				case 8:
				{
					view.setText("已到期");
					view.setEnabled(false);
				}
					break;
				case 9:
				{
					view.setText("取消待审核");
					view.setEnabled(false);
				}
					break;
				default:
				{
					view.setText("未知状态");
					view.setEnabled(false);
				}
					break;
			}
		}

		class ViewHolder
		{
			@InjectId(id = R.id.id_1)
			ImageView imageView;
			/*
			 * 图书TAG标题
			 ****************************************************************/
			@InjectId(id = R.id.id_2)
			MyFontTextView textTitle;
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_7)
			MyFontTextView textStatus;
			/*
			 * 用户头像
			 ****************************************************************/
			@InjectId(id = R.id.id_4)
			ImageView imageUserHeader;
			/*
			 * 用户昵称
			 ****************************************************************/
			@InjectId(id = R.id.id_5)
			MyFontTextView textUserName;
			/*
			 * 定位距离
			 ****************************************************************/
			@InjectId(id = R.id.id_6)
			MyFontTextView textDistance;
			/*
			 * 操作按钮
			 ****************************************************************/
			@InjectId(id = R.id.id_9)
			MyFontTextView textCancel;

            @InjectId(id = R.id.id_8)
            MyFontTextView textDelivery;
		}
	}
}
