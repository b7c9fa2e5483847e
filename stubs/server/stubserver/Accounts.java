package stubserver;

import stubserver.Store.User;

/** Account actions (register, codes, sign-in). */
class Accounts {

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
            store.addUser(phone, call.required("password", "请输入密码"));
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
        server.register("app/baseUser/getBaseUserById", call -> {
            call.user();
            User user = store.users.get(call.required("userId", "该用户不存在"));
            if (user == null) {
                throw new StubServer.Refusal("该用户不存在");
            }
            return call.ok().put("data", user.toJson());
        });
        server.register("app/baseUser/getBaseUserByUserPhone", call -> {
            call.user();
            User user = store.userByPhone(call.required("phone", "请输入手机号码"));
            return call.ok().put("data", user == null ? new org.json.JSONObject() : user.toJson());
        });
    }
}
