/*
 * Stand-in server (see ApiServer): users and login. Each user gets an IM account ("app" + zys_uid)
 * whose token is registered with the IM stand-in. get_code issues a one-use code per phone and
 * purpose (reg, reset, fast) that regist, reset_pwd and bind_third check, as an SMS would carry it;
 * a third-party account (third_name + openid) is bound to a user by bind_third and then logs in by
 * third_login. set_type keeps a user's (or, before login, a device's) life stage and interest tags,
 * which name ids of the tag list that /api/tags serves.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimServer;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

public class AccountApi {
    private final ApiServer server;
    private final Store store;
    private final Random random = new Random();
    private static final List<String> USER_TYPES = Arrays.asList("conceive", "pregnancy", "mother");

    AccountApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/api/user/login", request -> {
            String phone = request.require("phone", "账号不能为空");
            JSONObject user = findByPhone(phone);
            if (user == null || !user.getString("passwd").equals(request.get("passwd"))) {
                throw new ApiServer.ApiError("账号或密码错误");
            }
            return profile(user);
        });
        server.route("/api/user/get_code", request -> {
            String phone = request.require("phone", "手机号不能为空");
            String type = request.require("type", "验证码类型不能为空");
            if (!Arrays.asList("reg", "reset", "fast").contains(type)) {
                throw new ApiServer.ApiError("验证码类型错误");
            }
            boolean registered = findByPhone(phone) != null;
            if ("reg".equals(type) && registered) {
                throw new ApiServer.ApiError("该手机号已注册");
            }
            if (("reset".equals(type) || "fast".equals(type)) && !registered) {
                throw new ApiServer.ApiError("该手机号未注册");
            }
            store.delete("codes", row -> phone.equals(row.getString("phone")) && type.equals(row.getString("type")));
            JSONObject code = new JSONObject();
            code.put("phone", phone);
            code.put("type", type);
            code.put("code", String.format("%06d", random.nextInt(1_000_000)));
            store.insert("codes", code);
            return null;
        });
        server.route("/api/user/check_reg", request -> {
            JSONObject user = findByPhone(request.require("phone", "手机号不能为空"));
            if (user != null) {
                JSONObject data = new JSONObject();
                data.put("uid", user.getString("uid"));
                throw new ApiServer.ApiError(400, "该手机号已注册", data);
            }
            return null;
        });
        server.route("/api/user/regist", request -> {
            String phone = request.require("phone", "手机号不能为空");
            String passwd = request.require("passwd", "密码不能为空");
            checkCode(phone, "reg", request.get("code"));
            if (findByPhone(phone) != null) {
                throw new ApiServer.ApiError("该手机号已注册");
            }
            return profile(addUser(phone, passwd, "用户" + phone.substring(Math.max(phone.length() - 4, 0))));
        });
        server.route("/api/user/reset_pwd", request -> {
            String phone = request.require("phone", "手机号不能为空");
            String passwd = request.require("passwd", "密码不能为空");
            checkCode(phone, "reset", request.get("code"));
            JSONObject user = findByPhone(phone);
            if (user == null) {
                throw new ApiServer.ApiError("该手机号未注册");
            }
            user.put("passwd", passwd);
            return null;
        });
        server.route("/api/user/third_login", request -> {
            String openid = request.require("openid", "openid不能为空");
            String key = "third_" + request.require("third_name", "third_name不能为空");
            JSONObject user = store.first("users", row -> openid.equals(row.getString(key)));
            if (user == null) {
                JSONObject data = new JSONObject();
                data.put("openid", openid);
                data.put("third_name", request.get("third_name"));
                throw new ApiServer.ApiError(400, "请绑定手机号", data);
            }
            return profile(user);
        });
        server.route("/api/user/bind_third", request -> {
            String phone = request.require("phone", "手机号不能为空");
            String openid = request.require("openid", "openid不能为空");
            String key = "third_" + request.require("third_name", "third_name不能为空");
            boolean reg = "reg".equals(request.get("bind_type"));
            checkCode(phone, reg ? "reg" : "fast", request.get("code"));
            JSONObject user = findByPhone(phone);
            if (reg) {
                if (user != null) {
                    throw new ApiServer.ApiError("该手机号已注册");
                }
                String nickname = request.get("nickname");
                user = addUser(phone, request.require("passwd", "密码不能为空"),
                        nickname == null || nickname.isEmpty() ? "用户" + phone.substring(Math.max(phone.length() - 4, 0)) : nickname);
                if (request.get("headimgurl") != null) {
                    user.put("avatar", request.get("headimgurl"));
                }
            } else if (user == null) {
                throw new ApiServer.ApiError("该手机号未注册");
            }
            user.put(key, openid);
            return profile(user);
        });
        server.route("/api/user/set_type", request -> {
            String userType = request.require("user_type", "请选择状态");
            if (!USER_TYPES.contains(userType)) {
                throw new ApiServer.ApiError("请选择状态");
            }
            String tags = request.get("tags");
            if (tags != null) {
                for (String id : tags.split(",")) {
                    if (store.first("tags", row -> id.equals(row.getString("id"))) == null) {
                        throw new ApiServer.ApiError("标签不存在");
                    }
                }
            }
            JSONObject owner;
            if (request.get("uid") != null) {
                owner = user(request);
            } else {
                String uuid = request.get("uuid");
                owner = store.first("devices", row -> Objects.equals(uuid, row.getString("uuid")));
                if (owner == null) {
                    owner = new JSONObject();
                    owner.put("uuid", uuid);
                    store.insert("devices", owner);
                }
                if (request.get("client_id") != null) {
                    owner.put("client_id", request.get("client_id"));
                }
            }
            owner.put("user_type", userType);
            if (tags != null) {
                owner.put("tags", tags);
            }
            return null;
        });
        server.route("/api/tags", request -> store.find("tags", row -> true));
        // The tag list is the operator's: a few tags to choose from.
        String[] tags = {"孕期营养", "早教启蒙", "产后恢复", "宝宝辅食", "夫妻悄悄话"};
        for (int i = 0; i < tags.length; i++) {
            JSONObject tag = new JSONObject();
            tag.put("id", String.valueOf(i + 1));
            tag.put("tag", tags[i]);
            store.insert("tags", tag);
        }
    }

    /** The code last issued to a phone for a purpose (reg, reset, fast), as the SMS carries it; null if none. */
    public String issuedCode(String phone, String type) {
        JSONObject row = store.first("codes", code -> phone.equals(code.getString("phone")) && type.equals(code.getString("type")));
        return row == null ? null : row.getString("code");
    }

    /** Takes a code issued to the phone for the purpose; any other code is refused. */
    private void checkCode(String phone, String type, String code) throws ApiServer.ApiError {
        if (code == null || !store.delete("codes", row -> phone.equals(row.getString("phone"))
                && type.equals(row.getString("type")) && code.equals(row.getString("code")))) {
            throw new ApiServer.ApiError("验证码错误");
        }
    }

    private JSONObject findByPhone(String phone) {
        return store.first("users", row -> phone.equals(row.getString("phone")));
    }

    /** The user with that uid; null for none, or for no uid. */
    JSONObject findByUid(String uid) {
        return uid == null ? null : store.first("users", row -> uid.equals(row.getString("uid")));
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
        issueImToken(user);
        return user;
    }

    /** Gives the user a new IM token and registers it with the IM server for the user's IM account. */
    String issueImToken(JSONObject user) {
        user.put("imtoken", UUID.randomUUID().toString());
        NimServer.registerToken("app" + user.getString("zys_uid"), user.getString("imtoken"));
        return user.getString("imtoken");
    }

    /** The profile that model.user.UserProfile reads, with the session cookies as the web screens read them: [{key, val}]. */
    JSONObject profile(JSONObject user) {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"uid", "zys_uid", "nickname", "avatar", "user_type", "imtoken", "groupid"}) {
            profile.put(key, user.get(key));
        }
        profile.put("cookies", "[{\"key\":\"uid\",\"val\":\"" + user.getString("uid") + "\"}]");
        return profile;
    }

    /** The user named by a request's "uid", or an error. */
    JSONObject user(ApiServer.Request request) throws ApiServer.ApiError {
        JSONObject user = findByUid(request.get("uid"));
        if (user == null) {
            throw new ApiServer.ApiError("请先登录");
        }
        return user;
    }
}
