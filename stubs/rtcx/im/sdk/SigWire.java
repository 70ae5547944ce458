package rtcx.im.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in wire format of the signaling SDK stand-in (SigConnection) and the stand-in camera:
 * frames on a TCP stream, each a type byte then its fields.
 */
public final class SigWire {
    public static final int LOGIN = 0;
    public static final int LOGIN_ACK = 1;
    public static final int DATA = 2;

    private SigWire() {
    }

    public static void writeLogin(DataOutputStream out, String userId, String token, String extra) throws IOException {
        out.writeByte(LOGIN);
        out.writeUTF(userId);
        out.writeUTF(token == null ? "" : token);
        out.writeUTF(extra == null ? "" : extra);
        out.flush();
    }

    /** @return userId, token, extra */
    public static String[] readLogin(DataInputStream in) throws IOException {
        if (in.readByte() != LOGIN) throw new IOException("login expected");
        return new String[]{in.readUTF(), in.readUTF(), in.readUTF()};
    }

    public static void writeLoginAck(DataOutputStream out, int status) throws IOException {
        out.writeByte(LOGIN_ACK);
        out.writeInt(status);
        out.flush();
    }

    public static int readLoginAck(DataInputStream in) throws IOException {
        if (in.readByte() != LOGIN_ACK) throw new IOException("login ack expected");
        return in.readInt();
    }

    public static void writeData(DataOutputStream out, int qos, int msgType, int cmdId, long seq,
                                 String src, String dst, byte[] payload) throws IOException {
        out.writeByte(DATA);
        out.writeInt(qos);
        out.writeInt(msgType);
        out.writeInt(cmdId);
        out.writeLong(seq);
        out.writeUTF(src == null ? "" : src);
        out.writeUTF(dst == null ? "" : dst);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public static Message readData(DataInputStream in) throws IOException {
        if (in.readByte() != DATA) throw new IOException("data frame expected");
        in.readInt();
        in.readInt();
        int cmdId = in.readInt();
        long seq = in.readLong();
        String src = in.readUTF();
        String dst = in.readUTF();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new Message(cmdId, seq, src, dst, payload);
    }
}
