/*
 * Implemented by anything that can reload its content when refresh() is called.
 */
package com.taldavo.data;

public interface Refreshable {
    void refresh();
}
