package stubserver;

/** Book actions: categories, labels, the catalog by ISBN and the owned copies, floating offers set up by their owners, want-to-read. */
class Books {

    Books(StubServer server) {
    }
}
