/*
 * Lets the user pick several labels from their account's label list and add new ones, sending the
 * current picks back to the caller. Labels already picked arrive as a parcelable list extra and
 * seed listSelected. A lazily built list of their ids drives the highlight in the grid. Each tap
 * toggles a label in both lists and sets RESULT_OK with the result intent. The toolbar's forward
 * button asks for a name, rejects one that already exists, and then runs a task that creates the
 * label and reloads the full list.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.BookLabel;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectorLabel extends BaseActivity {
	@InjectId (id = R.id.id_0) LinearLayout groupEmpty;
	@InjectId (id = R.id.GridView) GridView mGridView;
	
	MyAdapter mAdapter;
	/**
	 * Cache of the ids in listSelected; always read it through getListSelectedId, which builds it
	 * on first use.
	 */
	ArrayList<String> listSelectedId;
	
	Intent resultParams = new Intent();
	List<BookLabel> listData = new ArrayList<BookLabel>();
	ArrayList<BookLabel> listSelected = new ArrayList<BookLabel>();
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle params = getIntent().getExtras();
		if (params != null) {
			if (params.containsKey("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE")) {
				ArrayList<BookLabel> selectedList = params.getParcelableArrayList("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE");
				if (!selectedList.isEmpty()) listSelected.addAll(selectedList);
			}
		}
		
		// Put on the result intent once, here; each toggle then calls setResult with this same
		// intent.
		resultParams.putParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", listSelected);
		initializingView();
		initializingData();
	}
	
	@Override protected void initializingView() {
		setContentView(R.layout.activity_selector_label);
		Injector.injecting(this);
		mAdapter = new MyAdapter();
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookLabel selected = listData.get(position);
				// Labels are matched by id, not by object, because the labels passed in and the
				// labels loaded from the server are separate instances. The same id is removed
				// from both lists so they stay in step.
				if (getListSelectedId().contains(selected.getId() )) {
					getListSelectedId().remove(selected.getId() );
					for (int i = 0; i < listSelected.size(); i++) {
						if (listSelected.get(i).getId().equals(selected.getId() )) {
							listSelected.remove(i);
							
							break;
						}
					}
				} else {
					listSelected.add(selected);
					getListSelectedId().add(selected.getId() );
				}
				
				setResult(RESULT_OK, resultParams);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override protected void initializingData() {
		executeAsyncTask(new MyAsyncTask(getActivity() ));
	}
	
	@Override public void toolbarForwardOnclick(View btnForward) {
		inputText("输入标签名称", new DialogGenerator.DialogListenerInput() {
			@Override public boolean onClickInputPositive(DialogCustom dialog, Object... objects) {
				String labelName = (String) objects[0];
				boolean isContinue = true;
				// An empty name closes the dialog and does nothing; an exact match with an
				// existing name only shows a toast.
				if (!"".equals(labelName)) {
					for (BookLabel dataBean : listData) {
						if (dataBean.getName().equals(labelName)) {
							MyToast.send(getActivity(), "该标签已存在 请选择");
							isContinue = false;
							break;
						}
					}
					
					if (isContinue) {
						getHandler().postDelayed(new MyRunnable<String>(labelName) {
							@Override public void run() {
								// The new label's name reaches AddAsyncTask as params[0].
								executeAsyncTask(new AddAsyncTask(getActivity() ), getInitParams(0));
							}
						}, 200 );
					}
				}
				
				return true;
			}
			@Override public boolean onClickInputNegative(DialogCustom dialog) { return true; }
		});
	}
	
	class AddAsyncTask extends RequestAsyncTaskDialog {
		List<BookLabel> labels;
		public AddAsyncTask(BaseActivity hookActivity) { super(hookActivity); }
		@Override protected HttpResponse doInBackground(String... params) {
			RequestCommon userLabel = new RequestCommon(getActivity());
			try {
				HttpResponse httpResponse = userLabel.addUserLabel(getAccount().getId(), params[0]);
				if (httpResponse.isSuccess()) {
					// After a successful add, the full label list is requested again, and that
					// second response decides whether the UI is updated.
					httpResponse = userLabel.getUserLabel(getAccount().getId());
					if (httpResponse.isSuccess()) {
						labels = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("listLabel" ), BookLabel.class);
					}
				}
				
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		@Override protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				// Replaces the whole list with the reloaded labels rather than appending, so
				// existing rows are not duplicated.
				if (!listData.isEmpty()) listData.clear();
				if (labels != null) listData.addAll(labels);
				
				if (groupEmpty.getVisibility() != View.GONE) groupEmpty.setVisibility(View.GONE);
				if (mGridView.getVisibility() != View.VISIBLE) mGridView.setVisibility(View.VISIBLE);
				
				// The adapter is attached only after the first successful load; later loads just
				// refresh it.
				if (mGridView.getAdapter() == null) mGridView.setAdapter(mAdapter);
				else mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	List<String> getListSelectedId() {
		// Built once from listSelected, which onCreate fills before any caller runs. After that,
		// the click handler keeps it and listSelected in step. For example, picks with ids "3" and
		// "7" give ["3", "7"].
		if (listSelectedId != null) return listSelectedId;
		
		listSelectedId = new ArrayList<String>();
		for (BookLabel bean : listSelected) listSelectedId.add(bean.getId() );
		
		return listSelectedId;
	}
	
	@SuppressWarnings ("WeakerAccess" )
	class MyAdapter extends BaseAdapter {
		@Override public int getCount() {
			return listData.size();
		}
		@Override public Object getItem(int position) {
			return listData.get(position);
		}
		@Override public long getItemId(int position) {
			// The position doubles as the id, since labels here have string ids.
			return position;
		}
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity() ).inflate(R.layout.item_activity_selector_label, parent, false );
			}
			BookLabel dataHolder = (BookLabel) getItem(position);
			MyFontTextView labelView = (MyFontTextView) convertView.findViewById(R.id.id_0);
			labelView.setText(dataHolder.getName() );
			// The selected state drives the highlighted look, and it is set on every bind so
			// recycled cells do not keep an old highlight.
			labelView.setSelected(getListSelectedId().contains(dataHolder.getId() ));
			
			return convertView;
		}
	}
	
	class MyAsyncTask extends RequestAsyncTaskDialog {
		List<BookLabel> labels;
		public MyAsyncTask(BaseActivity hookActivity) { super(hookActivity); }
		@Override protected HttpResponse doInBackground(String... params) {
			RequestCommon userLabel = new RequestCommon(getActivity());
			try {
				HttpResponse httpResponse = userLabel.getUserLabel(getAccount().getId());
				if (httpResponse.isSuccess()) {
					labels = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("listLabel" ), BookLabel.class);
				}
				
				return httpResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		@Override protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {
				// Appends rather than replaces; this task runs once, from initializingData, while
				// listData is still empty.
				if (labels != null) listData.addAll(labels);
				
				// With no labels, the empty-state group replaces the grid; the adapter stays
				// unattached until a load returns data.
				if (listData.isEmpty()) {
					groupEmpty.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				} else {
					groupEmpty.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					
					if (mGridView.getAdapter() == null) mGridView.setAdapter(mAdapter);
					else mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
