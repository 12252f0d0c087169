/*
 * Stand-in for the app's backend server: the posts endpoints, answered from in-memory state.
 */
package standin;

final class PostsArea extends Area {

    PostsArea(Backend backend) {
        super(backend);
    }

    @Override
    Object route(Request request) {
        switch (request.key()) {
            default:
                return null;
        }
    }

    @Override
    void reset() {
    }
}
