// Stand-in for the Kuaishou monitor/attribution SDK network holder (ksmonitor); runs requests inline.
package ksmonitor.sdk.report.net;

import java.util.concurrent.Executor;

public class KsNetwork {
    public enum Holder {
        INSTANCE;
        public final KsNetwork instance = new KsNetwork();
    }

    public final Executor executor = Runnable::run;
}
