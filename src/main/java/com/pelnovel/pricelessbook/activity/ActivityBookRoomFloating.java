/*
 * Menu screen for the book room's drifting section. Seven labelled entries each get a blue-tinted
 * left icon, and seven click handlers each open their own activity with no extras. The screen
 * loads no data, since initializingData is empty, and only routes to the other screens.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.View;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityBookRoomFloating extends BaseActivity {

    /**
     * Each field is filled by Injector.injecting from the id in its annotation; the fields stay
     * null until initializingView runs.
     */
    @InjectId(id = R.id.id_0)
    MyFontTextView textFloatingExchangeRecord;//漂流记录
    @InjectId(id = R.id.id_1)
    MyFontTextView textFloatingMineRecord;//我的记录
    @InjectId(id = R.id.id_2)
    MyFontTextView textFloatingExchange;//漂流兑换
    @InjectId(id = R.id.id_3)
    MyFontTextView textFloatingMine;//我的漂流
    @InjectId(id = R.id.id_4)
    MyFontTextView textFloatingBuy;//蝇粮购书
    @InjectId(id = R.id.id_5)
    MyFontTextView textFloatingSale;//蝇粮兑换
    @InjectId(id = R.id.id_6)
    MyFontTextView textFloatingBooking;//订书漂流

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();//初始化界面
        initializingData();//初始化数据
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_room_floating);//界面
        // Injection reads the views from the layout just set, so it must follow setContentView and
        // come before the icon setup below.
        Injector.injecting(this);

        // Every entry gets the same tint with a different icon; the trailing comment on each call
        // names the entry.
        getUtilBitmap().setLeftCompoundDrawable(textFloatingExchangeRecord,
                R.drawable.ic_folder_open_black_24dp, R.color.color_text_blue);//漂流记录
        getUtilBitmap().setLeftCompoundDrawable(textFloatingMineRecord, R.drawable.ic_folder_black_24dp,
                R.color.color_text_blue);//我的记录
        getUtilBitmap().setLeftCompoundDrawable(textFloatingExchange,
                R.drawable.ic_file_upload_black_24dp, R.color.color_text_blue);//漂流兑换
        getUtilBitmap().setLeftCompoundDrawable(textFloatingMine,
                R.drawable.ic_file_download_black_24dp, R.color.color_text_blue);//我的漂流
        getUtilBitmap().setLeftCompoundDrawable(textFloatingBuy,
                R.drawable.ic_cloud_download_black_24dp, R.color.color_text_blue);//蝇粮购书
        getUtilBitmap().setLeftCompoundDrawable(textFloatingSale,
                R.drawable.ic_cloud_upload_black_24dp, R.color.color_text_blue);//蝇粮兑换
        getUtilBitmap().setLeftCompoundDrawable(textFloatingBooking,
                R.drawable.ic_attachment_black_24dp, R.color.color_text_blue);//订书漂流

    }

    @Override
    protected void initializingData() {
    }

    /**
     * The handlers are public and take one View parameter, the form Android needs for onClick
     * methods named in a layout; each one starts its target with no extras and no request code.
     */
    public void onClickExchangeFloatingRecord(View view) {//兑换漂流记录
        startActivity(ActivityBookRoomFloatingExchangeOutBook.class);
    }

    public void onClickExchangeMineRecord(View view) {//我的漂流记录
        startActivity(ActivityBookRoomFloatingExchangeInBook.class);
    }

    public void onClickExchangeFloating(View view) {//兑换漂流
        startActivity(ActivityBookRoomFloatingExchangeOut.class);
    }

    public void onClickExchangeMine(View view) {//我的漂流
        startActivity(ActivityBookRoomFloatingExchangeIn.class);
    }

    public void onClickBuy(View view) {//蝇粮购书
        startActivity(ActivityBookRoomFloatingExchangeBuy.class);
    }

    public void onClickSale(View view) {//蝇粮兑换
        startActivity(ActivityBookRoomFloatingExchangeSale.class);
    }

    public void onClickExchangeBooking(View view) {//订书漂流
        startActivity(ActivityBookRoomFloatingExchangeBooking.class);
    }
}
