/*
 * Holds the SDK's locally stored settings: HTTPS use, log level, log file size and config version.
 * Each field is bound to a JSON key through SerializedKey, and the fields start at the constants
 * below until they are set.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.library.BaseResult;

/**
 * 登录SDK的config配置项.现采用
 * JSON来存储配置项,若想增加新的字段,直接添加即可.
 */
public class LocalConfig extends BaseResult {

    public static final int DEFAULT_LOG_LEVEL = 2;
    public static final int MAX_LOG_SIZE = 10;
    public static final int DEFAULT_LOG_SIZE = 5;

    @SerializedKey("isHttps")
    public boolean useHttps;
    @SerializedKey("logLevel")
    public int logLevel = DEFAULT_LOG_LEVEL;
    @SerializedKey("logSize")
    public int logSize = DEFAULT_LOG_SIZE;
    /**
     * UserTokenRequest reads this value and sends it as configVersion. It stays 0 until it is set.
     */
    @SerializedKey("configVersion")
    private long configVersion;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // configVersion is left out of the text. The output looks like
        // "\n[LocalConfig=>isHttp:true logLevel:2 logSize:5]".
        builder.append("\n[").append(getClass().getSimpleName()).append("=>");
        builder.append("isHttp:").append(useHttps).append(" ");
        builder.append("logLevel:").append(logLevel).append(" ");
        builder.append("logSize:").append(logSize).append("]");
        return builder.toString();
    }

    /**
     * 是否使用HTTPS请求
     *
     * @return true/false
     */
    public boolean isUseHttps() {
        return useHttps;
    }

    /**
     * 设置是否使用HTTPS
     *
     * @param useHttps true/false
     */
    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * 日志级别
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * @param level 日志级别
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * 日志文件的大小，最小为1
     */
    public int getLogSize() {
        // Any stored value of 1 or less, including zero and negatives, reads back as 1. For
        // example, 0 gives 1 and 7 gives 7.
        return logSize <= 1 ? 1 : logSize;
    }

    /**
     * @param logSize 日志文件的大小
     */
    public void setLogSize(int logSize) {
        this.logSize = logSize;
    }

    public long getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(long configVersion){
        this.configVersion = configVersion;
    }
}
