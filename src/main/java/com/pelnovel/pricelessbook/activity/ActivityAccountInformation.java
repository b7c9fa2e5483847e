/*
 * Shows the signed-in account's profile and lets the user edit it. onCreate binds the views first
 * and then starts MyAsyncTask, which loads the account into mPerson and fills the text fields.
 * Each edit dialog starts an UpdateAsyncTask with a type code and a value. On success that task
 * writes the value into mPerson, refreshes the matching field and calls setResult(RESULT_OK). The
 * header image moves between onActivityResult and onResume through resume codes and ends in
 * CommitHeaderAsyncTask, which uploads the file at selectedImagePath. Every task shares mPerson
 * and the loading and error handling of BaseAsyncTask.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilDateTime;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.soundcloud.android.crop.Crop;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

/**
 * 个人信息
 */
public class ActivityAccountInformation extends BaseActivity {
	/**
	 * These view fields are bound by initializingView, which onCreate runs before any task starts,
	 * so they are set when a task's onPostExecute writes to them.
	 */
	ImageView imageHeader;
	MyFontTextView textName;
	MyFontTextView textId;
	MyFontTextView textSex;
	MyFontTextView textBirthday;
	MyFontTextView textAddress;
	MyFontTextView textNickName;
	MyFontTextView textPassword;
	MyFontTextView textPhone;

	/**
	 * Starts as an empty Person, so an update task can write into it before the first load
	 * succeeds. A successful MyAsyncTask load replaces it with the deserialized object.
	 */
	Person mPerson = new Person();
	MyUtilDateTime mMyUtilDateTime;
	/**
	 * Shared by the image flow: first the captured or picked source file, then the crop output
	 * that onResume picks, which is compressed and then uploaded.
	 */
	String selectedImagePath;
	JSONSerializer mJSONSerializer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyUtilDateTime = new MyUtilDateTime();
		mJSONSerializer = new JSONSerializer();
		
		// Views are bound before the data load, because the load's onPostExecute writes straight
		// into them.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_information);
		imageHeader = (ImageView)findViewById(R.id.id_0);
		textName = (MyFontTextView)findViewById(R.id.id_1);
		textId = (MyFontTextView)findViewById(R.id.id_2);
		textSex = (MyFontTextView)findViewById(R.id.id_3);
		textBirthday = (MyFontTextView)findViewById(R.id.id_4);
		textAddress = (MyFontTextView)findViewById(R.id.id_5);
		textNickName = (MyFontTextView)findViewById(R.id.id_6);
		textPassword = (MyFontTextView)findViewById(R.id.id_7);
		textPhone = (MyFontTextView)findViewById(R.id.id_8);
	}

	@Override
	protected void initializingData() {
		// Takes no parameters; the account id comes from getAccount() inside doInBackground.
		executeAsyncTask(new MyAsyncTask(), new String[0]);
	}
	
	public void onClickHeader(View view) {
		// When requestCamera() returns false, the handler stops here and the image selection is
		// not shown.
		if (!this.getUtilPermission().requestCamera()) {
			return;
		}
		
		confirmSelectImage();
	}

	public void onClickName(View view) {
		String title = "姓名";
		
		inputText(title, new DialogGenerator.DialogListenerInput() {
			
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
				String text = (String)params[0];
				// Code 1 is the Name branch of UpdateAsyncTask, which casts value to String.
				executeAsyncTask(new UpdateAsyncTask(1, text), new String[0]);
				return true;
			}
			
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}
	
	public void onClickSex(View view) {
		String title = "性别";
		
		selectSex(title, new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
				String value = (String)params[0];
				// The chosen label is turned into an Integer with Person.parseSex, because the Sex
				// branch casts value to Integer in both doInBackground and onPostExecute.
				executeAsyncTask(new UpdateAsyncTask(2, Person.parseSex(value)), new String[0]);
				return true;
			}
			
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}
	
	public void onClickBirthday(View view) {
		String title = "出生日期";
		
		inputDate(title, new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
				Long date = (Long)params[0];
				// The dialog returns a Long for the Birthday branch. A value of another type would
				// throw ClassCastException in doInBackground, and the catch there turns it into an
				// exception response.
				executeAsyncTask(new UpdateAsyncTask(3, date), new String[0]);
				return true;
			}
			
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}

	public void onClickNickName(View view) {
		String title = "个性签名";
		
		inputText(title, new DialogGenerator.DialogListenerInput() {
			
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
				String signature = (String)params[0];
				// Code 5 saves the text as the signature, which is shown in textNickName.
				executeAsyncTask(new UpdateAsyncTask(5, signature), new String[0]);
				return true;
			}
			
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}

	public void onClickPassword(View view) {
		this.startActivity(ActivityUpdatePassword.class);
	}
	
	public void onClickBind(View view) {
		this.startActivity(ActivityReBindPhone.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves both the resume code and selectedImagePath
		// unchanged, so onResume takes no new step.
		if (resultCode != RESULT_OK) {
			return;
		}

		// The header image goes through capture or gallery, then 17427 crops in onResume, then
		// Crop.REQUEST_CROP compresses, then 17428 uploads in onResume. Each step only records a
		// code, and onResume acts on it.
		switch (requestCode) {
			// image captured by the camera
			case 17424:
				this.selectedImagePath = getImageNameCapture();
				this.setResumeUpdateTypeCode(17427);
				break;
			// image picked from the gallery
			case 17417:
				// The gallery returns a content Uri, which is turned into a file path so it can be
				// cropped like a captured file.
				this.selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
				this.setResumeUpdateTypeCode(17427);
				break;
			// image cropped
			case Crop.REQUEST_CROP:
				// Compresses the file at selectedImagePath, which onResume had already pointed at
				// the crop output.
				this.compressImage(this.selectedImagePath, 300, 300, 90);
				this.setResumeUpdateTypeCode(17428);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The code that onActivityResult recorded decides the next step of the header flow when
		// the activity comes back to the front.
		switch(this.resumeUpdateTypeCode()) {
			// upload the compressed header image
			case 17428:
				this.executeAsyncTask(new CommitHeaderAsyncTask(), new String[0]);
				break;
			// crop the selected image
			case 17427:
				// The crop source is saved before selectedImagePath is pointed at a new pool file.
				// The crop result (Crop.REQUEST_CROP) then compresses that new file, and
				// CommitHeaderAsyncTask uploads it.
				String cropFilePath = this.selectedImagePath;
				this.selectedImagePath = genImageNameCapturePathImagePool();
				this.cropImage(cropFilePath, this.selectedImagePath);
				break;
		}
	}
	
	/**
	 * Shared base for every request task: it shows the loading view before the request, then hides
	 * it and toasts any failure. A return inside super.onPostExecute does not stop the caller, so
	 * each subclass checks isSuccess() again itself.
	 */
	class BaseAsyncTask extends RequestAsyncTask {
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
			dismissLoading();
			
			if (!response.isSuccess()) {
				toastError(response);
				return;
			}
		}
	}
	
	class MyAsyncTask extends BaseAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestPerson = new RequestAccount(ActivityAccountInformation.this);
			HttpResponse response;
			
			try {
				// On an exception the catch below builds an exception response, so onPostExecute
				// always gets a response object.
				response = requestPerson.getAccountInfo(ActivityAccountInformation.this.getAccount().getId());
				// mPerson is filled only from a successful response. Otherwise it keeps its
				// previous value, an empty Person until a load succeeds.
				if (response.isSuccess()) {
					mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (!response.isSuccess()) {
				return;
			}
			
			// The fields are filled only from a loaded Person. Null name, sex, address, signature
			// and phone are shown as empty text.
			if (mPerson != null) {
				if (mPerson.getHeader() != null) {
					getImageLoader().displayImage(Util.wrapImageUrl(mPerson.getHeader()), imageHeader);
				}
				
				textId.setText(mPerson.getId());
				textName.setText(mPerson.getName() == null ? "" : mPerson.getName());
				textSex.setText(mPerson.getSexName() == null  ? "" : mPerson.getSexName());
				textBirthday.setText(mMyUtilDateTime.formatBirthday(mPerson.getBirthday()));
				textAddress.setText(mPerson.getAddressBoom() == null ? "" : mPerson.getAddressBoom());
				textNickName.setText(mPerson.getSignature() == null ? "" : mPerson.getSignature());
				textPhone.setText(mPerson.getPhone() == null ? "" : mPerson.getPhone());
			}
		}
	}

	class CommitHeaderAsyncTask extends BaseAsyncTask {
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestPerson = new RequestAccount(ActivityAccountInformation.this);
			HttpResponse response;
			
			try {
				// At this point selectedImagePath holds the cropped and compressed file.
				response = requestPerson.uploadHeader(getAccount().getId(), selectedImagePath);
				
				// The has() check keeps getString from throwing when the server omits headImg. In
				// that case mPerson keeps its old header.
				if (response.isSuccess() && response.getJsonData().has("headImg")) {
					mPerson.setHeader(response.getJsonData().getString("headImg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (!response.isSuccess()) {
				return;
			}
			
			if (response.getMessage() != null) {
				MyToast.sendTop(ActivityAccountInformation.this, response.getMessage());
			}

			// Tells the calling activity that the profile changed, so it can refresh its own view.
			setResult(RESULT_OK);
			// Shows the header URL taken from the upload response, or the previous header if the
			// response had no headImg.
			getImageLoader().displayImage(Util.wrapImageUrl(mPerson.getHeader()), imageHeader);
		}
	}

	class UpdateAsyncTask extends BaseAsyncTask {
		/**
		 * These are final fields with constant initializers, so they are compile-time constants
		 * and can serve as the case labels below.
		 */
		public final int Name = 1;
		public final int Sex = 2;
		public final int Birthday = 3;
		public final int Address = 4;
		public final int Signature = 5;

		/**
		 * type picks the request and the field to update. value must have the Java type that
		 * branch casts to, as listed in the constructor comment.
		 */
		int type;
		Object value;

		/**
		 * 
		 * @param type
		 * @param value
		 * 1	姓名	String
		 * 2	性别	Integer
		 * 3	生日	Long
		 * 4	地址	String
		 * 5	个签	String
		 */
		public UpdateAsyncTask(int type, Object value) {
			this.type = type;
			this.value = value;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestPerson = new RequestAccount(ActivityAccountInformation.this);
			HttpResponse response;
			
			try {
				switch (this.type) {
					case Name:
						response = requestPerson.updateName(getAccount().getId(), (String)value);
						break;
					case Sex:
						response = requestPerson.updateSex(getAccount().getId(), (Integer)value);
						break;
					case Birthday:
						response = requestPerson.updateBirthday(getAccount().getId(), (Long)value);
						break;
					case Address:
						response = requestPerson.updateBoomAddress(getAccount().getId(), (String)value);
						break;
					case Signature:
						response = requestPerson.updateSignature(getAccount().getId(), (String)value);
						break;
					default:
						return null;
				}
				
				// The same headImg check as in the upload task is applied to every update
				// response.
				if (response.isSuccess() && response.getJsonData().has("headImg")) {
					mPerson.setHeader(response.getJsonData().getString("headImg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (!response.isSuccess()) {
				return;
			}

			if (response.getMessage() != null) {
				MyToast.sendTop(ActivityAccountInformation.this, response.getMessage());
			}

			setResult(RESULT_OK);
			// mPerson and the matching view change only after the server accepts the change, so a
			// failed update leaves the screen showing the old value.
			switch (this.type) {
				case Name:
					mPerson.setName((String)value);
					textName.setText(mPerson.getName());
					break;
				case Sex:
					mPerson.setSex((Integer)value);
					textSex.setText(mPerson.getSexName());
					break;
				case Birthday:
					mPerson.setBirthday((Long)value);
					textBirthday.setText(mMyUtilDateTime.formatBirthday(mPerson.getBirthday()));
					break;
				case Address:
					mPerson.setAddressBoom((String)value);
					textAddress.setText(mPerson.getAddressBoom());
					break;
				case Signature:
					mPerson.setSignature((String)value);
					textNickName.setText(mPerson.getSignature());
					break;
			}
		}
	}
}
