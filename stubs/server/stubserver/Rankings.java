package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import stubserver.Books.Copy;
import stubserver.Books.Title;
import stubserver.Store.User;

/**
 * Rankings (2.O), computed from what users have done: books by how many users want to read them, by how many
 * copies users have, by how many orders their floating copies had; book rooms by how many books they hold. A book
 * row stands for its title and names its oldest copy. Also the text, picture and page of a book's share.
 */
class Rankings {

    final Books books;
    final Store store;

    Rankings(StubServer server) {
        books = server.books;
        store = server.store;
        server.register("app/ranking/wantRead", call -> books(call, books::wantCount));
        server.register("app/ranking/amount", call -> books(call, title -> books.copies(title).size()));
        server.register("app/ranking/borrow", call -> books(call, title -> {
            int orders = 0;
            for (Books.Offer offer : books.offers()) {
                orders += offer.copy.title == title ? offer.orders : 0;
            }
            return orders;
        }));
        server.register("app/ranking/bookHome", call -> {
            List<User> rooms = new ArrayList<>();
            for (User user : store.users.values()) {
                if (user.roomName != null && bookNum(user) > 0) {
                    rooms.add(user);
                }
            }
            rooms.sort(Comparator.comparingInt(user -> -bookNum(user)));
            JSONArray list = new JSONArray();
            for (User user : page(call, rooms)) {
                list.put(Rooms.json(user).put("userId", user.id));
            }
            return call.ok().put("data", new JSONObject().put("rankIngList", list));
        });
        server.register("app/share/getShareInfo", call -> {
            User user = call.user();
            Copy copy = books.copy(call.param("bookId"));
            if (copy == null) {
                throw new StubServer.Refusal("该书不存在");
            }
            String url = "http://www.bookshare.example/book.html?bookId=" + copy.id;
            return call.ok().put("data", new JSONObject().put("url", url)
                    .put("message", String.format("%s 推荐你读《%s》,来飘流书免费借阅 %s", user.name, copy.title.name, url))
                    .put("bookCover", copy.cover() == null ? "" : copy.cover()));
        });
    }

    /** How many books the user has in the room. */
    int bookNum(User user) {
        int count = 0;
        for (Copy copy : books.copies()) {
            count += copy.ownerId.equals(user.id) ? 1 : 0;
        }
        return count;
    }

    /** The titles that score above 0, highest first (the older first among equals), one page of them. */
    private JSONObject books(Call call, ToIntFunction<Title> score) throws Exception {
        Set<Title> titles = new LinkedHashSet<>();
        for (Copy copy : books.copies()) {
            if (score.applyAsInt(copy.title) > 0) {
                titles.add(copy.title);
            }
        }
        List<Title> ranked = new ArrayList<>(titles);
        ranked.sort(Comparator.comparingInt(title -> -score.applyAsInt(title)));
        JSONArray list = new JSONArray();
        for (Title title : page(call, ranked)) {
            Copy copy = books.copies(title).get(0);
            list.put(new JSONObject().put("bookId", copy.id).put("bookName", title.name)
                    .put("bookSynopsis", title.synopsis).put("bookCover", copy.cover()));
        }
        return call.ok().put("data", new JSONObject().put("rankIngList", list));
    }

    /** The rows from startCount, countLength of them (all when it is absent); the caller must be signed in. */
    private static <T> List<T> page(Call call, List<T> rows) {
        call.user();
        int start = Math.max(0, call.intParam("startCount") == null ? 0 : call.intParam("startCount"));
        int length = call.intParam("countLength") == null ? rows.size() : call.intParam("countLength");
        return rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + Math.max(0, length)));
    }
}
