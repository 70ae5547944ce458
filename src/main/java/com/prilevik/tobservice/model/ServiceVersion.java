package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.d_2;
import s4.i_2;

import t4.c_2;

@MessageEntity(name = ServiceVersion.NAME, parser = ServiceVersion.ServiceVersionParser.class)
public final class ServiceVersion implements JsonMessage {

    /**
     * The annotation values come from the TAG_ constants, not the field names: e.g. the field is
     * lastCommitID but TAG_LAST_COMMIT is "lastCommitId".
     */
    @c_2(ServiceVersion.TAG_VERSION_CODE)
    public String versonCode; // 服务versionCode

    @c_2(ServiceVersion.TAG_VERSION_NAME)
    public String versonName; // 服务versionName

    @c_2(ServiceVersion.TAG_RELEASE_TIME)
    public String releaseTime; // 生成时间

    @c_2(ServiceVersion.TAG_LAST_COMMIT)
    public String lastCommitID; // 最近一次代码提交id


    /**
     * Arguments are stored as given, and null is accepted for any of them.
     */
    public ServiceVersion(String versonCode, String versonName, String releaseTime, String lastCommitID) {
        this.versonCode = versonCode;
        this.versonName = versonName;
        this.releaseTime = releaseTime;
        this.lastCommitID = lastCommitID;
    }

    /**
     * Leaves all four fields null.
     */
    public ServiceVersion() {
    }

    @Override
    public i_2 content() {
        return new d_2().z(this).f();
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
        public ServiceVersion parseContent(i_2 cnt) {
            return new d_2().k(cnt, ServiceVersion.class);
        }
    }
}
