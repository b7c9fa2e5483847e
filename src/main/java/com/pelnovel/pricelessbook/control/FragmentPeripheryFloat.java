/*
 * Shows a pull-to-refresh list of nearby floating books, with an education entry as the first row,
 * plus a two-level category filter dialog. Loading starts in initializingData, which checks that
 * location services are on and that the location permission is held, then hands off to MyAdapter.
 * MyAdapter's loadingPageData gets a Baidu location once, caches it in location, and runs
 * MyAsyncTask, which fetches the header and the page of books off the main thread. The filter
 * dialog's MyCategoryAdapter fetches top-level categories, then subcategories, and writes the
 * choice into the shared category and subCategory fields that MyAsyncTask reads through
 * getCategoryId. A return from the location settings screen must be forwarded to
 * myOnActivityResult so loading is retried.
 */
package com.pelnovel.pricelessbook.control;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityBookFloatingDetail;
import com.pelnovel.pricelessbook.activity.ActivityBookFloatingEducation;
import com.pelnovel.pricelessbook.activity.ActivityBookFloatingSearch;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.model.FloatBookSearch;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class FragmentPeripheryFloat extends Fragment implements PermissionManager.PermissionListener {
    public static final String TAG = "FragmentPeripheryFloat";

    /**
     * Set from getActivity() in onCreate with a cast, so this fragment must be hosted by an
     * ActivityMain or onCreate throws ClassCastException.
     */
    ActivityMain activity;
    View rootView;
    MyViewFrameLayoutPullRefreshListView mPullRefreshListView;
    ListView mListView;
    MyAdapter mAdapter;
    JSONSerializer mJSONSerializer;
    /**
     * Backing list shared by MyAdapter and the row click listener, so a click position indexes the
     * same rows the adapter shows; index 0 is the header row when page 1 brought one back.
     */
    List<MyFloatBookSearch> listData = new ArrayList<MyFloatBookSearch>();
    List<BookCategory> listCategory = new ArrayList<BookCategory>();
    FragmentPeriphery fragmentPeriphery;
    /**
     * Non-null only while a location request is in flight: it is set before requestLocation and
     * cleared in the callback or when location services are off. loadingPageData uses it to drop
     * overlapping requests.
     */
    UtilBaidu mUtilBaidu;
    /**
     * Last location received, kept for the fragment's lifetime so later pages and filter reloads
     * reuse it instead of asking again.
     */
    BDLocation location;
    /**
     * Top-level and second-level filter picked in the dialog; getCategoryId prefers subCategory,
     * and null for both means no category filter.
     */
    BookCategory category;
    BookCategory subCategory;
    PermissionManager permissionManager;

    /**
     * Factory that attaches param as the fragment's arguments.
     */
    public static FragmentPeripheryFloat instance(Bundle param) {
        FragmentPeripheryFloat fragment = new FragmentPeripheryFloat();
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionManager = PermissionManager.getInstance();
        mJSONSerializer = new JSONSerializer();
        // The parent fragment is looked up by its tag in the activity's support fragment manager,
        // so it is null if no fragment was added under that tag.
        activity = (ActivityMain) getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        fragmentPeriphery = (FragmentPeriphery) fm.findFragmentByTag("FragmentPeriphery");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so the adapter, click listener
        // and first load are set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_periphery_float, container, false);

            mPullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
            mListView = mPullRefreshListView.getRefreshableView();
            mAdapter = new MyAdapter(mPullRefreshListView, listData);
            mPullRefreshListView.setPullRefreshAdapter(mAdapter);
            mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions come straight from listData, which works only while the list view
                    // has no header views that would shift the indexes.
                    final MyFloatBookSearch mBookSearch = listData.get(position);
                    if(mBookSearch == null) {
                        return;
                    }

                    // The synthetic header row opens the education screen; every other row opens
                    // the detail screen, with the book id passed in the bundle.
                    if(mBookSearch.isHeader) {
                        activity.startActivity(ActivityBookFloatingEducation.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID",mBookSearch.getBookId());
                        activity.startActivity(ActivityBookFloatingDetail.class,bundle);
                    }
                }
            });

            initializingData();
        }

        // A cached rootView may still be attached to the container it was inflated for; it is
        // detached first so the framework can add it again without an "already has a parent"
        // error.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Entry point for the first load, also called again after returning from location settings.
     * Each branch either defers (dialog, permission request) or starts the adapter's load.
     */
    public void initializingData() {
        // Rows already loaded mean there is nothing to set up, so recreating the view or coming
        // back from settings does not reload the list.
        if(!listData.isEmpty()){
            return;
        }

        //判断定位服务是否开启.
        UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
        // When location services are off, the user either opens the system location settings
        // (request code 5, handled in myOnActivityResult) or declines. Declining still loads the
        // list; loadingPageData then finds location off and fetches without coordinates.
        if (!mUtilBaidu.isLocationEnabled()) {
            activity.confirmDialog("服务请求开启定位功能",new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmPositive(View hostView) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivityForResult(intent, 5);
                    return true;
                }

                @Override
                public boolean onClickConfirmNegative(View hostView) {
                    activity.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.initializingData();
                        }
                    });
                    return true;
                }
            });

            return;
        }

        //判断权限是否拥有.
        if(!permissionManager.isHavePermission(getActivity(),Constants.PERMISSION_LOCATION)) {
            permissionManager.requestPermission(1,getActivity(),Constants.PERMISSION_LOCATION);
            return;
        }

        mAdapter.initializingData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to the permission manager with this fragment as listener, which is
        // how the granted/denied callbacks below are reached.
        permissionManager.onRequestPermissionsResult(getActivity(),requestCode,permissions,grantResults,this);
    }

    @Override
    public void granted(int requestCode) {
        // Loading starts only once permission is granted; on either denial path only a toast is
        // shown and the list stays empty.
        mAdapter.initializingData();
    }

    @Override
    public void denied(int requestCode) {
        Toast.makeText(getActivity(),"应用已被拒绝授权",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alwaysDenied(int requestCode) {
        Toast.makeText(getActivity(),"应用已被拒绝授权",Toast.LENGTH_SHORT).show();
    }

    public void onClickSearch(View view) {
        activity.startActivity(ActivityBookFloatingSearch.class);
    }

    /**
     * Builds and shows the category filter dialog. The list starts at top level (type 0); choosing
     * a category moves it to that category's subcategories (type 1), and choosing "全部" at either
     * level clears the matching filter and reloads the book list.
     */
    public void onClickFilter(View view) {
        final DialogCustom mDialog = new DialogCustom(getActivity(), R.style.style_dialog_theme_dalvoro);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View rootView = mInflater.inflate(R.layout.dialog_selector_category, new LinearLayout(getActivity()), true);

        MyViewFrameLayoutPullRefreshListView pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
        MyCategoryAdapter adapter = new MyCategoryAdapter(pullRefreshListView, listCategory);
        // The category task ignores page and pageSize and returns the whole list in one response,
        // so the page size is made as large as possible.
        adapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(adapter);
        // The anonymous subclass reaches adapter and mDialog through the fields of
        // MyOnItemClickListener, which take precedence over the locals of the same names.
        pullRefreshListView.getRefreshableView().setOnItemClickListener(new MyOnItemClickListener(adapter, mDialog) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is the subcategory level: "全部" clears only subCategory and keeps
                // category; any other entry becomes subCategory. Both paths close the dialog and
                // reload the books.
                if (adapter.type == 1) {
                    final BookCategory mCategory = (BookCategory) adapter.getItem(position);
                    if (mCategory.getName().equals("全部")) {
                        subCategory = null;
                        activity.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                mAdapter.initializingData();
                            }
                        });
                    } else {
                        subCategory = mCategory;
                        activity.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                mAdapter.initializingData();
                            }
                        });
                    }

                    // Marks the clicked entry so getView checks its radio button, which it does by
                    // comparing object identity.
                    adapter.category = mCategory;
                    adapter.notifyDataSetChanged();
                } else {
                    // Type 0 is the top level: "全部" clears both filters and reloads the books,
                    // while a real category switches the dialog to type 1 and reloads the dialog
                    // list instead of the books.
                    final BookCategory mCategory = (BookCategory) adapter.getItem(position);
                    if (mCategory.getName().equals("全部")) {
                        category = null;
                        subCategory = null;

                        activity.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                mAdapter.initializingData();
                            }
                        });

                    } else {
                        adapter.type = 1;
                        category = mCategory;
                        activity.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                // The subcategory fetch reads the adapter's own category field,
                                // not the fragment's. That field is assigned synchronously below,
                                // before this posted reload runs.
                                adapter.initializingData();
                            }
                        });
                    }

                    adapter.category = mCategory;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Always opens at top level and fetches top-level categories right away, whatever was
        // chosen last time.
        adapter.type = 0;
        adapter.initializingData();

        TextView positiveView = (TextView) rootView.findViewById(R.id.id_positive);
        positiveView.setOnClickListener(new MyOnClickListener<Object>(mDialog, adapter) {
            @Override
            public void onClick(View view) {
                // Reads back the dialog handed to this listener's constructor. Confirming keeps
                // the chosen top-level category but drops any subcategory, then reloads.
                DialogCustom mDialog = (DialogCustom) getInitParams(0);
                subCategory = null;
                mAdapter.initializingData();
                mDialog.dismiss();
            }
        });

        TextView nagetiveView = (TextView) rootView.findViewById(R.id.id_nagetive);
        nagetiveView.setOnClickListener(new MyOnClickListener<DialogCustom>(mDialog) {
            @Override
            public void onClick(View view) {
                DialogCustom mDialog = getInitParams(0);
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(rootView);

        // Sizes the dialog as a share of the screen: 80% of the width and 60% of the height, for
        // example 1080 x 1920 px gives 864 x 1152.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 8 / 10f);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 6 / 10f);
        mDialog.setWidth(width);
        mDialog.setHeight(height);

        DialogFragment mDialogFragment = DialogGeneratorFragment.newInstance(mDialog);
        // Not cancelable, so the dialog closes only through a row choice or the two buttons.
        mDialogFragment.setCancelable(false);
        activity.showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", mDialogFragment);
    }

    /**
     * Must be called by the host activity with its activity results. Code 5 matches the location
     * settings request above, and the posted task reruns the whole check chain, so a user who left
     * location off sees the dialog again.
     */
    public void myOnActivityResult(int requestCode,int resultCode,Intent mIntent){
        if (requestCode == 5) {
            activity.postDelay(new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    /**
     * List adapter over listData with two row layouts: the education header and nearby book rows.
     */
    class MyAdapter extends PullRefreshAdapter<MyFloatBookSearch> {

        public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshView, List<MyFloatBookSearch> listData) {
            super(pullRefreshView, listData);
        }

        @Override
        public void loadingPageData(final int page, final int pageSize) {
            if (location != null) {
                activity.executeAsyncTask(new MyAsyncTask(page, pageSize));
                return;
            }

            if (mUtilBaidu != null) {
                return;
            }

            mUtilBaidu = new UtilBaidu(getActivity());
            if (!mUtilBaidu.isLocationEnabled()) {
                // Cleared before returning so a later call is not mistaken for an outstanding
                // request.
                mUtilBaidu = null;
                activity.executeAsyncTask(new MyAsyncTask(page, pageSize));
                MyToast.send(activity, "当前位置不可用 获取附近书房失败");
                return;
            }

            mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stops the location client after the first fix so only one callback arrives
                    // per request.
                    super.stop();
                    FragmentPeripheryFloat.this.mUtilBaidu = null;
                    // A null fix does not fetch books; the load is retried through
                    // initializingData on a posted task, which starts a new location request.
                    if (location == null){
                        activity.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                MyAdapter.this.initializingData();
                            }
                        });
                        return;
                    }

                    FragmentPeripheryFloat.this.location = location;
                    activity.executeAsyncTask(new MyAsyncTask(page, pageSize));
                }
            });
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            MyFloatBookSearch item = listData.get(position);
            // Header rows use view type 0 and book rows type 1, which keeps the list view from
            // recycling a header view for a book row or the reverse; this needs getViewTypeCount
            // to return 2.
            return !item.isHeader ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base getView result is discarded, and both branches below return their own view.
            super.getView(position, convertView, parent);

            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case 0: {
                    ViewHolder mViewHolder;
                    if (convertView == null) {
                        mViewHolder = new ViewHolder();
                        LayoutInflater mInflater = LayoutInflater.from(activity);
                        convertView = mInflater.inflate(R.layout.item_fragment_periphery_float_title, parent, false);

                        Injector.injecting(mViewHolder, convertView);
                        convertView.setTag(mViewHolder);
                    } else {
                        mViewHolder = (ViewHolder) convertView.getTag();
                    }

                    MyFloatBookSearch book = (MyFloatBookSearch) getItem(position);
                    mViewHolder.textTitle.setText(getTitle(book));

                    activity.getUtilImageLoader().
                            displayImageWrapName(book.getImageFace(), mViewHolder.imageFace, R.drawable.shape_color_image_loading);
                    break;
                }

                case 1: {
                    ViewHolder mViewHolder;
                    if (convertView == null) {
                        mViewHolder = new ViewHolder();
                        LayoutInflater mInflater = LayoutInflater.from(activity);
                        convertView = mInflater.inflate(R.layout.item_fragment_periphery_float, parent, false);

                        Injector.injecting(mViewHolder, convertView);
                        convertView.setTag(mViewHolder);
                    } else {
                        mViewHolder = (ViewHolder) convertView.getTag();
                    }

                    MyFloatBookSearch book = (MyFloatBookSearch) getItem(position);

                    // Resets the image before the async load so a recycled row does not briefly
                    // show the previous book's cover.
                    mViewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
                    activity.getUtilImageLoader().
                            displayImageWrapName(book.getImageFace(), mViewHolder.imageFace, R.drawable.shape_color_image_loading);

                    mViewHolder.textTitle.setText(getTitle(book));
                    // A null count is shown as 0 rather than failing on unboxing.
                    mViewHolder.textCount.setText(String.format("数量 %1$d", book.getCountBook() == null ? 0 : book.getCountBook()));
                    mViewHolder.textDistance.setText(book.getDistanceName());
                    break;
                }
            }

            return convertView;
        }

        /**
         * Builds "name - node" and colours the " - node" part gray. For name "A" and node "B" the
         * text is "A - B" and the span runs from index 1 to 5; with no name the whole " - B" is
         * gray.
         */
        CharSequence getTitle(FloatBookSearch book) {
            StringBuffer mStringBuffer = new StringBuffer();
            if (book.getName() != null) {
                mStringBuffer.append(book.getName());
            }
            if (book.getNode() != null) {
                mStringBuffer.append(" - ").append(book.getNode());
            }

            SpannableString mSpannableString = new SpannableString(mStringBuffer.toString());
            if (book.getNode() != null) {
                int start = book.getName() == null ? 0 : book.getName().length();
                ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_gray));
                mSpannableString.setSpan(mForegroundColorSpan, start, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return mSpannableString;
        }

        /**
         * Fetches one page of books on a background thread, keeping the results in fields until
         * onPostExecute delivers them to the adapter on the main thread.
         */
        class MyAsyncTask extends RequestAsyncTask {
            List<MyFloatBookSearch> books;
            MyFloatBookSearch header;
            int page;
            int pageSize;

            public MyAsyncTask(int page, int pageSize) {
                this.page = page;
                this.pageSize = pageSize;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookFloating mRequest = new RequestBookFloating(activity);
                try {
                    // Only page 1 asks for the education header, so later pages never get a header
                    // row. A failed header request is ignored and the page loads without one.
                    if (page == 1) {
                        HttpResponse mHttpResponse = mRequest.getFloatingBookEducation();
                        if (mHttpResponse.isSuccess()) {
                            header = new MyFloatBookSearch();
                            header.isHeader = true;

                            if (mHttpResponse.getJsonData().has("title")) {
                                header.setName(mHttpResponse.getJsonData().getString("title"));
                            }

                            if (mHttpResponse.getJsonData().has("image")) {
                                header.setImageFace(mHttpResponse.getJsonData().getString("image"));
                            }
                        }
                    }

                    HttpResponse mHttpResponse;
                    // No category filter uses the nearby endpoint and list key; a category id uses
                    // the category endpoint and its own list key. Coordinates are null when no
                    // location was obtained.
                    if (getCategoryId() == null) {
                        mHttpResponse = mRequest.getFloatingBookNearby(
                                location == null ? null : location.getLongitude(),
                                location == null ? null : location.getLatitude(),
                                page, pageSize, getCategoryId(), null
                        );

                        if (mHttpResponse.isSuccess()) {
                            books = mJSONSerializer.deSerialize(mHttpResponse.getJsonDataList("PeripheryDriftBookList"), MyFloatBookSearch.class);
                            if (books != null) {
                                // The header is put at index 0 only when the book list
                                // deserialized to non-null, so a failed book request also loses
                                // the header.
                                if (header != null) {
                                    books.add(0, header);
                                }
                            }
                        }
                    } else {
                        mHttpResponse = mRequest.getCategoryFloatingBookNearby(
                                location == null ? null : location.getLongitude(),
                                location == null ? null : location.getLatitude(),
                                page, pageSize, getCategoryId()
                        );

                        if (mHttpResponse.isSuccess()) {
                            books = mJSONSerializer.deSerialize(mHttpResponse.getJsonDataList("PeripherySerachBookByCategoryList"), MyFloatBookSearch.class);
                            if (books != null) {
                                if (header != null) {
                                    books.add(0, header);
                                }
                            }
                        }
                    }

                    return mHttpResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            /**
             * A subcategory wins over its parent category; with neither set the result is null and
             * the unfiltered endpoint is used.
             */
            Integer getCategoryId() {
                if (subCategory != null) {
                    return subCategory.getId();
                } else if (category != null) {
                    return category.getId();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HttpResponse mHttpResponse) {
                if (mHttpResponse.isSuccess()) {
                    // On success books may still be null when the list did not deserialize, and it
                    // is passed to the adapter as is.
                    mAdapter.onLoadingSuccess(books);
                } else {
                    activity.sendTop(mHttpResponse);
                    mAdapter.onLoadingFail(mHttpResponse.getException());
                }
            }
        }

        /**
         * Fields are bound by Injector from the ids in the annotations; the header layout is used
         * with this same holder, and only imageFace and textTitle are set for it.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_1)
            ImageView imageFace;
            @InjectId(id = R.id.id_2)
            MyFontTextView textTitle;
            @InjectId(id = R.id.id_3)
            MyFontTextView textCount;
            @InjectId(id = R.id.id_5)
            MyFontTextView textDistance;
        }
    }

    /**
     * Category list for the filter dialog. type selects top level (0) or subcategories (1), and
     * category is the parent to expand as well as the entry shown as checked.
     */
    class MyCategoryAdapter extends PullRefreshAdapter<BookCategory> {
        int type = 0;
        BookCategory category;

        public MyCategoryAdapter(ViewFrameLayoutPullRefresh pullRefreshView, List<BookCategory> listData) {
            super(pullRefreshView, listData);
        }

        @Override
        public void loadingPageData(int page, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(R.layout.item_fragment_periphery_float_category, parent, false);
            }

            BookCategory category = (BookCategory) getItem(position);
            MyFontTextView textTitle = (MyFontTextView) convertView.findViewById(R.id.id_0);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.id_1);
            textTitle.setText(category.getName());
            // The radio button only shows the selection, so choices go through the row click
            // listener.
            radioButton.setEnabled(false);
            radioButton.setChecked(category == this.category);

            return convertView;
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<BookCategory> categories;

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookRoom mRequest = new RequestBookRoom(activity);
                try {
                    // Top-level categories are fetched when the level is 0 or no parent is set;
                    // otherwise the subcategories of the adapter's category. Either way a "全部"
                    // entry with no id is put first.
                    if (type == 0 || category == null) {
                        HttpResponse response = mRequest.getCategoryExceptEducation();
                        if (response.isSuccess()) {
                            categories = mJSONSerializer.deSerialize(response.getJsonDataList("listEducationBookCategory"), BookCategory.class);
                            if (categories != null) {
                                BookCategory mCategory = new BookCategory();
                                mCategory.setName("全部");
                                categories.add(0, mCategory);
                            }
                        }

                        return response;
                    } else {
                        HttpResponse response = mRequest.getSubCategory(category.getId());
                        if (response.isSuccess()) {
                            categories = mJSONSerializer.deSerialize(response.getJsonDataList("listBookCategory"), BookCategory.class);
                            if (categories != null) {
                                BookCategory mCategory = new BookCategory();
                                mCategory.setName("全部");
                                categories.add(0, mCategory);
                            }
                        }

                        return response;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse mHttpResponse) {
                if (mHttpResponse.isSuccess()) {
                    onLoadingSuccess(categories);
                } else {
                    // Shows the error and marks the load failed, leaving the previous category
                    // rows in place.
                    activity.toastError(mHttpResponse);
                    onLoadingFail(mHttpResponse.getException());
                }
            }
        }
    }

    /**
     * Book row type for the main list; isHeader is set true only by MyAsyncTask for the synthetic
     * education row, which carries just a name and an image.
     */
    @JSONEntity
    public static class MyFloatBookSearch extends FloatBookSearch {
        boolean isHeader;
    }

    /**
     * Carries the category adapter and dialog into the row click listener built in onClickFilter.
     */
    abstract class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        MyCategoryAdapter adapter;
        DialogCustom mDialog;

        public MyOnItemClickListener(MyCategoryAdapter adapter, DialogCustom mDialog) {
            this.adapter = adapter;
            this.mDialog = mDialog;
        }
    }
}
