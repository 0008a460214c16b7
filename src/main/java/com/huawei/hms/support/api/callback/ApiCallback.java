/*
 * Delivers a request's result or error to the ResultCallback waiting for it.
 */
package com.huawei.hms.support.api.callback;

import com.huawei.hms.support.api.request.ApiRequest;

public interface ApiCallback
{
  void deliverResult(ApiRequest request, ResultCallback callback);
  
  void deliverError(ApiRequest request, ResultCallback callback);
}
