package com.galrinex.sdk.utils

/**
 * Turns the emoticons typed in chat into emoji.
 */
object EmojiUtils {
    private val emoticons = linkedMapOf(
        ":-)" to "\uD83D\uDE42", ":)" to "\uD83D\uDE42",
        ":-D" to "\uD83D\uDE00", ":D" to "\uD83D\uDE00",
        ";-)" to "\uD83D\uDE09", ";)" to "\uD83D\uDE09",
        ":-(" to "\uD83D\uDE41", ":(" to "\uD83D\uDE41",
        ":-P" to "\uD83D\uDE1B", ":P" to "\uD83D\uDE1B",
        ":-O" to "\uD83D\uDE2E", ":O" to "\uD83D\uDE2E",
        ":'(" to "\uD83D\uDE22", "<3" to "\u2764\uFE0F"
    )

    /**
     * Replaces each emoticon that stands alone (at the ends or between spaces), so text such as
     * URLs ("http://") is left as it is.
     */
    @JvmStatic
    fun replaceInText(text: String): CharSequence =
        text.split(" ").joinToString(" ") { word -> emoticons[word] ?: word }
}
