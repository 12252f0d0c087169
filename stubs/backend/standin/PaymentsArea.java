/*
 * Stand-in for the app's backend server: the payments endpoints, answered from in-memory state.
 */
package standin;

final class PaymentsArea extends Area {

    PaymentsArea(Backend backend) {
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
