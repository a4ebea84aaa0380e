/*
 * Pairs a text and an image name with an int user action, read and written through unchecked
 * accessors.
 */
package com.braralor.marketyard.model;

public class SearchOrPostModel {
    /**
     * Strings start empty; userAction has no initializer and starts at 0 until setUserAction is
     * called.
     */
    private String text = "";
    private String imageName = "";
    private int userAction;

    public String getImageName() {
        return imageName;
    }

    public String getText() {
        return text;
    }

    public int getUserAction() {
        return userAction;
    }

    @Override
    public String toString() {
        return "SearchOrPostModel{"
                + "text='" + text + '\''
                + ", imageName='" + imageName + '\''
                + ", userAction=" + userAction
                + '}';
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }
}
