/*
 * Configures and creates a LogChannel. The directory defaults to LogChannel.DEFAULT_LOG_DIR, and
 * file output stays off unless setFileOutput(true) is chained before build.
 */
package com.huawei.hms.support.log;

public class LogBuilder
{
  private boolean fileOutput = false;
  private String logDir = LogChannel.DEFAULT_LOG_DIR;
  private String logName;
  
  public LogBuilder(String name)
  {
    this.logName = name;
  }
  
  public LogChannel build()
  {
    LogChannel logger = LogChannel.create(this.logDir, this.logName);
    if (this.fileOutput) {
      logger.enableFileOutput();
    }
    return logger;
  }
  
  public LogBuilder setFileOutput(boolean enable)
  {
    this.fileOutput = enable;
    return this;
  }
}
