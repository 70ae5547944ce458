package standin.camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera's end of an RTC data channel (the camera can't be had). The RTC library
 * stand-in (stubs/native/polarisrtcplayersdk.c) hands each frame a stream channel sends to
 * {@link #receive}, and {@link #reply} sends a frame back to that channel. A frame whose param is a
 * signalling request JSON is answered as a signalling response JSON with the request's method and
 * id: GetSDCardPicture gives a picture of the SD-card event ("pic_" ids, as the camera's event
 * list names them) in the body, StartPanoramic is acknowledged and followed by PANORAMIC_COUNT
 * PanoramicImage requests from the camera, each with one part of the panorama. Plain data comes
 * back unchanged.
 */
public final class CameraDataChannel {
    public static final int PANORAMIC_COUNT = 3;

    private CameraDataChannel() {
    }

    static void receive(long handle, short cmd, byte[] param, byte[] body) {
        if (param == null || param.length == 0) {
            reply(handle, cmd, new byte[0], body == null ? new byte[0] : body);
            return;
        }
        JSONObject req = JSON.parseObject(new String(param, StandardCharsets.UTF_8));
        String method = req.getString("method");
        JSONObject params = req.getJSONObject("params");
        JSONObject rsp = new JSONObject();
        rsp.put("id", req.getString("id"));
        rsp.put("method", method);
        byte[] out = new byte[0];
        if ("thing.service.GetSDCardPicture".equals(method)) {
            JSONArray ids = params == null ? null : params.getJSONArray("PicIds");
            String picId = ids == null || ids.isEmpty() ? "" : ids.getString(0);
            if (picId.startsWith("pic_")) {
                out = picture(Color.GRAY, 160, 90);
                JSONObject data = new JSONObject();
                data.put("PicId", picId);
                data.put("PicSize", out.length);
                rsp.put("code", 200);
                rsp.put("data", data);
            } else {
                rsp.put("code", 404);
                rsp.put("message", "picture " + picId + " not found");
            }
        } else if ("thing.service.StartPanoramic".equals(method)) {
            rsp.put("code", 200);
            rsp.put("data", new JSONObject());
            for (int i = 0; i < PANORAMIC_COUNT; i++) {
                byte[] part = picture(new Color(60 * i, 120, 200 - 60 * i), 120, 90);
                JSONObject info = new JSONObject();
                info.put("PicId", i);
                info.put("PicSize", part.length);
                info.put("TotalCount", PANORAMIC_COUNT);
                JSONObject push = new JSONObject();
                push.put("id", "pano_" + i);
                push.put("method", "thing.service.PanoramicImage");
                push.put("params", info);
                push.put("productKey", req.getString("productKey"));
                push.put("deviceName", req.getString("deviceName"));
                reply(handle, cmd, push.toJSONString().getBytes(StandardCharsets.UTF_8), part);
            }
        } else {
            rsp.put("code", 404);
            rsp.put("message", "method " + method + " not supported");
        }
        reply(handle, cmd, rsp.toJSONString().getBytes(StandardCharsets.UTF_8), out);
    }

    /** A plain picture of one colour, as PNG. */
    private static byte[] picture(Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static native void reply(long handle, short cmd, byte[] param, byte[] body);
}
