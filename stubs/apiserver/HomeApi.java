/*
 * Stand-in server (see ApiServer): the home tab, knowledge and search. Its content starts from
 * home-data.json (banners, classes, articles, tools, lectures, posts, questions, keywords), which it
 * puts in the store's tables (posts are published into their circles as CircleApi publishes them);
 * every answer is computed from those tables and the request.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HomeApi {
    /** Posts on the home page; load-more gives the ones after them. */
    static final int HOME_POSTS = 4;
    static final int PAGE_SIZE = 10;

    private final ApiServer server;
    private final Store store;

    HomeApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        seed();
        server.route("/api/home", request -> {
            JSONObject data = new JSONObject();
            data.put("focus", store.table("banners"));
            data.put("article", sections(userType(request)));
            data.put("tools", store.table("tools"));
            data.put("lecture", currentLecture(System.currentTimeMillis() / 1000));
            data.put("community", communityAfter(null, HOME_POSTS));
            return data;
        });
        server.route("/api/home/get_focus_community", request ->
                communityAfter(request.get("id"), request.getInt("limit", PAGE_SIZE)));
        server.route("/api/article/class_list", request -> {
            String userType = userType(request);
            JSONArray classes = new JSONArray();
            for (JSONObject row : store.table("classes")) {
                JSONObject item = new JSONObject();
                item.put("class_id", row.get("class_id"));
                item.put("class_name", row.get("class_name"));
                item.put("sub", row.get("sub"));
                item.put("is_user_type", row.getString("user_type").equals(userType));
                classes.add(item);
            }
            return classes;
        });
        server.route("/api/article", request -> {
            String cid = request.require("cid", "分类不能为空");
            return Store.paged(store.find("articles", row -> cid.equals(row.getString("class_id"))),
                    request.getInt("page", 1), PAGE_SIZE);
        });
        server.route("/api/search/keywords", request -> {
            List<JSONObject> rows = new ArrayList<>(store.table("keywords"));
            rows.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
            JSONArray words = new JSONArray();
            for (JSONObject row : rows.subList(0, Math.min(9, rows.size()))) {
                words.add(row.getString("word"));
            }
            return words;
        });
        server.route("/api/search/article", request -> {
            String keyword = searched(request);
            JSONArray items = new JSONArray();
            for (JSONObject row : Store.page(store.find("articles", row -> contains(row, keyword, "title", "intro")),
                    request.getInt("page", 1), PAGE_SIZE)) {
                items.add(pick(row, "id", "title", "intro", "img_url", "link_url"));
            }
            return items;
        });
        server.route("/api/search/ask", request -> {
            String keyword = searched(request);
            JSONArray items = new JSONArray();
            for (JSONObject row : Store.page(store.find("questions", row -> contains(row, keyword, "title", "ans_content")),
                    request.getInt("page", 1), PAGE_SIZE)) {
                items.add(pick(row, "id", "title", "ans_content", "answernum", "ans_author_pic", "link_url"));
            }
            return items;
        });
    }

    /**
     * The life stage of the user named by "uid", or with nobody logged in the one that set_type
     * kept for the device ("uuid"); "mother" for none, as the app's own default.
     */
    private String userType(ApiServer.Request request) {
        String uid = request.get("uid");
        String uuid = request.get("uuid");
        JSONObject user = uid != null ? server.account.findByUid(uid)
                : uuid == null ? null : store.first("devices", row -> uuid.equals(row.getString("uuid")));
        return user == null || user.getString("user_type") == null ? "mother" : user.getString("user_type");
    }

    /** One home section per sub class of the stage's class, with that sub class's articles. */
    private JSONArray sections(String userType) {
        JSONArray sections = new JSONArray();
        JSONObject stage = store.first("classes", row -> userType.equals(row.getString("user_type")));
        if (stage == null) {
            return sections;
        }
        for (JSONObject sub : stage.getJSONArray("sub").toJavaList(JSONObject.class)) {
            JSONObject section = new JSONObject();
            section.put("class_id", sub.get("class_id"));
            section.put("class_name", sub.get("class_name"));
            section.put("list", store.find("articles", row -> sub.getString("class_id").equals(row.getString("class_id"))));
            sections.add(section);
        }
        return sections;
    }

    /** The lecture on now, else the next one to start, else the one that ended last. */
    private JSONObject currentLecture(long now) {
        JSONObject next = null;
        JSONObject last = null;
        for (JSONObject row : store.table("lectures")) {
            if (row.getLongValue("start_time") <= now && now < row.getLongValue("end_time")) {
                return row;
            }
            if (row.getLongValue("start_time") > now) {
                if (next == null || row.getLongValue("start_time") < next.getLongValue("start_time")) {
                    next = row;
                }
            } else if (last == null || row.getLongValue("end_time") > last.getLongValue("end_time")) {
                last = row;
            }
        }
        return next != null ? next : last;
    }

    /** Posts newest first, as CommunityPost reads them, from after the post with the given id. */
    private JSONArray communityAfter(String id, int limit) {
        List<JSONObject> posts = new ArrayList<>(store.table("posts"));
        Collections.reverse(posts);
        int from = 0;
        if (id != null) {
            from = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (id.equals(posts.get(i).getString("id"))) {
                    from = i + 1;
                }
            }
        }
        JSONArray community = new JSONArray();
        for (JSONObject post : posts.subList(from, Math.min(from + limit, posts.size()))) {
            JSONObject item = new JSONObject();
            item.put("id", post.get("id"));
            item.put("title", post.get("title"));
            item.put("uname", post.get("nickname"));
            item.put("link_url", post.get("link"));
            item.put("pics", post.get("img_arr"));
            item.put("scan_num", post.getString("scan_num"));
            community.add(item);
        }
        return community;
    }

    /** The keyword searched for, counted among the keywords that the hot list ranks. */
    private String searched(ApiServer.Request request) throws ApiServer.ApiError {
        String keyword = request.require("kwd", "请输入搜索词").trim();
        JSONObject row = store.first("keywords", k -> keyword.equals(k.getString("word")));
        if (row == null) {
            row = new JSONObject();
            row.put("word", keyword);
            row.put("count", 0);
            store.insert("keywords", row);
        }
        if (request.getInt("page", 1) == 1) {
            row.put("count", row.getIntValue("count") + 1);
        }
        return keyword;
    }

    private static boolean contains(JSONObject row, String keyword, String... fields) {
        for (String field : fields) {
            String value = row.getString(field);
            if (value != null && value.toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject pick(JSONObject row, String... fields) {
        JSONObject item = new JSONObject();
        for (String field : fields) {
            item.put(field, row.get(field));
        }
        return item;
    }

    /**
     * Puts home-data.json into the tables: paths become URLs of this server, each picture is
     * painted and served, articles and questions get the link of their page, and each post is
     * published into its circle through CircleApi, so the circle screens read it as their own.
     */
    private void seed() {
        JSONObject data = JSON.parseObject(read("home-data.json"));
        for (Map.Entry<String, Object> picture : data.getJSONObject("pictures").entrySet()) {
            server.putFile(picture.getKey(), png(Color.decode((String) picture.getValue())));
        }
        for (String table : new String[]{"banners", "classes", "articles", "tools", "lectures", "questions", "keywords"}) {
            for (Object row : data.getJSONArray(table)) {
                store.insert(table, (JSONObject) withHost(row));
            }
        }
        for (JSONObject row : store.table("articles")) {
            row.put("link_url", server.host() + "/h5/article/" + row.getString("id"));
        }
        for (Object item : data.getJSONArray("posts")) {
            JSONObject row = (JSONObject) item;
            JSONObject author = new JSONObject();
            author.put("nickname", row.getString("nickname"));
            String content = row.getString("content").replace("src=\"/", "src=\"" + server.host() + "/");
            server.circle.addPost(author, server.circle.circleNamed(row.getString("circle")), row.getString("title"), content)
                    .put("scan_num", row.get("scan_num"));
        }
        for (JSONObject row : store.table("questions")) {
            row.put("link_url", server.host() + "/h5/ask/" + row.getString("id"));
        }
    }

    private Object withHost(Object value) {
        if (value instanceof String && ((String) value).startsWith("/")) {
            return server.host() + value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            object.replaceAll((key, item) -> withHost(item));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            array.replaceAll(this::withHost);
        }
        return value;
    }

    /** The data file from the class path, or from stubs/apiserver in the project's folder. */
    private static String read(String name) {
        try (InputStream in = HomeApi.class.getResourceAsStream(name)) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/apiserver", name).toPath());
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
