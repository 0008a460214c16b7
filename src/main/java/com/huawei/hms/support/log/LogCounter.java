/*
 * Holds a count that starts at zero and is read through getCount.
 */
package com.huawei.hms.support.log;

public class LogCounter
{
  private int count = 0;
  
  public int getCount()
  {
    return this.count;
  }
}
