/*
 * Model contract for account cancellation and phone change, with results reported through
 * OnAccountInformationDetailListener.
 */
package com.plugin.sdk.model;

public interface AccountInformationModel {

    void accountCancellation(OnAccountInformationDetailListener listener);

    void changePhone(String phone, String code, String oldPhone, String type, OnAccountInformationDetailListener listener);
}
