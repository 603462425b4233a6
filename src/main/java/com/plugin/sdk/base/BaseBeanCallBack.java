/*
 * One abstract method takes the result as a string, so a lambda can implement it.
 */
package com.plugin.sdk.base;

@FunctionalInterface
public interface BaseBeanCallBack {

    void onSuccess(String result);
}
