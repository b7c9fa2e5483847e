/*
 * Collects a book's details through a form, two image grids and separate category and label
 * pickers, then submits them as a new book through RequestBook.addNewBook and finishes with
 * RESULT_OK when the server reports success. On creation it reads an optional ID extra, builds and
 * injects the views, and loads the category list in the background. Typing an ISBN starts a lookup
 * task that cancels the previous one; on a match the user may copy the found book's non-null
 * fields into the form. Image changes go through a bottom sheet, and camera or gallery results
 * come back in onActivityResult, which sets a resume code that onResume reads. onResume then
 * inserts or replaces the path in the list chosen by selectedImageType and selectedImagePosition.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomMineBookUpdate extends BaseActivity{

	/**
	 * Stored in selectedImageType so that a pending pick, view or delete action knows which grid
	 * and path list it applies to.
	 */
	public static final int IMAGE_TYPE_FACE = 1;
	public static final int IMAGE_TYPE_REVIEW = 2;

	@InjectId(id=R.id.id_0)
	GridView recyclerImagesFace;
	
	@InjectId(id=R.id.id_10)
	GridView recyclerImagesReview;
	
	/**
	 * This same list object is handed to adapterFace and to addNewBook, so any change here shows
	 * in the grid after notifyDataSetChanged and is what gets submitted.
	 */
	ArrayList<String> listFace = new ArrayList<String>();
	
	ArrayList<String> listReview = new ArrayList<String>();
	
	@InjectId(id=R.id.id_1)
	MyFontMaterialEditText editName;
	
	@InjectId(id=R.id.id_2)
	MyFontMaterialEditText editISBN;
	
	@InjectId(id=R.id.id_3)
	MyFontMaterialEditText editWriter;
	
	@InjectId(id=R.id.id_4)
	MyFontMaterialEditText editPublisher;
	
	@InjectId(id=R.id.id_5)
	MyFontMaterialEditText editPublicDate;
	
	@InjectId(id=R.id.id_6)
	MyFontMaterialEditText editPrice;
	
	@InjectId(id=R.id.id_7)
	MyFontMaterialEditText editWord;
	
	@InjectId(id=R.id.id_8)
	MyFontMaterialEditText editDecription;
	
	@InjectId(id=R.id.id_9)
	MyFontMaterialEditText editCategory;
	
	@InjectId(id=R.id.id_11)
	MyFontMaterialEditText editLabel;
	
	@InjectId(id=R.id.id_12)
	MyFontMaterialEditText editNode;
	
	@InjectId(id=R.id.id_positive)
	MyFontActionProcessButton button;
		
	/**
	 * Sent to the label picker so it opens with the current choice, and turned into label IDs at
	 * submit.
	 */
	ArrayList<BookLabel> listLabelSelected = new ArrayList<BookLabel>();
	
	ArrayList<BookCategory> listBookCategory = new ArrayList<BookCategory>();
	MyAdapter adapterFace;
	MyAdapter adapterReview;
	Book book;
	/**
	 * Set only from the category picker result; either may stay null, and a null category is sent
	 * as a null ID.
	 */
	BookCategory baseCategory;
	BookCategory subCategory;
	
	
	/**
	 * Icon drawn in the extra last cell of each grid; it is rendered once here and shared by both
	 * adapters.
	 */
	Bitmap bitmapCapture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initializingView so the adapters find the bitmap on their first getView
		// call.
		bitmapCapture = getUtilBitmap().genRenderingIcon(R.drawable.ic_add_a_photo_black_48dp
				, getResources().getColor(R.color.color_image_gray));
		//获取Bundle参数
		Bundle bundle=getIntent().getExtras();
		// getExtras returns null when the intent carries no extras; bookId then stays null.
		if(bundle != null){
			bookId=bundle.getString("com.dalvoro.framework.common.ID");
		}
		
		// Views are injected first because the listeners and tasks started afterwards write into
		// them.
		initializingView();
		initializingData();
	}
	
	String bookId;
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_bookroom_mine_newbook);
		Injector.injecting(this);
				
		// With two images, positions 0 and 1 are real cells and store their index before opening
		// the action sheet; position 2 is the placeholder, sets the index to -1 and calls the
		// no-argument confirmSelectImage, so the next image picked is appended.
		recyclerImagesFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedImageType=IMAGE_TYPE_FACE;
				if(position<listFace.size()){
					selectedImagePosition=position;
					confirmSelectImage(position);
				}else{
					selectedImagePosition=-1;
					confirmSelectImage();
				}
			}
		});
		
		recyclerImagesReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedImageType=IMAGE_TYPE_REVIEW;
				if(position<listReview.size()){
					selectedImagePosition=position;
					confirmSelectImage(position);
				}else{
					selectedImagePosition=-1;
					confirmSelectImage();
				}
			}
		});
				
		// The adapters wrap listFace and listReview themselves, so editing those lists and calling
		// notifyDataSetChanged is enough to redraw the grids.
		recyclerImagesFace.setAdapter(adapterFace=new MyAdapter(listFace));
		recyclerImagesReview.setAdapter(adapterReview=new MyAdapter(listReview));
		// The category text is filled only from the picker result in onActivityResult.
		editCategory.setClickable(false);
		
		editISBN.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text returns here, before the cancel step, so a lookup
				// already running is left alone.
				if("".equals(s.toString().trim())){
					return;
				}
				String isbn = s.toString().trim();
				Mylog.info(isbn);
				// cancel the previous lookup still running for this field
				MatchingISBN matchingISBN = (MatchingISBN) editISBN.getTag(R.id.id_00);
				if(matchingISBN != null){
					matchingISBN.cancel(true);
				}
				matchingISBN = new MatchingISBN(isbn);
				executeAsyncTask(matchingISBN);
				editISBN.setTag(R.id.id_00,matchingISBN);
			}
		});
	}
	



	/**
	 * Looks up one ISBN; on success the parsed Book is kept in this task's own book field, which
	 * hides the activity's book field of the same name.
	 */
	class MatchingISBN extends RequestAsyncTask{

		Book book;
		
		String isbn;;
		public MatchingISBN(String isbn){
			this.isbn = isbn;
		}
		@Override
		protected HttpResponse doInBackground(String... params) {
			// Cancellation is checked before the request; once the request has started, it is
			// checked again only in onPostExecute.
			if(isCancelled()){
				return null;
			}
			RequestBook requestBook = new RequestBook(getActivity());
		    try {
		    	HttpResponse response = requestBook.matchingISBN(getAccount().getId(),isbn);
		    	// book stays null unless the response succeeds, and onPostExecute reads it only on
		    	// success.
		    	if(response.isSuccess()){
		    		 book = getJSONSerializer().deSerialize(response.getJsonData(), Book.class);
		    	}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// A cancelled task shows nothing even if its response has arrived.
			if(isCancelled()){
				return;
			}
			if(result.isSuccess()){
				confirmDialog("匹配到图书ISBN 要填充信息吗?", new DialogGenerator.DialogListenerConfirm() {
					
					@Override
					public boolean onClickConfirmPositive(View v) {
						getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								// Only non-null values overwrite, so a match without a price keeps
								// whatever the user already typed in editPrice.
								if(book.getName() != null){
									editName.setText(book.getName());
								}
								if(book.getAuthor(	) != null){
									editWriter.setText(book.getAuthor());
								}
								if(book.getPublisher()!= null){
									editPublisher.setText(book.getPublisher());
								}
								if(book.getPublishDate() != null){
									editPublicDate.setText(getUtilDateTime().formatPublicDate(book.getPublishDate()));
								}
								if(book.getPrice() != null){
									editPrice.setText(getUtilString().formatBookPrice(book.getPrice()));
								}
								if(book.getWords() != null){
									editWord.setText(String.valueOf(book.getWords()));
								}
								if(book.getDescription() != null){
									editDecription.setText(book.getDescription());
								}
								if(book.getCategory() != null){
									editCategory.setText(book.getCategory());
								}
							}
						});
						return true;
					}
					
					@Override
					public boolean onClickConfirmNegative(View v) {
						return true;
					}
				});
				
			}
		}
		
	}
	
	@Override
	protected void initializingData() {
		
		executeAsyncTask(new MyAsyncTask(getActivity()));
	}

    class MyAsyncTask extends RequestAsyncTaskDialog{

    	/**
    	 * Remains null unless the response succeeds; onPostExecute adds it only on success, so a
    	 * failed load leaves listBookCategory empty.
    	 */
    	List<BookCategory> categorys;
    	
		public MyAsyncTask(BaseActivity activity) {
			super(activity);
	
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
		    RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
		    try {
		    	HttpResponse response = requestBookRoom.getCategory();
		    	if(response.isSuccess()){
	    		 categorys = getJSONSerializer().deSerialize(response.getJsonDataList(), BookCategory.class);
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
			if(result.isSuccess()){
				listBookCategory.addAll(categorys);
			}
		}
    }
		

	
	
    public void onClickDate(View v){
    	inputDate("出版日期",
    			new DialogGenerator.DialogListenerInput() {
				
				@Override
				public boolean onClickInputPositive(DialogCustom mCustom, Object... params) {
					// The input dialog must pass the chosen date as a Long in params[0]; the cast
					// throws if any other type arrives.
					editPublicDate.setText(getUtilDateTime().formatPublicDate((Long) params[0]));
					return true;
				}
				
				@Override
				public boolean onClickInputNegative(DialogCustom mCustom) {
					
					return true;
				}
			});
    }
    
    public void onClickCategory(View v){
    	// Request code 2 is matched in onActivityResult, which stores the returned base and sub
    	// category.
    	startActivity(ActivitySelectorCategory.class,2,new Bundle());
    }
    
    public void onClickLabel(View v){
    	Bundle bundle = new Bundle();
    	// The result comes back under request code 3 and replaces listLabelSelected entirely.
    	bundle.putParcelableArrayList("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", listLabelSelected);
    	startActivity(ActivitySelectorLabel.class,3,bundle);
    }
    
    public void onClickPositive(View v){

		String name = editName.getText().toString().trim();
		String isbn = editISBN.getText().toString().trim();
		String writer = editWriter.getText().toString().trim();
		String publisher = editPublisher.getText().toString().trim();
		String publishDate = editPublicDate.getText().toString().trim();
		String price = editPrice.getText().toString().trim();
		String words = editWord.getText().toString().trim();
		String description = editDecription.getText().toString().trim();
		String category = editCategory.getText().toString().trim();
		
		String node = editNode.getText().toString().trim();
		
		// Only name, ISBN and author are required; every other field may be left empty.
		if("".equals(name)){
			alert("请输入图书名称");
			return;
		}
		if("".equals(isbn)){
			alert("请输入图书ISBN");
			return;
		}
		if("".equals(writer)){
			alert("请输入图书作者");
			return;
		}
		
		// The values are passed in a fixed order that doInBackground reads by index: 0 name, 1
		// ISBN, 2 author, up to 8 for the note, so adding a field means changing both places.
		SubmitAsyncTask submitAsyncTask = new SubmitAsyncTask(getActivity());
		executeAsyncTask(submitAsyncTask, 
				name,isbn,writer,publisher,publishDate,price,words,description,
				node
				);
		
		
    }
    
    class SubmitAsyncTask extends RequestAsyncTaskDialog{

		public SubmitAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {

			String name = params[0];
			String isbn = params[1];
			String writer = params[2];
			String publisher = params[3];
			String publishDate = params[4];
			String price = params[5];
			String words = params[6];
			String description = params[7];
 
			String node = params[8];

			
			// Empty strings become null, so the helpers below skip parsing and the request carries
			// null for every field left blank.
			name = "".equals(name) ? null : name;
			isbn = "".equals(isbn) ? null : isbn;
			writer = "".equals(writer) ? null : writer;
			publisher = "".equals(publisher) ? null : publisher;
			publishDate = "".equals(publishDate) ? null : publishDate;
			price = "".equals(price) ? null : price;
			words = "".equals(words) ? null : words;
			description = "".equals(description) ? null : description;
			node = "".equals(node) ? null : node;
			// The category fields are read on the background thread, straight from the activity's
			// current values.
			Integer bc1 = baseCategory != null ? baseCategory.getId() : null;
			Integer bc2 = subCategory!= null ? subCategory.getId() : null;
			RequestBook requestBook = new RequestBook(getActivity());
		    try {

		    	HttpResponse response =  requestBook.addNewBook(getAccount().getId(), name,
		    			isbn, writer, publisher,
		    			getDate(publishDate), getPrice(price), getWord(words), 
		    			description, bc1, bc2,
			    		getLabelId(), node,
			    		listFace, listReview);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		/**
		 * Returns null for a blank field; otherwise parsePublicDate converts the text back to the
		 * Long form that onClickDate formatted.
		 */
		Long getDate(String date){
			if(date == null){
				return null;
			}
			return getUtilDateTime().parsePublicDate(date);
		}
		
		/**
		 * "12.50" gives 12.5, while text such as "12.5x" throws NumberFormatException; because
		 * this runs inside the try above, the error becomes HttpResponse.createException.
		 */
		Double getPrice(String price){
			if(price == null){
				return null;
			}
			return Double.parseDouble(price);
		}
		
		
		/**
		 * Returns null rather than an empty list when no label is chosen; otherwise it returns the
		 * IDs in selection order.
		 */
		List<String> getLabelId(){
			if(listLabelSelected == null || listLabelSelected.isEmpty()){
				return null;
			}
			List<String> labels = new ArrayList<String>();
			for(BookLabel label : listLabelSelected){
				labels.add(label.getId());
			}
			return labels;
		}
		
		/**
		 * "120000" gives 120000; non-numeric text throws and ends up in the same exception
		 * response as getPrice.
		 */
		Integer getWord(String word){
			if(word == null){
				return null;
			}
			return  Integer.valueOf(word);
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// Only on success does the screen toast the server's message, hand RESULT_OK to the
			// caller and close; on failure it stays open with all input kept.
			if(result.isSuccess()){
				if(result.getMessage() != null){
					MyToast.send(getActivity(), result.getMessage());
				}
				setResult(RESULT_OK);
				finish();
			}
		}
		
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled pickers change nothing, so earlier selections survive.
    	if(resultCode != RESULT_OK){
    		return;
    	}
    	switch (requestCode) {
    	case 3:
    		List<BookLabel> results = data.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");
    		// The picker's list replaces the previous selection as a whole, and the text field is
    		// rebuilt from it.
    		if(!listLabelSelected.isEmpty()){
    			listLabelSelected.clear();
    		}
    		if(!results.isEmpty()){
    			listLabelSelected.addAll(results);
    		}

    		updateLabelView();
    		break;
		case 2:
			// A missing extra keeps the earlier category; for example, a base "Fiction" with sub
			// "Mystery" is shown as "Fiction -> Mystery".
			if( data.hasExtra("com.dalvoro.framework.common.PARAM_0")){
				baseCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_0");
			}
			if( data.hasExtra("com.dalvoro.framework.common.PARAM_1")){
				subCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
			}
			editCategory.setText("");
			if(baseCategory != null){
				editCategory.append(baseCategory.getName());
			}
			if(subCategory != null){
				editCategory.append(" -> "+subCategory.getName());
			}
			break;
		case 17417:
			// Gallery result from the chooser started in confirmSelectImage: the path is resolved
			// from the returned Uri and compressed, and resume code 17427 tells onResume to place
			// it in a list.
			selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
			compressImage(selectedImagePath);
			setResumeUpdateTypeCode(17427);
			break;
		case 17424:
			// Camera result: the path comes from getImageNameCapture, paired with the name
			// generated by genImageNameCapturePathImagePool before the capture started.
			selectedImagePath = getImageNameCapture();
			compressImage(selectedImagePath);
			setResumeUpdateTypeCode(17427);
			break;
		}
    	
    }
    

    
    
	/**
	 * Joins the label names with commas, so labels A, B and C give "A,B,C"; an empty list leaves
	 * the field blank.
	 */
	void updateLabelView(){
		editLabel.setText("");
		if(!listLabelSelected.isEmpty()){
			StringBuffer sb = null;
			for(BookLabel label : listLabelSelected){
				if(sb == null){
					sb = new StringBuffer(label.getName());
				}else{
					sb.append(String.format(",%1$s", label.getName()));
				}
			}
			editLabel.append(sb.toString());
		}
	}
	
	String selectedImagePath;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume on return, so selectedImagePath is ready
		// here; an index of -1 appends the path, any other index replaces that entry and is then
		// reset to -1.
		if(resumeUpdateTypeCode() == 17427){
			switch (selectedImageType) {
			case IMAGE_TYPE_FACE:
				if(selectedImagePosition != -1){
					listFace.set(selectedImagePosition, selectedImagePath);
					selectedImagePosition = -1;
				}else{
					listFace.add(selectedImagePath);
				}
				adapterFace.notifyDataSetChanged();
				break;
			case IMAGE_TYPE_REVIEW:
				if(selectedImagePosition != -1){
					listReview.set(selectedImagePosition, selectedImagePath);
					selectedImagePosition = -1;
				}else{
					listReview.add(selectedImagePath);
				}
				adapterReview.notifyDataSetChanged();
				break;
			}
		}
	}
	
	
	@SuppressWarnings("ConstantConditions")
	public void confirmSelectImage(final int position) {
		BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);					
		View mContentView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_update_image, new LinearLayout(this), true);
		bottomSheetDialog.setContentView(mContentView);
		bottomSheetDialog.setCancelable(true);
				
		DialogGeneratorFragment dialogGeneratorFragmentImage = 
				DialogGeneratorFragment.newInstance(bottomSheetDialog);
		
		MyFontTextView btView = (MyFontTextView)mContentView.findViewById(R.id.id_0);

		//点击查看
		btView.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogGeneratorFragmentImage) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				Bundle bundle = new Bundle();
				switch (selectedImageType) {
				case IMAGE_TYPE_FACE:
					bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listFace);
					break;
				case IMAGE_TYPE_REVIEW:
					bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listReview);
					break;
				}	
				// The viewer gets the whole list of the tapped grid plus the index to open; the
				// index is reset afterwards so a later pick appends.
				bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", selectedImagePosition);
				startActivity(ActivityFullScreenImageViewer.class, bundle);
				selectedImagePosition = -1;
			}
		});

		((MyFontTextView)mContentView.findViewById(R.id.id_1)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogGeneratorFragmentImage) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				// The index is kept here, so the returned photo replaces the tapped image in
				// onResume.
				startActivityForImageCapture(genImageNameCapturePathImagePool());
			}
		});

		((MyFontTextView)mContentView.findViewById(R.id.id_2)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogGeneratorFragmentImage) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();

				// When the storage request returns false, the gallery is not opened and the sheet
				// is already closed.
				if(!getUtilPermission().requestStore()){
					return;
				}

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				String title = getString(R.string.string_select_image);
				// Result code 17417 is handled in onActivityResult.
				startActivityForResult(Intent.createChooser(intent, title), 17417);
			}
		});


        ((MyFontTextView)mContentView.findViewById(R.id.id_3)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogGeneratorFragmentImage) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
				// Removes the entry at the stored index from the list of the current type and
				// redraws that grid, then clears the index.
				switch (selectedImageType) {
				case IMAGE_TYPE_FACE:
					listFace.remove(selectedImagePosition);
					adapterFace.notifyDataSetChanged();
					break;
				case IMAGE_TYPE_REVIEW:
					listReview.remove(selectedImagePosition);
					adapterReview.notifyDataSetChanged();
					break;
				}
				selectedImagePosition = -1;
            }
        });

        MyFontTextView cancelTextView = ((MyFontTextView)mContentView.findViewById(R.id.id_nagetive));
		// The custom background is applied only when a positive resource ID is set.
		if(resBtBgSelectImageNegative > 0){
			cancelTextView.setBackgroundResource(resBtBgSelectImageNegative);
		}
        //点击取消
		cancelTextView.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogGeneratorFragmentImage) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				// Clearing the index means a later pick appends instead of replacing.
				selectedImagePosition = -1;
			}
		});
		
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", dialogGeneratorFragmentImage);
	}

	public void onClickFace(View v){
	}
	int selectedImageType;
	int selectedImagePosition = -1;

	class MyAdapter extends BaseAdapter{

	 	List<String> listData;
	 	public MyAdapter( List<String> listData){
	 		this.listData=listData;
	 	}
		// one extra cell at the end for the "add image" placeholder
		@Override
		public int getCount() {
			// With three paths, positions 0 to 2 show images and position 3 shows the add icon.
			return listData.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_image, parent, false);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
			// A recycled cell may still show an earlier image, so it is cleared before loading.
			imageView.setImageDrawable(null);
			if(position < listData.size()){
				getImageLoader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap((String) getItem(position)), 
						imageView);
			}else{
				// Cancelling any pending load on a recycled view stops a late image from covering
				// the placeholder.
				getImageLoader().cancelDisplayTask(imageView);
				imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapCapture));
			}
			
			return convertView;
		}
		
	}

}
