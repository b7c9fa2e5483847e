/*
 * Runs a keyword search over the signed-in user's own books and shows the hits in a
 * pull-to-refresh list. The list opens empty, and only onClickSearch starts a request.
 * onClickSearch stores the trimmed keyword in searchKey, and the adapter's page loader later reads
 * it and passes it to a background SearchAsyncTask, whose result fills the adapter. Tapping a hit
 * opens ActivityBookInformationMine. If that screen returns OK, this screen also reports OK to its
 * caller, and the search runs again once the screen resumes.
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

/** 书房搜索书籍 */
public class ActivityBookRoomMineSearch extends BaseActivity {

  UtilTextSpan utilTextSpan;

  JSONSerializer mJSONSerializer;
  MyUtilBitmap utilBitmap;

  MyFontEditText editSearch;
  MyViewFrameLayoutPullRefreshListView pullRefresh;
  /**
   * Shared by the adapter and the item click listener, which indexes it by the tapped position, so
   * list positions and indexes must match.
   */
  List<Book> listData = new ArrayList<>();
  MyAdapter mAdapter;
  /**
   * Null until the first search. Written by onClickSearch and read by loadingPageData, so it must
   * be set before the adapter reloads.
   */
  String searchKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The helpers are created here rather than injected, and they must exist before
    // initializingView uses utilBitmap.
    utilBitmap = new MyUtilBitmap(this);
    utilTextSpan = new UtilTextSpan(this);
    mJSONSerializer = new JSONSerializer();
    // View setup must come first because initializingData uses mAdapter, which is created there.
    initializingView();
    initializingData();
  }

  @Override
  protected void initializingView() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    setContentView(R.layout.activity_bookroom_mine_search);

    utilBitmap.setRightCompoundDrawable((TextView) findViewById(R.id.id_2),
        R.drawable.ic_search_black_24dp, R.color.color_text_white);

    editSearch = (MyFontEditText) findViewById(R.id.id_1);
    pullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
    mAdapter = new MyAdapter(pullRefresh, listData);
    // loadingPageData ignores position and pageSize and fetches every hit in one request, so one
    // unbounded page holds the whole result.
    mAdapter.setPageSize(Integer.MAX_VALUE);
    pullRefresh.setPullRefreshAdapter(mAdapter);
    pullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Book book = listData.get(position);
        Bundle extras = new Bundle();
        extras.putString("com.dalvoro.framework.common.ID", book.getId());
        // The request code 17446 is matched in onActivityResult to detect a change made on the
        // detail screen.
        startActivity(ActivityBookInformationMine.class, 17446, extras);
      }
    });

    // The keyboard request is posted to the handler so it runs after initializingView returns,
    // when the message queue reaches it.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        getUtilEditText().showSoftKeyboard(editSearch);
      }
    });
  }

  @Override
  protected void initializingData() {
    // 初始化首次加载为空数据
    mAdapter.onLoadingSuccess(null);
  }

  public void onClickSearch(View view) {
    // Trimming makes a whitespace-only entry count as empty. In that case searchKey is still
    // overwritten with "" before the toast returns.
    searchKey = editSearch.getText().toString().trim();
    if (searchKey.equals("")) {
      MyToast.send(getActivity(), "请输入要搜索的关键字");
      return;
    }

    getUtilEditText().hideSoftKeyboard(editSearch);

    // The reload goes through the adapter, which reads the searchKey just stored.
    mAdapter.initializingData();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }

    if (requestCode == 17446) {
      // OK is passed on to this screen's caller so it also learns that something changed.
      setResult(RESULT_OK);

      // Marks that the list must be reloaded. onPostResume checks this code after the return
      // finishes.
      setResumeUpdateTypeCode(17427);
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    if (resumeUpdateTypeCode() == 17427) {
      mAdapter.initializingData();
    }
  }

  class MyAdapter extends PullRefreshAdapter<Book> {

    public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshView, List<Book> data) {
      super(pullRefreshView, data);
    }

    @Override
    public void loadingPageData(int position, int pageSize) {
      // A null or empty key produces an empty success with no network call. This covers the first
      // load and a resume before any search.
      if (searchKey == null || searchKey.equals("")) {
        mAdapter.onLoadingSuccess(null);
        return;
      }
      // The keyword reaches the task as params[0].
      executeAsyncTask(new SearchAsyncTask(), searchKey);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout
            .item_activity_book_room_mine_search, parent, false);
      }

      ImageView image = (ImageView) convertView.findViewById(R.id.id_0);
      TextView name = (TextView) convertView.findViewById(R.id.id_1);

      Book book = (Book) getItem(position);
      // A placeholder is set first so a recycled row does not keep the previous book's cover while
      // the new one loads or when there is no cover URL.
      image.setImageResource(R.drawable.shape_color_image_loading);
      if (book.getImageFace() != null) {
        getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), image);
      }
      name.setText(book.getName() == null ? "" : book.getName());

      return convertView;
    }

    class SearchAsyncTask extends RequestAsyncTask {

      /**
       * Written on the background thread and read in onPostExecute. It stays null when the
       * response is not a success.
       */
      List<Book> books;

      @Override
      protected HttpResponse doInBackground(String... params) {
        RequestBook requestBook = new RequestBook(getActivity());
        try {
          HttpResponse httpResponse = requestBook.searchBookMine(getAccount().getId(), params[0]);

          if (httpResponse.isSuccess()) {
            books = getJSONSerializer().deSerialize(httpResponse.getJsonDataList
                    ("searchBookList"),
                Book.class);
          }
          return httpResponse;
        } catch (Exception e) {
          e.printStackTrace();
          // An exception becomes a failed response, so onPostExecute handles it on the same path
          // as a server error.
          return HttpResponse.createException(e);
        }
      }

      @Override
      protected void onPostExecute(HttpResponse response) {
        if (response.isSuccess()) {
          mAdapter.onLoadingSuccess(books);
        } else {
          MyToast.sendTop(getActivity(), response);
          // The adapter gets the exception so its failure state can show. It is null when the
          // server itself refused.
          mAdapter.onLoadingFail(response.getException());
        }
      }
    }
  }
}
