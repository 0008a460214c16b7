/*
 * Stand-in server (see ApiServer): the push path. bind_equ keeps the device's push client id
 * (with the WeChat openid when sent), and for the user named by "uid" when one is logged in.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

class PushApi {
    private final ApiServer server;

    PushApi(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.route("/api/user/bind_equ", request -> {
            String clientId = request.require("client_id", "设备ID不能为空");
            JSONObject device = new JSONObject();
            device.put("client_id", clientId);
            device.put("openid", request.get("openid"));
            if (request.get("uid") != null) {
                JSONObject user = server.account.user(request);
                user.put("client_id", clientId);
                device.put("uid", user.getString("uid"));
            }
            server.store.delete("devices", row -> clientId.equals(row.getString("client_id")));
            server.store.insert("devices", device);
            return null;
        });
    }
}
