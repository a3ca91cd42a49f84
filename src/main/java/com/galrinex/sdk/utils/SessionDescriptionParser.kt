package com.galrinex.sdk.utils

/**
 * Edits SDP text.
 */
object SessionDescriptionParser {

    /**
     * Moves the payload types of [codec] to the front of the first audio (or video) media line, so
     * the codec is preferred in negotiation. The SDP comes back unchanged when there is no such
     * line or the codec is not offered in it.
     */
    @JvmStatic
    fun preferCodec(sdp: String, codec: String?, isAudio: Boolean): String {
        if (codec == null) return sdp
        val lineSeparator = if (sdp.contains("\r\n")) "\r\n" else "\n"
        val lines = sdp.split(lineSeparator).toMutableList()
        val mediaLine = lines.indexOfFirst { it.startsWith(if (isAudio) "m=audio " else "m=video ") }
        if (mediaLine < 0) return sdp
        // a=rtpmap:<payload type> <codec>/<clock rate>[/<channels>]
        val codecPayloads = lines.mapNotNull { line ->
            Regex("^a=rtpmap:(\\d+) ([a-zA-Z0-9-]+)/\\d+.*$").find(line)
                ?.takeIf { it.groupValues[2].equals(codec, ignoreCase = true) }?.groupValues?.get(1)
        }
        if (codecPayloads.isEmpty()) return sdp
        // m=<media> <port> <proto> <payload types...>
        val parts = lines[mediaLine].split(" ")
        if (parts.size <= 3) return sdp
        val header = parts.subList(0, 3)
        val payloads = parts.subList(3, parts.size)
        val preferred = payloads.filter { it in codecPayloads }
        lines[mediaLine] = (header + preferred + payloads.filter { it !in codecPayloads }).joinToString(" ")
        return lines.joinToString(lineSeparator)
    }
}
