/*
 * Lets the user pick, from all the books in their categories, those not already in a list of IDs
 * sent by the caller. Loading takes two levels: one request fetches the user's categories, then
 * one request per category fetches that category's books, and books whose ID is in containIds are
 * dropped. The whole result reaches the adapter at once. Tapping a row toggles its ID in
 * selectedIds. The radio buttons are redrawn from that list, and the result is set to OK with
 * extrasReturn, which carries selectedIds under the ARRAYLIST key.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Book;
import com.pelnovel.pricelessbook.model.BookCategory;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;
import com.rey.material.widget.RadioButton;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

/** 规则：选择用户所有书籍(去掉containIds包含的), 点击选择时, 将选中的ID放入extras */
public class ActivityBookRoomMineSelectorBook extends BaseActivity {

  MyViewFrameLayoutPullRefreshListView pullRefreshListView;

  MyAdapter mAdapter;
  MyFontTextView textTitle;

  ArrayList<Book> listData = new ArrayList<>();
  /**
   * IDs to hide from the list, copied from the caller's ARRAYLIST extra. It stays empty when that
   * extra or the whole extras bundle is missing.
   */
  ArrayList<String> containIds = new ArrayList<>();
  /**
   * IDs the user has toggled on, in tap order. It never holds duplicates because an ID is added
   * only when absent.
   */
  ArrayList<String> selectedIds = new ArrayList<>();

  String title;
  Intent extrasReturn = new Intent();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      ArrayList<String> arrayList = extras.getStringArrayList("com.dalvoro.framework.common.ARRAYLIST");
      title = extras.getString("com.dalvoro.framework.common.TITLE");

      if (arrayList != null) {
        containIds.addAll(arrayList);
      }
    }
    // The result intent is prepared before any tap so each toggle only needs setResult.
    extrasReturn.putStringArrayListExtra("com.dalvoro.framework.common.ARRAYLIST", selectedIds);

    // The view must be set up before data, because the adapter is created there.
    initializingView();
    initializingData();
  }

  @Override
  protected void initializingView() {
    setContentView(R.layout.activity_bookroom_mine_selector_book);
    pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.PullRefresh);
    textTitle = (MyFontTextView) findViewById(R.id
        .view_model_toptoolbar_title_dalvoro);

    mAdapter = new MyAdapter(pullRefreshListView, listData);
    // A single task returns every book, so one unbounded page holds them all.
    mAdapter.setPageSize(Integer.MAX_VALUE);
    pullRefreshListView.setPullRefreshAdapter(mAdapter);

    pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView
        .OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Book book = listData.get(position);
        // A toggle: tapping a book whose ID is "x" adds "x", and tapping it again removes it.
        if (selectedIds.contains(book.getId())) {
          selectedIds.remove(book.getId());
        } else {
          selectedIds.add(book.getId());
        }
        // The result is set on every tap, so deselecting everything still returns OK with an empty
        // list.
        setResult(RESULT_OK, extrasReturn);
        // Redraws the rows so each radio button matches the new selectedIds.
        mAdapter.notifyDataSetChanged();
      }
    });

    // Without a title extra, the title keeps the text from the layout.
    if (title != null) {
      textTitle.setText(String.format("添加书籍到%1$s", title));
    }
  }

  @Override
  protected void initializingData() {
    mAdapter.initializingData();
  }

  class MyAdapter extends PullRefreshAdapter<Book> {

    public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshView, List<Book> data) {
      super(pullRefreshView, data);
    }

    @Override
    public void loadingPageData(int position, int pageSize) {
      // Position and pageSize are not used, because the task fetches everything.
      executeAsyncTask(new MyAsyncTask());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout
            .item_book_room_mine_selector_book, parent, false);
        // The radio button is made non-clickable once, at inflation, so taps reach the list's item
        // listener instead of toggling the button alone.
        convertView.findViewById(R.id.id_2).setClickable(false);
      }

      Book book = (Book) getItem(position);
      ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
      MyFontTextView name = (MyFontTextView) convertView.findViewById(R.id.id_1);
      RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.id_2);

      if (book.getImageFace() != null) {
        getImageLoader().displayImage(Util.wrapImageUrl(book.getImageFace()), imageView);
      } else {
        // For a recycled row with no cover, a pending load is cancelled so an older image cannot
        // arrive late, and the view is cleared.
        getImageLoader().cancelDisplayTask(imageView);
        imageView.setImageDrawable(null);
      }
      name.setText(book.getName() == null ? "" : book.getName());
      radioButton.setChecked(selectedIds.contains(book.getId()));

      return convertView;
    }

    class MyAsyncTask extends RequestAsyncTask {

      /**
       * Starts as an empty list, so onPostExecute never passes null even when no category returns
       * books.
       */
      List<Book> books = new ArrayList<>();

      @Override
      protected HttpResponse doInBackground(String... params) {
        RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
        try {
          HttpResponse response;

          response = requestBookRoom.getUserCategory(getAccount().getId());
          if (response.isSuccess()) {
            List<BookCategory> bookCategories = getJSONSerializer().deSerialize(response
                    .getJsonDataList("listBaseUserBookCategory"),
                BookCategory.class);
            // A null category list skips the loop, and the categories response itself is returned.
            for (int i = 0; bookCategories != null && i < bookCategories.size(); i++) {
              // response is reassigned for each category, so the value returned is the last
              // request's. With categories A and B, a failure on B fails the whole load, while a
              // failure on A alone only skips A's books.
              response = requestBookRoom.getUserSubCategory(getAccount().getId(),
                  bookCategories.get(i).getId());

              if (response.isSuccess()) {
                List<Book> listBook = getJSONSerializer().deSerialize(response.getJsonDataList
                        ("listBaseUserBookCategoryChildren"),
                    Book.class);
                for (int j = 0; listBook != null && j < listBook.size(); j++) {
                  Book book = listBook.get(j);
                  // Books the caller already has are filtered out here, before the adapter sees
                  // them.
                  if (!containIds.contains(book.getId())) {
                    books.add(book);
                  }
                }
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
      protected void onPostExecute(HttpResponse response) {
        if (response.isSuccess()) {
          mAdapter.onLoadingSuccess(books);
        } else {
          mAdapter.onLoadingFail(response.getException());
        }
      }
    }
  }
}
