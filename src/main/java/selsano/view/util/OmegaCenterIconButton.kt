/*
 * Centres a button's start icon and text together by aligning them to the start and sizing the
 * start padding after each layout.
 */
package selsano.view.util

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton

/**
 * A Button whose start icon is drawn right before its text, both centred together.
 */
class OmegaCenterIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Without a start icon the button keeps its own gravity and padding.
        val icon = compoundDrawablesRelative[0] ?: return
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        // The text as shown (a button's style may set it in capitals); the end keeps no padding, so
        // the text always fits on one line.
        val shown = transformationMethod?.getTransformation(text, this) ?: text
        val contentWidth = icon.intrinsicWidth + compoundDrawablePadding + paint.measureText(shown.toString())
        // Half the spare width: 300px wide, 24px icon, 8px gap and 100px of text give 84px; a
        // negative result becomes 0.
        val side = ((width - contentWidth) / 2).toInt().coerceAtLeast(0)
        // Setting padding during layout requests another one, so it is set only when the start
        // padding differs.
        if (paddingStart != side) setPaddingRelative(side, paddingTop, 0, paddingBottom)
    }
}
