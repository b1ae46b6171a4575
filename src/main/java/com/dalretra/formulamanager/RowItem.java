package com.dalretra.formulamanager;

/**
 * One row of a ranking: car image id, driver, and the points (Rankings) or the time (DemoExt).
 */
public class RowItem {

    private int imageId;
    private String driver;
    private String text;

    public RowItem(int imageId, String driver, String text) {
        this.imageId = imageId;
        this.driver = driver;
        this.text = text;
    }

    public int getImageId() {
        return imageId;
    }

    public String getDriver() {
        return driver;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return driver + "\n" + text;
    }
}
