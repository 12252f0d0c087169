/*
 * Immutable mail and password pair that UserProfile extends; the protected constructor limits
 * creation to subclasses and this package.
 */
package com.taldavo.account;

/**
 * Minimal base account model holding only the mail address and password.
 *
 * Subclassed by {@link UserProfile} which carries additional account data.
 *
 * @see AccountStore
 * @see UserProfile
 */
public class BaseAccount {
    public final String mail;
    public final String pass;

    protected BaseAccount(String mail, String pass) {
        this.mail = mail;
        this.pass = pass;
    }
}
