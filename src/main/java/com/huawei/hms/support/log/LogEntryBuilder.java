/*
 * Wraps a single LogEntry whose depth and tag override are set before build captures it. Calling
 * build again re-captures that same entry and clears its content.
 */
package com.huawei.hms.support.log;

public class LogEntryBuilder
{
  LogEntry entry;
  
  public LogEntryBuilder(String tag, LogLevel level)
  {
    this.entry = new LogEntry(tag, level);
  }
  
  public LogEntry build()
  {
    return this.entry.capture();
  }
  
  public LogEntryBuilder setStackDepth(int depth)
  {
    this.entry.stackDepth = depth;
    return this;
  }
  
  public LogEntryBuilder setTag(String tag)
  {
    this.entry.tagOverride = tag;
    return this;
  }
}
