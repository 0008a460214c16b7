/*
 * Runs a background loop that drains LogRecords from an unbounded queue and writes each captured
 * entry to its own sink. Because of this, enqueue returns without waiting for the write.
 */
package com.huawei.hms.support.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.huawei.hms.support.log.thread.LoopWorker;

public class LogQueue
  extends LoopWorker
{
  private BlockingQueue<LogRecord> queue = new LinkedBlockingQueue<>();
  
  public LogQueue()
  {
    super("logger");
  }
  
  public void enqueue(LogRecord record)
  {
    this.queue.offer(record);
  }
  
  @Override
  protected boolean onStart()
  {
    return true;
  }
  
  @Override
  protected boolean onLoop()
  {
    try
    {
      // Waiting at most three seconds lets the loop return true and run again even when nothing
      // arrives. Records with a null entry, and interrupts, are likewise ignored.
      LogRecord record = this.queue.poll(3L, TimeUnit.SECONDS);
      if (record != null) {
        if (!LogEntry.isNullOrEmpty(record.entry)) {
          record.logger.write(record.entry);
        } else if (record.entry != null) {
          // a non-null entry without content stops the worker
          return false;
        }
      }
    }
    catch (InterruptedException e) {}
    return true;
  }
  
  @Override
  protected void onStop() {}
}
