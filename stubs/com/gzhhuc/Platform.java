// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// holds the notifiers the game registers; Sdk, User and Payment answer through them.
package com.gzhhuc;

import com.gzhhuc.notifier.ExitNotifier;
import com.gzhhuc.notifier.InitNotifier;
import com.gzhhuc.notifier.LoginNotifier;
import com.gzhhuc.notifier.LogoutNotifier;
import com.gzhhuc.notifier.PayNotifier;
import com.gzhhuc.notifier.SwitchAccountNotifier;

public class Platform {
    private static final Platform INSTANCE = new Platform();
    volatile InitNotifier initNotifier;
    volatile LoginNotifier loginNotifier;
    volatile SwitchAccountNotifier switchAccountNotifier;
    volatile LogoutNotifier logoutNotifier;
    volatile PayNotifier payNotifier;
    volatile ExitNotifier exitNotifier;
    boolean debugMode;
    boolean landScape;

    public static Platform getInstance() {
        return INSTANCE;
    }

    public Platform setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Platform setIsLandScape(boolean landScape) {
        this.landScape = landScape;
        return this;
    }

    public Platform setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public Platform setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public Platform setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public Platform setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public Platform setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public Platform setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
        return this;
    }

    /** This stand-in has no exit dialog of its own; the game asks the player. */
    public boolean isShowExitDialog() {
        return false;
    }
}
