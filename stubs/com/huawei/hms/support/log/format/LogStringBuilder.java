// Stand-in for the HMS LogStringBuilder: a StringBuilder whose append takes any value and chains.
package com.huawei.hms.support.log.format;

public class LogStringBuilder {

    private final StringBuilder builder = new StringBuilder();

    public static LogStringBuilder obtain() {
        return new LogStringBuilder();
    }

    public LogStringBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    public String build() {
        return builder.toString();
    }
}
