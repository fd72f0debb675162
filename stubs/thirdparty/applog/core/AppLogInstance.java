// Stand-in for the ByteDance AppLog (Ocean Engine) SDK instance.
package thirdparty.applog.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import java.util.UUID;
import org.json.JSONObject;

public class AppLogInstance {
    private static final String TAG = "AppLog";
    private boolean enabled = true;
    private boolean started;
    private AppLogConfig config;
    private String ssid = "";
    private String did = "";
    private String iid = "";

    private void record(String s) {
        Log.d(TAG, s);
        if (config != null && config.getDebugLogger() != null) config.getDebugLogger().log(s, null);
        DefaultAppLogHolder.events.add(s);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        record("setEnabled:" + enabled);
    }

    public void init(Context context, AppLogConfig config, Activity activity) {
        this.config = config;
        String seed = config.getAppId() + ":" + config.getChannel() + ":" + context.getPackageName();
        // The device id here is a name-based UUID of app id, channel and package, the same on
        // every init, unlike AppLog, which gets it by registering with its server.
        did = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        iid = Long.toString(Math.abs((seed + System.nanoTime()).hashCode()));
        ssid = UUID.randomUUID().toString();
        record("init:" + config.getAppId() + ":" + config.getChannel() + ":" + config.getStatsName());
    }

    public void start() {
        started = config != null;
        record("start" + (started ? "" : ":not_initialized"));
    }

    public void reportGameEvent(String name, JSONObject params, int level) {
        record("reportGameEvent:" + name + ":" + params + ":" + level + (started ? "" : ":not_started"));
    }

    public void report(String name, JSONObject params) {
        record("report:" + name + ":" + params + (started ? "" : ":not_started"));
    }

    public String getSsid() { return ssid; }
    public String getDid() { return did; }
    public String getIid() { return iid; }
}
