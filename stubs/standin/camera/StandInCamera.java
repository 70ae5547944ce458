package standin.camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import rtcx.im.sdk.Message;
import rtcx.im.sdk.SigWire;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a camera behind the signaling server (the device and the server that relays to
 * it can't be had). It listens on 127.0.0.1, takes the SigConnection stand-in's frames, answers
 * the device protocol that the SDK sends (a SignallingReqParams JSON, answered as a
 * SignallingRsp JSON with the request's method and id): property get and set, topic
 * registration, media info, sub-device list, device picture, live pre-connect, and the SD-card index (event, file and time lists,
 * days of a month) over the records added with {@link #addRecord}. Its video (CameraMedia.video) has the size
 * {@link #videoWidth} x {@link #videoHeight}. It pushes device requests and
 * notifications to
 * every logged-in connection. {@link #silent} makes it drop requests unanswered.
 */
public class StandInCamera {
    /** The camera that was started last; the cloud stand-in hands out its address. */
    public static volatile StandInCamera current;
    /** The cameras started and not stopped. */
    static final List<StandInCamera> RUNNING = new CopyOnWriteArrayList<>();

    public final String productKey;
    public final String deviceName;
    public final String iotId;
    /** When true, requests get no answer. */
    public volatile boolean silent;
    public final Map<String, Object> properties = new ConcurrentHashMap<>();
    public final List<String> topics = new CopyOnWriteArrayList<>();
    /** SD-card records: begin and end time (ms), record type. */
    public final List<long[]> records = new CopyOnWriteArrayList<>();
    /** Streams that live pre-connects asked for. */
    public final List<String> preConnects = new CopyOnWriteArrayList<>();
    /** Sub-devices that a gateway reports: productKey, deviceName, online (1 or 0), tslProperty. */
    public final JSONArray subDevices = new JSONArray();
    /** The size of the camera's video. */
    public volatile int videoWidth = 1920;
    public volatile int videoHeight = 1080;

    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicLong pushSeq = new AtomicLong(1);
    private ServerSocket server;

    public StandInCamera(String productKey, String deviceName, String iotId) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.iotId = iotId;
    }

    public synchronized StandInCamera start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "StandInCamera");
        t.setDaemon(true);
        t.start();
        current = this;
        RUNNING.add(this);
        return this;
    }

    /** The signaling address, in the form the cloud stand-in hands out. */
    public String address() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    public String userId() {
        return productKey + deviceName;
    }

    public synchronized void stop() throws IOException {
        if (current == this) current = null;
        RUNNING.remove(this);
        server.close();
        for (Session s : sessions) s.close();
        sessions.clear();
    }

    public void addRecord(long beginTime, long endTime, int type) {
        records.add(new long[]{beginTime, endTime, type});
    }

    /** Number of connections that have logged in. */
    public int sessionCount() {
        return sessions.size();
    }

    /** Pushes a device request or notification (method and params) to every connection. */
    public void push(String method, Map<String, Object> params) {
        JSONObject req = new JSONObject();
        req.put("id", String.valueOf(pushSeq.get()));
        req.put("method", method);
        req.put("params", params);
        req.put("productKey", productKey);
        req.put("deviceName", deviceName);
        req.put("lensId", 0);
        req.put("version", "1.0");
        byte[] bytes = req.toJSONString().getBytes(StandardCharsets.UTF_8);
        long seq = pushSeq.getAndIncrement();
        for (Session s : sessions) s.send(1002, seq, s.userId, bytes);
    }

    /** Pushes a service invoke from the device (identifier and its args). */
    public void pushService(String identifier, Map<String, Object> args) {
        push("thing.service." + identifier, args);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "StandInCamera-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            String[] login = SigWire.readLogin(in);
            session = new Session(socket, out, login[0]);
            // A login without a token is refused; an accepted one joins the sessions before its
            // ack, so a push right after the client sees the ack reaches it.
            if (!login[1].isEmpty()) sessions.add(session);
            synchronized (out) {
                SigWire.writeLoginAck(out, login[1].isEmpty() ? 401 : 0);
            }
            if (login[1].isEmpty()) return;
            while (true) {
                Message m = SigWire.readData(in);
                if (!silent) answer(session, m);
            }
        } catch (IOException | RuntimeException e) {
            if (session != null) {
                sessions.remove(session);
                session.close();
            }
        }
    }

    private void answer(Session session, Message m) {
        JSONObject req = JSON.parseObject(m.getText());
        String method = req.getString("method");
        JSONObject params = req.getJSONObject("params");
        if (params == null) params = new JSONObject();
        // Params sent compressed ({compress: 1, compressData: zlib, base64url}) are unpacked.
        if (params.getIntValue("compress") == 1) params = JSON.parseObject(inflate(params.getString("compressData")));
        JSONObject sys = req.getJSONObject("sys");
        boolean compressAck = sys != null && sys.getIntValue("compressAck") == 1;
        JSONObject rsp = new JSONObject();
        rsp.put("id", req.getString("id"));
        rsp.put("method", method);
        rsp.put("version", "1.0");
        Runnable after = null;
        if (!userId().equals(m.getDstUserId())) {
            fail(rsp, 404, "device " + m.getDstUserId() + " not online");
        } else if (method != null && method.startsWith("thing.service.")) {
            String identifier = method.substring("thing.service.".length());
            JSONObject args = params;
            if ("GetProperties".equals(identifier)) {
                JSONArray ids = args.getJSONArray("Identifiers");
                JSONObject data = new JSONObject();
                for (Map.Entry<String, Object> e : properties.entrySet()) {
                    if (ids == null || ids.contains(e.getKey())) data.put(e.getKey(), e.getValue());
                }
                ok(rsp, data);
            } else if ("SetProperties".equals(identifier)) {
                properties.putAll(args);
                ok(rsp, new JSONObject());
                JSONObject change = new JSONObject(args);
                change.put("iotId", iotId);
                after = () -> push("thing.property.change", change);
            } else if ("SDCARD_RECORD_MONTH_QUERY".equals(identifier)) {
                ok(rsp, monthRecords(args.getIntValue("Year"), args.getIntValue("Month")));
            } else if (identifier.startsWith("SDCARD_")) {
                ok(rsp, recordPage(identifier, args));
            } else if ("GET_DEVICE_PIC".equals(identifier)) {
                JSONObject pic = new JSONObject();
                pic.put("deviceName", deviceName);
                pic.put("expiredTime", System.currentTimeMillis() + 60 * 60 * 1000L);
                pic.put("downloadUrl", "http://127.0.0.1/pic/" + iotId + "/" + pushSeq.incrementAndGet() + ".jpg");
                ok(rsp, pic);
            } else if ("LIVE_PRE_CONNECT".equals(identifier)) {
                preConnects.add(args.getString("Stream"));
                ok(rsp, new JSONObject());
            } else if (CameraMedia.handles(identifier)) {
                after = CameraMedia.answer(this, identifier, args, rsp);
            } else {
                fail(rsp, 404, "service " + identifier + " not supported");
            }
        } else if ("thing.topic.register".equals(method)) {
            topics.add(params.getString("iotId"));
            ok(rsp, new JSONObject());
        } else if ("thing.topic.unregister".equals(method)) {
            topics.remove(params.getString("iotId"));
            ok(rsp, new JSONObject());
        } else if ("thing.media.get".equals(method)) {
            String stream = params.getString("stream");
            if (stream == null || stream.isEmpty()) stream = "live_" + req.getIntValue("lensId") + "_" + params.getString("channel");
            JSONObject data = new JSONObject();
            data.put("protocol", params.getString("protocol"));
            data.put("app", productKey);
            data.put("stream", stream);
            String offer = params.getString("sdp");
            data.put("sdp", "v=0\r\no=- " + (offer == null ? 0 : offer.hashCode() & 0x7fffffff) + " 1 IN IP4 127.0.0.1\r\ns=" + stream + "\r\n");
            data.put("url", "rtc://127.0.0.1/" + productKey + "/" + stream);
            ok(rsp, data);
        } else if ("thing.subdevice.list.get".equals(method)) {
            JSONObject data = new JSONObject();
            data.put("subDevList", subDevices);
            ok(rsp, data);
        } else {
            fail(rsp, 404, "method " + method + " not supported");
        }
        // With compressAck 1, answer data longer than 512 characters goes back compressed.
        Object data = rsp.get("data");
        if (compressAck && data != null && JSON.toJSONString(data).length() > 512) {
            JSONObject packed = new JSONObject();
            packed.put("compress", 1);
            packed.put("compressData", deflate(JSON.toJSONString(data)));
            rsp.put("data", packed);
        }
        session.send(m.getCmdId() + 1000, m.getSeq(), m.getSrcUserId(), rsp.toJSONString().getBytes(StandardCharsets.UTF_8));
        if (after != null) after.run();
    }

    // The records in [BeginTime, EndTime] (of Type, unless absent or 99), latest first, at most
    // QuerySize of them.
    private JSONObject recordPage(String identifier, JSONObject args) {
        long begin = args.getLongValue("BeginTime");
        long end = args.getLongValue("EndTime");
        Integer type = args.getInteger("Type");
        List<long[]> found = new java.util.ArrayList<>();
        for (long[] r : records) {
            if (r[0] <= end && r[1] >= begin && (type == null || type == 99 || type == r[2])) found.add(r);
        }
        found.sort((a, b) -> Long.compare(b[0], a[0]));
        int size = Math.max(0, Math.min(args.getIntValue("QuerySize"), found.size()));
        JSONArray list = new JSONArray();
        for (long[] r : found.subList(0, size)) {
            JSONObject item = new JSONObject();
            item.put("BeginTime", String.valueOf(r[0]));
            item.put("EndTime", String.valueOf(r[1]));
            item.put("Type", String.valueOf(r[2]));
            if ("SDCARD_EVENT_TIME_LIST".equals(identifier)) item.put("PicId", "pic_" + r[0]);
            if ("SDCARD_RECORD_LIST".equals(identifier)) {
                item.put("FileName", "rec_" + r[0] + ".mp4");
                item.put("Size", (r[1] - r[0]) * 64);
            }
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("SDCARD_RECORD_LIST".equals(identifier) ? "RecordList" : "TimeList", list);
        data.put("NextValid", size < found.size() ? 1 : 0);
        data.put("NextEndTime", size == 0 ? null : String.valueOf(found.get(size - 1)[0]));
        return data;
    }

    // The days (yyyyMMdd) of the month on which a record begins.
    private JSONObject monthRecords(int year, int month) {
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        for (long[] r : records) {
            c.setTimeInMillis(r[0]);
            if (c.get(java.util.Calendar.YEAR) == year && c.get(java.util.Calendar.MONTH) + 1 == month) {
                days.add(String.format("%04d%02d%02d", year, month, c.get(java.util.Calendar.DAY_OF_MONTH)));
            }
        }
        JSONArray list = new JSONArray();
        for (String d : days) {
            JSONObject item = new JSONObject();
            item.put("DateStr", d);
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("MonthRecordList", list);
        return data;
    }

    private static String inflate(String base64) {
        try {
            java.util.zip.Inflater inflater = new java.util.zip.Inflater();
            inflater.setInput(java.util.Base64.getUrlDecoder().decode(base64));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && inflater.needsInput()) break;
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (java.util.zip.DataFormatException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String deflate(String text) {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(9);
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    private static void ok(JSONObject rsp, Object data) {
        rsp.put("code", 200);
        rsp.put("message", "success");
        rsp.put("data", data);
    }

    private static void fail(JSONObject rsp, int code, String message) {
        rsp.put("code", code);
        rsp.put("message", message);
    }

    private final class Session {
        final Socket socket;
        final DataOutputStream out;
        final String userId;

        Session(Socket socket, DataOutputStream out, String userId) {
            this.socket = socket;
            this.out = out;
            this.userId = userId;
        }

        void send(int cmdId, long seq, String dst, byte[] payload) {
            try {
                synchronized (out) {
                    SigWire.writeData(out, 0, 1, cmdId, seq, userId(), dst, payload);
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
