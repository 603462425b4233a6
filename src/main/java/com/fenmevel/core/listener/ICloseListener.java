/*
 * One-method callback through which a caller asks the implementer to close.
 */
package com.fenmevel.core.listener;

public interface ICloseListener {

    void close();
}
