/*
 * Stand-in for the app's backend server: the profile endpoints, answered from in-memory state.
 */
package standin;

final class ProfileArea extends Area {

    ProfileArea(Backend backend) {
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
