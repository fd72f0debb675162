// Stand-in for the NetEase Yidun anti-cheat SDK (HTProtect) token callback.
package com.netease.htprotect.callback;

import com.netease.htprotect.result.AntiCheatResult;

public interface HTPTokenCallback {
    void onResult(AntiCheatResult result);
}
