/*
 * Receives an integer status and the response entity of a finished call.
 */
package com.huawei.hms.support.api.callback;

import com.huawei.hms.core.aidl.ResponseEntity;

public interface ResultCallback
{
  void onResult(int status, ResponseEntity response);
}
