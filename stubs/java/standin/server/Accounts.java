/* Stand-in for the app's server (which can't be had here): login, version check, contacts, menu rights, badge counts, avatar. */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static standin.server.State.obj;

final class Accounts {
    private final State s;

    Accounts(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/appLogin/login.do", this::login);
        r.on("/appVersion/versionInspect.do", this::version);
        r.on("/app/appcontacts/getAllContacts.do", this::contacts);
        r.on("/app/work/getMenuAndRole.do", this::menu);
        r.on("/app/documents/everyBusinessCount.do", this::counts);
        r.on("/app/appcontacts/updateIcon.do", this::icon);
        r.on("/app/appcontacts/getOrgCodes.do", q -> obj("success", true,
                "data", obj("INSPECTION_ORG_CODES", q.user.getString("INSPECTION_ORG_CODES"))));
        r.on("/h5/page.do", this::h5Page);
    }

    private Object login(Req q) {
        for (JSONObject p : s.people.values()) {
            if (p.getString("loginName").equals(q.str("loginName")) && p.getString("password").equals(q.str("password"))) {
                p.put("ISLOGIN", "1");
                String id = p.getString("ID");
                return obj("success", true, "message", "登录成功", "data", obj(
                        "TOKEN", s.newToken(id), "NAME", p.getString("NAME"), "ICON", q.url(p.getString("ICON")),
                        "CONTACTS_ID", id, "ORG_NAME", s.orgNameOf(id), "CELLPHONE", p.getString("CELLPHONE")));
            }
        }
        return State.fail("用户名或密码错误");
    }

    private Object version(Req q) {
        JSONObject v = s.seed.getJSONObject("version");
        boolean need = compare(q.str("versionNO"), v.getString("versionNO")) < 0;
        return obj("needUpgrade", need, "versionDesc", need ? v.getString("versionDesc") : "",
                "downloadURL", need ? q.url(v.getString("downloadURL")) : "");
    }

    /** Compares dotted version numbers part by part ("1.0" < "1.1" < "1.10"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The 4-level tree: orgs nested through SUBNODE, people ("p") under their org. */
    private Object contacts(Req q) {
        return obj("success", true, "listData", tree(s.list("orgs"), "0", 1, q));
    }

    private JSONArray tree(JSONArray orgs, String pid, int level, Req q) {
        JSONArray out = new JSONArray();
        int order = 0;
        for (Object o : orgs) {
            JSONObject org = (JSONObject) o;
            String id = org.getString("ID");
            JSONArray sub = tree(org.getJSONArray("SUBNODE"), id, level + 1, q);
            for (JSONObject p : s.people.values()) {
                if (id.equals(p.getString("ORG_ID"))) {
                    sub.add(obj("ID", p.getString("ID"), "NAME", p.getString("NAME"), "P_O", "p", "PID", id,
                            "ORG_NAME", org.getString("NAME"), "CELLPHONE", p.getString("CELLPHONE"),
                            "PHONE", p.getString("PHONE"), "ICON", q.url(p.getString("ICON")), "LEVEL", level + 1,
                            "ISLEAF", 1, "ORDER_BY", sub.size() + 1, "ISLOGIN", p.getString("ISLOGIN"),
                            "SUBNODE", new JSONArray()));
                }
            }
            out.add(obj("ID", id, "NAME", org.getString("NAME"), "P_O", "o", "PID", pid,
                    "ORG_NAME", org.getString("NAME"), "CELLPHONE", "", "PHONE", "", "LEVEL", level,
                    "ISLEAF", sub.isEmpty() ? 1 : 0, "ORDER_BY", ++order, "ISLOGIN", "1", "SUBNODE", sub));
        }
        return out;
    }

    private Object menu(Req q) {
        String role = q.user.getString("MENU_ROLE");
        JSONArray h5 = new JSONArray();
        for (Object o : s.list("h5Menus")) {
            JSONObject m = (JSONObject) o;
            if (role.contains(m.getString("code"))) {
                h5.add(obj("name", m.getString("name"), "img", q.url(m.getString("img")), "code", m.getString("code"),
                        "menuType", m.getString("menuType"),
                        "linkUrl", q.base + "/h5/page.do?code=" + m.getString("code").replace("#", "")));
            }
        }
        return obj("success", true, "data", obj("MENU_ROLE", role), "listData", h5);
    }

    private Object h5Page(Req q) {
        for (Object o : s.list("h5Menus")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("code").equals("#" + q.str("code") + "#")) {
                return Reply.html(m.getString("name"), m.getString("content"));
            }
        }
        return Reply.html("页面不存在", "<p>页面不存在</p>");
    }

    /** My unread/pending items per module; null where my menu lacks the module. */
    private Object counts(Req q) {
        String role = q.user.getString("MENU_ROLE");
        String me = q.uid();
        return obj("success", true, "data", obj(
                "SIGNCOUNT", role.contains("#WJQP#") ? Documents.unreadTodo(s, "sign", me) : null,
                "MEETCOUNT", role.contains("#HYTZ#") ? Meetings.unread(s, me) : null,
                "REPORTCOUNT", role.contains("#GZJB#") ? Reports.pending(s, me) : null,
                "DCKHCOUNT", role.contains("#DCKH#") ? Inspection.unread(s, me) : null,
                "SIGNCOUNT_SEND", role.contains("#QPFW#") ? Documents.unreadTodo(s, "send", me) : null,
                "SHCOUNT", role.contains("#WJGL#") ? Documents.unreadTodo(s, "review", me) : null));
    }

    private Object icon(Req q) {
        if (q.files.isEmpty()) {
            return State.fail("请选择头像图片");
        }
        String rel = s.store(q.files.get(0));
        q.user.put("ICON", rel);
        return obj("success", true, "message", "上传成功", "data", obj("ICON", q.url(rel)));
    }
}
