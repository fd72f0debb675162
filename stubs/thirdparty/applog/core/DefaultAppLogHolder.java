// Stand-in for the ByteDance AppLog (Ocean Engine) SDK default instance holder.
package thirdparty.applog.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAppLogHolder {
    public static final AppLogInstance core = new AppLogInstance();
    public static boolean sInitlized;
    /** Every call of core, e.g. "init:appId:channel", "start", "reportGameEvent:log_in:{...}:1". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
}
