/*
 * Tests the screens of MainActivity through the views Robolectric lays out. With no stored phones
 * the contact editor is shown, and with stored phones the SOS screen is shown. The tests also
 * cover saving from the editor, typing that must survive recomposition, and the confirmation
 * dialog with a refused permission. Preferences under "kazoku_sos" are written before start builds
 * the activity. Views are found and driven by their shown text through Screen, which idles the
 * main looper after each action.
 */
package com.dorrano.kazokusos

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Contact

@RunWith(RobolectricTestRunner::class)
class MainActivityUiTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kazoku_sos", 0)

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Collects EditTexts depth-first, hidden ones included, whereas Screen.type counts only
     * visible fields.
     */
    private fun View.fields(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).fields() }
        else -> emptyList()
    }

    /**
     * Row 0 has a name and a phone, row 1 only a phone, and no sos_message is written.
     */
    private fun storeTwo() = prefs.edit().putString("name_0", "母").putString("phone_0", "090-1111-2222")
        .putString("phone_1", "080-3333-4444").commit()

    @Test
    fun j1_startShowsTheEditorWithoutContactsAndTheSosScreenWithThem() {
        val empty = start().window.decorView
        // With empty preferences the first screen is the editor.
        assertTrue(Screen.texts(empty).containsAll(listOf("連絡先設定", "SOSメッセージ", "名前", "電話番号", "保存", "戻る")))
        storeTwo()
        val root = start().window.decorView
        assertTrue(Screen.texts(root).containsAll(listOf("家族へSOS", "現在地を添えて最大5人へSMS", "連絡先を編集", "SOS",
            "SOSを送信できます。", "緊急通報を代行するアプリではありません。\n必要な場合は110・119へ直接連絡してください。")))
        assertTrue(Screen.find(root, "SOS").isEnabled)
        assertTrue(Screen.find(root, "連絡先を編集").isEnabled)
    }

    @Test
    fun j2_saveStoresTheRowsAndANewStartShowsThem() {
        val root = start().window.decorView
        Screen.type(root, 0, "助けて")
        Screen.type(root, 1, "母")
        Screen.type(root, 2, "090-1111-2222")
        // Field indexes run SOS text first, then name and phone per row: 1 and 2 for row 0, 3 and
        // 4 for row 1, 5 and 6 for row 2, so index 6 is row 2's phone.
        Screen.type(root, 6, "080-3333-4444")
        Screen.click(root, "保存")
        assertTrue("保存しました" in Screen.texts(root))
        // The phone keeps its slot key phone_2 even though row 1 is empty.
        assertEquals("080-3333-4444", prefs.getString("phone_2", null))
        Screen.click(root, "戻る")
        assertTrue(Screen.find(root, "SOS").isEnabled)

        val again = start()
        // On reload only rows with a phone become contacts, in slot order, so the empty row 1
        // drops out and the former row 2 follows row 0.
        assertEquals(listOf(Contact("母", "090-1111-2222"), Contact("", "080-3333-4444")), again.contacts.value)
        assertEquals("助けて", again.sosMessage.value)
        Screen.click(again.window.decorView, "連絡先を編集")
        // The reopened editor shows the contacts compacted: the phone saved in slot 2 now sits in
        // row 1's phone field.
        assertEquals(listOf("助けて", "母", "090-1111-2222", "", "080-3333-4444"),
            again.window.decorView.fields().take(5).map { it.text.toString() })
    }

    @Test
    fun saveWithoutPhonesKeepsSosOffAndABlankTextFallsBackToTheDefault() {
        val activity = start()
        val root = activity.window.decorView
        // A single space counts as blank, so the default SOS text replaces it.
        Screen.type(root, 0, " ")
        Screen.type(root, 1, "母")
        Screen.click(root, "保存")
        // A name without a phone makes no contact, so SOS stays disabled and the hint line is
        // shown.
        assertEquals(emptyList<Contact>(), activity.contacts.value)
        assertEquals("【家族へSOS】異常事態です。できるだけ早く連絡してください。", activity.sosMessage.value)
        Screen.click(root, "戻る")
        assertFalse(Screen.find(root, "SOS").isEnabled)
        assertTrue("連絡先を設定してからSOSを使用してください。" in Screen.texts(root))
    }

    @Test
    fun typingSurvivesRecomposition() {
        val root = start().window.decorView
        Screen.type(root, 0, "あいうえお")
        // The caret set at 2 must still be there after the edits in other fields, which recompose
        // the editor.
        root.fields()[0].setSelection(2)
        Screen.type(root, 1, "母")
        Screen.type(root, 2, "090")
        val fields = root.fields()
        assertEquals(listOf("あいうえお", "母", "090"), fields.take(3).map { it.text.toString() })
        assertEquals(2, fields[0].selectionStart)
    }

    @Test
    fun theDialogCancelsWithNothingSentAndARefusedSmsIsReported() {
        storeTwo()
        val activity = start()
        Screen.click(activity.window.decorView, "SOS")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Screen.texts(dialog.window!!.decorView)
            .containsAll(listOf("登録した連絡先へSOSを送信しますか？", "キャンセル", "送信")))
        Screen.click(dialog.window!!.decorView, "キャンセル")
        assertFalse(dialog.isShowing)
        // Cancelling asks for no permission at all.
        assertNull(shadowOf(activity).lastRequestedPermission)

        Screen.click(activity.window.decorView, "SOS")
        Screen.click(ShadowDialog.getLatestDialog().window!!.decorView, "送信")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val request = shadowOf(activity).lastRequestedPermission
        // The request made by 送信 is answered with every permission denied, through the activity's
        // own result callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Screen.idle()
        assertTrue("SMSの権限がないため送信できません。" in Screen.texts(activity.window.decorView))
    }
}
