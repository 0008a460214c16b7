/*
 * Serializable description of an app release: APK name, size, message, download URL, a constraint
 * value and a version string. apkName and downloadUrl are exposed through snake_case accessors;
 * the other fields use names that match.
 */
package com.ixvivel.babynurse.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -1130443161509512969L;
    private String apkName;
    private int size;
    private String msg;
    private String downloadUrl;
    private int constraint;
    private String version;

    public String getApk_name() {
        return apkName;
    }

    public int getConstraint() {
        return constraint;
    }

    public String getDownload_url() {
        return downloadUrl;
    }

    public String getMsg() {
        return msg;
    }

    public int getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public void setApk_name(String apkName) {
        this.apkName = apkName;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public void setDownload_url(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
