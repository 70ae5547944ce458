package standin.camera;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in camera's media services (part of {@link StandInCamera}; the camera can't be had):
 * the P2P offer and answer, the data channel, talk and SD-card playback that the player asks for
 * by service invoke. The camera answers a P2P_SIGNAL_SDP offer with its own answer for the same
 * stream, reports each data channel it opens (DataChannelStatus) and each talk channel
 * (ChannelStatus), and refuses talk with -10029 while {@link #talkLimit} talks are open. An SD-card
 * playback by time ends (SDCardPlaybackEnd) once its range has played at its speed, unless StopVod or
 * a new range for its stream comes first. Its encoded video ({@link #video}) is what the RTC library
 * stand-in plays and downloads.
 */
public final class CameraMedia {
    /** Talks a camera serves at once. */
    public static volatile int talkLimit = 1;

    private static final Map<StandInCamera, Set<String>> TALKS = new ConcurrentHashMap<>();
    private static final Map<StandInCamera, Double> SPEED = new ConcurrentHashMap<>();
    private static final Map<String, Thread> VODS = new ConcurrentHashMap<>();

    /** Plain frames the camera sends after its key frame. */
    private static final int FRAMES = 3;
    private static final byte[] PPS_IDR = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x0f};
    private static final byte[] FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x2c, 0x01};

    private CameraMedia() {
    }

    /** The talk streams that the camera has open. */
    public static Set<String> talks(StandInCamera camera) {
        return TALKS.getOrDefault(camera, Set.of());
    }

    /**
     * The encoded video of the camera whose stream it is ("deviceName_..."), for the RTC library
     * stand-in: H.264 Annex-B packets, a key frame led by the sequence header (an SPS with the
     * camera's video size, a PPS), then FRAMES plain frames; size gets the camera's width and height.
     * Null when no running camera has the stream.
     */
    static byte[][] video(String stream, int[] size) {
        StandInCamera camera = null;
        for (StandInCamera c : StandInCamera.RUNNING) if (stream.startsWith(c.deviceName + "_")) camera = c;
        if (camera == null) return null;
        size[0] = camera.videoWidth;
        size[1] = camera.videoHeight;
        int mbWidth = (size[0] + 15) / 16, mbHeight = (size[1] + 15) / 16;
        boolean crop = mbWidth * 16 != size[0] || mbHeight * 16 != size[1];
        // Start code, NAL type 7, baseline profile (66), level 4.0; ids and orders 0, one reference
        // frame; the size in macroblocks, frames only, cropped to the size with 4:2:0 units; no VUI.
        StringBuilder bits = new StringBuilder("00000000000000000000000000000001" + "01100111" + "01000010" + "00000000" + "00101000");
        for (int v : new int[] {0, 0, 0, 0, 1}) ue(bits, v);
        bits.append('0');
        ue(bits, mbWidth - 1);
        ue(bits, mbHeight - 1);
        bits.append(crop ? "111" : "110");
        if (crop) for (int v : new int[] {0, (mbWidth * 16 - size[0]) / 2, 0, (mbHeight * 16 - size[1]) / 2}) ue(bits, v);
        bits.append("01");
        while (bits.length() % 8 != 0) bits.append('0');
        byte[][] video = new byte[1 + FRAMES][];
        video[0] = new byte[bits.length() / 8 + PPS_IDR.length];
        for (int i = 0; i < bits.length() / 8; i++) video[0][i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
        System.arraycopy(PPS_IDR, 0, video[0], bits.length() / 8, PPS_IDR.length);
        for (int i = 1; i <= FRAMES; i++) video[i] = FRAME.clone();
        return video;
    }

    /** Appends v as an unsigned Exp-Golomb code. */
    private static void ue(StringBuilder bits, int v) {
        String b = Integer.toBinaryString(v + 1);
        bits.append("0".repeat(b.length() - 1)).append(b);
    }

    static boolean handles(String identifier) {
        switch (identifier) {
            case "P2P_SIGNAL_SDP": case "P2P_SIGNAL_CANDIDATE": case "P2P_START_STREAM": case "QueryAvailable":
            case "CreateDataChannel": case "DestroyDataChannel": case "START_VOICE_INTERCOM": case "STOP_VOICE_INTERCOM":
            case "StartVod": case "StartVodByTime": case "StopVod": case "PauseVod": case "ResumeVod": case "VodCtrl":
            case "StopCmsLivePreview":
                return true;
            default:
                return false;
        }
    }

    /** Fills rsp for the service and returns what the camera does after answering, or null. */
    static Runnable answer(StandInCamera camera, String identifier, JSONObject args, JSONObject rsp) {
        String stream = args.getString("Stream");
        rsp.put("code", 200);
        rsp.put("message", "success");
        rsp.put("data", new JSONObject());
        switch (identifier) {
            case "P2P_SIGNAL_SDP":
                if (args.getIntValue("Type") != 0) return null;
                return () -> {
                    Map<String, Object> answer = new HashMap<>();
                    answer.put("Type", 1);
                    answer.put("Sdp", "v=0 stand-in answer " + stream);
                    answer.put("NatType", 1);
                    answer.put("Stream", stream);
                    camera.pushService("P2P_SIGNAL_SDP", answer);
                };
            case "CreateDataChannel":
                return () -> {
                    Map<String, Object> status = new HashMap<>();
                    status.put("Stream", stream);
                    status.put("ChannelName", args.getString("ChannelName"));
                    status.put("Status", 0);
                    camera.pushService("DataChannelStatus", status);
                };
            case "START_VOICE_INTERCOM": {
                Set<String> talks = TALKS.computeIfAbsent(camera, c -> ConcurrentHashMap.newKeySet());
                if (!talks.contains(stream) && talks.size() >= talkLimit) {
                    rsp.put("code", -10029);
                    rsp.put("message", "talk limit reached");
                    rsp.remove("data");
                    return null;
                }
                talks.add(stream);
                return () -> {
                    Map<String, Object> status = new HashMap<>();
                    status.put("Stream", stream);
                    status.put("Status", 0);
                    camera.pushService("ChannelStatus", status);
                };
            }
            case "STOP_VOICE_INTERCOM":
                TALKS.getOrDefault(camera, ConcurrentHashMap.newKeySet()).remove(stream);
                return null;
            case "StopVod": {
                Thread vod = VODS.remove(stream);
                if (vod != null) vod.interrupt();
                return null;
            }
            case "VodCtrl":
                SPEED.put(camera, args.getDoubleValue("Speed") > 0 ? args.getDoubleValue("Speed") : 1.0);
                return null;
            case "StartVodByTime": {
                long length = Long.parseLong(args.getString("EndTime")) - Long.parseLong(args.getString("BeginTime"));
                return () -> {
                    Thread t = new Thread(() -> {
                        try {
                            Thread.sleep((long) (Math.max(0, length) / SPEED.getOrDefault(camera, 1.0)));
                        } catch (InterruptedException e) {
                            return;
                        }
                        Map<String, Object> end = new HashMap<>();
                        end.put("Stream", stream);
                        camera.pushService("SDCardPlaybackEnd", end);
                    }, "StandInCamera-vod");
                    t.setDaemon(true);
                    Thread earlier = VODS.put(stream, t);
                    if (earlier != null) earlier.interrupt();
                    t.start();
                };
            }
            default:
                return null;
        }
    }
}
