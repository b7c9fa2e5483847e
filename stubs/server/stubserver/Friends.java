package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store.User;

/**
 * Friend actions: friend requests (from the search by phone and from a book owner's page alike), their answer,
 * the friendships that an accepted request makes both ways, and their deletion. {@link #areFriends} tells the
 * other areas (a user's or an owner's page) whether two users are friends.
 */
class Friends {

    /** A friend request: status 0 waiting, 1 accepted, 2 rejected. */
    static class Apply {
        String id;
        User from;
        User to;
        String remark;
        int status;
    }

    /** One side of a friendship: user's friend, with the note of the request when user received it. */
    static class Friendship {
        String id;
        User user;
        User friend;
        String remark;
    }

    final List<Apply> applies = new ArrayList<>();
    final List<Friendship> friendships = new ArrayList<>();

    Friends(StubServer server) {
        Store store = server.store;
        server.register("app/friend/applyAddFriend", call -> {
            User user = Money.own(call, "userId");
            User friend = store.users.get(call.required("friendUserId", "请选择要添加的书友"));
            if (friend == null) {
                throw new StubServer.Refusal("该用户不存在");
            }
            if (friend == user) {
                throw new StubServer.Refusal("不能添加自己为书友");
            }
            if (areFriends(user, friend)) {
                throw new StubServer.Refusal("TA已经是你的书友");
            }
            for (Apply apply : applies) {
                if (apply.from == user && apply.to == friend && apply.status == 0) {
                    throw new StubServer.Refusal("已经申请过了,请等待对方同意");
                }
            }
            Apply apply = new Apply();
            apply.id = store.nextId();
            apply.from = user;
            apply.to = friend;
            apply.remark = call.param("remark");
            applies.add(apply);
            return call.ok("申请已发送");
        });
        server.register("app/friend/getMyFriendApply", call -> {
            User user = Money.own(call, "userId");
            JSONArray list = new JSONArray();
            for (Apply apply : applies) {
                if (apply.to == user && apply.status == 0) {
                    list.put(new JSONObject().put("id", apply.id).put("friendId", apply.from.id)
                            .put("friendName", apply.from.name).put("friendHeadImg", apply.from.headImg)
                            .put("remark", apply.remark).put("userPhone", apply.from.phone));
                }
            }
            return call.ok().put("data", new JSONObject().put("myFriendApplyList", list));
        });
        server.register("app/friend/operationApplyFrient", call -> {
            User user = call.user();
            String id = call.required("id", "申请不存在");
            Apply apply = null;
            for (Apply a : applies) {
                if (a.id.equals(id) && a.to == user) {
                    apply = a;
                }
            }
            if (apply == null) {
                throw new StubServer.Refusal("申请不存在");
            }
            if (apply.status != 0) {
                throw new StubServer.Refusal("该申请已处理");
            }
            Integer type = call.intParam("type");
            if (type == null || type < 1 || type > 2) {
                throw new StubServer.Refusal("操作类型不正确");
            }
            apply.status = type;
            if (type == 2) {
                return call.ok("已拒绝");
            }
            if (!areFriends(user, apply.from)) {
                befriend(store, user, apply.from, apply.remark);
                befriend(store, apply.from, user, null);
            }
            return call.ok("已添加为书友");
        });
        server.register("app/friend/getMyFriendList", call -> {
            User user = Money.own(call, "userId");
            JSONArray list = new JSONArray();
            for (Friendship f : friendships) {
                if (f.user == user) {
                    list.put(new JSONObject().put("id", f.id).put("friendId", f.friend.id).put("friendName", f.friend.name)
                            .put("friendHeadImg", f.friend.headImg).put("friendUserPhone", f.friend.phone)
                            .put("userPhone", f.friend.phone).put("remark", f.remark));
                }
            }
            return call.ok().put("data", new JSONObject().put("myFriendList", list));
        });
        server.register("app/friend/delMyFriend", call -> {
            User user = Money.own(call, "userId");
            String id = call.required("id", "书友不存在");
            Friendship friendship = null;
            for (Friendship f : friendships) {
                if (f.id.equals(id) && f.user == user) {
                    friendship = f;
                }
            }
            if (friendship == null) {
                throw new StubServer.Refusal("书友不存在");
            }
            User friend = friendship.friend;
            friendships.removeIf(f -> f.user == user && f.friend == friend || f.user == friend && f.friend == user);
            return call.ok("删除成功");
        });
    }

    boolean areFriends(User a, User b) {
        for (Friendship f : friendships) {
            if (f.user == a && f.friend == b) {
                return true;
            }
        }
        return false;
    }

    private void befriend(Store store, User user, User friend, String remark) {
        Friendship friendship = new Friendship();
        friendship.id = store.nextId();
        friendship.user = user;
        friendship.friend = friend;
        friendship.remark = remark;
        friendships.add(friendship);
    }
}
