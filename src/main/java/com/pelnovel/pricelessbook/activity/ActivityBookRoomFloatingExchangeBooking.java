/*
 * Lists the signed-in account's reservations of floating books, and lets the user act on each one
 * from its status button: cancel it, reserve again or start a borrow order. On start the activity
 * checks that device location is on and that the location permission is held. It then loads the
 * list through the adapter, which runs MyAsyncTask, and separately asks Baidu location for a fix
 * that it keeps in the location field. The borrow path reads that field and falls back to the book
 * room's coordinates while it is null. Screens opened with request code 17446 make the list reload
 * when they return RESULT_OK.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.PermissionManager;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookBooking;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.model.OrderBookDealPre;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookFloating;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.UtilBaidu;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomFloatingExchangeBooking extends BaseActivity implements PermissionManager.PermissionListener {

    /**
     * Pull-to-refresh list whose adapter feeds rows from listData.
     */
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;
    /**
     * Shared with the adapter, which fills it on load; the item click reads it by position, so it
     * must stay the same list the adapter shows.
     */
    List<BookBooking> listData = new ArrayList<>();

    PermissionManager permissionManager;
    /**
     * Null until a Baidu fix arrives; BorrowAsyncTask reads it on its background thread to choose
     * its coordinates.
     */
    BDLocation location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionManager = PermissionManager.getInstance();

        initializingView();

        UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
        // When location services are off, onCreate stops here, and the list only loads after the
        // user answers the dialog.
        if(!mUtilBaidu.isLocationEnabled()) {
            confirmDialog("服务请求开启定位功能", new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNegative(View view) {
                    // Declining still loads, but initializingData then tries location with
                    // services off, so location may stay null and a borrow will use the book
                    // room's coordinates.
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            initializingData();
                        }
                    });
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View view) {
                    // 跳转GPS设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 5 is handled in onActivityResult, which retries
                    // initializingData on return.
                    startActivityForResult(intent, 5);
                    return true;
                }
            });

            return;
        }

        if(!permissionManager.isHavePermission(getActivity(), Constants.PERMISSION_LOCATION)) {

            // On grant, granted() loads the data. On denial a toast is shown and only the list is
            // loaded.
            permissionManager.requestPermission(1, getActivity(), Constants.PERMISSION_LOCATION);
        }
        else {
            initializingData();
        }

    }

    @Override
    protected void initializingView() {

        setContentView(R.layout.activity_book_room_floating_exchange_booking);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // With an unbounded page size the whole reservation list is one page; loadingPageData
        // ignores its page arguments anyway.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BookBooking book = listData.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", book.getBookId());
                // Integer.valueOf(2).equals tolerates a null status: it gives false instead of
                // throwing on unboxing, and only status 2 gives true.
                bundle.putBoolean("com.dalvoro.framework.common.PARAM_0", Integer.valueOf(2).equals(book.getStatus()));
                bundle.putString("com.dalvoro.framework.common.PARAM_1", book.getId());
                // Same request code as the borrow confirmation, so an OK result from either screen
                // reloads the list in onActivityResult.
                startActivity(ActivityBookInformationExchangeBooking.class, 17446, bundle);
            }
        });
    }

    @Override
    protected void initializingData() {

        // The list load starts before the location check, so reservations appear even when no
        // location can be had.
        mAdapter.initializingData();

        // Without location access it returns early, leaving the location field unchanged.
        if(!getUtilPermission().requestLocation()) {
            return;
        }

        UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
        mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping on the first callback keeps a single fix rather than a stream of
                // updates.
                super.stop();

                ActivityBookRoomFloatingExchangeBooking.this.location = location;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The manager's result is sent back to this activity as listener, through granted, denied
        // or alwaysDenied.
        permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults, this);
    }

    @Override
    public void granted(int requestCode) {

        initializingData();
    }

    @Override
    public void denied(int requestCode) {

        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
        // Only the list is loaded here, so location stays null and a later borrow falls back to
        // the book room's coordinates.
        mAdapter.initializingData();
    }

    @Override
    public void alwaysDenied(int requestCode) {

        Toast.makeText(getActivity(), "应用已被拒绝授权", Toast.LENGTH_SHORT).show();
        mAdapter.initializingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Runs whatever resultCode is, since returning from the settings screen does not
            // report whether location was turned on; initializingData then checks again.
            case 5: {

                // 判断定位是否已经开启
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        initializingData();
                    }
                });
            }
            break;
            case 17446: {
                if(resultCode!=Activity.RESULT_OK) {
                    return;
                }

                // Scrolling to the top before reloading puts the refreshed list at its start, with
                // the statuses changed on the other screen.
                pullRefreshListView.getRefreshableView().setSelection(0);
                mAdapter.initializingData();
            }
            break;
        }
    }

    class MyAsyncTask extends RequestAsyncTask {

        /**
         * Stays null unless the response succeeds; onPostExecute only passes it on in the success
         * branch.
         */
        List<BookBooking> books;

        @Override
        protected HttpResponse doInBackground(String... strings) {

            RequestBookFloating request = new RequestBookFloating(getActivity());
            try {
                HttpResponse response = request.getExchangeBookingBook(getAccount().getId());
                if(response.isSuccess()) {
                    // Reservations come from the "reserveList" array of the response data.
                    books = getJSONSerializer().deSerialize(response.getJsonDataList("reserveList"), BookBooking.class);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            if(result.isSuccess()) {

                mAdapter.onLoadingSuccess(books);
            }
            else {

                mAdapter.onLoadingFail(result.getException());
            }
        }
    }

    class CancelBookingAsyncTask extends RequestAsyncTaskDialog {

        BookBooking booking;
        public CancelBookingAsyncTask(BaseActivity context, BookBooking booking) {
            super(context);
            this.booking = booking;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestBookFloating request = new RequestBookFloating(getActivity());
            try {
                // Cancelling sends the reservation record id, while BookingAsyncTask sends the
                // book id.
                HttpResponse response =  request.cancelBookingBookFloating(getAccount().getId(), booking.getId());
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            if(result.isSuccess()) {


                MyToast.sendTop(getActivity(), result);

                // Status is changed in place instead of reloading; status 2 relabels the button as
                // a reserve action, so the same row can be booked again.
                booking.setStatus(2);
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    class BookingAsyncTask extends RequestAsyncTaskDialog {

        BookBooking booking;
        public BookingAsyncTask(BaseActivity context, BookBooking booking) {
            super(context);
            this.booking = booking;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestBookFloating request = new RequestBookFloating(getActivity());

            try {
                HttpResponse response =  request.requestBookingBookFloating(getAccount().getId(), booking.getBookId());
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            if(result.isSuccess()) {

                MyToast.sendTop(getActivity(), result);

                // Status 1 makes the button cancel again, unless the row's existing bookOrder is 1
                // or less, which turns it into a borrow action.
                booking.setStatus(1);
                mAdapter.notifyDataSetChanged();

            }
        }
    }

    class BorrowAsyncTask extends RequestAsyncTaskDialog {

        BookBooking book;
        OrderBookDealPre mOrderBookDeal;
        public BorrowAsyncTask(BaseActivity context, BookBooking book) {
            super(context);
            this.book = book;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
            RequestOrder requestOrder = new RequestOrder(getActivity());
            try {
                // Coordinates are chosen in this order: the current Baidu fix, otherwise the book
                // room's stored position.
                Double longitude = null;
                Double latitude = null;
                if(location==null) {
                    // 没有定位时使用书房的位置
                    HttpResponse response = requestBookRoom.getBookRoomInformation(getAccount().getId());
                    // If the book room request fails, longitude and latitude stay null and the
                    // order request below still goes out with them.
                    if(response.isSuccess()) {
                        BookRoom bookRoom = getJSONSerializer().deSerialize(response.getJsonData(), BookRoom.class);
                        if(bookRoom==null){
                            return new HttpResponse(false, "获取书房信息失败,请重试!");
                        }
                        longitude = bookRoom.getLongitude();
                        latitude = bookRoom.getLatitude();
                    }
                }
                else {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }

                // The order is keyed by the floating record id, not by the reservation or book id.
                HttpResponse response = requestOrder.getBorrowBookFloatingOrder(book.getFloatingRecordId(),
                        longitude,
                        latitude);

                if(response.isSuccess()) {
                    // The returned order data becomes the parcel handed to the confirmation
                    // screen.
                    mOrderBookDeal = mJSONSerializer.deSerialize(response.getJsonData(), OrderBookDealPre.class);

                    // 配送方式
                    if(response.getJsonData().has("distribution")) {

                        // Delivery options come back as a separate "distribution" array and are
                        // appended to the order's delivery type list.
                        List<OrderBookDealPre.DeliverType> distributions = mJSONSerializer.deSerialize(response.getJsonDataList("distribution"), OrderBookDealPre.DeliverType.class);
                        if(distributions!=null) {
                            mOrderBookDeal.getDeliverType().addAll(distributions);
                        }
                    }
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
            if(result.isSuccess()) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("com.dalvoro.framework.common.PARCELABLE", mOrderBookDeal);


                // Request code 17446 means a confirmed borrow reloads this list through
                // onActivityResult.
                startActivity(ActivityBookFloatingDetailPersonBorrowConfirm.class, 17446, bundle);
            }
        }
    }

    class MyAdapter extends PullRefreshAdapter<BookBooking> {

        DisplayMetrics dm;
        public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh, List<BookBooking> data) {
            super(pullRefresh, data);

            dm = getResources().getDisplayMetrics();
        }

        @Override
        public void loadingPageData(int pageNumber, int pageSize) {

            // Each load or pull-refresh fetches the full list again, whatever the page number.
            ActivityBookRoomFloatingExchangeBooking.this.executeAsyncTask(new MyAsyncTask());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_booking, parent, false);

                holder = new ViewHolder();
                Injector.injecting(holder, convertView);

                // The listener is built once per inflated row, and reads its item from the row's
                // id_value tag at click time, so a recycled row acts on the item bound to it now.
                holder.textStatus.setOnClickListener(new MyViewOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        BookBooking book = (BookBooking) getInitParams(0).getTag(R.id.id_value);
                        // A null status has no action, matching its waiting label.
                        if(book.getStatus()==null) {
                            return;
                        }
                        switch (book.getStatus()) {
                            case 1:
                                // Cancel when bookOrder is null or above 1, and borrow when it is
                                // 1 or less; bookOrder 3 cancels, bookOrder 1 borrows. This is the
                                // same split getStatusName uses for its labels.
                                if(book.getBookOrder()==null||book.getBookOrder()>1) {
                                    executeAsyncTask(new CancelBookingAsyncTask(getActivity(), book));
                                }
                                else {

                                    // Borrowing needs location access; without it the click does
                                    // nothing.
                                    if(!getUtilPermission().requestLocation()) {
                                        return;
                                    }

                                    // With no fix yet, one is requested and the borrow starts in
                                    // its callback, so the click returns now after a "locating"
                                    // toast.
                                    if(location==null) {
                                        UtilBaidu mUtilBaidu = new UtilBaidu(getActivity());
                                        mUtilBaidu.requestLocation(new UtilBaidu.MyBDLocationListener(mUtilBaidu) {
                                            @Override
                                            public void onReceiveLocation(BDLocation location) {
                                                super.stop();

                                                ActivityBookRoomFloatingExchangeBooking.this.location = location;
                                                executeAsyncTask(new BorrowAsyncTask(getActivity(), book));
                                            }
                                        });
                                        MyToast.send(getActivity(),"正在定位..." );
                                        return;
                                    }

                                    executeAsyncTask(new BorrowAsyncTask(getActivity(), book));
                                }
                                break;
                            // Status 2 sends a new reservation; statuses 3 and 4 match no case, so
                            // their button does nothing.
                            case 2:
                                executeAsyncTask(new BookingAsyncTask(getActivity(), book));
                                break;
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookBooking item = (BookBooking) getItem(position);

            // Binding the current item to the row is what the click listener reads back.
            convertView.setTag(R.id.id_value, item);

            // Clearing first keeps a recycled row from showing the previous item's cover while
            // loading, or when this item has none.
            holder.imageView.setImageDrawable(null);

            if(item.getImageFace()!=null) {

                getImageLoader().displayImage(Util.wrapImageUrl(item.getImageFace()), holder.imageView);
            }

            holder.textTitle.setText(getTitle(item));
            holder.textInfo.setText(getInfo(item));
            holder.textStatus.setText(getStatusName(item));

            return convertView;
        }



        /**
         * Button label for each status; for status 1 it follows the same bookOrder split as the
         * click handler, and unknown or null statuses read as waiting.
         */
        private String getStatusName(BookBooking book) {

            if(book.getStatus()==null) {
                return "等待中";
            }

            switch (book.getStatus()) {
                case 1:
                    if(book.getBookOrder()!=null&&book.getBookOrder()<=1) {
                        return "申请借阅";
                    }
                    return "取消预约";
                case 2:
                    return "预约";
                case 3:
                    return "预约完成";
                case 4:
                    return "申请借阅";
            }
            return "等待中";
        }

        /**
         * Views are filled by Injector from the InjectId ids in the row layout.
         */
        class ViewHolder {

            @InjectId(id = R.id.id_1)
            ImageView imageView;

            @InjectId(id = R.id.id_2)
            MyFontTextView textTitle;

            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;

            @InjectId(id = R.id.id_4)
            MyFontTextView textStatus;

        }

        /**
         * Joins name and description with a hyphen, bolds the name and grays everything after it,
         * the hyphen included. Name "AB" and description "xyz" give "AB-xyz", bold 0 to 2, gray 2
         * to 6; with no name it is "-xyz", all gray from 0.
         */
        CharSequence getTitle(BookBooking total) {

            StringBuffer sb = new StringBuffer();
            if(total.getName()!=null){
                sb.append(total.getName());
            }

            if(total.getDescription()!=null) {
                sb.append("-");
                sb.append(total.getDescription());
            }
            SpannableString ss = new SpannableString(sb.toString());
            int start = 0;
            if(total.getName()!=null){
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, (total.getName()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(total.getDescription()!=null) {
                if(total.getName()!=null) {
                    start += total.getName().length();
                }
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return ss;
        }

        /**
         * Queue text from bookOrder: null waits for the book owner, 3 shows three readers ahead,
         * and 0 or below gives plain waiting text.
         */
        CharSequence getInfo(BookBooking book) {
            if(book.getBookOrder()==null) {
                return "等待书主确认中...";
            }
            if(book.getBookOrder()>0) {
                return String.format("前有 %1$d 位漂友", book.getBookOrder());
            }
            return "等待中...";
        }

    }
}
