/*
 * Plain holder for one home or menu option. The three texts start empty, not null, so an option
 * built without calling the setters shows blank text and has an empty screen type.
 */
package com.braralor.marketyard.model;

/**
 * One home or menu option: its name, font icon and the screen type it opens.
 */
public class HomeOptionsModel {
    private String optionName = "";
    private String fontIcon = "";
    private String screenType = "";

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getFontIcon() {
        return fontIcon;
    }

    public void setFontIcon(String fontIcon) {
        this.fontIcon = fontIcon;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }
}
