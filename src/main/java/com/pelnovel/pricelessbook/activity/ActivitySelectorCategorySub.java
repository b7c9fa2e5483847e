/*
 * Shows the subcategories under one parent category as a pinyin-sorted, letter-indexed list and
 * returns the row the user picks. The parent id comes from the launching intent and is passed to
 * the background request that fills the shared list through the adapter's load callbacks. A search
 * box scrolls to the first name containing the typed text. Tapping a row sets the selection,
 * redraws the radio buttons, then returns that category as a serializable extra with RESULT_OK and
 * closes.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshIndexableListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectorCategorySub extends BaseActivity {
	@InjectId (id = R.id.ViewListViewPullRefresh) MyViewFrameLayoutPullRefreshIndexableListView mPullRefreshView;
	@InjectId (id = R.id.id_1) MyFontEditText editSearch;
	
	MyAdapter mAdapter;
	ArrayList<BookCategory> listData = new ArrayList<BookCategory>();
	/**
	 * Stays null when the launching intent carries no id extra; it is sent as is to the
	 * subcategory request.
	 */
	Integer parentId;
	BookCategory selectedBookCategory;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle params = getIntent().getExtras();
		if (params != null) {
			if (params.containsKey("com.dalvoro.framework.common.ID")) {
				parentId = params.getInt("com.dalvoro.framework.common.ID");
			}
		}
		
		initializingView();
		initializingData();
	}
	
	@Override protected void initializingView() {
		setContentView(R.layout.activity_selector_category_sub);
		// Binds the annotated view fields, so it must run after setContentView and before any of
		// those fields are touched below.
		Injector.injecting(this);
		
		editSearch.addTextChangedListener(new MyTextWatcher() {
			@Override public void afterTextChanged(Editable keyword) {
				String machCode = keyword.toString().trim();
				// A blank or whitespace-only query leaves the list where it is instead of jumping
				// to the first row.
				if ("".equals(machCode)) return;
				
				// Plain substring test on the display name, stopping at the first hit; for example
				// "小说" jumps to the first category whose name contains it.
				for (int index = 0; index < listData.size(); index++) {
					if (listData.get(index).getName().contains(machCode)) {
						mPullRefreshView.getPullRefreshView().getRefreshableView().setSelection(index);
						
						return;
					}
				}
			}
		});
		
		mAdapter = new MyAdapter(mPullRefreshView, listData);
		// loadingPageData ignores both the page number and the size and fetches every subcategory
		// in one request.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		mPullRefreshView.setPullRefreshAdapter(mAdapter);
		mPullRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBookCategory = listData.get(position);
				// Redraws the rows so the tapped one shows its radio button checked; the result is
				// then sent from a posted runnable.
				mAdapter.notifyDataSetChanged();
				postDelay(new Runnable() {
					@Override public void run() {
						Intent resultParams = new Intent();
						resultParams.putExtra("com.dalvoro.framework.common.SERIALIZABLE", selectedBookCategory);
						setResult(RESULT_OK, resultParams);
						finish();
					}
				});
			}
		});
	}
	
	@Override protected void initializingData() {
		mAdapter.initializingData();
	}
	
	class MyAsyncTask extends RequestAsyncTask {
		List<BookCategory> category;
		@Override protected HttpResponse doInBackground(String... params) {
			RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
			try {
				HttpResponse httpResponse = requestBookRoom.getSubCategory(parentId);
				if (httpResponse.isSuccess()) {
					// The list is replaced only on success; a failed response reaches
					// onPostExecute and goes to onLoadingFail instead.
					category = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("listBookCategory" ), BookCategory.class);
				}
				BookCategory.sortListByPinyin(category);
				
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		@Override protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			
			if (response.isSuccess()) {
				mAdapter.onLoadingSuccess(category);
			} else {
				mAdapter.onLoadingFail(response.getException());
			}
		}
	}
	
	@SuppressWarnings ("WeakerAccess" )
	class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<BookCategory> {
		public MyAdapter(ViewFrameLayoutPullRefreshIndexableListView pullRefreshView, List<BookCategory> listBean) {
			super(pullRefreshView, listBean);
		}
		
		@Override public void loadingPageData(int pageNumber, int pageSize) {
			executeAsyncTask(new MyAsyncTask() );
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity() ).inflate(R.layout.item_activity_selector_category, parent, false );
				// The radio button is only a display of state; making it non-clickable lets taps
				// reach the list's item click listener.
				convertView.findViewById(R.id.id_1).setClickable(false );
			}
			
			BookCategory dataHolder = (BookCategory) getItem(position);
			MyFontTextView name = (MyFontTextView) convertView.findViewById(R.id.id_0);
			RadioButton btnSelect = (RadioButton) convertView.findViewById(R.id.id_1);
			
			name.setText(dataHolder.getName() );
			// Checked only for the row equal to the current selection, so recycled views are reset
			// on every bind.
			btnSelect.setChecked(dataHolder.equals(selectedBookCategory) );
			
			return convertView;
		}
		
		// Index 0 ("#") stands for names whose pinyin starts with a digit; indexes 1 to 26 are the
		// letters A to Z.
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		@Override public int getPositionForSection(int section) {
			// Walks back from the requested section toward "#" and returns the first row of the
			// nearest section that has rows. For example, with rows only under B, asking for
			// section 3 ("C") finds nothing and then returns the first B row. It falls back to 0
			// when no section matches.
			for (int i = section; i >= 0; i--) {
				for (int p = 0; p < getCount(); p++) {
					BookCategory dataHolder = (BookCategory) getItem(p);
					if (dataHolder == null) continue;
				
					if (i == 0) {
						for (int j = 0; j <= 9; j++) {
							if (match(String.valueOf(Character.toUpperCase(dataHolder.getNamePinyin().charAt(0)) ), String.valueOf(j) )) return p;
						}
					} else {
						if (match(String.valueOf(Character.toUpperCase(dataHolder.getNamePinyin().charAt(0)) ), getStringCharacterAt(i) )) return p;
					}
				}
			}
			
			return 0;
		}
		
		@Override public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) sections[i] = String.valueOf(mSections.charAt(i) );
			
			return sections;
		}
		
		@Override public String getStringCharacterAt(int position) {
			return String.valueOf(mSections.charAt(position) );
		}
		
		// skips source characters until machCode starts matching, then requires the rest to follow consecutively
		@Override public boolean match(String source, String machCode) {
			if (source == null || machCode == null) return false;
			if (machCode.length() > source.length() ) return false;
			
			int sIndex = 0, mIndex = 0;
			// Trace with source "abcd" and "bc": "a" misses while mIndex is 0, so it is skipped;
			// "b" and "c" match and the loop stops with mIndex 2, returning true. With "abd", "d"
			// fails after one match and the result is false. For the single characters used by the
			// index, this is plain equality.
			for (;;) {
				if (machCode.charAt(mIndex) == source.charAt(sIndex)) {
					sIndex ++;
					mIndex ++;
				} else {
					if (mIndex > 0) break;
					else sIndex ++;
				}
				
				if (sIndex >= source.length() || mIndex >= machCode.length() ) break;
			}
			
			return mIndex == machCode.length();
		}
		
		// Every position reports section 0.
		@Override public int getSectionForPosition(int position) { return 0; }
	}
}
