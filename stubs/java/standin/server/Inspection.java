/*
 * Stand-in for the app's server (which can't be had here): supervision — the 督查通报 notices of the business
 * server (list + detail page) and the inspection server's task/file lists and their detail pages.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static standin.server.State.obj;

final class Inspection {
    private final State s;

    Inspection(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/app/inspect/list.do", this::list);
        r.on("/app/inspect/getInfoById", this::infoPage);
        r.on("/inspection/app/zwt/app_task_list.do", q -> rows(q, "inspectionTasks", q.str("classifyId")));
        r.on("/inspection/app/zwt/app_file_list.do", q -> rows(q, "inspectionFiles", null));
        r.on("/inspection/app/page/app_task_details.do", q -> page(q, "inspectionTasks"));
        r.on("/inspection/app/page/app_file_details.do", q -> page(q, "inspectionFiles"));
    }

    private List<JSONObject> mine(String me, String search) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("inspections")) {
            JSONObject i = (JSONObject) o;
            if (State.has(i.getJSONArray("users"), me) && i.getString("TITLE").contains(search)) {
                out.add(i);
            }
        }
        State.newestFirst(out, "SCRQ");
        return out;
    }

    static int unread(State s, String me) {
        int n = 0;
        for (Object o : s.list("inspections")) {
            JSONObject i = (JSONObject) o;
            n += State.has(i.getJSONArray("users"), me) && !State.has(i.getJSONArray("readBy"), me) ? 1 : 0;
        }
        return n;
    }

    private Object list(Req q) {
        JSONArray rows = new JSONArray();
        for (JSONObject i : mine(q.uid(), q.str("searchStr"))) {
            rows.add(obj("INSPECTID", i.getString("INSPECTID"), "TITLE", i.getString("TITLE"),
                    "DEPARTMENTNAME", i.getString("DEPARTMENTNAME"), "SCRQ", i.getString("SCRQ"),
                    "READCOUNT", String.valueOf(i.getJSONArray("readBy").size()), "PRAISECOUNT", i.getString("PRAISECOUNT"),
                    "READSTATUS", State.has(i.getJSONArray("readBy"), q.uid()) ? 1 : 0));
        }
        JSONObject page = State.page(rows, q.num("pageNum", 0));
        page.put("data", obj("noReadCount", unread(s, q.uid())));
        return page;
    }

    /** The notice as a page; opening it marks it read by me. */
    private Object infoPage(Req q) {
        JSONObject i = s.find("inspections", "INSPECTID", q.str("inspectId"));
        if (i == null) {
            return Reply.html("督查通报", "<p>通报不存在</p>");
        }
        State.add(i.getJSONArray("readBy"), q.uid());
        return Reply.html(i.getString("TITLE"), "<h3>" + State.esc(i.getString("TITLE")) + "</h3><p>"
                + State.esc(i.getString("DEPARTMENTNAME")) + " " + State.esc(i.getString("SCRQ")) + "</p>"
                + i.getString("CONTENT"));
    }

    /** Tasks (of one category) or issued files of the orgs named by codes, currentPage 0-based. */
    private Object rows(Req q, String list, String classifyId) {
        List<String> codes = Arrays.asList(q.str("codes").split(","));
        JSONArray rows = new JSONArray();
        for (Object o : s.list(list)) {
            JSONObject t = (JSONObject) o;
            if (codes.contains(t.getString("ORG_CODE")) && (classifyId == null || classifyId.equals(t.getString("classifyId")))) {
                rows.add(obj("ID", t.getString("ID"), "TITLE", t.getString("TITLE"), "CONTENT", t.getString("CONTENT"),
                        "CREATETIME", t.getString("CREATETIME"), "YQCOUNT", t.getIntValue("YQCOUNT"),
                        "WBJCOUNT", t.getIntValue("WBJCOUNT"), "RWJJCDID", t.getIntValue("RWJJCDID")));
            }
        }
        return State.page(rows, q.num("currentPage", 0));
    }

    /** Detail page; an attachment opens through the app's bridge window.luculent.showFile(url, type). */
    private Object page(Req q, String list) {
        JSONObject t = s.find(list, "ID", q.str("taskId"));
        if (t == null) {
            return Reply.html("详情", "<p>内容不存在</p>");
        }
        StringBuilder b = new StringBuilder("<h3>").append(State.esc(t.getString("TITLE"))).append("</h3><p>")
                .append(State.esc(t.getString("CONTENT"))).append("</p><p>").append(State.esc(t.getString("CREATETIME")))
                .append("</p>");
        if (t.getString("file") != null) {
            b.append("<p><a id=\"file\" href=\"javascript:void(0)\" onclick=\"window.luculent.showFile('")
                    .append(q.url(t.getString("file"))).append("', 1)\">").append(State.esc(t.getString("FILENAME")))
                    .append("</a></p>");
        }
        return Reply.html(t.getString("TITLE"), b.toString());
    }
}
