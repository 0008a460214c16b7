package com.huawei.hms.support.api.callback;

import com.huawei.hms.support.api.request.ApiRequest;

/**
 * Hands a request's outcome to its callback, either as a result or as an error.
 */
public  interface ApiCallback
{
  public  abstract void deliverResult(ApiRequest request, ResultCallback callback);
  
  public  abstract void deliverError(ApiRequest request, ResultCallback callback);
}
