/*
 * Shows the signed-in user's incoming exchange orders for floating books in a pull-to-refresh
 * list, and lets the user pay, sign for, cancel or re-float each order. MyAdapter.loadingPageData
 * starts MyAsyncTask, which fetches the whole list for the account and hands it back to the
 * adapter as a success or a failure. Each row view carries its current ExchangeOrder as a tag, so
 * the click listeners created once per inflated view always act on the order now shown. Actions
 * either open another screen with request code 17446, which onActivityResult answers with a
 * reload, or run a dialog task: confirm reloads the list, while cancel and re-float change the
 * status locally. initializingView must run before initializingData, because it creates mAdapter.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 漂流-我的换入订单
 */
public class ActivityBookRoomFloatingExchangeIn extends BaseActivity {

    /**
     * One order row deserialized from the server list. Numeric fields use wrapper types so a
     * missing key stays null, and the adapter handles null as its own case.
     */
    @JSONEntity
    public static class ExchangeOrder {

        @JSONField(name="id")
        String id;

        @JSONField(name="userId")
        String userId;

        @JSONField(name="userName")
        String userName;

        @JSONField(name="headImg")
        String userHeader;

        @JSONField(name="orderNum")
        String orderNum;

        @JSONField(name="bookCover")
        String bookFace;

        @JSONField(name="bookId")
        String bookId;

        @JSONField(name="bookName")
        String bookName;

        @JSONField(name="bookSynopsis")
        String description;

        /**
         * Shown as "期限 N天" when above zero; null or zero or less is shown as unlimited.
         */
        @JSONField(name="deadlineDay", type=5)
        Integer rentDay;

        /**
         * Shown with a price when above zero; null or zero or less is shown as no deposit.
         */
        @JSONField(name="deposit", type=4)
        Double depositMoney;

        /**
         * Borrowing fee: above zero is shown with a price, while null or zero or less is shown as
         * free.
         */
        @JSONField(name="bookMoney", type=4)
        Double rendMoney;

        @JSONField(name="sexCondition", type=5)
        Integer sexCondition;

        /**
         * Drives the status button's label and enabled state, the cancel button's visibility and
         * what the status and cancel clicks do; null is rendered as waiting.
         */
        @JSONField(name="status", type=5)
        Integer status;

        @JSONField(name="readDay", type=5)
        Integer readDay;

        @JSONField(name="surplusDay", type=5)
        Integer surplusDay;

        /**
         * When non-null, the delivery button is shown and opens this URL in ActivityWebPage.
         */
        @JSONField(name="WLUrl")
        String deliveryURL;
    }


    /**
     * Loads the complete order list in one request; the adapter's paging arguments are not passed
     * through.
     */
    class MyAsyncTask extends RequestAsyncTask {

        /**
         * Written on the background thread and read in onPostExecute; stays null when the response
         * is not a success.
         */
        List<ExchangeOrder> books;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder order = new RequestOrder(getActivity());
            try {
                // The list is scoped to the current account's id.
                HttpResponse response = order.getExchangeIncomeBook(getAccount().getId());
                if (response.isSuccess()) {
                    // The orders sit under the "myBorrowkList" key of the response data.
                    books = getJSONSerializer().deSerialize(response.getJsonDataList("myBorrowkList"), ExchangeOrder.class);
                }
                // Returned on failure as well, so onPostExecute can choose the failure branch.
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is wrapped into a response so onPostExecute still gets a result
                // and can pass getException to the adapter.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                // Because the page size is Integer.MAX_VALUE, this single result is the whole
                // list.
                mAdapter.onLoadingSuccess(books);
            } else {
                mAdapter.onLoadingFail(result.getException());
            }
        }

    }

    /**
     * Signs for receipt of one order, the action behind the status button when status is 4.
     */
    class ConfirmExchangeOrder extends RequestAsyncTaskDialog {

        ExchangeOrder order;

        public ConfirmExchangeOrder(BaseActivity activity, ExchangeOrder order) {
            super(activity);
            this.order = order;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestOrder order = new RequestOrder(getActivity());
            try {
                // this.order is needed here because the local RequestOrder variable shadows the
                // field.
                return order.signingBorrowBookFloatingOrder(this.order.id);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The base class's post-execute handling runs first, whatever the outcome.
            super.onPostExecute(result);

            if (result.isSuccess()) {
                // Unlike cancel and re-float, the list is reloaded from the server instead of
                // patched locally, so the row shows the server's new status.
                initializingData();
            }
        }
    }

    class MyAdapter extends PullRefreshAdapter<ExchangeOrder> {

        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter(ViewFrameLayoutPullRefresh viewPullRefresh, List<ExchangeOrder> records) {
            super(viewPullRefresh, records);
        }

        /**
         * pageIndex and pageSize are ignored: every load, first or refresh, fetches the full list.
         */
        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            executeAsyncTask(new MyAsyncTask());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Listeners are attached only when a row is inflated. Recycled rows keep them, so each
            // listener reads the order from the R.id.id_value tag at click time instead of
            // capturing a position or item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_mine, parent, false);
                viewHolder = new ViewHolder();
                Injector.injecting(viewHolder, convertView);
                convertView.setTag(viewHolder);

                // The listener is built with convertView, and getInitParams(0) is that row view,
                // whose tag holds the order bound by the latest getView call.
                viewHolder.textStatus.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        final ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        // Only status 1 (pay, opens the detail screen) and status 4 (sign for
                        // receipt) act; any other status does nothing, matching the button being
                        // enabled only for those two.
                        switch (order.status) {
                            case 1: {
                                Bundle bundle = new Bundle();
                                bundle.putString("com.dalvoro.framework.common.ID", order.id);
                                // Request code 17446 makes onActivityResult reload the list when
                                // the detail screen returns RESULT_OK.
                                startActivity(ActivityBookRoomFloatingExchangeInDetail.class, 17446, bundle);
                                break;
                            }
                            case 4: {
                                confirmDialog("您确定签收吗?", new DialogGenerator.DialogListenerConfirm() {

                                    @Override
                                    public boolean onClickConfirmPositive(View view) {
                                        // The request is queued with postDelay instead of being
                                        // started inside the dialog callback.
                                        postDelay(new Runnable() {

                                            @Override
                                            public void run() {
                                                executeAsyncTask(new ConfirmExchangeOrder(getActivity(), order));
                                            }
                                        });

                                        return true;
                                    }

                                    @Override
                                    public boolean onClickConfirmNegative(View view) {
                                        return true;
                                    }
                                });
                                break;
                            }
                        }
                    }
                });

                viewHolder.textDelivery.setOnClickListener(new MyViewOnClickListener<View>(convertView) {

                    @Override
                    public void onClick(View v) {
                        ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        // A row with no status ignores the click even if it has a delivery URL.
                        if (order.status == null) {
                            return;
                        }

                        // getView already hides this button when the URL is null; the check keeps
                        // a stale click from opening an empty page.
                        if (order.deliveryURL != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("com.dalvoro.framework.common.URL", order.deliveryURL);
                            bundle.putString("com.dalvoro.framework.common.TITLE", "物流详情");
                            startActivity(ActivityWebPage.class, bundle);
                        }
                    }
                });

                viewHolder.textCancel.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        final ExchangeOrder book = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        if (book == null) {
                            return;
                        }


                        // Statuses 1 to 3 are cancelled in place after a confirmation dialog.
                        // Status 4, and any other value, opens the cancel screen with the status
                        // passed as TYPE. Since cancelAble shows the button only for 1 to 4, the
                        // default branch is reached in practice with 4 only.
                        switch (book.status) {
                            case 1:
                            case 2:
                            case 3:
                                // After success, CancelAsyncTask sets status 6 locally, which
                                // turns the label into "已取消" and hides the cancel button.
                                confirmDialog("确定要取消订单吗?", new DialogGenerator.DialogListenerConfirm() {

                                    @Override
                                    public boolean onClickConfirmPositive(View view) {
                                        postDelay(new Runnable() {

                                            @Override
                                            public void run() {
                                                executeAsyncTask(new CancelAsyncTask(getActivity(), book));
                                            }
                                        });

                                        return true;
                                    }

                                    @Override
                                    public boolean onClickConfirmNegative(View view) {
                                        return true;
                                    }
                                });
                                break;
                            case 4:
                            default: { //去取消订单
                                Bundle bundle = new Bundle();
                                bundle.putString("com.dalvoro.framework.common.ID", book.id);
                                bundle.putInt("com.dalvoro.framework.common.TYPE", book.status);
                                // Same request code as the detail screen, so a RESULT_OK from the
                                // cancel screen also reloads the list.
                                startActivity(ActivityBookRoomFloatingExchangeInCancel.class, 17446, bundle);
                                break;
                            }

                        }
                    }
                });

                // Re-float runs with no confirmation and no status check; any row with an order
                // can trigger it.
                viewHolder.textShare.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        final ExchangeOrder book = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        if (book == null) {
                            return;
                        }

                        executeAsyncTask(new ReFloatAsyncTask(getActivity(), book));
                    }
                });

                // One listener is shared by the user name and the avatar, and both open the other
                // user's profile by userId.
                MyOnClickListener userClickListener = new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        ExchangeOrder order = (ExchangeOrder) getInitParams(0).getTag(R.id.id_value);
                        Bundle bundle = new Bundle();
                        bundle.putString("com.dalvoro.framework.common.ID", order.userId);
                        startActivity(ActivityFriendInformation.class, bundle);
                    }
                };
                viewHolder.textUserName.setOnClickListener(userClickListener);
                viewHolder.imageUserHeader.setOnClickListener(userClickListener);

            } else {
                // A recycled view already has its holder and listeners; only the data binding
                // below runs again.
                viewHolder = (ViewHolder) convertView.getTag();
            }


            final ExchangeOrder item = (ExchangeOrder) getItem(position);
            // Rebinding the tag on every call is what keeps the once-created listeners in step
            // with the row's current order.
            convertView.setTag(R.id.id_value, item);

            // Clearing the drawable first stops a recycled row from showing the previous order's
            // cover while the new one loads.
            viewHolder.imageView.setImageDrawable(null);
            getUtilImageLoader().displayImageWrapName(item.bookFace, viewHolder.imageView, R.drawable.shape_retangle_corner_solidgray);

            getUtilImageLoader().displayImageRoundWrapName(item.userHeader, viewHolder.imageUserHeader, R.dimen.dimen_header_xxs, R.drawable.shape_color_image_loading);

            viewHolder.textTitle.setText(getTitle(item));
            viewHolder.textInfo.setText(getInfo(item));
            viewHolder.textUserName.setText(item.userName == null ? "" : item.userName);

            // Visible only for statuses 1 to 4; see cancelAble.
            viewHolder.textCancel.setVisibility(cancelAble(item) ? View.VISIBLE : View.GONE);
            viewHolder.textDelivery.setVisibility(item.deliveryURL != null ? View.VISIBLE : View.GONE);
            // A missing status gets a disabled "waiting" label instead of entering the switch.
            if (item.status == null) {
                viewHolder.textStatus.setText("等待中");
                viewHolder.textStatus.setEnabled(false);
            } else {
                // Only 1 and 4 enable the button, which matches the two cases the status click
                // listener handles; every other label is display only.
                switch (item.status) {
                    case 1: {
                        viewHolder.textStatus.setText("立即付款");
                        viewHolder.textStatus.setEnabled(true);
                        break;
                    }
                    case 2: {
                        viewHolder.textStatus.setText("无效订单");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 3: {
                        viewHolder.textStatus.setText("传递中");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 4: {
                        viewHolder.textStatus.setText("确认签收");
                        viewHolder.textStatus.setEnabled(true);
                        break;
                    }
                    case 5: {
                        viewHolder.textStatus.setText("已完成");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 6: {
                        viewHolder.textStatus.setText("已取消");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 7: {
                        viewHolder.textStatus.setText("已过期");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 8: {
                        viewHolder.textStatus.setText("已到期");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    case 9: {
                        viewHolder.textStatus.setText("取消待审核");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                    default: {
                        viewHolder.textStatus.setText("未知状态");
                        viewHolder.textStatus.setEnabled(false);
                        break;
                    }
                }
            }

            return convertView;
        }

        /**
         * True only for statuses 1, 2, 3 and 4; null and every other value give false, which hides
         * the cancel button.
         */
        boolean cancelAble(ExchangeOrder book) {
            if (book.status == null) {
                return false;
            }

            switch (book.status) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }


        /**
         * Returns the book name, or an empty text when it is null, wrapped as a SpannableString.
         */
        CharSequence getTitle(ExchangeOrder book) {
            StringBuffer buffer = new StringBuffer();
            if (book.bookName != null) {
                buffer.append(book.bookName);
            }

            return new SpannableString(buffer.toString());
        }

        /**
         * Builds four segments, fee, period, deposit and sex condition, joined by " | ". Example:
         * rendMoney 2.5, rentDay 30, depositMoney 0, sexCondition 2 gives "借阅 ¥" plus the
         * formatted 2.5, then " | 期限 30天 | 无押金 | 限女性".
         */
        CharSequence getInfo(ExchangeOrder book) {
            StringBuffer buffer = new StringBuffer();
            if (book.rendMoney != null) {
                buffer.append(book.rendMoney > 0 ? String.format("借阅 ¥%1$s", getUtilString().formatPriceZero(book.rendMoney)) : "免费");
            } else {
                buffer.append("免费");
            }

            // The first segment always appends text, so the buffer is never empty at this point
            // and " | " is the separator used.
            buffer.append(buffer.length() > 0 ? " | " : "- ");
            if (book.rentDay != null) {
                buffer.append(book.rentDay > 0 ? String.format("期限 %1$d天", book.rentDay) : "无限期");
            } else {
                buffer.append("无限期");
            }
            buffer.append(buffer.length() > 0 ? " | " : "- ");
            if (book.depositMoney != null) {
                buffer.append(book.depositMoney > 0 ? String.format("押金 ¥%1$s", getUtilString().formatPriceZero(book.depositMoney)) : "无押金");
            } else {
                buffer.append("无押金");
            }
            buffer.append(buffer.length() > 0 ? " | " : "- ");
            if (book.sexCondition != null) {
                // 1: 男, 2: 女
                buffer.append(book.sexCondition.equals(Integer.valueOf(1)) ? "限男性" : (book.sexCondition.equals(Integer.valueOf(2)) ? "限女性" : "不限"));
            } else {
                buffer.append("不限");
            }
            return buffer.toString();
        }



        /**
         * Filled by Injector.injecting from the ids on each annotation, once per inflated row.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_1)
            ImageView imageView;
            @InjectId(id = R.id.id_2)
            MyFontTextView textTitle;
            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;

            @InjectId(id = R.id.id_4)
            ImageView imageUserHeader;

            @InjectId(id = R.id.id_5)
            MyFontTextView textUserName;

            @InjectId(id = R.id.id_6)
            MyFontTextView textStatus;
            @InjectId(id = R.id.id_7)
            MyFontTextView textDelivery;
            @InjectId(id = R.id.id_8)
            MyFontTextView textCancel;
            @InjectId(id = R.id.id_9)
            MyFontTextView textShare;
        }

        /**
         * Cancels an order directly, sending only its id; the other three arguments are passed as
         * null.
         */
        class CancelAsyncTask extends RequestAsyncTaskDialog{

            ExchangeOrder book;

            public CancelAsyncTask(BaseActivity activity, ExchangeOrder book) {
                super(activity);
                this.book = book;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestOrder order = new RequestOrder(getActivity());
                try {
                    return order.cancelBorrowBookFloatingOrder(book.id, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                super.onPostExecute(result);
                if (result.isSuccess()) {
                    // RESULT_OK tells whichever screen started this activity that an order
                    // changed.
                    setResult(Activity.RESULT_OK);
                    // The row is patched to status 6 and redrawn instead of reloading, so the
                    // label turns to "已取消" and cancelAble hides the button.
                    book.status = 6;
                    MyAdapter.this.notifyDataSetChanged();
                }
            }
        }

        /**
         * Re-floats one order by sending a one-element id list to the server.
         */
        class ReFloatAsyncTask extends RequestAsyncTaskDialog{
            ExchangeOrder book;

            public ReFloatAsyncTask(BaseActivity activity, ExchangeOrder book) {
                super(activity);
                this.book = book;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestOrder order = new RequestOrder(getActivity());
                try {
                    List<String> books = new ArrayList<>();
                    books.add(book.id);
                    return order.reFloatFloatingBooks(books);
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                super.onPostExecute(result);
                if (result.isSuccess()) {
                    setResult(Activity.RESULT_OK);
                    // The row is patched to status 8 locally, shown as "已到期", without reloading
                    // the list.
                    book.status = 8;
                    MyAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * The same list instance is given to the adapter, and onItemClick reads from it by position.
     */
    List<ExchangeOrder> listData = new ArrayList<>();

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;

    /**
     * initializingView has to come first: it creates mAdapter, which initializingData uses.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating_exchange_mine);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // An unbounded page size makes the whole list one page, which matches loadingPageData
        // ignoring paging.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into listData.
                ExchangeOrder order = listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", order.id);
                // Opens the same detail screen as the pay button, with request code 17446 so a
                // RESULT_OK return reloads the list.
                startActivity(ActivityBookRoomFloatingExchangeInDetail.class, 17446, bundle);
            }
        });
    }

    @Override
    protected void initializingData() {

        // Delegates to the adapter, which in turn calls loadingPageData and starts MyAsyncTask.
        mAdapter.initializingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 17446 triggers a reload; any other result or request
        // code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 17446: {
                        // The list scrolls back to the top before reloading, so the refreshed
                        // orders are viewed from the first row.
                        this.pullRefreshListView.getRefreshableView().setSelection(0);
                        mAdapter.initializingData();
                        break;
                    }
                }
            }

        }
    }
}
