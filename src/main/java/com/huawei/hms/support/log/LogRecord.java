/*
 * Pairs a log entry with the sink that writes it; the constructor throws only when both are null.
 */
package com.huawei.hms.support.log;

public class LogRecord
{
  LogSink logger;
  LogEntry entry;
  
  public LogRecord(LogEntry entry, LogSink logger)
  {
    if ((entry == null) && (logger == null)) {
      throw new NullPointerException("record and logger is null");
    }
    this.logger = logger;
    this.entry = entry;
  }
}
