package rtcx.im.sdk;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor signaling SDK's message: one frame as it arrives on a SigConnection
 * (command id, sequence, sender and receiver ids, payload bytes).
 */
public class Message {
    private final int cmdId;
    private final long seq;
    private final String srcUserId;
    private final String dstUserId;
    private final byte[] payload;

    public Message(int cmdId, long seq, String srcUserId, String dstUserId, byte[] payload) {
        this.cmdId = cmdId;
        this.seq = seq;
        this.srcUserId = srcUserId;
        this.dstUserId = dstUserId;
        this.payload = payload;
    }

    public int getCmdId() {
        return cmdId;
    }

    public long getSeq() {
        return seq;
    }

    public String getSrcUserId() {
        return srcUserId;
    }

    public String getDstUserId() {
        return dstUserId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getText() {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
