// Stand-in for the NetEase Yidun anti-cheat SDK (HTProtect) config.
package com.netease.htprotect;

public class HTProtectConfig {
    private String gameKey;
    private int serverType;
    private String channel;

    public void setGameKey(String gameKey) { this.gameKey = gameKey; }
    public void setServerType(int serverType) { this.serverType = serverType; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getGameKey() { return gameKey; }
    public int getServerType() { return serverType; }
    public String getChannel() { return channel; }
}
