/*
 * Stand-in server (see ApiServer): users and login. Each user gets an IM account ("app" + zys_uid)
 * whose token is registered with the IM stand-in.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimServer;

import java.util.UUID;

public class AccountApi {
    private final ApiServer server;
    private final Store store;

    AccountApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/api/user/login", request -> {
            String phone = request.require("phone", "账号不能为空");
            JSONObject user = store.first("users", row -> phone.equals(row.getString("phone")));
            if (user == null || !user.getString("passwd").equals(request.get("passwd"))) {
                throw new ApiServer.ApiError("账号或密码错误");
            }
            return profile(user);
        });
    }

    /** Adds a user as the server's own records would hold one, and returns the row. */
    public JSONObject addUser(String phone, String passwd, String nickname) {
        JSONObject user = new JSONObject();
        user.put("phone", phone);
        user.put("passwd", passwd);
        user.put("nickname", nickname);
        user.put("avatar", "");
        user.put("user_type", "mother");
        user.put("groupid", "1");
        store.insert("users", user);
        user.put("uid", user.getString("id"));
        user.put("zys_uid", "z" + user.getString("id"));
        user.put("imtoken", UUID.randomUUID().toString());
        NimServer.registerToken("app" + user.getString("zys_uid"), user.getString("imtoken"));
        return user;
    }

    /** The profile that model.user.UserProfile reads, with the session cookie. */
    JSONObject profile(JSONObject user) {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"uid", "zys_uid", "nickname", "avatar", "user_type", "imtoken", "groupid"}) {
            profile.put(key, user.get(key));
        }
        profile.put("cookies", "uid=" + user.getString("uid"));
        return profile;
    }

    /** The user named by a request's "uid", or an error. */
    JSONObject user(ApiServer.Request request) throws ApiServer.ApiError {
        String uid = request.get("uid");
        JSONObject user = store.first("users", row -> row.getString("uid") != null && row.getString("uid").equals(uid));
        if (user == null) {
            throw new ApiServer.ApiError("请先登录");
        }
        return user;
    }
}
