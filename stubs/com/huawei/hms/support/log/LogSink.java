// Stand-in for the HMS log sink: where a finished LogEntry goes (log), and where the log queue writes it
// to the file (write).
package com.huawei.hms.support.log;

public interface LogSink {

    /** Takes a captured entry from LogEntry.flushTo. */
    void log(LogEntry entry);

    /** Writes an entry to the log file; called on the log queue's thread. */
    void write(LogEntry entry);
}
