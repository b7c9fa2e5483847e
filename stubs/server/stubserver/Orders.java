package stubserver;

/** Order actions: reservations, borrow and buy orders with their status steps, payments, delivery. */
class Orders {

    Orders(StubServer server) {
    }
}
