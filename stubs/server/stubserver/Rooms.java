package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import stubserver.Store.User;

/**
 * Book room actions. A room is the room fields of its user (name, description, address, cover, place); a user
 * whose room has no name has not set one up yet, and the room reads as empty.
 */
class Rooms {

    Rooms(StubServer server) {
        Store store = server.store;
        server.register("app/baseUser/getBookHomeInfo", call -> {
            call.user();
            String id = call.param("userId");
            User owner = id == null ? call.user() : store.users.get(id);
            if (owner == null) {
                throw new StubServer.Refusal("用户不存在");
            }
            return call.ok().put("data", json(owner));
        });
        server.register("app/baseUser/editBaseUserBookHomeImg", call -> {
            User user = call.user();
            List<byte[]> files = call.files.get("bookHomeImg");
            if (files == null || files.isEmpty() || files.get(0).length == 0) {
                throw new StubServer.Refusal("请选择书房的封面相片");
            }
            user.roomImg = store.saveImage(files.get(0));
            return call.ok("书房封面已更新").put("data", new JSONObject().put("imgUrl", user.roomImg));
        });
    }

    /** A user's room as BookRoom reads it: empty while the room isn't set up. */
    static JSONObject json(User user) throws JSONException {
        return new JSONObject().put("bookHomeName", user.roomName).put("bookHomeDesc", user.roomDesc)
                .put("bookHomeAddress", user.roomAddress).put("bookHomeImg", user.roomImg)
                .put("longitude", user.longitude).put("latitude", user.latitude);
    }
}
