package stubserver;

/** Friend actions: friend requests, friendships, rankings. */
class Friends {

    Friends(StubServer server) {
    }
}
