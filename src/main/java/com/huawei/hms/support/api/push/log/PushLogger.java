/*
 * Static logging facade over one LogChannel named "PushLog". The channel is fetched by init, and
 * until init runs every log call is silently dropped and every is*Enabled check returns false.
 * Each level check combines the initialized test with the channel's own isLoggable, so callers can
 * use it to skip building costly messages.
 */
package com.huawei.hms.support.api.push.log;

import com.huawei.hms.support.log.LogChannel;
import com.huawei.hms.support.log.LogLevel;

public abstract class PushLogger
{
  /**
   * Stays null until init runs; calling init again replaces it with whatever getLogger returns.
   */
  private static LogChannel logger = null;
  
  public static void init()
  {
    logger = LogChannel.getLogger("PushLog");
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
  
  public static void logDebug(String tag, String message)
  {
    if (isInitialized()) {
      logger.debug(tag, message);
    }
  }
  
  public static boolean isDebugEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.DEBUG);
  }
  
  public static void logInfo(String tag, String message)
  {
    if (isInitialized()) {
      logger.info(tag, message);
    }
  }
  
  public static boolean isInfoEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.INFO);
  }
  
  public static void logWarn(String tag, String message)
  {
    if (isInitialized()) {
      logger.warn(tag, message);
    }
  }
  
  public static boolean isWarnEnabled()
  {
    return isInitialized() && logger.isLoggable(LogLevel.WARN);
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
