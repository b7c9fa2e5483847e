/*
 * Shows a book looked up by a scanned ISBN and lets the user submit it with a category, labels, a
 * note and review photos. onCreate reads the ISBN from the intent extras and builds the
 * capture-slot bitmap. initializingView then locks the read-only fields, and initializingData runs
 * MyAsyncTask, which fetches the book and fills the fields or offers a rescan or manual-add
 * dialog. Category, label and image choices come back through onActivityResult; images are
 * finished in onResume via a resume code, and SubmitAsyncTask sends everything and closes on
 * success. Shared state: book stays null until lookup succeeds, and
 * selectedImageType/selectedImagePosition carry the tapped slot through the dialog, picker and
 * onResume.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public 	class 	ActivityBookRoomMineNewBookZxingResult
extends		BaseActivity{
	
	//
	@InjectId(id=R.id.id_loading)
	FrameLayout		frameLoading;
	//
	@InjectId(id=R.id.id_0)
	GridView		recyclerImagesFace;
	@InjectId(id=R.id.id_10)
	GridView		recyclerImagesReview;
	//
	@InjectId(id=R.id.id_1)
	MyFontMaterialEditText	editName;
	@InjectId(id=R.id.id_2)
	MyFontMaterialEditText	editISBN;
	@InjectId(id=R.id.id_3)
	MyFontMaterialEditText	editWriter;
	@InjectId(id=R.id.id_4)
	MyFontMaterialEditText	editPublisher;
	@InjectId(id=R.id.id_5)
	MyFontMaterialEditText	editPublicDate;
	@InjectId(id=R.id.id_6)
	MyFontMaterialEditText	editPrice;
	@InjectId(id=R.id.id_7)
	MyFontMaterialEditText	editWord;
	@InjectId(id=R.id.id_8)
	MyFontMaterialEditText	editDecription;
	@InjectId(id=R.id.id_9)
	MyFontMaterialEditText	editCategory;
	@InjectId(id=R.id.id_11)
	MyFontMaterialEditText	editLabel;
	@InjectId(id=R.id.id_12)
	MyFontMaterialEditText	editNode;
	@InjectId(id=R.id.id_positive)
	MyFontActionProcessButton		button;
	//
	ArrayList<String>		listFace=new ArrayList<String>();
	ArrayList<String>		listReview=new ArrayList<String>();
	ArrayList<BookLabel>	listLabelSelected=new ArrayList<BookLabel>();
	
	//
	BookCategory	baseCategory;
	BookCategory	subCategory;
	MyAdapter		adapterFace;
	MyAdapter		adapterReview;
	//
	String			scannedISBN;
	/**
	 * Drawn in the last cell of the review grid as the add-photo slot.
	 */
	Bitmap			bitmapCapture;
	/**
	 * Null until the ISBN lookup succeeds; the submit and selector handlers return early while it
	 * is null.
	 */
	MyBook			book;
	//
	int				selectedImageType;
	/**
	 * -1 means a new image will be appended; any other value is the index of the review image to
	 * view, replace or delete, and each dialog action resets it to -1.
	 */
	int				selectedImagePosition=-1;
	String			selectedImagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		setSwipeBackEnable(false);
		
		Bundle	bundle= getIntent().getExtras();
		// Without extras scannedISBN stays null and is sent to the lookup as such.
		if(bundle!=null){ scannedISBN= bundle.getString(Constants.EXTRA_PARAM.ISBN);	}
		
		//
		bitmapCapture= getUtilBitmap().genRenderingIcon(R.drawable.ic_add_a_photo_black_48dp,
						this.getResources().getColor(R.color.color_image_gray));
		//
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		this.setContentView(R.layout.activity_bookroom_mine_newbook_zxing_result);
		// Must follow setContentView so the @InjectId ids resolve against the inflated layout.
		Injector.injecting(this);
		//
		disableEditText(editName);
		disableEditText(editISBN);
		disableEditText(editWriter);
		disableEditText(editPublisher);
		disableEditText(editPublicDate);
		disableEditText(editPrice);
		disableEditText(editWord);
		disableEditText(editDecription);
		disableEditText(editCategory);
		
		//
		recyclerImagesReview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?>	parent, View	view, int position, long id){
				selectedImageType= IMAGE_TYPE_REVIEW;
				
				// Positions past the last image are the capture slot: with two review images
				// getCount is 3, so tapping position 2 calls the no-argument confirmSelectImage
				// and the next image is appended.
				if(position<listReview.size()){
					selectedImagePosition= position;
					confirmSelectImage(position);
				}else{
					selectedImagePosition= -1;
					confirmSelectImage();
				}
			}
		});
		
		// adapter type 0: single cover image, type 1: review images plus a capture slot
		recyclerImagesFace.setAdapter(adapterFace= new MyAdapter(listFace, 0));
		recyclerImagesReview.setAdapter(adapterReview= new MyAdapter(listReview, 1));
		
		//
		editCategory.setClickable(false);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyAsyncTask());
	}
	
	@Override
	public void		toolbarBackOnclick(View	v){
		// Cancels without extras, unlike the error and manual-add paths, which attach the
		// resume-type extra.
		setResult(RESULT_CANCELED);
		overridePendingTransition(0, 0);
		finish();
	}
	
	@Override
	public void		toolbarForwardOnclick(View	v){
		if(book==null){ return; }

		// Submits with an empty note, which doInBackground turns into null, so editNode is not
		// read on this path.
		executeAsyncTask(new SubmitAsyncTask(getActivity()), "");
	}
	
	@Override
	public void	onBackPressed(){
		setResult(RESULT_CANCELED);
		overridePendingTransition(0, 0);
		finish();
	}
	
	//
	public void		onClickCategory(View v){
		if(book==null){ return; }
		
		Bundle	bundle= new Bundle();
		// Request code 2 is matched in onActivityResult, which reads the base and sub category
		// from the result extras.
		startActivity(ActivitySelectorCategory.class, 2, bundle);
	}
	
	public void		onClickLabel(View	v){
		if(book==null){ return; }
		
		Bundle	bundle= new Bundle();
		// Passes the current labels so the selector starts from them; its result comes back under
		// request code 3.
		bundle.putParcelableArrayList("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", listLabelSelected);
		startActivity(ActivitySelectorLabel.class, 3, bundle);
	}
	
	public void		onClickPositive(View	v){
		if(book==null){ return; }

		String	nodeString= editNode.getText().toString().trim();
		
		executeAsyncTask(new SubmitAsyncTask(getActivity()), nodeString);
	}
	
	class	SubmitAsyncTask		extends		RequestAsyncTaskDialog{
		public SubmitAsyncTask(BaseActivity baseActivity) {
			super(baseActivity);
		}		
		protected HttpResponse doInBackground(String... params) {
			// Both callers pass exactly one string; an empty note is sent as null.
			String	nodeString= params[0];
			if("".equals(nodeString)){ nodeString= null; }
			
			RequestBook	bestBook= new RequestBook(ActivityBookRoomMineNewBookZxingResult.this.getActivity());
			
			try{
				// Label ids are null when none are selected, and the review list is passed with
				// its file-scheme URIs.
				return bestBook.addNewBookByZxing(ActivityBookRoomMineNewBookZxingResult.this.getAccount().getId(), 
						scannedISBN,
						baseCategory==null? null: baseCategory.getId(),
						subCategory==null? null: subCategory.getId(),
						getLabelId(),
						nodeString,
						listReview);
			}catch(Exception e){
				e.printStackTrace();
				// Exceptions become an HttpResponse so onPostExecute still receives a result; only
				// a successful result closes the screen.
				return HttpResponse.createException(e);
			}
		}
		
		protected void onPostExecute(HttpResponse result){
			super.onPostExecute(result);
			
			if(result.isSuccess()){
				if(result.getMessage()!=null){ MyToast.send(ActivityBookRoomMineNewBookZxingResult.this.getActivity(), result.getMessage()); }
				
				//
				ActivityBookRoomMineNewBookZxingResult.this.setResult(RESULT_OK);
				overridePendingTransition(0, 0);
				finish();
			}
		}
		
		//
		List<String>	getLabelId(){
			// Returns null rather than an empty list when no labels are chosen.
			if(listLabelSelected==null || listLabelSelected.isEmpty()){ return null; }
			
			List<String>	list= new ArrayList<String>();
			for(BookLabel label: listLabelSelected){
				list.add(label.getId());
			}
			
			return list;
		}
		
		Integer			getWord(String	string){
			if(string==null){ return null; }
			// Integer.valueOf throws NumberFormatException for text that is not a whole number,
			// such as "12k".
			return Integer.valueOf(string);
		}
	}
	
	//
	protected void onActivityResult(int	requestCode, int resultCode, Intent intent) {
		// For a non-OK result only request 4 (the manual-add screen) is acted on, finishing with
		// RESULT_CANCELED plus the resume-type extra; other cancelled requests are ignored.
		if(resultCode!= RESULT_OK){
			switch(requestCode){
				case 4:{
					//
					Intent	gotoBookDetail= new Intent();
					gotoBookDetail.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
					this.setResult(RESULT_CANCELED, gotoBookDetail);
					
					//
					finish();
				}
				break;
			}
			return;
		}
		
		switch(requestCode){
			case 17417:{
				// Gallery result: the URI is resolved to a file path and the resume code is set,
				// so onResume, which runs after this callback, processes the image.
				selectedImagePath= getConfirmSelectedImageFilePath(intent.getData());
				super.setResumeUpdateTypeCode(17427);
			}
			break;
			
			case 17424:{
				// Camera result: the capture path is read back through getImageNameCapture and
				// handled by onResume the same way.
				selectedImagePath= getImageNameCapture();
				super.setResumeUpdateTypeCode(17427);
			}
			break;
			
			case 2:{
				// Each category is replaced only when its extra is present, so a missing extra
				// keeps the earlier choice.
				if(intent.hasExtra("com.dalvoro.framework.common.PARAM_0")){	baseCategory= (BookCategory)intent.getSerializableExtra("com.dalvoro.framework.common.PARAM_0");	}
				if(intent.hasExtra("com.dalvoro.framework.common.PARAM_1")){	subCategory= (BookCategory)intent.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");	}
				
				// Rebuilt from scratch, e.g. base "Fiction" and sub "Mystery" give "Fiction ->
				// Mystery".
				editCategory.setText("");
				//
				if(baseCategory!=null){	editCategory.append(baseCategory.getName());	}
				if(subCategory!=null){	editCategory.append(" -> "+subCategory.getName());	}
			}
			break;
			
			case 3:{
				List<BookLabel>		list= intent.getParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");

				// The returned list replaces the current selection rather than merging into it.
				if(!listLabelSelected.isEmpty()){	listLabelSelected.clear();	}
				if(!list.isEmpty()){ listLabelSelected.addAll(list); }
				
				updateLabelView();
			}
			break;
			
			case 4:{
				//
				Intent	gotoBookDetail= new Intent();
				gotoBookDetail.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
				// A successful manual add is passed up as RESULT_OK with the resume-type extra,
				// and this screen closes.
				this.setResult(RESULT_OK, gotoBookDetail);
				
				//
				finish();
			}
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
		
		// Set only by the image results above; compression runs off the UI thread, and the list
		// and adapter are updated afterward in onPostExecute.
		if(resumeUpdateTypeCode()== 17427){
			executeAsyncTask(new RequestAsyncTask(){
				protected HttpResponse doInBackground(String... params) {
					if(selectedImageType== IMAGE_TYPE_REVIEW){
						compressImage(selectedImagePath);
					}
					
					return null;
				}
				
				protected void onPostExecute(HttpResponse result){
					if(selectedImageType== IMAGE_TYPE_REVIEW){
						if(selectedImagePosition!= -1){
							// Replaces the tapped image when one was selected, otherwise appends,
							// then clears the position so the next pick appends.
							listReview.set(selectedImagePosition, UtilUriMatcher.ResourcesScheme.FILE.wrap(selectedImagePath));
							selectedImagePosition=-1;
						}else{
							listReview.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(selectedImagePath));
						}
					}
					adapterReview.notifyDataSetChanged();
				}
			});
		}
	}
	
	//
	public void	confirmSelectImage(final int	position){
		// The bottom sheet is wrapped in a DialogFragment; each button listener receives that
		// fragment as its first init param and dismisses it before acting.
		final	BottomSheetDialog dialog= new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
		View viewGroup= LayoutInflater.from(this).inflate(R.layout.dialog_confirm_update_image, new LinearLayout(this), true);
		dialog.setContentView(viewGroup);
		dialog.setCancelable(true);
		final DialogFragment dialogFragment= DialogGeneratorFragment.newInstance(dialog);
		
		//
		((MyFontTextView)viewGroup.findViewById(R.id.id_0)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment){
			public void onClick(View	v){
				getInitParams(0).dismiss();
				
				Bundle	bundle= new Bundle();
				
				switch(selectedImageType){
					// Opens the full-screen viewer on the list matching the tapped grid, starting
					// at selectedImagePosition.
					case IMAGE_TYPE_FACE:{	bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listFace);	}
					break;
					
					case IMAGE_TYPE_REVIEW:{	bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listReview);	}
					break;
				}
				bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", selectedImagePosition);
				startActivity(ActivityFullScreenImageViewer.class, bundle);
				
				//
				selectedImagePosition=-1;
			}
		});
		
		((MyFontTextView)viewGroup.findViewById(R.id.id_1)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment){
			public void onClick(View	v){
				getInitParams(0).dismiss();
				
				// The camera writes to the generated path; its result arrives in onActivityResult
				// as request 17424.
				startActivityForImageCapture(genImageNameCapturePathImagePool());
			}
		});
		
		((MyFontTextView)viewGroup.findViewById(R.id.id_2)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment){
			public void onClick(View	v){
				getInitParams(0).dismiss();
				
				Intent	intent= new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				String	title= getString(R.string.string_select_image);

				// The chooser result is matched in onActivityResult under request code 17417.
				startActivityForResult(Intent.createChooser(intent, title), 17417);
			}
		});
		
		((MyFontTextView)viewGroup.findViewById(R.id.id_3)).setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment){
			public void onClick(View	v){
				getInitParams(0).dismiss();
				
				switch(selectedImageType){
					case IMAGE_TYPE_FACE:{
						// selectedImagePosition is an int, so List.remove(int) removes by index
						// rather than by value.
						listFace.remove(selectedImagePosition);
						adapterFace.notifyDataSetChanged();
					}
					break;
					
					case IMAGE_TYPE_REVIEW:{
						listReview.remove(selectedImagePosition);
						adapterReview.notifyDataSetChanged();
					}
					break;
				}
				
				//
				selectedImagePosition= -1;
			}
		});
		
		MyFontTextView nagetive = (MyFontTextView)viewGroup.findViewById(R.id.id_nagetive);
		// The inherited background is applied only when it holds a positive resource id.
		if(resBtBgSelectImageNegative>0){ nagetive.setBackgroundResource(resBtBgSelectImageNegative); }
		nagetive.setOnClickListener(new MyOnClickListener<DialogFragment>(dialogFragment) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				selectedImagePosition= -1;
			}
		});
		
		//
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE",dialogFragment);
	}
	
	// shows the selected labels as a comma separated list
	void	updateLabelView(){
		editLabel.setText("");
		if(!listLabelSelected.isEmpty()){
			StringBuffer	buffer= null;
			for(BookLabel label: listLabelSelected){
				// The first label starts the buffer and later ones are prefixed with a comma: A,
				// B, C give "A,B,C".
				if(buffer==null){ buffer= new StringBuffer(label.getName()); continue; }
				buffer.append(String.format(",%1$s", label.getName()));
			}
			editLabel.append(buffer.toString());
		}
	}
	
	//
	void	disableEditText(MyFontMaterialEditText	editText){
		editText.setEnabled(false);
		editText.setFocusable(false);
		editText.setClickable(false);
	}
	
	//
	/***
	 * Book with the server's "bookSummary" field mapped to description.
	 */
	@JSONEntity
	public		static	class	MyBook	extends		Book{
		/**
		 * Maps the server's bookSummary field onto description, which fills editDecription.
		 */
		@JSONField(name="bookSummary")
		String	description;
	}
	
	//
	public 	static	final	int	IMAGE_TYPE_FACE=		1;
	public 	static	final	int	IMAGE_TYPE_REVIEW=		2;
	
	//
	class	MyAsyncTask		extends		RequestAsyncTask{
		protected HttpResponse doInBackground(String... params) {
			RequestBook	requestBook= new RequestBook(ActivityBookRoomMineNewBookZxingResult.this.getActivity());
			
			try{
				// On success the JSON is deserialized into MyBook, and the scanned ISBN is set on
				// it before onPostExecute reads book.
				HttpResponse result = requestBook.matchingISBN(getAccount().getId(), 
						scannedISBN);
				
				if(result.isSuccess()){
					book= getJSONSerializer().deSerialize(result.getJsonData(), MyBook.class);
					book.setIsbn(scannedISBN);
				}
				
				return result;
			}catch(Exception	e){
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		protected void onPostExecute(HttpResponse result){
			super.onPostExecute(result);
			
			// Fields are filled only when the response succeeded and a book was deserialized;
			// otherwise the error dialog shows the server message or a default text.
			if(result.isSuccess() && book!=null){
				frameLoading.setVisibility(View.GONE);
				
				// Null fields are shown as a single space.
				editName.setText(book.getName()==null? " ": book.getName());
				editISBN.setText(book.getIsbn()==null? " ": book.getIsbn());
				editWriter.setText(book.getAuthor()==null? " ": book.getAuthor());		
				editPublisher.setText(book.getPublisher()==null? " ": book.getPublisher());
				editPublicDate.setText(book.getPublishDate()==null? " ": getUtilDateTime().formatPublicDate(book.getPublishDate()));
				editPrice.setText(book.getPrice()==null? " ": getUtilString().formatBookPrice(book.getPrice()));
				editWord.setText(book.getWords()==null? " ": String.valueOf(book.getWords()));
				editDecription.setText(book.description==null? " ": book.description);
				
				if(book.getImageFace()!=null){
					String	url= Util.wrapImageUrl(book.getImageFace());
					// The cover URL is added on the UI thread, just before the face adapter is
					// notified.
					listFace.add(url);
				}
				// The face grid always shows one cell, left empty when the book has no cover.
				adapterFace.notifyDataSetChanged();
			}else{
				confirmISBNErrorDialog(result.getMessage());
			}
		}
		
		protected void onPreExecute(){
			frameLoading.setVisibility(View.VISIBLE);
			// The overlay's first child is cast to MyFontTextView to show the ISBN being searched.
			MyFontTextView	textView= (MyFontTextView)frameLoading.getChildAt(0);
			textView.setText(String.format("正在搜索ISBN: %1$s", scannedISBN));
		}
		
		public void confirmISBNErrorDialog(String	error){
			DialogCustom dialog= new DialogCustom(ActivityBookRoomMineNewBookZxingResult.this.getActivity(), R.style.style_dialog_theme_dalvoro);
			View	viewGroup= LayoutInflater.from(ActivityBookRoomMineNewBookZxingResult.this.getActivity()).inflate(R.layout.dialog_confirm_scanning, new LinearLayout(ActivityBookRoomMineNewBookZxingResult.this.getActivity()),true);
			
			TextView	message= (TextView)viewGroup.findViewById(R.id.id_1);
			message.setText(String.format("ISBN: %1$s", scannedISBN));
			message.append("\n");
			message.append(error==null? "暂未收录该图书": error);
			
			//
			TextView	positive= (TextView)viewGroup.findViewById(R.id.id_positive);
			// Rescan finishes with RESULT_CANCELED and the resume-type extra.
			positive.setText("重新扫描");
			positive.setOnClickListener(new MyOnClickListener<Object>(dialog) {
				@Override
				public void onClick(View v) {
					((DialogCustom)getInitParams(0)).dismiss();
					//
					Intent intent= new Intent();
					intent.putExtra("com.dalvoro.framework.common.RESUMT_TYPE", 17427);
					ActivityBookRoomMineNewBookZxingResult.this.setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
			
			//
			TextView	nagetive= (TextView)viewGroup.findViewById(R.id.id_nagetive);
			nagetive.setText("手动添加");
			nagetive.setOnClickListener(new MyOnClickListener<Object>(dialog){
				@Override
				public void onClick(View v) {
					((DialogCustom)getInitParams(0)).dismiss();
					//
					postDelay(new Runnable(){
						public void run() {
							Bundle	bundle= new Bundle();
							bundle.putString(Constants.EXTRA_PARAM.ISBN, scannedISBN);
							startActivity(ActivityBookRoomMineNewBook.class, 4, bundle);
							overridePendingTransition(0, 0);
						}
					});
				}
			});
			
			//
			dialog.setContentView(viewGroup);
			// Neither back nor an outside touch closes it, so the user must choose rescan or
			// manual add.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The dialog takes 80% of the screen width, e.g. 1080 px gives 864.
			dialog.setWidth((int)(getResources().getDisplayMetrics().widthPixels* 8.0f/ 10));
			
			//
			DialogFragment	dialogFragment= DialogGeneratorFragment.newInstance(dialog);
			dialogFragment.setCancelable(false);
			showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", dialogFragment);
		}
	}
	
	class	MyAdapter	extends		BaseAdapter{
		List<String>	listData;
		int				type;
		
		public	MyAdapter(List<String>	listData, int	type){
			this.listData= listData;
			this.type= type;
		}
		
		public int getCount() {
			// Type 0 always has one cell; type 1 has one per image plus the capture slot, so 3
			// images give 4; any other type gives 0.
			switch(type){
				case 0:{	return 1;	}
				case 1:{	return listData.size()+ 1;	}
			}
			return 0;
		}

		public Object getItem(int position) {
			// Callers check position against the list size first, as getView does, since the
			// capture slot has no item.
			return listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View	view= convertView;
			if(view==null){ view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview_image, parent,false); }
			
			ImageView imageView = (ImageView) view.findViewById(R.id.id_0);
			// Clears the recycled cell's previous image before loading the new one.
			imageView.setImageDrawable(null);
			
			switch(type){
				case 0:{
					if(position< listData.size()){
						getImageLoader().displayImage((String)getItem(position), imageView);
					}
				}
				break;				
				case 1:{
					if(position< listData.size()){
						getImageLoader().displayImage((String)getItem(position), imageView );
					}else{
						// Cancels any pending load on the recycled view so a late image does not
						// replace the capture icon.
						getImageLoader().cancelDisplayTask(imageView);
						imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapCapture));
					}
				}
				break;
			}
			return view;
		}
	}
}
