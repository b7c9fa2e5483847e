/*
 * Scans book barcodes with the camera and opens a result screen for each new valid ISBN. ISBNs
 * already added arrive through the intent extras and are used for duplicate checks and the title
 * count. scanningSuccess rejects codes that are not all digits, are not 10 or 13 long, or were
 * already added; in each case scanning restarts. An accepted code is kept in scannedISBN, and
 * ExistCheckAsyncTask opens the result screen with request code 4. That screen's result either
 * appends the ISBN or sets a resume code that onResume uses to restart scanning or finish. The
 * capture view's pause, resume and destroy calls follow the activity's lifecycle.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewBarcodeCapture;
import com.dalvoro.framework.control.DialogGenerator;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ActivityBookRoomMineNewBookZxing extends BaseActivity implements MyViewBarcodeCapture.ScanSuccessCallBack{

	MyFontTextView textTopTitle;
	MyViewBarcodeCapture barcodeCapture;
	ArrayList<String>listScannedISBN=new ArrayList<String>();
	/**
	 * One to twenty digits only: "9780306406157" matches, "978-0306" does not.
	 */
	Pattern pattern=Pattern.compile("^[0-9]{1,20}$");
	
	String scannedISBN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle savedParams=getIntent().getExtras();
		if(savedParams!=null){
			// A missing extras bundle or list leaves the list empty.
			ArrayList<String> list_scan=savedParams.getStringArrayList("com.dalvoro.framework.common.ARRAYLIST");
			if(list_scan!=null){
				listScannedISBN.addAll(list_scan);
			}
		}
		// Keeps the screen on while the camera waits for a barcode.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_newbook_zxing);
		
		barcodeCapture=(MyViewBarcodeCapture)findViewById(R.id.MyViewBarcodeCapture);
		textTopTitle=(MyFontTextView)findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		barcodeCapture.initCameraView(this, this);
		if(!listScannedISBN.isEmpty()){
			// With three ISBNs in the list, the title reads "扫码添加(3)"; with an empty list the
			// layout's title is left as it is.
			textTopTitle.setText(String.format("扫码添加(%1$d)", listScannedISBN.size()));
		}
	}
	
	@Override
	public void toolbarForwardOnclick(View v) {
		// The camera is paused and released before finishing; result code 17427 goes back to the
		// caller and no transition animation is played.
		barcodeCapture.onPause();
		barcodeCapture.onDestroy();
		setResult(17427);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==4){
			switch(resultCode){
			case RESULT_OK:
				setResult(RESULT_OK);
				// The ISBN is added only once the result screen reports OK, so the duplicate check
				// and the count include confirmed additions only.
				listScannedISBN.add(scannedISBN);
				textTopTitle.setText(String.format("扫码添加(%1$d)", listScannedISBN.size()));
				break;
			case RESULT_CANCELED:
				// On cancel, a returned code of 17444 is kept and any other value, including the
				// missing default -1, becomes 17427. With no data, no resume code is set.
				scannedISBN=null;
				if(data!=null){
					int resume_type_code=data.getIntExtra("com.dalvoro.framework.common.RESUMT_TYPE", -1);
					if(resume_type_code==17444){
						setResumeUpdateTypeCode(17444);
					}else{
						setResumeUpdateTypeCode(17427);
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		barcodeCapture.onResume();
		// 17427 restarts scanning and 17444 closes this screen; any other code leaves the scanner
		// as it was resumed.
		int resume_type_code=resumeUpdateTypeCode();
		switch(resume_type_code){
		case 17427:
			barcodeCapture.restartScan();
			break;
		case 17444:
			finish();//退出
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		barcodeCapture.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		barcodeCapture.onDestroy();
	}
	
	@Override
	protected void onUserLeaveHint() {
		barcodeCapture.onUserLeaveHint();
	}

	@Override
	public void scanningSuccess(final String isbn, Bitmap bmp) {
		Mylog.info("扫描成功:"+isbn);
		if(!pattern.matcher(isbn).matches()){
			MyToast.send(getActivity(), "不是正确的图书ISBN码!");
			// Every rejection path restarts scanning through postDelay instead of calling it
			// inline.
			postDelay(new Runnable(){
				public void run() {
					barcodeCapture.restartScan();
				}
			});
			return;
		}
		int length=isbn.length();
		// A 12-digit code is shown cut to its first ten digits, as "1234567890..."; an 8-digit
		// code is shown whole. Scanning restarts only after the positive button is pressed.
		if(length!=10 && length!=13){
			String alertMsg=String.format(	"ISBN: %1$s...\nISBN码自能为10位或者13位", 
											length > 10 ? isbn.substring(0, 10) : isbn);
			alert(alertMsg, new DialogGenerator.DialogListenerAlert(){
				public boolean onClickAlterPositive(View v) {
					postDelay(new Runnable(){
						public void run() {
							barcodeCapture.restartScan();
						}
					});
					return true;
				}
			});
		}else{
			if(listScannedISBN.contains(isbn)){
				MyToast.send(getActivity(), "你已经添加过该书");
				postDelay(new Runnable(){
					public void run() {
						barcodeCapture.restartScan();
					}
				});
				return;
			}
			scannedISBN=isbn;
			executeAsyncTask(new ExistCheckAsyncTask());
		}
	}
	
	class ExistCheckAsyncTask extends RequestAsyncTask{

		@Override
		protected HttpResponse doInBackground(String...params) {
			return new HttpResponse(true, "");
		}

		@Override
		protected void onPostExecute(HttpResponse result){
			if(result.isSuccess()){
				Intent intent=new Intent(ActivityBookRoomMineNewBookZxing.this, ActivityBookRoomMineNewBookZxingResult.class);
				intent.putExtra(Constants.EXTRA_PARAM.ISBN, scannedISBN);
				// The result screen gets the scanned ISBN together with the list of ISBNs added so
				// far.
				intent.putStringArrayListExtra("com.dalvoro.framework.common.ARRAYLIST", listScannedISBN);
				startActivityForResult(intent, 4);
				overridePendingTransition(0, 0);
			}else{
				postDelay(new Runnable(){
					public void run() {
						barcodeCapture.restartScan();
					}
				});
			}
		}
	}
	
}
