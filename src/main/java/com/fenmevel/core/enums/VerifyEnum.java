package com.fenmevel.core.enums;

/**
 * What a verification code is for; sent as the "type" parameter.
 */
public enum VerifyEnum {
    LOGIN(1),
    FORGET_PASSWOR(2),
    BIND_PHONE(3),
    UN_BIND_PHONE(4);

    private final int type;

    VerifyEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
