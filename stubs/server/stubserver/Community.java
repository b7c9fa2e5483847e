package stubserver;

/** Book bar actions: reviews of a book, replies, likes, book lists. */
class Community {

    Community(StubServer server) {
    }
}
