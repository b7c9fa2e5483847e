/*
 * Shows who holds a given book: a header row with the book's cover, name and two counts, then one
 * row per person who has a copy, each with terms, distance and status. The list can be narrowed by
 * four filters set in a dialog. The screen first makes sure location is on and permitted, then
 * asks Baidu location for one fix, then has the adapter load. The adapter's background task reads
 * the shared `location`, `bookId` and filter keys to build the request. It turns the reply into a
 * list whose first element is the book and whose other elements are the people. Tapping a row
 * opens either the user's own book room or the other person's detail page.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.FloatBookSearch;
import com.pelnovel.pricelessbook.model.PersonBookFloating;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives permission results as a `PermissionListener`; each outcome ends in a list load, so the
 * screen never stays empty just because location was refused.
 */
public class ActivityBookFloatingDetail extends BaseActivity implements PermissionManager.PermissionListener {

    MyViewFrameLayoutPullRefreshListView pullRefresh;
    MyAdapter mAdapter;
    /**
     * Shared by the adapter, which fills it, and the item click handler, which reads it by list
     * position.
     */
    List<PersonBookFloating> listData = new ArrayList<>();
    /**
     * Taken from the launching intent's extras; passed both to the search request and to the book
     * information screen.
     */
    String bookId;
    FloatBookSearch book;

    /**
     * Stays null until a fix arrives; while null, the request gets null longitude and latitude.
     */
    BDLocation location;
    PermissionManager permissionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the permission check below and before `onRequestPermissionsResult`
        // forwards to it.
        permissionManager = PermissionManager.getInstance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookId = bundle.getString("com.dalvoro.framework.common.ID");
        }

        // The view and adapter must exist before any branch below, since every branch ends in
        // `mAdapter.initializingData()`.
        initializingView();

        // With location switched off, the user may open system settings; on return, request code 5
        // reloads through `onActivityResult`. Declining loads the list without coordinates.
        if (!new UtilBaidu(getActivity()).isLocationEnabled()) {
            confirmDialog("前往开启定位吗?", new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmPositive(View anchorView) {
                    // Request code 5 is the one `onActivityResult` checks to reload once the user
                    // comes back from settings.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
                    return true;
                }

                @Override
                public boolean onClickConfirmNegative(View anchorView) {
                    // Posted rather than run directly, so the load starts after the dialog click
                    // has been handled.
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            initializingData();
                        }
                    });
                    return true;
                }
            });
        }else if (!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)){
            // granted() loads the data with location. denied() and alwaysDenied() show a toast and
            // load the list without coordinates.
            permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
        }else {
            initializingData();
        }
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_floating_detail);

        pullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        mAdapter = new MyAdapter(pullRefresh,listData);
        // The same page size reaches `loadingPageData` and then the request, so the book's holders
        // are asked for in one large page.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefresh.setPullRefreshAdapter(mAdapter);
        pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into `listData`, which holds the book at index
                // 0 and the people after it.
                PersonBookFloating item = listData.get(position);
                if (item == null)
                    return;

                // The current user's own copy opens their own book room; anyone else's opens a
                // detail page keyed by that user id and book id.
                if (isCurrentAccountId(item.getUserId())){
                    startActivity(ActivityBookRoomMine.class);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.PARAM_0", item.getUserId());
                    bundle.putString("com.dalvoro.framework.common.PARAM_1", item.getBookId());
                    startActivity(ActivityBookFloatingDetailPerson.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initializingData() {
        // Checked again here because this method is also reached from settings, permission and
        // result callbacks, where the location setting may have changed.
        UtilBaidu baidu = new UtilBaidu(getActivity());
        if (!baidu.isLocationEnabled()){
            // Loads at once without a fix, so any earlier `location` value is still sent.
            mAdapter.initializingData();
            MyToast.send(getActivity(), "当前位置不可用 获取距离失败");
        }else {
            // One fix is asked for; the callback stops the listener so it does not keep loading
            // the list on later updates.
            baidu.requestLocation(new UtilBaidu.MyBDLocationListener(baidu) {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    super.stop();
                    // A null fix keeps the previous `location`, so a reload still sends the last
                    // known coordinates.
                    if (bdLocation != null){
                        location = bdLocation;
                    }
                    mAdapter.initializingData();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The manager works out which of `granted`, `denied` or `alwaysDenied` applies and calls
        // it on this activity.
        permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
    }

    @Override
    public void granted(int requestCode) {
        // Goes through `initializingData`, so the location setting is checked once more and a fix
        // is taken before loading.
        initializingData();
    }

    @Override
    public void denied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
        mAdapter.initializingData();
    }

    @Override
    public void alwaysDenied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
        mAdapter.initializingData();
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Built fresh on each toolbar tap, so the dialog always opens showing the current filter
        // keys, not an earlier unsaved selection.
        DialogCustom mDialog = new DialogCustom(getActivity(), R.style.style_dialog_theme_dalvoro);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_selector_floating_filter, new LinearLayout(getActivity()), true);
        ViewHolderFilter mViewHolderFilter = new ViewHolderFilter(mDialog);
        // Injection must come before `setup()`, which puts listeners and tags on the injected
        // views.
        Injector.injecting(mViewHolderFilter, dialogView);
        mViewHolderFilter.setup();
        mDialog.setContentView(dialogView);
        // The dialog is 80% of the screen width, e.g. 1080 px gives 864 px.
        mDialog.setWidth((int)(getResources().getDisplayMetrics().widthPixels * 8.0f / 10.0f));
        // Shown as a dialog fragment under a fixed tag, and only while the activity is active.
        showDialogIfActive("com.dalvoro.framework.common.DIALOGALERT", DialogGeneratorFragment.newInstance(mDialog));
    }

    public void onClickBookInfo(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.ID", bookId);
        // Request code 17446 lets `onActivityResult` reload the list when that screen returns
        // `RESULT_OK`.
        startActivity(ActivityBookInformationBase.class, 17446, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes started from this screen are handled; any other result is
        // ignored.
        switch (requestCode){
            case 5:{
                // Runs after a return from location settings whatever the result code, because the
                // user may have turned location on without a result being set.
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        initializingData();
                    }
                });
                break;
            }
            case 17446:{
                if (resultCode == RESULT_OK)
                    initializingData();
                break;
            }
        }
    }

    /**
     * Runs the filter dialog. Each option is one of three views in a group, and at most one per
     * group is selected at a time. The confirm button copies the selection into the activity's
     * four filter keys and reloads.
     */
    class ViewHolderFilter implements View.OnClickListener{

        @InjectId(id = R.id.id_10) MyFontTextView textStatusAll;
        @InjectId(id = R.id.id_11) MyFontTextView textStatusFloating;
        @InjectId(id = R.id.id_12) MyFontTextView textStatusUnFloat;

        @InjectId(id = R.id.id_20) MyFontTextView textSexAll;
        @InjectId(id = R.id.id_21) MyFontTextView textSexMale;
        @InjectId(id = R.id.id_22) MyFontTextView textSexFemale;

        @InjectId(id = R.id.id_30) MyFontTextView textRentAll;
        @InjectId(id = R.id.id_31) MyFontTextView textRentFree;
        @InjectId(id = R.id.id_32) MyFontTextView textRentPay;

        @InjectId(id = R.id.id_40) MyFontTextView textDepositAll;
        @InjectId(id = R.id.id_41) MyFontTextView textDepositPay;
        @InjectId(id = R.id.id_42) MyFontTextView textDepositFree;

        @InjectId(id = R.id.id_nagetive) MyFontTextView textNegative;
        @InjectId(id = R.id.id_positive) MyFontTextView textPositive;

        DialogCustom mDialog;
        /**
         * True once any option is clicked; if it stays false, confirm only closes the dialog,
         * leaving the keys and the list as they were.
         */
        boolean modified;

        public ViewHolderFilter(DialogCustom mDialog) {
            this.mDialog = mDialog;
        }

        /**
         * The tag under `R.id.id_0` holds the group index: 0 status, 1 sex, 2 rent, 3 deposit, 4
         * cancel, 5 confirm. `onClick` switches on it.
         */
        public void setup() {
            textStatusAll.setOnClickListener(this);
            textStatusFloating.setOnClickListener(this);
            textStatusUnFloat.setOnClickListener(this);
            textStatusAll.setTag(R.id.id_0, 0);
            textStatusFloating.setTag(R.id.id_0, 0);
            textStatusUnFloat.setTag(R.id.id_0, 0);

            textSexAll.setOnClickListener(this);
            textSexMale.setOnClickListener(this);
            textSexFemale.setOnClickListener(this);
            textSexAll.setTag(R.id.id_0, 1);
            textSexMale.setTag(R.id.id_0, 1);
            textSexFemale.setTag(R.id.id_0, 1);

            textRentAll.setOnClickListener(this);
            textRentFree.setOnClickListener(this);
            textRentPay.setOnClickListener(this);
            textRentAll.setTag(R.id.id_0, 2);
            textRentFree.setTag(R.id.id_0, 2);
            textRentPay.setTag(R.id.id_0, 2);

            textDepositAll.setOnClickListener(this);
            textDepositPay.setOnClickListener(this);
            textDepositFree.setOnClickListener(this);
            textDepositAll.setTag(R.id.id_0, 3);
            textDepositPay.setTag(R.id.id_0, 3);
            textDepositFree.setTag(R.id.id_0, 3);

            textNegative.setOnClickListener(this);
            textPositive.setOnClickListener(this);
            textNegative.setTag(R.id.id_0, 4);
            textPositive.setTag(R.id.id_0, 5);

            // Shows the current keys. A null key or "不限" selects the group's "all" option, so with
            // no filter set yet every group opens on "all".
            if (keyStatus == null || keyStatus.equals("不限"))
                textStatusAll.setSelected(true);
            else
                if (keyStatus.equals("可借")){
                    textStatusFloating.setSelected(true);
                }else if (keyStatus.equals("在读"))
                    textStatusUnFloat.setSelected(true);

            if (keySex == null || keySex.equals("不限"))
                textSexAll.setSelected(true);
            else
                if (keySex.equals("男")){
                    textSexMale.setSelected(true);
                }else if (keySex.equals("女"))
                    textSexFemale.setSelected(true);

            if (keyRent == null || keyRent.equals("不限"))
                textRentAll.setSelected(true);
            else
                if (keyRent.equals("免费")){
                    textRentFree.setSelected(true);
                }else if (keyRent.equals("付费"))
                    textRentPay.setSelected(true);

            // For deposit, "否" maps to the free option and "是" to the paid one, the reverse of the
            // view order in that group.
            if (keyRentDeposit == null || keyRentDeposit.equals("不限"))
                textDepositAll.setSelected(true);
            else
                if (keyRentDeposit.equals("否")){
                    textDepositFree.setSelected(true);
                }else if (keyRentDeposit.equals("是"))
                    textDepositPay.setSelected(true);
        }

        @Override
        public void onClick(View v) {
            // Unboxes the group index stored by `setup()`; every view given this listener there
            // also has that tag set.
            int tag = (int)v.getTag(R.id.id_0);
            switch (tag){
                case 0:{
                    modified = true;
                    // Each view is selected only if it is the one clicked, so exactly one option
                    // per group stays selected.
                    textStatusAll.setSelected(v == textStatusAll);
                    textStatusFloating.setSelected(v == textStatusFloating);
                    textStatusUnFloat.setSelected(v == textStatusUnFloat);
                    break;
                }
                case 1:{
                    modified = true;
                    textSexAll.setSelected(v == textSexAll);
                    textSexMale.setSelected(v == textSexMale);
                    textSexFemale.setSelected(v == textSexFemale);
                    break;
                }
                case 2:{
                    modified = true;
                    textRentAll.setSelected(v == textRentAll);
                    textRentFree.setSelected(v == textRentFree);
                    textRentPay.setSelected(v == textRentPay);
                    break;
                }
                case 3:{
                    modified = true;
                    textDepositAll.setSelected(v == textDepositAll);
                    textDepositPay.setSelected(v == textDepositPay);
                    textDepositFree.setSelected(v == textDepositFree);
                    break;
                }
                case 4:{
                    mDialog.dismiss();
                    break;
                }
                case 5:{
                    if (modified){
                        // All four keys are cleared first; if a group's "all" option is selected,
                        // no branch below sets its key, so it stays null and means no filter.
                        keyStatus = keySex = keyRent = keyRentDeposit = null;

                        if (textStatusFloating.isSelected()){
                            // The key is read from the view's plain tag, not from the `R.id.id_0`
                            // group tag.
                            keyStatus = (String)textStatusFloating.getTag();
                        }
                        // The `keyStatus == null` guard lets the first option that matched win,
                        // should more than one be selected.
                        if (textStatusUnFloat.isSelected() && keyStatus == null)
                            keyStatus = (String)textStatusUnFloat.getTag();

                        if (textSexMale.isSelected()){
                            keySex = (String)textSexMale.getTag();
                        }
                        if (textSexFemale.isSelected() && keySex == null)
                            keySex = (String)textSexFemale.getTag();

                        if (textRentFree.isSelected()){
                            keyRent = (String) textRentFree.getTag();
                        }
                        if (textRentPay.isSelected() && keyRent == null)
                            keyRent = (String)textRentPay.getTag();

                        if (textDepositPay.isSelected()){
                            keyRentDeposit = (String) textDepositPay.getTag();
                        }
                        if (textDepositFree.isSelected() && keyRentDeposit == null)
                            keyRentDeposit = (String)textDepositFree.getTag();

                        // Reloads with the new keys, which the next search task reads through its
                        // `getStatus…` helpers.
                        mAdapter.initializingData();
                    }
                    mDialog.dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Written by the filter dialog and read by the search task's helpers; null means that filter
     * is not applied.
     */
    String keyStatus, keySex, keyRent, keyRentDeposit;

    @JSONEntity
    public static class MyBook extends PersonBookFloating{
        @JSONField(name = "id") String id;
        @JSONField(name = "bookCover") String bookFace;
        @JSONField(name = "bookName") String name;
        /**
         * `drift` and `notDrift` are shown in the header as the 可借 and 在读 counts, with null shown
         * as 0.
         */
        @JSONField(name = "drift", type = 5) Integer floating;
        @JSONField(name = "notDrift", type = 5) Integer unFloat;
    }

    /**
     * item
     */
    class MyAdapter extends PullRefreshAdapter<PersonBookFloating>{

        /**
         * Works on the activity's `listData`, so the click handler and the adapter see the same
         * rows.
         */
        public MyAdapter(ViewFrameLayoutPullRefresh view, List<PersonBookFloating> data) {
            super(view, data);
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            // Each load, including filter reloads, runs a new task with the paging values the
            // adapter passes in.
            executeAsyncTask(new SearchAsyncTask(pageIndex, pageSize));
        }

        /**
         * Runs the search off the main thread, then passes the parsed list to the adapter's
         * success or failure path.
         */
        class SearchAsyncTask extends RequestAsyncTask {
            int page, pageSize;
            /**
             * Filled in `doInBackground` and handed to `onLoadingSuccess` in `onPostExecute`;
             * stays null if the reply has no `bookInfo`.
             */
            List<PersonBookFloating> person;

            public SearchAsyncTask(int page, int pageSize) {
                this.page = page;
                this.pageSize = pageSize;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookFloating request = new RequestBookFloating(getActivity());
                try {
                    // Coordinates are null when there is no fix. The four filters are passed as
                    // codes from the helpers below, null where a filter is off.
                    HttpResponse response = request.getBookRoomByBookId(location == null ? null : location.getLongitude(),
                            location == null ? null : location.getLatitude(), page, pageSize,
                            bookId, getStatusFloat(), getStatusDeposit(), getStatusRend(), getRendSex());
                    // The list is built only on a successful response that contains `bookInfo`;
                    // the people come from its nested `HaveUserList` array.
                    if (response.isSuccess()){
                        JSONObject responseArr = response.getJsonData();
                        if (responseArr.has("bookInfo")){
                            JSONObject bookInfo = responseArr.getJSONObject("bookInfo");
                            MyBook mBook = getJSONSerializer().deSerialize(bookInfo, MyBook.class);
                            if (bookInfo.has("HaveUserList")){
                                JSONArray userList = bookInfo.getJSONArray("HaveUserList");
                                person = getJSONSerializer().deSerialize(userList, PersonBookFloating.class);
                            }
                            // With no `HaveUserList` array, the result is a list holding only the
                            // book.
                            if (person == null){
                                person = new ArrayList<>();
                            }
                            // Index 0 must be the book: `getItemViewType` treats position 0 as the
                            // header and `getView` casts it to `MyBook`.
                            person.add(0, mBook);
                        }
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during the request or parsing is wrapped in a response and
                    // handed to `onPostExecute` rather than thrown.
                    return HttpResponse.createException(e);
                }
            }

            /**
             * Status key to request code: "可借" gives 1, "在读" gives 2, and null, "不限" or any other
             * text gives null.
             */
            Integer getStatusFloat(){
                if (keyStatus == null)
                    return null;

                if (keyStatus.equals("不限"))
                    return null;
                else if (keyStatus.equals("可借"))
                    return 1;
                else if (keyStatus.equals("在读"))
                    return 2;
                else
                    return null;
            }

            /**
             * Deposit key to request code: "是" gives 1, "否" gives 2, and anything else gives null.
             */
            Integer getStatusDeposit(){
                if (keyRentDeposit == null)
                    return null;

                if (keyRentDeposit.equals("不限"))
                    return null;
                else if (keyRentDeposit.equals("是"))
                    return 1;
                else if (keyRentDeposit.equals("否"))
                    return 2;
                else
                    return null;
            }

            /**
             * Rent key to request code: "免费" gives 2 and "付费" gives 1, the reverse of the other
             * helpers' first option; anything else gives null.
             */
            Integer getStatusRend(){
                if (keyRent == null)
                    return null;

                if (keyRent.equals("不限"))
                    return null;
                else if (keyRent.equals("免费"))
                    return 2;
                else if (keyRent.equals("付费"))
                    return 1;
                else
                    return null;
            }

            /**
             * Sex key to request code: "男" gives 1, "女" gives 2, and anything else gives null.
             */
            Integer getRendSex(){
                if (keySex == null)
                    return null;

                if (keySex.equals("不限"))
                    return null;
                else if (keySex.equals("男"))
                    return 1;
                else if (keySex.equals("女"))
                    return 2;
                else
                    return null;
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                // Runs on the main thread; on failure the reply is shown as a toast before the
                // adapter is told which exception ended the load.
                if (response.isSuccess())
                    mAdapter.onLoadingSuccess(person);
                else{
                    MyToast.sendTop(getActivity(), response);
                    mAdapter.onLoadingFail(response.getException());
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            // Two layouts share one recycle pool per type, so the header's view is never handed to
            // the row branch, nor a row's to the header.
            switch (getItemViewType(position)){
                case 0:{
                    if (convertView == null)
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.header_book_floating_detail, parent, false);

                    ImageView imageFace = (ImageView) convertView.findViewById(R.id.id_0);
                    MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_1);
                    MyFontTextView textInfo = (MyFontTextView) convertView.findViewById(R.id.id_2);
                    MyFontTextView textFloating = (MyFontTextView) convertView.findViewById(R.id.id_3);
                    MyFontTextView textUnFloat = (MyFontTextView) convertView.findViewById(R.id.id_4);

                    // Relies on position 0 being the `MyBook` that `doInBackground` put at index
                    // 0.
                    MyBook mBook = (MyBook) getItem(position);
                    if (mBook.bookFace != null)
                        getImageLoader().displayImage(Util.wrapImageUrl(mBook.bookFace), imageFace);
                    textName.setText(mBook.name == null ? "" : mBook.name);

                    // `%1$d` takes the Integer count; a null count is shown as 0.
                    textFloating.setText(String.format("可借: %1$d", mBook.floating == null ? 0 : mBook.floating));
                    textUnFloat.setText(String.format("在读: %1$d", mBook.unFloat == null ? 0 : mBook.unFloat));
                    break;
                }
                case 1:{
                    ViewHolder holder;
                    if (convertView == null){
                        holder = new ViewHolder();
                        // The holder is injected once per new row view and kept as its tag for
                        // reuse when the view is recycled.
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_floating_detail, parent, false);
                        Injector.injecting(holder, convertView);
                        convertView.setTag(holder);
                    }else
                        holder = (ViewHolder) convertView.getTag();

                    PersonBookFloating mPerson = (PersonBookFloating) getItem(position);
                    // Reset to the loading shape first, so a recycled row does not keep the
                    // previous user's picture while the new one loads.
                    holder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
                    getUtilImageLoader().displayImageRoundWrapName(mPerson.getUserHeader(), holder.imageFace,
                            R.dimen.dimen_book_face_image, R.drawable.shape_color_image_loading);
                    holder.textName.setText(getTitle(mPerson));
                    holder.textInfo.setText(getInfo(mPerson));
                    holder.textDistance.setText(mPerson.getDistanceName());
                    holder.textStatus.setText(mPerson.getFloatStatusName());
                    // The status label is enabled only for the floating status, so its look can
                    // differ from other statuses.
                    holder.textStatus.setEnabled(mPerson.getStatus() == PersonBookFloating.FLOAT_STATUS_FLOATING);
                    //出售
                    if (mPerson.getSalePrice() != null && mPerson.getSalePrice() > 0.0){
                        // Shown only for a price above zero; a recycled row must have the label
                        // hidden again, which the `else` branch does.
                        holder.textSale.setVisibility(View.VISIBLE);
                        holder.textSale.setText(String.format("¥%1$s购买", getUtilString().formatPriceZero(mPerson.getSalePrice())));
                    }else
                        holder.textSale.setVisibility(View.GONE);
                    break;
                }
            }
            return convertView;
        }

        /**
         * Returns an empty buffer when the user name is null, so the row shows blank text.
         */
        CharSequence getTitle(PersonBookFloating mPerson){
            StringBuffer buffer = new StringBuffer();
            if (mPerson.getUserName() != null)
                buffer.append(mPerson.getUserName());
            return buffer;
        }

        /**
         * Builds four parts joined by " | ": rent, term, deposit and sex limit. The first part is
         * never empty, so each separator is always added. Example: rent 0, term 30 days, deposit
         * null, sex null gives "免费 | 期限 30天 | 无押金 | 不限".
         */
        CharSequence getInfo(PersonBookFloating mPerson){
            StringBuffer buffer = new StringBuffer();
            if (mPerson.getRentPrice() != null)
                buffer.append(mPerson.getRentPrice() > 0.0 ? String.format(" 借阅 ¥%1$s", getUtilString().formatPriceZero(mPerson.getRentPrice())) : "免费");
            else
                buffer.append("- 借阅 免费");
            buffer.append(buffer.length() > 0 ? " | " : "");

            if (mPerson.getBookRentDay() != null)
                buffer.append(mPerson.getBookRentDay() > 0 ? String.format("期限 %1$d天", mPerson.getBookRentDay()) : "无限期");
            else
                buffer.append("无限期");
            buffer.append(buffer.length() > 0 ? " | " : "");

            if (mPerson.getRentDeposit() != null)
                buffer.append(mPerson.getRentDeposit() > 0.0 ? String.format("押金 ¥%1$s", getUtilString().formatPriceZero(mPerson.getRentDeposit())) : "无押金");
            else
                buffer.append("无押金");
            buffer.append(buffer.length() > 0 ? " | " : "");

            // Any sex value other than the two constants is shown as "不限".
            if (mPerson.getRenterSex() != null)
                buffer.append(mPerson.getRenterSex().equals(PersonBookFloating.RENT_SEX_MALE) ? "限男性" : (mPerson.getRenterSex().equals(PersonBookFloating.RENT_SEX_FEMALE) ? "限女性" : "不限"));
            else
                buffer.append("不限");
            return buffer.toString();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for the header at position 0, type 1 for every row after it.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values `getItemViewType` returns so the list keeps one recycle
            // pool per layout.
            return 2;
        }

        /**
         * Views of one person row, filled by `Injector.injecting` from the row layout ids and
         * reused through the row view's tag.
         */
        class ViewHolder{
            @InjectId(id = R.id.id_0) ImageView imageFace;
            @InjectId(id = R.id.id_1) MyFontTextView textName;
            @InjectId(id = R.id.id_2) MyFontTextView textInfo;
            @InjectId(id = R.id.id_3) MyFontTextView textDistance;
            @InjectId(id = R.id.id_4) MyFontTextView textSale;
            @InjectId(id = R.id.id_5) MyFontTextView textStatus;
        }
    }
}
