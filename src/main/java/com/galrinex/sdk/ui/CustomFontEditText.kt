/*
 * Edit field that loads typefaces from asset paths named in XML: one for typed text, one for the
 * hint. The attribute constructors read both paths, apply the text font and then the hint font;
 * inflation applies the hint font again. onTextChanged switches to the hint font while the field
 * is empty and to the text font otherwise. Font load failures are logged and reported as false,
 * not thrown. Both attributes are required when inflating from XML, since they are read with !!.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import com.galrinex.sdk.R
import com.galrinex.sdk.extensions.logCs

open class CustomFontEditText : AppCompatEditText, TextWatcher {

    /**
     * Both stay null with the context-only constructor, so onTextChanged then never switches
     * fonts.
     */
    private var customFont: String? = null
    private var customHintFont: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.setCustomFontEdittext(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        this.setCustomFontEdittext(context, attrs)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The field is empty right after inflation, so the hint font is the one that should show.
        setCustomFontEdittextHint(context, customHintFont!!)
        hint = hint
    }

    private fun setCustomFontEdittext(ctx: Context, attrs: AttributeSet) {
        val ta = ctx.obtainStyledAttributes(attrs, R.styleable.GrvCustomFontEditText)

        customFont = ta.getString(R.styleable.GrvCustomFontEditText_edittextfont)
        customHintFont = ta.getString(R.styleable.GrvCustomFontEditText_edittextfontHint)
        // Applied in this order so the hint font, set last, is the one in effect while the field
        // starts empty.
        setCustomFontEdittext(ctx, customFont!!)
        setCustomFontEdittextHint(ctx, customHintFont !!)
        // Released only after both attributes have been read.
        ta.recycle()
    }

    /**
     * Returns true once the typeface is set; any exception, such as a missing asset, is logged and
     * gives false, leaving the previous typeface.
     */
    fun setCustomFontEdittext(ctx: Context, asset: String): Boolean {
        try {
            typeface = Typeface.createFromAsset(ctx.assets, asset)
            return true
        } catch (e: Exception) {
            e.logCs()
            return false
        }
    }

    fun setCustomFontEdittextHint(ctx: Context, asset: String): Boolean {
        try {
            typeface = Typeface.createFromAsset(ctx.assets, asset)
            return true
        } catch (e: Exception) {
            e.logCs()
            return false
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Typing "a" into an empty field switches to customFont; deleting back to "" restores
        // customHintFont.
        if (customFont != null && customHintFont != null) {
            setCustomFontEdittextHint(context, if (text.isEmpty()) customHintFont!! else customFont!!)
        }
    }

    /**
     * Required TextWatcher methods, left empty.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
