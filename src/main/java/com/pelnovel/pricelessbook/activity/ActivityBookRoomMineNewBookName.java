/*
 * Searches books by a typed name and lets the user add one of the results to their book room. The
 * search button checks that the trimmed query is not blank and asks the adapter to reload. When
 * the adapter loads, it either reports an empty result or runs MyAsyncTask, which turns the
 * server's "list" JSON into MyBook rows for the adapter. Each row's add control reads its book
 * from the row view's tag and runs AddBookToMyBookRoom. The query field, listData and mAdapter are
 * shared by the activity and its inner classes.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomMineNewBookName extends BaseActivity {

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	
	ImageButton clearSearch;
	
	MyFontEditText query;
	
	List<MyBook>listData=new ArrayList<MyBook>();
	
	MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_book_room_mine_newbook_name);
		
		pullRefreshListView=(MyViewFrameLayoutPullRefreshListView)findViewById(R.id.PullRefresh);
		mAdapter=new MyAdapter(pullRefreshListView, listData);
		mAdapter.setPageSize(Integer.MAX_VALUE);//取消分页
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		
		query=(MyFontEditText)findViewById(R.id.id_1);
		clearSearch=(ImageButton)findViewById(R.id.id_2);
		 
		query.addTextChangedListener(new MyTextWatcher(){
			public void onTextChanged(	CharSequence s, 
										int start, 
										int before, 
										int count) {
				// The clear button shows only while there is text; INVISIBLE keeps its layout
				// space so the field does not shift.
				if(s.length() > 0){
					clearSearch.setVisibility(View.VISIBLE);
				}else{
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which hides this button again.
				query.getText().clear();
				getUtilEditText().hideSoftKeyboard(query);
			}
		});
		
		pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyBook book=listData.get(position);
				Bundle savedInstanceState=new Bundle();
				savedInstanceState.putString("com.dalvoro.framework.common.ID", book.getIsbn());
			}
			
		});
		// The keyboard opens at once so the user can type a name without tapping the field first.
		getUtilEditText().showSoftKeyboard(query);
	}
	
	@Override
	protected void initializingData() {
		// Passing null marks the first load as finished with no rows, so nothing is requested
		// before the user searches.
		mAdapter.onLoadingSuccess(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 17446 scrolls the list back to the top and reloads
		// the current query.
		if(resultCode==RESULT_OK){
			if(requestCode==17446){
				pullRefreshListView.getRefreshableView().setSelection(0);
				mAdapter.initializingData();
			}
		}
	}
	
	class MyAdapter extends PullRefreshAdapter<MyBook>{
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		
		public MyAdapter(ViewFrameLayoutPullRefresh mParent, List<MyBook> mData) {
			super(mParent, mData);
		}
		
		@Override
		public void loadingPageData(int mPageIndex, int mPageSize) {
			// The query is read at load time, so a reload always uses the current text; "  Dune "
			// is sent as "Dune".
			String queryBookName=query.getText().toString().trim();
			// A blank query reports success with null instead of starting a request, leaving the
			// list empty.
			if("".equals(queryBookName)){
				mAdapter.onLoadingSuccess(null);
			}else{
				executeAsyncTask(new MyAsyncTask(), queryBookName);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				viewHolder=new ViewHolder();
				// A row view is inflated once, its holder fields are bound by their @InjectId ids,
				// and the holder is stored as the view's tag for reuse.
				convertView=LayoutInflater.from(ActivityBookRoomMineNewBookName.this.getActivity()).inflate(R.layout.item_activity_bookroom_mine_newbook_name, parent, false);
				Injector.injecting(viewHolder, convertView);
				convertView.setTag(viewHolder);
				
				// This listener is created once per inflated view and stays with it through reuse,
				// so it reads the book from the view tag at click time instead of capturing a
				// position.
				viewHolder.textAdd.setOnClickListener(new MyOnClickListener<View>(convertView) {
					public void onClick(View v) {
						MyBook book=(MyBook)getInitParams(0).getTag(R.id.id_value);
						executeAsyncTask(new AddBookToMyBookRoom(ActivityBookRoomMineNewBookName.this.getActivity(), book));
					}
				});
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			MyBook book=(MyBook)getItem(position);
			// The tag is reset on every bind, so the click handler above always sees the book now
			// shown in this row.
			convertView.setTag(R.id.id_value, book);
			getUtilImageLoader().displayImageWrapName(book.getImageFace(), viewHolder.imageFace, R.drawable.shape_color_image_loading);
			// A null name is shown as an empty title.
			viewHolder.textTitle.setText(book.getName()==null ? "" : book.getName());
			
			return convertView;
		}
		
		class ViewHolder{
			
			@InjectId(id=R.id.id_0)
			ImageView imageFace;
			
			@InjectId(id=R.id.id_1)
			MyFontTextView textTitle;
			
			@InjectId(id=R.id.id_2)
			MyFontTextView textDetail;
			
			@InjectId(id=R.id.id_3)
			MyFontTextView textAdd;
		}
		
		/**
		 * Adds one book by its ISBN for the current account, with the other request fields left
		 * null, while the request dialog is shown.
		 */
		class AddBookToMyBookRoom extends RequestAsyncTaskDialog{
			
			MyBook book;
			public AddBookToMyBookRoom(BaseActivity mActivity, MyBook book) {
				super(mActivity);
				this.book=book;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestBook mRequest=new RequestBook(ActivityBookRoomMineNewBookName.this.getActivity());
				try{
					return mRequest.addNewBookByZxing(	ActivityBookRoomMineNewBookName.this.getAccount().getId(), 
														book.getIsbn(), 
														null, 
														null, 
														null, 
														null, 
														null);
				}catch(Exception e){
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				ActivityBookRoomMineNewBookName.this.dismissLoading();
				ActivityBookRoomMineNewBookName.this.toastResult(result);
			}
			
		}
	}//end MyAdapter
	
	/**
	 * Runs the name search off the UI thread. On success it fills books, then hands them to the
	 * adapter on the UI thread; on failure it passes the exception to the adapter.
	 */
	class MyAsyncTask extends RequestAsyncTask{
		
		List<MyBook>books;
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookFloating mRequest=new RequestBookFloating(ActivityBookRoomMineNewBookName.this.getActivity());
			try{
				HttpResponse response=mRequest.searchBookByNameKey(params[0]);
				if(response.isSuccess()){
					// books is set only when the response succeeds, and it is read only on that
					// same success path.
					books=getJSONSerializer().deSerialize(response.getJsonDataList("list"), MyBook.class);
				}
				return response;
			}catch(Exception e){
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if(result.isSuccess()){
				// The keyboard is hidden only after a successful search, so the results are not
				// covered.
				hideKeyboard(query);
				mAdapter.onLoadingSuccess(books);
			}else{
				mAdapter.onLoadingFail(result.getException());
			}
		}
		
	}//end MyAsyncTask
	
	/**
	 * Search result row: the shared book fields plus bookId, read from the "bookId" JSON key.
	 */
	@JSONEntity
	public static class MyBook extends FloatBook{
		
		@JSONField(name="bookId")
		String bookId;
		
	}//end MyBook
	
	/**
	 * A blank query is rejected with an alert. Otherwise the adapter reloads, and it reads the
	 * query text itself.
	 */
	public void onClickSearch(View view){
		String queryBookName=query.getText().toString().trim();
		if("".equals(queryBookName)){
			alert("请输入书名");
			return;
		}
		mAdapter.initializingData();
	}
	
}
