/*
 * Keeps login credentials on the device through YLSharePreferences. One shared instance, tied to
 * the application context, records the last account used. It also keeps the saved history free of
 * duplicate names, newest entry first. setCurrentAccount writes both stores in turn, and
 * getLocalAccountList reads the history back.
 */
package com.fenmevel.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.Iterator;
import java.util.List;

/**
 * Saved login credentials, kept by YLSharePreferences: the last account (saveAccount/getAccount)
 * and the history list (initLocalAccount/storageAll), most recent first.
 */
public class SDKLoginCredentialsImpl {
    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static SDKLoginCredentialsImpl instance;
    private final Context mContext;

    private SDKLoginCredentialsImpl(Context context) {
        // The application context is kept so the singleton holds no activity; the passed context
        // is used when none comes back.
        Context app = context.getApplicationContext();
        mContext = app == null ? context : app;
    }

    public static synchronized SDKLoginCredentialsImpl getInstance(Context context) {
        if (instance == null) {
            instance = new SDKLoginCredentialsImpl(context);
        }
        return instance;
    }

    /**
     * Stores the account as the last one used and moves it to the top of the history.
     */
    public synchronized void setCurrentAccount(String name, String password) {
        // A null or empty name changes neither store.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountInfo info = new AccountInfo();
        info.setName(name);
        // A null password is stored as an empty string.
        info.setPassword(password == null ? "" : password);
        YLSharePreferences.saveAccount(mContext, info);

        // Every entry with the same name is removed before the new one goes in at index 0, so each
        // name appears once. For example, history [b, a] with a becomes [a, b].
        List<AccountInfo> list = YLSharePreferences.initLocalAccount(mContext);
        Iterator<AccountInfo> it = list.iterator();
        while (it.hasNext()) {
            if (name.equals(it.next().getName())) {
                it.remove();
            }
        }
        list.add(0, info);
        // The whole rewritten list replaces the stored history.
        YLSharePreferences.storageAll(mContext, list);
    }

    public List<AccountInfo> getLocalAccountList() {
        return YLSharePreferences.initLocalAccount(mContext);
    }
}
