/*
 * Adds a separate error(String) callback next to DataCallback's failed(String).
 */
package com.taldavo.data;

public interface ErrorDataCallback<TModel> extends DataCallback<TModel> {
    void error(String errorMessage);
}
