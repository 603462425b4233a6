/*
 * Read-only voucher model with int amounts in fen. For example, reduction 500 and satisfy 3000
 * means 5 yuan off an order of at least 30 yuan.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * A voucher of the user: reduction_money off when the order reaches satisfy_money (both in fen),
 * valid until expires_day.
 */
public class VoucherItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private int reduction_money;
    private int satisfy_money;
    private String expires_day;

    public int getReduction_money() {
        return reduction_money;
    }

    public int getSatisfy_money() {
        return satisfy_money;
    }

    public String getExpires_day() {
        return expires_day;
    }
}
