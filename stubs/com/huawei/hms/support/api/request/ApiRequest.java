// Stand-in for HMS ApiRequest: the request an ApiCallback delivers an outcome for (only used as a type).
package com.huawei.hms.support.api.request;

public class ApiRequest {
}
