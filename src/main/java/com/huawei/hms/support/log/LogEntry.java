/*
 * Holds one log line while it is being built. capture stamps the time, thread, process id and the
 * caller's file and line, and opens the content buffer; the append methods then fill that buffer.
 * toString joins a bracketed prefix and suffix through pooled LogStringBuilder instances. An entry
 * whose content is still null counts as empty, and both flushTo and LogQueue check for this.
 */
package com.huawei.hms.support.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.huawei.hms.support.log.format.LogStringBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

@SuppressLint({"SimpleDateFormat"})
public class LogEntry
{
  int pid;
  String tagOverride = null;
  String tag = "HMS";
  LogLevel level = null;
  long timestamp = 0L;
  long threadId = 0L;
  String threadName = null;
  String fileName;
  int lineNumber;
  int stackDepth = 0;
  StringBuilder content = null;
  // Each entry owns its formatter, since SimpleDateFormat is not safe to share across threads.
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  
  protected LogEntry() {}
  
  protected LogEntry(String tag, LogLevel level)
  {
    if (tag != null) {
      this.tag = tag;
    }
    this.level = level;
  }
  
  // Yields "<yyyy-MM-dd HH:mm:ss.SSS>[pid][override][tag][level]"; the override bracket appears
  // only when setTag was used.
  private LogStringBuilder formatPrefix(LogStringBuilder builder)
  {
    builder.append(this.dateFormat.format(this.timestamp));
    builder.append('[').append(this.pid).append(']');
    if (this.tagOverride != null) {
      builder.append('[').append(this.tagOverride).append(']');
    }
    builder.append('[').append(this.tag).append(']');
    builder.append('[').append(this.level).append(']');
    return builder;
  }
  
  public static String stackTraceOf(Throwable t)
  {
    if (t == null) {
      return "";
    }
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
  
  public static boolean isNullOrEmpty(LogEntry entry)
  {
    return entry == null || entry.isEmpty();
  }
  
  // Needs capture to have run first, because content is dereferenced here. Levels valued below OUT
  // also get the caller location, for example " (Foo.java:42)".
  private LogStringBuilder formatSuffix(LogStringBuilder builder)
  {
    builder.append("[");
    builder.append(this.threadName).append('{').append(this.threadId).append('}');
    builder.append("]");
    builder.append(' ').append(this.content.toString());
    if (this.level.value() < LogLevel.OUT.value()) {
      builder.append(' ').append('(');
      builder.append(this.fileName).append(':').append(this.lineNumber);
      builder.append(')');
    }
    return builder;
  }
  
  private <T> LogEntry appendObject(T obj)
  {
    this.content.append(obj);
    return this;
  }
  
  protected LogEntry capture()
  {
    this.timestamp = System.currentTimeMillis();
    Thread thread = Thread.currentThread();
    this.threadId = thread.getId();
    this.threadName = thread.getName();
    this.pid = android.os.Process.myPid();
    // A depth that runs past the end of the stack raises an index exception that is caught below,
    // leaving fileName null and lineNumber 0. With stackDepth 2, the frame read is index 9.
    try
    {
      // skip the logging frames to reach the calling code
      StackTraceElement stackTraceElement = thread.getStackTrace()[this.stackDepth + 7];
      this.fileName = stackTraceElement.getFileName();
      this.lineNumber = stackTraceElement.getLineNumber();
    }
    catch (Exception e)
    {
      Log.e("HMS", "create log error");
    }
    // The buffer is created after the stack lookup, so the entry becomes non-empty even when that
    // lookup failed.
    this.content = new StringBuilder(32);
    return this;
  }
  
  public <T> LogEntry append(T obj)
  {
    appendObject(obj);
    return this;
  }
  
  // Entries that were never captured are skipped, so only built entries reach the sink.
  public void flushTo(LogSink logger)
  {
    if (this.content != null) {
      logger.log(this);
    }
  }
  
  public LogEntry appendThrowable(Throwable t)
  {
    // With a null throwable this adds only the newline, because stackTraceOf returns an empty
    // string.
    appendObject('\n').appendObject(stackTraceOf(t));
    return this;
  }
  
  public boolean isEmpty()
  {
    return this.content == null;
  }
  
  public LogEntry appendNewline()
  {
    return append('\n');
  }
  
  public String getPrefix()
  {
    LogStringBuilder builder = LogStringBuilder.obtain();
    formatPrefix(builder);
    return builder.build();
  }
  
  public String getSuffix()
  {
    LogStringBuilder builder = LogStringBuilder.obtain();
    formatSuffix(builder);
    return builder.build();
  }
  
  @Override
  public String toString()
  {
    LogStringBuilder builder = LogStringBuilder.obtain();
    formatPrefix(builder);
    formatSuffix(builder);
    return builder.build();
  }
}
