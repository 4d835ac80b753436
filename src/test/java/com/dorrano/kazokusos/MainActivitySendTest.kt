/*
 * Tests the SOS send path of MainActivity under Robolectric. Each test sets up the SMS service,
 * and sometimes a location fix, through Device, then grants or denies permissions. start seeds the
 * "kazoku_sos" preferences with an SOS text and phone numbers and builds the activity. A send
 * starts either from the SOS button and the dialog's 送信 button or from a direct sendSos call. The
 * test then checks the recorded (number, text) pairs, the status line and the state of the button.
 */
package com.dorrano.kazokusos

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.SEND_SMS
import android.app.PendingIntent
import android.location.LocationManager
import android.os.Looper
import android.telephony.SmsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSmsManager
import java.time.Duration

/** Keeps every multipart send, not only the last. */
@Implements(SmsManager::class)
class RecordingSmsManager : ShadowSmsManager() {
    /**
     * Replaces the shadow's own method, so every call is appended instead of only the last being
     * kept.
     */
    @Implementation
    override fun sendMultipartTextMessage(
        destinationAddress: String, scAddress: String?, parts: ArrayList<String>,
        sentIntents: ArrayList<PendingIntent>?, deliveryIntents: ArrayList<PendingIntent>?,
    ) {
        // Joins the parts back into one string, so a text split into parts is compared as the
        // whole message.
        sent += destinationAddress to parts.joinToString("")
    }

    companion object {
        /**
         * Lives in the companion, outside any shadow instance, so it persists across tests; each
         * test instance clears it when created.
         */
        val sent = mutableListOf<Pair<String, String>>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSmsManager::class])
class MainActivitySendTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sent = RecordingSmsManager.sent.apply { clear() }
    private val a = "090-1111-2222"
    private val b = "080-3333-4444"

    private fun start(vararg phones: String): MainActivity {
        // The stored text is padded with spaces, but every expected body begins with the bare 助けて,
        // so the text is trimmed before it is sent.
        val prefs = app.getSharedPreferences("kazoku_sos", 0).edit().putString("sos_message", " 助けて ")
        // Slot i gets the name 家族i and the given phone under the name_i and phone_i keys that the
        // editor's save writes.
        phones.forEachIndexed { i, phone -> prefs.putString("name_$i", "家族$i").putString("phone_$i", phone) }
        prefs.commit()
        // setup takes the activity through create, start and resume, so the screen is composed
        // before the test reads it.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private val MainActivity.status get() = statusMessage.value

    @Test
    fun j3_sosSendsTheTextWithTheLocationOnceToEachDistinctNumber() {
        Device.smsService()
        Device.locationFix(35.6812362, 139.7671248)
        shadowOf(app).grantPermissions(SEND_SMS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Number a is stored in two of the three slots, yet the expected list has two entries in
        // first-seen order, so each distinct number gets one SMS.
        val activity = start(a, b, a)
        val root = activity.window.decorView
        Screen.click(root, "SOS")
        Screen.click(ShadowDialog.getLatestDialog().window!!.decorView, "送信")
        // The readable line rounds to six decimals (35.6812362 becomes 35.681236, 139.7671248
        // becomes 139.767125), while the last line keeps the full values.
        val text = "助けて\n現在地：緯度 35.681236、経度 139.767125\nhttps://maps.google.com/?q=35.6812362,139.7671248"
        assertEquals(listOf(a to text, b to text), sent)
        assertTrue("2人へ現在地付きSMSを送信しました。" in Screen.texts(root))
        assertTrue(Screen.find(root, "SOS").isEnabled)
    }

    @Test
    fun withoutAFixTheSmsWaitsTwelveSecondsAndTheGuardsHold() {
        Device.smsService()
        shadowOf(app).grantPermissions(SEND_SMS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With no stored phones, sendSos stops at the contacts check and nothing is sent.
        start().run {
            sendSos()
            assertEquals("連絡先を設定してください。", status)
        }
        val activity = start(a, b)
        activity.sendSos()
        // The second call while the first waits for a fix adds no request: exactly one GPS request
        // is registered.
        activity.sendSos()
        assertEquals("現在地を確認しています…", activity.status)
        assertEquals(1, location.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        val looper = shadowOf(Looper.getMainLooper())
        // At 11 999 ms nothing has gone out; one more millisecond reaches the 12 s limit and the
        // SMS goes out without a location.
        looper.idleFor(Duration.ofMillis(11_999))
        assertEquals(emptyList<Any>(), sent)
        looper.idleFor(Duration.ofMillis(1))
        val text = "助けて\n現在地は取得できませんでした。"
        assertEquals(listOf(a to text, b to text), sent)
        assertEquals("位置情報を取得できなかったため、位置情報なしで2人へSMSを送信しました。", activity.status)
        // The pending GPS request is removed once the wait ends.
        assertEquals(0, location.getLocationRequests(LocationManager.GPS_PROVIDER).size)

        activity.sendSos()
        // A send right after the last one is refused by the 30 s duplicate guard, and the sent
        // list stays at two.
        assertEquals("重複送信を防ぐため、30秒待ってから再度お試しください。", activity.status)
        assertEquals(2, sent.size)
    }

    @Test
    fun withoutLocationPermissionNoLookupIsMade() {
        Device.smsService()
        Device.locationFix(35.0, 139.0)
        shadowOf(app).grantPermissions(SEND_SMS)
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val activity = start(a)
        // A fix exists, but with location denied the body carries the no-location line, and it is
        // sent before the looper is idled at all.
        activity.sendSos()
        assertEquals(listOf(a to "助けて\n現在地は取得できませんでした。"), sent)
        assertEquals("位置情報を取得できなかったため、位置情報なしで1人へSMSを送信しました。", activity.status)
    }

    @Test
    fun aFailingSmsServiceIsReportedAndSosIsOfferedAgain() {
        // The SMS service throws when asked, so the send fails before any message is recorded.
        Device.smsService(IllegalStateException("no service"))
        shadowOf(app).grantPermissions(SEND_SMS)
        val activity = start(a)
        activity.sendSos()
        // Runs the queued main-looper work before the status and the SOS button are read.
        Screen.idle()
        assertEquals(emptyList<Any>(), sent)
        assertEquals("SMSを送信できませんでした。端末のSMS設定と電波状況をご確認ください。", activity.status)
        assertTrue(Screen.find(activity.window.decorView, "SOS").isEnabled)
    }
}
