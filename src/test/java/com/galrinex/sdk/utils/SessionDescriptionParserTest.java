/*
 * Checks SessionDescriptionParser.preferCodec on a fixed SDP with one audio and one video media
 * line, looking at where the payload types land and whether the input comes back unchanged.
 */
package com.galrinex.sdk.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Codec preference: the codec's payload types move to the front of its media line only. */
public class SessionDescriptionParserTest {
    /**
     * Each m= line lists its payload types, and the a=rtpmap lines map each number to a codec
     * name, such as 100 to H264 and both 103 and 104 to ISAC.
     */
    private static final String SDP = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104 0\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "a=rtpmap:104 ISAC/32000\r\n"
            + "a=rtpmap:0 PCMU/8000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n"
            + "a=rtpmap:96 VP8/90000\r\n"
            + "a=rtpmap:98 VP9/90000\r\n"
            + "a=rtpmap:100 H264/90000\r\n";

    @Test
    public void preferredCodecLeadsItsMediaLine() {
        String video = SessionDescriptionParser.preferCodec(SDP, "H264", false);
        // H264 is payload 100, so the video line goes from "96 98 100" to "100 96 98", and the
        // audio line stays as it is.
        assertEquals(SDP.replace("SAVPF 96 98 100", "SAVPF 100 96 98"), video);
        String audio = SessionDescriptionParser.preferCodec(SDP, "ISAC", true);
        // Both ISAC payloads, 103 and 104, move to the front in their original order, giving "103
        // 104 111 0"; 111 and 0 keep their relative order.
        assertEquals(SDP.replace("SAVPF 111 103 104 0", "SAVPF 103 104 111 0"), audio);
    }

    @Test
    public void sdpStaysAsItIsWithoutTheCodec() {
        // assertSame requires the very same String instance back when the codec is unknown, when
        // it is null, or when the SDP has no video line for it.
        assertSame(SDP, SessionDescriptionParser.preferCodec(SDP, "AV1", false));
        assertSame(SDP, SessionDescriptionParser.preferCodec(SDP, null, false));
        String audioOnly = SDP.substring(0, SDP.indexOf("m=video"));
        assertSame(audioOnly, SessionDescriptionParser.preferCodec(audioOnly, "VP8", false));
    }
}
