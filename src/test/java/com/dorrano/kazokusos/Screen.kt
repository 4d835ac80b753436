package com.dorrano.kazokusos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Reads and drives what the toolkit stand-in shows, through plain Android views. */
object Screen {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Texts of all shown TextViews (EditTexts included), depth-first. */
    fun texts(root: View): List<String> = shown(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** The clickable view showing [text]: the TextView itself or its nearest clickable ancestor. */
    fun find(root: View, text: String): View {
        var view = shown(root).firstOrNull { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (!view.isClickable) view = view.parent as? View ?: throw AssertionError("\"$text\" is not clickable")
        return view
    }

    fun click(root: View, text: String) {
        find(root, text).performClick()
        idle()
    }

    fun type(root: View, index: Int, text: String) {
        shown(root).filterIsInstance<EditText>()[index].setText(text)
        idle()
    }

    private fun shown(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
    else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else emptyList()
}
