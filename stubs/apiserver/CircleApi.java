/*
 * Stand-in server (see ApiServer): circles and their posts. The circles and their categories are
 * the operator's (seeded below); users join them, stick them to the top of their own list and leave
 * them (table members), and publish posts into them (table posts), which then show in the circle's
 * lists and in the hot list.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleApi {
    /** Posts per page of a circle's list and of the hot list. */
    public static final int PAGE_SIZE = 10;
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"");

    private final ApiServer server;
    private final Store store;
    /** Orders sticking to the top: the circle stuck last comes first. */
    private long stickCount;

    CircleApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        seed();
        server.route("/api/topic/my_topic_type", request -> {
            JSONObject user = server.account.user(request);
            List<JSONObject> memberships = store.find("members", row -> row.getString("uid").equals(user.getString("uid")));
            memberships.sort(Comparator.comparingLong((JSONObject row) -> -row.getLongValue("top"))
                    .thenComparingLong(row -> row.getLongValue("id")));
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject membership : memberships) {
                groups.add(group(circle(membership.getString("type_id")), user));
            }
            return onePage(groups);
        });
        server.route("/api/topic/recommend_topic_type", request -> {
            JSONObject user = optionalUser(request);
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject circle : store.find("circles", row -> row.getBooleanValue("recommend"))) {
                groups.add(group(circle, user));
            }
            return onePage(groups);
        });
        server.route("/api/topic/all_topic_type", request -> {
            JSONObject user = optionalUser(request);
            Map<String, JSONObject> categories = new LinkedHashMap<>();
            for (JSONObject circle : store.table("circles")) {
                JSONObject category = categories.computeIfAbsent(circle.getString("category_id"), id -> {
                    JSONObject row = new JSONObject();
                    row.put("id", id);
                    row.put("name", circle.getString("category_name"));
                    row.put("intro", "");
                    row.put("pic", "");
                    row.put("children", new JSONArray());
                    return row;
                });
                category.getJSONArray("children").add(group(circle, user));
            }
            List<JSONObject> rows = new ArrayList<>(categories.values());
            return onePage(rows);
        });
        server.route("/api/topic/join_topic_type", request -> {
            JSONObject user = server.account.user(request);
            JSONObject circle = requireCircle(request);
            if (membership(user, circle) != null) {
                throw new ApiServer.ApiError("你已加入该圈子");
            }
            JSONObject membership = new JSONObject();
            membership.put("uid", user.getString("uid"));
            membership.put("type_id", circle.getString("id"));
            membership.put("top", 0L);
            store.insert("members", membership);
            throw done("加入成功", null);
        });
        server.route("/api/topic/top_topic_type", request -> {
            JSONObject membership = requireMembership(request);
            membership.put("top", ++stickCount);
            throw done("置顶成功", null);
        });
        server.route("/api/topic/cancel_topic_type", request -> {
            JSONObject membership = requireMembership(request);
            store.delete("members", row -> row == membership);
            throw done("已退出圈子", null);
        });
        server.route("/api/topic/topic_type_info", request -> group(requireCircle(request), optionalUser(request)));
        server.route("/api/topic/topic_top_list", request -> {
            String typeId = requireCircle(request).getString("id");
            List<JSONObject> posts = store.find("posts", row -> typeId.equals(row.getString("type")) && row.getBooleanValue("top"));
            posts.sort(Comparator.comparingLong(row -> -row.getLongValue("addtime")));
            return onePage(posts);
        });
        server.route("/api/topic/topic_list", request -> {
            String typeId = requireCircle(request).getString("id");
            // "new": the latest published first; "all": the latest active (published or replied to) first.
            String order = "new".equals(request.get("sort")) ? "addtime" : "lasttime";
            List<JSONObject> posts = store.find("posts", row -> typeId.equals(row.getString("type")));
            posts.sort(Comparator.comparingLong((JSONObject row) -> -row.getLongValue(order))
                    .thenComparingLong(row -> -row.getLongValue("id")));
            return Store.paged(posts, request.getInt("page", 1), PAGE_SIZE);
        });
        server.route("/api/topic/hot_topic", request -> {
            List<JSONObject> posts = new ArrayList<>(store.table("posts"));
            posts.sort(Comparator.comparingLong((JSONObject row) -> -hotness(row))
                    .thenComparingLong(row -> -row.getLongValue("addtime"))
                    .thenComparingLong(row -> -row.getLongValue("id")));
            return Store.paged(posts, request.getInt("page", 1), PAGE_SIZE);
        });
        server.route("/api/topic/topic", request -> {
            JSONObject user = server.account.user(request);
            JSONObject circle = requireCircle(request);
            String title = request.require("title", "请输入标题");
            String content = request.require("content", "请输入帖子内容");
            throw done("发布成功", addPost(user, circle, title, content));
        });
    }

    /** The circle named so, as the operator set it up. */
    public JSONObject circleNamed(String name) {
        return store.first("circles", row -> name.equals(row.getString("name")));
    }

    /**
     * Adds a post by user to circle as publishing does: its images are those of its HTML, its
     * link is its page under /h5/post/. Returns the row.
     */
    public JSONObject addPost(JSONObject user, JSONObject circle, String title, String content) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject post = new JSONObject();
        post.put("uid", user.getString("uid"));
        post.put("nickname", user.getString("nickname"));
        post.put("avatar", user.getString("avatar"));
        post.put("type", circle.getString("id"));
        post.put("type_name", circle.getString("name"));
        post.put("title", title);
        post.put("content", content);
        JSONArray images = new JSONArray();
        Matcher matcher = IMAGE.matcher(content);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        post.put("img_arr", images);
        post.put("addtime", now);
        post.put("lasttime", now);
        post.put("scan_num", 0);
        post.put("comment_num", 0);
        post.put("support", 0);
        post.put("collect_id", 0);
        post.put("top", false);
        store.insert("posts", post);
        post.put("link", server.host() + "/h5/post/" + post.getString("id"));
        return post;
    }

    /** The operator's circles, by category; some of them recommended. */
    private void seed() {
        addCircle("1", "备孕", "备孕交流", "调理身体、排卵期、备孕经验都在这里", true);
        addCircle("1", "备孕", "好孕互助", "一起等待好孕", false);
        addCircle("2", "怀孕", "孕期营养", "孕期吃什么、怎么吃", true);
        addCircle("2", "怀孕", "待产准备", "待产包、分娩经验分享", false);
        addCircle("3", "育儿", "新生儿护理", "喂养、睡眠、洗澡和抚触", true);
        addCircle("3", "育儿", "辅食添加", "宝宝辅食做法与添加顺序", false);
    }

    private void addCircle(String categoryId, String categoryName, String name, String intro, boolean recommend) {
        JSONObject circle = new JSONObject();
        circle.put("category_id", categoryId);
        circle.put("category_name", categoryName);
        circle.put("name", name);
        circle.put("intro", intro);
        circle.put("pic", "");
        circle.put("recommend", recommend);
        store.insert("circles", circle);
    }

    /** A circle as model ForumGroup reads it, with "join" Y when user (may be null) is a member. */
    private JSONObject group(JSONObject circle, JSONObject user) {
        JSONObject group = new JSONObject();
        for (String key : new String[]{"id", "name", "intro", "pic"}) {
            group.put(key, circle.get(key));
        }
        group.put("join", user != null && membership(user, circle) != null ? "Y" : "N");
        return group;
    }

    private JSONObject circle(String id) {
        return store.first("circles", row -> row.getString("id").equals(id));
    }

    private JSONObject requireCircle(ApiServer.Request request) throws ApiServer.ApiError {
        JSONObject circle = circle(request.require("type_id", "请选择圈子"));
        if (circle == null) {
            throw new ApiServer.ApiError("圈子不存在");
        }
        return circle;
    }

    private JSONObject membership(JSONObject user, JSONObject circle) {
        return store.first("members", row -> row.getString("uid").equals(user.getString("uid"))
                && row.getString("type_id").equals(circle.getString("id")));
    }

    private JSONObject requireMembership(ApiServer.Request request) throws ApiServer.ApiError {
        JSONObject user = server.account.user(request);
        JSONObject membership = membership(user, requireCircle(request));
        if (membership == null) {
            throw new ApiServer.ApiError("你还没有加入该圈子");
        }
        return membership;
    }

    /** The user a request names by "uid", or null for a visitor. */
    private JSONObject optionalUser(ApiServer.Request request) {
        return server.account.findByUid(request.get("uid"));
    }

    /** All rows as a single page. */
    private static JSONObject onePage(List<JSONObject> rows) {
        return Store.paged(rows, 1, Math.max(rows.size(), 1));
    }

    private static long hotness(JSONObject post) {
        return post.getLongValue("scan_num") + 10L * post.getLongValue("comment_num") + 5L * post.getLongValue("support");
    }

    /** A success whose message the app shows: code 200 with msg and data. */
    private static ApiServer.ApiError done(String msg, Object data) {
        return new ApiServer.ApiError(200, msg, data);
    }
}
