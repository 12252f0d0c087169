/*
 * Stand-in for the app's backend server: the endpoints of one area of the app (posts, chat,
 * profile, payments) live in a class of their own that extends this one.
 */
package standin;

import java.util.Map;

abstract class Area {

    /** One HTTP request, with the path relative to /api/ and the signed-in user (null if none). */
    static final class Request {
        final String method, path, contentType, auth;
        final Map<String, String> query;
        final Map<String, Object> body;
        final byte[] raw;
        Backend.User me;

        Request(String method, String path, Map<String, String> query, Map<String, Object> body, byte[] raw, String contentType, String auth) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.raw = raw;
            this.contentType = contentType;
            this.auth = auth;
        }

        /** "METHOD path", the key the areas switch on. */
        String key() {
            return method + " " + path;
        }
    }

    final Backend backend;

    Area(Backend backend) {
        this.backend = backend;
    }

    /** The answer to the request, or null when this area has no such endpoint. */
    abstract Object route(Request request);

    /** Forgets the area's state. */
    abstract void reset();
}
