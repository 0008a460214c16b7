// Stand-in for Tiny's FileCallback: told whether compressing worked and, if so, the path of the new file.
package com.zxy.tiny.callback;

public interface FileCallback {

    void callback(boolean isSuccess, String outfile);
}
