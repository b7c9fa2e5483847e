/*
 * Registers the server's book handlers and keeps their data in memory: a catalog of titles by
 * ISBN, the users' copies, the floating offers, the labels and the want-to-read marks, all in
 * insertion order. Most handlers first check the caller with call.user(), read the call's
 * parameters and uploaded files, and then change these collections. A handler that turns a request
 * down throws StubServer.Refusal with its message, and one that succeeds returns call.ok() with a
 * data object built by the json helpers, where a copy's JSON is its title's JSON with the copy and
 * offer fields added on top. A copy and its offer point at each other through copy.offer and the
 * offers map, so the handlers that drop an offer remove it from both. The catalog only grows
 * through addBook with a real ISBN, so scanCode, addScanBook and batchScanCode refuse any ISBN
 * that addBook has not added yet. myCopy and myLabel limit changes to the caller's own copies and
 * labels.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.User;

/**
 * Book actions: categories, labels, the catalog by ISBN and the owned copies, floating offers set up by their
 * owners, want-to-read. The data model the other areas build on:
 * <ul>
 * <li>{@link Title}: a catalog entry, keyed by ISBN, filled by what users add (a book added by hand without an
 * ISBN, "0" or "无", gets a title of its own outside the catalog);</li>
 * <li>{@link Copy}: a copy a user owns, in the owner's room: its title, sub-category (null = uncategorized),
 * labels, note, own cover and snapshots, read status and floating offer;</li>
 * <li>{@link Category}: the server's fixed two-level tree, the top level flagged education or not;</li>
 * <li>{@link Label}: a user's label, bound to copies of the user's room;</li>
 * <li>{@link Offer}: a copy put up for floating (its id is the bookDriftId): rent, deposit, sale price (-1 = not
 * for sale), deadline days, sex condition, current holder, status, number of orders;</li>
 * <li>{@link WantRead}: a user's want-to-read mark on the copy they saw, with its own read status.</li>
 * </ul>
 * Other areas reach them through server.books: {@link #copy}, {@link #offer}, {@link #offers}, {@link #copies},
 * {@link #title}, {@link #category}, {@link #wantCount}, {@link #json}. A copy is where its holder's room is (the
 * User's longitude and latitude).
 */
class Books {

    /** The app's two-valued flags (isDrift, readStatus, the category's type): 1 yes, 2 no. */
    public static final int YES = 1;
    public static final int NO = 2;
    /** Offer status (getMyBookDriftList's driftStatus): floating; lent; for sale with a buyer pending; shared; sold. */
    public static final int FLOATING = 1, LENT = 2, SALE_PENDING = 3, SHARED = 4, SOLD = 5;

    public static class Title {
        public final String isbn;
        public String name, author, press, synopsis, cover;
        public Long pressTime;
        public Double price;
        public Integer words;

        Title(String isbn) {
            this.isbn = isbn;
        }
    }

    public static class Category {
        public final int id, parentId;
        public final String name, pinyin;
        public final boolean education;

        Category(int id, int parentId, String name, String pinyin, boolean education) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.pinyin = pinyin;
            this.education = education;
        }
    }

    public static class Label {
        public final String id, ownerId;
        public final String name;

        Label(String id, String ownerId, String name) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    public static class Copy {
        public final String id;
        /** The owner; a sold copy goes to its buyer (whose room it joins uncategorized, without labels or offer). */
        public String ownerId;
        public final Title title;
        /** The sub-category, null while uncategorized. */
        public Integer categoryId;
        public final Set<String> labelIds = new LinkedHashSet<>();
        public String remark;
        /** The copy's own cover photo; the title's cover when null. */
        public String cover;
        public final List<String> snapshots = new ArrayList<>();
        public int readStatus = NO;
        /** Renewal charge: 2 charged, 1 free. */
        public int borrowStatus = 1;
        /** The floating offer, null while the copy doesn't float. */
        public Offer offer;

        Copy(String id, String ownerId, Title title) {
            this.id = id;
            this.ownerId = ownerId;
            this.title = title;
        }

        public String cover() {
            return cover != null ? cover : title.cover;
        }

        /** The user who has the copy now: the offer's holder, else the owner. */
        public String holderId() {
            return offer != null ? offer.holderId : ownerId;
        }
    }

    public static class Offer {
        public final String id;
        public final Copy copy;
        public int sexCondition = 3;
        public double rent, deposit, buyMoney = -1;
        public int deadlineDay;
        public String holderId;
        public int status = FLOATING;
        /** Orders created on this offer (driftNum); while there is one, the owner can't withdraw the offer. */
        public int orders;

        Offer(String id, Copy copy) {
            this.id = id;
            this.copy = copy;
            this.holderId = copy.ownerId;
        }

        public boolean forSale() {
            return buyMoney >= 0;
        }
    }

    public static class WantRead {
        public final String userId;
        public final Copy copy;
        public int readStatus = NO;

        WantRead(String userId, Copy copy) {
            this.userId = userId;
            this.copy = copy;
        }
    }

    final Store store;
    /** The catalog, by ISBN. */
    final Map<String, Title> catalog = new LinkedHashMap<>();
    final Map<String, Copy> copies = new LinkedHashMap<>();
    final Map<String, Offer> offers = new LinkedHashMap<>();
    final Map<String, Label> labels = new LinkedHashMap<>();
    final List<WantRead> wantReads = new ArrayList<>();
    final List<Category> categories = Arrays.asList(
            new Category(1, 0, "文学", "wenxue", false),
            new Category(11, 1, "小说", "xiaoshuo", false),
            new Category(12, 1, "诗歌", "shige", false),
            new Category(13, 1, "散文", "sanwen", false),
            new Category(2, 0, "历史", "lishi", false),
            new Category(21, 2, "中国史", "zhongguoshi", false),
            new Category(22, 2, "世界史", "shijieshi", false),
            new Category(3, 0, "科技", "keji", false),
            new Category(31, 3, "计算机", "jisuanji", false),
            new Category(32, 3, "科普", "kepu", false),
            new Category(4, 0, "教材", "jiaocai", true),
            new Category(41, 4, "小学", "xiaoxue", true),
            new Category(42, 4, "中学", "zhongxue", true),
            new Category(43, 4, "大学", "daxue", true),
            new Category(5, 0, "考试", "kaoshi", true),
            new Category(51, 5, "外语", "waiyu", true),
            new Category(52, 5, "考研", "kaoyan", true));

    Books(StubServer server) {
        store = server.store;

        // categories
        server.register("app/bookCategory/getNotEducationBookCategoryParent", call ->
                categories(call, "listEducationBookCategory", c -> c.parentId == 0 && !c.education));
        server.register("app/bookCategory/getEducationBookCategoryParent", call ->
                categories(call, "listEducationBookCategory", c -> c.parentId == 0 && c.education));
        server.register("app/bookCategory/getBookCategoryldren", call -> {
            int parent = call.intParam("parentId") == null ? -1 : call.intParam("parentId");
            return categories(call, "listBookCategory", c -> c.parentId == parent);
        });
        server.register("app/bookCategory/getBaseUserBookCategory", call -> {
            User owner = roomOwner(call);
            return categories(call, "listBaseUserBookCategory", c -> c.parentId == 0 && !room(owner, c.id).isEmpty());
        });
        server.register("app/bookCategory/getBaseUserBookCategoryChildren", call -> {
            JSONArray list = new JSONArray();
            for (Copy copy : room(roomOwner(call), call.intParam("parentId"))) {
                list.put(json(copy).put("categoryName", category(copy.categoryId).name));
            }
            return call.ok().put("data", new JSONObject().put("listBaseUserBookCategoryChildren", list));
        });
        server.register("app/bookCategory/getNotClassifiedBook", call ->
                list(call, "listNotClassifiedBook", room(roomOwner(call), null)));

        // labels
        server.register("app/bookLabel/getUserBookLabel", call -> {
            JSONArray list = new JSONArray();
            for (Label label : labels.values()) {
                if (label.ownerId.equals(call.user().id)) {
                    list.put(json(label));
                }
            }
            return call.ok().put("data", new JSONObject().put("listLabel", list));
        });
        server.register("app/bookLabel/addUserBookLabel", call -> {
            User user = call.user();
            String name = call.required("labelName", "请输入标签名称").trim();
            for (Label label : labels.values()) {
                if (label.ownerId.equals(user.id) && label.name.equals(name)) {
                    throw new StubServer.Refusal("该标签已存在");
                }
            }
            Label label = new Label(store.nextId(), user.id, name);
            labels.put(label.id, label);
            return call.ok("标签已添加");
        });
        // A label in use goes with its bindings; its books stay.
        server.register("app/bookLabel/deleteBookLabel", call -> {
            Label label = myLabel(call);
            labels.remove(label.id);
            for (Copy copy : copies.values()) {
                copy.labelIds.remove(label.id);
            }
            return call.ok("标签已删除");
        });
        server.register("app/bookLabel/bundlingBookLabel", call -> {
            myCopy(call).labelIds.add(myLabel(call).id);
            return call.ok();
        });
        server.register("app/bookLabel/unbundlingBookLable", call -> {
            myCopy(call).labelIds.remove(myLabel(call).id);
            return call.ok();
        });
        server.register("app/bookLabel/getBookByLabel", call -> {
            Label label = myLabel(call);
            List<Copy> list = new ArrayList<>();
            for (Copy copy : copies.values()) {
                if (copy.labelIds.contains(label.id)) {
                    list.add(copy);
                }
            }
            return list(call, "listLabelBook", list);
        });

        // the catalog and the copies
        server.register("app/book/scanCode", call -> {
            call.user();
            return call.ok().put("data", json(catalogued(call.required("isbn", "请输入ISBN"))));
        });
        server.register("app/book/serachBook", call -> {
            call.user();
            String key = call.required("search", "请输入书名");
            JSONArray list = new JSONArray();
            for (Title title : catalog.values()) {
                if (title.name != null && title.name.contains(key)) {
                    List<Copy> of = copies(title);
                    list.put(json(title).put("bookId", of.isEmpty() ? null : of.get(0).id));
                }
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        server.register("app/book/addBook", call -> {
            User user = call.user();
            String name = call.required("bookName", "请输入图书名称");
            String isbn = call.required("bookIsbn", "请输入图书ISBN (无则填0 或 无)").trim();
            boolean noIsbn = isbn.equals("0") || isbn.equals("无");
            Title title = noIsbn ? null : catalog.get(isbn);
            List<byte[]> covers = call.files.get("bookCover");
            String cover = covers == null || covers.isEmpty() ? null : store.saveImage(covers.get(0));
            if (title == null) {
                title = new Title(isbn);
                title.name = name;
                title.author = call.param("bookAuthor");
                title.press = call.param("bookPress");
                title.pressTime = call.longParam("bookPressTime");
                title.price = call.doubleParam("bookMoney");
                title.words = call.intParam("bookNumber");
                title.synopsis = call.param("bookSynopsis");
                title.cover = cover;
            }
            add(call, user, title).cover = cover;
            if (!noIsbn) {
                catalog.putIfAbsent(isbn, title);
            }
            return call.ok("图书已添加到书房");
        });
        server.register("app/book/addScanBook", call -> {
            add(call, call.user(), catalogued(call.required("isbn", "请输入ISBN")));
            return call.ok("图书已添加到书房");
        });
        server.register("app/book/batchScanCode", call -> {
            User user = call.user();
            List<Title> titles = new ArrayList<>();
            for (String isbn : call.params.getOrDefault("isbnList", new ArrayList<>())) {
                Title title = catalogued(isbn);
                if (find(user, title) == null && !titles.contains(title)) {
                    titles.add(title);
                }
            }
            if (titles.isEmpty()) {
                throw new StubServer.Refusal("这些图书都已在你的书房中");
            }
            for (Title title : titles) {
                add(call, user, title);
            }
            return call.ok(String.format("已添加%d本图书", titles.size()));
        });
        server.register("app/book/editBookInFO", call -> {
            Copy copy = myCopy(call);
            Integer category = subCategory(call);
            List<String> labelIds = labelIds(call);
            if (category != null) {
                copy.categoryId = category;
            }
            if (labelIds != null) {
                copy.labelIds.clear();
                copy.labelIds.addAll(labelIds);
            }
            if (call.param("remark") != null) {
                copy.remark = call.param("remark");
            }
            addSnapshots(call, copy);
            return call.ok("图书信息已保存");
        });
        server.register("app/book/getBookInFoByBookId", call -> call.ok().put("data", detail(myCopy(call))));
        server.register("app/book/getHisBookInFoByBookId", call -> {
            call.user();
            Copy copy = copy(call.param("bookId"));
            if (copy == null) {
                throw new StubServer.Refusal("该书不存在");
            }
            User owner = store.users.get(copy.ownerId);
            return call.ok().put("data", detail(copy).put("userId", owner.id).put("nowUserName", owner.name)
                    .put("sex", owner.sex == null ? null : String.valueOf(owner.sex))
                    .put("nowBookHomeName", owner.roomName).put("bookHomeAddress", owner.roomAddress)
                    .put("nowBookHomeLatitude", owner.latitude).put("nowBookHomeLongitude", owner.longitude));
        });
        server.register("app/book/deleteMyBook", call -> {
            Copy copy = myCopy(call);
            if (copy.offer != null && copy.offer.status != FLOATING) {
                throw new StubServer.Refusal("图书正在漂流中,不能删除");
            }
            copies.remove(copy.id);
            if (copy.offer != null) {
                offers.remove(copy.offer.id);
            }
            return call.ok("图书已删除");
        });
        server.register("app/book/searchMyBook", call -> list(call, "searchBookList", search(call.user(), call)));
        server.register("app/book/searchHisBook", call -> list(call, "searchBookList", search(roomOwner(call), call)));
        // 1 read, 2 unread: of a copy of my room, and of my want-to-read marks on the copy
        server.register("app/book/updateReadStatus", call -> {
            User user = call.user();
            String bookId = call.param("bookId");
            Integer status = call.intParam("status");
            if (status == null || status != YES && status != NO) {
                throw new StubServer.Refusal("阅读状态不正确");
            }
            boolean found = false;
            Copy copy = copy(bookId);
            if (copy != null && copy.ownerId.equals(user.id)) {
                copy.readStatus = status;
                found = true;
            }
            for (WantRead mark : wantReads) {
                if (mark.userId.equals(user.id) && mark.copy.id.equals(bookId)) {
                    mark.readStatus = status;
                    found = true;
                }
            }
            if (!found) {
                throw new StubServer.Refusal("没有找到该书");
            }
            return call.ok(status == YES ? "已标记为已读" : "已标记为未读");
        });

        // floating offers, as their owners set them up
        server.register("app/bookDrift/setUpBookDrift", call -> {
            Copy copy = myCopy(call);
            if (copy.offer != null && copy.offer.status != FLOATING) {
                throw new StubServer.Refusal("图书正在漂流中,不能修改");
            }
            Integer sex = call.intParam("sexCondition");
            double rent = call.doubleParam("bookMoney") == null ? 0 : call.doubleParam("bookMoney");
            double deposit = call.doubleParam("deposit") == null ? 0 : call.doubleParam("deposit");
            double buy = call.doubleParam("buyMoney") == null ? -1 : call.doubleParam("buyMoney");
            Integer days = call.intParam("deadlineDay");
            if (sex == null || sex < 1 || sex > 3) {
                throw new StubServer.Refusal("请选择可借阅性别");
            }
            if (days == null || days < 0) {
                throw new StubServer.Refusal("请选择借阅期限");
            }
            if (rent < 0 || deposit < 0) {
                throw new StubServer.Refusal("借阅费用和押金不能为负数");
            }
            if (buy < 0 && buy != -1) {
                throw new StubServer.Refusal("出售价格不能为负数");
            }
            Offer offer = copy.offer != null ? copy.offer : new Offer(store.nextId(), copy);
            offer.sexCondition = sex;
            offer.rent = rent;
            offer.deposit = deposit;
            offer.buyMoney = buy;
            offer.deadlineDay = days;
            copy.offer = offer;
            offers.put(offer.id, offer);
            return call.ok("设置漂流成功");
        });
        server.register("app/bookDrift/cancelBookDrift", call -> {
            Copy copy = myCopy(call);
            if (copy.offer == null) {
                throw new StubServer.Refusal("该书没有在漂流");
            }
            if (copy.offer.orders > 0) {
                throw new StubServer.Refusal("已经生成分享订单的书不能取消租借");
            }
            offers.remove(copy.offer.id);
            copy.offer = null;
            return call.ok("已取消漂流");
        });

        // want-to-read
        server.register("app/wantRead/setMyBookWantRead", call -> {
            User user = call.user();
            Copy copy = copy(call.param("bookId"));
            if (copy == null) {
                throw new StubServer.Refusal("该书不存在");
            }
            for (WantRead mark : wantReads) {
                if (mark.userId.equals(user.id) && mark.copy.title == copy.title) {
                    throw new StubServer.Refusal("该书已在你的想读列表中");
                }
            }
            wantReads.add(new WantRead(user.id, copy));
            return call.ok("已加入想读");
        });
        server.register("app/wantRead/getMyBookWantRead", call -> {
            JSONArray list = new JSONArray();
            for (WantRead mark : wantReads) {
                if (mark.userId.equals(call.user().id)) {
                    list.put(json(mark.copy).put("bookId", mark.copy.id).put("readStatus", mark.readStatus));
                }
            }
            return call.ok().put("data", new JSONObject().put("myBookWantReadList", list));
        });
        server.register("app/wantRead/delMyBookWantRead", call -> {
            User user = call.user();
            String bookId = call.param("bookId");
            if (!wantReads.removeIf(mark -> mark.userId.equals(user.id) && mark.copy.id.equals(bookId))) {
                throw new StubServer.Refusal("想读列表中没有该书");
            }
            return call.ok("已从想读中删除");
        });
        // The latest commenter of a title is the book bar's; until that area answers (registering the same path
        // later replaces this one), there is none.
        server.register("app/bookBar/getOldCommentUser", call -> {
            call.user();
            return call.ok().put("data", new JSONObject());
        });
    }

    // accessors for the other areas

    public Copy copy(String id) {
        return id == null ? null : copies.get(id);
    }

    public Offer offer(String id) {
        return id == null ? null : offers.get(id);
    }

    /** All floating offers (every status), oldest first. */
    public Collection<Offer> offers() {
        return offers.values();
    }

    public Collection<Copy> copies() {
        return copies.values();
    }

    /** The copies of a title, oldest first. */
    public List<Copy> copies(Title title) {
        List<Copy> list = new ArrayList<>();
        for (Copy copy : copies.values()) {
            if (copy.title == title) {
                list.add(copy);
            }
        }
        return list;
    }

    public Title title(String isbn) {
        return isbn == null ? null : catalog.get(isbn);
    }

    public Category category(Integer id) {
        for (Category category : categories) {
            if (id != null && category.id == id) {
                return category;
            }
        }
        return null;
    }

    /** How many users want to read the title. */
    public int wantCount(Title title) {
        int count = 0;
        for (WantRead mark : wantReads) {
            count += mark.copy.title == title ? 1 : 0;
        }
        return count;
    }

    /** A title as Book reads it (bookSummary too, for the scan result). */
    public JSONObject json(Title title) throws JSONException {
        return new JSONObject().put("bookName", title.name).put("bookIsbn", title.isbn).put("bookAuthor", title.author)
                .put("bookPress", title.press).put("bookPressTime", title.pressTime).put("bookMoney", title.price)
                .put("bookNumber", title.words).put("bookSynopsis", title.synopsis).put("bookSummary", title.synopsis)
                .put("bookCover", title.cover);
    }

    /** A copy as Book and FloatBook read it (its id is "id"; floating terms when it floats). */
    public JSONObject json(Copy copy) throws JSONException {
        Category category = category(copy.categoryId);
        Offer offer = copy.offer;
        return json(copy.title).put("id", copy.id).put("bookCover", copy.cover())
                .put("bookCategoryName", category == null ? null : category.name).put("remark", copy.remark)
                .put("readStatus", copy.readStatus).put("borrowStatus", copy.borrowStatus)
                .put("isDrift", offer == null ? NO : YES).put("bookDriftId", offer == null ? null : offer.id)
                .put("status", offer == null ? null : offer.status)
                .put("payBookMoney", offer == null ? null : offer.rent)
                .put("deposit", offer == null ? null : offer.deposit)
                .put("buyMoney", offer == null ? null : offer.buyMoney)
                .put("deadlineDay", offer == null ? null : offer.deadlineDay)
                .put("sexCondition", offer == null ? null : offer.sexCondition)
                .put("driftNum", offer == null ? 0 : offer.orders)
                .put("bookLikeNum", wantCount(copy.title)).put("cityNum", copies(copy.title).size());
    }

    // helpers

    /** A copy with its snapshots and labels (E8/E9). */
    private JSONObject detail(Copy copy) throws JSONException {
        JSONArray snapshots = new JSONArray();
        for (String path : copy.snapshots) {
            snapshots.put(new JSONObject().put("imgUrl", path));
        }
        JSONArray list = new JSONArray();
        for (String id : copy.labelIds) {
            list.put(json(labels.get(id)));
        }
        return json(copy).put("snapshot", snapshots).put("label", list);
    }

    private static JSONObject json(Label label) throws JSONException {
        return new JSONObject().put("bookLabelId", label.id).put("labelName", label.name);
    }

    private JSONObject categories(Call call, String key, java.util.function.Predicate<Category> filter) throws JSONException {
        call.user();
        JSONArray list = new JSONArray();
        for (Category category : categories) {
            if (filter.test(category)) {
                list.put(new JSONObject().put("id", category.id).put("parentId", category.parentId)
                        .put("categoryName", category.name).put("categoryNamePinyin", category.pinyin)
                        .put("type", category.education ? YES : NO));
            }
        }
        return call.ok().put("data", new JSONObject().put(key, list));
    }

    private JSONObject list(Call call, String key, List<Copy> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Copy copy : list) {
            array.put(json(copy));
        }
        return call.ok().put("data", new JSONObject().put(key, array));
    }

    /** The user whose room the call reads: userId, else the caller. */
    private User roomOwner(Call call) {
        User caller = call.user();
        User owner = call.param("userId") == null ? caller : store.users.get(call.param("userId"));
        if (owner == null) {
            throw new StubServer.Refusal("用户不存在");
        }
        return owner;
    }

    /** The owner's copies under a top category (any sub-category of it), or uncategorized ones for null. */
    private List<Copy> room(User owner, Integer parentId) {
        List<Copy> list = new ArrayList<>();
        for (Copy copy : copies.values()) {
            Category category = category(copy.categoryId);
            if (copy.ownerId.equals(owner.id)
                    && (parentId == null ? category == null : category != null && category.parentId == parentId)) {
                list.add(copy);
            }
        }
        return list;
    }

    private List<Copy> search(User owner, Call call) {
        String key = call.required("searchVal", "请输入要搜索的关键字").toLowerCase();
        List<Copy> list = new ArrayList<>();
        for (Copy copy : copies.values()) {
            Title title = copy.title;
            if (copy.ownerId.equals(owner.id) && (contains(title.name, key) || contains(title.author, key)
                    || contains(title.isbn, key))) {
                list.add(copy);
            }
        }
        return list;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }

    private Title catalogued(String isbn) {
        Title title = catalog.get(isbn.trim());
        if (title == null) {
            throw new StubServer.Refusal("暂未收录该图书");
        }
        return title;
    }

    private Copy find(User user, Title title) {
        for (Copy copy : copies.values()) {
            if (copy.ownerId.equals(user.id) && copy.title == title) {
                return copy;
            }
        }
        return null;
    }

    /** A new copy of the title in the user's room, with the category, labels, note and snapshots the call gives. */
    private Copy add(Call call, User user, Title title) throws Exception {
        if (find(user, title) != null) {
            throw new StubServer.Refusal("你的书房已有该书");
        }
        Copy copy = new Copy(store.nextId(), user.id, title);
        copy.categoryId = subCategory(call);
        List<String> labelIds = labelIds(call);
        if (labelIds != null) {
            copy.labelIds.addAll(labelIds);
        }
        copy.remark = call.param("remark");
        addSnapshots(call, copy);
        copies.put(copy.id, copy);
        return copy;
    }

    private void addSnapshots(Call call, Copy copy) {
        for (byte[] image : call.files.getOrDefault("snapshotList", new ArrayList<>())) {
            copy.snapshots.add(store.saveImage(image));
        }
    }

    /** The sub-category bookType names, null when it names none; refused when it isn't one. */
    private Integer subCategory(Call call) {
        Integer id = call.intParam("bookType");
        Category category = category(id);
        if (id != null && (category == null || category.parentId == 0)) {
            throw new StubServer.Refusal("请选择图书分类");
        }
        return id;
    }

    /** The caller's labels that bookLabelIdList ("[1, 2]") names; null when it is absent. */
    private List<String> labelIds(Call call) {
        String param = call.param("bookLabelIdList");
        if (param == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : param.replaceAll("[\\[\\]\\s]", "").split(",")) {
            Label label = labels.get(id);
            if (!id.isEmpty() && (label == null || !label.ownerId.equals(call.user().id))) {
                throw new StubServer.Refusal("标签不存在");
            }
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private Copy myCopy(Call call) {
        Copy copy = copy(call.param("bookId"));
        if (copy == null || !copy.ownerId.equals(call.user().id)) {
            throw new StubServer.Refusal("你的书房没有该书");
        }
        return copy;
    }

    private Label myLabel(Call call) {
        Label label = labels.get(String.valueOf(call.param("labelId")));
        if (label == null || !label.ownerId.equals(call.user().id)) {
            throw new StubServer.Refusal("标签不存在");
        }
        return label;
    }
}
