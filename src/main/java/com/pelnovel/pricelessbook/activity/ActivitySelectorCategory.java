/*
 * Lets the user pick a book category and then a subcategory, returning both to the caller. Two
 * indexable lists, for general and education categories, share one MyAsyncTask that fetches and
 * pinyin-sorts both lists and fills both adapters; only mAdapter's initializingData starts it.
 * Tapping a row in either list stores it in baseBookCategory, redraws so its radio button is
 * checked, and opens ActivitySelectorCategorySub with its id under request 17447. When that screen
 * returns RESULT_OK with a subcategory, both categories go back as PARAM_0 and PARAM_1 and this
 * screen finishes.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshIndexableListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectorCategory extends BaseActivity {

    @InjectId(id=R.id.id_0) MyViewFrameLayoutPullRefreshIndexableListView mPullRefreshView;
    @InjectId(id=R.id.id_1) MyViewFrameLayoutPullRefreshIndexableListView mPullRefreshViewEducation;

    /**
     * Reused result Intent; onActivityResult fills it with the base and sub categories.
     */
    Intent resultParams = new Intent();
    BookCategory baseBookCategory;
    BookCategory subBookCategory;
    /**
     * Set only when the caller supplied an ID extra; otherwise it stays null.
     */
    Integer parentId;
    MyAdapter mAdapter;
    MyAdapter mAdapterEducation;
    ArrayList<BookCategory> listData = new ArrayList<>();
    ArrayList<BookCategory> listDataEducation = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("com.dalvoro.framework.common.ID")) {
                parentId = extras.getInt("com.dalvoro.framework.common.ID");
            }
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_selector_category);
        Injector.injecting(this);

        mAdapter = new MyAdapter(mPullRefreshView, listData);
        mAdapterEducation = new MyAdapter(mPullRefreshViewEducation, listDataEducation);
        // Both adapters get Integer.MAX_VALUE as page size; loadingPageData ignores its page
        // arguments and reloads both lists in one task.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mAdapterEducation.setPageSize(Integer.MAX_VALUE);

        mPullRefreshView.setPullRefreshAdapter(mAdapter);
        mPullRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is shared by both lists, so a row checked in the other list shows
                // as unchecked once that list is redrawn.
                baseBookCategory = listData.get(position);
                mAdapter.notifyDataSetChanged();
                // The sub-screen starts from a posted runnable, after notifyDataSetChanged has
                // asked for the redraw. The runnable reads baseBookCategory when it runs, so the
                // latest tap decides the id sent.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", baseBookCategory.getId());
                        startActivity(ActivitySelectorCategorySub.class, 17447, bundle);
                    }
                });
            }
        });

        mPullRefreshViewEducation.setPullRefreshAdapter(mAdapterEducation);
        mPullRefreshViewEducation.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                baseBookCategory = listDataEducation.get(position);
                mAdapterEducation.notifyDataSetChanged();
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.dalvoro.framework.common.ID", baseBookCategory.getId());
                        startActivity(ActivitySelectorCategorySub.class, 17447, bundle);
                    }
                });
            }
        });
    }

    @Override
    protected void initializingData() {
        // mAdapter's load also fills mAdapterEducation, so this one call covers both lists.
        mAdapter.initializingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 17447) {
            // A RESULT_OK reply is expected to carry the chosen subcategory as the SERIALIZABLE
            // extra; the base category sent back is the last one tapped.
            subBookCategory = (BookCategory) data.getSerializableExtra("com.dalvoro.framework.common.SERIALIZABLE");

            resultParams.putExtra("com.dalvoro.framework.common.PARAM_0", baseBookCategory);
            resultParams.putExtra("com.dalvoro.framework.common.PARAM_1", subBookCategory);
            setResult(RESULT_OK, resultParams);
            finish();
        }
    }

    class MyAsyncTask extends RequestAsyncTask {
        List<BookCategory> category;
        List<BookCategory> categoryEducation;

        /**
         * Fetches the non-education list, then the education list. The first unsuccessful response
         * is returned as it is and fails both adapters, while full success returns the education
         * response.
         */
        @Override
        protected HttpResponse doInBackground(String... strings) {
            RequestBookRoom request = new RequestBookRoom(getActivity());
            HttpResponse httpResponse;
            try {
                httpResponse = request.getCategoryExceptEducation();
                if (!httpResponse.isSuccess()) {
                    return httpResponse;
                }
                category = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("listEducationBookCategory"), BookCategory.class);
                BookCategory.sortListByPinyin(category);

                httpResponse = request.getCategoryEducation();
                if (!httpResponse.isSuccess()) {
                    return httpResponse;
                }
                categoryEducation = getJSONSerializer().deSerialize(httpResponse.getJsonDataList("listEducationBookCategory"), BookCategory.class);
                BookCategory.sortListByPinyin(categoryEducation);
                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            // Both adapters receive the same outcome; on success, each gets its own parsed list.
            if (httpResponse.isSuccess()) {
                mAdapter.onLoadingSuccess(category);
                mAdapterEducation.onLoadingSuccess(categoryEducation);
            } else {
                mAdapter.onLoadingFail(httpResponse.getException());
                mAdapterEducation.onLoadingFail(httpResponse.getException());
            }
        }
    }

    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<BookCategory> {
        /**
         * The same list object the adapter was built with, so the activity's click handlers and
         * this adapter index the same rows.
         */
        List listData;
        /**
         * Index sections: '#' at 0, then A to Z at 1 to 26.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public MyAdapter(ViewFrameLayoutPullRefreshIndexableListView view, List data) {
            super(view, data);
            listData = data;
        }

        @Override
        public void loadingPageData(int i, int i1) {
            executeAsyncTask(new MyAsyncTask(), new String[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            // Rows are inflated once and then recycled. The radio button is made non-clickable so
            // a tap reaches the list's item listener instead.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_selector_category, parent, false);
                convertView.findViewById(R.id.id_1).setClickable(false);
            }

            BookCategory bookCategory = (BookCategory) getItem(position);
            MyFontTextView text = (MyFontTextView) convertView.findViewById(R.id.id_0);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.id_1);

            text.setText(bookCategory.getName());
            // Checked only for the row whose id equals baseBookCategory's, compared with equals.
            radioButton.setChecked(baseBookCategory != null && baseBookCategory.getId().equals(bookCategory.getId()));

            return convertView;
        }

        @Override
        public int getPositionForSection(int i) {
            while (i >= 0) {
                for (int j = 0; j < getCount(); j++) {
                    BookCategory bookCategory = (BookCategory) getItem(j);
                    if (bookCategory != null) {
                        boolean same = false;
                        if (i == 0) {
                            for (int index = 0; index <= 9; index++) {
                                same = match(String.valueOf(Character.toUpperCase(bookCategory.getNamePinyin().charAt(0))), String.valueOf(index));
                                if (same) {
                                    break;
                                }
                            }
                            if (same) {
                                return j;
                            }
                        } else {
                            same = match(String.valueOf(Character.toUpperCase(bookCategory.getNamePinyin().charAt(0))), getStringCharacterAt(i));
                            if (same) {
                                return j;
                            }
                        }

                    }
                }

                i--;
            }

            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        @Override
        public String getStringCharacterAt(int i) {
            return String.valueOf(mSections.charAt(i));
        }

        @Override
        public boolean match(String s, String s1) {
            if (s == null || s1 == null) {
                return false;
            }
            if (s1.length() > s.length()) {
                return false;
            }

            // s1 must occur in s as a contiguous run of characters
            int index0 = 0;
            int index1 = 0;
            while (true) {
                if (s1.charAt(index1) == s.charAt(index0)) {
                    index0++;
                    index1++;
                } else if (index1 > 0) {
                    break;
                } else {
                    index0++;
                }

                if (index0 >= s.length() || index1 >= s1.length()) {
                    return index1 == s1.length();
                }
            }

            return false;
        }
    }

}
