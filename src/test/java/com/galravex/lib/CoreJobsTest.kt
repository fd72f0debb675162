/*
 * Checks, against the test server, the core library's background jobs: fetching privacy links into
 * HttpConstant, storing login, game and device data on storage, and saving an encrypted box token.
 * Each test writes static fields on HttpConstant and DeviceInfoConstant, and restore() empties
 * them after every test so the next one starts from the same state. Asynchronous work is awaited
 * with waitUntil before any assertion.
 */
package com.galravex.lib

import android.os.Environment
import app.login.presenter.BoxTokenSaver
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.GMPrivacyUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import sdkserver.CoreRoutes
import sdkserver.SdkServer
import testsupport.ServerTest

class CoreJobsTest : ServerTest() {
    /**
     * Runs after each test; these fields are process-wide statics, so without this reset one
     * test's URLs or device id would carry into the next test.
     */
    @After
    fun restore() {
        HttpConstant.protocol = ""
        HttpConstant.SDK_USER_PRIVACY = ""; HttpConstant.SDK_SHARE_LIST = ""
        HttpConstant.SDK_RESIGN_PRIVACY = ""; HttpConstant.SDK_CHILDREN_PRIVACY = ""
        HttpConstant.SDK_PACK_NAME = ""; HttpConstant.SDK_GAME_ID = ""
        DeviceInfoConstant.ID = ""
    }

    @Test
    fun privacyUrlsLandInHttpConstantAndEmptyKeepsOld() {
        HttpConstant.protocol = "old-protocol"
        HttpConstant.SDK_USER_PRIVACY = ""
        // The server answers with an empty protocol, and the last assertion requires that the
        // value already held is kept rather than overwritten with the empty one.
        CoreRoutes.privacy["protocol"] = ""
        CoreRoutes.privacy["privacy_agree"] = "http://privacy.test/agree"
        GMPrivacyUtils.getPrivacyInfo()
        // getPrivacyInfo answers asynchronously, so the test polls until the first URL has arrived
        // before reading the others.
        waitUntil { HttpConstant.SDK_USER_PRIVACY.isNotEmpty() }
        assertEquals("http://privacy.test/agree", HttpConstant.SDK_USER_PRIVACY)
        assertEquals(CoreRoutes.privacy["share_list"], HttpConstant.SDK_SHARE_LIST)
        assertEquals(CoreRoutes.privacy["register_agree"], HttpConstant.SDK_RESIGN_PRIVACY)
        assertEquals(CoreRoutes.privacy["children_privacy"], HttpConstant.SDK_CHILDREN_PRIVACY)
        assertEquals("old-protocol", HttpConstant.protocol)
    }

    @Test
    fun sdCardLoginInfoGameInfoAndDeviceId() {
        GMSDCardUtils.saveLoginInfoToLocal("login-info")
        assertEquals("login-info", GMSDCardUtils.getLoginInfoFromLocal())

        HttpConstant.SDK_PACK_NAME = app.packageName
        HttpConstant.SDK_GAME_ID = "g1"
        // Reads the stored game list back: the stored text is decrypted with the same key, and
        // empty storage reads as an empty array.
        fun games() = GMSDCardUtils.getGameInfoFromLocal().let {
            if (it.isEmpty()) JSONArray() else JSONArray(EncryptUtils.decrypt("KEY_HERE", it))
        }
        GMSDCardUtils.saveGameInfoToLocal()
        waitUntil { games().length() == 1 }
        // The raw stored text must not contain the plain field name, which shows the list is
        // written encrypted.
        assertFalse(GMSDCardUtils.getGameInfoFromLocal().contains("gameId"))
        // Saving the same game id again must not add an entry; with no change to wait for, a fixed
        // sleep gives any background write time to finish.
        GMSDCardUtils.saveGameInfoToLocal()
        Thread.sleep(500)
        assertEquals(1, games().length())
        // A new game id appends a second entry, found at index 1 with the app's package name.
        HttpConstant.SDK_GAME_ID = "g2"
        GMSDCardUtils.saveGameInfoToLocal()
        waitUntil { games().length() == 2 }
        assertEquals("g2", games().getJSONObject(1).getString("gameId"))
        assertEquals(app.packageName, games().getJSONObject(1).getString("packageName"))

        // Creates the public Documents folder so the public device-id file can be written.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs()
        GMSDCardUtils.saveDeviceIdToLocal("public-id")
        // The overload taking a context stores apart from the public one, so each getter returns
        // its own value.
        GMSDCardUtils.saveDeviceIdToLocal("private-id", app)
        assertEquals("public-id", GMSDCardUtils.getDeviceIdFromLocal())
        assertEquals("private-id", GMSDCardUtils.getDeviceIdFromLocal(app))
        // With the cached ID cleared, getDeviceId falls back to the id stored through the context.
        DeviceInfoConstant.ID = ""
        assertEquals("private-id", DeviceInfoConstant.getDeviceId(app))
    }

    @Test
    fun boxTokenSavedEncryptedWithBoxKey() {
        // Clears the cached id so getDeviceId returns the id that the server's certificate map is
        // keyed by.
        DeviceInfoConstant.ID = ""
        val device = DeviceInfoConstant.getDeviceId(app)
        BoxTokenSaver().saveBoxToken("player01")
        waitUntil { GMSDCardUtils.getLoginInfoFromLocal().isNotEmpty() }
        val saved = GMSDCardUtils.getLoginInfoFromLocal()
        assertFalse(saved.contains("player01"))
        // The login record is readable only with the box-token key; it holds the account, the
        // server's certificate for this device and a positive certificate time.
        val json = JSONObject(EncryptUtils.decrypt(BoxTokenUtils.getBoxTokenKey(), saved))
        assertEquals("player01", json.getString("account"))
        assertEquals(CoreRoutes.certificates[device], json.getString("certificate"))
        assertTrue(json.getLong("certificateTime") > 0)
        // Exactly one request may reach the box-token route.
        assertEquals(1, SdkServer.callsTo("/api/login/box_token").size)
    }
}
