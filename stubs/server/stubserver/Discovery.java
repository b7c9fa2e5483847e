package stubserver;

/** Discovery actions: floating books, owners of a book and book rooms near a point, by distance. */
class Discovery {

    Discovery(StubServer server) {
    }
}
