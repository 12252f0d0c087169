package com.taldavo.model.profile;

/**
 * iconRes stays -1 unless the constructor taking an icon resource is used.
 */
public class Member {
    private String title;
    private String text;
    private String iconUrl;
    private boolean selected;
    private int id;
    private int iconRes = -1;

    /**
     * In every constructor, selected and id come from the last two arguments.
     */
    public Member(String title, String text, String iconUrl, boolean selected, int id) {
        this.title = title;
        this.text = text;
        this.iconUrl = iconUrl;
        this.selected = selected;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * iconUrl stays null here; the icon resource becomes iconRes.
     */
    public Member(String title, String text, int iconRes, boolean selected, int id) {
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
        this.selected = selected;

        this.id = id;
    }

    /**
     * iconUrl stays null and iconRes keeps its default of -1.
     */
    public Member(String title, String text, boolean selected, int id) {
        this.title = title;
        this.text = text;

        this.selected = selected;
        this.id = id;
    }
}
