package com.ixvivel.babynurse;

import apiserver.ApiServer;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManagerGlobal;

import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.libs.utils.ClickUtils;
import com.netease.nimlib.sdk.NimServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part under Robolectric, which uses this class in place of BNApplication: it starts
 * a fresh API stand-in on 127.0.0.1 for each test, names it as the API host and the IM services' host, and gives the
 * app a native library folder, a default notification sound and an ANDROID_ID, as a device does.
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
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(API_HOST_PROPERTY, server.host());
        System.setProperty(IM_HOST_PROPERTY, server.host());
        // Statics outlive a test: a new process starts without a login's "uid" common param, without the
        // local broadcast receivers of earlier tests' screens, and without FileProvider's roots in earlier tests'
        // folders.
        if (NetworkClient.getInstance().getCommonParams() != null) {
            NetworkClient.getInstance().getCommonParams().remove("uid");
        }
        try {
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            // The chat bar's double-tap guard, while each test's clock starts over: forget earlier tests' taps;
            // and no prompt of an earlier test is still showing (DialogHelper drops a prompt while one shows).
            Field clicked = ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
            Field prompting = DialogHelper.class.getDeclaredField("dialogShowing");
            prompting.setAccessible(true);
            prompting.setBoolean(null, false);
            Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The test is over and the process ends: its windows close, so no later test lays them out. */
    @Override
    public void onTerminate() {
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        super.onTerminate();
    }
}
