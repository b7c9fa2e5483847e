/*
 * Shows the current account's orders from getDealOrderSale in a pull-to-refresh list and lets the
 * user act on each row. onCreate builds the list and its adapter, then asks the adapter to load;
 * the adapter's load runs MyAsyncTask, which fetches every order in one request and hands the
 * result back to the adapter. Row clicks, the status label and the delivery-entry label open other
 * screens with request code 17446. A RESULT_OK return under that code scrolls to the top and
 * reloads. The user name and avatar open that user's profile screen.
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
import com.pelnovel.pricelessbook.model.OrderBookDeal;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomFloatingExchangeSale extends BaseActivity{
	
	/**
	 * This list is passed to the adapter and is also indexed by position in the row click handler.
	 */
	List<OrderBookDeal> listData = new ArrayList<OrderBookDeal>();
	
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view must be set up first because initializingData calls mAdapter, which
		// initializingView creates; the reverse order would dereference a null adapter.
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_floating_exchange_sale);
		
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView)findViewById(R.id.PullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// The page size is the largest int, and loadingPageData ignores page and pageSize, so each
		// load is a single request for the whole order list.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used directly as an index into listData.
				OrderBookDeal deal = listData.get(position);
				Bundle b = new Bundle();
				b.putString("com.dalvoro.framework.common.ID", deal.getId());
				// Request code 17446 is the one onActivityResult matches, so an OK return from the
				// detail screen reloads the list.
				startActivity(ActivityBookRoomFloatingExchangeSaleDetail.class, 
						17446,
						b);
			}
		});
	}
	
	@Override
	protected void initializingData(){
		mAdapter.initializingData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as RESULT_CANCELED from a back press, leaves the list as it is.
		if(resultCode != RESULT_OK){
			return;
		}
		switch(requestCode){
		case 17446:
			// Scrolling to the first row before reloading makes the refreshed list start from the
			// top.
			pullRefreshListView.getRefreshableView().setSelection(0);
			mAdapter.initializingData();
			break;
		default:
			break;
		}
	}
	
	class MyAdapter extends PullRefreshAdapter<OrderBookDeal>{

		DisplayMetrics displayMetrics;

		public MyAdapter(ViewFrameLayoutPullRefresh view, List<OrderBookDeal> listData) {
			super(view, listData);
			displayMetrics = getResources().getDisplayMetrics();
		}

		@Override
		public void loadingPageData(int page, int pageSize) {
			// Each call starts a new MyAsyncTask, whose onPostExecute reports success or failure
			// back to mAdapter.
			executeAsyncTask(new MyAsyncTask());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Listeners are attached only when a row is inflated. Recycled rows keep them, and
			// getView only changes the deal stored in the row's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_sale, parent, false);
				holder = new ViewHolder();
				Injector.injecting(holder, convertView);
				holder.textStatus.setOnClickListener(new MyViewOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						// The deal is read at click time from the row view's R.id.id_value tag,
						// which getView resets on every bind, so a recycled row acts on the deal
						// it currently shows.
						OrderBookDeal deal = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						if(deal.getStatus() == null){return;}
						
						// Only status 3 opens the detail screen, and setStatusName enables this
						// label only for status 3.
						switch(deal.getStatus()){
						case	3://确认递交
							Bundle b = new Bundle();
							b.putString("com.dalvoro.framework.common.ID", deal.getId());
							startActivity(ActivityBookRoomFloatingExchangeSaleDetail.class, 
									17446, b);
							break;
						default:
							break;
						}
					}});
				holder.textDelivery.setOnClickListener(new MyViewOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						OrderBookDeal deal = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						if(deal.getStatus() == null){return;}
						// With no delivery URL, the delivery screen is opened with the order
						// number rather than the id. With a URL, a web page opens without a
						// request code, so returning from it does not reload the list.
						if (deal.getDeliveryURL() == null) {
							Bundle b = new Bundle();
							b.putString("com.dalvoro.framework.common.ID", deal.getOrderNumber());
							b.putInt("com.dalvoro.framework.common.TYPE", ActivityBookRoomFloatingExchangeCompleteDelivery.ORDER_TYPE_BUY);
							startActivity(ActivityBookRoomFloatingExchangeCompleteDelivery.class, 
									17446, b);
						}
						else{
							Bundle b = new Bundle();
							b.putString("com.dalvoro.framework.common.URL", deal.getDeliveryURL());
							b.putString("com.dalvoro.framework.common.TITLE", "物流详情");
							startActivity(ActivityWebPage.class, b);
						}
					}
				});
				
				// One listener is shared by the user name and the avatar, and both open the
				// profile for the deal's user id.
				MyOnClickListener userClickListener = new MyOnClickListener<View>(convertView) {

					@Override
					public void onClick(View v) {
						OrderBookDeal deal = (OrderBookDeal)getInitParams(0).getTag(R.id.id_value);
						Bundle b = new Bundle();
						b.putString("com.dalvoro.framework.common.ID", deal.getUserId());
						startActivity(ActivityFriendInformation.class, b);
					}
				};
				holder.textUserName.setOnClickListener(userClickListener);
				holder.imageUserHeader.setOnClickListener(userClickListener);
				// The holder is kept under the view's plain tag and the deal under R.id.id_value,
				// so the two tags do not overwrite each other.
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			OrderBookDeal item = (OrderBookDeal) getItem (position);
			convertView.setTag(R.id.id_value, item);
			
			getUtilImageLoader().displayImageWrapName(item.getBookFace(), holder.imageView, 
					R.drawable.shape_retangle_corner_solidgray);
			getUtilImageLoader().displayImageRoundWrapName(item.getUserHeader(), holder.imageUserHeader,
					R.dimen.dimen_header_xxs, R.drawable.shape_color_image_loading);
			holder.textTitle.setText(getTitle(item));
			holder.textInfo.setText(getInfo(item));
			// A null user name is shown as empty text rather than passed to setText.
			holder.textUserName.setText(item.getUserName() == null ? "" : item.getUserName());
			setStatusName(item, holder.textStatus);
			setDelivery(item, holder);
			return convertView;
		}
		
		void setDelivery(OrderBookDeal item, ViewHolder holder){
			// The label is shown in two cases: a delivery URL is present, whatever the status, or
			// there is no URL, the status is 4 and the deal uses express delivery. For example,
			// status 4 with express and no URL shows the entry label, while status 5 with a URL
			// shows the viewing label.
			if(item.getDeliveryURL() == null){
				if(item.getStatus() == null){holder.textDelivery.setVisibility(View.GONE);return;}
				switch (item.getStatus()) {
				case 4://等待签收
					if(item.isDeliveryExpress()){
						holder.textDelivery.setText("录入物流");
						holder.textDelivery.setVisibility(View.VISIBLE);
					}
					else{
						holder.textDelivery.setVisibility(View.GONE);
					}
					break;
				default:holder.textDelivery.setVisibility(View.GONE);
					break;
				}
			}
			else{
				holder.textDelivery.setText("查看物流");
				holder.textDelivery.setVisibility(View.VISIBLE);
			}
		}
		
		class ViewHolder{
			@InjectId(id = R.id.id_1)
			ImageView imageView;
			
			@InjectId(id = R.id.id_2)
			MyFontTextView textTitle;
			
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			
			@InjectId(id = R.id.id_4)
			ImageView imageUserHeader;
			
			@InjectId(id = R.id.id_5)
			MyFontTextView textUserName;
			
			@InjectId(id = R.id.id_6)
			MyFontTextView textStatus;
			
			@InjectId(id = R.id.id_7)
			MyFontTextView textDelivery;
		}
		
		private void setStatusName(OrderBookDeal item, MyFontTextView textView){
			// A null status gets the same disabled text as an unknown status code.
			if(item.getStatus() == null){textView.setText("未知状态");textView.setEnabled(false);return;}
			
			// Only status 3 leaves the label enabled, and statuses 8 and 9 share one label.
			switch(item.getStatus()){
			case	1://等待付费
				textView.setText("等待付费");
				textView.setEnabled(false);
				break;
			case	2://无效订单
				textView.setText("无效订单");
				textView.setEnabled(false);
				break;
			case	3://确认递交
				textView.setText("确认递交");
				textView.setEnabled(true);
				break;
			case	4://等待签收
				textView.setText("等待签收");
				textView.setEnabled(false);
				break;
			case	5://已完成
				textView.setText("已完成");
				textView.setEnabled(false);
				break;
			case	6://已取消
				textView.setText("已取消");
				textView.setEnabled(false);
				break;
			case	7://已过期
				textView.setText("已过期");
				textView.setEnabled(false);
				break;
			case	8:
			case	9:
				textView.setText("取消待审核");
				textView.setEnabled(false);
				break;
			default:
				textView.setText("未知状态");
				textView.setEnabled(false);
				break;
			}
		}
		
		CharSequence getTitle(OrderBookDeal item){
			// The title is the book name, then a dash and the description when it is present. If
			// both are null, the title is empty and no span is added.
			StringBuffer sbTitle = new StringBuffer();
			
				if(item.getBookName() != null){
					sbTitle.append(item.getBookName());
				}
				if(item.getBookDescription() != null){
					sbTitle.append("-");
					sbTitle.append(item.getBookDescription());
				}
				
				SpannableString ss = new SpannableString(sbTitle.toString());
				if(item.getBookDescription() != null){
					ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_gray));
					// The span starts after the book name, or at 0 if the name is null, and ends
					// at length. For example, name "AB" and description "xyz" give "AB-xyz",
					// and the span covers 2..6, which is "-xyz".
					ss.setSpan(span, item.getBookName() == null? 0 : item.getBookName().length(),
							ss.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			return ss;
		}
		
		CharSequence getInfo(OrderBookDeal item){
			// With a null status the info line is empty.
			if(item.getStatus() == null){return "";}
			
			// Statuses 2 to 4 share one message, and statuses 8, 9 and any unknown code give empty
			// text.
			switch(item.getStatus()){
			case 1:
				return "飘流书正在等待确认交易";
			case 2:
			case 3:
			case 4:
				return "飘流书正在交易中...";
			case	5://已完成
				return "交易已完成";
			case	6://已取消
				return "订单已经取消";
			case	7://已过期
				return "订单已过期";
			default:
				return "";
			}
		}
	}
	
	class MyAsyncTask extends RequestAsyncTask{

		/**
		 * The orders list is set only when the response succeeds and stays null otherwise;
		 * onPostExecute passes it on only in the success case.
		 */
		List<OrderBookDeal> orders;
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder request = new RequestOrder(getActivity());
			try {
				// The request covers every order for the signed-in account's id in one call.
				HttpResponse response = request.getDealOrderSale(getAccount().getId());
				if(response.isSuccess()){
					this.orders = getJSONSerializer().deSerialize(response.getJsonDataList("list"), OrderBookDeal.class);
				}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				// An exception becomes a failed response instead of escaping, so onPostExecute
				// reports it through onLoadingFail.
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if(response.isSuccess()){
				mAdapter.onLoadingSuccess(orders);
			}
			else{
				mAdapter.onLoadingFail(response.getException());
			}
		}
		
	}
	
	 /**
	  * Sends the deal id and the requested status together with the account id, then reloads the
	  * whole list when the server reports success.
	  */
	 class ConfirmSaleOrder extends RequestAsyncTaskDialog{

		OrderBookDeal order;
		int status;
		 public ConfirmSaleOrder(BaseActivity act, OrderBookDeal order, int status) {
			super(act);
			this.order = order;
			this.status = status;
		}

		List<OrderBookDeal> orders;
		 @Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder request = new RequestOrder(getActivity());
			try {
				return request.confirmDealOrderBuy(getAccount().getId(), order.getId(), status);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		 @Override
		protected void onPostExecute(HttpResponse response) {
			// The base class's post-execute runs before the success check, so it sees every
			// response, including failures.
			super.onPostExecute(response);
			 if(response.isSuccess()){
				 // A successful confirm reloads through the activity's initializingData, which
				 // restarts the adapter's load.
				 initializingData();
			 }
		}
	}
}
