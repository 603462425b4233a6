package com.fenmevel.core.enums;

/**
 * Where a verification code is sent; sent as the "driver" parameter.
 */
public enum DriveEnum {
    MOBILE("mobile");

    private final String drive;

    DriveEnum(String drive) {
        this.drive = drive;
    }

    public String getDrive() {
        return drive;
    }
}
