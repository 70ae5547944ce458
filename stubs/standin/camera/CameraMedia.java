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
 * a new range for its stream comes first.
 */
public final class CameraMedia {
    /** Talks a camera serves at once. */
    public static volatile int talkLimit = 1;

    private static final Map<StandInCamera, Set<String>> TALKS = new ConcurrentHashMap<>();
    private static final Map<StandInCamera, Double> SPEED = new ConcurrentHashMap<>();
    private static final Map<String, Thread> VODS = new ConcurrentHashMap<>();

    private CameraMedia() {
    }

    /** The talk streams that the camera has open. */
    public static Set<String> talks(StandInCamera camera) {
        return TALKS.getOrDefault(camera, Set.of());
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
