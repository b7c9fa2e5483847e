package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Books.Category;
import stubserver.Books.Copy;
import stubserver.Books.Offer;
import stubserver.Books.Title;
import stubserver.Store.User;

/**
 * Discovery actions: floating books, the holders of a book, book rooms and an owner's floating books near a point.
 * A copy in circulation is one with an offer that isn't sold; it is where its holder's room is, and its distance is
 * the great-circle distance in metres from the lng/lat of the call (none without them, or without the room's place).
 * Lists run nearest first, those without a distance last, and are paged by startCount/countLength.
 */
class Discovery {

    private static final double EARTH_RADIUS = 6371000;

    final StubServer server;
    final Store store;

    Discovery(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.register("app/periphery/getEducationTitle", call -> {
            call.user();
            return call.ok().put("data", new JSONObject().put("title", "教材教辅 · 身边的课本和考试用书"));
        });
        server.register("app/periphery/getPeripheryDriftBookList", call ->
                titles(call, "PeripheryDriftBookList", offer -> matches(offer, call.param("serachVal"))));
        server.register("app/periphery/getPeripherySerachBookByCategoryList", call ->
                titles(call, "PeripherySerachBookByCategoryList", offer -> true));
        server.register("app/periphery/getPeripheryEducation", call -> titles(call, "list", offer -> {
            Category category = server.books.category(offer.copy.categoryId);
            return category != null && category.education;
        }));
        server.register("app/periphery/getPeripheryBookHaveUserList", call -> {
            call.user();
            Copy seen = server.books.copy(call.param("bookId"));
            if (seen == null) {
                throw new StubServer.Refusal("该书不存在");
            }
            Integer status = call.intParam("status"), deposit = call.intParam("isDeposit");
            Integer rent = call.intParam("bookMoneySatus"), sex = call.intParam("sexCondition");
            int floating = 0, reading = 0;
            List<Offer> holders = new ArrayList<>();
            for (Offer offer : circulating()) {
                if (offer.copy.title != seen.title) {
                    continue;
                }
                floating += offer.status == Books.FLOATING ? 1 : 0;
                reading += offer.status == Books.FLOATING ? 0 : 1;
                if ((status == null || (status == 1) == (offer.status == Books.FLOATING))
                        && (deposit == null || (deposit == 1) == (offer.deposit > 0))
                        && (rent == null || (rent == 1) == (offer.rent > 0))
                        && (sex == null || sex == offer.sexCondition)) {
                    holders.add(offer);
                }
            }
            JSONArray list = new JSONArray();
            for (Offer offer : page(call, nearest(call, holders))) {
                list.put(row(call, offer));
            }
            return call.ok().put("data", new JSONObject().put("bookInfo", new JSONObject().put("id", seen.id)
                    .put("bookCover", seen.cover()).put("bookName", seen.title.name)
                    .put("drift", floating).put("notDrift", reading).put("HaveUserList", list)));
        });
        server.register("app/periphery/getUserDriftBookList", call -> {
            call.user();
            User owner = store.users.get(call.required("userId", "用户不存在"));
            JSONArray list = new JSONArray();
            for (Offer offer : nearest(call, owned(owner))) {
                list.put(row(call, offer).put("bookSynopsis", offer.copy.title.synopsis).put("status", offer.status));
            }
            return call.ok().put("data", new JSONObject().put("userDriftBookList", list));
        });
        server.register("app/periphery/getPeripheryBookHomeList", call -> {
            call.user();
            String name = call.param("bookHomeName");
            List<User> rooms = new ArrayList<>();
            for (User user : store.users.values()) {
                if (user.roomName != null && (name == null || user.roomName.contains(name.trim()))) {
                    rooms.add(user);
                }
            }
            rooms.sort(Comparator.comparing(user -> distance(call, user), Comparator.nullsLast(Comparator.naturalOrder())));
            JSONArray list = new JSONArray();
            for (User user : page(call, rooms)) {
                int count = 0;
                for (Copy copy : server.books.copies()) {
                    count += copy.ownerId.equals(user.id) ? 1 : 0;
                }
                list.put(Rooms.json(user).put("id", user.id).put("username", user.name).put("bookCount", count)
                        .put("distance", distance(call, user)));
            }
            return call.ok().put("data", new JSONObject().put("PeripheryBookHomeList", list));
        });
        // One copy as its holder has it: the holder's room and profile, and whether the caller can borrow it now
        // (else reserve it) or buy it.
        server.register("app/book/getNowUserBookInFoByBookId", call -> {
            User caller = call.user();
            Copy copy = server.books.copy(call.param("bookId"));
            if (copy == null || copy.offer == null || copy.offer.status == Books.SOLD) {
                throw new StubServer.Refusal("该书没有在漂流");
            }
            Offer offer = copy.offer;
            User holder = store.users.get(offer.holderId);
            JSONArray shared = new JSONArray();
            for (Offer other : server.books.offers()) {
                if (other.holderId.equals(holder.id) && Orders.available(other)) {
                    shared.put(new JSONObject().put("bookName", other.copy.title.name));
                }
            }
            JSONArray snapshots = new JSONArray();
            for (String path : copy.snapshots) {
                snapshots.put(new JSONObject().put("imgUrl", path));
            }
            // borrow now when the copy waits for a reader and the caller heads its reservation queue, or none waits
            List<Orders.Reservation> queue = server.orders.queue(copy);
            boolean mayBorrow = Orders.available(offer) && (queue.isEmpty() || queue.get(0).user == caller);
            return call.ok().put("data", Rooms.json(holder).put("isFriend", server.friends.areFriends(caller, holder) ? 1 : 2)
                    .put("isBuy", offer.forSale() && holder.id.equals(copy.ownerId) ? 1 : 2).put("borrowStatus", mayBorrow ? 1 : 2)
                    .put("bookDriftId", offer.id).put("bookStatus", Orders.available(offer) ? 1 : 2).put("bookName", copy.title.name)
                    .put("userName", holder.name).put("headImg", holder.headImg).put("sex", holder.sex)
                    .put("greeting", holder.greeting).put("integral", holder.integral).put("driftBookList", shared)
                    .put("snapshot", snapshots));
        });
    }

    /** The offers in circulation: floating (可借) or out with a reader or buyer (在读), not sold. */
    private List<Offer> circulating() {
        List<Offer> list = new ArrayList<>();
        for (Offer offer : server.books.offers()) {
            if (offer.status != Books.SOLD) {
                list.add(offer);
            }
        }
        return list;
    }

    /** The user's own copies in circulation. */
    private List<Offer> owned(User owner) {
        List<Offer> list = new ArrayList<>();
        for (Offer offer : circulating()) {
            if (owner != null && offer.copy.ownerId.equals(owner.id)) {
                list.add(offer);
            }
        }
        return list;
    }

    /**
     * One row per title of the circulating copies that pass the filter and the call's categoryId (a top category
     * or a sub-category): the nearest copy's book keys, its id as bookId, its holder as id, the copies as bookNum.
     */
    private JSONObject titles(Call call, String key, Predicate<Offer> filter) throws JSONException {
        call.user();
        Integer categoryId = call.intParam("categoryId");
        Map<Title, List<Offer>> titles = new LinkedHashMap<>();
        for (Offer offer : nearest(call, circulating())) {
            Category category = server.books.category(offer.copy.categoryId);
            if (filter.test(offer) && (categoryId == null
                    || category != null && (category.id == categoryId || category.parentId == categoryId))) {
                titles.computeIfAbsent(offer.copy.title, title -> new ArrayList<>()).add(offer);
            }
        }
        JSONArray list = new JSONArray();
        for (List<Offer> offers : page(call, new ArrayList<>(titles.values()))) {
            Offer nearest = offers.get(0);
            list.put(server.books.json(nearest.copy).put("bookId", nearest.copy.id).put("id", nearest.holderId)
                    .put("bookNum", offers.size()).put("distance", distance(call, store.users.get(nearest.holderId))));
        }
        return call.ok().put("data", new JSONObject().put(key, list));
    }

    /** Whether the copy's title has the keyword in its name, author or ISBN; any copy without a keyword. */
    private static boolean matches(Offer offer, String keyword) {
        if (keyword == null) {
            return true;
        }
        String key = keyword.trim().toLowerCase();
        for (String text : new String[] {offer.copy.title.name, offer.copy.title.author, offer.copy.title.isbn}) {
            if (text != null && text.toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** A copy with its offer's terms, as PersonBookFloating reads it: the holder, the copy, the distance. */
    private JSONObject row(Call call, Offer offer) throws JSONException {
        User holder = store.users.get(offer.holderId);
        return new JSONObject().put("userId", holder.id).put("userName", holder.name).put("headImg", holder.headImg)
                .put("bookId", offer.copy.id).put("bookName", offer.copy.title.name).put("bookCover", offer.copy.cover())
                .put("bookStatus", offer.status == Books.FLOATING ? 1 : 2).put("deadlineDay", offer.deadlineDay)
                .put("isBuy", offer.forSale() ? 1 : 2).put("isDeposit", offer.deposit > 0 ? 1 : 2)
                .put("deposit", offer.deposit).put("bookMoney", offer.rent).put("sexCondition", offer.sexCondition)
                .put("buyMoney", offer.buyMoney).put("distance", distance(call, holder));
    }

    /** The offers sorted by their distance from the call's point, nearest first; stable among equals. */
    private List<Offer> nearest(Call call, List<Offer> offers) {
        List<Offer> list = new ArrayList<>(offers);
        list.sort(Comparator.comparing(offer -> distance(call, store.users.get(offer.holderId)),
                Comparator.nullsLast(Comparator.naturalOrder())));
        return list;
    }

    /** The page of the list that startCount and countLength ask for. */
    static <T> List<T> page(Call call, List<T> list) {
        int start = Math.max(0, call.intParam("startCount") == null ? 0 : call.intParam("startCount"));
        long length = call.intParam("countLength") == null ? list.size() : Math.max(0, call.intParam("countLength"));
        return list.subList(Math.min(start, list.size()), (int) Math.min(list.size(), start + length));
    }

    /** Metres from the call's lng/lat to the user's room; null when either place is unknown. */
    static Long distance(Call call, User user) {
        Double lng = call.doubleParam("lng"), lat = call.doubleParam("lat");
        if (lng == null || lat == null || user == null || user.longitude == null || user.latitude == null) {
            return null;
        }
        double dLat = Math.toRadians(user.latitude - lat), dLng = Math.toRadians(user.longitude - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(user.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
    }
}
