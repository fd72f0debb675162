// Stand-in for the Kuaishou monitor/attribution SDK client (ksmonitor).
package ksmonitor.sdk.report.core;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ksmonitor.sdk.report.event.KsEvent;

public class KsSdkClient {
    public enum Holder {
        INSTANCE;
        public final KsSdkClient instance = new KsSdkClient();
    }

    /** Every event sent, e.g. "sendEvent:EVENT_PAY:amount=6.0", and "gatherConfig:failed:..." */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public boolean initialized;
    public Context context;
    public String appId;
    public String appName;
    public String channel;
    public String packageName;

    public void sendEvent(KsEvent event) {
        String s = "sendEvent:" + event + (initialized ? "" : ":not_initialized");
        Log.d(KsSdkCommon.INSTANCE.getLogTag(), s + " appId=" + appId);
        events.add(s);
    }
}
