/*
 * Has no fields, so an instance holds no data at all.
 */
package com.taldavo.model.profile;

public class EmptyModel {
    public EmptyModel() {
    }
}
