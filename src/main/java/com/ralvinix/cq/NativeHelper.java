/*
 * Sends a result to Unity's NativeBridge object as one string, the method name and JSON joined by
 * a slash.
 */
package com.ralvinix.cq;

import org.json.JSONObject;

public class NativeHelper {
    public static void sendNGMethod(String methodName, JSONObject jsonObject) {
        String message = methodName + "/" + jsonObject.toString();
        MainActivity.appActivity.sendUnityMessage("NativeBridge", "NativeMethodCB", message);
    }
}
