/*
 * Reads the field's current text as a String with surrounding whitespace trimmed.
 */
package com.galrinex.sdk.extensions

import android.widget.EditText

internal inline val EditText.value get() = text.toString().trim()
