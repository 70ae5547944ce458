/*
 * Holds the options for an offline system update: the update package path, whether to reboot
 * afterwards and whether to show progress. It converts them to and from JSON with Gson.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * 名称：离线升级配置项
 */
@MessageEntity(name = OffLineSystemUpdateConfig.NAME, parser = OffLineSystemUpdateConfig.Parser.class)
public class OffLineSystemUpdateConfig implements JsonMessage {

    /**
     * 离线升级OTA包的完整路径
     */
    @SerializedName(value = "otaFilePath")
    public String otaFilePath = null;

    /**
     * 是否升级完成后自动重启，默认重启
     */
    @SerializedName(value = "autoReboot")
    public boolean autoReboot = true;

    /**
     * 是否显示升级进度，默认不显示
     */
    @SerializedName(value = "showProgress")
    public boolean showProgress = false;

    /**
     * By default Gson leaves out null fields, so an unset otaFilePath drops the "otaFilePath" key
     * from the output.
     */
    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "OffLineSystemUpdateConfig";

    /**
     * 解析器
     */
    public static class Parser implements IParser<OffLineSystemUpdateConfig> {

        /**
         * Gson uses the implicit no-argument constructor here, so keys absent from the input keep
         * their defaults. For an object holding only otaFilePath, autoReboot stays true and
         * showProgress stays false.
         */
        @Override
        public OffLineSystemUpdateConfig parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, OffLineSystemUpdateConfig.class);
        }
    }
}
