/*
 * Stand-in server (see ApiServer): the personal centre's paths — nickname and avatar, feedback,
 * the user's posts and comments with their deletion, collections (collect / un-collect as one
 * toggle) and the two collection lists. Tables: users, posts (forum.ForumPost fields with the
 * author's "uid"), comments (model.forum.ForumPost fields with the commenter's "uid"),
 * collections ({"uid", "type": "1" post / "2" article, "target": the post's or article's id}),
 * articles (read for the collected knowledge), feedback.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PersonalApi {
    private static final int PAGE_SIZE = 10;

    private final ApiServer server;
    private final Store store;

    PersonalApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/api/user/set_nickname", request -> {
            JSONObject user = server.account.user(request);
            user.put("nickname", request.require("nickname", "请输入新昵称"));
            return server.account.profile(user);
        });
        server.route("/api/user/set_avatar", request -> {
            JSONObject user = server.account.user(request);
            byte[] image = request.requireFile("img", "请选择图片");
            user.put("avatar", server.putFile(UUID.randomUUID() + ".jpg", image));
            JSONObject data = new JSONObject();
            data.put("img_big", user.getString("avatar"));
            return data;
        });
        server.route("/api/feedback/save", request -> {
            JSONObject row = new JSONObject();
            row.put("content", request.require("content", "请输入反馈意见"));
            row.put("uid", request.get("uid"));
            row.put("mobile", request.get("mobile"));
            row.put("addtime", System.currentTimeMillis() / 1000);
            return store.insert("feedback", row);
        });
        server.route("/api/ucenter/topic", request -> {
            String uid = server.account.user(request).getString("uid");
            return Store.paged(newestFirst(store.find("posts", row -> uid.equals(row.getString("uid")))),
                    request.getInt("page", 1), PAGE_SIZE);
        });
        server.route("/api/ucenter/del_topic", request -> {
            String uid = server.account.user(request).getString("uid");
            String tid = request.require("tid", "帖子不存在");
            if (!store.delete("posts", row -> tid.equals(row.getString("id")) && uid.equals(row.getString("uid")))) {
                throw new ApiServer.ApiError("帖子不存在");
            }
            store.delete("collections", row -> "1".equals(row.getString("type")) && tid.equals(row.getString("target")));
            throw new ApiServer.ApiError(200, "删除成功", null);
        });
        server.route("/api/ucenter/reply", request -> {
            String uid = server.account.user(request).getString("uid");
            return Store.paged(newestFirst(store.find("comments", row -> uid.equals(row.getString("uid")))),
                    request.getInt("page", 1), PAGE_SIZE);
        });
        server.route("/api/ucenter/del_reply", request -> {
            String uid = server.account.user(request).getString("uid");
            String id = request.require("id", "评论不存在");
            if (!store.delete("comments", row -> id.equals(row.getString("id")) && uid.equals(row.getString("uid")))) {
                throw new ApiServer.ApiError("评论不存在");
            }
            throw new ApiServer.ApiError(200, "删除成功", null);
        });
        server.route("/api/ucenter/collect_article", request -> collected(request, "2", "articles"));
        server.route("/api/ucenter/collect_topic", request -> collected(request, "1", "posts"));
        server.route("/api/ucenter/collect", request -> {
            String uid = server.account.user(request).getString("uid");
            String type = request.require("type", "收藏类型错误");
            String id = request.require("id", "收藏的内容不存在");
            JSONObject data = new JSONObject();
            if (store.delete("collections", row -> uid.equals(row.getString("uid"))
                    && type.equals(row.getString("type")) && id.equals(row.getString("target")))) {
                data.put("status", 2);
                return data;
            }
            String table = "1".equals(type) ? "posts" : "2".equals(type) ? "articles" : null;
            if (table == null || store.first(table, row -> id.equals(row.getString("id"))) == null) {
                throw new ApiServer.ApiError("收藏的内容不存在");
            }
            JSONObject row = new JSONObject();
            row.put("uid", uid);
            row.put("type", type);
            row.put("target", id);
            row.put("addtime", System.currentTimeMillis() / 1000);
            store.insert("collections", row);
            data.put("status", 1);
            return data;
        });
    }

    /** The user's collections of one type, newest first, each as its post or article with "collect_id". */
    private JSONObject collected(ApiServer.Request request, String type, String table) throws ApiServer.ApiError {
        String uid = server.account.user(request).getString("uid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject collection : newestFirst(store.find("collections",
                row -> uid.equals(row.getString("uid")) && type.equals(row.getString("type"))))) {
            JSONObject target = store.first(table, row -> collection.getString("target").equals(row.getString("id")));
            if (target != null) {
                JSONObject item = new JSONObject(new java.util.LinkedHashMap<>(target));
                item.put("collect_id", collection.getString("id"));
                items.add(item);
            }
        }
        return Store.paged(items, request.getInt("page", 1), PAGE_SIZE);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("addtime")).reversed());
        return rows;
    }
}
