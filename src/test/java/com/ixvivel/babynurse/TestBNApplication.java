package com.ixvivel.babynurse;

import apiserver.ApiServer;

import com.ixvivel.http.NetworkClient;
import com.netease.nimlib.sdk.NimServer;

import java.io.File;
import java.io.IOException;

/**
 * The host's part under Robolectric, which uses this class in place of BNApplication: it starts
 * a fresh API stand-in on 127.0.0.1 for each test, names it as the API host, and gives the app a native library
 * folder, as a device does.
 */
public class TestBNApplication extends BNApplication {
    public static ApiServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            NimServer.reset();
            server = ApiServer.start();
            File libs = new File(System.getProperty("java.io.tmpdir"), "babynurse-native-libs");
            libs.mkdirs();
            getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(API_HOST_PROPERTY, server.host());
        // NetworkClient's common params are static and outlive a test; a new process starts without a login's "uid".
        if (NetworkClient.getInstance().getCommonParams() != null) {
            NetworkClient.getInstance().getCommonParams().remove("uid");
        }
        super.onCreate();
    }
}
