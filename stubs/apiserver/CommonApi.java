/*
 * Stand-in server (see ApiServer): the common paths — app settings, the version check with the
 * APK it points to, and image uploads.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class CommonApi {
    private final ApiServer server;
    private String apiUrl;
    private String version = "1.0";
    private String versionMsg = "";
    private String downloadUrl;
    private int size;

    CommonApi(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.route("/api/common/setting", request -> {
            JSONObject data = new JSONObject();
            data.put("api_url", apiUrl != null ? apiUrl : server.host());
            data.put("domain_cookie", "127.0.0.1");
            return data;
        });
        server.route("/api/common/check_version", request -> {
            JSONObject data = new JSONObject();
            data.put("version", version);
            data.put("msg", versionMsg);
            data.put("download_url", downloadUrl);
            data.put("apk_name", "babynurse-" + version + ".apk");
            data.put("size", size);
            data.put("constraint", 0);
            return data;
        });
        server.route("/api/common/upload", request -> {
            byte[] image = request.requireFile("img", "请选择图片");
            JSONObject data = new JSONObject();
            data.put("img_url", server.putFile(UUID.randomUUID() + ".jpg", image));
            return data;
        });
    }

    /** Names the API host that the setting hands out (this server's own until set). */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /** Publishes a release: the version that check_version answers and the APK it points to. */
    public void publishVersion(String version, String msg, byte[] apk) {
        this.version = version;
        this.versionMsg = msg;
        this.size = apk.length;
        this.downloadUrl = server.putFile("babynurse-" + version + ".apk", apk);
    }
}
