/*
 * Searches book rooms near the user by keyword and shows the results in a pull-to-refresh list.
 * onClickSearch stores the keyword, checks the location service and permission, gets a Baidu
 * location once and caches it, then asks the adapter to load. The adapter's loadingPageData starts
 * a SearchAsyncTask for each page with the current keyword, and the task hands the results back
 * through onLoadingSuccess or onLoadingFail. Tapping a row opens that user's room, but only when
 * it has at least one book. Permission results come back through PermissionManager to the granted,
 * denied and alwaysDenied callbacks.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookRoomSearch;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomSearch extends BaseActivity implements PermissionManager.PermissionListener{
    PermissionManager permissionManager;
    /**
     * The same list is given to the adapter and read by the item click listener, so a row position
     * indexes it directly.
     */
    List<BookRoomSearch> listData = new ArrayList<>();
    MyAdapter mAdapter;
    MyUtilBitmap utilBitmap;
    MyViewFrameLayoutPullRefreshListView pullRefresh;
    UtilTextSpan utilTextSpan;
    JSONSerializer mJSONSerializer;
    /**
     * Cached after the first fix; later searches reuse it instead of asking for a new location.
     */
    BDLocation location;
    MyFontEditText editSearch;
    /**
     * Read by loadingPageData each time a page loads, so refreshes and later pages use the most
     * recent keyword.
     */
    String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionManager = PermissionManager.getInstance();
        utilBitmap = new MyUtilBitmap(this);
        utilTextSpan = new UtilTextSpan(this);
        mJSONSerializer = new JSONSerializer();

        Bundle bundle = getIntent().getExtras();

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        // The window asks for a visible keyboard, and the posted showSoftKeyboard below runs only
        // after the current message, once the layout is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.activity_bookroom_search);

        utilBitmap.setRightCompoundDrawable(
                ((TextView) findViewById(R.id.id_2)),
                R.drawable.ic_search_black_24dp, R.color.color_text_white);

        editSearch = (MyFontEditText) findViewById(R.id.id_1);

        pullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        mAdapter = new MyAdapter(pullRefresh, listData);
        pullRefresh.setPullRefreshAdapter(mAdapter);

        pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookRoomSearch bookRoomSearch = listData.get(position);

                // A null count or a count below 1 shows an alert instead of opening the room.
                if( bookRoomSearch.getCountBook() == null || bookRoomSearch.getCountBook() < 1 ){
                    alert("他的书房还没有藏书");
                    return;
                }

                Bundle bundle = new Bundle();
                // The room is opened by its user id, passed under this ID key.
                bundle.putString("com.dalvoro.framework.common.ID", bookRoomSearch.getUserId());
                startActivity(ActivityBookRoom.class, bundle);
            }
        });

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getUtilEditText().showSoftKeyboard(editSearch);
            }
        });
    }

    @Override
    protected void initializingData() {
        // Hands the adapter a null list before any search has run; no request is sent from here.
        mAdapter.onLoadingSuccess(null);
    }

    public void onClickSearch(View view){
        searchKey = editSearch.getText().toString().trim();
        if( searchKey.equals("") ){
            MyToast.send(getActivity(), "请输入要搜索的关键字");
            return;
        }

        // With the location service off, a confirm dialog offers the system location settings;
        // both buttons return true.
        if( ! new UtilBaidu(getActivity()).isLocationEnabled() ){
            confirmDialog("服务请求开启定位功能",
                    new DialogGenerator.DialogListenerConfirm() {
                        @Override
                        public boolean onClickConfirmPositive(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 5);
                            return true;
                        }

                        @Override
                        public boolean onClickConfirmNegative(View v) {
                            return true;
                        }
                    }
            );
        }
        else {
            // A missing permission is requested with code 1, and the granted callback then reloads
            // the adapter.
            if( ! permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION) ){
                permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
            }
            else {
                initializingData();
            }
        }

        // This runs after every branch above, including the settings dialog and the permission
        // request, so the search goes on in each case.
        getUtilEditText().hideSoftKeyboard(editSearch);
        // With a cached location no new fix is requested, and the list reloads with the current
        // key.
        if( location != null) {
            mAdapter.initializingData();
            return;
        }

        // The location arrives in a callback; a null result is still stored, so the search then
        // sends null coordinates and the next search asks for a location again.
        new UtilBaidu(getActivity()).requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if( bdLocation == null ){
                    MyToast.send(getActivity(), "获取定位失败");
                }

                location = bdLocation;

                mAdapter.initializingData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( resultCode != Activity.RESULT_OK )
            return;

        switch (requestCode) {
            case 17446 :
                // Marks this screen's result as OK for its caller and sets the code that reloads
                // the list once the activity has resumed.
                setResult(Activity.RESULT_OK);
                setResumeUpdateTypeCode(17427);
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        switch (resumeUpdateTypeCode()) {
            // reload the list after a change
            case 17427:
                mAdapter.initializingData();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to PermissionManager, which calls granted, denied or alwaysDenied on
        // this activity.
        permissionManager.onRequestPermissionsResult(getActivity(), requestCode,
                permissions,grantResults, this);
    }

    @Override
    public void granted(int requestCode) {
        // Starts a load whatever the request code is.
        mAdapter.initializingData();
    }

    @Override
    public void denied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alwaysDenied(int requestCode) {
        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
    }

    class MyAdapter extends PullRefreshAdapter<BookRoomSearch>{

        public MyAdapter(ViewFrameLayoutPullRefresh loadingLayout, List<BookRoomSearch> list) {
            super(loadingLayout, list);
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            // The keyword is read now and fixed in the task, so a later change does not affect a
            // request already running.
            executeAsyncTask(new SearchAsyncTask(pageIndex, pageSize, searchKey));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            MyAdapter.ViewHolder viewHolder;
            // A new row is inflated once and its holder fields are bound by Injector from the
            // InjectId annotations; recycled rows reuse the holder from the tag.
            if( convertView == null ){
                viewHolder = new MyAdapter.ViewHolder();
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.item_fragment_periphery_bookroom, parent, false);
                Injector.injecting(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            BookRoomSearch item = (BookRoomSearch) getItem(position);
            // The item is stored under a separate tag key, so it sits next to the holder tag
            // without replacing it.
            convertView.setTag(R.id.id_value, item);

            // The placeholder is reset first, and a row with no image cancels any pending load, so
            // a recycled row never shows the previous item's picture.
            viewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);
            if( item.getFaceImage() != null )
                getImageLoader().displayImage(Util.wrapImageUrl(item.getFaceImage()), viewHolder.imageFace);
            else
                getImageLoader().cancelDisplayTask(viewHolder.imageFace);

            viewHolder.textName.setText(getTitle(item));
            // A null count is shown as 0.
            viewHolder.textCount.setText(String.format("藏书数 %1$d", (item.getCountBook() == null ? 0 : item.getCountBook())));

            viewHolder.textDistance.setText(item.getDistanceName());

            return convertView;
        }

        /**
         * Builds "name - node" with the name in bold and the rest in gray. For example, name "Ann"
         * and node "Hi" give "Ann - Hi" (length 8): bold covers 0..3 and gray covers 3..8.
         */
        CharSequence getTitle(BookRoomSearch bookRoomSearch){
            // With only a node, for example "Hi", the text is " - Hi" and gray starts at 0,
            // because the start falls back to 0 when the name is null.
            StringBuffer str = new StringBuffer();
            if( bookRoomSearch.getName() != null) {
                str.append(bookRoomSearch.getName());
            }
            if( bookRoomSearch.getNode() != null) {
                str.append(" - ");
                str.append(bookRoomSearch.getNode());
            }
            SpannableString spannableString = new SpannableString(str.toString());

            if( bookRoomSearch.getName() != null)
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, bookRoomSearch.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if( bookRoomSearch.getNode() != null)
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), bookRoomSearch.getName() == null ? 0 : bookRoomSearch.getName().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        class ViewHolder{
            @InjectId(id = R.id.id_1)
            ImageView imageFace;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_3)
            MyFontTextView textCount;
            @InjectId(id = R.id.id_5)
            MyFontTextView textDistance;
        }

        /**
         * Fetches one page for the key it was created with; rooms stays null unless the response
         * succeeds.
         */
        class SearchAsyncTask extends RequestAsyncTask{
            int page;
            int pageSize;
            String key;
            List<BookRoomSearch> rooms;

            public SearchAsyncTask(int page, int pageSize, String key){
                this.key = key;
                this.page = page;
                this.pageSize = pageSize;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());

                try {
                    // Without a location both coordinates are sent as null.
                    HttpResponse httpResponse = requestBookRoom.getBookRoomNearby(
                            location == null ? null : location.getLongitude(),
                            location == null ? null : location.getLatitude(),
                            page, pageSize, key
                    );

                    if( httpResponse.isSuccess() ) {
                        // The list is read from the "PeripheryBookHomeList" key of the response
                        // data.
                        rooms = getJSONSerializer().deSerialize(
                                httpResponse.getJsonDataList("PeripheryBookHomeList"), BookRoomSearch.class);
                    }

                    return httpResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse httpResponse) {
                if( httpResponse.isSuccess() ) {
                    mAdapter.onLoadingSuccess(rooms);
                }
                else{
                    // On failure the response is shown as a toast and its exception is passed to
                    // the adapter's failure handler.
                    MyToast.sendTop(getActivity(), httpResponse);
                    mAdapter.onLoadingFail(httpResponse.getException());
                }
            }
        }
    }
}
