/*
 * Shows the details of one book, loaded by the ID passed in the launching intent, and fills the
 * screen's text and image views once a background request finishes. onCreate reads the ID, then
 * initializingView inflates the layout and injects the views, and only then does initializingData
 * start the task, because the task's onPostExecute writes straight into those injected fields. The
 * task builds a FloatBook off the UI thread from the book response plus its snapshot, label and
 * latest-comment data. It publishes the book to the activity's shared field only on the UI thread,
 * where the image grid adapter, the toolbar menu and the comment button read it. When a screen
 * launched with request code 17446 returns OK, this screen is marked for reload, and onPostResume
 * reloads it by running the task again.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookImage;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.model.Comment;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ActivityBookInformation extends BaseActivity
{
	// 漂流书ID
	String bookId;
	
	// dialog窗口
	LinearLayout linearFloating;
	/**
	 * Built on the first tap of the toolbar's right button and reused after that; null until then.
	 */
	PopupWindow rightMenuWindow;
	
	// view relative
	@InjectId(id=R.id.view_model_toptoolbar_button_right_dalvoro)
	MyFontTextView textRightButton;
	
	@InjectId(id=R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;
	
	@InjectId(id=R.id.id_21)
	ViewGridViewExpandHeight gridBookFaceTa;
	
	@InjectId(id=R.id.id_0)
	MyFontTextView textName; 
	
	@InjectId(id=R.id.id_1)
	MyFontTextView textInfoFloating;

	/**
	 * Has no InjectId, so onPostExecute checks it for null before writing to it.
	 */
	MyFontTextView textFloating; 
	
	@InjectId(id=R.id.id_3)
	MyFontTextView textISBN;
	
	@InjectId(id=R.id.id_4)
	MyFontTextView textAuthor;
	
	@InjectId(id=R.id.id_5)
	MyFontTextView textPrice;
	
	@InjectId(id=R.id.id_6)
	MyFontTextView textWords; 
	
	@InjectId(id=R.id.id_7)
	MyFontTextView textPublisher; 
	
	@InjectId(id=R.id.id_8)
	MyFontTextView textPublishDate; 
	
	@InjectId(id=R.id.id_9)
	MyFontTextView textWantReader; 
	
	@InjectId(id=R.id.id_10)
	MyFontTextView textCollect; 
	
	@InjectId(id=R.id.id_11)
	MyFontTextView textCollectCity; 
	
	@InjectId(id=R.id.id_12)
	MyFontTextView textCollectNearby; 
	
	@InjectId(id=R.id.id_15)
	MyFontTextView textDescription;
	
	@InjectId(id=R.id.id_2)
	ImageView imageBookFace; 
	
	@InjectId(id=R.id.id_16)
	MyFontTextView textCateory;
	
	@InjectId(id=R.id.id_18)
	ImageView imageComment;
	
	@InjectId(id=R.id.id_17)
	MyFontTextView textCommentLabel;
	
	@InjectId(id=R.id.id_19)
	MyFontTextView textFrom;
	
	@InjectId(id=R.id.id_20)
	MyFontTextView textAddress;
	
	@InjectId(id=R.id.id_root)
	ViewFrameLayoutStretch frameLayoutStretch;
	
	/**
	 * Set only by the task's onPostExecute, on the UI thread, after a successful load. It is null
	 * until then, which the adapter count, the menu button and the comment button each check.
	 */
	FloatBook book;
	/**
	 * Created in initializingView, but attached to the grid only on the first successful load that
	 * has snapshot images.
	 */
	MyAdapterImageView mAdapterImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// If the extras are absent, bookId stays null and is passed unchanged to the book request.
		Bundle b = this.getIntent().getExtras();
		if (b != null)
			bookId = b.getString("com.dalvoro.framework.common.ID");
		
		this.initializingView();
		this.initializingData();
	}

	@Override
	protected void initializingView()
	{
		this.setContentView(R.layout.activity_book_information);
		Injector.injecting(this);
		
		this.getUtilBitmap().setRightCompoundDrawable(textRightButton, R.drawable.ic_more_horiz_black_24dp, R.color.color_text_white);
		this.mAdapterImage = new MyAdapterImageView();
		// Opens the full-screen viewer on the whole list of snapshot URLs, starting at the tapped
		// index. For example, tapping the second of three images passes three URLs and position 1.
		this.gridBookFaceTa.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				ArrayList<String> arr = new ArrayList<String>();
				Iterator<BookImage> iterator = book.getListFaceMyBook().iterator();
				while (iterator.hasNext())
				{
					BookImage bookImage = iterator.next();
					arr.add(Util.wrapImageUrl(bookImage.getName()));
				}
				
				Bundle b = new Bundle();
				b.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", arr);
				b.putInt("com.dalvoro.framework.common.CURRENT_POSITION", position);
	
				startActivity(ActivityFullScreenImageViewer.class, b);
			}
		});
	}
	
	
	class MyAdapterImageView extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Returns 0 before the first load, so the grid shows nothing and getItem is never
			// reached while book is null.
			if (book == null)
				return 0;
			
			return book.getListFaceMyBook().size();
		}

		@Override
		public Object getItem(int pos)
		{
			// Does no bounds check, so pos must lie within the size that getCount returned.
			return book.getListFaceMyBook().get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent)
		{
			// Recycled views are reused; a new item layout is inflated only when none is passed
			// in.
			if (view == null)
			{
				view = LayoutInflater.from(ActivityBookInformation.this.getActivity()).inflate(R.layout.item_bookface_image, parent, false);
			}
			
			BookImage obj = (BookImage) this.getItem(pos);
			ImageView imageView = (ImageView) view.findViewById(R.id.id_0);
			// 初始化图片颜色以免图片刷新时会闪到前一张图片
			imageView.setImageResource(R.drawable.shape_color_image_loading);
			// An image with no name keeps the loading placeholder set just above.
			if (obj.getName() != null)
				getImageLoader().displayImage(Util.wrapImageUrl(obj.getName()), imageView);
	
			return view;
		}
	}

	@Override
	protected void initializingData()
	{
		// Starts a new request on every call, including the reload from onPostResume.
		this.executeAsyncTask(new MyAsyncTask(this.getActivity()));
	}
	
	class MyAsyncTask extends RequestAsyncTaskDialog
	{
		// Filled in the background; handed to the activity only in onPostExecute.
		FloatBook book;
		
		public MyAsyncTask(BaseActivity activity)
		{
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params)
		{
			// The book request loads the book itself; the floating request loads only its latest
			// comment.
			RequestBookRoom rb = new RequestBookRoom(ActivityBookInformation.this.getActivity());
			RequestBookFloating rf = new RequestBookFloating(ActivityBookInformation.this.getActivity());
			try
			{
				HttpResponse hr = rb.getBookById(bookId);
				// On failure the response is returned as it is, so snapshots, labels and the
				// comment are not fetched and onPostExecute leaves the screen unchanged.
				if (hr.isSuccess())
				{
					JSONObject jsonObject = hr.getJsonData();
					// Fills this task's own book; onPostExecute hands it to the activity on the UI
					// thread, so the adapter never sees a half-built book.
					book = getJSONSerializer().deSerialize(jsonObject, FloatBook.class);
					
					// Snapshots and labels are optional keys; when present, they are appended to
					// the lists of the book just deserialized.
					if (jsonObject.has("snapshot"))
					{
						List<BookImage> listFace = getJSONSerializer().deSerialize(jsonObject.getJSONArray("snapshot"), BookImage.class);
						if (listFace != null)
							book.getListFaceMyBook().addAll(listFace);
					}
					
					if (jsonObject.has("label"))
					{
						// label
						List<BookLabel> listLabel = getJSONSerializer().deSerialize(jsonObject.getJSONArray("label"), BookLabel.class);
						if (listLabel != null)
							book.getListLabel().addAll(listLabel);
					}
					
					// The comment lookup uses the ISBN, not bookId. If it fails, the load still
					// succeeds, because the book response hr is what gets returned.
					HttpResponse hrComment = rf.getLastCommentUser(book.getIsbn());
					if (hrComment.isSuccess())
					{
						MyComment comment = getJSONSerializer().deSerialize(hrComment.getJsonData(), MyComment.class);
						// A comment is kept only if it has a userId, so a successful response
						// without one adds nothing.
						if (comment != null && comment.commentUserId != null)
							book.getListComment().add(comment);
					}
				}
				
				return hr;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse hr)
		{
			super.onPostExecute(hr);
			
			if (hr.isSuccess())
			{
				// Because the book is handed over here on the UI thread, the adapter and click
				// handlers read it without any locking.
				ActivityBookInformation.this.book = book;
				if (book.getName()!= null)
					textName.setText(book.getName());
				
				if (book.isFloatingStatus())
				{
					if (textFloating != null) textFloating.setText("取消分享");
					if (linearFloating != null) linearFloating.setVisibility(View.VISIBLE);
					// The rent summary is written only while the book is floating; when it is not,
					// the old text stays and only its container is hidden.
					textInfoFloating.setText(this.getFloatingInfo(book));
				}
				else
				{
					if (textFloating != null) textFloating.setText("设为飘流书");
					if (linearFloating != null) linearFloating.setVisibility(View.GONE);
				}
				
				// Each field is set only when its value is non-null, so on a reload a missing
				// value leaves the previous text in place.
				if (book.getIsbn() != null)
					textISBN.setText(book.getIsbn());
				
				if (book.getAuthor() != null)
					textAuthor.setText(book.getAuthor());
				
				// Formats the price with two decimals and the 元 suffix; for example, 12.5 gives
				// "12.50元".
				if (book.getPrice() != null )
					textPrice.setText(String.format("%1$.2f元", book.getPrice()));
				
				if (book.getWords() != null)
					textWords.setText(String.valueOf(book.getWords()));
				
				if (book.getPublisher() != null)
					textPublisher.setText(book.getPublisher());
				
				if (book.getPublishDate() != null)
					textPublishDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
				
				if (book.getCountMindRead() != null)
					textWantReader.setText(String.valueOf(book.getCountMindRead()));
				
				if (book.getCountCollect() != null)
					textCollect.setText(String.valueOf(book.getCountCollect()));
				
				if (book.getCountCity() != null)
					textCollectCity.setText(String.valueOf(book.getCountCity()));
				
				if (book.getCountNearby() != null)
					textCollectNearby.setText(String.valueOf(book.getCountNearby()));
				
				if (book.getDescription() != null)
					textDescription.setText(book.getDescription());
				
				if (book.getCategory() != null)
					textCateory.setText(book.getCategory());
				
				textFrom.setText(this.getInfoFromBookRoom(book));
				
				if (book.getOwnerBookRoomAddress() != null)
					textAddress.setText(book.getOwnerBookRoomAddress());
				
				// With no images and no adapter yet, the grid is left alone. Once the adapter is
				// attached, every later load notifies it.
				if (!book.getListFaceMyBook().isEmpty() || gridBookFaceTa.getAdapter() != null)
				{
					// The adapter is attached once; later reloads only notify it, also when the
					// list is now empty.
					if (gridBookFaceTa.getAdapter() == null)
					{
						gridBookFaceTa.setAdapter(mAdapterImage);
					}
					else
					{
						mAdapterImage.notifyDataSetChanged();
					}
				}
				
				// The placeholder is set first, so a reloaded book without a cover does not keep
				// showing the previous cover.
				imageBookFace.setImageResource(R.drawable.shape_color_image_loading);
				if (book.getImageFace() != null)
				{
					getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), imageBookFace);
				}

				// Only the first comment is shown, as the commenter's round avatar, and the red
				// dot next to it is made visible. Nothing here hides the dot again.
				if (!book.getListComment().isEmpty())
				{
					MyComment comment = (MyComment) book.getListComment().get(0);
					getUtilImageLoader().displayImageRoundWrapName(comment.commentUserHeader, imageComment, R.dimen.dimen_header_small, R.drawable.shape_background_imageloader);
					
					// red dot
					View redDot = ((View) imageComment.getParent()).findViewById(R.id.red_dot);
					redDot.setVisibility(View.VISIBLE);
				}

				// scroll to top
				getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						frameLayoutStretch.scrollToTop();
					}
					
				}, 200);
			}
		}
		
		/**
		 * Returns the owner's book room name, or an empty string when there is none.
		 */
		String getInfoFromBookRoom(FloatBook book)
		{
			StringBuffer sb = new StringBuffer();

			if (book.getOwnerBookRoomName() != null)
				sb.append(book.getOwnerBookRoomName());
			
			return sb.toString();
		}

		/**
		 * Builds a summary joined by "|". For example, rent price 5, rent days 30, deposit 0 and
		 * no renter sex give "5元|期限30天|无需押金". A missing or zero price gives 免费, and %1$.0f rounds,
		 * so 4.6 is shown as "5元".
		 */
		String getFloatingInfo(FloatBook book)
		{
			StringBuffer sb = new StringBuffer();
			
			if (book.getRentPrice() != null)
				sb.append(book.getRentPrice().doubleValue() >  0 ? String.format("%1$.0f元", book.getRentPrice()) : "免费");
			else
				sb.append("免费");
			
			if (book.getRentDay() != null)
				sb.append(String.format("|期限%1$d天", book.getRentDay()));
			
			if (book.getRentDeposit() != null)
				sb.append(book.getRentDeposit().doubleValue() > 0 ? String.format("|押金%1$.0f元", book.getRentDeposit()) : "|无需押金");
			else
				sb.append("|无需押金");
			
			// Whether the entry is added depends on getRenterSex, but the text comes from
			// getRenterSexName.
			if (book.getRenterSex() != null) sb.append("|").append(book.getRenterSexName());
			
			return sb.toString();
		}
	}
	
	/**
	 * Deserialized from the latest-comment response; its three fields map to the headImg, userName
	 * and userId keys.
	 */
	@JSONEntity
	public static class MyComment extends Comment
	{
		@JSONField(name="headImg")
		String commentUserHeader;
		
		@JSONField(name="userName")
		String commentUserName;
		
		@JSONField(name="userId")
		String commentUserId;
	}
	
	@Override
	public void toolbarForwardOnclick(View view)
	{
		// The menu does nothing until the book has loaded.
		if (book == null)
			return ;
		
		// 打开“更多”窗口
		if (rightMenuWindow == null)
		{
			LinearLayout vg = new LinearLayout(this);
			LayoutInflater inflater = LayoutInflater.from(ActivityBookInformation.this);
			// vg only supplies layout parameters for the inflated view; the view is not attached
			// to it.
			View smsDialog = inflater.inflate(R.layout.dialog_book_information, vg, false);
			
			rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
			double percent = 0.45;
			// The popup is 45% of the screen width; for example, 1080 px gives 486 px.
			int w = (int)(getResources().getDisplayMetrics().widthPixels * percent);
			rightMenuWindow.setWidth(w);
			rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			rightMenuWindow.setContentView(smsDialog);
			rightMenuWindow.setFocusable(true);
			// 分享给朋友 id0 
			View linear1 = smsDialog.findViewById(R.id.id_0);
			linear1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle b = new Bundle();
					b.putString("com.dalvoro.framework.common.ID", bookId);
					b.putInt("com.dalvoro.framework.common.TYPE", ActivityShareBookToFriend.USER_BOOK);
					// Uses request code 17446, so an OK result from the share screen triggers a
					// reload.
					startActivity(ActivityShareBookToFriend.class, 17446, b);
					rightMenuWindow.dismiss();
				}
			});

			View linear2 = smsDialog.findViewById(R.id.id_1);
			linear2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					postEnable(v);
					// The second item shares the book directly instead of opening another screen.
					shareBookToMyFriends(bookId);
					rightMenuWindow.dismiss();
				}
			});

			rightMenuWindow.setBackgroundDrawable(ActivityBookInformation.this.getResources().getDrawable(R.drawable.shape_background_white_radio));
			rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		
		
		// 显示窗口
		if(rightMenuWindow.isShowing())
		{
			rightMenuWindow.dismiss();
		}
		else
		{
			// The keyboard is hidden before the popup is shown, since the popup is set so that
			// input is not needed.
			this.hideKeyboard(getCurrentFocus());
			rightMenuWindow.showAsDropDown(textRightButton);
		}
	}
	
	public void onClickComment(View v) 
	{
		this.postEnable(v);
		if(book == null)
			return ;
		
		Bundle b = new Bundle();
		b.putString(Constants.EXTRA_PARAM.ISBN, book.getIsbn());
		// Opens the community screen for this book's ISBN with request code 17446, so an OK result
		// from it also triggers a reload.
		this.startActivity(ActivityBookCommunity.class, 17446, b);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK results are handled; a cancelled child screen leaves this one as it is.
		if(resultCode != Activity.RESULT_OK)
			return ;
		
		if(requestCode == 17446)
		{
			// Passes the OK result on to whatever launched this screen and flags a reload for the
			// next resume.
			setResult(Activity.RESULT_OK);
			this.setResumeUpdateTypeCode(17427);
		} 
	}
	
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
        // 恢复时按需刷新
        if(this.resumeUpdateTypeCode() == 17427)
        {
            // Reruns the whole load, so the book, the grid and the comment avatar are refreshed
            // from new responses.
            this.initializingData();
        }
	}
}
