/*
 * Shows one of four paged leaderboards in a pull-to-refresh list, chosen by the int type that
 * instance stores in the fragment's arguments. The PullRefreshAdapter asks for pages through
 * loadingPageData, which starts MyAsyncTask. That task fetches and parses one page for the current
 * type off the UI thread, then hands the parsed LeaderBoard rows to the adapter on success or
 * reports the failure. listData is passed to the adapter and is also what onItemClick and
 * initializingData read. Type 0 loads its first page as soon as the view is built; other types
 * wait for initializingData.
 */
package com.pelnovel.pricelessbook.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityBookInformationBase;
import com.pelnovel.pricelessbook.activity.ActivityBookRoom;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomLeaderBoard;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomMine;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBookRoomLeaderBoard extends Fragment {
    View rootView;
    ListView mListView;
    MyViewFrameLayoutPullRefreshListView mPullRefreshListView;
    MyAdapter mAdapter;
    List<LeaderBoard> listData = new ArrayList<LeaderBoard>();
    ActivityBookRoomLeaderBoard activity;

    JSONSerializer mJSONSerializer;

    TextView textSearch;//搜索
    View viewDivider;
    TextView textFilter;//筛选
    /**
     * Selects the endpoint and JSON keys in MyAsyncTask, the cover scale type in getView and the
     * click target; in the two view-side switches any value other than 0, 1 or 2 is handled like
     * 3.
     */
    int type;//0 导读排行  1 销量最佳  2 借阅最多  3 书房排行

    /**
     * Stores type under the key "type", creating a Bundle when args is null; a non-null args is
     * changed in place and becomes this fragment's arguments, so one Bundle must not be shared by
     * fragments of different types.
     */
    public static FragmentBookRoomLeaderBoard instance(Bundle args, int type) {
        FragmentBookRoomLeaderBoard ret = new FragmentBookRoomLeaderBoard();
        if (args == null)
            args = new Bundle();
        args.putInt("type", type);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only non-null when arguments were set, as instance does; otherwise
        // this line throws.
        type = getArguments().getInt("type");

        this.mJSONSerializer = new JSONSerializer();
        // The host must be an ActivityBookRoomLeaderBoard or the cast throws ClassCastException;
        // the adapter, item clicks and the task all call back into it.
        this.activity = (ActivityBookRoomLeaderBoard) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, list and adapter are built once and kept across onCreateView calls, so rows
        // already loaded survive when the view is asked for again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_leader_board, container, false);


            mPullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
            mListView = mPullRefreshListView.getRefreshableView();
            mAdapter = new MyAdapter(mPullRefreshListView, listData);
            mAdapter.setPageSize(30);
            mPullRefreshListView.setPullRefreshAdapter(mAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                //item的点击事件
                @Override
                public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                    // position indexes listData directly, so ListView rows must line up one-to-one
                    // with listData.
                    LeaderBoard data = listData.get(position);
                    Bundle args = new Bundle();
                    // The id is a book id for types 0 to 2 and a user id for type 3, as filled in
                    // MyAsyncTask.
                    args.putString("com.dalvoro.framework.common.ID", data.id);
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                            activity.startActivity(ActivityBookInformationBase.class, new Bundle[]{args});
                            break;
                        case 3:
                        default:
                            // When the id matches the current account the owner's own book room
                            // opens; any other id opens the ordinary book room screen.
                            if (activity.isCurrentAccountId(data.id)) {
                                activity.startActivity(ActivityBookRoomMine.class, new Bundle[]{args});
                            } else {
                                activity.startActivity(ActivityBookRoom.class, new Bundle[]{args});
                            }
                            break;
                    }
                }
            });

            // Only the first leaderboard loads eagerly; the other types load only when
            // initializingData is called.
            if (type == 0) {
                initializingData();
            }

        }
        // 判断控件中的父布局是否存在如果存在就移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached rootView may still be attached from an earlier onCreateView; Android throws
        // IllegalStateException when adding a view that already has a parent, so it is detached
        // first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //初始化数据
    public void initializingData() {
        // Guarding on an empty list makes repeated calls harmless: once rows have arrived, later
        // calls do not start another initial load.
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }


    class MyAdapter extends PullRefreshAdapter<LeaderBoard> {

        public MyAdapter(ViewFrameLayoutPullRefresh viewFramePullRefresh, List<LeaderBoard> listData) {
            super(viewFramePullRefresh, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Called by the adapter with the page to fetch; the request runs in MyAsyncTask
            // through the activity's executeAsyncTask, and the outcome returns through
            // onLoadingSuccess or onLoadingFail.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            ViewHolder viewHolder;

            // A new row gets a ViewHolder whose @InjectId fields Injector fills from the row's
            // views; it is stored as the row's plain tag and reused when the row is recycled.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_leader_board, parent, false);
                Injector.injecting(viewHolder, convertView);
                convertView.setTag(viewHolder);

                // The scale type is set only when a row is inflated; since type never changes
                // within the fragment, recycled rows already have the right one. Book covers
                // (types 0 to 2) are centred without scaling, book-room images are cropped to
                // fill.
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                        viewHolder.imageFace.setScaleType(ImageView.ScaleType.CENTER);//CENTER居中显示
                        break;
                    case 3:
                    default:
                        viewHolder.imageFace.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LeaderBoard data = (LeaderBoard) getItem(position);

            // Keeps the bound item on the row under a separate key, leaving the plain tag for the
            // ViewHolder.
            convertView.setTag(R.id.id_value, data);
            // Clears any image left from the row's previous item before a new load starts.
            viewHolder.imageFace.setImageResource(R.drawable.shape_color_image_loading);//加载中的占位图
            if (data.image != null) {
                activity.getImageLoader().displayImage(Util.wrapImageUrl(data.image), viewHolder.imageFace);//封面
            } else {
                // With no image URL, cancels any load still pending on this recycled ImageView so
                // it cannot replace the placeholder with the previous item's picture.
                activity.getImageLoader().cancelDisplayTask(viewHolder.imageFace);
            }
            // Fields missing from the JSON stay null after parsing and show here as empty text.
            viewHolder.textName.setText(data.title == null ? "" : data.title);//图书书名
            viewHolder.textCount.setText(data.description == null ? "" : data.description);//简介

            return convertView;
        }

        class ViewHolder {
            @InjectId(id = R.id.id_1)
            ImageView imageFace;//图书封面
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;//书名

            @InjectId(id = R.id.id_3)
            MyFontTextView textCount;//简介

            @InjectId(id = R.id.id_5)
            MyFontTextView textDistance;
        }

        /**
         * Fetches one page for the fragment's type off the UI thread and parses it into boards;
         * onPostExecute then passes boards to the adapter on the UI thread.
         */
        class MyAsyncTask extends RequestAsyncTask {
            int currentPage;
            int pageSize;
            /**
             * Written only in doInBackground and read in onPostExecute; stays empty when the
             * response fails or has no rankIngList.
             */
            List<LeaderBoard> boards = new ArrayList<LeaderBoard>();

            public MyAsyncTask(int currentPage, int pageSize) {
                this.currentPage = currentPage;
                this.pageSize = pageSize;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon request = new RequestCommon(activity);
                try {
                    HttpResponse response0 = null;
                    switch (type) {//type是从上个页面传过来的
                        case 0://导读排行
                            response0 = request.getLeaderBoardWandRead(currentPage, pageSize);
                            // Rows are parsed only from a successful response; every key is
                            // optional, and a missing one leaves that field null.
                            if (response0.isSuccess()) {
                                JSONArray jsons = response0.getJsonDataList("rankIngList");
                                if (jsons != null) {
                                    for (int i = 0; i < jsons.length(); i++) {
                                        JSONObject json = jsons.getJSONObject(i);
                                        LeaderBoard data = new LeaderBoard();

                                        if (json.has("bookId")) {
                                            data.id = json.getString("bookId");
                                        }
                                        if (json.has("bookName")) {
                                            data.title = json.getString("bookName");
                                        }
                                        if (json.has("bookSynopsis")) {
                                            data.description = json.getString("bookSynopsis");
                                        }
                                        if (json.has("bookCover")) {
                                            data.image = json.getString("bookCover");
                                        }
                                        boards.add(data);
                                    }
                                }
                            }
                            break;
                        // Same row format as case 0: book id, name, synopsis and cover inside the
                        // rankIngList array.
                        case 1://销量最佳
                            response0 = request.getLeaderBoardAmount(currentPage, pageSize);
                            if (response0.isSuccess()) {
                                JSONArray jsons = response0.getJsonDataList("rankIngList");
                                if (jsons != null) {
                                    for (int i = 0; i < jsons.length(); i++) {
                                        JSONObject json = jsons.getJSONObject(i);
                                        LeaderBoard data = new LeaderBoard();

                                        if (json.has("bookId")) {
                                            data.id = json.getString("bookId");
                                        }
                                        if (json.has("bookName")) {
                                            data.title = json.getString("bookName");
                                        }
                                        if (json.has("bookSynopsis")) {
                                            data.description = json.getString("bookSynopsis");
                                        }
                                        if (json.has("bookCover")) {
                                            data.image = json.getString("bookCover");
                                        }
                                        boards.add(data);
                                    }
                                }
                            }
                            break;
                        case 2://借阅最多
                            response0 = request.getLeaderBoardBorrow(currentPage, pageSize);
                            if (response0.isSuccess()) {
                                JSONArray jsons = response0.getJsonDataList("rankIngList");
                                if (jsons != null) {
                                    for (int i = 0; i < jsons.length(); i++) {
                                        JSONObject json = jsons.getJSONObject(i);
                                        LeaderBoard data = new LeaderBoard();

                                        if (json.has("bookId")) {
                                            data.id = json.getString("bookId");
                                        }
                                        if (json.has("bookName")) {
                                            data.title = json.getString("bookName");
                                        }
                                        if (json.has("bookSynopsis")) {
                                            data.description = json.getString("bookSynopsis");
                                        }
                                        if (json.has("bookCover")) {
                                            data.image = json.getString("bookCover");
                                        }
                                        boards.add(data);
                                    }
                                }
                            }
                            break;
                        case 3://书房排行
                            // Book-room rows use other keys: the user id becomes id, so a click
                            // can compare it with the current account, and the address fills the
                            // description line.
                            response0 = request.getLeaderBoardBookRoom(currentPage, pageSize);
                            if (response0.isSuccess()) {
                                JSONArray jsons = response0.getJsonDataList("rankIngList");
                                if (jsons != null) {
                                    for (int i = 0; i < jsons.length(); i++) {
                                        JSONObject json = jsons.getJSONObject(i);
                                        LeaderBoard data = new LeaderBoard();

                                        if (json.has("userId")) {
                                            data.id = json.getString("userId");
                                        }
                                        if (json.has("bookHomeName")) {
                                            data.title = json.getString("bookHomeName");
                                        }
                                        if (json.has("bookHomeAddress")) {
                                            data.description = json.getString("bookHomeAddress");
                                        }
                                        if (json.has("bookHomeImg")) {
                                            data.image = json.getString("bookHomeImg");
                                        }
                                        boards.add(data);
                                    }
                                }
                            }
                            break;
                    }
                    // An unsuccessful response is returned unchanged so onPostExecute takes the
                    // failure branch.
                    return response0;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Any exception while requesting or parsing becomes an exception response;
                    // rows already added to boards are then dropped, because onPostExecute takes
                    // the failure branch.
                    return HttpResponse.createException(exception);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                // On failure boards is ignored; the response goes to the activity's sendTop and
                // its exception to onLoadingFail.
                if (response.isSuccess()) {
                    mAdapter.onLoadingSuccess(boards);
                } else {
                    activity.sendTop(response);
                    mAdapter.onLoadingFail(response.getException());
                }
            }
        }

    }

    /**
     * One leaderboard row shared by all four types; what each field holds depends on type, as
     * filled in MyAsyncTask, and any field may be null.
     */
    class LeaderBoard {
        String id;//表示书ID或者账号
        String image;//封面
        String title;//书名
        String description;//简介
    }

}
