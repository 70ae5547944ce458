/*
 * Lists system permissions, each with an integer code whose range decides its kind: 0 to 999 are
 * ops permissions, 1000 to 1999 are runtime permissions, and -1 marks an undefined one. The code
 * travels as {"value": code}, and the parser maps it back, falling back to
 * SYS_PERMISSION_UNDEFINED.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import java.util.Arrays;

import com.google.gson.JsonObject;

@MessageEntity(name = SystemPermission.NAME, parser = SystemPermission.OpsPermissionParser.class)
public enum SystemPermission implements JsonMessage {

    SYS_PERMISSION_UNDEFINED(-1),
    SYS_OPS_PERMISSION_ALERT_WINDOW(0),
    SYS_OPS_PERMISSION_USAGE_STATS(1),
    SYS_OPS_PERMISSION_INSTALL_APKS(2),
    SYS_OPS_PERMISSION_WRITE_SETTINGS(3),
    SYS_OPS_PERMISSION_CHANGE_WIFI_STATE(4),

    SYS_RUNTIME_PERMISSION_STORAGE(1000),
    SYS_RUNTIME_PERMISSION_LOCATION(1001),
    SYS_RUNTIME_PERMISSION_RECORDER(1002),
    SYS_RUNTIME_PERMISSION_PHONE(1004);

    /**
     * 判断是否是一般权限
     *
     * @param op 需要判断的权限
     * @return true：一般权限 false:不是
     */
    public static boolean isOpsPermission(SystemPermission op) {
        // A pure range check on the code, so SYS_PERMISSION_UNDEFINED (-1) counts as neither kind;
        // a null op throws NullPointerException.
        return op.code >= 0 && op.code < 1000;
    }

    /**
     * 判断是否是运行时权限
     *
     * @param op 需要判断的权限
     * @return true：运行时权限 false:不是
     */
    public static boolean isRuntimePermission(SystemPermission op) {
        // For example SYS_RUNTIME_PERMISSION_PHONE (1004) passes and
        // SYS_OPS_PERMISSION_WRITE_SETTINGS (3) does not.
        return op.code >= 1000 && op.code < 2000;
    }

    public int code;

    SystemPermission(int code) {
        this.code = code;
    }

    @Override
    public JsonObject content() {
        JsonObject json = new JsonObject();
        json.addProperty("value", this.code);
        return json;
    }

    public static final String NAME = "OpsPermission";

    /**
     * 解析器
     */
    public static class OpsPermissionParser implements IParser<SystemPermission> {

        /**
         * A missing or non-numeric "value" is logged and becomes -1, which itself matches
         * SYS_PERMISSION_UNDEFINED. An unused code such as 1003 also falls to that constant.
         */
        @Override
        public SystemPermission parseContent(JsonObject cnt) {
            if (cnt == null) {
                return null;
            }
            int value;
            try {
                value = cnt.get("value").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
                value = -1;
            }
            int finalValue = value;
            return Arrays.stream(values())
                    .filter(it -> it.code == finalValue)
                    .findFirst()
                    .orElse(SYS_PERMISSION_UNDEFINED);
        }
    }
}
