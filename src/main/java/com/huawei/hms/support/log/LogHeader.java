/*
 * Builds a fixed multi-line banner, framed by rows of equals signs, that carries the log format
 * and service version strings. Every line except the last ends in a newline, so callers can print
 * it as one block.
 */
package com.huawei.hms.support.log;

import com.huawei.hms.support.log.format.LogStringBuilder;

public final class LogHeader
{
  public static String buildHeader()
  {
    LogStringBuilder builder = LogStringBuilder.obtain();
    builder.append("============================================================================\n");
    builder.append("====                 Log version ").append("3.5.00-00[20160701]").append("                    ====\n");
    builder.append("====            Service version ").append("product").append('-').append("release")
        .append('-').append("2.4.0.300").append("               ====\n");
    builder.append("====       MIP(Mobile Interface Protocol) with MTK(Mini Tool Kit)       ====\n");
    builder.append("====        Copyright (c) 2011-2016 Example Software Incorporated       ====\n");
    builder.append("============================================================================");
    return builder.build();
  }
}
