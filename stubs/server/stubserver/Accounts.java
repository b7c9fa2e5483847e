/*
 * Registers the account handlers on the server, each reading a Call and returning its ok reply or
 * throwing StubServer.Refusal. Sign-up needs an unregistered phone and that phone's code, which
 * store.useCode consumes; the sign-up credential is also kept in imPasswords, which loginToCode
 * returns as "password", and findPassword and updatePassword update it together with the store's
 * password. Profile edits go through self, so only the signed-in user named by userId may change
 * them; a field changes only when the call sends it, and a sent "null" clears it.
 */
package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;

/** Account actions (2.A): register, codes, sign-in and out, passwords, the profile and the avatar. */
class Accounts {

    /**
     * The password of each user's IM account, by user id: the credential given at sign-up, which the server
     * registered the IM account with; loginToCode hands it to the app as "password".
     */
    final Map<String, String> imPasswords = new HashMap<>();

    Accounts(StubServer server) {
        Store store = server.store;
        server.register("register/vailRegPhone", call -> {
            if (store.userByPhone(call.required("userPhone", "请输入手机号码")) != null) {
                throw new StubServer.Refusal("该手机号码已注册");
            }
            return call.ok();
        });
        server.register("register/getVerificationCode", call -> {
            store.newCode(call.required("userPhone", "请输入手机号码"));
            return call.ok("验证码已发送");
        });
        server.register("register/register", call -> {
            String phone = call.required("userPhone", "请输入手机号码");
            if (store.userByPhone(phone) != null) {
                throw new StubServer.Refusal("该手机号码已注册");
            }
            if (!store.useCode(phone, call.param("code"))) {
                throw new StubServer.Refusal("验证码不正确");
            }
            String credential = call.required("password", "请输入密码");
            imPasswords.put(store.addUser(phone, credential).id, credential);
            return call.ok("注册成功");
        });
        server.register("login/loginToPassWord", call -> {
            User user = store.userByPhone(call.required("userPhone", "请输入手机号码"));
            if (user == null || !store.checkPassword(user, call.param("password"))) {
                throw new StubServer.Refusal("手机号码或密码不正确");
            }
            store.signIn(user);
            return call.ok().put("data", user.toJson().put("token", user.token));
        });
        server.register("login/loginToCode", call -> {
            User user = byCode(store, call);
            store.signIn(user);
            return call.ok().put("data", user.toJson().put("token", user.token).put("password", imPasswords.get(user.id)));
        });
        server.register("register/findPassword", call -> {
            User user = byCode(store, call);
            String credential = call.required("password", "请输入新密码");
            store.setPassword(user, credential);
            imPasswords.put(user.id, credential);
            return call.ok("密码已重置");
        });
        server.register("app/cancellation/cancellation", call -> {
            call.user().token = null;
            return call.ok();
        });
        server.register("app/baseUser/getBaseUserById", call -> {
            call.user();
            User user = store.users.get(call.required("userId", "请指定用户"));
            if (user == null) {
                throw new StubServer.Refusal("用户不存在");
            }
            return call.ok().put("data", user.toJson().put("bookNum", server.rankings.bookNum(user)));
        });
        server.register("app/baseUser/getBaseUserByUserPhone", call -> {
            call.user();
            User user = store.userByPhone(call.required("phone", "请输入手机号码"));
            return call.ok().put("data", user == null ? new JSONObject() : user.toJson());
        });
        server.register("app/baseUser/editBaseUserInfO", call -> {
            User user = self(call);
            if (call.params.containsKey("userName")) {
                user.name = raw(call, "userName");
            }
            if (call.params.containsKey("sex")) {
                user.sex = call.intParam("sex");
            }
            if (call.params.containsKey("brithTime")) {
                user.birthday = call.longParam("brithTime");
            }
            if (call.params.containsKey("greeting")) {
                user.greeting = raw(call, "greeting");
            }
            if (call.params.containsKey("bookHomeName")) {
                user.roomName = raw(call, "bookHomeName");
            }
            if (call.params.containsKey("bookHomeDesc")) {
                user.roomDesc = raw(call, "bookHomeDesc");
            }
            if (call.params.containsKey("bookHomeAddress")) {
                user.roomAddress = raw(call, "bookHomeAddress");
            }
            if (call.params.containsKey("longitude")) {
                user.longitude = call.doubleParam("longitude");
                user.latitude = call.doubleParam("latitude");
            }
            List<byte[]> image = call.files.get("bookHomeImg");
            if (image != null) {
                user.roomImg = store.saveImage(image.get(0));
            }
            return call.ok("修改成功");
        });
        server.register("app/baseUser/updatePassword", call -> {
            User user = self(call);
            if (!store.checkPassword(user, call.param("oldPassword"))) {
                throw new StubServer.Refusal("原密码不正确");
            }
            String credential = call.required("newPassword", "请输入新密码");
            store.setPassword(user, credential);
            imPasswords.put(user.id, credential);
            return call.ok("密码修改成功");
        });
        server.register("app/baseUser/updateHeadImg", call -> {
            User user = self(call);
            List<byte[]> image = call.files.get("file");
            if (image == null) {
                throw new StubServer.Refusal("请选择头像");
            }
            user.headImg = store.saveImage(image.get(0));
            return call.ok("头像已更新").put("data", new JSONObject().put("headImg", user.headImg));
        });
    }

    /** The user of the phone whose last code the call carries; the code is used up. */
    private static User byCode(Store store, Call call) {
        String phone = call.required("userPhone", "请输入手机号码");
        User user = store.userByPhone(phone);
        if (user == null) {
            throw new StubServer.Refusal("该手机号码未注册");
        }
        if (!store.useCode(phone, call.param("code"))) {
            throw new StubServer.Refusal("验证码不正确");
        }
        return user;
    }

    /** The signed-in user, who must be the one the call's userId names. */
    private static User self(Call call) {
        User user = call.user();
        if (!user.id.equals(call.param("userId"))) {
            throw new StubServer.Refusal("无权修改其他用户的信息");
        }
        return user;
    }

    /** A text field as sent, empty included; null when the app sent a null value. */
    private static String raw(Call call, String name) {
        String value = call.params.get(name).get(0);
        return "null".equals(value) ? null : value;
    }
}
