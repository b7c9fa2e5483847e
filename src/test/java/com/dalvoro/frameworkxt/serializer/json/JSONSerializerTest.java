/*
 * Maps JSON objects shaped as the stub server sends them onto the app's model classes and checks
 * the values field by field. The first test starts from the server's user record and adds keys by
 * hand. It covers text that becomes numbers, integers that become Doubles, empty text and JSON
 * null that leave a field null, and a field that is not serialized. It also checks that text that
 * is not a number raises JSONSerializingException. The second test maps an object and its nested
 * array in two calls, joins them, and sends the result through a Parcel to check that the list
 * survives.
 */
package com.dalvoro.frameworkxt.serializer.json;

import android.os.Parcel;

import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.model.OrderBookDealPre;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The JSON mapping of the app's models, on answers shaped as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class JSONSerializerTest {

    /**
     * JUnit creates a new test instance for each test, so no state carries over between the two
     * tests.
     */
    final JSONSerializer serializer = new JSONSerializer();

    @Test
    public void theSignInAnswerFillsAnAccountByFieldTypeAndAbsentKeysStayNull() throws Exception {
        Store.User user = new Store().addUser("13900000001", "credential");
        user.sex = 2;
        // A millisecond timestamp that must come back unchanged as a Long.
        user.birthday = 631152000000L;
        user.money = 12.5;
        // As it comes over the wire: 0.0 is written as 0, and some numbers come as text.
        JSONObject data = new JSONObject(user.toJson().put("token", "t1").put("phoneBindStatus", "1")
                .put("age", "").put("characterScore", JSONObject.NULL).put("password", "from the server").toString());

        // The keys differ from the getter names (phoneBindStatus is read by getBindedPhone,
        // characterScore by getCreditScore), so the mapping follows the keys the model declares.
        Account account = serializer.deSerialize(data, Account.class);

        assertEquals("1", account.getId());
        assertEquals("13900000001", account.getPhone());
        assertEquals("t1", account.getToken());
        assertEquals(Integer.valueOf(2), account.getSex());
        assertEquals(Long.valueOf(631152000000L), account.getBirthday());
        assertEquals(Double.valueOf(12.5), account.getBalance());
        // Deposit arrives as the integer 0 and still becomes Double 0.0.
        assertEquals(Double.valueOf(0), account.getDeposit());
        // The text "1" becomes Integer 1.
        assertEquals(Integer.valueOf(1), account.getBindedPhone());
        // Empty text yields null rather than failing the parse.
        assertNull(account.getAge());
        assertNull(account.getCreditScore());
        assertNull(account.getHeader());
        assertNull("a field that is not serialized is not read", account.getPassword());

        // Non-numeric text for an Integer field throws instead of leaving the field null.
        try {
            serializer.deSerialize(new JSONObject().put("sex", "女"), Account.class);
            fail("text that is no number went into an Integer");
        } catch (JSONSerializingException expected) {
        }
    }

    @Test
    public void aPreviewsDeliveryTypesListCrossesItsParcelAsJSONText() throws Exception {
        JSONObject data = new JSONObject("{\"bookDriftId\":\"9\",\"bookMoney\":2,\"distance\":350,\"distribution\":["
                + "{\"id\":\"1\",\"name\":\"我去取\",\"distributionMoney\":0},"
                + "{\"id\":\"2\",\"name\":\"配送\",\"message\":\"超出范围\",\"distributionMoney\":8.5,\"status\":2}]}");
        // The top-level call maps the scalar keys; the distribution array is mapped in a separate
        // call with the element class and appended to the preview's list.
        OrderBookDealPre preview = serializer.deSerialize(data, OrderBookDealPre.class);
        List<OrderBookDealPre.DeliverType> types = serializer.deSerialize(data.getJSONArray("distribution"),
                OrderBookDealPre.DeliverType.class);
        preview.getDeliverType().addAll(types);

        Parcel parcel = Parcel.obtain();
        preview.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start; without this it would
        // read past the written data.
        parcel.setDataPosition(0);
        OrderBookDealPre copy = OrderBookDealPre.CREATOR.createFromParcel(parcel);

        // The distance key surfaces as getBookDistance, and 350 must survive the parcel.
        assertEquals(Integer.valueOf(350), copy.getBookDistance());
        List<OrderBookDealPre.DeliverType> copied = copy.getDeliverType();
        assertEquals(2, copied.size());
        assertEquals("我去取", copied.get(0).getName());
        assertEquals(Double.valueOf(0), copied.get(0).getPrice());
        // The first delivery type has no status key, and it still counts as choosable.
        assertTrue("no status is selectable", copied.get(0).isChoseStatus());
        assertEquals("超出范围", copied.get(1).getMessage());
        assertEquals(Double.valueOf(8.5), copied.get(1).getPrice());
        assertEquals(Integer.valueOf(2), copied.get(1).getStatus());
    }
}
