package stubserver;

/** Money actions: balance, recharge, withdrawals. */
class Money {

    Money(StubServer server) {
    }
}
