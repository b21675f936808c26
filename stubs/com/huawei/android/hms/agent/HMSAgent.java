// Stand-in for Huawei's HMS agent and game sign-in, which no registry serves. With no HMS on the
// machine, connect, the update check and login answer through their handlers with NO_HMS and no
// user; only a test's own call signs a user in or reports a change of account.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";
    public static final int SUCCESS = 0;
    public static final int NO_HMS = -1;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        Log.i(TAG, "connect");
        handler.onConnect(NO_HMS);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        Log.i(TAG, "checkUpdate");
        handler.onResult(NO_HMS);
    }

    public static final class Game {
        private static GameUserData signedIn;
        private static LoginHandler lastLogin;

        private Game() {
        }

        public static void login(LoginHandler handler, int forceLogin) {
            Log.i(TAG, "login " + forceLogin);
            lastLogin = handler;
            handler.onResult(signedIn == null ? NO_HMS : SUCCESS, signedIn);
        }

        public static void showFloatWindow(Activity activity) {
            Log.i(TAG, "showFloatWindow");
        }

        public static void hideFloatWindow(Activity activity) {
            Log.i(TAG, "hideFloatWindow");
        }

        /** Test call: the user that HMS has signed in, or null for none. */
        public static void setSignedIn(GameUserData user) {
            signedIn = user;
        }

        /** Test call: the player switched Huawei account; the last login handler hears of it. */
        public static void changeAccount() {
            lastLogin.onChange();
        }
    }
}
