// Stand-in for Getui's GTCmdMessage: the result of a command sent to the push service (the app reads nothing from it).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
