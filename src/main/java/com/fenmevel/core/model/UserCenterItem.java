/*
 * Plain mutable row model for the user centre list; its public fields are set by the constructor.
 */
package com.fenmevel.core.model;

/**
 * One entry of the user centre list: its title and icon drawable id.
 */
public class UserCenterItem {
    public String mTitle;
    public int mIcon;

    public UserCenterItem(String title, int icon) {
        this.mTitle = title;
        this.mIcon = icon;
    }
}
