// Stand-in for the Unity engine's UnityPlayerActivity (com.unity3d.player).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayerActivity extends Activity {
    /** Every message the C# side would receive, as "obj|method|msg". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public void sendUnityMessage(String obj, String method, String msg) {
        Log.d("Unity", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        messages.add(obj + "|" + method + "|" + msg);
    }
}
