/*
 * Bridges a Unity game and Android: the activity relays its lifecycle, key, permission and
 * activity-result callbacks to SDKUtil, and offers GN_ methods that the game's C# side calls. Many
 * GN_ methods parse their string into a JSONObject and hand it to the SDKUtil method of the same
 * name; for these, a parse error only prints a stack trace and the call does nothing more. The
 * static appActivity, set in onCreate, is how BuglyUtil, NativeHelper and this class reach the
 * running activity, so those paths need onCreate to have run.
 */
package com.ralvinix.cq;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    //-----public------
    static MainActivity appActivity;

    //采集数据的code java
    static String m_sJavaCode = "10000";

    /**
     * 父类加载
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Both static references are assigned before SDKUtil.onCreate runs, so anything reached
        // through them during SDK setup already sees this activity.
        appActivity = this;
        SDKUtil.appActivity = this;
        SDKUtil.onCreate(bundle);
    }

    //初始化bugly
    public void initBugly() {
        Log.d("TAG", "initBugly: ");
        // BuglyUtil reads MainActivity.appActivity for its context, so this only works after
        // onCreate has run.
        BuglyUtil.initBugly();
    }

    //点击返回键
    @Override
    public void onBackPressed() {
        // SDKUtil is told first, before the default back handling, which may finish the activity.
        SDKUtil.onBackPressed();
        super.onBackPressed();
    }

    /**
     * @return 是否有凹形状
     */
    public boolean hasNotch() {
        // API 28 and later use the platform cutout check; older versions return true if any of the
        // three vendor checks reports a notch, trying them left to right and stopping at the first
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return CQUtil.hasNotchByGoogleAPI();
        } else {
            Context context = appActivity.getBaseContext();
            return CQUtil.hasNotchInOppo(context) || CQUtil.hasNotchInHuawei(context) || CQUtil.hasNotchInMi(context);
        }
    }

    //复写dispatchKeyEvent，可以监听Key事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // SDKUtil observes every key event but cannot consume it: any value it returns is ignored
        // and the result always comes from the default dispatch.
        SDKUtil.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * 转发按键事件给SDK
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As with dispatchKeyEvent, the SDK only observes the key; the default handler decides the
        // result.
        SDKUtil.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // From onResume through onWindowFocusChanged, the platform callback runs first and SDKUtil
        // is notified afterwards with the same arguments.
        super.onResume();
        SDKUtil.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtil.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtil.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtil.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other lifecycle forwards, SDKUtil is torn down before the activity's own
        // onDestroy runs.
        SDKUtil.onDestroy();
        super.onDestroy();
    }

    // -----------game method------------------------------------------
    /**
     * 描述：C#平台初始化平台功能
     */
    public void GN_initNativeFunc(String s) {
        // Only logs the argument; nothing else is set up here.
        Log.d("OK", "GN_initNativeFunc: " + s);
    }

    /**
     * 描述：向Java平台获取相关参数
     */
    public void GN_requestNativeData(String s) {
        // Only logs; no data is returned to the caller.
        Log.d("OK", "GN_requestNativeData: " + s);
    }

    /**
     * 描述：C#向Java平台获取某些数据
     */
    public String GN_getNativeData() {
        // Stays empty if building the JSON fails. On success the result is one object, for example
        // {"buglyAppID":<BuglyUtil.buglyAppID>,"code_java":"10000"} with the current field values.
        String result = "";

        try {
            JSONObject object = new JSONObject();
            object.put("buglyAppID", BuglyUtil.buglyAppID);
            object.put("code_java", m_sJavaCode);
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 选择游戏模式
     *
     * @param objStr str: 游戏模式的参数
     */
    public void GN_selectGameMod(String objStr) {
        Log.d("OK", "GN_selectGameMod: " + objStr);
        try {
            // A string that is not a JSON object throws here, so SDKUtil is not called and only a
            // stack trace is printed.
            JSONObject obj = new JSONObject(objStr);
            SDKUtil.GN_selectGameMod(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登陆
     *
     * @param objStr str: 空字符串为默认登陆
     */
    public void GN_accountLogin(String objStr) {
        Log.d("OK", "GN_accountLogin: " + objStr);
        // An empty string means default login and reaches SDKUtil as null instead of being parsed,
        // since an empty string is not valid JSON.
        if (objStr.isEmpty()) {
            SDKUtil.GN_accountLogin(null);
            return;
        }

        try {
            SDKUtil.GN_accountLogin(new JSONObject(objStr));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void GN_accountLogout(String objStr) {
        Log.d("OK", "GN_accountLogout: " + objStr);
        // Same convention as GN_accountLogin: empty input is forwarded as null.
        if (objStr.isEmpty()) {
            SDKUtil.GN_accountLogout(null);
            return;
        }
        try {
            JSONObject obj = new JSONObject(objStr);
            SDKUtil.GN_accountLogout(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void GN_onCallOF(String str) {
        Log.d("OK", "GN_onCallOF: " + str);
        try {
            JSONObject obj = new JSONObject(str);
            SDKUtil.GN_onCallOF(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GN_onUserIDUpdated(String str) {
        Log.d("OK", "GN_onUserIDUpdated: " + str);
        try {
            JSONObject obj = new JSONObject(str);
            SDKUtil.GN_onUserIDUpdated(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GN_checkApkUpdate(String str) {
        // Only logs; no update check is made here.
        Log.d("OK", "GN_checkApkUpdate: " + str);
    }

    /**
     * 选择游戏服务器回调
     */
    public void GN_onSelectServer(String strOfJson) {
        Log.d("OK", "GN_onSelectServer: " + strOfJson);
        try {
            // Each of the four role callbacks here parses its string and passes the object to the
            // SDKUtil method of the same name.
            JSONObject gameRoleInfo = new JSONObject(strOfJson);
            SDKUtil.GN_onSelectServer(gameRoleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色时回调
     */
    public void GN_onNewRole(String strOfJson) {
        Log.d("OK", "GN_onNewRole: " + strOfJson);
        try {
            JSONObject gameRoleInfo = new JSONObject(strOfJson);
            SDKUtil.GN_onNewRole(gameRoleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 进入游戏回调
     */
    public void GN_onEnterGame(String strOfJson) {
        Log.d("OK", "GN_onEnterGame: " + strOfJson);
        try {
            JSONObject gameRoleInfo = new JSONObject(strOfJson);
            SDKUtil.GN_onEnterGame(gameRoleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色升级回调
     */
    public void GN_onLevelChanged(String strOfJson) {
        Log.d("OK", "GN_onLevelChanged: " + strOfJson);
        try {
            JSONObject gameRoleInfo = new JSONObject(strOfJson);
            SDKUtil.GN_onLevelChanged(gameRoleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求是否允许启动游戏
     *
     * @param strOfJson
     */
    public void GN_requestAllowLaunch(String strOfJson) {

    }


    /**
     * 游戏重启
     *
     * @param obj str: 重启参数
     *            {
     *            "restartMode":"cold", //为cold时冷重启
     *            }
     */
    public void GN_restartGame(String obj) {
        Log.d("OK", "GN_restartGame: " + obj);
        if (obj == null) {
            return;
        }
        try {
            JSONObject restartInfo = new JSONObject(obj);
            // getString throws JSONException when restartMode is absent, which the catch below
            // absorbs, so no restart happens.
            String restartMode = restartInfo.getString("restartMode");
            // Only the exact value cold restarts; for example {"restartMode":"warm"} parses fine
            // but falls through and nothing happens.
            if (restartMode != null && restartMode.equals("cold")) {
                //关闭当前Activity
                finish();
                //重新启动应用
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                // The launch intent is started with CLEAR_TOP and NEW_TASK and handed to the
                // system before System.exit(0) ends this process, so the app comes back up in a
                // new process rather than resuming this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                //退出整个应用
                System.exit(0);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置剪切板文本
     *
     * @param obj {"content": 要复制的文本}
     */
    public void GN_setClipboardText(String obj) {
        Log.d("OK", "GN_setClipboardText: " + obj);
        String copyStr;
        try {
            // The JSON must carry a content string; if it is missing, getString throws and the
            // clipboard is left unchanged.
            JSONObject clipboardInfo = new JSONObject(obj);
            copyStr = clipboardInfo.getString("content");

            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(copyStr); // 复制
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument is not used. Any failure while reading, such as getText returning null, is
     * caught and the result stays an empty string.
     */
    public String GN_getClipboardText(String obj) {
        Log.d("OK", "GN_getClipboardText");
        String res = "";
        try {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            res = clip.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void getPastData(boolean isBox) {
        // Clipboard contents are ignored until SDKUtil reports a successful SDK initialisation.
        if (!SDKUtil.getIsInitSdkSucceed()) {
            return;
        }
        Log.d("OK", "GN_getClipboardText");
        try {
            ClipboardManager clipboardManager =
                    (ClipboardManager) MainActivity.appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Guards against a missing service, an empty clipboard and a clip with no items before
            // reading item 0.
            if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                String addedTextString =
                        String.valueOf(clipboardManager.getPrimaryClip().getItemAt(0).getText());
                if (!TextUtils.isEmpty(addedTextString)) {
                    Log.d("test", "paste: addedTextString = " + addedTextString);
                    // isBox selects the consumer: the box-game check gets the text when true, the
                    // general message parser otherwise.
                    if (isBox) {
                        SDKUtil.isBoxGame(addedTextString);
                    } else {
                        SDKUtil.parseMes(addedTextString);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报游戏数据
     */
    public void GN_SendGameInfo(String levelModel) {
        Log.d("GN_SendGameInfo", "GN_SendGameInfo1");
        try {
            JSONObject obj = new JSONObject(levelModel);
            SDKUtil.GN_SendGameInfo(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取游戏数据
     */
    public void GN_LoadGameInfo(String levelModel) {
        Log.d("GN_LoadGameInfo", "GN_LoadGameInfo");
        try {
            // The argument is ignored; SDKUtil always receives a new empty JSONObject.
            JSONObject obj = new JSONObject();
            SDKUtil.GN_LoadGameInfo(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义上报数据
     */
    public void GN_ReportCustomEvent(String sDateModel) {
        try {
            JSONObject obj = new JSONObject(sDateModel);
            SDKUtil.GN_ReportCustomEvent(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义上报数据
     */
    public void GN_customRePortData(String sDateModel) {
        // Parses the same way as GN_ReportCustomEvent but goes to a different SDKUtil method.
        try {
            JSONObject obj = new JSONObject(sDateModel);
            SDKUtil.GN_customRePortData(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GN_finishGame(String str) {

    }

    public void GN_startQQ(String qq) {
        // The five contact methods here pass their string straight to the CQUtil method of the
        // same name, without JSON parsing.
        CQUtil.GN_startQQ(qq);
    }

    public void GN_joinQQ(String qqNumberOrKey) {
        CQUtil.GN_joinQQ(qqNumberOrKey);
    }

    public void GN_joinQQGroup(String groupKey) {

        CQUtil.GN_joinQQGroup(groupKey);
    }

    public void GN_startWX(String wx) {

        CQUtil.GN_startWX(wx);
    }

    public void GN_joinWXGroup(String wx1) {

        CQUtil.GN_joinWXGroup(wx1);
    }

    /**
     * 获取运行内存大小
     */
    public int GN_getTotalMemorySizeInByte() {
        return CQUtil.getTotalMemorySizeInByte();
    }

    /**
     * 获取CPU信息
     */
    public String GN_getCpuInfo() {
        return CQUtil.getCpuInfo();
    }


    /**
     * 判断是否是模拟器
     */
    public boolean GN_isEmulator() {
        // Passes the static appActivity, not this, so it depends on onCreate having set it.
        return CQUtil.isEmulator(appActivity);
    }
}
