/*
 * Shows the detail of one floating-book exchange order and lets the user confirm it. onCreate
 * reads the order id, binds the layout, then MyAsyncTask loads the account and the order detail
 * into OrderDeal and its list of DeliverType options. Its onPostExecute fills the labels, builds
 * the delivery option list through MyAdapter and picks the action button by order status.
 * mOrderDeal and selectDeliverType are shared by the task, the adapter and the click handlers,
 * which do nothing until the load has filled mOrderDeal. Confirming runs PositiveAsyncTask, which
 * on success reloads the detail and sets the result to OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontRadioButton;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewListViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;
import java.util.List;

/** 借阅管理-借出-漂阁书交换-发出-详情*/
public class ActivityBookRoomFloatingExchangeOutDetail extends BaseActivity {

	/**
	 * Every view field below is filled by Injector.injecting in initializingView, so none may be
	 * touched before that call.
	 */
	@InjectId(id=R.id.id_0)
	MyFontTextView textStatus;
	@InjectId(id=R.id.id_1)
	MyFontTextView textDate;
	@InjectId(id=R.id.id_2)
	MyFontTextView title0;
	@InjectId(id=R.id.id_3)
	MyFontTextView textName;
	@InjectId(id=R.id.id_4)
	MyFontTextView textPhone;
	
	@InjectId(id=R.id.id_5)
	MyFontTextView textAddress;
	@InjectId(id=R.id.id_6)
	MyFontTextView title1;
	@InjectId(id=R.id.id_7)
	MyFontTextView textBookName;
	@InjectId(id=R.id.id_8)
	MyFontTextView textRentPrice;
	@InjectId(id=R.id.id_9)
	MyFontTextView textRentDay;
	@InjectId(id=R.id.id_10)
	MyFontTextView textRentDeposit;
	@InjectId(id=R.id.id_11)
	MyFontTextView textRentSex;
	
	@InjectId(id=R.id.id_12)
	MyFontTextView textDeliverType;
	@InjectId(id=R.id.id_13)
	ViewListViewExpandHeight listViewDeliver;
	@InjectId(id=R.id.id_14)
	MyFontTextView listViewDeliverTip;
	@InjectId(id=R.id.id_15)
	MyFontTextView textDeliverTypeName;
	
	@InjectId(id=R.id.id_16)
	MyFontTextView buttonPositive;

	/**
	 * Order id read from the intent extras in onCreate; both the detail request and the confirm
	 * request send it.
	 */
	String orderId;
	Person mPerson;
	/**
	 * Filled by MyAsyncTask on a background thread and null until that load succeeds, which the
	 * click handlers check before using it.
	 */
	OrderDeal mOrderDeal;
	/**
	 * Delivery option sent on confirm when the order's distributionType is 2; set to the first
	 * enabled option after loading and changed by the adapter's radio buttons.
	 */
	DeliverType selectDeliverType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// The id must be read before initializingData, because the load task sends it.
			orderId=bundle.getString("com.dalvoro.framework.common.ID");
		}
		
		// View setup comes first because the load task writes into the injected views when it
		// finishes.
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_floating_exchange_out_detail);
		Injector.injecting(this);
		
		// Bolds the layout's own text; textStatus and textDate are later rewritten in bold by the
		// load task, while title0, title1 and textDeliverType keep this text.
		textStatus.setText(
				getUtilTextSpan().genStyleSpan(
						textStatus.getText(),
						Typeface.BOLD
				)
		);
		
		textDate.setText(
				getUtilTextSpan().genStyleSpan(
						textDate.getText(),
						Typeface.BOLD
				)
		);
		
		title0.setText(
				getUtilTextSpan().genStyleSpan(
						title0.getText(),
						Typeface.BOLD
				)
		);
		
		title1.setText(
				getUtilTextSpan().genStyleSpan(
						title1.getText(),
						Typeface.BOLD
				)
		);
		
		textDeliverType.setText(
				getUtilTextSpan().genStyleSpan(
						textDeliverType.getText(),
						Typeface.BOLD
				)
		);
	}
	
	@Override
	protected void initializingData() {
		// Each call starts a fresh load; PositiveAsyncTask calls this again after a successful
		// confirm to refresh the screen.
		executeAsyncTask(
				new MyAsyncTask(
						getActivity()
				),
				new String[]{}
		);
	}
	
	public void onClickPositive(View view){
		// Taps before the detail has loaded, or on an order without a status, are ignored.
		if((mOrderDeal==null)||(mOrderDeal.status==null)){
			return;
		}
		confirmDialog("确定递交?",new DialogGenerator.DialogListenerConfirm(){
			@Override
			public boolean onClickConfirmPositive(View dialogView){
				postDelay(new Runnable(){
					@Override
					public void run(){
						// Only statuses 2 and 3 act here, the two states in which onPostExecute
						// shows this button; status 2 only shows a toast and sends nothing.
						switch(mOrderDeal.status){
							case 2:
								MyToast.send(
										getActivity(), 
										"订单状态异常,请联系客服!"
										);
								break;
							case 3:
								String distributionId;
								// For any delivery type other than 2 the order's own
								// distributionId is sent; type 2 is the case in which the adapter
								// shows radio buttons, so the user's choice is sent instead.
								if(mOrderDeal.distributionType==null||mOrderDeal.distributionType!=2){
									distributionId=mOrderDeal.distributionId;
								}else{
									if(selectDeliverType==null){
										// With no option chosen the user is asked to pick one and
										// no request is sent.
										alert("请选择配送方式.",new DialogGenerator.DialogListenerAlert[]{});
										break;
									}
									distributionId=selectDeliverType.id;
								}
								executeAsyncTask(
										new PositiveAsyncTask(
												getActivity(), 
												distributionId
										),
										new String[]{}
								);
								break;
						}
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
	
	public void onClickAddress(View view){
		if(mOrderDeal==null){
			return;
		}
		// Both coordinates are needed, so an order missing either one opens nothing.
		if((mOrderDeal.userAddressLongitude==null)||(mOrderDeal.userAddressLatitude==null)){
			return;
		}
		final Bundle bundle=new Bundle();
		bundle.putString(
				Constants.EXTRA_PARAM.BAIDU_ADDRESS,
				mOrderDeal.userAddress
		);
		// Latitude is passed under PARAM_0 and longitude under PARAM_1.
		bundle.putDouble(
				"com.dalvoro.framework.common.PARAM_0",
				mOrderDeal.userAddressLatitude
		);
		bundle.putDouble(
				"com.dalvoro.framework.common.PARAM_1",
				mOrderDeal.userAddressLongitude
		);
		bundle.putBoolean(
				Constants.EXTRA_PARAM.BAIDU_ROUTE_OVERLAY, 
				true
		);
		startActivity(
				ActivityBaiduMapMaskLocation.class, 
				new Bundle[]{bundle}
		);
	}
	
	@Override
	public void toolbarForwardOnclick(View view){
		if(mOrderDeal==null){
			return;
		}
		// The chat screen opens with the borrower's phone number as its id, so an order without a
		// phone opens nothing.
		if(mOrderDeal.userPhone==null){
			return;
		}
		final Bundle bundle=new Bundle();
		bundle.putString(
				"com.dalvoro.framework.common.ID", 
				mOrderDeal.userPhone
		);
		startActivity(
				ActivityChat.class, 
				new Bundle[]{bundle}
		);
	}

	/**
	 * Sends the confirm request for orderId with the chosen delivery id on a background thread.
	 */
	class PositiveAsyncTask extends RequestAsyncTaskDialog {

		String id;
		
		public PositiveAsyncTask(BaseActivity activity,String id) {
			super(activity);
			
			this.id=id;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestOrder client=new RequestOrder(
					getActivity()
			);
			try{
				HttpResponse response=client.confirmBorrowBookFloatingOrder(
						orderId, 
						id
				);
				
				return response;
			}catch(Exception e){
				e.printStackTrace();
				// A thrown error becomes an exception response, so onPostExecute gets a failed
				// response instead of the task crashing.
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse response){
			super.onPostExecute(response);
			if(response.isSuccess()){
				// Reloading makes the status text and button follow the new state, and RESULT_OK
				// tells the calling screen the order changed.
				initializingData();
				setResult(Activity.RESULT_OK);
			}
		}
	}
	
	/**
	 * Loads the account and then the order detail in that order; a failed first request returns
	 * early and skips the second.
	 */
	class MyAsyncTask extends RequestAsyncTaskDialog{

		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			try{
				RequestAccount client=new RequestAccount(
						getActivity()
				);
				HttpResponse response=client.getAccountInfo(
						getAccount().getId()
				);
				if(!response.isSuccess()){
					return response;
				}
				mPerson=mJSONSerializer.deSerialize(
						response.getJsonData(),
						Person.class
				);
				RequestOrder orderClient=new RequestOrder(
						getActivity()
				);
				response=orderClient.getBorrowBookFloatingOrderDetail(
						orderId
				);
				if(!response.isSuccess()){
					return response;
				}
				mOrderDeal=mJSONSerializer.deSerialize(
						response.getJsonData(),
						OrderDeal.class
				);
				// Delivery options come as a separate "distribution" array; when the key is absent
				// deliverType stays null and the screen shows only distributionName.
				if(response.getJsonData().has("distribution")){
					mOrderDeal.deliverType=mJSONSerializer.deSerialize(
							response.getJsonData().getJSONArray("distribution"),
							DeliverType.class
					);
				}
				
				return response;
			}catch(Exception e){
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse response){
			super.onPostExecute(response);
			if(response.isSuccess()){
				// formatValue grays from the given index to the end; 5 covers the four label
				// characters and the colon, so gray starts at the space before the value.
				textStatus.setText(
					formatValue(
						getUtilTextSpan().genStyleSpan(
							String.format(
								"订单状态: %1$s",
								formatStatus()
							),
							Typeface.BOLD
						),
						5
					)
				);
				
				// A null payment time shows the unpaid text; otherwise it is formatted as
				// year.month.day hour:minute.
				textDate.setText(
					formatValue(
						getUtilTextSpan().genStyleSpan(
							String.format(
								"支付时间: %1$s",
								mOrderDeal.payDate==null?"未支付":getUtilDateTime().formatDate(
										"%1$tY.%<tm.%<td %<tH:%<tM", 
										mOrderDeal.payDate
								)
							),
							Typeface.BOLD
						),
						5
					)
				);
				
				// Offset 3 fits two-character labels: in "姓名: X" the name characters and colon are
				// indices 0 to 2 and the gray starts at index 3.
				textName.setText(
					formatValue(
						String.format(
							"姓名: %1$s",
							mOrderDeal.userName
						),
						3
					)
				);
				
				textPhone.setText(
					formatValue(
						String.format(
							"联系电话: %1$s",
							mOrderDeal.userPhone
						),
						5
					)
				);
				
				textAddress.setText(
					String.format(
						"%1$s",
						mOrderDeal.userAddress
					)
				);
				
				textBookName.setText(
					formatValue(
						String.format(
							"书名: %1$s",
							mOrderDeal.bookName
						),
						3
					)
				);

				textRentPrice.setText(
					formatValue(
						String.format(
							"借阅费用: %1$s",
							getUtilString().formatMoney(
									mOrderDeal.rentPrice
							)
						),
						5
					)
				);
				
				// rentDay is formatted with %d, so a null value prints as "null".
				textRentDay.setText(
					formatValue(
						String.format(
							"期限: %1$d天",
							mOrderDeal.rentDay
						),
						3
					)
				);
				
				textRentDeposit.setText(
					formatValue(
						String.format(
							"押金: %1$s",
							getUtilString().formatMoney(
									mOrderDeal.rentDeposit
							)
						),
						3
					)
				);
				
				textRentSex.setText(
					formatValue(
						String.format(
							"性别: %1$s",
							mOrderDeal.rentSexName()
						),
						3
					)
				);
				
				// With no options the list and its tip are hidden and the order's fixed
				// distributionName is shown as plain text.
				if(mOrderDeal.deliverType==null||mOrderDeal.deliverType.isEmpty()){
					listViewDeliver.setVisibility(View.GONE);
					listViewDeliverTip.setVisibility(View.GONE);
					textDeliverTypeName.setText(
							mOrderDeal.distributionName
					);
					textDeliverTypeName.setVisibility(View.VISIBLE);
				}else{
					// The first option is preselected when it is enabled, so confirming works even
					// if the user never taps a radio button.
					selectDeliverType=(mOrderDeal.deliverType.get(0)!=null&&mOrderDeal.deliverType.get(0).isEnable())?mOrderDeal.deliverType.get(0):null;
					listViewDeliverTip.setText(
							selectDeliverType==null?"":selectDeliverType.message
					);
				
					// distributionType decides whether rows show as plain text or radio buttons;
					// with a null type no adapter is set.
					if(mOrderDeal.distributionType!=null){
						listViewDeliver.setAdapter(
								new MyAdapter(
										mOrderDeal.distributionType
								)
						);
					}
				}

				// A null status counts as 0 and falls to default, hiding the button; only 2 and 3
				// show it, each with its own label.
				switch(mOrderDeal.status==null?0:mOrderDeal.status){
					case 2:
						buttonPositive.setText("确认借阅");
						buttonPositive.setVisibility(View.VISIBLE);
						break;
					case 3:
						buttonPositive.setText("确认递交");
						buttonPositive.setVisibility(View.VISIBLE);
						break;
					default:
						buttonPositive.setVisibility(View.GONE);
						break;
				}
			}
		}
		
		/**
		 * Statuses 1 to 9 each have a label; null or any other value returns the unknown-status
		 * text at once.
		 */
		String formatStatus(){
			StringBuffer buffer=new StringBuffer();
			switch(mOrderDeal.status==null?0:mOrderDeal.status){
				case 1:
					buffer.append("等待付款");
					break;
				case 2:
					buffer.append("等待确认");
					break;
				case 3:
					buffer.append("已付费 (");
					// The paid total is rent plus deposit plus delivery price, each skipped when
					// null. Example: rent 10, deposit 20 and no delivery price give 30 inside the
					// brackets.
					Double money=new Double(0);
					if(mOrderDeal.rentPrice!=null){
						money+=mOrderDeal.rentPrice;
					}
					if(mOrderDeal.rentDeposit!=null){
						money+=mOrderDeal.rentDeposit;
					}
					if(mOrderDeal.distributionPrice!=null){
						money+=mOrderDeal.distributionPrice;
					}
					buffer.append(
							getUtilString().formatMoney(
									money
							)
					);
					buffer.append(")");
					break;
				case 4:
					buffer.append("等待签收");
					break;
				case 5:
					buffer.append("交易完成");
					break;
				case 6:
					buffer.append("订单已取消");
					break;
				case 7:
					buffer.append("订单已过期");
					break;
				case 8:
					buffer.append("订单已到期");
					break;
				case 9:
					buffer.append("取消待审核");
					break;
				default:
					return "未知订单状态";
			}
			return buffer.toString();
		}
		
		/**
		 * offset must not exceed the text length, or setSpan throws.
		 */
		CharSequence formatValue(CharSequence string,int offset){
			final SpannableString spannableString=new SpannableString(string);
			spannableString.setSpan(
					new ForegroundColorSpan(
							getResources().getColor(R.color.color_text_gray)
					),
					offset,
					spannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
			
			return spannableString;
		}
	}
	
	/**
	 * Order detail mapped from the response JSON by key; numeric fields are boxed and the code
	 * treats null as absent throughout.
	 */
	@JSONEntity
	public static class OrderDeal{
		
		@JSONField(name="status",type=5)
		Integer status;
		
		@JSONField(name="payTime",type=2)
		Long payDate;
		
		@JSONField("borrowUserName")
		String userName;
		@JSONField("borrowUserPhone")
		String userPhone;
		@JSONField("borrowAddress")
		String userAddress;
		
		@JSONField(name="borrowLatitude",type=4)
		Double userAddressLatitude;
		@JSONField(name="borrowLongitude",type=4)
		Double userAddressLongitude;

		@JSONField("bookName")
		String bookName;
		@JSONField(name="bookMoney",type=4)
		Double rentPrice;
		@JSONField(name="deadlineDay",type=5)
		Integer rentDay;
		@JSONField(name="deposit",type=4)
		Double rentDeposit;
		@JSONField(name="isDeposit",type=5)
		Integer rentDepositStatus;
		@JSONField(name="sexCondition",type=5)
		Integer rentSex;
		@JSONField(name="distributionMoney",type=4)
		Double distributionPrice;
		
		@JSONField(serialize=false)
		List<DeliverType> deliverType;

		@JSONField(name="distributionId")
		String distributionId;
		@JSONField(name="distributionName")
		String distributionName;
		@JSONField(name="distributionType",type=5)
		Integer distributionType;
		@JSONField(name="isOperation",type=5)
		Integer distributionOperationType;
		@JSONField(name="receiveTime",type=2)
		Long distributionReceiveDate;
		
		/**
		 * 1 means male only and 2 female only; null or any other value means no restriction.
		 */
		String rentSexName(){
			if(rentSex==null){
				return "不限";
			}
			if(rentSex.equals(1)){
				return "限男性";
			}else if(rentSex.equals(2)){
				return "限女性";
			}
			return "不限";
		}
		
		String deliverMoney(){
			return formatMoney(distributionPrice);
		}
		
		/**
		 * Null prints as "0元"; otherwise "#.#" keeps at most one decimal digit and drops a
		 * trailing zero, so 12.0 becomes "12元" and 2.5 stays "2.5元".
		 */
		String formatMoney(Double value){
			if(value==null){
				return "0元";
			}
			return String.format(
					"%1$s元", 
					new DecimalFormat(
							"#.#"
					).format(value)
			);
		}
		
		/**
		 * Returns the id of the first option whose name appears inside the given name, a substring
		 * match rather than equality; null when there is no list or no match. name must not be
		 * null.
		 */
		String getDeliverTypeId(String name){
			if(deliverType==null){
				return null;
			}
			for(DeliverType item:deliverType){
				if(name.contains(item.name)){
					return item.id;
				}
			}
			return null;
		}
	}

	/**
	 * One delivery option from the "distribution" array; its message is shown as the tip while it
	 * is selected.
	 */
	@JSONEntity
	public static class DeliverType{
		
		@JSONField(name="id",type=3)
		String id;
		@JSONField(name="name",type=3)
		String name;
		@JSONField(name="message",type=3)
		String message;
		@JSONField(name="isOperation",type=5)
		Integer operationAble;
		
		/**
		 * Only an operation flag of exactly 1 counts as enabled; null or any other value disables
		 * the option.
		 */
		boolean isEnable(){
			if(operationAble==null){
				return false;
			}
			return operationAble.equals(1);
		}
	}
	
	/**
	 * Lists mOrderDeal.deliverType; type is the order's distributionType and picks how rows look.
	 * Rows check the option identical to selectDeliverType, and checking a row updates it.
	 */
	class MyAdapter extends BaseAdapter 
	implements CompoundButton.OnCheckedChangeListener{

		int type;
		
		public MyAdapter(int type){
			this.type=type;
		}
		
		@Override
		public int getCount() {
			return mOrderDeal.deliverType==null?0:mOrderDeal.deliverType.size();
		}

		@Override
		public Object getItem(int location) {
			return mOrderDeal.deliverType.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view of a reused row is set again below.
			if(convertView==null){
				convertView=LayoutInflater.from(
						getActivity()
				).inflate(
						R.layout.item_activity_bookroom_floating_exchange_out_detail,
						parent, 
						false
				);
			}
			
			final DeliverType deliverType=(DeliverType) getItem(location);
			
			final MyFontTextView textName=(MyFontTextView) convertView.findViewById(R.id.id_0);
			final MyFontRadioButton radioName=(MyFontRadioButton) convertView.findViewById(R.id.id_1);
			
			textName.setText(deliverType.name);
			radioName.setText(deliverType.name);
			
			switch(this.type){
				case 1:
					textName.setVisibility(View.VISIBLE);
					radioName.setVisibility(View.GONE);
					break;
				case 2:
					radioName.setTag(R.id.id_value, deliverType);
					// The listener is cleared before setChecked so restoring a recycled row's
					// state does not fire onCheckedChanged and change the selection.
					radioName.setOnCheckedChangeListener(null);
					radioName.setChecked(deliverType==selectDeliverType);
					radioName.setOnCheckedChangeListener(this);
					
					radioName.setVisibility(View.VISIBLE);
					textName.setVisibility(View.GONE);
					
					// Options can be changed only while the status is 3, the state in which
					// confirming sends the chosen id.
					if(!Integer.valueOf(3).equals(mOrderDeal.status)){
						radioName.setEnabled(false);
					}else{
						radioName.setEnabled(true);
					}
					break;
				case 3:
					textName.setVisibility(View.VISIBLE);
					radioName.setVisibility(View.GONE);
					break;
				case 4:
					textName.setVisibility(View.VISIBLE);
					radioName.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			
			// The row holding the selected option writes its message into the tip, so the tip
			// follows each rebind.
			if(deliverType==selectDeliverType){
				listViewDeliverTip.setText(
						selectDeliverType.message
				);
			}
			
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			// Each radio carries its option as the tag set in getView.
			final DeliverType deliverType=(DeliverType) button.getTag(R.id.id_value);
			// A disabled option shows a toast and keeps the previous choice.
			if(!deliverType.isEnable()){
				toast("暂时不支持,请选择其他配送方式.");
			}else{
				selectDeliverType=deliverType;
			}
			// The rows are separate radio buttons, not a group, so this rebind is what unchecks
			// the old row or a refused disabled one, since only the option equal to
			// selectDeliverType stays checked.
			notifyDataSetChanged();
		}
	
	}
}
