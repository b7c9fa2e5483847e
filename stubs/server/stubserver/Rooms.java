package stubserver;

/** Book room actions (the room fields of a user: read, cover upload). */
class Rooms {

    Rooms(StubServer server) {
    }
}
