package com.taldavo.account;

/**
 * User gender.
 */
public enum Gender {
    /** Male gender. */
    Male,
    /** Female gender. */
    Female,
}
