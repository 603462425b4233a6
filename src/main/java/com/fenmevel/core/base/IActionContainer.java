package com.fenmevel.core.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that presenters report results to (notifyDataChanged) and that ActionContainerSet keeps
 * while it is shown.
 */
public interface IActionContainer {

    String getContainerClass();

    boolean allowAccess();

    void close();

    void notifyDataChanged(int type, Object data);

    Activity getActivity();

    void sendAction(int actionId, Bundle data);

    IActionContainer getParentContainer();

    void setParentContainer(IActionContainer container);

    int getType();

    boolean isShowing();
}
