/*
 * Holds the upgrade server's answer to a version check. The status code, the newest build's code,
 * name, change log and download address, and the lowest version still allowed are kept with plain
 * getters and setters.
 */
package com.galledex.iball.entity;

/**
 * 升级服务器的版本信息。stat：0 已是最新，1 有新版本，2 检查失败。
 */
public class VersionInfo {

    /**
     * One of 0, 1 or 2 as listed above; the class itself does not check the value.
     */
    private int stat;
    private int version_code;
    private String version_name;
    private String change_log;
    private String download_url;
    // 低于此版本号须强制升级
    private int min_version;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getChange_log() {
        return change_log;
    }

    public void setChange_log(String change_log) {
        this.change_log = change_log;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    /**
     * Forcing applies when the installed version code is below this value: installed 5 with
     * min_version 6 must upgrade, and installed 6 need not.
     */
    public int getMin_version() {
        return min_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }
}
