/*
 * Stand-in for the declarative UI toolkit's text, text field, material widgets (buttons, card,
 * surface, icon, alert dialog) and theme, drawn with plain Android views: TextView, EditText,
 * clickable LinearLayouts and android.app.Dialog. Colours are packed ARGB longs (ARGB in the high
 * 32 bits); 0L and 16L mean "unspecified".
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class TextAlignValue(@JvmField val value: Int)

class FontWeights(@JvmField val weight: Int) {
    companion object {
        @JvmField
        val BOLD = FontWeights(700)
    }
}

class ColorPalette(
    @JvmField val primary: Long,
    @JvmField val secondary: Long,
    @JvmField val background: Long,
    @JvmField val surface: Long,
)

object ColorConstants {
    @JvmField
    val SCHEME_BASE = MaterialWidgets.color(0xFFFFFFFF)

    @JvmField
    val BUTTON_CONTENT = MaterialWidgets.color(0xFFFFFFFF)

    @JvmField
    val TEXT = MaterialWidgets.color(0xFF1C1B1F)
}

object PaletteFactory {
    @JvmField
    val DEFAULT = ColorPalette(MaterialWidgets.color(0xFF6750A4), MaterialWidgets.color(0xFF625B71),
        MaterialWidgets.color(0xFFFFFBFE), ColorConstants.SCHEME_BASE)

    @JvmField
    val LOCAL_PALETTE = LocalKey({ DEFAULT }, 3)

    /** The four given colours: primary, accent, background, surface; every other slot is defaulted. */
    @JvmStatic
    fun palette(primary: Long, secondary: Long, background: Long, surface: Long, defaults: Int) =
        ColorPalette(primary, secondary, background, surface)
}

object ThemeWrapper {
    /**
     * The shapes and typography arguments are ignored here, unlike MaterialTheme, which provides
     * them to its content; only the palette reaches the content.
     */
    @JvmStatic
    fun theme(palette: ColorPalette, shapes: Any?, typography: Any?, content: Callback2, composer: ComposerState,
        changed: Int) = composer.provide(PaletteFactory.LOCAL_PALETTE, palette) { content.invoke(composer, 0) }
}

open class ButtonShape(@JvmField val percent: Float)

class RoundedShape(percent: Float) : ButtonShape(percent)

object ShapeFactory {
    @JvmStatic
    fun roundedPercent(percent: Float) = RoundedShape(percent)
}

class ButtonColorSet(
    @JvmField val containerColor: Long,
    @JvmField val contentColor: Long,
    @JvmField val disabledContainerColor: Long,
    @JvmField val disabledContentColor: Long,
)

object ButtonStyles {
    @JvmField
    val SHAPE = ButtonShape(50f)

    @JvmStatic
    fun defaultColors(palette: ColorPalette) = ButtonColorSet(palette.primary, ColorConstants.BUTTON_CONTENT,
        MaterialWidgets.color(0xFFE6E1E5), MaterialWidgets.color(0xFF938F99))
}

object TextComposables {
    /** The colour that text with an unspecified colour takes (buttons set their content colour). */
    @JvmField
    val LOCAL_CONTENT_COLOR = LocalKey({ ColorConstants.TEXT }, 4)

    /**
     * Only the colour, font size, bold weight and alignment reach the TextView. Letter spacing,
     * line height, overflow, soft wrap, max and min lines and style are ignored, unlike Compose's
     * Text. Any weight other than BOLD draws as normal, and any alignment value other than 3 draws
     * at the start.
     */
    @JvmStatic
    fun text(text: String, modifier: ModifierChain?, color: Long, fontSize: Long, weight: FontWeights?,
        letterSpacing: Long, align: TextAlignValue?, lineHeight: Long, overflow: Int, softWrap: Boolean,
        maxLines: Int, minLines: Int, style: Any?, composer: ComposerState, changed: Int, defaults: Int) {
        val view = composer.leaf(TEXT, modifier) { TextView(it) }
        view.text = text
        view.setTextColor(MaterialWidgets.argb(if (specified(color)) color else composer.consume(LOCAL_CONTENT_COLOR) as Long))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (specified(fontSize)) LoadingState.spOf(fontSize) else 16f)
        view.typeface = if (weight === FontWeights.BOLD) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        view.gravity = if (align?.value == 3) Gravity.CENTER_HORIZONTAL else Gravity.START
    }

    fun specified(value: Long) = value != 0L && value != 16L

    private const val TEXT = 130
}

/** An EditText that reports each edit the user makes, and not the ones the composition sets. */
private class FieldView(context: Context) : EditText(context) {
    var onValueChange: Callback1? = null
    var setting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (!setting) onValueChange?.invoke(s.toString())
            }
        })
    }
}

object TextFields {
    /**
     * A labelled EditText showing [value]; its text and cursor are left alone while they already
     * show [value]. The placeholder becomes the hint; [keyboard] may be an InputType.
     */
    @JvmStatic
    fun outlinedTextField(value: String, onValueChange: Callback1, modifier: ModifierChain?, readOnly: Boolean,
        textStyle: Any?, label: Callback2?, placeholder: Callback2?, leadingIcon: Any?, trailingIcon: Any?,
        supportingText: Any?, singleLine: Boolean, maxLines: Int, minLines: Int, keyboard: Any?, shape: Any?,
        composer: ComposerState, changed: Int, changed1: Int, defaults: Int) {
        // The readOnly flag, text style, leading and trailing icons, supporting text and shape are
        // ignored, so the field stays editable even when readOnly is true, unlike Compose's
        // OutlinedTextField. The placeholder shows only as the EditText hint.
        composer.node(FIELD, modifier) { LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }
        label?.invoke(composer, 0)
        val hint = placeholder?.let { composer.captureText(it) }
        val field = composer.leaf(EDIT, SizeModifiers.FILL_MAX_WIDTH) {
            FieldView(it).apply {
                if (keyboard is Int) inputType = keyboard
                isSingleLine = singleLine
                if (minLines > 0) this.minLines = minLines
                if (maxLines > 0) this.maxLines = maxLines
            }
        }
        field.onValueChange = onValueChange
        field.hint = hint
        if (field.text.toString() != value) {
            field.setting = true
            field.setText(value)
            field.setSelection(value.length)
            field.setting = false
        }
        composer.endNode()
    }

    private const val FIELD = 131
    private const val EDIT = 132
}

object ComposeSupport {
    @JvmStatic
    fun composableLambda(key: Int, block: Callback2, composer: ComposerState) = ComposableLambda(key, block, true)

    /** A filled button; bit 4 of [defaults] means [enabled] takes its default, true. */
    @JvmStatic
    fun button(onClick: Action, modifier: ModifierChain?, enabled: Boolean, shape: ButtonShape?,
        colors: ButtonColorSet?, elevation: Any?, border: Any?, content: Callback2, composer: ComposerState,
        changed: Int, defaults: Int) {
        // Elevation and border are ignored in this stub, unlike Material3's Button, which applies
        // both.
        val on = enabled || defaults and 4 != 0
        val set = colors ?: ButtonStyles.defaultColors(composer.consume(PaletteFactory.LOCAL_PALETTE) as ColorPalette)
        // Disabled colours are drawn dimmed, as the toolkit shows them over the surface.
        val fill = if (on) MaterialWidgets.argb(set.containerColor) else shade(set.disabledContainerColor, 0.12f)
        val ink = if (on) MaterialWidgets.argb(set.contentColor) else shade(set.disabledContentColor, 0.38f)
        clickable(onClick, modifier, on, shape ?: ButtonStyles.SHAPE, fill, 0, ink, content, composer)
    }

    /** An outlined button in the palette's primary colour. */
    @JvmStatic
    fun secondaryButton(onClick: Action, modifier: ModifierChain?, enabled: Boolean, shape: ButtonShape?,
        colors: Any?, border: Any?, content: Callback2, composer: ComposerState, changed: Int, defaults: Int) {
        // The colors and border arguments are ignored, unlike OutlinedButton. The outline always
        // takes the ink colour, with a width equal to the display density in pixels.
        val on = enabled || defaults and 4 != 0
        val palette = composer.consume(PaletteFactory.LOCAL_PALETTE) as ColorPalette
        val ink = if (on) MaterialWidgets.argb(palette.primary) else MaterialWidgets.argb(ColorConstants.TEXT) and 0xFFFFFF or 0x61000000
        clickable(onClick, modifier, on, shape ?: ButtonStyles.SHAPE, 0, ink, ink, content, composer)
    }

    private fun clickable(onClick: Action, modifier: ModifierChain?, enabled: Boolean, shape: ButtonShape, fill: Int,
        stroke: Int, ink: Int, content: Callback2, composer: ComposerState) {
        val density = composer.context.resources.displayMetrics.density
        val view = composer.node(BUTTON, modifier) {
            LinearLayout(it).apply {
                gravity = Gravity.CENTER
                isClickable = true
                setPadding((24 * density).toInt(), (10 * density).toInt(), (24 * density).toInt(), (10 * density).toInt())
            }
        }
        view.isEnabled = enabled
        view.background = GradientDrawable().apply {
            setColor(fill)
            // The percent becomes a fixed radius of percent × 4 dp, so 50 gives 200 dp, whereas
            // Compose's RoundedCornerShape takes that percent of the shorter side.
            cornerRadius = shape.percent * 4 * density
            if (stroke != 0) setStroke(density.toInt(), stroke)
        }
        view.setOnClickListener { if (it.isEnabled) onClick.invoke() }
        composer.provide(TextComposables.LOCAL_CONTENT_COLOR, MaterialWidgets.color(ink.toLong() and 0xFFFFFFFF)) {
            content.invoke(composer, 0)
        }
        composer.endNode()
    }

    private fun shade(color: Long, amount: Float): Int {
        val argb = MaterialWidgets.argb(color)
        val keep = 1 - amount
        return (argb and -0x1000000) or (((argb shr 16 and 255) * keep).toInt() shl 16) or
            (((argb shr 8 and 255) * keep).toInt() shl 8) or ((argb and 255) * keep).toInt()
    }

    private const val BUTTON = 140
}

/** The dialog window of an alert dialog; it shows while remembered and closes when forgotten. */
private class DialogWindow(context: Context) : RememberObserver {
    var onDismissRequest: Action? = null
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val pad = (24 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }
    val dialog = Dialog(context).apply {
        setContentView(root)
        setOnCancelListener { onDismissRequest?.invoke() }
    }

    override fun onRemembered() = dialog.show()

    override fun onForgotten() = dialog.dismiss()
}

object MaterialWidgets {
    /** Packs an ARGB colour; never 0L or 16L. */
    @JvmStatic
    fun color(argb: Long): Long = argb shl 32

    fun argb(color: Long) = (color ushr 32).toInt()

    /** A modal dialog: icon, title, text, then the dismiss and confirm buttons in a row. */
    @JvmStatic
    fun alertDialog(onDismissRequest: Action, confirmButton: Callback2, modifier: Any?, dismissButton: Callback2?,
        icon: Callback2?, title: Callback2?, text: Callback2?, containerColor: Long, iconColor: Long,
        titleColor: Long, textColor: Long, properties: Any?, composer: ComposerState, changed: Int) {
        // The modifier, the container, icon, title and text colours, and the properties are all
        // ignored here, unlike Material3's AlertDialog.
        var window = composer.rememberedValue()
        if (window === ComposerSlots.EMPTY) {
            window = DialogWindow(composer.context)
            composer.updateRememberedValue(window)
        }
        window as DialogWindow
        window.onDismissRequest = onDismissRequest
        composer.into(window.root) {
            icon?.invoke(composer, 0)
            title?.invoke(composer, 0)
            text?.invoke(composer, 0)
            composer.node(ROW, SizeModifiers.FILL_MAX_WIDTH) { LinearLayout(it).apply { gravity = Gravity.END } }
            dismissButton?.invoke(composer, 0)
            confirmButton.invoke(composer, 0)
            composer.endNode()
        }
    }

    /** A padded, rounded container that stacks its content. */
    @JvmStatic
    fun card(modifier: ModifierChain?, shape: Any?, colors: Any?, elevation: Any?, content: Callback2,
        composer: ComposerState, changed: Int) {
        val density = composer.context.resources.displayMetrics.density
        // The shape, colors and elevation arguments are ignored, unlike Material3's Card. The
        // corners are fixed at 12 dp and the fill is always the palette's surface colour.
        val view = composer.node(CARD, modifier) {
            LinearLayout(it).apply {
                orientation = LinearLayout.VERTICAL
                setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (12 * density).toInt())
            }
        }
        view.background = GradientDrawable().apply {
            setColor(argb((composer.consume(PaletteFactory.LOCAL_PALETTE) as ColorPalette).surface))
            cornerRadius = 12 * density
        }
        content.invoke(composer, 0)
        composer.endNode()
    }

    /** A container filled with [color]. */
    @JvmStatic
    fun surface(modifier: ModifierChain?, color: Long, content: Callback2, composer: ComposerState) {
        composer.node(SURFACE, modifier) { FrameLayout(it) }.setBackgroundColor(argb(color))
        content.invoke(composer, 0)
        composer.endNode()
    }

    @JvmStatic
    fun icon(resId: Int, composer: ComposerState) {
        composer.leaf(ICON, null) { ImageView(it) }.setImageResource(resId)
    }

    private const val ROW = 150
    private const val CARD = 151
    private const val SURFACE = 152
    private const val ICON = 153
}
