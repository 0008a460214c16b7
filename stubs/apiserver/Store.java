/*
 * Stand-in server (see ApiServer): its in-memory state, a table of JSON rows per kind of thing
 * (users, articles, circles, posts, comments, collections, questions, ...). Rows carry the field
 * names that the app's models read; each area's paths read and write the tables they share.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** Adds a row, giving it an "id" when it has none, and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (!row.containsKey("id")) {
            row.put("id", String.valueOf(ids.incrementAndGet()));
        }
        table(table).add(row);
        return row;
    }

    public synchronized List<JSONObject> find(String table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized JSONObject first(String table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = find(table, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized boolean delete(String table, Predicate<JSONObject> filter) {
        return table(table).removeIf(filter);
    }

    /** One page of rows, pages counted from 1. */
    public static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** One page as model.PagedResult reads it: {"list", "page", "pagecount"}. */
    public static JSONObject paged(List<JSONObject> rows, int page, int size) {
        JSONObject result = new JSONObject();
        result.put("list", page(rows, page, size));
        result.put("page", Math.max(page, 1));
        result.put("pagecount", (rows.size() + size - 1) / size);
        return result;
    }
}
