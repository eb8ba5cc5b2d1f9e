/*
 * A plain holder for one cancel reason row, a title and a checked flag, read and written only
 * through its getters and setters.
 */
package com.dorretor.app.bean;

/**
 * One cancel reason row: its title and whether it is the checked one.
 */
public class CancalOrder {
    private String title;
    private boolean check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
