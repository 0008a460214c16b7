// Stand-in for HMS ResponseEntity: the response handed to a ResultCallback (only used as a type).
package com.huawei.hms.core.aidl;

public class ResponseEntity {
}
