/*
 * Stand-in for the app's server (which can't be had here): incoming documents to sign (kind "sign", 收文签批),
 * incoming documents to review (kind "review", 收文审核) and outgoing drafts to sign (kind "send", 发文签批).
 * Each document keeps who still has it to do ("todo"), who is done ("done") and who has read it ("read").
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.State.obj;

final class Documents {
    private final State s;

    Documents(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/app/documents/signList.do", this::signList);
        r.on("/app/documents/signDetail.do", this::detail);
        r.on("/app/documents/signAndUpFile.do", this::upload);
        r.on("/app/zfbdocApp/addZfdocReader.do", q -> read(q, q.str("DJID")));
        r.on("/app/zfbSendDocApp/addZfdocReader.do", q -> read(q, q.str("DJID")));
        r.on("/app/zfbdocApp/docList.do", q -> list(q, "review", true));
        r.on("/app/zfbdocApp/yfsList.do", q -> list(q, "review", false));
        r.on("/app/zfbSendDocApp/docList.do", q -> list(q, "send", !q.str("type").endsWith("4")));
        r.on("/app/zfbdocApp/docInfo.do", this::docInfo);
        r.on("/app/zfbdocApp/subApprove.do", this::subApprove);
    }

    /** My documents of a kind, still to do (todo) or done, newest first. */
    private List<JSONObject> mine(String kind, String me, boolean todo) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("documents")) {
            JSONObject d = (JSONObject) o;
            if (d.getString("kind").equals(kind) && State.has(d.getJSONArray(todo ? "todo" : "done"), me)) {
                out.add(d);
            }
        }
        String time = kind.equals("sign") ? "SW_TIME" : "CJSJ";
        State.newestFirst(out, time);
        return out;
    }

    /** Count of my documents of a kind still to do that I have not opened. */
    static int unreadTodo(State s, String kind, String me) {
        int n = 0;
        for (Object o : s.list("documents")) {
            JSONObject d = (JSONObject) o;
            if (d.getString("kind").equals(kind) && State.has(d.getJSONArray("todo"), me)
                    && !State.has(d.getJSONArray("read"), me)) {
                n++;
            }
        }
        return n;
    }

    private Object signList(Req q) {
        String me = q.uid();
        boolean todo = !"04".equals(q.str("status"));
        JSONArray rows = new JSONArray();
        for (JSONObject d : mine("sign", me, todo)) {
            if (!d.getString("WJBT").contains(q.str("searchStr"))) {
                continue;
            }
            rows.add(obj("DJID", d.getString("DJID"), "DJ_TYPE", d.getString("DJ_TYPE"), "WJBT", d.getString("WJBT"),
                    "JJCD", d.getString("JJCD"), "STATUS", todo ? "03" : "04", "SW_TIME", d.getString("SW_TIME"),
                    "EXAMINE", State.has(d.getJSONArray("read"), me) ? "Y" : "N"));
        }
        JSONObject page = State.page(rows, q.num("pageNum", 0));
        page.put("data", obj("readCount", unreadTodo(s, "sign", me)));
        return page;
    }

    private Object list(Req q, String kind, boolean todo) {
        String me = q.uid();
        JSONArray rows = new JSONArray();
        for (JSONObject d : mine(kind, me, todo)) {
            boolean read = State.has(d.getJSONArray("read"), me);
            // unread is "N" in the review lists and "W" in the outgoing list
            rows.add(obj("DJID", d.getString("DJID"), "CJRID", d.getString("CJRID"), "DJ_TYPE", d.getString("DJ_TYPE"),
                    "WJBT", d.getString("WJBT"), "JJCD", d.getString("JJCD"), "CJSJ", d.getString("CJSJ"),
                    "EXAMINE", read ? "Y" : kind.equals("send") ? "W" : "N"));
        }
        return State.page(rows, q.num("pageNum", 0));
    }

    private Object read(Req q, String djid) {
        JSONObject d = s.find("documents", "DJID", djid);
        if (d == null) {
            return State.fail("文件不存在");
        }
        State.add(d.getJSONArray("read"), q.uid());
        return State.ok("操作成功");
    }

    private Object detail(Req q) {
        JSONObject d = s.find("documents", "DJID", q.str("djid"));
        if (d == null) {
            return State.fail("文件不存在");
        }
        JSONArray fujian = new JSONArray();
        for (Object o : d.getJSONArray("FUJIAN")) {
            JSONObject f = (JSONObject) o;
            fujian.add(obj("ID", f.getString("ID"), "FILENAME", f.getString("FILENAME"), "path", q.url(f.getString("file"))));
        }
        return obj("success", true, "message", "获取成功", "data", obj("DJID", d.getString("DJID"),
                "QIANZI", file(q, d.getJSONObject("QIANZI")), "QIANPI", file(q, d.getJSONObject("QIANPI")),
                "FUJIAN", fujian));
    }

    private static JSONObject file(Req q, JSONObject f) {
        return obj("wj_type", f.getString("wj_type"), "ID", f.getString("ID"), "path", q.url(f.getString("file")));
    }

    /** The signed PDFs come back as parts file<wj_type>; they replace the document's files, and I am done. */
    private Object upload(Req q) {
        JSONObject d = s.find("documents", "DJID", q.str("djid"));
        if (d == null) {
            return State.fail("文件不存在");
        }
        for (Req.Part p : q.files) {
            for (String key : new String[]{"QIANZI", "QIANPI"}) {
                JSONObject f = d.getJSONObject(key);
                if (("file" + f.getString("wj_type")).equals(p.name)) {
                    f.put("file", s.store(p));
                }
            }
        }
        done(d, q.uid());
        return State.ok("提交成功");
    }

    private static void done(JSONObject d, String me) {
        d.getJSONArray("todo").remove(me);
        State.add(d.getJSONArray("done"), me);
        State.add(d.getJSONArray("read"), me);
    }

    private Object docInfo(Req q) {
        JSONObject d = s.find("documents", "DJID", q.str("docId"));
        if (d == null || d.getJSONObject("docInfo") == null) {
            return State.fail("文件不存在");
        }
        JSONObject i = d.getJSONObject("docInfo");
        return obj("success", true, "data", obj("docInfo", obj(
                "DJID", d.getString("DJID"), "YZH", i.getString("YZH"), "DJRQ", i.getString("DJRQ"), "FS", i.getString("FS"),
                "MJ", i.getString("MJ"), "LWDW", i.getString("LWDW"), "LWZH", i.getString("LWZH"), "WJBT", d.getString("WJBT"),
                "YJLDPS", q.url(i.getString("YJLDPS")), "EJLDPS", q.url(i.getString("EJLDPS")), "NBYJ", i.getString("NBYJ"),
                // the opinion can be edited while the document is still mine to review
                "ZT", State.has(d.getJSONArray("todo"), q.uid()) ? "1" : "0",
                "REMARK", i.getString("REMARK"), "WJLX", i.getString("WJLX"), "CB", i.getString("CB"))));
    }

    private Object subApprove(Req q) {
        JSONObject d = s.find("documents", "DJID", q.str("DJID"));
        if (d == null || d.getJSONObject("docInfo") == null) {
            return State.fail("文件不存在");
        }
        if (!State.has(d.getJSONArray("todo"), q.uid())) {
            return State.fail("该文件已审核");
        }
        d.getJSONObject("docInfo").put("NBYJ", q.str("NBYJ"));
        done(d, q.uid());
        return State.ok("提交成功");
    }
}
