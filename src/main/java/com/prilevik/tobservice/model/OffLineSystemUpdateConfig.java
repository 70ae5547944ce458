package com.prilevik.tobservice.model;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import s4.d_2;
import s4.i_2;

import t4.c_2;

/**
 * 名称：离线升级配置项
 */
@MessageEntity(name = OffLineSystemUpdateConfig.NAME, parser = OffLineSystemUpdateConfig.Parser.class)
public class OffLineSystemUpdateConfig implements JsonMessage {

    /**
     * 离线升级OTA包的完整路径
     */
    @c_2(value = "otaFilePath")
    public String otaFilePath = null;

    /**
     * 是否升级完成后自动重启，默认重启
     */
    @c_2(value = "autoReboot")
    public boolean autoReboot = true;

    /**
     * 是否显示升级进度，默认不显示
     */
    @c_2(value = "showProgress")
    public boolean showProgress = false;

    @Override
    public i_2 content() {
        return new d_2().z(this).f();
    }

    public static final String NAME = "OffLineSystemUpdateConfig";

    /**
     * 解析器
     */
    public static class Parser implements IParser<OffLineSystemUpdateConfig> {

        @Override
        public OffLineSystemUpdateConfig parseContent(i_2 cnt) {
            // Fields absent from cnt are not given values here; the defaults declared above are
            // the only ones in this class.
            return new d_2().k(cnt, OffLineSystemUpdateConfig.class);
        }
    }
}
