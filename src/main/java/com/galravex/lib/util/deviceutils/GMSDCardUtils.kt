/*
 * Saves and reloads small text records: a login string, an encrypted list of games and a device
 * id. Login info goes to the app's internal filesDir on Android 11 (API 30) and later, and to an
 * external gmSDKLogin folder before that. Game info always uses that external folder. Device ids
 * go to the public Documents folder or, given a Context, to the app's own external Documents
 * folder. Writers replace the whole file; readers join its lines without separators and return an
 * empty string on a missing file or error.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.EncryptUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.PrintWriter

import org.json.JSONArray
import org.json.JSONObject

object GMSDCardUtils {

    /**
     * The same file name serves the sandbox and external-storage paths, and only the parent folder
     * differs, so a value saved on one side of the API 30 split is not read on the other.
     */
    const val GMSDK_LOGININFO_FILE = "box_info.txt"
    private const val GMSDK_GAMEINFO_FILE = "box_game_info.txt"
    private const val DEVICE_ID_FILE_NAME = "gmSDK.txt"
    private const val GMSDK = "gmSDKLogin"
    private const val pkgNameKey = "packageName"
    private const val gameIdKey = "gameId"
    /**
     * This key is used for both encryption and decryption of the game list; changing it makes
     * existing files fail to decrypt, and the save then ends in its catch block without rewriting.
     */
    private const val gameInfoSecretKey = "KEY_HERE"

    fun saveLoginInfoToLocal(info: String) {
        try {
            // API 30 and later use the private filesDir, while earlier versions use the shared
            // external folder; getLoginInfoFromLocal makes the same split, so both must change
            // together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                saveLoginInfoToSandbox(info)
            } else {
                saveLoginInfoToSDCard(info)
            }
            // This line is reached only when the writer did not throw; any exception is printed
            // and swallowed, so the caller gets no failure signal.
            Log.d(SDKConstant.SDK_TAG, "saveBoxToken success")
        } catch (e: Exception) {
            Log.d(SDKConstant.SDK_TAG, "saveBoxToken exception")
            e.printStackTrace()
        }
    }

    /**
     * 保存登录信息至外部存储
     */
    private fun saveLoginInfoToSDCard(info: String) {
        val sdCardFile =
            File(Environment.getExternalStorageDirectory().absoluteFile.toString() + File.separator + GMSDK)
        // mkdir creates only the last folder, and its result is not checked; if the folder is
        // still missing, PrintWriter throws and the caller's catch handles it.
        if (!sdCardFile.exists()) {
            sdCardFile.mkdir()
        }

        val file = File(sdCardFile.absolutePath + File.separator + GMSDK_LOGININFO_FILE)
        //创建打印流对接数据管道
        val ps = PrintWriter(file)
        // PrintWriter(file) truncates any old content, so the file holds only this value plus a
        // line separator.
        ps.println(info)
        ps.close()
    }

    /**
     *保存登录信息到沙盒
     */
    private fun saveLoginInfoToSandbox(info: String) {
        // filesDir is internal storage private to the app and needs no storage permission.
        val file = File(SDKContextHolder.getContext().filesDir, GMSDK_LOGININFO_FILE)
        if (!file.exists()) {
            file.createNewFile()
        }
        //创建打印流对接数据管道
        val ps = PrintWriter(file)
        ps.println(info)
        ps.close()

    }

    /**
     *获取保存在本地的登录信息
     */
    fun getLoginInfoFromLocal(): String {
        var resultCache = ""

        try {
            // An exception from either reader leaves resultCache empty, so an unreadable file
            // returns the same result as a missing one.
            resultCache = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getLoginInfoFromSandbox()
            } else {
                getLoginInfoFromSDCard()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resultCache
    }

    private fun getLoginInfoFromSDCard(): String {
        val file = File(
            Environment.getExternalStorageDirectory().absoluteFile.toString() + File.separator + GMSDK + File.separator,
            GMSDK_LOGININFO_FILE
        )
        // A missing file is an expected first-run case and returns an empty string without
        // throwing.
        if (!file.exists()) {
            return ""
        }
        //创建字符缓冲输入流
        val br = BufferedReader(InputStreamReader(FileInputStream(file)))
        var line: String? = null
        var resultCache = ""
        // readLine strips line terminators and the lines are joined directly, so "ab\ncd" on disk
        // reads back as "abcd"; a single-line value saved with println comes back exactly as
        // written.
        while (br.readLine().also { line = it } != null) {
            resultCache += line
        }
        br.close()
        return resultCache

    }

    /**
     * Uses the same line-joining read as the SD-card version, on the internal file that
     * saveLoginInfoToSandbox writes.
     */
    private fun getLoginInfoFromSandbox():String {
        val file = File(SDKContextHolder.getContext().filesDir, GMSDK_LOGININFO_FILE)
        if (!file.exists()) {
            return ""
        }
        //创建字符缓冲输入流
        val br = BufferedReader(InputStreamReader(FileInputStream(file)))
        var line: String? = null
        var resultCache = ""
        while (br.readLine().also { line = it } != null) {
            resultCache += line
        }
        br.close()
        return resultCache
    }

    fun saveGameInfoToLocal() {
        // The work runs on a new background thread, so the caller returns at once and gets no
        // result; errors are only logged.
        Thread {
            try {
                // Unlike login info, game info always lives in the external gmSDKLogin folder,
                // whatever the API level.
                val sdCardFile =
                    File(Environment.getExternalStorageDirectory().absoluteFile.toString() + File.separator + GMSDK)
                if (!sdCardFile.exists()) {
                    sdCardFile.mkdir()
                }

                val file =
                    File(sdCardFile.absolutePath + File.separator + GMSDK_GAMEINFO_FILE)
                if (file.exists()) {
                    //创建字符缓冲输入流
                    var br = BufferedReader(InputStreamReader(FileInputStream(file)))
                    var line: String? = null
                    var resultCache = ""
                    while (br.readLine().also { line = it } != null) {
                        resultCache += line
                    }
                    br.close()

                    // An existing but empty file is handled like a missing one: a fresh
                    // one-element array is encrypted and written.
                    if (TextUtils.isEmpty(resultCache)) {
                        val array = JSONArray()
                        array.put(getGameInfoJsonObject())
                        val encrypt = EncryptUtils.encrypt(gameInfoSecretKey, array.toString())
                        //创建打印流对接数据管道
                        val ps = PrintWriter(file)
                        ps.println(encrypt)
                        ps.close()
                        Log.d(SDKConstant.SDK_TAG, "save gameInfo success")
                    } else {
                        // The file holds the whole JSON array encrypted as one string. If it does
                        // not decrypt to valid JSON, JSONArray throws and the outer catch logs an
                        // error without touching the file.
                        val string = EncryptUtils.decrypt(gameInfoSecretKey, resultCache)
                        val array = JSONArray(string)

                        val pkgName = HttpConstant.SDK_PACK_NAME
                        val gameId = HttpConstant.SDK_GAME_ID
                        // Each entry must match both package name and game id. Example: the stored
                        // list [{packageName:A, gameId:1}] with current A and 2 finds no match,
                        // and the list grows to two entries; current A and 1 returns early without
                        // writing.
                        for (i in 0 until array.length()) {
                            val item = array.get(i)
                            if (item is JSONObject) {
                                // JSONObject.get throws if an object lacks either key, which
                                // aborts the whole save through the outer catch; entries that are
                                // not objects are skipped.
                                if (pkgName.equals(item.get(pkgNameKey)) && gameId.equals(item.get(gameIdKey))) {
                                    Log.d(SDKConstant.SDK_TAG, "current gameInfo exist")
                                    return@Thread
                                }
                            }
                        }
                        // The full array, with the old entries plus the new one, is encrypted
                        // again and replaces the file contents.
                        array.put(getGameInfoJsonObject())
                        val encrypt = EncryptUtils.encrypt(gameInfoSecretKey, array.toString())
                        //创建打印流对接数据管道
                        val ps = PrintWriter(file)
                        ps.println(encrypt)
                        ps.close()
                        Log.d(SDKConstant.SDK_TAG, "save gameInfo success")
                    }
                } else {
                    val array = JSONArray()
                    array.put(getGameInfoJsonObject())
                    val encrypt = EncryptUtils.encrypt(gameInfoSecretKey, array.toString())
                    //创建打印流对接数据管道
                    val ps = PrintWriter(file)
                    ps.println(encrypt)
                    ps.close()
                    Log.d(SDKConstant.SDK_TAG, "save gameInfo success")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(SDKConstant.SDK_TAG, "save gameInfo error")
            }
        }.start()
    }


    /**
     * The returned text is still the encrypted string from the file; nothing here decrypts it.
     */
    fun getGameInfoFromLocal(): String {
        var resultCache = ""

        try {
            val file = File(
                Environment.getExternalStorageDirectory().absoluteFile.toString() + File.separator + GMSDK + File.separator,
                GMSDK_GAMEINFO_FILE
            )
            if (!file.exists()) {
                return ""
            }
            //创建字符缓冲输入流
            val br = BufferedReader(InputStreamReader(FileInputStream(file)))
            var line: String? = null
            while (br.readLine().also { line = it } != null) {
                resultCache += line
            }
            br.close()

        } catch (e: Exception) {
            e.printStackTrace()
            resultCache = ""
        }

        return resultCache
    }

    /**
     * The entry is built from the current HttpConstant values, so it records whatever those hold
     * at the moment saveGameInfoToLocal runs.
     */
    private fun getGameInfoJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(pkgNameKey, HttpConstant.SDK_PACK_NAME)
        jsonObject.put(gameIdKey, HttpConstant.SDK_GAME_ID)
        return jsonObject
    }

    /**
     * 保存设备id至手机公共存储
     */
    fun saveDeviceIdToLocal(ids: String) {
        // The target is the shared public Documents folder, outside the app's own directories; a
        // write failure is printed and ignored.
        try {
            val file =
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    DEVICE_ID_FILE_NAME
                )
            if (!file.exists()) {
                file.createNewFile()
            }
            //创建打印流对接数据管道
            val ps = PrintWriter(file)
            ps.println(ids)
            ps.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存设备id至自定义私有目录【私有目录卸载时会一并删除】
     */
    fun saveDeviceIdToLocal(ids: String, context: Context) {
        // This overload uses the app-specific external Documents folder. If getExternalFilesDir
        // returns null, File(null, name) becomes just the bare file name.
        try {
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                DEVICE_ID_FILE_NAME
            )
            if (!file.exists()) {
                file.createNewFile()
            }
            val ps = PrintWriter(file)
            ps.println(ids)
            ps.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取保存在本地的设备id
     */
    fun getDeviceIdFromLocal(): String {
        var resultCache = ""
        // This reads the public-folder copy; the Context overload reads a different folder, so a
        // value saved with one overload is not found by the other.
        try {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                DEVICE_ID_FILE_NAME
            )
            if (!file.exists()) {
                return ""
            }
            //创建字符缓冲输入流
            val br = BufferedReader(InputStreamReader(FileInputStream(file)))
            var line: String? = null

            while (br.readLine().also { line = it } != null) {
                resultCache += line
            }
            br.close()

        } catch (e: Exception) {
            e.printStackTrace()
            resultCache = ""
        }
        return resultCache
    }
    /**
     * 获取保存在本地的设备id【自定义私有目录】
     */
    fun getDeviceIdFromLocal(context: Context): String {
        var resultCache = ""
        // This matches saveDeviceIdToLocal(ids, context) and has the same null-directory
        // behaviour: the path falls back to the bare file name.
        try {
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                DEVICE_ID_FILE_NAME
            )
            if (!file.exists()) {
                return ""
            }
            val br = BufferedReader(InputStreamReader(FileInputStream(file)))
            var line: String? = null
            while (br.readLine().also { line = it } != null) {
                resultCache += line
            }
            br.close()

        } catch (e: Exception) {
            e.printStackTrace()
            resultCache = ""
        }
        return resultCache
    }

    //自定义私有缓存目录
    private fun getSelfCachePath(context: Context, type: String): String {
        // getExternalFilesDir returns null when external storage is unavailable. The fallback then
        // builds an internal path such as filesDir + "/Documents/" for type Documents, with a
        // trailing separator that the external branch lacks.
        val file = context.getExternalFilesDir(type)
        return if (file != null) {
            file.absolutePath
        } else {
            context.filesDir.absolutePath + File.separator + type + File.separator
        }
    }

}
