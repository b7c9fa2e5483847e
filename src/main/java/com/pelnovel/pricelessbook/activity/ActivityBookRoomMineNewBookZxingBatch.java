/*
 * Keeps the camera scanning barcodes and builds a list of books to add in one batch. Each scan
 * result reaches scanningSuccess, which rejects strings that are not all digits, lengths other
 * than 10 or 13, and ISBNs already listed, restarting the scan after each rejection. Otherwise
 * ExistCheckAsyncTask asks the server to match the ISBN and appends the returned book to
 * listScanned. The adapter, the duplicate check and the commit all read that one list. onClickAdd
 * sends every listed ISBN in one request and, on success, finishes with RESULT_OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Mylog;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewBarcodeCapture;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ActivityBookRoomMineNewBookZxingBatch extends BaseActivity

implements MyViewBarcodeCapture.ScanSuccessCallBack
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setSwipeBackEnable(false);
		
		// Keeps the display awake for the whole session, since a batch can involve many scans with
		// no touch input.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initializingView();
		
		initializingData();
	}
	@Override
	protected void initializingView()
	{
		setContentView(R.layout.activity_bookroom_mine_newbook_zxing_batch);
		
		// barcodeCapture is assigned here, so this must run before onResume and the other
		// lifecycle methods forward calls to it.
		barcodeCapture =(MyViewBarcodeCapture) findViewById(R.id.MyViewBarcodeCapture);
		// Registers this activity as the ScanSuccessCallBack, so decoded results arrive in
		// scanningSuccess.
		barcodeCapture.initCameraView(this, this);
		
		mListView = (ListView) findViewById(R.id.ListView);
		resultContainer = (LinearLayout) findViewById(R.id.id_0);
		textResult = (MyFontTextView) findViewById(R.id.id_1);
		mListView.setAdapter(mAdapter = new MyAdapter());
	}
	/**
	 * Sends the ISBNs of every book in listScanned. If the list is empty, an empty ISBN list is
	 * still sent.
	 */
	public void onClickAdd(View v)
	{
		executeAsyncTask(new CommitAsyncTask(getActivity()), new String[0]);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		barcodeCapture.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		barcodeCapture.onPause();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		barcodeCapture.onDestroy();
	}
	@Override
	protected void onUserLeaveHint()
	{
		barcodeCapture.onUserLeaveHint();
	}
	@Override
	public void scanningSuccess(String sResult, Bitmap barcode)
	{
		// The pattern allows only 1 to 20 digits. An ISBN-10 ending in X, or a code with hyphens,
		// is rejected here.
		if(!pattern.matcher(sResult).matches())
		{
			MyToast.send(getActivity(), "不是正确的图书ISBN码!");
			postDelay(new Runnable()
			{
				@Override
				public void run()
				{
					barcodeCapture.restartScan();
				}
			});
			return;
		}
		// A 12-digit string passes the pattern but fails here. The dialog shows at most its first
		// 10 characters, followed by "...".
		if(sResult.length() != 10 && sResult.length() != 13)
		{
			alert(String.format("ISBN: %1$s...\nISBN码自能为10位或者13位", sResult.length() > 10 ? sResult.substring(0, 10) : sResult), new DialogGenerator.DialogListenerAlert[]
			{
				new DialogGenerator.DialogListenerAlert()
				{
					@Override
					public boolean onClickAlterPositive(View v)
					{
						// Scanning restarts only after the user confirms the alert, not while the
						// dialog is still open.
						ActivityBookRoomMineNewBookZxingBatch.this.postDelay(new Runnable()
						{
							@Override
							public void run()
							{
								barcodeCapture.restartScan();
							}
						});
						return true;
					}
				}
			});
			return;
		}
		// Walks listScanned and asks each book through isSampleIsbn; the first match counts as a
		// duplicate.
		if(listScannedContains(sResult))
		{
			MyToast.send(getActivity(), "你已经扫描过该书");
			postDelay(new Runnable()
			{
				@Override
				public void run()
				{
					barcodeCapture.restartScan();
				}
			});
			return;
		}
		// No restartScan call follows here. ExistCheckAsyncTask.onPostExecute restarts scanning
		// whether or not the match succeeds.
		executeAsyncTask(new ExistCheckAsyncTask(), new String[]{sResult});
	}
	//////////////////////////////////////////////////////////////////////////////////////
	class ExistCheckAsyncTask extends RequestAsyncTask
	{
		/**
		 * Set in doInBackground only when the response succeeds, and read in onPostExecute only in
		 * that same case.
		 */
		MyBook book;
		@Override
		protected HttpResponse doInBackground(String... params)
		{
			RequestBook request = new RequestBook(ActivityBookRoomMineNewBookZxingBatch.this.getActivity());
			try
			{
				HttpResponse res = request.matchingISBN(ActivityBookRoomMineNewBookZxingBatch.this.getAccount().getId(), params[0]);
				if(res.isSuccess())
				{
					book = ActivityBookRoomMineNewBookZxingBatch.this.getJSONSerializer().deSerialize(res.getJsonData(), MyBook.class);
					// The ISBN stored is the scanned string, not anything in the response, so the
					// duplicate check and the commit both use exactly what was scanned.
					book.setIsbn(params[0]);
				}
				return res;
			}
			catch (Exception e)
			{
				return HttpResponse.createException(e);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse result)
		{
			// A failed match adds nothing, but scanning is still restarted below.
			if(result.isSuccess())
			{
				listScanned.add(book);
				if(resultContainer.getVisibility() != View.VISIBLE)
					resultContainer.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				textResult.setText(String.format("已经扫描%1$d本图书", listScanned.size()));
				// Deferred so the selection is applied after the list has seen the new count,
				// which scrolls to the last row.
				ActivityBookRoomMineNewBookZxingBatch.this.postDelay(new Runnable()
				{
					@Override
					public void run()
					{
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				});
			}
			ActivityBookRoomMineNewBookZxingBatch.this.postDelay(new Runnable()
			{
				@Override
				public void run()
				{
					barcodeCapture.restartScan();
				}
			});
		}
	}
	class CommitAsyncTask extends RequestAsyncTaskDialog
	{
		public CommitAsyncTask(BaseActivity activity)
		{
			super(activity);
		}
		@Override
		protected HttpResponse doInBackground(String... params)
		{
			RequestBook request = new RequestBook(ActivityBookRoomMineNewBookZxingBatch.this.getActivity());
			try
			{
				// getSelectedIsbn builds a fresh list on every call, in scan order.
				return request.addNewBookByZxingBatch(ActivityBookRoomMineNewBookZxingBatch.this.getAccount().getId(), getSelectedIsbn());
			}
			catch (Exception e)
			{
				Mylog.printStackTrace(e);
				return HttpResponse.createException(e);
			}
		}
		@Override
		protected void onPostExecute(HttpResponse result)
		{
			super.onPostExecute(result);
			// On failure the activity stays open and listScanned is kept, so the user can submit
			// again.
			if(result.isSuccess())
			{
				ActivityBookRoomMineNewBookZxingBatch.this.toastResult(result);

				ActivityBookRoomMineNewBookZxingBatch.this.setResult(RESULT_OK);
				ActivityBookRoomMineNewBookZxingBatch.this.finish();
			}
		}
		List<String> getSelectedIsbn()
		{
			List<String> list = new ArrayList<String>();
			for(MyBook book : listScanned)
				list.add(book.getIsbn());
			return list;
		}
	}
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return listScanned.size();
		}
		@Override
		public Object getItem(int position)
		{
			return listScanned.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			// The cancel listener is attached once, when the row is inflated. It reads the book
			// from the row's tag at click time, because a recycled row may later show a different
			// book.
			if (convertView == null)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_book_room_mine_newbook_zxing_batch, parent, false);
				MyFontTextView TextView = (MyFontTextView)view.findViewById(R.id.id_3);
				getUtilBitmap().setRightCompoundDrawable(TextView, R.drawable.ic_cancel_black_24dp, R.color.color_text_gray);
				TextView.setOnClickListener(new MyOnClickListener<View>(new View[]{view})
				{
					@Override
					public void onClick(View v)
					{
						MyBook book = (MyBook)getInitParams(0).getTag(R.id.id_value);
						listScanned.remove(book);
						// Hides the result area when the last book is removed. The count text is
						// then updated to 0.
						if(listScanned.isEmpty())
							resultContainer.setVisibility(View.GONE);
						textResult.setText(String.format("已经扫描%1$d本图书", listScanned.size()));
						MyAdapter.this.notifyDataSetChanged();
					}
				});
			}
			MyBook book = (MyBook)getItem(position);
			// Re-tagging the row with its current book on every bind keeps the cancel click
			// pointed at the book it now shows.
			view.setTag(R.id.id_value, book);
			ImageView ImageView = (ImageView)view.findViewById(R.id.id_0);
			MyFontTextView text1 = (MyFontTextView)view.findViewById(R.id.id_1);
			MyFontTextView text2 = (MyFontTextView)view.findViewById(R.id.id_2);
			getUtilImageLoader().displayImageWrapName(book.getImageFace(), ImageView, R.drawable.shape_color_image_loading);
			text1.setText(book.getName());
			return view;
		}
	}
	@JSONEntity
	public static class MyBook extends FloatBook
	{
		@JSONField(name="bookId")
		String bookId;
	}
	boolean listScannedContains(String isbn)
	{
		for(MyBook book : listScanned)
		{
			if(book.isSampleIsbn(isbn))
				return true;
		}
		return false;
	}
	MyAdapter mAdapter;
	ListView mListView;
	LinearLayout resultContainer;
	MyFontTextView textResult;

	/**
	 * Holds the scanned books in scan order. Rows, the count text, the duplicate check and the
	 * commit payload are all derived from this list.
	 */
	ArrayList<MyBook> listScanned = new ArrayList<MyBook>();

	MyViewBarcodeCapture barcodeCapture;
	
	Pattern pattern = Pattern.compile("^[0-9]{1,20}$");
}
