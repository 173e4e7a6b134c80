/* Stand-in for the app's server (which can't be had here): contact groups, work notes, feedback and the region directory (松山概况). */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.State.obj;

final class Others {
    private static final Pattern SRC = Pattern.compile("(src|href)=\"([^\"]*)\"");
    private final State s;

    Others(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/app/appgroup/getGroups.do", this::groups);
        r.on("/app/appgroup/getCompactGroupContacts.do", this::members);
        r.on("/app/appgroup/create.do", q -> saveGroup(q, null));
        r.on("/app/appgroup/editGroup.do", q -> saveGroup(q, group(q)));
        r.on("/app/appgroup/deleteGroup.do", this::deleteGroup);
        r.on("/app/noteApp/list.do", this::notes);
        r.on("/app/noteApp/detail.do", this::note);
        r.on("/app/noteApp/save.do", this::saveNote);
        r.on("/app/noteApp/delete.do", this::deleteNote);
        r.on("/app/opinion/myOpinionList.do", this::opinions);
        r.on("/app/opinion/updateOpinion.do", this::saveOpinion);
        r.on("/app/appHsgk/getMulu.do", q -> obj("success", true, "data", obj("tree", tree(q, s.list("hsgk")))));
        r.on("/app/appHsgk/getHsgkDetail", this::hsgkPage);
    }

    // ---- groups (each person sees the groups they made)

    private JSONObject group(Req q) {
        JSONObject g = s.find("groups", "APPGROUP_ID", q.str("APPGROUP_ID"));
        return g != null && g.getString("OWNER").equals(q.uid()) ? g : null;
    }

    private Object groups(Req q) {
        JSONArray rows = new JSONArray();
        for (Object o : s.list("groups")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("OWNER").equals(q.uid())) {
                rows.add(obj("APPGROUP_ID", g.getString("APPGROUP_ID"), "GROUP_NAME", g.getString("GROUP_NAME"),
                        "COUNT", g.getJSONArray("CONTACTS_IDS").size(), "CREATE_TIME", g.getString("CREATE_TIME")));
            }
        }
        return obj("success", true, "listData", rows);
    }

    private Object members(Req q) {
        JSONObject g = group(q);
        if (g == null) {
            return State.fail("群组不存在");
        }
        JSONArray rows = new JSONArray();
        for (Object id : g.getJSONArray("CONTACTS_IDS")) {
            JSONObject p = s.people.get(id);
            if (p != null) {
                rows.add(obj("CONTACTS_ID", id, "NAME", p.getString("NAME"), "ORG_NAME", s.orgNameOf((String) id),
                        "CELLPHONE", p.getString("CELLPHONE"), "ICON", q.url(p.getString("ICON"))));
            }
        }
        return obj("success", true, "listData", rows);
    }

    private Object saveGroup(Req q, JSONObject g) {
        if (g == null && !q.str("APPGROUP_ID").isEmpty()) {
            return State.fail("群组不存在");
        }
        if (g == null) {
            g = obj("APPGROUP_ID", s.nextId("g"), "OWNER", q.uid(), "CREATE_TIME", State.now());
            s.list("groups").add(g);
        }
        g.put("GROUP_NAME", q.str("GROUP_NAME"));
        g.put("CONTACTS_IDS", State.ids(q.str("CONTACTS_IDS")));
        return State.ok(q.str("APPGROUP_ID").isEmpty() ? "创建成功" : "修改成功");
    }

    private Object deleteGroup(Req q) {
        JSONObject g = group(q);
        if (g == null) {
            return State.fail("群组不存在");
        }
        s.list("groups").remove(g);
        return State.ok("删除成功");
    }

    // ---- notes (pages start at 1)

    private List<JSONObject> myNotes(String me) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("notes")) {
            if (((JSONObject) o).getString("OWNER").equals(me)) {
                out.add((JSONObject) o);
            }
        }
        State.newestFirst(out, "CREATE_TIME");
        return out;
    }

    /** Stored HTML keeps this server's files as relative paths; answers make them absolute. */
    private static String absolute(Req q, String html) {
        Matcher m = SRC.matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String v = m.group(2);
            boolean ours = v.startsWith("files/") || v.startsWith("upload/");
            m.appendReplacement(out, Matcher.quoteReplacement(ours ? m.group(1) + "=\"" + q.url(v) + "\"" : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String title(String html) {
        String text = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 20 ? text.substring(0, 20) : text;
    }

    private Object notes(Req q) {
        JSONArray rows = new JSONArray();
        for (JSONObject n : myNotes(q.uid())) {
            String html = absolute(q, n.getString("CONTENT"));
            rows.add(obj("ID", n.getString("ID"), "TITLE", title(html), "CONTENT", html, "CREATE_TIME", n.getString("CREATE_TIME")));
        }
        return State.page(rows, q.num("pageNum", 1) - 1);
    }

    private JSONObject myNote(Req q) {
        JSONObject n = s.find("notes", "ID", q.str("id"));
        return n != null && n.getString("OWNER").equals(q.uid()) ? n : null;
    }

    private Object note(Req q) {
        JSONObject n = myNote(q);
        if (n == null) {
            return State.fail("笔记不存在");
        }
        return obj("success", true, "data", obj("ID", n.getString("ID"), "CONTENT", absolute(q, n.getString("CONTENT")),
                "CREATE_TIME", n.getString("CREATE_TIME")));
    }

    /** noteStr is the note's HTML; a local path in it whose file name is an uploaded part's becomes that upload. */
    private Object saveNote(Req q) {
        String html = q.str("noteStr");
        if (html.trim().isEmpty()) {
            return State.fail("笔记内容不能为空");
        }
        for (Req.Part p : q.files) {
            String rel = s.store(p);
            Matcher m = SRC.matcher(html);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String v = m.group(2);
                boolean local = !v.startsWith("http") && !v.startsWith("files/") && !v.startsWith("upload/");
                boolean same = p.filename != null && v.replaceAll(".*/", "").equals(p.filename.replaceAll(".*/", ""));
                m.appendReplacement(out, Matcher.quoteReplacement(local && same ? m.group(1) + "=\"" + rel + "\"" : m.group()));
            }
            m.appendTail(out);
            html = out.toString();
        }
        // links to this server come back absolute; keep them relative like the seed
        html = html.replace("\"" + q.base + "/", "\"");
        s.list("notes").add(obj("ID", s.nextId("n"), "OWNER", q.uid(), "CONTENT", html, "CREATE_TIME", State.now()));
        return State.ok("保存成功");
    }

    private Object deleteNote(Req q) {
        JSONObject n = myNote(q);
        if (n == null) {
            return State.fail("笔记不存在");
        }
        s.list("notes").remove(n);
        return State.ok("删除成功");
    }

    // ---- feedback

    private Object opinions(Req q) {
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : s.list("opinions")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("OWNER").equals(q.uid()) && f.getString("OPINION").contains(q.str("searchStr"))) {
                mine.add(f);
            }
        }
        State.newestFirst(mine, "CREATE_TIME");
        JSONArray rows = new JSONArray();
        for (JSONObject f : mine) {
            rows.add(obj("OPINION", f.getString("OPINION"), "TELPHONE", f.getString("TELPHONE"),
                    "CREATE_TIME", f.getString("CREATE_TIME")));
        }
        return State.page(rows, q.num("pageNum", 0));
    }

    private Object saveOpinion(Req q) {
        s.list("opinions").add(obj("OWNER", q.uid(), "OPINION", q.str("OPINION"), "TELPHONE", q.str("TELPHONE"),
                "CREATE_TIME", State.now(), "pictures", s.storeAll(q)));
        return State.ok("提交成功，感谢您的反馈");
    }

    // ---- region directory

    private JSONArray tree(Req q, JSONArray nodes) {
        JSONArray out = new JSONArray();
        for (Object o : nodes) {
            JSONObject n = (JSONObject) o;
            JSONObject row = obj("id", n.getString("id"), "name", n.getString("name"));
            if (n.containsKey("iconURL")) {
                row.put("iconURL", q.url(n.getString("iconURL")));
                row.put("isGjd", n.getIntValue("isGjd"));
                row.put("isYzw", n.getIntValue("isYzw"));
            }
            row.put("children", tree(q, n.getJSONArray("children")));
            out.add(row);
        }
        return out;
    }

    private static JSONObject node(JSONArray nodes, String id) {
        for (Object o : nodes) {
            JSONObject n = (JSONObject) o;
            JSONObject hit = n.getString("id").equals(id) ? n : node(n.getJSONArray("children"), id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private Object hsgkPage(Req q) {
        JSONObject n = node(s.list("hsgk"), q.str("mlid"));
        if (n == null || n.getString("content") == null) {
            return Reply.html("松山概况", "<p>暂无内容</p>");
        }
        return Reply.html(n.getString("name"), "<h3>" + State.esc(n.getString("name")) + "</h3>" + absolute(q, n.getString("content")));
    }
}
