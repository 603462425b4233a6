/*
 * Callback that handles an action by its id, with its container and a data bundle.
 */
package com.fenmevel.core.listener;

import android.os.Bundle;

import com.fenmevel.core.base.IActionContainer;

public interface IActionListener {

    void handleAction(int actionId, IActionContainer container, Bundle data);
}
