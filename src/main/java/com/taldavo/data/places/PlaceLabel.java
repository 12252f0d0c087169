/*
 * Three mutable public text slots, each null until a caller assigns it.
 */
package com.taldavo.data.places;

public class PlaceLabel {
    public String primaryText;
    public String secondaryText;
    public String tertiaryText;
}
