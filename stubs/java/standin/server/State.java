/* Stand-in for the app's server (which can't be had here): the in-memory state, seeded from /stubs/seed.json. */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {
    static final int PAGE_SIZE = 10;

    final JSONObject seed;
    /** ID → person (login, password, NAME, ORG_ID, MENU_ROLE, ...). */
    final Map<String, JSONObject> people = new LinkedHashMap<>();
    final Map<String, JSONObject> orgs = new HashMap<>();
    /** org ID → parent org ID (null at the top). */
    final Map<String, String> orgParent = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** "upload/<n>/<name>" → bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1000;

    State() {
        try (InputStream in = State.class.getResourceAsStream("/stubs/seed.json")) {
            seed = JSON.parseObject(new String(Req.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        indexOrgs(seed.getJSONArray("orgs"), null);
        for (Object o : seed.getJSONArray("people")) {
            JSONObject p = (JSONObject) o;
            people.put(p.getString("ID"), p);
        }
    }

    private void indexOrgs(JSONArray list, String parent) {
        for (Object o : list) {
            JSONObject org = (JSONObject) o;
            orgs.put(org.getString("ID"), org);
            orgParent.put(org.getString("ID"), parent);
            indexOrgs(org.getJSONArray("SUBNODE"), org.getString("ID"));
        }
    }

    JSONArray list(String key) {
        return seed.getJSONArray(key);
    }

    /** The row of list whose field key equals id, or null. */
    JSONObject find(String list, String key, String id) {
        for (Object o : list(list)) {
            if (((JSONObject) o).getString(key).equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** A new session for the user; the user's older sessions end, as when logging in elsewhere. */
    String newToken(String userId) {
        tokens.values().removeIf(userId::equals);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    JSONObject userOf(String token) {
        String id = tokens.get(token);
        return id == null ? null : people.get(id);
    }

    String name(String personId) {
        JSONObject p = people.get(personId);
        return p == null ? "" : p.getString("NAME");
    }

    String orgName(String orgId) {
        JSONObject o = orgs.get(orgId);
        return o == null ? "" : o.getString("NAME");
    }

    String orgNameOf(String personId) {
        JSONObject p = people.get(personId);
        return p == null ? "" : orgName(p.getString("ORG_ID"));
    }

    /** Stores an uploaded file in memory; the relative path it is served at. */
    String store(Req.Part part) {
        String name = part.filename.replaceAll(".*[/\\\\]", "");
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        String rel = "upload/" + (++seq) + "/" + name;
        uploads.put(rel, part.data);
        return rel;
    }

    /** The uploaded files in the order of their part names (file1, file2, ...). */
    JSONArray storeAll(Req req) {
        JSONArray out = new JSONArray();
        for (Req.Part p : req.files) {
            out.add(store(p));
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject ok(String message) {
        return obj("success", true, "message", message);
    }

    static JSONObject fail(String message) {
        return obj("success", false, "message", message);
    }

    static boolean has(JSONArray ids, String id) {
        return ids != null && ids.contains(id);
    }

    static void add(JSONArray ids, String id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    /** One page (0-based, PAGE_SIZE rows) of rows as {success, hasNext, listData}. */
    static JSONObject page(List<?> rows, int pageNum) {
        int from = Math.max(pageNum, 0) * PAGE_SIZE;
        JSONArray out = new JSONArray();
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            out.add(rows.get(i));
        }
        return obj("success", true, "hasNext", from + PAGE_SIZE < rows.size(), "listData", out);
    }

    /** Sorts rows newest first by a time field; rows of the same minute keep the newer (later added) first. */
    static void newestFirst(List<JSONObject> rows, String timeKey) {
        Collections.reverse(rows);
        rows.sort((a, b) -> String.valueOf(b.getString(timeKey)).compareTo(String.valueOf(a.getString(timeKey))));
    }

    /** Comma-joined ids as a list (blank entries dropped). */
    static JSONArray ids(String joined) {
        JSONArray out = new JSONArray();
        for (String s : joined.split(",")) {
            if (!s.trim().isEmpty() && !out.contains(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
