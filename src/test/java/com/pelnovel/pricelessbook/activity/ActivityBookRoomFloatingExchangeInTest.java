/*
 * Covers a borrower's orders for a free, not-for-sale copy: signing for it once it is handed over,
 * floating it on, and cancelling at each stage. handedOver creates an order, pays it, has the
 * owner hand it over and returns the order id. cancel posts a cancellation that gives no reason.
 * The photo test writes its picture into the temporary folder.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;

/** My borrow orders: signing for a book handed over, floating it on, cancelling with photos; cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String book;
    String drift;

    @Before
    public void setUp() throws Exception {
        owner = BookData.user(app, "13800000451");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        book = BookData.add(app, owner, "9787020002207", "红楼梦", "bookType", 11);
        drift = BookData.floating(app, owner, book, 0, 0, -1);
    }

    @Test
    public void signForTheBookHandedOverThenFloatItOn() throws Exception {
        String me = BookData.signIn(app, "13800000452");
        handedOver(me);
        BookData.openDrift(app, "我的漂流");
        app.settle();
        app.clickText("确认签收");
        app.click(R.id.id_positive);
        app.waitForText("已完成");
        app.clickText("分享");
        app.waitForText("已到期");

        // The signed and shared order reaches status 8, and the owner's record has driftStatus 4
        // and names the borrower.
        assertEquals(8, BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", me).getJSONObject(0).getInt("status"));
        JSONObject record = BookData.list(app, "app/bookDrift/getMyBookDriftList", "list", "token", owner).getJSONObject(0);
        assertEquals("4 13800000452", record.getInt("driftStatus") + " " + record.getString("bookUserName"));
    }

    @Test
    public void cancelABookHandedOverWithAReasonAndAPhoto() throws Exception {
        String me = BookData.signIn(app, "13800000452");
        handedOver(me);
        BookData.openDrift(app, "我的漂流");
        app.settle();
        app.clickText("取消");
        assertEquals(ActivityBookRoomFloatingExchangeInCancel.class, app.follow().getClass());
        app.type(R.id.id_3, "书没有送到");
        // Tapping item 0 of the grid id_5 brings up the 从相册选择 choice.
        app.clickItem(R.id.id_5, 0);
        app.clickText("从相册选择");
        // The gallery request is answered with an 80 by 60 PNG written to the temporary folder.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(BookPictures.png(folder, 80, 60))));
        // The grid count reaching 2 shows that the picked photo was added.
        app.waitUntil(() -> app.<android.widget.GridView>view(R.id.id_5).getCount() == 2);
        app.settle();
        app.clickText("提交");
        app.click(R.id.id_positive);
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.waitForText("取消待审核");
        // Submitting uploads the one photo to the stub server's store.
        assertEquals(1, app.server.store.images.size());
    }

    @Test
    public void cancellingRefundsWhatWasPaidUntilTheHandOverAndThenNeedsEvidence() throws Exception {
        String me = BookData.user(app, "13800000452");
        // The copy is floated again with rent 2 and deposit 20; the paid order below costs 22.
        BookData.floating(app, owner, book, 2, 20, -1);
        String id = BookData.order(app, me, drift, false, "1");
        assertEquals("无权操作", cancel(owner, id).getString("msg"));
        BookData.ok(cancel(me, id));
        // After the unpaid order is cancelled, the copy reads bookStatus 1; paying an order raises
        // it to 2.
        assertEquals(1, BookData.copy(app, me, book).getInt("bookStatus"));

        BookData.recharge(app, me, 22);
        id = BookData.order(app, me, drift, false, "1");
        BookData.pay(app, me);
        assertEquals(2, BookData.copy(app, me, book).getInt("bookStatus"));
        BookData.ok(cancel(me, id));
        Store.User user = app.server.store.userByToken(me);
        // Cancelling a paid order before hand-over refunds all 22 and clears the deposit.
        assertEquals("22.0 0.0", user.money + " " + user.deposit);

        id = handedOver(me);
        // Once the copy is handed over, cancelling needs a reason and then a photo; after signing,
        // cancelling is refused altogether.
        assertEquals("请选择取消的原因.", cancel(me, id).getString("msg"));
        assertEquals("请选择凭证相关的照片.", app.post("app/order/cancelDriftOrder", "token", me, "bookDriftOrderId", id,
                "cancelDesc", "书是烂的", "cancelRemark", "封面破了").getString("msg"));
        BookData.ok(app.post("app/order/signDriftOrder", "token", me, "bookDriftOrderId", id));
        assertEquals("目前不能取消订单.", cancel(me, id).getString("msg"));
    }

    /** A free borrow of the book, paid and handed over by its owner for fetching; the order's id. */
    String handedOver(String token) throws Exception {
        String id = BookData.order(app, token, drift, false, "1");
        BookData.pay(app, token);
        BookData.ok(app.post("app/order/determineAndTransfer", "token", owner, "bookDriftOrderId", id, "distributionId", "1"));
        return id;
    }

    JSONObject cancel(String token, String id) throws Exception {
        return app.post("app/order/cancelDriftOrder", "token", token, "bookDriftOrderId", id);
    }
}
