/*
 * A no-argument action to be run that returns nothing.
 */
package com.taldavo.state;

public interface Callback {
    void run();
}
