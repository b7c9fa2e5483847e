/*
 * Stores accounts built from JSON through one SQLPersister and reads them through a second one on
 * the same application. It checks the order by last_update_date, that persisting an existing id
 * replaces its row, lookup by phone and by id, and that each deserialized field survives the round
 * trip.
 */
package com.dalvoro.frameworkxt.android.model;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.pelnovel.pricelessbook.model.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The signed-in accounts as the sign-in and start screens keep and find them. */
@RunWith(RobolectricTestRunner.class)
public class SQLPersisterTest {

    @Test
    public void accountsAreKeptByIdAndFoundByPhoneAndNewestFirst() throws Exception {
        SQLPersister signIn = new SQLPersister(RuntimeEnvironment.getApplication());
        Account older = signedIn("1", "13900000001", "p1");
        // The pause gives the two accounts different dates. They are stored newer first, so the
        // newest-first result comes from the sort and not from insertion order.
        Thread.sleep(5);
        Account newer = signedIn("2", "13900000002", "p2");
        signIn.persister(newer);
        signIn.persister(older);

        // Another screen opens the database on its own.
        SQLPersister start = new SQLPersister(RuntimeEnvironment.getApplication());
        List<Account> byDate = start.get(Account.class, null, null, null, null, null, "last_update_date DESC", null);
        assertEquals("2", byDate.get(0).getId());
        assertEquals("1", byDate.get(1).getId());

        Thread.sleep(5);
        Account again = signedIn("1", "13900000001", "p3");
        // This account has the same id as older with a later date, so the row count stays 2 and
        // this account moves to the top.
        signIn.persister(again);
        byDate = start.get(Account.class, null, null, null, null, null, "last_update_date DESC", null);
        assertEquals("signing in again replaces the row", 2, byDate.size());
        assertEquals("1", byDate.get(0).getId());

        List<Account> byPhone = start.get(Account.class, null, "phone=?", new String[]{"13900000001"}, null, null, null, null);
        assertEquals(1, byPhone.size());
        Account read = byPhone.get(0);
        // The read row carries the newest password, p3, not p1.
        assertEquals("p3", read.getPassword());
        assertEquals(again.getDate(), read.getDate());
        assertEquals("t1", read.getToken());
        assertEquals(Double.valueOf(12.5), read.getBalance());
        assertEquals(Integer.valueOf(2), read.getSex());
        assertEquals(Long.valueOf(631152000000L), read.getBirthday());
        assertEquals(null, read.getHeader());
        assertEquals("13900000002", start.get("2", Account.class).getPhone());
    }

    private static Account signedIn(String id, String phone, String password) throws Exception {
        // The JSON keys differ from the getters: userPhone feeds getPhone, money feeds getBalance
        // and brithTime feeds getBirthday, as the assertions above show.
        Account account = new JSONSerializer().deSerialize(new JSONObject().put("id", id).put("userPhone", phone)
                .put("token", "t1").put("money", 12.5).put("sex", 2).put("brithTime", 631152000000L), Account.class);
        account.setPassword(password);
        return account;
    }
}
