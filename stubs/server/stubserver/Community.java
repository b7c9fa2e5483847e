package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Books.Title;
import stubserver.Store.User;

/**
 * Book bar actions: reviews of a book keyed by its ISBN, replies to them, likes, deletion by their authors, the
 * hot feed and a user's reviews; and the server's own book lists, whose pages it serves itself.
 */
class Community {

    static class Comment {
        String id, isbn, content;
        User user;
        long time;
        final Set<User> likes = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        String id, content;
        Comment comment;
        User user, to;
        long time;
    }

    /** A book list of the editors: its page lies at path on the server. */
    static class BookList {
        String id, title, remark, path;
        long time;
    }

    final StubServer server;
    final List<Comment> comments = new ArrayList<>();
    final List<BookList> bookLists = new ArrayList<>();

    Community(StubServer server) {
        this.server = server;
        Store store = server.store;
        bookList(store, "一个人的阅读史:十本改变我们的书", "从经典小说到科普读物,编辑部为你挑选的入门书单。", "<li>《百年孤独》</li><li>《红楼梦》</li><li>《时间简史》</li>");
        bookList(store, "开学季:教材教辅漂流指南", "用过的课本不要丢,让它漂到下一个同学手里。", "<li>在书房里添加课本</li><li>设为飘流书</li><li>等待借阅</li>");
        server.register("app/bookBar/getBookBarInfo", call -> {
            call.user();
            Title title = server.books.title(call.param("bookIsbn"));
            if (title == null) {
                throw new StubServer.Refusal("暂未收录该图书");
            }
            return call.ok().put("data", server.books.json(title));
        });
        server.register("app/bookBar/getBookBarComment", call -> {
            User user = call.user();
            List<Comment> list = new ArrayList<>();
            for (Comment comment : newest()) {
                if (comment.isbn.equals(call.param("bookIsbn"))) {
                    list.add(comment);
                }
            }
            return page(call, user, list);
        });
        server.register("app/bookBar/getMyBookBarComment", call -> {
            User user = Money.own(call, "userId");
            String top = call.param("topCommentId");
            List<Comment> list = new ArrayList<>();
            for (Comment comment : newest()) {
                if (top == null ? comment.user == user : comment.id.equals(top)) {
                    list.add(comment);
                }
            }
            return page(call, user, list);
        });
        server.register("app/bookBar/bookBarComment", call -> {
            User user = call.user();
            if (Integer.valueOf(2).equals(call.intParam("type"))) {
                Comment comment = comment(call.param("topCommentId"));
                Reply reply = new Reply();
                reply.to = store.users.get(call.required("byReplyUserId", "请选择要回复的人"));
                reply.content = text(call, "replyContent", "回复内容不能为空");
                if (reply.to == null) {
                    throw new StubServer.Refusal("该用户不存在");
                }
                reply.id = store.nextId();
                reply.comment = comment;
                reply.user = user;
                reply.time = System.currentTimeMillis();
                comment.replies.add(reply);
                return call.ok("回复成功").put("data", new JSONObject().put("replyId", reply.id));
            }
            Title title = server.books.title(call.param("bookIsbn"));
            if (title == null) {
                throw new StubServer.Refusal("暂未收录该图书");
            }
            Comment comment = new Comment();
            comment.content = text(call, "commentContent", "评论的内容不能为空");
            comment.id = store.nextId();
            comment.isbn = title.isbn;
            comment.user = user;
            comment.time = System.currentTimeMillis();
            comments.add(comment);
            return call.ok("书评发表成功").put("data", new JSONObject().put("commentId", comment.id));
        });
        // A like, or the like taken back when the user has given it already.
        server.register("app/bookBar/praiseOrCancelBookBarComment", call -> {
            User user = call.user();
            Comment comment = comment(call.param("commentId"));
            if (comment.likes.remove(user)) {
                return call.ok("已取消点赞");
            }
            comment.likes.add(user);
            return call.ok("点赞成功");
        });
        server.register("app/bookBar/deleteBookBarComment", call -> {
            Comment comment = comment(call.param("topCommentId"));
            if (comment.user != call.user()) {
                throw new StubServer.Refusal("只能删除自己的书评");
            }
            comments.remove(comment);
            return call.ok("书评已删除");
        });
        server.register("app/bookBar/deleteBookBarReplyContent", call -> {
            User user = call.user();
            for (Comment comment : comments) {
                for (Reply reply : comment.replies) {
                    if (reply.id.equals(call.param("replyId"))) {
                        if (reply.user != user) {
                            throw new StubServer.Refusal("只能删除自己的回复");
                        }
                        comment.replies.remove(reply);
                        return call.ok("回复已删除");
                    }
                }
            }
            throw new StubServer.Refusal("该回复不存在");
        });
        // The titles with reviews, the most active first (reviews, replies and likes), each with its reviews,
        // the most liked first.
        server.register("app/bookBar/getHotComment", call -> {
            User user = call.user();
            List<String> isbns = new ArrayList<>();
            for (Comment comment : newest()) {
                if (!isbns.contains(comment.isbn)) {
                    isbns.add(comment.isbn);
                }
            }
            isbns.sort(Comparator.comparing(isbn -> -activity(isbn)));
            JSONArray list = new JSONArray();
            for (String isbn : Discovery.page(call, isbns)) {
                Title title = server.books.title(isbn);
                JSONArray top = new JSONArray();
                int likes = 0, count = 0;
                List<Comment> reviews = newest();
                reviews.sort(Comparator.comparing(comment -> -comment.likes.size()));
                for (Comment comment : reviews) {
                    if (comment.isbn.equals(isbn)) {
                        top.put(json(user, comment));
                        likes += comment.likes.size();
                        count++;
                    }
                }
                list.put(new JSONObject().put("bookIsbn", isbn).put("bookName", title.name).put("bookCover", title.cover)
                        .put("bookSummary", title.synopsis).put("praiseNum", likes).put("commentNum", count)
                        .put("commentList", top));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        // The latest reviewer of a title; none yet gives empty data.
        server.register("app/bookBar/getOldCommentUser", call -> {
            call.user();
            for (Comment comment : newest()) {
                if (comment.isbn.equals(call.param("isbn"))) {
                    return call.ok().put("data", new JSONObject().put("userId", comment.user.id)
                            .put("userName", comment.user.name).put("headImg", comment.user.headImg));
                }
            }
            return call.ok().put("data", new JSONObject());
        });
        server.register("app/bookList/getBookListList", call -> {
            call.user();
            JSONArray list = new JSONArray();
            List<BookList> lists = new ArrayList<>(bookLists);
            lists.sort(Comparator.comparing(bookList -> -bookList.time));
            for (BookList bookList : Discovery.page(call, lists)) {
                list.put(new JSONObject().put("bookListId", bookList.id).put("title", bookList.title)
                        .put("remark", bookList.remark).put("createTime", bookList.time)
                        .put("url", "http://www.server.example:80" + bookList.path));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
    }

    /** An editors' book list, its page served at /booklist/id.html. */
    private void bookList(Store store, String title, String remark, String items) {
        BookList bookList = new BookList();
        bookList.id = store.nextId();
        bookList.title = title;
        bookList.remark = remark;
        bookList.path = "/booklist/" + bookList.id + ".html";
        bookList.time = System.currentTimeMillis() - 86400000L * bookLists.size();
        store.files.put(bookList.path, String.format("<html><head><meta charset=\"utf-8\"><title>%1$s</title></head>"
                + "<body><h1>%1$s</h1><p>%2$s</p><ul>%3$s</ul></body></html>", title, remark, items)
                .getBytes(StandardCharsets.UTF_8));
        bookLists.add(bookList);
    }

    /** The parameter's text, trimmed; refused with msg when there is none. */
    private static String text(Call call, String name, String msg) {
        String text = call.required(name, msg).trim();
        if (text.isEmpty()) {
            throw new StubServer.Refusal(msg);
        }
        return text;
    }

    private List<Comment> newest() {
        List<Comment> list = new ArrayList<>(comments);
        java.util.Collections.reverse(list);
        return list;
    }

    private int activity(String isbn) {
        int count = 0;
        for (Comment comment : comments) {
            count += comment.isbn.equals(isbn) ? 1 + comment.replies.size() + comment.likes.size() : 0;
        }
        return count;
    }

    private Comment comment(String id) {
        for (Comment comment : comments) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        throw new StubServer.Refusal("该书评不存在");
    }

    private JSONObject page(Call call, User user, List<Comment> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Comment comment : Discovery.page(call, list)) {
            array.put(json(user, comment));
        }
        return call.ok().put("data", new JSONObject().put("mainCommentList", array));
    }

    /** A review as Comment reads it, with the book's name and cover, whether the user likes it, its replies. */
    private JSONObject json(User user, Comment comment) throws JSONException {
        JSONArray replies = new JSONArray();
        for (Reply reply : comment.replies) {
            replies.put(new JSONObject().put("replyId", reply.id).put("topCommentId", comment.id)
                    .put("replyUserId", reply.user.id).put("replyUserName", reply.user.name)
                    .put("replyHeadImg", reply.user.headImg).put("byReplyUserId", reply.to.id)
                    .put("byReplyUserName", reply.to.name).put("byReplyHeadImg", reply.to.headImg)
                    .put("replyContent", reply.content).put("createTime", reply.time));
        }
        Title title = server.books.title(comment.isbn);
        return new JSONObject().put("id", comment.id).put("commentUserId", comment.user.id)
                .put("userName", comment.user.name).put("headImg", comment.user.headImg)
                .put("commentContent", comment.content).put("createTime", comment.time)
                .put("praiseNum", comment.likes.size()).put("commentNum", comment.replies.size())
                .put("isPraise", comment.likes.contains(user) ? 1 : 2).put("bookIsbn", comment.isbn)
                .put("bookName", title.name).put("bookCover", title.cover).put("replyList", replies);
    }
}
