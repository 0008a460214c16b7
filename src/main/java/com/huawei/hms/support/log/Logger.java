/*
 * Static file logger. init points LogChannel's shared log file at logFileDir plus logFilePrefix
 * plus ".log", sets the shared level, then builds a channel with file output turned on. Until init
 * runs, every log call does nothing and every is*Enabled check returns false.
 */
package com.huawei.hms.support.log;

public abstract class Logger
{
  private static LogChannel logger = null;
  
  public static void init(String logFileDir, LogLevel level, String logFilePrefix)
  {
    // The parts are joined directly, so the directory needs its trailing separator: "/sdcard/log/"
    // and "hms" give "/sdcard/log/hms.log".
    LogChannel.setLogFile(logFileDir + logFilePrefix + ".log");
    LogChannel.setLevel(level);
    logger = new LogBuilder(logFilePrefix).setFileOutput(true).build();
  }
  
  public static void logVerbose(String tag, String message)
  {
    if (isInitialized()) {
      logger.verbose(tag, message);
    }
  }
  
  public static void logError(String tag, String message, Throwable t)
  {
    if (isInitialized()) {
      logger.error(tag, message, t);
    }
  }
  
  public static boolean isDebugEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.DEBUG);
  }
  
  public static void logDebug(String tag, String message)
  {
    if (isInitialized()) {
      logger.debug(tag, message);
    }
  }
  
  public static boolean isInfoEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.INFO);
  }
  
  public static void logInfo(String tag, String message)
  {
    if (isInitialized()) {
      logger.info(tag, message);
    }
  }
  
  public static boolean isWarnEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.WARN);
  }
  
  public static void logWarn(String tag, String message)
  {
    if (isInitialized()) {
      logger.warn(tag, message);
    }
  }
  
  public static boolean isErrorEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.ERROR);
  }
  
  private static boolean isInitialized()
  {
    return logger != null;
  }
}
