// Stand-in for the HMS LogLevel: ordered levels; value() follows android.util.Log priorities, OUT being the highest.
package com.huawei.hms.support.log;

public enum LogLevel {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    OUT(7);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
