package stubserver;

/** For tests, until the order actions make them: an order made on the floating offer of a copy, as Orders counts it. */
public class OrdersForTests {

    public static void ordered(StubServer server, String bookId) {
        server.books.copy(bookId).offer.orders++;
    }
}
