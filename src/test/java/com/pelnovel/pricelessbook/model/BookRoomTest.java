/*
 * Builds a user in a fresh stub store, writes it out as JSON the way the server would, and reads
 * it back as a BookRoom with the framework's JSONSerializer. The room counts as set up only once a
 * non-empty name is present. From then on it carries the address and coordinates exactly as given.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's book room read from the user's profile as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class BookRoomTest {

    @Test
    public void aRoomIsSetUpOnceTheServerSendsItsName() throws Exception {
        Store.User user = new Store().addUser("13900000001", "credential");
        assertFalse(read(user).isInitialized());

        // An empty string must still read as no room, just like the missing name before it.
        user.roomName = "";
        assertFalse("an empty name is no room", read(user).isInitialized());

        user.roomName = "小书房";
        user.roomAddress = "北京市海淀区";
        user.longitude = 116.3;
        user.latitude = 40.0;
        BookRoom room = read(user);
        assertTrue(room.isInitialized());
        assertEquals("小书房", room.getName());
        assertEquals("北京市海淀区", room.getAddress());
        // The coordinates come back as Double objects, so the expected values are boxed for
        // assertEquals.
        assertEquals(Double.valueOf(116.3), room.getLongitude());
        assertEquals(Double.valueOf(40), room.getLatitude());
    }

    private static BookRoom read(Store.User user) throws Exception {
        // Going through a string gives the serializer a freshly parsed JSONObject, the same shape
        // a parsed response would have.
        return new JSONSerializer().deSerialize(new JSONObject(user.toJson().toString()), BookRoom.class);
    }
}
