/* Stand-in for the app's server (which can't be had here): meeting notices — list, detail, choice, video status, publish. */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.State.obj;

final class Meetings {
    private final State s;

    Meetings(State s) {
        this.s = s;
    }

    void routes(StandInServer r) {
        r.on("/app/meet/list.do", this::list);
        r.on("/app/meet/mymeetings.do", this::mine);
        r.on("/app/meet/getinfo.do", this::info);
        r.on("/app/meet/makechoice.do", this::choose);
        r.on("/app/meet/changeMeetingVideoStatus.do", this::videoStatus);
        r.on("/app/meet/save.do", this::save);
    }

    private static JSONObject person(JSONObject meeting, String id) {
        for (Object o : meeting.getJSONArray("persons")) {
            if (((JSONObject) o).getString("USERID").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static int unread(State s, String me) {
        int n = 0;
        for (Object o : s.list("meetings")) {
            JSONObject p = person((JSONObject) o, me);
            if (p != null && p.getIntValue("HASREAD") == 0) {
                n++;
            }
        }
        return n;
    }

    private List<JSONObject> sorted(boolean published, String me) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("meetings")) {
            JSONObject m = (JSONObject) o;
            if (published ? m.getString("FBR").equals(me) : person(m, me) != null) {
                out.add(m);
            }
        }
        State.newestFirst(out, "CREATE_TIME");
        return out;
    }

    private JSONObject row(JSONObject m, String me) {
        JSONObject p = person(m, me);
        return obj("MEETINGID", m.getString("MEETINGID"), "TITLE", m.getString("TITLE"), "SITE", m.getString("SITE"),
                "HYRQ", m.getString("HYRQ"), "ZCRNAME", s.name(m.getString("ZCR")),
                "READSTATUS", p == null ? 1 : p.getIntValue("HASREAD"), "TYPE", m.getIntValue("TYPE"));
    }

    private Object list(Req q) {
        JSONArray rows = new JSONArray();
        for (JSONObject m : sorted(false, q.uid())) {
            rows.add(row(m, q.uid()));
        }
        JSONObject page = State.page(rows, q.num("pageNum", 0));
        page.put("data", obj("noReadCount", unread(s, q.uid())));
        return page;
    }

    private Object mine(Req q) {
        JSONArray rows = new JSONArray();
        for (JSONObject m : sorted(true, q.uid())) {
            rows.add(row(m, q.uid()));
        }
        return State.page(rows, q.num("pageNum", 0));
    }

    /** The detail; opening it marks the meeting read by me. */
    private Object info(Req q) {
        JSONObject m = s.find("meetings", "MEETINGID", q.str("meetingId"));
        if (m == null) {
            return State.fail("会议不存在");
        }
        String me = q.uid();
        JSONObject mine = person(m, me);
        if (mine != null) {
            mine.put("HASREAD", 1);
        }
        int noRead = 0, join = 0, noJoin = 0;
        JSONArray details = new JSONArray();
        for (Object o : m.getJSONArray("persons")) {
            JSONObject p = (JSONObject) o;
            noRead += p.getIntValue("HASREAD") == 0 ? 1 : 0;
            join += "1".equals(p.getString("HASJOIN")) ? 1 : 0;
            noJoin += "0".equals(p.getString("HASJOIN")) ? 1 : 0;
            JSONObject who = s.people.get(p.getString("USERID"));
            details.add(obj("USERID", p.getString("USERID"), "USERNAME", s.name(p.getString("USERID")),
                    "HASREAD", p.getIntValue("HASREAD"), "HASJOIN", p.getString("HASJOIN"), "REASON", p.getString("REASON"),
                    "CELLPHONE", who == null ? null : who.getString("CELLPHONE")));
        }
        String choice = mine == null ? null : mine.getString("HASJOIN");
        return obj("success", true, "data", obj("meetingInfo", obj(
                "MEETINGID", m.getString("MEETINGID"), "TITLE", m.getString("TITLE"),
                "FBR", m.getString("FBR"), "FBRNAME", s.name(m.getString("FBR")),
                "ZCR", m.getString("ZCR"), "ZCRNAME", s.name(m.getString("ZCR")),
                "HYRQ", m.getString("HYRQ"), "SITE", m.getString("SITE"), "TYPE", m.getIntValue("TYPE"),
                "MYCHOICE", choice == null ? null : Integer.valueOf(choice),
                "MYCHOICENAME", choice == null ? "未选择" : "1".equals(choice) ? "参加" : "不参加",
                "STATUS", m.getIntValue("STATUS"), "ISZJR", me.equals(m.getString("ZCR")),
                "PERSONSCOUNT", details.size(), "NOREADCOUNT", noRead, "JOINCOUNT", join, "NOJOINCOUNT", noJoin,
                "joinPersonDetails", details)));
    }

    private Object choose(Req q) {
        JSONObject m = s.find("meetings", "MEETINGID", q.str("meetingId"));
        JSONObject mine = m == null ? null : person(m, q.uid());
        if (mine == null) {
            return State.fail("您不是该会议的参会人员");
        }
        boolean join = "1".equals(q.str("choice"));
        mine.put("HASREAD", 1);
        mine.put("HASJOIN", join ? "1" : "0");
        mine.put("REASON", join ? null : q.str("reason"));
        return State.ok("操作成功");
    }

    private Object videoStatus(Req q) {
        JSONObject m = s.find("meetings", "MEETINGID", q.str("meetingId"));
        if (m == null) {
            return State.fail("会议不存在");
        }
        m.put("STATUS", q.num("status", m.getIntValue("STATUS")));
        return State.ok("操作成功");
    }

    /** Publish: a JSON body {TITLE, SITE, ZCR, HYRQ, TYPE, smsNotify, joinPersons[]}. */
    private Object save(Req q) {
        JSONObject b = q.json;
        JSONArray persons = new JSONArray();
        for (Object id : b.getJSONArray("joinPersons")) {
            persons.add(obj("USERID", String.valueOf(id), "HASREAD", 0, "HASJOIN", null, "REASON", null));
        }
        s.list("meetings").add(obj("MEETINGID", s.nextId("m"), "TITLE", b.getString("TITLE"), "SITE", b.getString("SITE"),
                "HYRQ", b.getString("HYRQ"), "ZCR", b.getString("ZCR"), "FBR", q.uid(),
                "TYPE", "2".equals(b.getString("TYPE")) ? 2 : 1, "STATUS", 0, "SMS", b.getBooleanValue("smsNotify"),
                "CREATE_TIME", State.now(), "persons", persons));
        return State.ok("发布成功");
    }
}
