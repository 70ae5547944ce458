/*
 * Describes the service's build as four strings (version code, version name, release time and last
 * commit id) in a JSON message. content emits them under the TAG_ keys, for example versonCode
 * goes out as "versionCode", and the nested parser reads the same keys back.
 */
package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

@MessageEntity(name = ServiceVersion.NAME, parser = ServiceVersion.ServiceVersionParser.class)
public final class ServiceVersion implements JsonMessage {

    /**
     * Serialized under the TAG_VERSION_CODE key, so the Java field name does not affect the JSON.
     */
    @SerializedName(ServiceVersion.TAG_VERSION_CODE)
    public String versonCode; // 服务versionCode

    @SerializedName(ServiceVersion.TAG_VERSION_NAME)
    public String versonName; // 服务versionName

    @SerializedName(ServiceVersion.TAG_RELEASE_TIME)
    public String releaseTime; // 生成时间

    @SerializedName(ServiceVersion.TAG_LAST_COMMIT)
    public String lastCommitID; // 最近一次代码提交id


    public ServiceVersion(String versonCode, String versonName, String releaseTime, String lastCommitID) {
        this.versonCode = versonCode;
        this.versonName = versonName;
        this.releaseTime = releaseTime;
        this.lastCommitID = lastCommitID;
    }

    /**
     * Lets callers start empty and assign fields. Gson also uses this constructor when parsing, so
     * absent keys leave fields null.
     */
    public ServiceVersion() {
    }

    /**
     * Gson leaves out null fields by default, so an empty ServiceVersion gives {}.
     */
    @Override
    public JsonObject content() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static final String NAME = "ServiceVersion";

    public static final String TAG_VERSION_CODE = "versionCode";

    public static final String TAG_VERSION_NAME = "versionName";

    public static final String TAG_RELEASE_TIME = "releaseTime";

    public static final String TAG_LAST_COMMIT = "lastCommitId";

    /**
     * 解析器
     */
    public static class ServiceVersionParser implements IParser<ServiceVersion> {

        @Override
        public ServiceVersion parseContent(JsonObject cnt) {
            return new Gson().fromJson(cnt, ServiceVersion.class);
        }
    }
}
