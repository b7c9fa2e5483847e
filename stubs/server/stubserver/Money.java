package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;

/**
 * Money actions: recharges of the balance (Store.User.money) paid through Alipay, withdrawals from the balance
 * and the withdrawal accounts they leave. A payment through Alipay waits under its order number until the app
 * reports the SDK's success (syncCallBack), which settles it once: this server cannot ask Alipay. The balance
 * and Alipay payments of borrow and buy orders come with the orders: Orders adds theirs with
 * {@link #newPayment} under the order's number, and syncCallBack settles them the same way.
 */
class Money {

    /** A payment through Alipay, waiting for the app's report of success. */
    static class Payment {
        final String orderNum;
        final User user;
        final double amount;
        /** The message the app shows when it is paid. */
        final String paidMsg;
        final Runnable onPaid;
        boolean paid;

        Payment(String orderNum, User user, double amount, String paidMsg, Runnable onPaid) {
            this.orderNum = orderNum;
            this.user = user;
            this.amount = amount;
            this.paidMsg = paidMsg;
            this.onPaid = onPaid;
        }
    }

    /** A withdrawal: status 1 submitted, 2 waiting to arrive, 3 refused, 4 done; type 1 Alipay, 2 WeChat, 3 bank. */
    static class Withdrawal {
        String id;
        long createTime;
        User user;
        double money;
        int type;
        String name;
        String number;
        int status = 1;
    }

    final Map<String, Payment> payments = new HashMap<>();
    /** Newest first. */
    final List<Withdrawal> withdrawals = new ArrayList<>();
    /** The saved accounts: the last withdrawal to each, the last used first. */
    final List<Withdrawal> accounts = new ArrayList<>();

    Money(StubServer server) {
        Store store = server.store;
        server.register("app/alipay/getPayCheckAliPayCode", call -> {
            User user = own(call, "id");
            Double money = call.doubleParam("money");
            Integer type = call.intParam("type");
            if (money == null || !(money > 0)) {
                throw new StubServer.Refusal("请输入要充值的金额");
            }
            if (type == null || type < 1 || type > 2) {
                throw new StubServer.Refusal("请选择支付方式");
            }
            double amount = cents(money);
            Payment payment = newPayment("CZ" + store.nextId(), user, amount, "充值成功",
                    () -> user.money = cents(user.money + amount));
            return call.ok().put("data", new JSONObject().put("orderNum", payment.orderNum).put("url",
                    String.format("out_trade_no=\"%s\"&subject=\"余额充值\"&total_fee=\"%.2f\"", payment.orderNum, amount)));
        });
        server.register("app/orderAlipay/syncCallBack", call -> {
            User user = call.user();
            Payment payment = payments.get(call.required("orderNum", "订单号不能为空"));
            if (payment == null || payment.user != user) {
                throw new StubServer.Refusal("订单不存在");
            }
            if (payment.paid) {
                throw new StubServer.Refusal("该订单已支付");
            }
            payment.paid = true;
            payment.onPaid.run();
            return call.ok(payment.paidMsg);
        });
        server.register("app/withdrawCash/withdrawCashBank", call -> {
            User user = own(call, "userId");
            Double money = call.doubleParam("money");
            Integer type = call.intParam("type");
            if (money == null || money < 1) {
                throw new StubServer.Refusal("提现金额不能小于1元");
            }
            if (money > user.money) {
                throw new StubServer.Refusal("余额不足");
            }
            if (type == null || type < 1 || type > 3) {
                throw new StubServer.Refusal("请选择提现账户类型");
            }
            Withdrawal withdrawal = new Withdrawal();
            withdrawal.number = call.required("number", "请输入提现账户");
            withdrawal.name = call.param("name");
            if (type == 3 && withdrawal.name == null) {
                throw new StubServer.Refusal("请输入银行卡用户名");
            }
            withdrawal.id = store.nextId();
            withdrawal.createTime = System.currentTimeMillis();
            withdrawal.user = user;
            withdrawal.money = cents(money);
            withdrawal.type = type;
            user.money = cents(user.money - withdrawal.money);
            withdrawals.add(0, withdrawal);
            accounts.removeIf(a -> a.user == user && a.type == type && a.number.equals(withdrawal.number));
            accounts.add(0, withdrawal);
            return call.ok("提现申请已提交");
        });
        server.register("app/withdrawCash/getMyCardWithdrawList", call -> {
            User user = own(call, "userId");
            Integer type = call.intParam("type");
            JSONArray list = new JSONArray();
            for (Withdrawal account : accounts) {
                if (account.user == user && type != null && account.type == type) {
                    list.put(new JSONObject().put("username", account.name).put("cardNum", account.number));
                }
            }
            return call.ok().put("data", new JSONObject().put("list", list));
        });
        server.register("app/withdrawCash/getMyWithdrawCashList", call -> {
            User user = call.user();
            JSONArray list = new JSONArray();
            for (Withdrawal w : withdrawals) {
                if (w.user == user) {
                    list.put(new JSONObject().put("id", w.id).put("createTime", w.createTime).put("number", w.number)
                            .put("money", w.money).put("type", w.type).put("status", w.status));
                }
            }
            return call.ok().put("data", new JSONObject().put("payTypeList", list));
        });
    }

    /** Keeps a payment through Alipay under its order number until the app reports it paid. */
    Payment newPayment(String orderNum, User user, double amount, String paidMsg, Runnable onPaid) {
        Payment payment = new Payment(orderNum, user, amount, paidMsg, onPaid);
        payments.put(orderNum, payment);
        return payment;
    }

    static double cents(double money) {
        return Math.round(money * 100) / 100.0;
    }

    /** The signed-in user, refused when the call names another user in the parameter. */
    static User own(Call call, String userIdParam) {
        User user = call.user();
        String id = call.param(userIdParam);
        if (id != null && !id.equals(user.id)) {
            throw new StubServer.Refusal("无权操作");
        }
        return user;
    }
}
