package com.taldavo.state;

import java.util.ArrayList;

/**
 * Process-wide holder for the loaded settings: the message price (letters per charge and points
 * per charge), the date the terms were accepted and the country list. Obtain it only through
 * getInstance.
 */
public class SessionState {
    /**
     * volatile is required for the double-checked locking below, so no thread sees a partly
     * constructed instance.
     */
    private static volatile SessionState instance;
    private int messageLetters = 0;
    private int messagePoints = 0;
    private String termsAcceptedAt;
    /**
     * Stays null until setCountries is called, so readers must handle null.
     */
    private ArrayList<Detail> countries = null;

    private SessionState() {
    }

    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    public int getMessageLetters() {
        return messageLetters;
    }

    public int getMessagePoints() {
        return messagePoints;
    }

    public ArrayList<Detail> getCountries() {
        return countries;
    }

    public String getTermsAcceptedAt() {
        return termsAcceptedAt;
    }

    public void setMessageLetters(final int newMessageLetters) {
        messageLetters = newMessageLetters;
    }

    public void setMessagePoints(final int messagePoints) {
        this.messagePoints = messagePoints;
    }

    public void setTermsAcceptedAt(final String newTermsAcceptedAt) {
        termsAcceptedAt = newTermsAcceptedAt;
    }

    public void setCountries(final ArrayList<Detail> newCountries) {
        countries = newCountries;
    }

    public void onMessageLettersChanged(int messageLetters) {
    }

    public void onMessagePointsChanged(int messagePoints) {
    }

    public void onTermsAcceptedAtChanged(String termsAcceptedAt) {
    }

    public void onErrorCode(int code) {
    }

    public void onErrorMessage(String m) {
    }

    /**
     * One country: its name and its postal codes. zipcodes stays null until setZipcodes is called.
     */
    public static class Detail {
        private String body;
        private String name;
        private ArrayList<String> zipcodes = null;
        // No country has an icon of its own; -1 shows none.
        private int iconRes = -1;

        public int getIconRes() {
            return iconRes;
        }

        public String getBody() {
            return body;
        }

        public ArrayList<String> getZipcodes() {
            return zipcodes;
        }

        public String getName() {
            return name;
        }

        public void setBody(final String body) {
            this.body = body;
        }

        public void setZipcodes(final ArrayList<String> zipcodes) {
            this.zipcodes = zipcodes;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void onLoaded(int itemCount) {
        }
    }

    /**
     * Throws NumberFormatException unless the text is a base-10 int, including for null or empty
     * text. The parsed value is discarded and nothing is stored.
     */
    public void validateMessagePoints(final String newMessagePoints) {
        Integer.valueOf(newMessagePoints);
    }

    /**
     * Same rule as validateMessagePoints. The letters themselves are never updated here.
     */
    public void validateMessageLetters(final String newMessageLetters) {
        Integer.valueOf(newMessageLetters);
    }

}
