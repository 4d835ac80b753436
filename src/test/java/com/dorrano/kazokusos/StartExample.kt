/*
 * Prints the texts MainActivity shows on two starts, first with empty preferences and then with
 * two stored phones, as a readable example of both screens. The device has an SMS service and a
 * location fix, but nothing is sent.
 */
package com.dorrano.kazokusos

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start example: the app on a set-up device, first without contacts, then with two. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        Device.smsService()
        Device.locationFix(35.681236, 139.767125)
        show("First start: no contacts yet")
        RuntimeEnvironment.getApplication().getSharedPreferences("kazoku_sos", 0).edit()
            .putString("name_0", "母").putString("phone_0", "090-1111-2222").putString("phone_1", "080-3333-4444")
            .commit()
        show("Next start: two contacts stored")
    }

    private fun show(title: String) {
        // Each call builds a fresh activity, so it reads the preferences as they stand at that
        // moment.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("== $title ==")
        // Line breaks inside a text are printed as spaces, so each view stays on one output line.
        Screen.texts(activity.window.decorView).forEach { println("  | " + it.replace("\n", " ")) }
    }
}
