/*
 * Stand-in server (see ApiServer): what the web screens (APPWebActivity, the mall tab) ask of it
 * beside url_collect, which PersonalApi answers. The mall's pages name their own image upload and
 * MD5 check paths to the app (nativeUploadImage's upload_url and check_url); they are served here
 * under /mall/upload/: an upload is kept with the MD5 of its bytes, and the check answers the
 * earlier upload of the same bytes, or nothing.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class WebApi {
    private final ApiServer server;
    private final Store store;

    WebApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/mall/upload/check", request -> {
            String sign = request.require("file_sign", "缺少图片签名");
            JSONObject upload = store.first("uploads", row -> sign.equals(row.getString("md5")));
            return upload == null ? null : image(upload);
        });
        server.route("/mall/upload/image", request -> {
            byte[] image = request.requireFile("img", "请选择图片");
            JSONObject upload = new JSONObject();
            upload.put("md5", md5(image));
            upload.put("img_url", server.putFile(UUID.randomUUID() + ".jpg", image));
            return image(store.insert("uploads", upload));
        });
    }

    private static JSONObject image(JSONObject upload) {
        JSONObject data = new JSONObject();
        data.put("img_url", upload.getString("img_url"));
        return data;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
