/*
 * Shows a user's book collection as two linked lists: a left expandable list of categories with
 * their sub-categories, and a right pull-to-refresh list of books. MyAsyncTask fetches the
 * categories in the background and then, for each category, its sub-categories. For each
 * sub-category it builds a list whose first entry is a title MyBook flagged isCategory, followed
 * by the books. onPostExecute hands the result to MyAdapter, which replaces the shared
 * listCategory field; both adapters read that field directly, and the right one reads it as a
 * single flattened sequence. Choosing a sub-category scrolls the right list to its title entry,
 * and tapping a book opens its detail screen.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBookRoom extends BaseActivity {

    LinearLayout groupLeft;
    ViewFrameLayoutPullRefresh pullRefresh;
    ExpandableListView mExpandableListView;
    MyAdapter mAdapter;
    MyAdapterCategory mAdapterCategory;
    JSONSerializer mJSONSerializer;
    /**
     * User whose collection is shown; read from the launch extras, left null when there are none,
     * and sent with every request and to the search screen.
     */
    String userId;
    MyUtilBitmap utilBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before initializingView, which uses it to decorate the search field, so this
        // order must be kept.
        utilBitmap = new MyUtilBitmap(this);
        mJSONSerializer = new JSONSerializer();

        Bundle bData = getIntent().getExtras();

        if (bData != null) {
            userId = bData.getString("com.dalvoro.framework.common.ID");
        }

        // Views and adapters must exist before initializingData starts a load that writes into
        // them.
        initializingView();

        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_bookroom);

        TextView searchBook = (TextView) findViewById(R.id.id_0);
        utilBitmap.setRightCompoundDrawable(searchBook, R.drawable.ic_search_black_24dp, R.color.color_text_white);

        groupLeft = (LinearLayout) findViewById(R.id.id_5);

        pullRefresh = (ViewFrameLayoutPullRefresh) findViewById(R.id.PullRefresh);

        mExpandableListView = (ExpandableListView) findViewById(R.id.ListView);

        // The adapter gets no data list of its own; its counts and items are computed from
        // listCategory on every call.
        mAdapter = new MyAdapter((ViewFrameLayoutPullRefreshPinnedSectionListView) pullRefresh, null);
        // An unbounded page size, together with setHasMoreData(false) on success, makes one
        // request load the whole collection with no further paging.
        mAdapter.setPageSize(Integer.MAX_VALUE);

        pullRefresh.setPullRefreshAdapter(mAdapter);

        mExpandableListView.setGroupIndicator(null);
        // Keeps at most one group open: expanding a group collapses every other index up to the
        // category adapter's count.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mAdapterCategory.getGroupCount();

                for (int i = 0; i < count; ++i) {
                    if (i != groupPosition) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions index listCategory and its subCategory lists directly,
                // matching what MyAdapterCategory shows.
                MySubCategory mc = listCategory.get(groupPosition).subCategory.get(childPosition);

                mAdapter.setCurrentSelection(mc);
                // Returning false leaves the click unconsumed, so the expandable list still
                // applies its default handling.
                return false;
            }
        });

        View viewCategory = LayoutInflater.from(this).inflate(R.layout.item_header_book_room_mine_category, null);
        textAll = (MyFontTextView) viewCategory.findViewById(R.id.id_1);

        // Added as a header, so it sits above the groups and does not shift group positions.
        mExpandableListView.addHeaderView(viewCategory);

        pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is set in MyAdapter.getView, so each row carries the entry it shows.
                // Title rows return early, so only real books open the detail screen, keyed by
                // book id.
                MyBook mb = (MyBook) view.getTag(R.id.id_value);

                if (mb.isCategory) {
                    return;
                }

                Bundle bData = new Bundle();
                bData.putString("com.dalvoro.framework.common.ID", mb.getId());

                startActivity(ActivityBookRoomBookSearchInfo.class, bData);
            }
        });

        pullRefresh.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MyBook mb = (MyBook) view.getTag(R.id.id_value);


                // Returning false means the long press is not consumed.
                return false;
            }
        });

        // Created here but attached to the list only after the first successful load, in
        // onMyLoadingSuccess.
        mAdapterCategory = new MyAdapterCategory();
    }

    PopupWindow rightMenuWindow;

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    public void onClickSearch(View view) {
        Bundle bData = new Bundle();
        bData.putString("com.dalvoro.framework.common.ID", userId);

        startActivity(ActivityBookRoomBookSearch.class, bData);
    }

    /**
     * Does nothing before data has loaded; otherwise it collapses every open group and scrolls the
     * book list back to its first entry.
     */
    public void onClickAllCategory(View view) {
        if (listCategory.isEmpty()) {
            return;
        }

        int count = mAdapterCategory.getGroupCount();

        for (int i = 0; i < count; ++i) {
            if (mExpandableListView.isGroupExpanded(i)) {
                mExpandableListView.collapseGroup(i);
            }
        }

        pullRefresh.getRefreshableView().setSelection(0);
    }

    /**
     * Counts every entry including sub-category title entries, so it is true only when there are
     * no entries at all; one sub-category holding just its title gives 1 and returns false. Used
     * to choose between full-screen loading or error views and in-place indicators.
     */
    boolean isEmptyData() {
        int bookCount = 0;

        for (MyCategory mc : listCategory) {
            bookCount += mc.getBookCount();
        }

        if (bookCount < 1) {
            return true;
        }

        return false;
    }

    @JSONEntity
    public static class MyBook extends Book {
        boolean isCategory;

        public static Book genNewBook(String id, String isbn, String name, String imageFace) {
            MyBook item = new MyBook();

            item.setId(id);
            item.setIsbn(isbn);
            item.setName(name);
            item.setImageFace(imageFace);

            return item;
        }
    }

    /**
     * A named run of entries, filled by MyAsyncTask with a title entry followed by its books.
     */
    class MySubCategory {
        String name;
        List<Book> books;

        /**
         * Creates the list lazily, so callers never get null and may add to the result directly.
         */
        public List<Book> getListBook() {
            if (books != null) {
                return books;
            }

            books = new ArrayList<>();

            return books;
        }
    }

    class MyCategory {
        String name;
        List<MySubCategory> subCategory;

        MyCategory() {
            subCategory = new ArrayList<>();

        }

        /**
         * Find-or-create by exact name: asking again for the same name returns the same list, so
         * entries with duplicate sub-category names merge. A new name appends an empty
         * sub-category at the end.
         */
        public List<Book> getListBook(String subCategoryName) {
            for (MySubCategory cc : subCategory) {
                if (cc.name.equals(subCategoryName)) {
                    return cc.getListBook();
                }
            }

            MySubCategory cc = new MySubCategory();
            cc.name = subCategoryName;

            subCategory.add(cc);

            return cc.getListBook();
        }

        /**
         * Includes each title entry, unlike the displayed counts, which subtract one per
         * sub-category.
         */
        public Integer getBookCount() {
            int count = 0;

            for (MySubCategory cc : subCategory) {
                count += cc.getListBook().size();
            }

            return count;
        }
    }

    /**
     * Shared data for both adapters and the click handlers; it is replaced only in
     * onMyLoadingSuccess, on the main thread.
     */
    List<MyCategory> listCategory = new ArrayList<>();

    MyFontTextView textAll;

    class MyAdapter extends ViewFrameLayoutPullRefreshPinnedSectionListView.PullRefreshAdapterPinnedSection {

        /**
         * Prevents a second request from starting while one is in flight; cleared in
         * onMyLoadingSuccess and onLoadingFail.
         */
        boolean isLoadingData;

        public MyAdapter(ViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshView, List<MyCategory> newDataList) {
            super(pullRefreshView, newDataList);
        }

        @Override
        public void initializingData() {
            if (isLoadingData) {
                return;
            }

            isLoadingData = true;

            // A first load with no data shows the full loading view; a reload with data scrolls to
            // the top and shows the pull-refresh spinner instead.
            if (isEmptyData()) {
                pullRefresh.showLoadingContent();
            } else {
                pullRefresh.getRefreshableView().smoothScrollToPosition(0);
                pullRefresh.getPullRefreshView().setRefreshing(true);
            }

            loadingPageData(0, 0);
        }

        @Override
        public void loadingFirstPageData() {
            if (isLoadingData) {
                return;
            }

            isLoadingData = true;

            loadingPageData(0, 0);
        }

        @Override
        public void loadingPageData(int curDataCount, int pageSize) {
            // Paging arguments are ignored; every call fetches the complete collection.
            executeAsyncTask(new MyAsyncTask());
        }

        public void onMyLoadingSuccess(List<MyCategory> DataList) {
            isLoadingData = false;

            // Replaces rather than appends, so a refresh discards the previous collection.
            if (listCategory.isEmpty() == false) {
                listCategory.clear();
            }

            if (DataList != null) {
                listCategory.addAll(DataList);
            }

            setHasMoreData(false);

            // An empty result, including a reply with no categories, shows a toast and closes the
            // activity.
            if (listCategory.isEmpty()) {
                MyToast.sendTop(getActivity(), "获取数据失败");
                finish();

                return;
            }

            if (groupLeft.getVisibility() != View.VISIBLE) {
                groupLeft.setVisibility(View.VISIBLE);
            }

            // The category adapter is attached once, on the first success; later loads only notify
            // it.
            if (mExpandableListView.getAdapter() == null) {
                mExpandableListView.setAdapter(mAdapterCategory);
            } else {
                mAdapterCategory.notifyDataSetChanged();
            }

            pullRefresh.showDataView();

            if (pullRefresh.getVisibility() != View.VISIBLE) {
                pullRefresh.setVisibility(View.VISIBLE);
            }

            textAll.setText(String.format("全部(%1$d)", getAllCount()));
        }

        /**
         * Sums the books across all sub-categories; sub-lists of sizes 3 and 1 give 2 + 0 = 2.
         */
        int getAllCount() {
            int count = 0;

            // each sub-category list starts with its title entry
            for (MyCategory mc : listCategory) {
                for (MySubCategory bc : mc.subCategory) {
                    count += bc.getListBook().size() - 1;
                }
            }

            return count;
        }

        @Override
        public void onLoadingFail(Exception e) {
            isLoadingData = false;

            // Without existing data the error view replaces the screen; with data the old list
            // stays and only a toast reports the exception.
            if (isEmptyData()) {
                pullRefresh.showErrorView();
            } else {
                pullRefresh.toastException(e);
            }
        }

        /**
         * Flattened length of all sub-category lists, title entries included, in listCategory
         * order.
         */
        @Override
        public int getCount() {
            if (listCategory.isEmpty()) {
                return 0;
            }

            int count = 0;

            for (MyCategory mc : listCategory) {
                for (MySubCategory bc : mc.subCategory) {
                    count += bc.getListBook().size();
                }
            }

            return count;
        }

        /**
         * Maps a flat position to an entry through running totals. p is the cumulative size after
         * each sub-list, and the first p above position picks index size - (p - position). With
         * sizes 3 and 4, position 4 gives p = 7 in the second list and index 4 - 3 = 1. Positions
         * past the end return null.
         */
        @Override
        public Object getItem(int position) {
            if (listCategory.isEmpty()) {
                return null;
            }

            int p = 0;

            for (MyCategory mc : listCategory) {
                for (MySubCategory bc : mc.subCategory) {
                    p += bc.getListBook().size();

                    if (p > position) {
                        return bc.getListBook().get(bc.getListBook().size() - (p - position));
                    }
                }
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the first sub-category's title entry, so it renders as a title
            // without a lookup.
            if (position == 0) {
                return 0;
            }

            // Type 0 renders a title row and type 1 a book row, matching getViewTypeCount of 2.
            MyBook mb = (MyBook) getItem(position);

            if (mb.isCategory) {
                return 0;
            }

            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyBook mb = (MyBook) getItem(position);

            switch (getItemViewType(position)) {
                case 0: {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine_title, parent, false);
                    }

                    TextView textName = (TextView) convertView.findViewById(R.id.id_0);

                    textName.setText(mb.getName());
                }
                break;
                case 1: {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine, parent, false);
                    }

                    ImageView imageFace = (ImageView) convertView.findViewById(R.id.id_0);
                    // The placeholder is set first, so a recycled row does not keep the previous
                    // book's cover while a new one loads or when there is none.
                    imageFace.setImageResource(R.drawable.shape_color_image_loading);

                    if (mb.getImageFace() != null) {
                        getImageLoader().displayImage(Util.wrapImageUrl(mb.getImageFace()), imageFace);
                    }

                    TextView textName = (TextView) convertView.findViewById(R.id.id_1);

                    textName.setText(mb.getName());
                }
                break;
            }

            // The click listeners read this tag to learn which entry a row shows.
            convertView.setTag(R.id.id_value, mb);

            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // No view type is pinned, so title rows scroll like ordinary rows.
            return false;
        }

        /**
         * Walks the same flattened order as getItem, with position starting at -1, and selects the
         * first entry whose name equals the sub-category name. That is its title entry unless an
         * earlier entry has the same name. Without a match nothing happens.
         */
        public void setCurrentSelection(MySubCategory mc) {
            int position = -1;

            for (MyCategory mcc : listCategory) {
                for (MySubCategory bcc : mcc.subCategory) {
                    for (Book book : bcc.getListBook()) {
                        ++position;

                        if (mc.name.equals(book.getName())) {
                            pullRefresh.getRefreshableView().setSelection(position);

                            return;
                        }
                    }
                }
            }
        }
    }

    class MyAdapterCategory extends BaseExpandableListAdapter {
        int selectedGroup;

        @Override
        public int getGroupCount() {
            return listCategory.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listCategory.get(groupPosition).subCategory.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listCategory.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return listCategory.get(groupPosition).subCategory.get(childPosition);
        }

        /**
         * Ids are plain positions and hasStableIds is false, so they change whenever listCategory
         * is replaced.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine_category, parent, false);
            }

            MyCategory category = (MyCategory) getGroup(groupPosition);

            ImageView imageIndicator = (ImageView) convertView.findViewById(R.id.id_0);
            MyFontTextView textCategory = (MyFontTextView) convertView.findViewById(R.id.id_1);

            // Shows the name and book count; getCount drops one title entry per sub-category.
            textCategory.setText(String.format("%1$s(%2$d)", category.name, getCount(category)));

            // Expanded groups are marked selected and get a white background. Collapsed ones are
            // reset, which recycled views need.
            if (isExpanded) {
                imageIndicator.setSelected(true);
                textCategory.setSelected(true);

                convertView.findViewById(R.id.id_root).setBackgroundColor(getResources().getColor(R.color.color_text_white));
            } else {
                imageIndicator.setSelected(false);
                textCategory.setSelected(false);

                convertView.findViewById(R.id.id_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            return convertView;
        }

        int getCount(MyCategory category) {
            int count = 0;

            for (MySubCategory msc : category.subCategory) {
                count += msc.getListBook().size() - 1;
            }

            return count;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine_category_sub, parent, false);
            }

            MySubCategory category = (MySubCategory) getChild(groupPosition, childPosition);

            MyFontTextView textCategory = (MyFontTextView) convertView.findViewById(R.id.id_0);
            View lineTop = convertView.findViewById(R.id.id_1);

            // Size minus one leaves out the title entry.
            textCategory.setText(String.format("%1$s(%2$d)", category.name, category.getListBook().size() - 1));

            // The divider is shown only under the last child of a group.
            lineTop.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class MyAsyncTask extends RequestAsyncTask {
        /**
         * Filled on the background thread and handed over only in onPostExecute, so listCategory
         * is not touched off the main thread.
         */
        List<MyCategory> categorys = new ArrayList<>();

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom mRequestBookRoom = new RequestBookRoom(getActivity());

            try {
                HttpResponse httpResponse = mRequestBookRoom.getUserCategory(userId);

                if (httpResponse.isSuccess()) {
                    // This local list holds the server's categories and shadows the activity field
                    // of the same name.
                    List<BookCategory> listCategory = mJSONSerializer.deSerialize(httpResponse.getJsonDataList("listBaseUserBookCategory"), BookCategory.class);

                    // A null list skips the loop and leaves categorys empty, which
                    // onMyLoadingSuccess turns into a toast and finish.
                    for (int i = 0; listCategory != null && i < listCategory.size(); ++i) {
                        BookCategory bc = listCategory.get(i);

                        MyCategory mc = new MyCategory();
                        mc.name = bc.getName();

                        // One extra request per category. httpResponse now holds this reply, so
                        // the last request made decides the outcome onPostExecute sees.
                        httpResponse = mRequestBookRoom.getUserSubCategory(userId, bc.getId());

                        // If this request fails, the category is still added, with no
                        // sub-categories.
                        if (httpResponse.isSuccess()) {
                            JSONArray listSubCategory = httpResponse.getJsonDataList("listBaseUserBookCategoryChildren");

                            // one list per sub-category, headed by a title entry
                            List<List<Book>> groupBooks = new ArrayList<>();

                            // Each JSON row is one book carrying the name of its sub-category.
                            for (int j = 0; listSubCategory != null && j < listSubCategory.length(); ++j) {
                                JSONObject jsonGroup = listSubCategory.getJSONObject(j);
                                String subCategoryName = jsonGroup.getString("categoryName");

                                List<Book> groupItem = null;

                                // Finds the list whose title entry has this name, so rows of one
                                // sub-category collect together even when they are not adjacent in
                                // the reply.
                                for (List<Book> bookList : groupBooks) {
                                    if (bookList.isEmpty()) {
                                        continue;
                                    }

                                    if (bookList.get(0).getName().equals(subCategoryName)) {
                                        groupItem = bookList;
                                        break;
                                    }
                                }

                                // The first row with a new name starts its list with a title entry
                                // flagged isCategory.
                                if (groupItem == null) {
                                    MyBook mb = new MyBook();
                                    mb.setName(subCategoryName);
                                    mb.isCategory = true;

                                    groupItem = new ArrayList<>();
                                    groupBooks.add(groupItem);

                                    groupItem.add(mb);
                                }

                                // The same row is parsed as a book; a null result is skipped,
                                // leaving the title entry alone in its list.
                                Book b = mJSONSerializer.deSerialize(jsonGroup, MyBook.class);

                                if (b != null) {
                                    groupItem.add(b);
                                }
                            }

                            for (List<Book> bookList : groupBooks) {
                                if (bookList.isEmpty()) {
                                    continue;
                                }

                                // The title entry is copied in as well, which is why displayed
                                // counts subtract one per sub-category.
                                mc.getListBook(bookList.get(0).getName()).addAll(bookList);
                            }
                        }

                        categorys.add(mc);
                    }
                }

                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including JSON parsing errors, becomes a failed response, so
                // onPostExecute routes it to onLoadingFail.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            // Runs on the main thread after the background work and sends the built categories or
            // the exception to the adapter.
            if (httpResponse.isSuccess()) {
                mAdapter.onMyLoadingSuccess(categorys);
            } else {
                mAdapter.onLoadingFail(httpResponse.getException());
            }
        }
    }
}
