// Stand-in for the NetEase Yidun anti-cheat SDK (HTProtect) init callback.
package com.netease.htprotect.callback;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
