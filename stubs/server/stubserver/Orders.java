package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Books.Copy;
import stubserver.Books.Offer;
import stubserver.Store.User;

/**
 * Order actions: reservation queues on floating copies, borrow and buy orders with their status steps (1 unpaid,
 * 3 paid, 4 handed over, 5 completed, 6 cancelled, 8 ended by floating the copy on, 9 cancellation under review),
 * their payments from the balance or through Alipay (settled by Money's syncCallBack), delivery and tracking, and
 * the floating records that orders leave (my floating copies, the copies that came to me).
 * Money moves on payment (the payer's balance is debited; a deposit is held in the payer's Store.User.deposit) and
 * on completion (the lender or seller is credited with the rent or price and the delivery fee; a borrower's held
 * deposit is given back once the copy has gone on to the next reader, a seller's copy goes to its buyer).
 */
class Orders {

    static final int UNPAID = 1, PAID = 3, HANDED = 4, DONE = 5, CANCELLED = 6, ENDED = 8, REVIEW = 9;
    /** Delivery kinds (the preview's distribution ids): the borrower fetches it, the holder delivers, express. */
    static final String FETCH = "1", DELIVER = "2", EXPRESS = "3";
    /** How a holder who delivers hands the copy over (the choice of kind 2): in person, or by express. */
    static final String IN_PERSON = "21", BY_EXPRESS = "22";
    /** The distance within which the holder delivers, in metres, and the fees in yuan. */
    static final int DELIVERY_RANGE = 5000;
    static final double DELIVERY_FEE = 5, EXPRESS_FEE = 10;
    static final String[][] COMPANIES = {{"shunfeng", "S", "顺丰速运", "95338"}, {"yuantong", "Y", "圆通速递", "95554"},
            {"zhongtong", "Z", "中通快递", "95311"}, {"ems", "E", "EMS", "11183"}};

    static class Order {
        String id, orderNum;
        boolean buy;
        Offer offer;
        Copy copy;
        /** The borrower or buyer, and the holder who lends or the owner who sells. */
        User user, lender;
        int status = UNPAID;
        /** The offer's status before the order took the copy, given back when it is cancelled. */
        int offerStatus;
        double rent, deposit, price, fee;
        int deadlineDay, sexCondition;
        String name, phone, address, kind, distributionId, distributionName;
        Double lng, lat;
        Long receiveTime, payTime, signTime;
        boolean depositHeld, express;
        String cancelDesc, cancelRemark, company, trackingNumber, trackingUrl;
        final List<String> vouchers = new ArrayList<>();

        double total() {
            return Money.cents(rent + deposit + price + fee);
        }

        boolean open() {
            return status >= UNPAID && status <= HANDED;
        }
    }

    static class Reservation {
        String id;
        User user;
        Copy copy;
        /** 1 waiting, 2 cancelled, 3 done (the user ordered the copy). */
        int status = 1;
        long time;
    }

    final Store store;
    final StubServer server;
    final List<Order> orders = new ArrayList<>();
    final List<Reservation> reservations = new ArrayList<>();

    Orders(StubServer server) {
        this.server = server;
        store = server.store;

        // reservations
        server.register("app/bookReserve/reserveBook", call -> {
            User user = call.user();
            Copy copy = server.books.copy(call.param("bookId"));
            if (copy == null || copy.offer == null) {
                throw new StubServer.Refusal("该书没有在漂流");
            }
            if (copy.offer.holderId.equals(user.id) || copy.ownerId.equals(user.id)) {
                throw new StubServer.Refusal("不能预约自己的书");
            }
            Reservation mine = null;
            for (Reservation r : reservations) {
                if (r.copy == copy && r.user == user && r.status != 3) {
                    mine = r;
                }
            }
            if (mine != null && mine.status == 1) {
                throw new StubServer.Refusal("你已经预约过该书");
            }
            if (mine == null) {
                mine = new Reservation();
                mine.id = store.nextId();
                mine.user = user;
                mine.copy = copy;
                reservations.add(mine);
            }
            mine.status = 1;
            mine.time = System.nanoTime();
            return call.ok("预约成功");
        });
        server.register("app/bookReserve/cancelReserve", call -> {
            User user = call.user();
            for (Reservation r : reservations) {
                if (r.id.equals(call.param("reserveId")) && r.user == user && r.status == 1) {
                    r.status = 2;
                    return call.ok("已取消预约");
                }
            }
            throw new StubServer.Refusal("预约不存在");
        });
        server.register("app/bookReserve/getMyReserveList", call -> {
            User user = call.user();
            JSONArray list = new JSONArray();
            for (Reservation r : reservations) {
                if (r.user == user) {
                    list.put(book(new JSONObject(), r.copy).put("id", r.id).put("status", r.status)
                            .put("bookDriftId", r.copy.offer == null ? null : r.copy.offer.id)
                            .put("rank", r.status == 1 ? queue(r.copy).indexOf(r) + 1 : null));
                }
            }
            return call.ok().put("data", new JSONObject().put("reserveList", list));
        });

        // previews and new orders
        server.register("app/order/getPreLoadingInfo", call -> preview(call, false));
        server.register("app/order/getBuyPreLoadingInfo", call -> preview(call, true));
        server.register("app/order/submitBorrowOrder", call -> {
            Order order = submit(call, false);
            return call.ok().put("data", new JSONObject().put("orderNum", order.orderNum).put("distributionMoney", order.fee)
                    .put("payBookMoney", order.rent).put("payDeposit", order.deposit));
        });
        server.register("app/order/submitBuyOrder", call -> {
            Order order = submit(call, true);
            return call.ok().put("data", new JSONObject().put("orderNum", order.orderNum).put("distributionMoney", order.fee)
                    .put("buyMoney", order.price));
        });

        // payments
        server.register("app/orderBalancePay/payDrift", call -> payFromBalance(call, false));
        server.register("app/orderBalancePay/payBuyDrift", call -> payFromBalance(call, true));
        server.register("app/orderAlipay/getDriftAliPayCode", call -> payByAlipay(call, false));
        server.register("app/orderAlipay/getBuyDriftAliPayCode", call -> payByAlipay(call, true));

        // the status steps
        server.register("app/order/getDriftOrderInfo", call -> call.ok().put("data", detail(party(call, "bookDriftOrderId", false))));
        server.register("app/order/getBuyDriftOrderInfo", call -> call.ok().put("data", detail(party(call, "bookBuyDriftOrderId", true))));
        server.register("app/order/determineAndTransfer", call -> handOver(call, "bookDriftOrderId", false));
        server.register("app/order/determineAndTransferBuyOrder", call -> handOver(call, "bookBuyDriftOrderId", true));
        server.register("app/order/signDriftOrder", call -> sign(call, "bookDriftOrderId", false));
        server.register("app/order/signBuyDriftOrder", call -> sign(call, "bookBuyDriftOrderId", true));
        server.register("app/order/cancelDriftOrder", call -> cancel(call, "bookDriftOrderId", false));
        server.register("app/order/cancelBuyDriftOrder", call -> cancel(call, "bookBuyDriftOrderId", true));
        server.register("app/bookDriftOrder/putTheDrift", call -> {
            User user = call.user();
            List<Order> list = new ArrayList<>();
            for (String id : call.required("bookDriftOrderIdList", "请选择订单").replaceAll("[\\[\\]\\s]", "").split(",")) {
                Order order = find(id, false);
                if (order == null || order.user != user || order.status != DONE || !user.id.equals(order.offer.holderId)) {
                    throw new StubServer.Refusal("该书现在不能再漂流");
                }
                list.add(order);
            }
            for (Order order : list) {
                order.status = ENDED;
                order.offer.status = Books.SHARED;
            }
            return call.ok("已重新漂流");
        });

        // the lists of orders
        server.register("app/bookDriftOrder/myBorrow", call -> {
            User user = Money.own(call, "userId");
            JSONArray list = new JSONArray();
            for (Order order : mine(user, false, false)) {
                list.put(row(order, order.lender).put("deadlineDay", order.deadlineDay).put("deposit", order.deposit)
                        .put("bookMoney", order.rent).put("sexCondition", order.sexCondition)
                        .put("readDay", order.signTime == null ? null : days(order.signTime))
                        .put("surplusDay", surplusDay(order)));
            }
            return call.ok().put("data", new JSONObject().put("myBorrowkList", list));
        });
        server.register("app/bookDriftOrder/myByBorrow", call -> {
            User user = Money.own(call, "userId");
            Double lng = call.doubleParam("longitude"), lat = call.doubleParam("latitude");
            JSONArray list = new JSONArray();
            for (Order order : mine(user, true, false)) {
                list.put(row(order, order.user).put("payBookMoney", order.rent).put("isDrift", Books.YES)
                        .put("driftNum", order.offer.orders).put("distance", metres(lat, lng, order.lat, order.lng)));
            }
            return call.ok().put("data", new JSONObject().put("myByBorrowkList", list));
        });
        server.register("app/bookDriftOrder/myBuyDrift", call -> {
            JSONArray list = new JSONArray();
            for (Order order : mine(call.user(), false, true)) {
                list.put(row(order, order.lender));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        server.register("app/bookDriftOrder/myByBuyDrift", call -> {
            JSONArray list = new JSONArray();
            for (Order order : mine(call.user(), true, true)) {
                list.put(row(order, order.user));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });

        // delivery
        server.register("app/baidukuaidi/getKuaidiCompany", call -> {
            call.user();
            JSONArray list = new JSONArray();
            for (String[] c : COMPANIES) {
                list.put(new JSONObject().put("type", c[0]).put("letter", c[1]).put("name", c[2]).put("tel", c[3]));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        server.register("app/baidukuaidi/updateOrderKD", call -> {
            User user = call.user();
            Order order = null;
            for (Order o : orders) {
                if (o.orderNum.equals(call.param("orderNum")) && o.buy == "2".equals(call.param("orderType"))) {
                    order = o;
                }
            }
            if (order == null || order.lender != user) {
                throw new StubServer.Refusal("订单不存在");
            }
            if (order.status != HANDED || !order.express) {
                throw new StubServer.Refusal("该订单不是快递配送");
            }
            String company = null;
            for (String[] c : COMPANIES) {
                company = c[0].equals(call.param("type")) ? c[2] : company;
            }
            if (company == null) {
                throw new StubServer.Refusal("请选择快递公司");
            }
            order.company = company;
            order.trackingNumber = call.required("number", "请输入快递单号").trim();
            String path = "/kuaidi/" + order.orderNum + ".html";
            store.files.put(path, String.format("<html><body><h3>%s</h3><p>快递单号: %s</p><p>%s</p></body></html>", company,
                    order.trackingNumber, order.copy.title.name).getBytes(StandardCharsets.UTF_8));
            order.trackingUrl = "http://www.server.example:80" + path;
            return call.ok("物流信息已录入");
        });

        // the floating records
        server.register("app/bookDrift/getMyBookDriftList", call -> {
            User user = call.user();
            List<Offer> offers = new ArrayList<>();
            for (Offer offer : server.books.offers()) {
                if (offer.copy.ownerId.equals(user.id)) {
                    offers.add(offer);
                }
            }
            for (Order order : orders) {
                if (order.buy && order.status == DONE && order.lender == user) {
                    offers.add(order.offer);
                }
            }
            JSONArray list = new JSONArray();
            for (Offer offer : offers) {
                list.put(record(offer));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        server.register("app/bookDrift/getBookDriftToMyList", call -> {
            User user = call.user();
            JSONArray list = new JSONArray();
            for (Order order : orders) {
                if (order.user != user || order.status != DONE && order.status != ENDED) {
                    continue;
                }
                int status = order.buy ? 4 : order.status == DONE ? 3 : 2;
                for (Order next : orders) {
                    status = status == 2 && next.offer == order.offer && next.lender == user && next.open() ? 1 : status;
                }
                list.put(terms(book(new JSONObject(), order.copy), order).put("bookDriftOrderId", order.id)
                        .put("userId", order.lender.id).put("userName", order.lender.name).put("headImg", order.lender.headImg)
                        .put("surplusDay", surplusDay(order)).put("driftStatus", status)
                        .put("buyMoney", order.buy ? order.price : null).put("isBuy", order.buy ? Books.YES : Books.NO)
                        .put("isShareImmediately", status == 3 && user.id.equals(order.offer.holderId) ? Books.YES : Books.NO));
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
    }

    /** Whether the offer's copy waits for a reader at its holder's. */
    static boolean available(Offer offer) {
        return offer.status == Books.FLOATING || offer.status == Books.SHARED;
    }

    /** The waiting reservations on the copy, the first reserved first. */
    List<Reservation> queue(Copy copy) {
        List<Reservation> queue = new ArrayList<>();
        for (Reservation r : reservations) {
            if (r.copy == copy && r.status == 1) {
                queue.add(r);
            }
        }
        queue.sort((a, b) -> Long.compare(a.time, b.time));
        return queue;
    }

    /** The offer bookDriftId names, refused unless the user may order it now. */
    Offer orderable(Call call, User user, boolean buy) {
        Offer offer = server.books.offer(call.param("bookDriftId"));
        if (offer == null) {
            throw new StubServer.Refusal("该书没有在漂流");
        }
        if (offer.holderId.equals(user.id)) {
            throw new StubServer.Refusal("不能借阅或购买自己的书");
        }
        if (!available(offer)) {
            throw new StubServer.Refusal(buy ? "该书正在交易中" : "该书暂时不能借阅,请预约");
        }
        if (buy) {
            if (!offer.forSale() || !offer.holderId.equals(offer.copy.ownerId)) {
                throw new StubServer.Refusal("该书不出售");
            }
            for (Copy copy : server.books.copies()) {
                if (copy.ownerId.equals(user.id) && copy.title == offer.copy.title) {
                    throw new StubServer.Refusal("你的书房已有该书");
                }
            }
        } else if (offer.sexCondition == 1 || offer.sexCondition == 2) {
            if (user.sex == null || user.sex != offer.sexCondition) {
                throw new StubServer.Refusal(offer.sexCondition == 1 ? "该书限男性借阅" : "该书限女性借阅");
            }
        }
        List<Reservation> queue = queue(offer.copy);
        if (!queue.isEmpty() && queue.get(0).user != user) {
            throw new StubServer.Refusal("该书已有漂友预约在先,请先预约");
        }
        return offer;
    }

    private JSONObject preview(Call call, boolean buy) throws JSONException {
        User user = call.user();
        Offer offer = orderable(call, user, buy);
        User holder = store.users.get(offer.holderId);
        Integer distance = metres(call.doubleParam("lat"), call.doubleParam("lng"), holder.latitude, holder.longitude);
        JSONArray kinds = new JSONArray();
        kinds.put(new JSONObject().put("id", FETCH).put("name", "我去取书").put("message", "到书主的书房取书")
                .put("distributionMoney", 0.0).put("status", Books.YES));
        boolean near = distance != null && distance <= DELIVERY_RANGE;
        kinds.put(new JSONObject().put("id", DELIVER).put("name", "书主配送").put("distributionMoney", DELIVERY_FEE)
                .put("message", near ? "书主送书上门" : "距离超过5公里,不能配送").put("status", near ? Books.YES : Books.NO));
        kinds.put(new JSONObject().put("id", EXPRESS).put("name", "快递寄送").put("message", "书主用快递寄出")
                .put("distributionMoney", EXPRESS_FEE).put("status", Books.YES));
        return call.ok().put("data", new JSONObject().put("userId", user.id).put("userPhone", user.phone)
                .put("userName", user.name).put("address", user.roomAddress).put("longitude", user.longitude)
                .put("latitude", user.latitude).put("bookMoney", offer.rent).put("sexCondition", offer.sexCondition)
                .put("deadlineDay", offer.deadlineDay).put("deposit", offer.deposit).put("bookId", offer.copy.id)
                .put("bookName", offer.copy.title.name).put("bookDriftId", offer.id).put("buyMoney", offer.buyMoney)
                .put("bookUserLongitude", holder.longitude).put("bookUserLatitude", holder.latitude)
                .put("distance", distance).put("distribution", kinds));
    }

    private Order submit(Call call, boolean buy) {
        User user = call.user();
        Offer offer = orderable(call, user, buy);
        User holder = store.users.get(offer.holderId);
        Order order = new Order();
        order.lng = call.doubleParam("lng");
        order.lat = call.doubleParam("lat");
        order.kind = call.required("distributionId", "请选择配送方式.");
        Integer distance = metres(order.lat, order.lng, holder.latitude, holder.longitude);
        if (order.kind.equals(FETCH)) {
            order.distributionName = "我去取书";
        } else if (order.kind.equals(DELIVER) && distance != null && distance <= DELIVERY_RANGE) {
            order.distributionName = "书主配送";
            order.fee = DELIVERY_FEE;
        } else if (order.kind.equals(EXPRESS)) {
            order.distributionName = "快递寄送";
            order.fee = EXPRESS_FEE;
            order.express = true;
        } else {
            throw new StubServer.Refusal("该配送方式暂不可用");
        }
        order.distributionId = order.kind;
        order.id = store.nextId();
        order.orderNum = (buy ? "GM" : "JY") + order.id;
        order.buy = buy;
        order.offer = offer;
        order.copy = offer.copy;
        order.user = user;
        order.lender = holder;
        order.name = call.param("userName");
        order.phone = call.param("userPhone");
        order.address = call.param("address");
        order.receiveTime = call.longParam("receiveTime");
        order.deadlineDay = offer.deadlineDay;
        order.sexCondition = offer.sexCondition;
        if (buy) {
            order.price = offer.buyMoney;
        } else {
            order.rent = offer.rent;
            order.deposit = offer.deposit;
        }
        order.offerStatus = offer.status;
        offer.status = buy ? Books.SALE_PENDING : Books.LENT;
        offer.orders++;
        for (Reservation r : queue(offer.copy)) {
            r.status = r.user == user ? 3 : r.status;
        }
        orders.add(order);
        return order;
    }

    private JSONObject payFromBalance(Call call, boolean buy) throws JSONException {
        User user = call.user();
        Order order = payable(call, user, buy);
        if (user.money < order.total()) {
            throw new StubServer.Refusal("余额不足,请先充值或使用支付宝支付");
        }
        user.money = Money.cents(user.money - order.total());
        paid(order);
        return call.ok("支付成功");
    }

    private JSONObject payByAlipay(Call call, boolean buy) throws JSONException {
        User user = call.user();
        Order order = payable(call, user, buy);
        double amount = order.total();
        server.money.newPayment(order.orderNum, user, amount, "支付成功", () -> {
            if (order.status == UNPAID) {
                paid(order);
            } else {
                // paid meanwhile or cancelled: what Alipay took goes to the balance
                user.money = Money.cents(user.money + amount);
            }
        });
        // The order string carries only the order number, subject and total fee, with no partner,
        // seller or signature fields. A real payment server must return a signed string for
        // Alipay's SDK to take, so this one cannot start a real payment. In this stub, the order
        // is settled only when the app reports success to Money's syncCallBack.
        return call.ok().put("data", new JSONObject().put("url", String.format(
                "out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%.2f\"", order.orderNum, order.copy.title.name, amount)));
    }

    private Order payable(Call call, User user, boolean buy) {
        Order order = null;
        for (Order o : orders) {
            order = o.orderNum.equals(call.param("orderNum")) && o.buy == buy ? o : order;
        }
        if (order == null || order.user != user) {
            throw new StubServer.Refusal("订单不存在");
        }
        if (order.status != UNPAID) {
            throw new StubServer.Refusal("该订单不是待支付订单");
        }
        return order;
    }

    private void paid(Order order) {
        order.user.deposit = Money.cents(order.user.deposit + order.deposit);
        order.depositHeld = order.deposit > 0;
        order.status = PAID;
        order.payTime = System.currentTimeMillis();
    }

    private JSONObject handOver(Call call, String idParam, boolean buy) throws JSONException {
        Order order = step(call, idParam, buy, true, PAID, "订单未支付或已递交");
        String id = call.required("distributionId", "请选择配送方式.");
        if (order.kind.equals(DELIVER) && (id.equals(IN_PERSON) || id.equals(BY_EXPRESS))) {
            order.distributionName = id.equals(IN_PERSON) ? "书主送达" : "快递寄送";
            order.express = id.equals(BY_EXPRESS);
        } else if (!id.equals(order.distributionId)) {
            throw new StubServer.Refusal("配送方式不正确");
        }
        order.distributionId = id;
        order.status = HANDED;
        return call.ok("已确认递交");
    }

    private JSONObject sign(Call call, String idParam, boolean buy) throws JSONException {
        Order order = step(call, idParam, buy, false, HANDED, "书还没有递交");
        order.status = DONE;
        order.signTime = System.currentTimeMillis();
        order.lender.money = Money.cents(order.lender.money + order.rent + order.price + order.fee);
        Offer offer = order.offer;
        if (buy) {
            offer.status = Books.SOLD;
            server.books.offers.remove(offer.id);
            Copy copy = order.copy;
            copy.offer = null;
            copy.ownerId = order.user.id;
            copy.categoryId = null;
            copy.labelIds.clear();
        } else {
            // the copy has left the one who held it: a deposit they paid for it goes back
            for (Order before : orders) {
                if (before.offer == offer && before.user == order.lender && before.depositHeld) {
                    release(before);
                }
            }
            offer.holderId = order.user.id;
        }
        return call.ok("签收成功");
    }

    private JSONObject cancel(Call call, String idParam, boolean buy) throws JSONException {
        Order order = party(call, idParam, buy);
        if (order.user != call.user()) {
            throw new StubServer.Refusal("无权操作");
        }
        if (order.status == UNPAID || order.status == PAID) {
            if (order.status == PAID) {
                // all that was paid goes back to the balance, the held deposit with it
                order.user.money = Money.cents(order.user.money + order.total() - order.deposit);
                release(order);
            }
            order.status = CANCELLED;
            order.offer.status = order.offerStatus;
            order.offer.orders--;
            return call.ok("订单已取消");
        }
        if (order.status != HANDED) {
            throw new StubServer.Refusal("目前不能取消订单.");
        }
        order.cancelDesc = call.required("cancelDesc", "请选择取消的原因.");
        order.cancelRemark = call.required("cancelRemark", "请输入取消的详细描述信息.");
        for (byte[] image : call.files.getOrDefault("cancelVoucher", new ArrayList<>())) {
            order.vouchers.add(store.saveImage(image));
        }
        if (order.vouchers.isEmpty()) {
            throw new StubServer.Refusal("请选择凭证相关的照片.");
        }
        order.status = REVIEW;
        return call.ok("取消申请已提交,请等待审核");
    }

    /** Gives a borrower back the deposit held for the order. */
    private static void release(Order order) {
        if (order.depositHeld) {
            order.user.deposit = Money.cents(order.user.deposit - order.deposit);
            order.user.money = Money.cents(order.user.money + order.deposit);
            order.depositHeld = false;
        }
    }

    /** The order of the caller's side (the lender's or the buyer's) at the status the step needs. */
    private Order step(Call call, String idParam, boolean buy, boolean lender, int status, String outOfOrder) {
        Order order = party(call, idParam, buy);
        if ((lender ? order.lender : order.user) != call.user()) {
            throw new StubServer.Refusal("无权操作");
        }
        if (order.status != status) {
            throw new StubServer.Refusal(outOfOrder);
        }
        return order;
    }

    /** The order the parameter names, refused unless the caller is one of its two users. */
    private Order party(Call call, String idParam, boolean buy) {
        User user = call.user();
        Order order = find(call.param(idParam), buy);
        if (order == null || order.user != user && order.lender != user) {
            throw new StubServer.Refusal("订单不存在");
        }
        return order;
    }

    private Order find(String id, boolean buy) {
        for (Order order : orders) {
            if (order.id.equals(id) && order.buy == buy) {
                return order;
            }
        }
        return null;
    }

    /** The user's borrow or buy orders, on the lending or selling side or the other, newest first. */
    private List<Order> mine(User user, boolean lender, boolean buy) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.buy == buy && (lender ? order.lender : order.user) == user) {
                list.add(0, order);
            }
        }
        return list;
    }

    private JSONObject detail(Order order) throws JSONException {
        User lender = order.lender;
        JSONObject data = terms(new JSONObject(), order).put("orderNum", order.orderNum).put("status", order.status)
                .put("payTime", order.payTime).put("receiveTime", order.receiveTime).put("bookName", order.copy.title.name)
                .put("buyMoney", order.buy ? order.price : null).put("borrowUserName", order.name)
                .put("borrowUserPhone", order.phone).put("borrowAddress", order.address).put("borrowLongitude", order.lng)
                .put("borrowLatitude", order.lat).put("bookUserId", lender.id).put("bookUserName", lender.name)
                .put("bookUserPhone", lender.phone).put("bookUserAddress", lender.roomAddress)
                .put("distributionType", Integer.valueOf(order.kind)).put("distributionName", order.distributionName)
                .put("distributionMoney", order.fee).put("distributionId", order.distributionId).put("isOperation", Books.YES);
        if (order.kind.equals(DELIVER) && order.status <= PAID) {
            data.put("distribution", new JSONArray()
                    .put(new JSONObject().put("id", IN_PERSON).put("name", "书主送达").put("message", "书主亲自把书送到")
                            .put("isOperation", Books.YES))
                    .put(new JSONObject().put("id", BY_EXPRESS).put("name", "快递寄送").put("message", "寄出后录入快递单号")
                            .put("isOperation", Books.YES)));
        }
        return data;
    }

    /** A line of an order list: the order, its copy, and the other user of it. */
    private JSONObject row(Order order, User other) throws JSONException {
        return book(new JSONObject(), order.copy).put("id", order.id).put("orderNum", order.orderNum)
                .put("status", order.status).put("userId", other.id).put("userName", other.name)
                .put("headImg", other.headImg).put("WLUrl", order.trackingUrl).put("isShowKD", order.express ? 1 : 2);
    }

    private static JSONObject book(JSONObject json, Copy copy) throws JSONException {
        return json.put("bookId", copy.id).put("bookName", copy.title.name).put("bookCover", copy.cover())
                .put("bookSynopsis", copy.title.synopsis);
    }

    private static JSONObject terms(JSONObject json, Order order) throws JSONException {
        return json.put("bookMoney", order.rent).put("deadlineDay", order.deadlineDay).put("deposit", order.deposit)
                .put("isDeposit", order.deposit > 0 ? Books.YES : Books.NO).put("sexCondition", order.sexCondition);
    }

    /** An offer as getMyBookDriftList reads it: its terms, status and the user on the other side now. */
    private JSONObject record(Offer offer) throws JSONException {
        User holder = store.users.get(offer.holderId);
        Order last = null;
        double earned = 0;
        for (Order order : orders) {
            if (order.offer == offer && order.status != CANCELLED) {
                last = order;
                earned += order.status == DONE || order.status == ENDED ? order.rent : 0;
            }
        }
        User other = offer.status == Books.SHARED ? holder : offer.status == Books.FLOATING || last == null ? null : last.user;
        JSONObject json = book(new JSONObject(), offer.copy).put("driftStatus", offer.status)
                .put("bookUserName", holder.name).put("bookUserHeadImg", holder.headImg)
                .put("buyDriftUserId", other == null ? null : other.id).put("deadlineDay", offer.deadlineDay)
                .put("bookMoney", offer.rent).put("deposit", offer.deposit)
                .put("isDeposit", offer.deposit > 0 ? Books.YES : Books.NO).put("sexCondition", offer.sexCondition)
                .put("isBuy", offer.forSale() ? Books.YES : Books.NO).put("buyMoney", offer.buyMoney)
                .put("driftNum", offer.orders).put("sumMoney", earned);
        if (other != null && offer.status != Books.SHARED) {
            String who = offer.status == Books.LENT ? "borrowUser" : offer.status == Books.SALE_PENDING ? "buyUser" : "buyDriftUser";
            json.put(who + "Name", other.name).put(who + "HeadImg", other.headImg);
        }
        return json;
    }

    /** The days left of a borrow's term once it is signed for (negative when it is over), else null. */
    private static Integer surplusDay(Order order) {
        return order.signTime == null || order.buy ? null : order.deadlineDay - days(order.signTime);
    }

    private static int days(long since) {
        return (int) ((System.currentTimeMillis() - since) / 86400000L);
    }

    /** The distance between two points in metres (haversine), null when either is unknown. */
    static Integer metres(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return null;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
