// Stand-in for org.webrtc.PeerConnection of the WebRTC Android library (1.0.x API). A device-side
// stand-in without real media: offers and answers are SDP text built from the local streams and
// negotiated against the remote description; ICE gathers one host candidate on 127.0.0.1 (a UDP
// socket of its own) and runs connectivity checks over UDP with the remote ufrag/pwd, so two
// parties reach CONNECTED only when their descriptions and candidates were really exchanged
// (through a signaling server) and their sockets reach each other. Once connected, each side tells
// the other the frame size of its enabled video tracks once a second, which the remote tracks hand
// to their renderers as frames. Observer callbacks run on the factory's signaling thread.
package org.webrtc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * This stub never calls onRenegotiationNeeded, onDataChannel, onIceCandidatesRemoved or
     * onIceConnectionReceivingChange, all of which the library can report; in particular, adding
     * or removing a stream fires no renegotiation here.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public IceServer(String uri) {
            this(uri, "", "");
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    static final long CHECK_INTERVAL_MS = 100;
    static final long CONSENT_TIMEOUT_MS = 2500;
    static final long FAIL_TIMEOUT_MS = 10000;
    static final long MEDIA_INTERVAL_MS = 1000;
    private static final String[] AUDIO_CODECS = {"111 opus/48000/2", "103 ISAC/16000", "104 ISAC/32000", "9 G722/8000", "0 PCMU/8000", "8 PCMA/8000"};
    private static final String[] VIDEO_CODECS = {"96 VP8/90000", "98 VP9/90000", "100 H264/90000"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;
    private final long sessionId = Math.abs(RANDOM.nextLong() >> 2);
    private int sessionVersion = 1;

    // ICE agent state
    private String localUfrag = token(4);
    private String localPwd = token(22);
    private String gatheredUfrag;
    private volatile String remoteUfrag;
    private volatile String remotePwd;
    private final Set<InetSocketAddress> remoteAddresses = new CopyOnWriteArraySet<>();
    private DatagramSocket socket;
    private ScheduledExecutorService agent;
    private long checkStart;
    private long lastResponse;
    private long disconnectedSince;
    private long lastMedia;
    private MediaStream remoteStream;

    /**
     * The configuration argument is ignored, so the ICE servers it lists are never contacted. The
     * library uses them for server-reflexive and relay candidates.
     */
    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private void onSignalingThread(Runnable task) {
        try {
            factory.signalingThread.execute(task);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // the factory was disposed: nothing is reported any more
        }
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            if (localStreams.contains(stream)) return false;
            localStreams.add(stream);
        }
        return true;
    }

    public void removeStream(MediaStream stream) {
        synchronized (localStreams) {
            localStreams.remove(stream);
        }
    }

    /**
     * This returns the description exactly as it was set. The library's local description also
     * gains an a=candidate line for each candidate gathered after it was set.
     */
    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        onSignalingThread(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("PeerConnection is closed");
                return;
            }
            if ("true".equals(constraints == null ? null : constraints.get("IceRestart"))) {
                localUfrag = token(4);
                localPwd = token(22);
            }
            boolean receiveAudio = constraints == null || !"false".equals(constraints.get("OfferToReceiveAudio"));
            boolean receiveVideo = constraints != null && "true".equals(constraints.get("OfferToReceiveVideo"));
            List<Section> sections = new ArrayList<>();
            String[] audio = localTrack("audio");
            String[] video = localTrack("video");
            if (audio != null || receiveAudio) sections.add(offerSection("audio", "0", audio, receiveAudio));
            if (video != null || receiveVideo) sections.add(offerSection("video", String.valueOf(sections.size()), video, receiveVideo));
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, write(sections, "actpass")));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        onSignalingThread(() -> {
            SessionDescription remote = remoteDescription;
            if (closed || remote == null || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                return;
            }
            List<Section> sections = new ArrayList<>();
            for (Section offered : parse(remote.description).sections) {
                Section answer = new Section();
                answer.kind = offered.kind;
                answer.mid = offered.mid;
                List<String> ours = Arrays.asList("audio".equals(offered.kind) ? AUDIO_CODECS : VIDEO_CODECS);
                for (String pt : offered.payloads) {
                    String codec = offered.rtpmap.get(pt);
                    for (String line : ours) {
                        if (codec != null && line.substring(line.indexOf(' ') + 1).equalsIgnoreCase(codec)) {
                            answer.payloads.add(pt);
                            answer.rtpmap.put(pt, codec);
                        }
                    }
                }
                String[] track = localTrack(offered.kind);
                boolean remoteSends = offered.direction.equals("sendrecv") || offered.direction.equals("sendonly");
                boolean remoteReceives = offered.direction.equals("sendrecv") || offered.direction.equals("recvonly");
                boolean weSend = track != null && remoteReceives;
                answer.direction = weSend ? (remoteSends ? "sendrecv" : "sendonly") : (remoteSends ? "recvonly" : "inactive");
                if (weSend) {
                    answer.msidStream = track[0];
                    answer.msidTrack = track[1];
                }
                answer.rejected = answer.payloads.isEmpty();
                sections.add(answer);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, write(sections, "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        onSignalingThread(() -> {
            if (closed) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            Parsed parsed = parse(sdp.description);
            SignalingState next = nextState(sdp.type, true);
            if (next == null || parsed == null || parsed.ufrag == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localUfrag = parsed.ufrag;
            localPwd = parsed.pwd;
            localDescription = sdp;
            changeSignalingState(next);
            sdpObserver.onSetSuccess();
            if (!localUfrag.equals(gatheredUfrag)) gather(parsed);
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        onSignalingThread(() -> {
            if (closed) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            Parsed parsed = parse(sdp.description);
            SignalingState next = nextState(sdp.type, false);
            if (next == null || parsed == null || parsed.ufrag == null || parsed.pwd == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: "
                        + (next == null ? "Called in wrong state: " + signalingState : "no ICE credentials"));
                return;
            }
            remoteDescription = sdp;
            synchronized (this) {
                if (!parsed.ufrag.equals(remoteUfrag)) {
                    // a new ufrag is an ICE restart: the old candidates no longer count
                    remoteAddresses.clear();
                    if (iceState == IceConnectionState.FAILED || iceState == IceConnectionState.DISCONNECTED) {
                        setIceState(IceConnectionState.CHECKING);
                        checkStart = System.currentTimeMillis();
                    }
                }
                remoteUfrag = parsed.ufrag;
                remotePwd = parsed.pwd;
            }
            changeSignalingState(next);
            updateRemoteStream(parsed);
            sdpObserver.onSetSuccess();
        });
    }

    /**
     * Only UDP candidates are taken; a TCP candidate, which the library accepts, gives false here.
     * sdpMid and sdpMLineIndex are not used, so every address counts for all sections.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null || candidate == null || candidate.sdp == null) return false;
        String[] parts = candidate.sdp.trim().split(" ");
        // candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type> ...
        if (parts.length < 8 || !parts[0].startsWith("candidate:") || !"udp".equalsIgnoreCase(parts[2])) return false;
        try {
            remoteAddresses.add(new InetSocketAddress(InetAddress.getByName(parts[4]), Integer.parseInt(parts[5])));
        } catch (Exception e) {
            return false;
        }
        startAgent();
        return true;
    }

    public void close() {
        if (closed) return;
        closed = true;
        if (agent != null) agent.shutdownNow();
        if (socket != null) socket.close();
        iceState = IceConnectionState.CLOSED;
        signalingState = SignalingState.CLOSED;
        // reported before close returns, as the library does
        factory.runBlocking(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        // The library's dispose also disposes each local stream and its tracks; this stub only
        // forgets the streams, so their tracks stay LIVE until the caller disposes them.
        synchronized (localStreams) {
            localStreams.clear();
        }
    }

    // ---- SDP ----

    static class Section {
        String kind;
        String mid;
        List<String> payloads = new ArrayList<>();
        Map<String, String> rtpmap = new LinkedHashMap<>();
        String direction = "sendrecv";
        String msidStream;
        String msidTrack;
        String ufrag;
        String pwd;
        boolean rejected;
    }

    static class Parsed {
        String ufrag;
        String pwd;
        List<Section> sections = new ArrayList<>();
    }

    /** Parses an SDP; null when it is not one. Media-level ICE credentials win over session ones. */
    static Parsed parse(String sdp) {
        if (sdp == null || !sdp.startsWith("v=0")) return null;
        Parsed parsed = new Parsed();
        Section current = null;
        for (String raw : sdp.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                current = new Section();
                current.kind = parts[0];
                current.rejected = "0".equals(parts[1]);
                current.mid = String.valueOf(parsed.sections.size());
                current.payloads.addAll(Arrays.asList(parts).subList(Math.min(3, parts.length), parts.length));
                parsed.sections.add(current);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (current == null) parsed.ufrag = line.substring(12); else current.ufrag = line.substring(12);
            } else if (line.startsWith("a=ice-pwd:")) {
                if (current == null) parsed.pwd = line.substring(10); else current.pwd = line.substring(10);
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring(6);
            } else if (current != null && line.startsWith("a=rtpmap:")) {
                String rest = line.substring(9);
                int space = rest.indexOf(' ');
                if (space > 0) current.rtpmap.put(rest.substring(0, space), rest.substring(space + 1));
            } else if (current != null && (line.equals("a=sendrecv") || line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=inactive"))) {
                current.direction = line.substring(2);
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] parts = line.substring(7).split(" ");
                if (parts.length == 2) {
                    current.msidStream = parts[0];
                    current.msidTrack = parts[1];
                }
            }
        }
        for (Section section : parsed.sections) {
            if (section.ufrag == null) section.ufrag = parsed.ufrag;
            if (section.pwd == null) section.pwd = parsed.pwd;
        }
        if (parsed.ufrag == null && !parsed.sections.isEmpty()) {
            parsed.ufrag = parsed.sections.get(0).ufrag;
            parsed.pwd = parsed.sections.get(0).pwd;
        }
        return parsed;
    }

    /** {stream label, track id} of the first local track of a kind, or null. */
    private String[] localTrack(String kind) {
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                List<? extends MediaStreamTrack> tracks = "audio".equals(kind) ? stream.audioTracks : stream.videoTracks;
                if (!tracks.isEmpty()) return new String[] {stream.label(), tracks.get(0).id()};
            }
        }
        return null;
    }

    private Section offerSection(String kind, String mid, String[] track, boolean receive) {
        Section section = new Section();
        section.kind = kind;
        section.mid = mid;
        for (String codec : "audio".equals(kind) ? AUDIO_CODECS : VIDEO_CODECS) {
            String pt = codec.substring(0, codec.indexOf(' '));
            section.payloads.add(pt);
            section.rtpmap.put(pt, codec.substring(codec.indexOf(' ') + 1));
        }
        section.direction = track != null ? (receive ? "sendrecv" : "sendonly") : "recvonly";
        if (track != null) {
            section.msidStream = track[0];
            section.msidTrack = track[1];
        }
        return section;
    }

    /**
     * The SDP written here has no a=fingerprint, a=ssrc, a=rtcp-fb or a=fmtp lines, which the
     * library's offers and answers carry. A description from the library still parses, because
     * parse ignores those lines.
     */
    private String write(List<Section> sections, String setup) {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\n").append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n").append("t=0 0\r\n");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (Section section : sections) if (!section.rejected) bundle.append(' ').append(section.mid);
        b.append(bundle).append("\r\n").append("a=msid-semantic: WMS\r\n");
        for (Section section : sections) {
            b.append("m=").append(section.kind).append(section.rejected ? " 0" : " 9").append(" UDP/TLS/RTP/SAVPF");
            for (String pt : section.payloads) b.append(' ').append(pt);
            b.append("\r\n").append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(localUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(localPwd).append("\r\n")
                    .append("a=ice-options:trickle\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(section.mid).append("\r\n")
                    .append("a=").append(section.direction).append("\r\n");
            if (section.msidTrack != null) b.append("a=msid:").append(section.msidStream).append(' ').append(section.msidTrack).append("\r\n");
            b.append("a=rtcp-mux\r\n");
            for (String pt : section.payloads) b.append("a=rtpmap:").append(pt).append(' ').append(section.rtpmap.get(pt)).append("\r\n");
        }
        return b.toString();
    }

    /**
     * Every type other than OFFER is treated as a final answer that leads to STABLE. The library
     * gives a provisional answer its own HAVE_LOCAL_PRANSWER or HAVE_REMOTE_PRANSWER state, and
     * this stub never enters either.
     */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        SignalingState state = signalingState;
        if (type == SessionDescription.Type.OFFER) {
            if (local && (state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER)) return SignalingState.HAVE_LOCAL_OFFER;
            if (!local && (state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER)) return SignalingState.HAVE_REMOTE_OFFER;
        } else {
            if (local && state == SignalingState.HAVE_REMOTE_OFFER) return SignalingState.STABLE;
            if (!local && state == SignalingState.HAVE_LOCAL_OFFER) return SignalingState.STABLE;
        }
        return null;
    }

    private void changeSignalingState(SignalingState next) {
        signalingState = next;
        observer.onSignalingChange(next);
    }

    /** The remote stream is made of the tracks the remote side sends; a change replaces it. */
    private void updateRemoteStream(Parsed parsed) {
        String label = null;
        List<String[]> tracks = new ArrayList<>();
        for (Section section : parsed.sections) {
            if (section.rejected || section.msidTrack == null) continue;
            if (!section.direction.equals("sendrecv") && !section.direction.equals("sendonly")) continue;
            label = section.msidStream;
            tracks.add(new String[] {section.kind, section.msidTrack});
        }
        MediaStream old = remoteStream;
        if (old != null && label != null && label.equals(old.label()) && sameTracks(old, tracks)) return;
        if (old != null) {
            remoteStream = null;
            observer.onRemoveStream(old);
        }
        if (label == null) return;
        MediaStream stream = new MediaStream(label);
        for (String[] track : tracks) {
            if ("audio".equals(track[0])) stream.addTrack(new AudioTrack(track[1]));
            else stream.addTrack(new VideoTrack(track[1]));
        }
        remoteStream = stream;
        observer.onAddStream(stream);
        for (AudioTrack track : stream.audioTracks) observer.onAddTrack(new RtpReceiver(track), new MediaStream[] {stream});
        for (VideoTrack track : stream.videoTracks) observer.onAddTrack(new RtpReceiver(track), new MediaStream[] {stream});
    }

    private static boolean sameTracks(MediaStream stream, List<String[]> tracks) {
        if (stream.audioTracks.size() + stream.videoTracks.size() != tracks.size()) return false;
        for (String[] track : tracks) {
            boolean found = false;
            for (AudioTrack a : stream.audioTracks) found |= a.id().equals(track[1]);
            for (VideoTrack v : stream.videoTracks) found |= v.id().equals(track[1]);
            if (!found) return false;
        }
        return true;
    }

    // ---- ICE ----

    private synchronized void ensureSocket() throws java.net.SocketException {
        if (socket != null) return;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread receiver = new Thread(this::receive, "IceStandIn-" + socket.getLocalPort());
        receiver.setDaemon(true);
        receiver.start();
    }

    /** One host candidate on the loopback interface per media section, then COMPLETE. */
    private void gather(Parsed parsed) {
        gatheredUfrag = localUfrag;
        try {
            ensureSocket();
        } catch (Exception e) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            return;
        }
        // The library gathers host candidates on the device's network interfaces, and more from
        // the ICE servers; here one candidate is reported per unrejected section, all with the
        // same loopback port, and GATHERING goes to COMPLETE at once.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        int port = socket.getLocalPort();
        for (int i = 0; i < parsed.sections.size(); i++) {
            Section section = parsed.sections.get(i);
            if (section.rejected) continue;
            observer.onIceCandidate(new IceCandidate(section.mid, i, "candidate:1 1 udp 2122260223 127.0.0.1 " + port
                    + " typ host generation 0 ufrag " + localUfrag + " network-id 1"));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        startAgent();
    }

    private synchronized void startAgent() {
        if (agent != null || closed) return;
        try {
            ensureSocket();
        } catch (Exception e) {
            return;
        }
        agent = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "IceAgentStandIn");
            t.setDaemon(true);
            return t;
        });
        agent.scheduleAtFixedRate(this::tick, 0, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void send(String text, InetSocketAddress to) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            // an unreachable peer is what the checks find out
        }
    }

    private void tick() {
        if (closed) return;
        long now = System.currentTimeMillis();
        String ufrag;
        String pwd;
        synchronized (this) {
            ufrag = remoteUfrag;
            pwd = remotePwd;
            if (ufrag == null || remoteAddresses.isEmpty()) return;
            if (iceState == IceConnectionState.NEW) {
                checkStart = now;
                setIceState(IceConnectionState.CHECKING);
            }
            if (iceState == IceConnectionState.CONNECTED && now - lastResponse > CONSENT_TIMEOUT_MS) {
                disconnectedSince = now;
                setIceState(IceConnectionState.DISCONNECTED);
            }
            if ((iceState == IceConnectionState.CHECKING && now - checkStart > FAIL_TIMEOUT_MS)
                    || (iceState == IceConnectionState.DISCONNECTED && now - disconnectedSince > FAIL_TIMEOUT_MS)) {
                setIceState(IceConnectionState.FAILED);
            }
            if (iceState == IceConnectionState.FAILED) return;
        }
        // These checks are plain-text datagrams, not the STUN binding requests the library sends.
        // A peer running the library therefore never answers them, and only two parties both using
        // this stub can reach CONNECTED.
        for (InetSocketAddress address : remoteAddresses) send("GRVICE REQ " + ufrag + ":" + localUfrag + " " + pwd, address);
        if (iceState == IceConnectionState.CONNECTED && now - lastMedia >= MEDIA_INTERVAL_MS) {
            lastMedia = now;
            sendFrameSizes();
        }
    }

    private void sendFrameSizes() {
        List<MediaStream> streams;
        synchronized (localStreams) {
            streams = new ArrayList<>(localStreams);
        }
        for (MediaStream stream : streams) {
            for (VideoTrack track : stream.videoTracks) {
                if (!track.enabled() || !(track instanceof PeerConnectionFactory.LocalVideoTrack)) continue;
                VideoRenderer.I420Frame frame = ((PeerConnectionFactory.LocalVideoTrack) track).source.lastFrame();
                if (frame == null) continue;
                for (InetSocketAddress address : remoteAddresses) {
                    send("GRVMEDIA " + track.id() + " " + frame.width + " " + frame.height + " " + frame.rotationDegree, address);
                }
            }
        }
    }

    private void receive() {
        byte[] buffer = new byte[1500];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (Exception e) {
                return;
            }
            String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(" ");
            InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
            if (parts.length == 4 && parts[0].equals("GRVICE") && parts[1].equals("REQ")) {
                String[] names = parts[2].split(":");
                // a check is answered only when it names our ufrag and carries our password
                if (names.length == 2 && names[0].equals(localUfrag) && parts[3].equals(localPwd)) {
                    send("GRVICE RSP " + names[1] + ":" + names[0], from);
                    if (names[1].equals(remoteUfrag)) remoteAddresses.add(from);
                }
            } else if (parts.length == 3 && parts[0].equals("GRVICE") && parts[1].equals("RSP")) {
                String[] names = parts[2].split(":");
                synchronized (this) {
                    if (names.length == 2 && names[0].equals(localUfrag) && names[1].equals(remoteUfrag)
                            && iceState != IceConnectionState.FAILED && iceState != IceConnectionState.CLOSED) {
                        lastResponse = System.currentTimeMillis();
                        setIceState(IceConnectionState.CONNECTED);
                    }
                }
            } else if (parts.length == 5 && parts[0].equals("GRVMEDIA") && iceState == IceConnectionState.CONNECTED) {
                MediaStream stream = remoteStream;
                if (stream == null) continue;
                for (VideoTrack track : stream.videoTracks) {
                    if (!track.id().equals(parts[1])) continue;
                    try {
                        track.deliver(new VideoRenderer.I420Frame(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4])));
                    } catch (NumberFormatException ignored) {
                        // not a frame
                    }
                }
            }
        }
    }

    /**
     * Only CHECKING, CONNECTED, DISCONNECTED and FAILED pass through here, and close sets CLOSED
     * directly. COMPLETED, which the library can report, never occurs in this stub.
     */
    private void setIceState(IceConnectionState state) {
        if (iceState == state || closed) return;
        iceState = state;
        onSignalingThread(() -> {
            if (!closed) observer.onIceConnectionChange(state);
        });
    }
}
