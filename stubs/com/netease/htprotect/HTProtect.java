// Stand-in for the NetEase Yidun anti-cheat SDK (HTProtect).
package com.netease.htprotect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.callback.HTPTokenCallback;
import com.netease.htprotect.result.AntiCheatResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTProtect {
    private static final String TAG = "HTProtect";
    /** Every call, e.g. "init:pid:key:1:ch:200", "setRoleInfo:...", "getTokenAsync:bid:200", "logOut", "ioctl:1:data". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** A test may force the init answer code; null = computed from the input. */
    public static Integer initCode = null;
    public static boolean initialized;
    public static String roleId;
    private static int tokenCount;

    private static void record(String s) {
        Log.d(TAG, s);
        calls.add(s);
    }

    public static void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        String key = config == null ? null : config.getGameKey();
        // The product id from the server's config is what init needs; the game key may be empty.
        int code = initCode != null ? initCode : TextUtils.isEmpty(productId) ? 101 : 200;
        String msg = code == 200 ? "init success"
                : code == 400 ? "sdkData:" + productId + ":" + key
                : code == 101 ? "productId is empty" : "init failed";
        initialized = code == 200 || code == 400;
        record("init:" + productId + ":" + key + ":" + (config == null ? "" : config.getServerType() + ":" + config.getChannel()) + ":" + code);
        if (callback != null) callback.onReceive(code, msg);
    }

    public static void setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                   String roleServer, int serverId, String extData) {
        HTProtect.roleId = roleId;
        record("setRoleInfo:" + businessId + ":" + roleId + ":" + roleName + ":" + roleAccount + ":"
                + roleServer + ":" + serverId + ":" + extData);
    }

    /**
     * Answers at once on the calling thread: code 200 with a token built from businessId, the
     * roleId last set and a running count, or -1 for an empty businessId; the Yidun SDK does not
     * build its token from these inputs.
     */
    public static void getTokenAsync(int timeout, String businessId, HTPTokenCallback callback) {
        AntiCheatResult result = TextUtils.isEmpty(businessId)
                ? new AntiCheatResult(-1, "")
                : new AntiCheatResult(200, businessId + ":" + roleId + ":" + (++tokenCount));
        record("getTokenAsync:" + businessId + ":" + result.code);
        if (callback != null) callback.onResult(result);
    }

    public static void logOut() {
        roleId = null;
        record("logOut");
    }

    public static void ioctl(int command, String data) {
        record("ioctl:" + command + ":" + data);
    }
}
