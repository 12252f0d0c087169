/*
 * Immutable application bundle of one image file and three strings. Each value is exposed twice,
 * once under its own getter and once under the generic names the validation reads, so both views
 * of the data always agree.
 */
package com.taldavo.model.profile;

import java.io.File;

/**
 * An application as real entertainer: a photo and three texts (reason, Skype name, real name).
 * The first/second/third values and getData are the same fields under the names the validation
 * uses.
 */
public class AnimatorRequest {
    private final File image;
    private final String reason;
    private final String skype;
    private final String realname;

    public AnimatorRequest(File image, String reason, String skype, String realname) {
        this.image = image;
        this.reason = reason;
        this.skype = skype;
        this.realname = realname;
    }

    public File getImage() {
        return image;
    }

    public File getData() {
        return image;
    }

    public String getReason() {
        return reason;
    }

    public String getSkype() {
        return skype;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * The mapping is first to reason, second to skype and third to realname; keep it when fields
     * change, since the generic getters are read by position.
     */
    public String getFirstValue() {
        return reason;
    }

    public String getSecondValue() {
        return skype;
    }

    public String getThirdValue() {
        return realname;
    }
}
