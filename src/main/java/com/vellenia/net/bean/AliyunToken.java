package com.vellenia.net.bean;

/**
 * STS token for uploading to Aliyun OSS (fileRef/getAliToken). durationSeconds is how long it is
 * valid from when it was fetched (setCreateTimeSec).
 */
public class AliyunToken {
    private String accessKeyId;

    private String accessKeySecret;

    private String securityToken;

    /** e.g. "oss-cn-shenzhen" */
    private String region;

    private String bucket;

    /** 有效时长(秒) */
    private long durationSeconds;

    /** 获取时间(秒) */
    private long createTimeSec;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCreateTimeSec() {
        createTimeSec = System.currentTimeMillis() / 1000;
    }

    /**
     * True when the token runs out within the next sec seconds.
     */
    public boolean isExpire(int sec) {
        return System.currentTimeMillis() / 1000 + sec >= createTimeSec + durationSeconds;
    }
}
