/*
 * Searches the books in one user's book room and shows the hits in a pull-to-refresh list.
 * onCreate reads the owner ID from the intent extras, builds the views and hands the adapter an
 * empty first load. Tapping search stores the trimmed keyword in searchKey and resets the adapter,
 * whose loadingPageData then starts SearchAsyncTask with that keyword. A tapped row opens the
 * book's detail screen with request code 17446. A RESULT_OK reply from it sets this screen's own
 * result and marks resume code 17427, which makes onPostResume rerun the search with the same
 * keyword.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBook;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookRoomBookSearch extends BaseActivity {

    UtilTextSpan utilTextSpan;//文本工具
    MyUtilBitmap utilBitmap;//图片工具
    JSONSerializer mJSONSerializer;//JSON系列化
    /**
     * Set only by onClickSearch, after trimming; it is null until the first search, and
     * loadingPageData treats null and empty alike as nothing to search.
     */
    String searchKey;//搜索关键字

    MyFontEditText editSearch;//搜索关键字
    MyViewFrameLayoutPullRefreshListView pullRefresh;//分页
    MyAdapter mAdapter;//网络请求适配器
    List<Book> listData = new ArrayList<>();//分页显示数据
    /**
     * Owner whose room is searched; it stays null when the intent carries no extras, and it is
     * passed as is to the request.
     */
    String userId;//用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        utilBitmap = new MyUtilBitmap(this);
        utilTextSpan = new UtilTextSpan(this);
        mJSONSerializer = new JSONSerializer();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            userId = bundle.getString("com.dalvoro.framework.common.ID");
        }

        initializingView();//初始化界面
        initializingData();//初始化数据
    }

    @Override
    protected void initializingView() {
        // Asks for the keyboard when the window opens; the posted showSoftKeyboard below asks
        // again once the current setup message has finished, so typing can start in the keyword
        // box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_bookroom_book_search);//界面

        utilBitmap.setRightCompoundDrawable((TextView) findViewById(R.id.id_2),//搜索
                R.drawable.ic_search_black_24dp, R.color.color_text_white);

        editSearch = (MyFontEditText) findViewById(R.id.id_1);//搜索关键字

        pullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
        mAdapter = new MyAdapter(pullRefresh, listData);
        // With a page size of Integer.MAX_VALUE the whole search result counts as one page;
        // loadingPageData ignores its index and pageSize and always sends the full keyword search.
        mAdapter.setPageSize(Integer.MAX_VALUE);//设置一页显示记录数
        pullRefresh.setPullRefreshAdapter(mAdapter);

        pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The click position is used directly as an index into listData, the same list the
                // adapter was given.
                Book book = listData.get(index);//取数据
                Bundle bundle = new Bundle();
                bundle.putString("com.dalvoro.framework.common.ID", book.getId());
                startActivity(ActivityBookRoomBookSearchInfo.class, 17446,
                        bundle);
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
        // No keyword exists yet, so the adapter is handed a null result instead of a request being
        // sent.
        mAdapter.onLoadingSuccess(null);
    }

    public void onClickSearch(View view) {
        // Trimming makes input of only spaces count as empty; for example "  poems " is searched
        // as "poems".
        searchKey = editSearch.getText().toString().trim();
        if(searchKey.equals("")) {
            MyToast.send(getActivity(), "请输入要搜索的关键字");
            return ;
        }
        getUtilEditText().hideSoftKeyboard(editSearch);//关闭键盘

        // Resets the adapter so the new keyword is loaded from the start through loadingPageData.
        mAdapter.initializingData();//重置数据
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_OK) {
            return ;
        }

        // Only a RESULT_OK reply from the detail screen opened with request code 17446 gets here;
        // setting RESULT_OK passes the change on to whoever opened this screen.
        if(requestCode == 17446) {
            setResult(RESULT_OK);
            setResumeUpdateTypeCode(17427);//标识当前界面Resume更新数据
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        switch (resumeUpdateTypeCode()) {
            // Reruns the search with the stored searchKey; if none was ever entered,
            // loadingPageData answers with a null result again.
            case 17427: {
                mAdapter.initializingData();
            }
            break;
        }
    }

    /**
     * 显示列表数据适配器
     */
    class MyAdapter extends PullRefreshAdapter<Book> {
        public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh, List<Book> listData) {
            super(pullRefresh, listData);
        }

        @Override
        public void loadingPageData(int index, int pageSize) {
            //重新加载数据
            if(searchKey == null || searchKey.equals("")) {
                // This guard also catches a resume refresh that comes before any search was made.
                mAdapter.onLoadingSuccess(null);
                return ;
            }
            // The keyword is read at load time, so a refresh uses whatever searchKey holds at that
            // moment.
            executeAsyncTask(new SearchAsyncTask(), searchKey);
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_activity_book_room_mine_search, viewGroup, false);
            }

            ImageView photoView = (ImageView) view.findViewById(R.id.id_0);
            TextView textBookName = (TextView) view.findViewById(R.id.id_1);
            Book book = (Book) getItem(index);
            // Rows are recycled, so the placeholder is set first; without it a reused row would
            // keep the previous book's cover, and a book with no cover keeps the placeholder.
            photoView.setImageResource(R.drawable.shape_color_image_loading);
            if(book.getImageFace() != null) {
                getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), photoView);
            }
            // A missing name shows as empty text rather than the title left over from a recycled
            // row.
            textBookName.setText(book.getName() == null? "": book.getName());

            return view;
        }

        /**
         * 分页取数据
         */
        class SearchAsyncTask extends RequestAsyncTask {
            /**
             * Filled on the background thread and read in onPostExecute on the UI thread; it stays
             * null when the response is not successful.
             */
            List<Book> books;

            @Override
            protected HttpResponse doInBackground(String... values) {
                RequestBook mRequest = new RequestBook(getActivity());

                try {
                    // The search is scoped to the room owner, the userId extra. values[0] is the
                    // searchKey.
                    HttpResponse mHttpResponse = mRequest
                            .searchBookByUserId(userId, values[0]);

                    if(mHttpResponse.isSuccess()) {
                        books = getJSONSerializer().deSerialize(mHttpResponse.getJsonDataList("searchBookList"), Book.class);
                    }

                    return mHttpResponse;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the request or the parsing is wrapped into a response, so
                    // onPostExecute handles it the same way as a server reply.
                    return HttpResponse.createException(e);
                }

            }

            @Override
            protected void onPostExecute(HttpResponse mHttpResponse) {
                if(mHttpResponse.isSuccess() == true) {//获取数据成功
                    mAdapter.onLoadingSuccess(books);
                }
                else {
                    // On failure the user sees the response message, and the adapter is told of
                    // the failure with the response's exception.
                    MyToast.sendTop(getActivity(), mHttpResponse);
                    mAdapter.onLoadingFail(mHttpResponse.getException());
                }
            }
        }
    }

}
