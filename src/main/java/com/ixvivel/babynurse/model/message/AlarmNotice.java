/*
 * Holds one alarm notice: owning user, alarm id, type, message and time. The alarm access class
 * fills all five fields when reading, but when writing takes the user from its own argument rather
 * than from getUid.
 */
package com.ixvivel.babynurse.model.message;

public class AlarmNotice {
    private String uid;
    private int alarmid;
    private String type;
    private String msg;
    private long time;

    public int getAlarmid() {
        return alarmid;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAlarmid(int alarmid) {
        this.alarmid = alarmid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
