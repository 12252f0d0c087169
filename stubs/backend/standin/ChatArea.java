/*
 * Stand-in for the app's backend server: the chat endpoints, answered from in-memory state.
 */
package standin;

final class ChatArea extends Area {

    ChatArea(Backend backend) {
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
