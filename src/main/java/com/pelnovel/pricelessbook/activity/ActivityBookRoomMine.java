/*
 * Shows the current account's own books as one flat list split into sections, with a side panel of
 * categories and sub-categories for jumping within it. A background task fetches the uncategorized
 * books, the account's categories and each category's children. It builds a MyCategory →
 * MySubCategory → book tree in which each sub-category's list begins with a synthetic header
 * MyBook. That tree, held in listCategory, is shared by both adapters: MyAdapter flattens it into
 * rows and MyAdapterCategory shows it as expandable groups, with counts that subtract the header
 * rows. Results from launched screens set a resume code that onResume uses to reload the list or
 * open the batch scanner.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import com.pelnovel.pricelessbook.common.AppComponent;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.model.FloatBook;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.framework.view.ViewFrameLayoutStretch;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBookRoomMine extends BaseActivity {

    @Inject UtilTextSpan utilTextSpan;
    @Inject MyUtilBitmap utilBitmap;
    @Inject JSONSerializer mJSONSerializer;

    /**
     * Row adapter for the main list; it keeps no list of its own and reads listCategory directly.
     */
    MyAdapter mAdapter;
    MyAdapterCategory mAdapterCategory;
    /**
     * Book room details, fetched by the first successful load and reused afterwards; only its
     * cover image is used, on the empty view.
     */
    BookRoom mBookRoom;

    /**
     * Add-book menu, built on first use in onClickNewBook and reused after that.
     */
    PopupWindow rightMenuWindow;
    ViewFrameLayoutStretch viewEmpty;

    LinearLayout groupLeft;
    ViewFrameLayoutPullRefresh pullRefresh;
    ExpandableListView mExpandableListView;
    MyFontTextView textCategoryItemAll;
    /**
     * The loaded tree, replaced as a whole on each successful load and read by both adapters,
     * isEmptyData and the click listeners; positions in both lists index into it.
     */
    List<MyCategory> listCategory = new ArrayList<ActivityBookRoomMine.MyCategory>();

    /**
     * A top-level group of the side panel, holding named sub-categories in insertion order.
     */
    class MyCategory {
        String name;
        List<MySubCategory> subCategory = new ArrayList<ActivityBookRoomMine.MySubCategory>();

        /**
         * Find-or-create by name: the first call with a name adds an empty sub-category, and later
         * calls return that same list, so books added under a repeated name end up together.
         */
        public List<Book> getListBook(String bookCategoryName) {
            for (MySubCategory sub : subCategory) {
                if (sub.name.equals(bookCategoryName)) {
                    return sub.getListBook();
                }
            }

            MySubCategory sub = new MySubCategory();
            sub.name = bookCategoryName;
            subCategory.add(sub);
            return sub.getListBook();
        }

        /**
         * Counts every row, including the header row of each sub-category; the panels subtract
         * those headers themselves.
         */
        public Integer getBookCount() {
            int count = 0;
            for (MySubCategory sub : subCategory) {
                count = count + sub.getListBook().size();
            }
            return count;
        }
    }

    /**
     * One section of the main list; in the lists MyAsyncTask builds, its first book is the header
     * row carrying the section's name.
     */
    class MySubCategory {
        String name;
        List<Book> books;
        /**
         * Creates the list lazily, so callers never get null.
         */
        public List<Book> getListBook() {
            if (books != null) {
                return books;
            }
            return books = new ArrayList<Book>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    public void injectComponent(AppComponent appComponent) {
        // Fills the @Inject fields through the app's component.
        appComponent.injectComponent(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_bookroom_mine);

        utilBitmap.setRightCompoundDrawable((TextView) findViewById(R.id.id_0), R.drawable.ic_search_black_24dp, R.color.color_text_white);
        utilBitmap.setRightCompoundDrawable((TextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro), R.drawable.ic_add_to_photos_black_24dp, R.color.color_text_white);
        viewEmpty = (ViewFrameLayoutStretch) findViewById(R.id.id_1);
        groupLeft = (LinearLayout) findViewById(R.id.id_5);

        pullRefresh = (ViewFrameLayoutPullRefresh) findViewById(R.id.PullRefresh);
        mExpandableListView = (ExpandableListView) findViewById(R.id.ListView);

        // The pull-refresh view must be the pinned-section subclass for this cast to work. Data
        // comes from listCategory, so the adapter gets a null list.
        mAdapter = new MyAdapter((ViewFrameLayoutPullRefreshPinnedSectionListView) pullRefresh, null);
        // With an unlimited page size, and setHasMoreData(false) after each load, everything is
        // loaded as a single page.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefresh.setPullRefreshAdapter(mAdapter);
        mExpandableListView.setGroupIndicator(null);
        // Keeps at most one group open: expanding a group collapses all the others.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mAdapterCategory.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The listener's positions index listCategory directly; the main list then scrolls
                // to the tapped sub-category's header.
                MySubCategory sub = listCategory.get(groupPosition).subCategory.get(childPosition);
                mAdapter.setCurrentSelection(sub);
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
        // Header row holding the overall book total, which onMyLoadingSuccess fills in.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_header_book_room_mine_category, null);
        textCategoryItemAll = (MyFontTextView) headerView.findViewById(R.id.id_1);
        mExpandableListView.addHeaderView(headerView);
        TextView title = (TextView) findViewById(R.id.id_2);
        SpannableString spanString = new SpannableString(title.getText());
        ImageSpan span = new ImageSpan(this, utilBitmap.genRenderingIcon(R.drawable.ic_add_to_photos_black_24dp, getResources().getColor(R.color.color_text_blue)));
        // Replaces the single character at index 9 of the title text with a blue icon; the text
        // needs at least 10 characters or setSpan throws.
        spanString.setSpan(span, 9, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(spanString);

        pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView stores each row's MyBook under this tag key.
                MyBook myBook = (MyBook) view.getTag(R.id.id_value);
                // Tapping a section header row does nothing.
                if (myBook.isCategory) {
                    return;
                }
                // Uncategorized books open the update screen and others open the detail screen.
                // Both pass the book id and request code 17446, which onActivityResult turns into
                // a reload.
                if (myBook.isNoCategory) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID", myBook.getId());
                    startActivity(ActivityBookRoomMineNewBookZxingUpdate.class, 17446, new Bundle[] { bundle });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID", myBook.getId());
                    startActivity(ActivityBookInformationMine.class, 17446, new Bundle[] { bundle });
                }
            }
        });
        pullRefresh.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MyBook book = (MyBook) view.getTag(R.id.id_value);
                return false;
            }
        });

        mAdapterCategory = new MyAdapterCategory();
    }

    @Override
    protected void initializingData() {
        // Delegates to the adapter, which ignores the call while a load is already running.
        mAdapter.initializingData();
    }

    public void onClickSearch(View view) {
        // Search needs at least one loaded row; otherwise a toast is shown instead.
        if (isEmptyData()) {
            MyToast.send(this, "请先为添加图书");
            return;
        }
        startActivity(ActivityBookRoomMineSearch.class, 17446, new Bundle[] {});
    }

    public void onClickNewBook(View view) {

        // Without camera permission the menu is not shown; requestCamera returning false ends the
        // tap here.
        if (!getUtilPermission().requestCamera()) {
            return;
        }
        if (rightMenuWindow == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_bookroom_mine_add, new LinearLayout(this), false);
            rightMenuWindow = new PopupWindow(this, null, R.style.Material_App_Dialog);
            // The popup is 45% of the screen width, e.g. 486 px on a 1080 px wide display, with
            // the cast truncating any fraction.
            rightMenuWindow.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.45));
            rightMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rightMenuWindow.setContentView(contentView);
            rightMenuWindow.setFocusable(true);
            // Each menu entry starts its screen with request code 17446 where it launches one,
            // then dismisses the popup.
            contentView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(ActivityBookRoomMineNewBookZxing.class, 17446, new Bundle[] {});
                    rightMenuWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(ActivityBookRoomMineNewBook.class, 17446, new Bundle[] {});
                    rightMenuWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postEnable(v);
                    startActivity(ActivityBookRoomMineNewBookName.class, 17446, new Bundle[] {});
                    rightMenuWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.id_3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postEnable(v);
                    shareAppToMyFriends();
                    rightMenuWindow.dismiss();
                }
            });
            rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_white_radio));
            rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        }
        // Each tap toggles the menu. Before showing, the keyboard is hidden and the menu is
        // anchored under the toolbar's right button, offset 20 px right and 20 px up.
        if (rightMenuWindow.isShowing()) {
            rightMenuWindow.dismiss();
        } else {
            hideKeyboard(getCurrentFocus());
            rightMenuWindow.showAsDropDown(findViewById(R.id.view_model_toptoolbar_button_right_dalvoro), 20, -20);
        }
    }

    public void onClickMyLabel(View button) {
        startActivity(ActivityBookRoomMineMyLabel.class);
    }

    public void onClickAllCategory(View v) {
        // With nothing loaded there are no groups to collapse.
        if (listCategory.isEmpty()) {
            return;
        }
        // Collapses every open group and scrolls the main list back to its first row.
        int count = mAdapterCategory.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (mExpandableListView.isGroupExpanded(i)) {
                mExpandableListView.collapseGroup(i);
            }
        }
        pullRefresh.getRefreshableView().setSelection(0);
    }

    /**
     * Counts all rows, headers included, so this is true only when listCategory holds no rows at
     * all. It decides between loading and error views and blocks search.
     */
    boolean isEmptyData() {
        int count = 0;
        for (MyCategory category : listCategory) {
            count = count + category.getBookCount();
        }
        return count < 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from screens started with 17446 lead to a reload, while result code 17427
        // from any request asks for the batch scanner. The work is left to onResume, which runs
        // after this callback.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17446) {
                setResumeUpdateTypeCode(259);
            }
        } else if (resultCode == 17427) {
            setResumeUpdateTypeCode(17427);
        }
    }

    /**
     * A Book row with list-only flags. The JSON serializer fills the two status fields, while
     * MyAsyncTask sets isCategory and isNoCategory.
     */
    @JSONEntity
    public static class MyBook extends Book {

        @JSONField(name = "-", type = 5)
        Integer statusRead;
        @JSONField(name = "isDrift", type = 5)
        Integer statusFloating;
        boolean isCategory;
        boolean isNoCategory;

        /**
         * A missing status counts as not read; otherwise the value is compared with the read
         * constant.
         */
        public boolean hasRead() {
            if (this.statusRead == null) {
                return false;
            }
            return FloatBook.READ_STATUS_READED.equals(statusRead);
        }

        /**
         * Likewise, a missing floating status counts as not floating.
         */
        public boolean hasRendFloating() {
            if (this.statusFloating == null) {
                return false;
            }
            return FloatBook.FLOAT_STATUS_FLOATING.equals(this.statusFloating);
        }

        /**
         * Builds a MyBook from the four given fields; both flags stay false, so it renders as an
         * ordinary book row.
         */
        public static Book genNewBook(String id, String isbn, String name, String imageFace) {
            MyBook book = new MyBook();
            book.setId(id);
            book.setIsbn(isbn);
            book.setName(name);
            book.setImageFace(imageFace);
            return book;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts on the code set by onActivityResult: 259 reloads the list, and 17427 opens the
        // batch scanner with no transition animation.
        switch (resumeUpdateTypeCode()) {
            case 259:
                initializingData();
                break;
            case 17427:
                startActivity(ActivityBookRoomMineNewBookZxingBatch.class, 17446, new Bundle[] {});
                this.overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Runs the requests in the background and fills its own categorys list, which onPostExecute
     * hands to the adapter. loadingPageData makes a new task for each load, so this list starts
     * empty.
     */
    class MyAsyncTask extends RequestAsyncTask {

        List<MyCategory> categorys = new ArrayList<ActivityBookRoomMine.MyCategory>();

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom request = new RequestBookRoom(ActivityBookRoomMine.this);
            try {
                // Book room details are requested only until a fetch succeeds; after that the
                // cached value is kept.
                if (mBookRoom == null) {
                    HttpResponse response = request.getBookRoomInformation(getAccount().getId());
                    if (response.isSuccess()) {
                        mBookRoom = mJSONSerializer.deSerialize(response.getJsonData(), BookRoom.class);
                    }
                }
                HttpResponse response = request.getNoCategoryBook(getAccount().getId());
                // 未分类
                if (response.isSuccess()) {
                    // Uncategorized books become one group holding a single sub-category: a
                    // synthetic header row followed by the books. Each book is flagged
                    // isNoCategory so a tap opens the update screen. With no such books the group
                    // is left out.
                    List<MyBook> books = getJSONSerializer().deSerialize(response.getJsonDataList("listNotClassifiedBook"), MyBook.class);
                    if (books != null && !books.isEmpty()) {
                        MyBook bookCategory = new MyBook();
                        bookCategory.setName("未分类");
                        bookCategory.isCategory = true;
                        // 新书
                        MyCategory categoryNoCategory = new MyCategory();
                        categoryNoCategory.name = "新图书";
                        // getListBook finds or creates the sub-category by the header's name, so
                        // the header and every book land in the same list.
                        categoryNoCategory.getListBook(bookCategory.getName()).add(bookCategory);
                        for (MyBook book : books) {
                            book.isNoCategory = true;
                            categoryNoCategory.getListBook(bookCategory.getName()).add(book);
                        }
                        categorys.add(categoryNoCategory);
                    }
                }

                response = request.getUserCategory(getAccount().getId());
                if (response.isSuccess()) {
                    List<BookCategory> list = mJSONSerializer.deSerialize(response.getJsonDataList("listBaseUserBookCategory"), BookCategory.class);
                    for (int i = 0; list != null && i < list.size(); i++) {
                        BookCategory category = list.get(i);
                        MyCategory myCategory = new MyCategory();
                        myCategory.name = category.getName();
                        // One extra request per category, run one after another on this thread. If
                        // a sub request fails, the category is still added, just with no
                        // sub-categories.
                        HttpResponse subResponse = request.getUserSubCategory(getAccount().getId(), category.getId());
                        if (subResponse.isSuccess()) {
                            JSONArray array = subResponse.getJsonDataList("listBaseUserBookCategoryChildren");
                            List<List<Book>> groupBook = new ArrayList<List<Book>>();
                            // Each child entry is a book plus the name of its sub-category.
                            // Entries are grouped by that name in first-seen order, and a new list
                            // starting with a header row is made whenever a new name appears. E.g.
                            // entries named A, B, A give [hdr A, a1, a2] and [hdr B, b1].
                            for (int j = 0; array != null && j < array.length(); j++) {
                                JSONObject json = array.getJSONObject(j);
                                // getString throws when the key is missing, which sends the whole
                                // load into the catch below.
                                String categoryName = json.getString("categoryName");
                                List<Book> listBook = null;
                                for (List<Book> item : groupBook) {
                                    if (item.isEmpty()) {
                                        continue;
                                    }
                                    if (item.get(0).getName().equals(categoryName)) {
                                        listBook = item;
                                        break;
                                    }
                                }
                                if (listBook == null) {
                                    MyBook bookCategory = new MyBook();
                                    bookCategory.setName(categoryName);
                                    bookCategory.isCategory = true;
                                    listBook = new ArrayList<Book>();
                                    groupBook.add(listBook);
                                    listBook.add(bookCategory);
                                }
                                // The book is read from the same object; a null result just leaves
                                // that book out.
                                MyBook book = mJSONSerializer.deSerialize(json, MyBook.class);
                                if (book != null) {
                                    listBook.add(book);
                                }
                            }
                            for (List<Book> item : groupBook) {
                                if (item.isEmpty()) {
                                    continue;
                                }
                                // The grouped lists, headers included, are merged into the
                                // category by name.
                                myCategory.getListBook(item.get(0).getName()).addAll(item);
                            }
                        }
                        categorys.add(myCategory);
                    }
                }

                // Only the category list response is returned, so onPostExecute reports success
                // or failure from that single call. Other failed requests only leave their rows
                // out.
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from a request or from JSON parsing, becomes a failed response,
                // so onPostExecute takes the failure path.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);

            // Runs on the main thread, so the adapter may update views here.
            if (response.isSuccess()) {
                mAdapter.onMyLoadingSuccess(categorys);
            } else {
                mAdapter.onLoadingFail(response.getException());
            }
        }
    }

    class MyAdapter extends ViewFrameLayoutPullRefreshPinnedSectionListView.PullRefreshAdapterPinnedSection {

        public MyAdapter(ViewFrameLayoutPullRefreshPinnedSectionListView pullRefresh, List<MyCategory> listData) {
            super(pullRefresh, listData);
        }

        /**
         * Stops loads from overlapping. It is set when a load starts and cleared by both the
         * success and the failure callback.
         */
        boolean isLoadingData;

        @Override
        public void initializingData() {
            if (isLoadingData) {
                return;
            }
            isLoadingData = true;
            // The first load shows the full loading view. With data already shown, the list
            // scrolls to the top and shows the pull spinner instead.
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
        public void loadingPageData(int position, int pageSize) {
            executeAsyncTask(new MyAsyncTask());
        }

        public void onMyLoadingSuccess(List<MyCategory> list) {
            isLoadingData = false;
            // Replaces the whole tree; a null list leaves it empty.
            if (!listCategory.isEmpty()) {
                listCategory.clear();
            }
            if (list != null) {
                listCategory.addAll(list);
            }
            setHasMoreData(false);

            // With no rows, the side panel and list are hidden and the empty view is shown. It is
            // scrolled to the top once laid out, and shows the book room cover when one is known.
            if (listCategory.isEmpty()) {
                groupLeft.setVisibility(View.GONE);
                pullRefresh.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.VISIBLE);
                viewEmpty.post(new Runnable() {

                    @Override
                    public void run() {
                        viewEmpty.smoothScrollToTop();
                    }
                });
                if (mBookRoom != null && mBookRoom.getFaceImage() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(mBookRoom.getFaceImage()), (ImageView) viewEmpty.findViewById(R.id.id_3));
                }
            } else {
                if (groupLeft.getVisibility() != View.VISIBLE) {
                    groupLeft.setVisibility(View.VISIBLE);
                }
                // The category adapter is attached on the first non-empty load and only notified
                // after that.
                if (mExpandableListView.getAdapter() == null) {
                    mExpandableListView.setAdapter(mAdapterCategory);
                } else {
                    mAdapterCategory.notifyDataSetChanged();
                }
                pullRefresh.showDataView();

                if (viewEmpty.getVisibility() != View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                }

                if (pullRefresh.getVisibility() != View.VISIBLE) {
                    pullRefresh.setVisibility(View.VISIBLE);
                }
                textCategoryItemAll.setText(String.format("全部(%1$d)", getAllCount()));
            }
        }

        /**
         * Counts books only, skipping one header per sub-category; e.g. sub lists of sizes 3 and 4
         * give 2 + 3 = 5.
         */
        int getAllCount() {
            int allCount = 0;
            for (MyCategory category : listCategory) {
                for (MySubCategory sub : category.subCategory) {
                    allCount = allCount + (sub.getListBook().size() - 1);
                }
            }
            return allCount;
        }

        @Override
        public void onLoadingFail(Exception ex) {
            isLoadingData = false;
            // If a load fails with nothing shown, the error view replaces the screen; with data
            // already shown, the data stays and a toast appears.
            if (isEmptyData()) {
                pullRefresh.showErrorView();
            } else {
                pullRefresh.toastException(ex);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a section header row and type 1 a book row; neither type is pinned.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }

        @Override
        public int getCount() {
            if (listCategory.isEmpty()) {
                return 0;
            }
            int count = 0;
            for (MyCategory category : listCategory) {
                for (MySubCategory sub : category.subCategory) {
                    count = count + sub.getListBook().size();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (listCategory.isEmpty()) {
                return null;
            }
            int current = 0;
            for (MyCategory category : listCategory) {
                List<MySubCategory> listSubCategory = category.subCategory;
                for (MySubCategory myMySubCategory : listSubCategory) {

                    List<Book> listBook = myMySubCategory.getListBook();
                    current = current + listBook.size();
                    if (current > position) {
                        int index = listBook.size() - (current - position);
                        return listBook.get(index);
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is treated as a header without looking it up, since the first sub-category's
            // list starts with one.
            if (position == 0) {
                return 0;
            }
            MyBook myBook = (MyBook) getItem(position);
            if (!myBook.isCategory) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyBook myBook = (MyBook) getItem(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    // Views are only reused within the same view type, so a recycled view already
                    // has this layout.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine_title, parent, false);
                    }
                    ((TextView) convertView.findViewById(R.id.id_0)).setText(myBook.getName());
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine, parent, false);
                    }
                    ImageView imageFace = (ImageView) convertView.findViewById(R.id.id_0);
                    getUtilImageLoader().displayImageWrapName(myBook.getImageFace(), imageFace, R.drawable.shape_color_image_loading);

                    TextView textName = (TextView) convertView.findViewById(R.id.id_1);
                    TextView textRead = (TextView) convertView.findViewById(R.id.id_2);
                    TextView textFloating = (TextView) convertView.findViewById(R.id.id_3);
                    textName.setText(myBook.getName());
                    textRead.setVisibility(myBook.hasRead() ? View.VISIBLE : View.GONE);
                    textFloating.setVisibility(myBook.hasRendFloating() ? View.VISIBLE : View.GONE);
                    break;
            }
            // The tag lets the click listeners get the row's book back.
            convertView.setTag(R.id.id_value, myBook);
            return convertView;
        }

        public void setCurrentSelection(MySubCategory sub) {
            // Starts at -1 so the first row counted is position 0. A sub-category's first row is
            // its header, so the match scrolls the list to the tapped sub-category's header.
            int position = -1;
            // If sub is not in the current tree, for instance after a reload replaced it, the
            // loops end without scrolling.
            for (MyCategory category : listCategory) {
                for (MySubCategory subCategory : category.subCategory) {
                    for (Book book : subCategory.getListBook()) {
                        position++;
                        if (subCategory == sub) {
                            pullRefresh.getRefreshableView().setSelection(position);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Side-panel adapter over listCategory: groups are MyCategory and children are MySubCategory.
     * Ids are positions, so they are not stable across reloads.
     */
    class MyAdapterCategory extends BaseExpandableListAdapter {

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

            ImageView image = (ImageView) convertView.findViewById(R.id.id_0);
            MyFontTextView text = (MyFontTextView) convertView.findViewById(R.id.id_1);
            // The label shows the name and the book total without header rows. The selected state
            // and background are set in both branches because group views are reused.
            text.setText(String.format("%1$s(%2$d)", category.name, getCount(category)));
            if (isExpanded) {
                image.setSelected(true);
                text.setSelected(true);
                convertView.findViewById(R.id.id_root).setBackgroundColor(getResources().getColor(R.color.color_text_white));
            } else {
                image.setSelected(false);
                text.setSelected(false);
                convertView.findViewById(R.id.id_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_room_mine_category_sub, parent, false);
            }

            MySubCategory sub = (MySubCategory) getChild(groupPosition, childPosition);

            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_0);
            View line = convertView.findViewById(R.id.id_1);

            // The count leaves out the header row, e.g. a list of 4 shows 3.
            textName.setText(String.format("%1$s(%2$d)", sub.name, sub.getListBook().size() - 1));
            // The divider shows only under a group's last child.
            line.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            return convertView;
        }

        int getCount(MyCategory category) {
            int count = 0;
            for (MySubCategory sub : category.subCategory) {
                count = count + (sub.getListBook().size() - 1);
            }
            return count;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are enabled only when this returns true, which the child click listener
            // relies on.
            return true;
        }

        int selectedGroup;
    }
}
