/*
 * Shows another user's book room for one floated book and lets the viewer add that user as a
 * friend, borrow, reserve or buy the book. Startup first settles location access, then
 * initializingData takes one location fix when the location service is on and runs MyAsyncTask,
 * which loads the viewer's own room and the target room in the background and fills the views. The
 * shared fields bookRoom, myBookRoom, location and myAccountName are written by that load and read
 * later by the click handlers and by the borrow and buy tasks. Every action handler returns early
 * while bookRoom is null, so actions do nothing until a load has succeeded.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.model.BookImage;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.model.OrderBookDealPre;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyPrimaryImageView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBookFloatingDetailPerson extends BaseActivity implements PermissionManager.PermissionListener {

	/**
	 * Id of the floated book whose room is shown; read from the second launch extra and sent with
	 * the room and booking requests.
	 */
	String bookId;
	/**
	 * Owner of the room; read from the first launch extra and used as the friend target and the
	 * key for the shared-book list screen.
	 */
	String userId;// user id
	/**
	 * Viewer's own account name, set at the end of MyAsyncTask and used to prefill the
	 * friend-request note.
	 */
	String myAccountName;

	@InjectId(id = R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView buttonRight;
	@InjectId(id = R.id.id_19)
	MyFontTextView buttonBuy;
	@InjectId(id = R.id.id_18)
	MyFontTextView buttonRent;
	@InjectId(id = R.id.id_0)
	ImageView imageHeader;
	@InjectId(id = R.id.id_1)
	MyFontTextView textName;
	@InjectId(id = R.id.id_9)
	MyFontTextView textNickName;
	@InjectId(id = R.id.id_11)
	MyFontTextView textRoomName;
	@InjectId(id = R.id.id_12)
	MyFontTextView textRoomAddressLabel;
	@InjectId(id = R.id.id_13)
	MyFontTextView textRoomAddress;
	@InjectId(id = R.id.id_14)
	MyFontTextView textFloatBookLabel;
	@InjectId(id = R.id.id_15)
	MyFontTextView textFloatBook;
	@InjectId(id = R.id.id_16)
	LinearLayout groupImage;
	@InjectId(id = R.id.id_17)
	ViewGridViewExpandHeight gridImage;
	@InjectId(id = R.id.id_2)
	MyPrimaryImageView star0;
	@InjectId(id = R.id.id_3)
	MyPrimaryImageView star1;
	@InjectId(id = R.id.id_4)
	MyPrimaryImageView star2;
	@InjectId(id = R.id.id_5)
	MyPrimaryImageView star3;
	@InjectId(id = R.id.id_6)
	MyPrimaryImageView star4;
	@InjectId(id = R.id.id_7)
	MyFontTextView textScore;

	/**
	 * Last fix from the Baidu location client; stays null when the location service is off or no
	 * fix has arrived.
	 */
	BDLocation location;
	PermissionManager permissionManager;
	/**
	 * Target user's room; null until MyAsyncTask gets a successful response.
	 */
	MyBookRoom bookRoom;
	/**
	 * Viewer's own room, whose coordinates are preferred over the device fix when borrow or buy
	 * orders are priced.
	 */
	MyBookRoom myBookRoom;
	/**
	 * Created on the first load that has images and reused afterwards; it reads bookRoom on every
	 * call, so a reload that replaces bookRoom only needs notifyDataSetChanged.
	 */
	MyAdapterImageView mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionManager = PermissionManager.getInstance();
		
		Bundle extBundle = getIntent().getExtras();
		// Without extras, userId and bookId stay null and are sent that way.
		if (extBundle != null) {
			this.userId = extBundle.getString("com.dalvoro.framework.common.PARAM_0");
			this.bookId = extBundle.getString("com.dalvoro.framework.common.PARAM_1");
		}

		initializingView();
		
		UtilBaidu util = new UtilBaidu(getActivity());
		// With the location service off, the user chooses: the negative button loads data without
		// a fix, and the positive button opens system location settings with request code 5, which
		// onActivityResult handles by loading.
		if (!util.isLocationEnabled()) {
			
			confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
				@Override
				public boolean onClickConfirmNegative(View v) {
					// Posted rather than called at once so the load starts after the dialog's
					// click has been handled.
					postDelay(new Runnable() {

						@Override
						public void run() {

							initializingData();
						}
					});
					return true;
				}

				@Override
				public boolean onClickConfirmPositive(View v) {
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
					return true;
				}
			});
			
		} else {
			// With the service on but no runtime permission, the request uses code 1 and loading
			// continues in granted; denial only shows a toast, and no data is loaded.
			if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)) {
				permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
			}else{
				initializingData();
			}
		}

	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_floating_detail_person);

		// Injection must follow setContentView, since each @InjectId field is looked up by id in
		// the inflated layout.
		Injector.injecting(this);
		getUtilBitmap().setRightCompoundDrawable(textRoomAddressLabel, R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
		getUtilBitmap().setRightCompoundDrawable(textFloatBookLabel, R.drawable.ic_chevron_right_black_24dp, R.color.color_text_gray);
	}
	
	@Override
	protected void initializingData() {

		// The matching dismissLoading is in MyAsyncTask.onPostExecute, which every path here ends
		// in.
		showLoading();

		UtilBaidu util = new UtilBaidu(getActivity());
		if (util.isLocationEnabled()) {
			// The listener stops the client on its first fix, so a single location is stored and a
			// single MyAsyncTask runs per call.
			util.requestLocation(new UtilBaidu.MyBDLocationListener(util) {

				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					super.stop();
					location = bdLocation;

					executeAsyncTask(new MyAsyncTask(), new String[0]);
				}
			});
			
		} else {

			// Without location, the task sends null coordinates unless an earlier fix is still in
			// location.
			executeAsyncTask(new MyAsyncTask(), new String[0]);
			
		}
	}

	@Override
	public void toolbarForwardOnclick(View v) {

		if (bookRoom == null) {
			return;
		}
		
		final DialogCustom mCustomDialog = new DialogCustom(getActivity(), R.style.style_dialog_theme_dalvoro);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		View dialogView = factory.inflate(R.layout.dialog_add_friend, new LinearLayout(getActivity()), true);

		View buttonNagetive = dialogView.findViewById(R.id.id_nagetive);
		buttonNagetive.setOnClickListener(new MyOnClickListener<Object>(mCustomDialog, dialogView) {
			
			@Override
			public void onClick(View v) {
				((DialogCustom) getInitParams(0)).dismiss();
			}
		});

		final MyFontMaterialEditText textNote = (MyFontMaterialEditText) dialogView.findViewById(R.id.id_1);
		View buttonPositive = dialogView.findViewById(R.id.id_positive);
		// The click reads the note before the dialog is dismissed, then posts the request so the
		// task starts after the dismissal.
		buttonPositive.setOnClickListener(new MyOnClickListener<Object>(mCustomDialog, textNote) {

			@Override
			public void onClick(View v) {
				DialogCustom dialog = (DialogCustom) getInitParams(0);
				String note = ((MyFontMaterialEditText) getInitParams(1)).getText().toString();

				postDelay(new MyRunnable<String>(new String[]{note}) {
					@Override
					public void run() {

						// getInitParams(0) here is the note passed to MyRunnable, the String the
						// constructor expects.
						executeAsyncTask(new AddFriendAsyncTask(getActivity(), getInitParams(0)), new String[0]);
					}
				});

				dialog.dismiss();
			}
		});
		// Keeps the send button disabled while the note is empty, including after the user clears
		// the prefilled text.
		textNote.addTextChangedListener(new MyTextWatcher<View>(new View[] { buttonPositive }) {

			@Override
			public void afterTextChanged(Editable s) {

				getInitParam(0).setEnabled(s.toString().length() > 0);
			}
		});

		// Prefills a self-introduction with the account name, which also enables the send button
		// through the watcher above.
		if (myAccountName != null) {
			textNote.setText(String.format("我是%1$s", myAccountName));
		}
		
		mCustomDialog.setOnShowListener(new MyOnShowListener(textNote) {
			
			@Override
			public void onShow(DialogInterface dialog) {
				param.requestFocus();
				getUtilEditText().showSoftKeyboard(param);
			}
		});

		mCustomDialog.setContentView(dialogView);
		// Dialog width is eight tenths of the screen width, e.g. 1080 px gives 864 px.
		mCustomDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 8.0f / 10.0f));
		showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", DialogGeneratorFragment.newInstance(mCustomDialog));
	}

	/**
	 * Opens the map screen centred on the target room, with a route overlay requested; a room
	 * without an address only shows an alert.
	 */
	public void onClickAddress(View v) {
		if (bookRoom == null) {
			return;
		}

		if (bookRoom.getAddress() == null) {
			alert("还没有TA的书房地址");
			return;
		}
		Bundle extras = new Bundle();
		extras.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, bookRoom.getAddress());
		extras.putDouble("com.dalvoro.framework.common.PARAM_0", bookRoom.getLatitude());
		extras.putDouble("com.dalvoro.framework.common.PARAM_1", bookRoom.getLongitude());
		extras.putBoolean(Constants.EXTRA_PARAM.BAIDU_ROUTE_OVERLAY, true);
		startActivity(ActivityBaiduMapMaskLocation.class, extras);
	}

	/**
	 * Opens the full list of books the user shares, keyed by the room owner's id.
	 */
	public void onClickBookFloating(View v) {
		if (bookRoom == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putString("com.dalvoro.framework.common.ID", userId);
		startActivity(ActivityBookFloatingDetailPersonBook.class, extras);
	}

	/**
	 * A borrowable room starts a borrow order and needs the target room's coordinates and name
	 * first; any other room gets a reservation request instead.
	 */
	public void onClickBorrowBooking(View v) {

		if (bookRoom == null) {
			return;
		}
		if (bookRoom.isRentAble()) {

			if (bookRoom.getLatitude() == null || bookRoom.getLongitude() == null || bookRoom.getName() == null) {
				alert("请完善书房地址后再申请借阅.");
				return;
			}

			executeAsyncTask(new BorrowAsyncTask(this), new String[0]);

		} else {

			executeAsyncTask(new BookingAsyncTask(this), new String[0]);
		}
	}

	/**
	 * Unlike borrowing there is no availability check here, because the buy button is only visible
	 * when the book can be bought.
	 */
	public void onClickBuyBooking(View v) {

		if (bookRoom == null) {
			return;
		}

		if (bookRoom.getLatitude() == null || bookRoom.getLongitude() == null || bookRoom.getName() == null) {
			alert("请完善书房地址后再申请借阅.");
			return;
		}

		executeAsyncTask(new BuyAsyncTask(getActivity()), new String[0]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionManager turns the raw result into a call to granted, denied or alwaysDenied on
		// this listener.
		permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
	}

	@Override
	public void granted(int requestCode) {
		initializingData();
	}

	@Override
	public void denied(int requestCode) {
		Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void alwaysDenied(int requestCode) {
		Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5, the return from location settings, reloads; the load then checks
		// again whether location is on.
		switch (requestCode) {
			case 5:
				postDelay(new Runnable() {

					@Override
					public void run() {

						initializingData();
					}
				});
				break;
		}
	}

	@JSONEntity
	public static class MyBookRoom extends BookRoom {

		@JSONField(name = "isFriend", type = 5)
		Integer friendStatus;
		@JSONField(name = "isBuy", type = 5)
		Integer saleAble;
		@JSONField(name = "borrowStatus", type = 5)
		Integer borrowStatus;
		@JSONField(name = "bookDriftId", type = 3)
		String floatRecordId;
		@JSONField(name = "bookStatus", type = 5)
		Integer floatStatus;
		@JSONField(name = "bookName")
		String bookName;
		@JSONField(name = "userName")
		String userName;
		@JSONField(name = "headImg")
		String userHeader;
		@JSONField(name = "sex", type = 5)
		Integer sex;
		@JSONField(name = "greeting")
		String signature;
		@JSONField(name = "integral", type = 5)
		Integer integral;
		/**
		 * The two lists are not mapped by the serializer; MyAsyncTask fills them from the snapshot
		 * and driftBookList arrays.
		 */
		@JSONField(serialize = false)
		List<BookImage> listImage;
		@JSONField(serialize = false)
		List<String> listFloatBook;

		public String getSexName() {
			if (sex == null) {
				return "";
			}
			// Any non-null value other than 1 gives the second label, e.g. 0 and 2 both do.
			return sex == 1 ? "男" : "女";
		}

		public boolean isFriend() {
			if (friendStatus == null) {
				return false;
			}
			return friendStatus.equals(1);
		}
		
		public boolean isBuyAble() {
			if (saleAble == null) {
				return false;
			}
			return saleAble.equals(1);
		}

		public boolean isRentAble() {
			if (borrowStatus == null) {
				return false;
			}
			return borrowStatus.equals(1);
		}

		/**
		 * Created on first access, so callers never see null and items added here stay on this
		 * room object.
		 */
		public List<BookImage> getListFaceMyBook() {
			if (listImage != null) {
				return listImage;
			}
			return listImage = new ArrayList<BookImage>();
		}

		public List<String> getListFloatBook() {
			if (listFloatBook != null) {
				return listFloatBook;
			}
			return listFloatBook = new ArrayList<String>();
		}
		
		/**
		 * Maps points to 0 to 5 stars in steps of 20: below 1 gives 0, 1 to 20 gives 1, and 81 or
		 * more gives 5; for example 45 points give 3 stars.
		 */
		public int getStarIntegral() {
			if (integral == null) {
				return 0;
			}
			
			if (integral < 1) {

				return 0;
			}else if (integral < 21) {

				return 1;
			}else if (integral < 41) {

				return 2;
			}else if (integral < 61) {

				return 3;
			}else if (integral < 81) {

				return 4;
			}else if (integral < 101) {

				return 5;
			}else {

				return 5;
			}
		}
	}
	
	/**
	 * Sends a friend request with the note to userId from the current account; on success it
	 * alerts that the request waits for the other user's consent.
	 */
	class AddFriendAsyncTask extends RequestAsyncTaskDialog {

		String node;

		/**
		 * The message argument is the note text typed in the dialog.
		 */
		public AddFriendAsyncTask(BaseActivity activity, String message) {
			super(activity);
			this.node = message;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestFriend request = new RequestFriend(getActivity());

			try {
				return request.requestAddFriend(getAccount().getId(), userId, node);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {

				alert(" 申请添加书友成功 请等待对方同意");
			}
		}
	}

	/**
	 * Loads both rooms on a worker thread and binds the target room to the views on the main
	 * thread.
	 */
	class MyAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestBookRoom request = new RequestBookRoom(getActivity());
			try {
				// The viewer's own room is needed only for borrow and buy coordinates, so a failed
				// response here is skipped and does not fail the load.
				HttpResponse response = request.getBookRoomInformation(getAccount().getId());
				if (response.isSuccess()) {
					myBookRoom = getJSONSerializer().deSerialize(response.getJsonData(), MyBookRoom.class);
				}
				
				// Coordinates go longitude first; with no fix both are null.
				response = request.getFloatingBookRoom(bookId, location == null ? null : location.getLongitude(),
						location == null ? null : location.getLatitude());
				if (response.isSuccess()) {

					JSONObject jo = response.getJsonData();
					// The room is assigned before its lists are filled, so the fields hold a new,
					// still-growing object while the worker runs.
					bookRoom = getJSONSerializer().deSerialize(jo, MyBookRoom.class);
					// Each entry contributes only its bookName, e.g. two entries become two titles
					// in getListFloatBook.
					if (jo.has("driftBookList")) {
						JSONArray ja = jo.getJSONArray("driftBookList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jot = ja.getJSONObject(i);
							bookRoom.getListFloatBook().add(jot.getString("bookName"));
						}
					}
					if (jo.has("snapshot")) {
						List<BookImage> listItem = getJSONSerializer().deSerialize(jo.getJSONArray("snapshot"), BookImage.class);
						if (listItem != null) {
							bookRoom.getListFaceMyBook().addAll(listItem);
						}
					}
					
				}

				myAccountName = getAccount().getName();

				// Only the target room response decides success in onPostExecute.
				return response;

			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			// On failure the views keep their previous content and nothing is bound.
			if (!result.isSuccess()) {

				return;
			}

			getUtilImageLoader().displayImageRoundWrapName(bookRoom.userHeader, imageHeader, R.dimen.dimen_header_large, R.drawable.shape_header_default);

			textName.setText(getTitle());
			textNickName.setText(bookRoom.signature == null ? "" : bookRoom.signature);
			textRoomName.setText(bookRoom.getName() == null ? "" : bookRoom.getName());
			textRoomAddress.setText(bookRoom.getAddress() == null ? "" : bookRoom.getAddress());

			// The add-friend button shows only when isFriend is false.
			buttonRight.setVisibility(bookRoom.isFriend() ? View.GONE : View.VISIBLE);
			// Buy needs both the buy flag and a book status equal to 1.
			buttonBuy.setVisibility(bookRoom.isBuyAble() && Integer.valueOf(1).equals(bookRoom.floatStatus) ? View.VISIBLE : View.GONE);
			// Borrowable rooms label the button for immediate borrowing, others for a reservation,
			// matching the branch in onClickBorrowBooking.
			buttonRent.setText(bookRoom.isRentAble() ? "立即借阅" : "预约借阅");
			buttonRent.setVisibility(View.VISIBLE);

			// The label shows a count once the list is non-empty, e.g. three books give the count
			// 3 in parentheses.
			textFloatBookLabel.setText(bookRoom.getListFloatBook().isEmpty() ? "TA分享的书籍" : String.format("TA分享的书籍 (%1$d)", bookRoom.getListFloatBook().size()));
			textFloatBook.setText(getFloatingBook());

			if (bookRoom.getListFaceMyBook().isEmpty()) {
				groupImage.setVisibility(View.GONE);
			}else{
				groupImage.setVisibility(View.VISIBLE);
				
				// The first load with images sets the adapter; later loads refresh it.
				if (gridImage.getAdapter() == null) {
					mAdapter = new MyAdapterImageView();
					gridImage.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
			}
			
			// Each star lights when the star count passes its index, e.g. 3 stars light star0 to
			// star2.
			star0.setSelected(bookRoom.getStarIntegral()>0);
			star1.setSelected(bookRoom.getStarIntegral()>1);
			star2.setSelected(bookRoom.getStarIntegral()>2);
			star3.setSelected(bookRoom.getStarIntegral()>3);
			star4.setSelected(bookRoom.getStarIntegral()>4);
			textScore.setText(String.format("积分: %1$d", bookRoom.integral == null ? 0 : bookRoom.integral));
		}

		/**
		 * Joins the user name with the sex label in parentheses, e.g. a name followed by " ( 男 )";
		 * each part is skipped when its field is null.
		 */
		String getTitle() {
			StringBuffer sb = new StringBuffer();

			if (bookRoom.userName != null) {
				sb.append(bookRoom.userName);
			}
			if (bookRoom.sex != null) {
				sb.append(String.format(" ( %1$s )", bookRoom.getSexName()));
			}

			return sb.toString();
		}

		/**
		 * Wraps each title in 《》 and separates them with commas, e.g. titles A and B give 《A》,《B》;
		 * an empty list gives an empty string.
		 */
		String getFloatingBook() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bookRoom.getListFloatBook().size(); i++) {

				if (i > 0) {
					sb.append(",");
				}

				sb.append(String.format("《%1$s》", bookRoom.getListFloatBook().get(i)));
			}
			return sb.toString();
		}
	}

	/**
	 * Reserves a book that cannot be borrowed now; on success it shows the server message and
	 * disables the rent button with a pending label, so the reservation is not sent twice.
	 */
	class BookingAsyncTask extends RequestAsyncTaskDialog {

		public BookingAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestBookFloating request = new RequestBookFloating(getActivity());
			try {
				return request.requestBookingBookFloating(getAccount().getId(), bookId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}

		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {

				MyToast.sendTop(getActivity(), result);
				buttonRent.setText("预约中");
				buttonRent.setEnabled(false);
			}
		}
	}

	/**
	 * Prices a borrow order for the floated book and passes it to the borrow confirmation screen.
	 */
	class BorrowAsyncTask extends RequestAsyncTaskDialog {

		OrderBookDealPre mOrderBookDeal;
		Double latitude;
		Double longitude;

		public BorrowAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestOrder request = new RequestOrder(getActivity());

			try {

				// Latitude and longitude are chosen separately: the viewer's own room first, then
				// the device fix, else null.
				latitude = myBookRoom == null || myBookRoom.getLatitude() == null ? location == null ? null : location.getLatitude() : myBookRoom.getLatitude();
				longitude = myBookRoom == null || myBookRoom.getLongitude() == null ? location == null ? null : location.getLongitude() : myBookRoom.getLongitude();

				// The order is keyed by the drift record id from the room response, not by bookId.
				HttpResponse response = request.getBorrowBookFloatingOrder(bookRoom.floatRecordId, longitude, latitude);
				if (response.isSuccess()) {

					mOrderBookDeal = mJSONSerializer.deSerialize(response.getJsonData(), OrderBookDealPre.class);

					// Delivery options arrive as a separate distribution array and are appended to
					// the order's own list.
					if (response.getJsonData().has("distribution")) {

						List<OrderBookDealPre.DeliverType> listType = mJSONSerializer.deSerialize(response.getJsonDataList("distribution"), OrderBookDealPre.DeliverType.class);
						if (listType != null) {
							mOrderBookDeal.getDeliverType().addAll(listType);
						}
					}
				}

				return response;

			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {

				Bundle extras = new Bundle();
				extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", mOrderBookDeal);
				// The coordinates are passed on only when both are present; the order alone is
				// always sent.
				if (latitude != null && longitude != null) {
					extras.putParcelable("com.dalvoro.framework.common.PARAM_0", new LatLng(latitude, longitude));
				}
				startActivity(ActivityBookFloatingDetailPersonBorrowConfirm.class, extras);
			}
		}
	}

	/**
	 * Same flow as BorrowAsyncTask, but it requests a buy order and opens the buy confirmation
	 * screen.
	 */
	class BuyAsyncTask extends RequestAsyncTaskDialog {

		Double latitude;
		Double longitude;
		OrderBookDealPre mOrderBookDeal;

		public BuyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestOrder request = new RequestOrder(getActivity());

			try {
				// Same source order as borrowing: own room coordinates, then device fix, then
				// null.
				this.latitude = myBookRoom == null || myBookRoom.getLatitude() == null ? location == null ? null : location.getLatitude() : myBookRoom.getLatitude();
				this.longitude = myBookRoom == null || myBookRoom.getLongitude() == null ? location == null ? null : location.getLongitude() : myBookRoom.getLongitude();

				HttpResponse response = request.getBuyBookFloatingOrder(bookRoom.floatRecordId, longitude, latitude);
				if (response.isSuccess()) {

					mOrderBookDeal = mJSONSerializer.deSerialize(response.getJsonData(), OrderBookDealPre.class);

					if (response.getJsonData().has("distribution")) {

						List<OrderBookDealPre.DeliverType> listType = mJSONSerializer.deSerialize(response.getJsonDataList("distribution"), OrderBookDealPre.DeliverType.class);
						if (listType != null) {
							mOrderBookDeal.getDeliverType().addAll(listType);
						}
					}
				}

				return response;

			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {

				Bundle extras = new Bundle();
				extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", mOrderBookDeal);
				if (latitude != null && longitude != null) {
					extras.putParcelable("com.dalvoro.framework.common.PARAM_0", new LatLng(latitude, longitude));
				}
				startActivity(ActivityBookFloatingDetailPersonBuyConfirm.class, extras);
			}
		}
	}

	/**
	 * Grid of the room's snapshot images, reading the list from bookRoom at every call.
	 */
	class MyAdapterImageView extends BaseAdapter {

		@Override
		public int getCount() {

			return bookRoom.getListFaceMyBook().size();
		}

		@Override
		public Object getItem(int position) {

			return bookRoom.getListFaceMyBook().get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bookface_image, parent, false);
			}

			BookImage item = (BookImage) getItem(position);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
			// The placeholder is set before loading so a recycled cell does not show the previous
			// image while the new one loads.
			imageView.setImageResource(R.drawable.shape_color_image_loading);

			// Images without a name keep the placeholder.
			if (item.getName() != null) {

				getUtilImageLoader().displayImageWrapName(item.getName(), imageView);
			}

			return convertView;
		}
	}
	
	/**
	 * OnShowListener holding the note field so onShow can focus it and open the soft keyboard once
	 * the dialog is visible.
	 */
	public abstract class MyOnShowListener implements DialogInterface.OnShowListener{
		MyFontMaterialEditText param;
		
		public MyOnShowListener(MyFontMaterialEditText param) {
			super();
			this.param = param;
		}
		
	}
}
