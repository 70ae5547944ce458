package rtcx.im.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor signaling SDK's connection (the SDK is not served anywhere). It
 * carries frames over TCP to the first address of the JSON list it was created with
 * ([{"proto","ip","port"}]): a login frame (user id, token, extra info), then data frames
 * (qos, message type, command id, sequence, sender, receiver, payload). Frames sent before the
 * login is acknowledged wait in a queue. See {@link SigWire} for the frame layout that the
 * stand-in camera (stubs/standin/camera) speaks too.
 */
public class SigConnection {

    /** Connection events. */
    public interface Listener {
        void onOpen(int status, String message);

        void onClose(int code, String reason, boolean remote);

        void onMessage(Message message);
    }

    private final String host;
    private final int port;
    private final String userId;
    private Listener listener;
    private Socket socket;
    private DataOutputStream out;
    private boolean open;
    private boolean closed;
    private int connectTimeoutMs = 5000;
    private final List<Object[]> queue = new ArrayList<>();

    private SigConnection(String host, int port, String userId) {
        this.host = host;
        this.port = port;
        this.userId = userId;
    }

    /**
     * @param addressJson [{"proto":"tcp","ip":"127.0.0.1","port":1234}]
     * @return null when the list holds no usable address
     */
    public static SigConnection createClient(String addressJson, String userId, String cacheDir, String extra) {
        try {
            JSONArray list = JSON.parseArray(addressJson);
            if (list == null || list.isEmpty()) return null;
            JSONObject first = list.getJSONObject(0);
            Integer port = first.getInteger("port");
            return new SigConnection(first.getString("ip"), port == null ? 80 : port, userId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** @param seconds how long a connect attempt may take */
    public synchronized void setConnectTimeout(int seconds) {
        connectTimeoutMs = Math.max(1, seconds) * 1000;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Connects and logs in on a background thread; the listener hears onOpen or onClose. */
    public void connect(String token, String extraInfo) {
        Thread t = new Thread(() -> run(token, extraInfo), "SigConnection-" + host + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    private void run(String token, String extraInfo) {
        DataInputStream in;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), connectTimeoutMs);
            synchronized (this) {
                if (closed) {
                    s.close();
                    return;
                }
                socket = s;
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                SigWire.writeLogin(out, userId, token, extraInfo);
            }
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            int status = SigWire.readLoginAck(in);
            Listener l;
            synchronized (this) {
                if (status != 0) throw new IOException("login refused: " + status);
                open = true;
                for (Object[] f : queue) {
                    SigWire.writeData(out, (Integer) f[0], (Integer) f[1], (Integer) f[2], (Long) f[3], userId, (String) f[4], (byte[]) f[5]);
                }
                queue.clear();
                l = listener;
            }
            if (l != null) l.onOpen(0, "connected");
        } catch (IOException e) {
            finish(-1, e.getMessage(), true);
            return;
        }
        try {
            while (true) {
                Message m = SigWire.readData(in);
                Listener l;
                synchronized (this) {
                    l = listener;
                }
                if (l != null) l.onMessage(m);
            }
        } catch (IOException e) {
            finish(1000, "connection closed", true);
        }
    }

    /**
     * @return 0 when the frame was written or queued, -1 once the connection is closed
     */
    public synchronized int sendMessage(int qos, int msgType, int cmdId, long seq, String dstUserId, byte[] payload) {
        if (closed) return -1;
        if (!open) {
            queue.add(new Object[]{qos, msgType, cmdId, seq, dstUserId, payload});
            return 0;
        }
        try {
            SigWire.writeData(out, qos, msgType, cmdId, seq, userId, dstUserId, payload);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized boolean isOpen() {
        return open && !closed;
    }

    public void close() {
        finish(1000, "closed by client", false);
    }

    private void finish(int code, String reason, boolean remote) {
        Listener l;
        synchronized (this) {
            if (closed) return;
            closed = true;
            open = false;
            queue.clear();
            l = listener;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
        if (l != null) l.onClose(code, reason, remote);
    }
}
