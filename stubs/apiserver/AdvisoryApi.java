/*
 * Stand-in server (see ApiServer): the advisory area — users' free questions (table "questions")
 * and the advisers' answers to them. An answer is pushed to the asking user over the IM stand-in
 * as an "ext_pushdata_ask" message, which the app keeps as the question's "new answer" flag.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NimServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvisoryApi {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private final ApiServer server;
    private final Store store;

    AdvisoryApi(ApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("/api/ask/myask", request -> {
            String uid = server.account.user(request).getString("uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject question : store.find("questions", row -> uid.equals(row.getString("uid")))) {
                rows.add(topic(question));
            }
            Collections.reverse(rows);
            JSONObject data = Store.paged(rows, request.getInt("page", 1), request.getInt("pagesize", 10));
            data.put("count", rows.size());
            return data;
        });
        server.route("/api/ask/questions", request -> {
            String uid = server.account.user(request).getString("uid");
            String content = request.require("content", "请输入您要提交的内容");
            String sex = request.require("sex", "请选择您的性别");
            // The app sends the picture URLs as {"url1","url2"}.
            List<String> images = new ArrayList<>();
            if (request.get("imgs") != null) {
                Matcher matcher = QUOTED.matcher(request.get("imgs"));
                while (matcher.find()) {
                    images.add(matcher.group(1));
                }
            }
            JSONObject question = ask(uid, sex, request.get("age"), images, content);
            JSONObject data = new JSONObject();
            data.put("tid", question.getString("id"));
            return data;
        });
    }

    /** Stores a question as the commit path does, and returns its row. */
    public JSONObject ask(String uid, String sex, String age, List<String> images, String content) {
        JSONObject question = new JSONObject();
        question.put("uid", uid);
        question.put("sex", sex);
        question.put("age", age);
        question.put("images", new JSONArray(new ArrayList<Object>(images)));
        question.put("content", content);
        question.put("time", System.currentTimeMillis());
        question.put("status", "wait");
        question.put("answers", new JSONArray());
        return store.insert("questions", question);
    }

    /**
     * An adviser answers a question: it counts the answer, marks the question answered, and pushes
     * the question's id to the asking user's IM account. Call it on the main thread, as the IM
     * stand-in asks.
     */
    public void answer(String tid, String doctor, String text) {
        JSONObject question = store.first("questions", row -> tid.equals(row.getString("id")));
        JSONObject answer = new JSONObject();
        answer.put("doctor", doctor);
        answer.put("content", text);
        answer.put("time", System.currentTimeMillis());
        question.getJSONArray("answers").add(answer);
        question.put("status", "answer");

        JSONObject user = server.account.findByUid(question.getString("uid"));
        JSONObject push = new JSONObject();
        push.put("data", new JSONObject());
        push.getJSONObject("data").put("ask_tid", tid);
        NimServer.receiveP2PCustom("ext_pushdata_ask", "app" + user.getString("zys_uid"), push.toJSONString(), null);
    }

    /** A question as consult.ConsultTopic reads it. */
    private JSONObject topic(JSONObject question) {
        JSONObject topic = new JSONObject();
        String status = question.getString("status");
        topic.put("tid", question.getString("id"));
        topic.put("title", question.getString("content"));
        topic.put("answernum", String.valueOf(question.getJSONArray("answers").size()));
        topic.put("dateAndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(question.getLongValue("time"))));
        topic.put("status", status);
        topic.put("status_label", "answer".equals(status) ? "已回答" : "待回答");
        topic.put("link_url", server.host() + "/ask/detail?tid=" + question.getString("id"));
        return topic;
    }
}
