/*
 * Stand-in for the app's server (which can't be had here): work reports. REVIEW is "1" while a reviewer has it,
 * "0" when returned to its author, "2" when approved (then its recipients see it).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.State.obj;

final class Reports {
    /** How many reviewers a report may have. */
    private static final String REVIEWERS_ALLOWED = "2";
    private final State s;

    Reports(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/app/report/publish.do", q -> obj("success", true,
                "data", obj("REPORT_REVIEW_USERS_AMOUNT", REVIEWERS_ALLOWED), "listData", orgList(q.uid())));
        r.on("/app/report/savePublish.do", this::save);
        r.on("/app/report/mylist.do", q -> page(q, true));
        r.on("/app/report/list.do", q -> page(q, false));
        r.on("/app/report/removeReport.do", this::remove);
        r.on("/app/report/edit.do", this::edit);
        r.on("/app/report/reviewSave.do", this::review);
        r.on("/app/report/readList.do", this::readList);
        r.on("/app/report/info.do", this::info);
        r.on("/app/report/doPraise.do", this::praise);
        r.on("/app/report/doComment.do", this::comment);
        r.on("/app/report/allHasReadReport.do", this::allRead);
    }

    /** The departments a person reports for: their org and the orgs above it, without the top one. */
    private JSONArray orgList(String personId) {
        JSONArray out = new JSONArray();
        JSONObject p = s.people.get(personId);
        for (String org = p == null ? null : p.getString("ORG_ID"); org != null && s.orgParent.get(org) != null;
             org = s.orgParent.get(org)) {
            out.add(obj("ORG_ID", org, "ORG_NAME", s.orgName(org)));
        }
        return out;
    }

    /** Mine, sent to me for review, or (approved) sent to me to read. */
    private static boolean visible(JSONObject r, String me) {
        return r.getString("FBR").equals(me) || State.has(r.getJSONArray("reviewUsers"), me)
                || "2".equals(r.getString("REVIEW")) && State.has(r.getJSONArray("readUsers"), me);
    }

    private static boolean unread(JSONObject r, String me) {
        return !r.getString("FBR").equals(me) && !State.has(r.getJSONArray("readBy"), me);
    }

    /** Reports waiting for my review, plus approved reports sent to me that I have not read. */
    static int pending(State s, String me) {
        int n = 0;
        for (Object o : s.list("reports")) {
            JSONObject r = (JSONObject) o;
            boolean review = "1".equals(r.getString("REVIEW")) && State.has(r.getJSONArray("reviewUsers"), me);
            boolean read = "2".equals(r.getString("REVIEW")) && State.has(r.getJSONArray("readUsers"), me) && unread(r, me);
            n += review || read ? 1 : 0;
        }
        return n;
    }

    private Object page(Req q, boolean onlyMine) {
        String me = q.uid();
        List<JSONObject> found = new ArrayList<>();
        for (Object o : s.list("reports")) {
            JSONObject r = (JSONObject) o;
            if (onlyMine ? r.getString("FBR").equals(me) : visible(r, me)) {
                found.add(r);
            }
        }
        State.newestFirst(found, "SCRQ");
        JSONArray rows = new JSONArray();
        for (JSONObject r : found) {
            rows.add(obj("REPORTID", r.getString("REPORTID"), "TITLE", r.getString("TITLE"),
                    "DEPARTMENTNAME", s.orgName(r.getString("DEPARTMENTID")), "SCRQ", r.getString("SCRQ"),
                    "READCOUNT", String.valueOf(r.getJSONArray("readBy").size()),
                    "PRAISECOUNT", String.valueOf(r.getJSONArray("praises").size()),
                    "FBR", r.getString("FBR"), "FBRNAME", s.name(r.getString("FBR")), "REVIEW", r.getString("REVIEW"),
                    "READSTATUS", unread(r, me) ? 0 : 1));
        }
        return State.page(rows, q.num("pageNum", 0));
    }

    /** A new report, or (with REPORTID) my edited report sent again; the uploaded photos are its photos. */
    private Object save(Req q) {
        JSONObject r;
        if (!q.str("REPORTID").isEmpty()) {
            r = s.find("reports", "REPORTID", q.str("REPORTID"));
            if (r == null || !r.getString("FBR").equals(q.uid())) {
                return State.fail("汇报不存在");
            }
        } else {
            r = obj("REPORTID", s.nextId("r"), "FBR", q.uid(), "readBy", new JSONArray(), "praises", new JSONArray(),
                    "comments", new JSONArray());
        }
        if (q.str("TITLE").trim().isEmpty()) {
            return State.fail("汇报标题不能为空");
        }
        JSONArray reviewers = State.ids(q.str("REPORTREVIEWUSERIDS"));
        r.put("TITLE", q.str("TITLE"));
        r.put("CONTENT", q.str("CONTENT"));
        r.put("DEPARTMENTID", q.str("DEPARTMENTID"));
        r.put("SCRQ", State.now());
        r.put("REVIEW", reviewers.isEmpty() ? "2" : "1");
        r.put("FAILCONTENT", null);
        r.put("pictures", s.storeAll(q));
        r.put("reviewUsers", reviewers);
        r.put("readUsers", State.ids(q.str("REPORTREADUSERIDS")));
        if (q.str("REPORTID").isEmpty()) {
            s.list("reports").add(r);
            return State.ok("发布成功");
        }
        return State.ok("提交成功");
    }

    private Object remove(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null || !r.getString("FBR").equals(q.uid())) {
            return State.fail("只能删除自己的汇报");
        }
        s.list("reports").remove(r);
        return State.ok("删除成功");
    }

    private JSONArray users(JSONArray ids, boolean withRowId) {
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            JSONObject u = obj("USERID", id, "NAME", s.name((String) id));
            if (withRowId) {
                u.put("ID", "ru" + id);
            }
            out.add(u);
        }
        return out;
    }

    private JSONArray pictures(Req q, JSONObject r) {
        JSONArray out = new JSONArray();
        for (Object p : r.getJSONArray("pictures")) {
            out.add(obj("PICTUREPATH", q.url((String) p)));
        }
        return out;
    }

    private Object edit(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        return obj("success", true, "data", obj("report", obj("REPORTID", r.getString("REPORTID"),
                "TITLE", r.getString("TITLE"), "CONTENT", r.getString("CONTENT"), "FAILCONTENT", r.getString("FAILCONTENT"),
                "FBR", r.getString("FBR"), "FBRNAME", s.name(r.getString("FBR")), "DEPARTMENTID", r.getString("DEPARTMENTID"),
                "DEPARTMENTNAME", s.orgName(r.getString("DEPARTMENTID")), "SCRQ", r.getString("SCRQ"),
                "REVIEW", r.getString("REVIEW"), "reportPictures", pictures(q, r),
                "reportReviewUsers", users(r.getJSONArray("reviewUsers"), true),
                "reportReadUsers", users(r.getJSONArray("readUsers"), false)),
                "paraMap", obj("orgList", orgList(r.getString("FBR")), "REPORT_REVIEW_USERS_AMOUNT", REVIEWERS_ALLOWED)));
    }

    /** review "2" approves, "0" returns (with an opinion). reportReadUserIds, when sent, replaces the recipients. */
    private Object review(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        if (!State.has(r.getJSONArray("reviewUsers"), q.uid())) {
            return State.fail("您不是该汇报的审核人");
        }
        if (!"1".equals(r.getString("REVIEW"))) {
            return State.fail("该汇报已审核");
        }
        boolean back = "0".equals(q.str("review"));
        if (back && q.str("failContent").trim().isEmpty()) {
            return State.fail("请填写退回意见");
        }
        if (!q.str("reportReadUserIds").isEmpty()) {
            r.put("readUsers", State.ids(q.str("reportReadUserIds")));
        }
        r.put("REVIEW", back ? "0" : "2");
        r.put("FAILCONTENT", q.str("failContent").isEmpty() ? null : q.str("failContent"));
        return State.ok(back ? "已退回" : "审核通过");
    }

    private Object readList(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        JSONArray rows = new JSONArray();
        for (Object id : r.getJSONArray("readBy")) {
            rows.add(obj("NAME", s.name((String) id), "ORG_NAME", s.orgNameOf((String) id)));
        }
        return obj("success", true, "listData", rows);
    }

    /** The detail; opening it marks the report read by me. */
    private Object info(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        String me = q.uid();
        if (!r.getString("FBR").equals(me)) {
            State.add(r.getJSONArray("readBy"), me);
        }
        JSONArray praises = new JSONArray();
        for (Object id : r.getJSONArray("praises")) {
            praises.add(obj("NAME", s.name((String) id), "ORG_NAME", s.orgNameOf((String) id)));
        }
        JSONArray comments = new JSONArray();
        for (Object o : r.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            JSONObject who = s.people.get(c.getString("USERID"));
            comments.add(obj("USERNAME", s.name(c.getString("USERID")), "CONTENT", c.getString("CONTENT"),
                    "SCRQ", c.getString("SCRQ"), "USERICON", who == null ? "" : q.url(who.getString("ICON"))));
        }
        boolean reviewer = State.has(r.getJSONArray("reviewUsers"), me) && "1".equals(r.getString("REVIEW"));
        return obj("success", true, "data", obj("REPORTID", r.getString("REPORTID"), "TITLE", r.getString("TITLE"),
                "DEPARTMENTNAME", s.orgName(r.getString("DEPARTMENTID")), "CONTENT", r.getString("CONTENT"),
                "SCRQ", r.getString("SCRQ"), "FBR", r.getString("FBR"), "FBRNAME", s.name(r.getString("FBR")),
                "REVIEW", r.getString("REVIEW"), "FAILCONTENT", r.getString("FAILCONTENT"),
                "READCOUNT", String.valueOf(r.getJSONArray("readBy").size()),
                "PRAISECOUNT", String.valueOf(r.getJSONArray("praises").size()),
                "ISPRAISE", State.has(r.getJSONArray("praises"), me) ? "1" : "0", "ISREVIEWER", reviewer ? "1" : "0",
                "pictureList", pictures(q, r), "praiseList", praises, "commentList", comments));
    }

    private Object praise(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        JSONArray praises = r.getJSONArray("praises");
        if (praises.remove(q.uid())) {
            return State.ok("已取消点赞");
        }
        praises.add(q.uid());
        return State.ok("点赞成功");
    }

    private Object comment(Req q) {
        JSONObject r = s.find("reports", "REPORTID", q.str("reportId"));
        if (r == null) {
            return State.fail("汇报不存在");
        }
        if (q.str("content").trim().isEmpty()) {
            return State.fail("评论内容不能为空");
        }
        r.getJSONArray("comments").add(obj("USERID", q.uid(), "CONTENT", q.str("content"), "SCRQ", State.now()));
        return State.ok("评论成功");
    }

    private Object allRead(Req q) {
        for (Object o : s.list("reports")) {
            JSONObject r = (JSONObject) o;
            if (visible(r, q.uid()) && !r.getString("FBR").equals(q.uid())) {
                State.add(r.getJSONArray("readBy"), q.uid());
            }
        }
        return State.ok("操作成功");
    }
}
