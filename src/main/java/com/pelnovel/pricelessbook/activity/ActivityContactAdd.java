/*
 * Looks up an account by phone number, shows its profile, and sends it a friend request with a
 * note. onClickSearch validates the input and starts SearchAsyncTask. That task's background step
 * stores the result in mFriend and builds location from the book-home coordinates, while its pre-
 * and post-steps switch which of the loading, empty or data groups is visible. onClickAdd requires
 * a found mFriend and opens a custom dialog whose positive button starts AddFriendAsyncTask with
 * the typed note. A successful request ends the screen with RESULT_OK. onClickAddress hands
 * location and the displayed address to a map screen.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.ExceptionAccount;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Friend;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestFriend;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyPrimaryImageView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;

public class ActivityContactAdd extends BaseActivity {

	/**
	 * Only one of the loading, empty and data groups is made visible at a time; the first search
	 * hides groupNormal, and this code never shows it again.
	 */
	@InjectId(id = R.id.id_g0)
	LinearLayout groupNormal;
	@InjectId(id = R.id.id_g1)
	LinearLayout groupLoading;
	@InjectId(id = R.id.id_g2)
	LinearLayout groupEmpty;
	@InjectId(id = R.id.id_g3)
	ViewFrameLayoutStretch groupData;
	
	@InjectId(id = R.id.id_1)
	MyFontEditText editSearch;
	@InjectId(id = R.id.id_2)
	MyFontTextView textSearching;
	
	@InjectId(id = R.id.id_3)
	ImageView imageHeader;
	@InjectId(id = R.id.id_4)
	MyFontTextView textName;
	@InjectId(id = R.id.id_5)
	MyFontTextView textInfo;
	
	@InjectId(id = R.id.id_6)
	MyPrimaryImageView star0;
	@InjectId(id = R.id.id_7)
	MyPrimaryImageView star1;
	@InjectId(id = R.id.id_8)
	MyPrimaryImageView star2;
	@InjectId(id = R.id.id_9)
	MyPrimaryImageView star3;
	@InjectId(id = R.id.id_10)
	MyPrimaryImageView star4;
	@InjectId(id = R.id.id_11)
	MyFontTextView textScore;
	
	@InjectId(id = R.id.id_12)
	MyFontTextView textID;
	@InjectId(id = R.id.id_13)
	MyFontTextView textSignature;
	
	@InjectId(id = R.id.id_14)
	MyFontTextView textBookRoomName;
	@InjectId(id = R.id.id_15)
	MyFontTextView textBookRoomAddressLabel;
	@InjectId(id = R.id.id_16)
	MyFontTextView textBookRoomAddress;
	@InjectId(id = R.id.id_17)
	MyFontActionProcessButton addButton;
	
	
	/**
	 * Null until a search finds an account with both coordinates; onClickAddress relies on this
	 * null check.
	 */
	BDLocation location;
	
	MyUtilBitmap utilBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initializingView because that method uses it for the search icon.
		utilBitmap = new MyUtilBitmap(this);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_contact_add);
		
		// Injection must happen right after setContentView, because every annotated field is null
		// until then.
		Injector.injecting(this);
		utilBitmap.setRightCompoundDrawable(textSearching, R.drawable.ic_search_black_24dp, R.color.color_text_white);
		
		// Posted so that the keyboard is requested only after the edit field is attached and laid
		// out.
		editSearch.post(new Runnable() {
			@Override
			public void run() {
				getUtilEditText().showSoftKeyboard(editSearch);
			}
		});
	}

	public void onClickSearch(View view){
		
		String phone = editSearch.getText().toString().trim();
		// Input is trimmed first, so input made only of spaces is rejected like empty input.
		if("".equals(phone)){
			alert("请输入好友的手机号码");
			return;
		}
		try {
			// Searching for the account's own phone is rejected with the same message.
			if(getAccount().getPhone().equals(phone)){
				alert("请输入好友的手机号码");
				return;
			}
		} catch (ExceptionAccount e) {
		}
		getUtilEditText().hideSoftKeyboard(editSearch);
		
		
		// The phone number reaches SearchAsyncTask as params[0].
		executeAsyncTask(new SearchAsyncTask(), phone);
	}

	public void onClickAddress(View view){
		
		if(location == null){
			alert("TA还没有上传书房地址");
			return;
		}
		Bundle bundle = new Bundle();

		bundle.putParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
		bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, textBookRoomAddress.getText().toString());
		// The coordinates and the visible address text are both passed on.
		startActivity(ActivityBaiduMapChoseLocation.class, 1, bundle);
	}
	
	
	
	/**
	 * Written by SearchAsyncTask's background step and read by onClickAdd and AddFriendAsyncTask;
	 * each successful search replaces it.
	 */
	Friend mFriend;
	
	public void onClickAdd(View view){
		
		// Before any successful search there is no one to add, so the click does nothing.
		if(mFriend == null){
			return;
		}
		final DialogCustom dialogCustom = new DialogCustom(getActivity(), R.style.style_dialog_theme_dalvoro);
		// With attachToRoot true, inflate returns the new LinearLayout wrapper, and the dialog's
		// buttons and field are found through it.
		View view0 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_friend, new LinearLayout(getActivity()), true);
		view0.findViewById(R.id.id_nagetive).setOnClickListener(new MyOnClickListener<Object>(dialogCustom, view0) {
			@Override
			public void onClick(View v) {
				DialogCustom dialogCustom = (DialogCustom) getInitParams(0);
				if(dialogCustom.getCurrentFocus() != null)
					getUtilEditText().hideSoftKeyboard(dialogCustom.getCurrentFocus());
				dialogCustom.dismiss();
			}
		});
		
		final MyFontMaterialEditText nodeEdit = (MyFontMaterialEditText) view0.findViewById(R.id.id_1);
		view0.findViewById(R.id.id_positive).setOnClickListener(new MyOnClickListener<Object>(dialogCustom, nodeEdit) {
			@Override
			public void onClick(View v) {
				DialogCustom dialogCustom = (DialogCustom) getInitParams(0);
				MyFontMaterialEditText nodeEdit = (MyFontMaterialEditText) getInitParams(1);

				getUtilEditText().hideSoftKeyboard(nodeEdit);
				// The note is read once here; MyRunnable carries it into the delayed task after
				// the dialog has been dismissed.
				final String node = nodeEdit.getText().toString();
				postDelay(new MyRunnable<String>(node) {
					@Override
					public void run() {
						executeAsyncTask(new AddFriendAsyncTask(getActivity(), getInitParams(0)));
					}
				});
				
				dialogCustom.dismiss();
			}
		});
		
		// The send button is enabled only while the note is non-empty, so clearing the field
		// disables it.
		nodeEdit.addTextChangedListener(new MyTextWatcher<View>(view0.findViewById(R.id.id_positive)){
			@Override
			public void afterTextChanged(Editable s) {
				getInitParam(0).setEnabled(s.toString().length() > 0);
			}
		});
		
		try {
			// Pre-fills a greeting built from the account name. Setting the text also fires the
			// watcher and enables the send button; if the account cannot be read, the field stays
			// empty.
			nodeEdit.setText(String.format("我是%1$s", getAccount().getName()));
		} catch (ExceptionAccount exceptionAccount) {
		}
		
		// When the dialog appears, the note field takes focus and the keyboard opens on it.
		dialogCustom.setOnShowListener(new MyOnShowListener(nodeEdit) {
			
			@Override
			public void onShow(DialogInterface dialog) {
				editText.requestFocus();
				getUtilEditText().showSoftKeyboard(editText);
			}
		});
		
		dialogCustom.setContentView(view0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen.
		dialogCustom.setWidth((int)(dm.widthPixels * 8.0f / 10.0f));
		showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", 
				DialogGeneratorFragment.newInstance(dialogCustom));
	}
	
	/**
	 * Holds the note field so that the anonymous subclass above can reach it in onShow.
	 */
	public abstract class MyOnShowListener implements DialogInterface.OnShowListener{
		MyFontMaterialEditText editText;
		public MyOnShowListener(MyFontMaterialEditText editText) {
			this.editText = editText;
		}
	}
	
	class SearchAsyncTask extends RequestAsyncTask{
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFriend requestFriend = new RequestFriend(getActivity());
	        try {
				HttpResponse  response = requestFriend.searchAccountByPhoneNumber(params[0]);
				if(response.isSuccess()){
					// Assigned on the background thread, then read on the UI thread in
					// onPostExecute.
					mFriend = getJSONSerializer().deSerialize(response.getJsonData(), Friend.class);
					
					// Reset on every successful response, so coordinates from a previous result
					// are not reused.
					location = null;
					// A location is built only when both longitude and latitude are present.
					if(mFriend.getBookHomeLongitude() != null && mFriend.getBookHomeLatitude() != null){
						location = new BDLocation();
						location.setLongitude(mFriend.getBookHomeLongitude());
						location.setLatitude(mFriend.getBookHomeLatitude());
					}
				}
				return response;
			} catch (Exception exception) {
				exception.printStackTrace();
				return HttpResponse.createException(exception);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if(response.isSuccess()){
				
				// A successful response with no id is treated as "not found" and shows the empty
				// group.
				if(mFriend == null || mFriend.getId() == null){
					groupData.setVisibility(View.GONE);
					groupLoading.setVisibility(View.GONE);
					groupEmpty.setVisibility(View.VISIBLE);
				}else{
					groupEmpty.setVisibility(View.GONE);
					groupLoading.setVisibility(View.GONE);
					groupData.setVisibility(View.VISIBLE);
					
					// A placeholder is shown first, and the header image is loaded only when the
					// account has one.
					imageHeader.setImageResource(R.drawable.shape_color_image_loading);
					if(mFriend.getHeader() != null)
						getImageLoader().displayImage(Util.wrapImageUrl(mFriend.getHeader()), imageHeader);
					textName.setText(mFriend.getName() == null ? "" : mFriend.getName());
					
					textInfo.setText(getInfo(mFriend));
					textID.setText(mFriend.getId() == null ? "" : mFriend.getId());
					textSignature.setText(mFriend.getSignature() == null ? "" : mFriend.getSignature());
					
					textBookRoomName.setText(mFriend.getBookHomeName() == null ? "" : mFriend.getBookHomeName());
					textBookRoomAddress.setText(mFriend.getBookHomeAddress() == null ? "" : mFriend.getBookHomeAddress());
					
					// Posted so that scrolling to the top runs after the newly filled views are
					// laid out.
					groupData.post(new Runnable() {
						@Override
						public void run() {
							groupData.smoothScrollToTop();
						}
					});
				}
			}else{
				// On failure the server message is toasted and the empty group is shown.
				MyToast.sendTop(getActivity(), response);
				groupData.setVisibility(View.GONE);
				groupLoading.setVisibility(View.GONE);
				groupEmpty.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPreExecute() {
			// Before the search starts, every group except the loading one is hidden.
			groupNormal.setVisibility(View.GONE);
			groupEmpty.setVisibility(View.GONE);
			groupData.setVisibility(View.GONE);
			groupLoading.setVisibility(View.VISIBLE);
		}
		/**
		 * Returns the sex name in parentheses, for example "(X)" for sex name X, or an empty
		 * string when sex is null.
		 */
		String getInfo(Friend mFriend){
			StringBuffer stringBuffer = new StringBuffer();
			if(mFriend.getSex() != null)
				stringBuffer.append(String.format("(%1$s)", mFriend.getSexName()));
			return stringBuffer.toString();
		}
	}

	class AddFriendAsyncTask extends RequestAsyncTaskDialog{
		
		/**
		 * The note typed in the add dialog, sent along with the request.
		 */
		String node;
		 public AddFriendAsyncTask(BaseActivity activity, String node) {
			 super(activity);
			 this.node = node;
		 }
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestFriend requestFriend = new RequestFriend(getActivity());
	        try {
				// The request sends the account's own id, the found account's id and the note.
				return requestFriend.requestAddFriend(getAccount().getId(), mFriend.getId(), node);
			} catch (Exception exception) {
				exception.printStackTrace();
				return HttpResponse.createException(exception);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if(response.isSuccess()){
				alert(" 申请添加书友成功 请等待对方同意", new DialogGenerator.DialogListenerAlert() {
					@Override
					public boolean onClickAlterPositive(View view) {
						// After the alert is confirmed, RESULT_OK is set and the screen finishes,
						// so the caller knows a request was sent.
						postDelay(new Runnable() {
							@Override
							public void run() {
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
						return true;
					}
				});
			}
		}
	}

	/**
	 * Nothing loads on start; the screen stays idle until the user searches.
	 */
	@Override
	protected void initializingData() {
		
	}
}
