/*
 * Async result callback: updateDataSet receives the model, and failed receives an error message.
 */
package com.taldavo.data;

public interface DataCallback<TModel> {
    void updateDataSet(TModel model);
    void failed(String errorMessage);
}
