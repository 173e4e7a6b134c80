/* Stand-in for the NetEase NIM SDK, UIKit and AVChat kit (com.netease.nimlib.sdk, com.netease.nim.uikit,
 * com.netease.nim.avchatkit), a cloud service the registry lacks: the whole state of the stand-in, kept in memory
 * (the logged-in account, each account's sessions and unread counts, teams, video rooms, observers), plus hooks for
 * tests: receive (an incoming message), kick (logged in elsewhere), notify (a custom notification), syncStatus,
 * otherClient and reset. Callbacks of the services are posted to the main thread. */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NimStandIn {

    /** One chat message. */
    public static class Message {
        public final String from;
        public final String text;
        public final long time;

        Message(String from, String text) {
            this.from = from;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    /** One session: a P2P chat (id = the other account) or a team chat (id = the team id). */
    public static class Session {
        public final String id;
        public final boolean team;
        public final List<Message> messages = new ArrayList<>();
        int unread;
        long time = System.currentTimeMillis();

        Session(String id, boolean team) {
            this.id = id;
            this.team = team;
        }

        /** The other side's account, or the team name. */
        public String name() {
            Team t = team ? teams.get(id) : null;
            return t != null ? t.getName() : id;
        }

        public int unread() {
            return unread;
        }

        public Message last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    private static Context context;
    private static String account;
    private static final Map<String, Map<String, Session>> sessions = new HashMap<>();
    private static final Map<String, Team> teams = new HashMap<>();
    private static int teamSeq = 100000;
    private static String openSession;
    private static final List<Runnable> watchers = new ArrayList<>();
    private static final Map<String, Set<String>> rooms = new LinkedHashMap<>();
    private static final List<OnlineClient> otherClients = new ArrayList<>();

    public static final List<Observer<StatusCode>> onlineStatusObservers = new ArrayList<>();
    public static final List<Observer<List<OnlineClient>>> otherClientsObservers = new ArrayList<>();
    public static final List<Observer<LoginSyncStatus>> loginSyncObservers = new ArrayList<>();
    public static final List<Observer<CustomNotification>> customNotificationObservers = new ArrayList<>();

    private NimStandIn() {
    }

    /** Test hook: forgets accounts, sessions, teams and rooms (observers stay). */
    public static void reset() {
        account = null;
        openSession = null;
        sessions.clear();
        teams.clear();
        rooms.clear();
        otherClients.clear();
        watchers.clear();
    }

    /** A new process of the app: nothing is kept from an earlier one. */
    public static void init(Context appContext) {
        reset();
        onlineStatusObservers.clear();
        otherClientsObservers.clear();
        loginSyncObservers.clear();
        customNotificationObservers.clear();
        context = appContext;
    }

    public static Context context() {
        return context;
    }

    public static void login(String acc) {
        account = acc;
    }

    public static void logout() {
        account = null;
        openSession = null;
    }

    /** The logged-in account, null when logged out. */
    public static String account() {
        return account;
    }

    // ---------------- sessions and messages ----------------

    private static Map<String, Session> mine() {
        Map<String, Session> map = sessions.get(account);
        if (map == null) {
            map = new HashMap<>();
            sessions.put(account, map);
        }
        return map;
    }

    /** The session with this id, made when missing. */
    public static Session session(String id, boolean team) {
        Session s = mine().get(id);
        if (s == null) {
            s = new Session(id, team);
            mine().put(id, s);
        }
        return s;
    }

    /** The logged-in account's sessions, latest first. */
    public static List<Session> sessions() {
        List<Session> list = new ArrayList<>(mine().values());
        Collections.sort(list, new Comparator<Session>() {
            @Override
            public int compare(Session a, Session b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    /** Records a message sent by the logged-in account. */
    public static void send(String sessionId, boolean team, String text) {
        Session s = session(sessionId, team);
        Message m = new Message(account, text);
        s.messages.add(m);
        s.time = m.time;
        changed();
    }

    /** Test hook: delivers an incoming message (a team chat when sessionId is a team id). */
    public static void receive(final String sessionId, final String from, final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Session s = session(sessionId, teams.containsKey(sessionId));
                Message m = new Message(from, text);
                s.messages.add(m);
                s.time = m.time;
                if (!sessionId.equals(openSession)) {
                    s.unread++;
                }
                changed();
            }
        });
    }

    /** The chat screen shows this session (null: none); shown messages count as read. */
    public static void open(String sessionId) {
        openSession = sessionId;
        if (sessionId != null && mine().containsKey(sessionId)) {
            mine().get(sessionId).unread = 0;
            changed();
        }
    }

    public static int unreadTotal() {
        int total = 0;
        for (Session s : mine().values()) {
            total += s.unread;
        }
        return total;
    }

    /** Runs the watcher (on the main thread) whenever sessions change. */
    public static void watch(Runnable watcher, boolean register) {
        if (register) {
            watchers.add(watcher);
        } else {
            watchers.remove(watcher);
        }
    }

    private static void changed() {
        for (Runnable r : new ArrayList<>(watchers)) {
            r.run();
        }
    }

    // ---------------- teams ----------------

    public static Team createTeam(String name, List<String> members) {
        List<String> all = new ArrayList<>();
        all.add(account);
        for (String m : members) {
            if (!all.contains(m)) {
                all.add(m);
            }
        }
        Team team = new Team(String.valueOf(++teamSeq), name, all);
        teams.put(team.getId(), team);
        return team;
    }

    public static Team team(String id) {
        return teams.get(id);
    }

    // ---------------- video rooms ----------------

    /** false when a room of that name exists already. */
    public static boolean createRoom(String name) {
        if (rooms.containsKey(name)) {
            return false;
        }
        rooms.put(name, new HashSet<String>());
        return true;
    }

    /** false when there is no such room. */
    public static boolean joinRoom(String name) {
        Set<String> members = rooms.get(name);
        if (members == null) {
            return false;
        }
        members.add(account);
        return true;
    }

    /** The room closes when its last member leaves, so joinRoom2 fails and createRoom works again. */
    public static void leaveRoom(String name) {
        Set<String> members = rooms.get(name);
        if (members != null) {
            members.remove(account);
            if (members.isEmpty()) {
                rooms.remove(name);
            }
        }
    }

    /** The accounts in the room, null when there is no such room. */
    public static Set<String> roomMembers(String name) {
        return rooms.get(name);
    }

    // ---------------- observers and their hooks ----------------

    public static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    private static <T> void fire(final List<Observer<T>> list, final T event) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : new ArrayList<>(list)) {
                    o.onEvent(event);
                }
            }
        });
    }

    /** Test hook: this account logged in on another device; the SDK is logged out and says KICKOUT. */
    public static void kick() {
        account = null;
        fire(onlineStatusObservers, StatusCode.KICKOUT);
    }

    /** Test hook: a custom notification arrives. */
    public static void notify(CustomNotification notification) {
        fire(customNotificationObservers, notification);
    }

    /** Test hook: the login data sync reports this status. */
    public static void syncStatus(LoginSyncStatus status) {
        fire(loginSyncObservers, status);
    }

    /** Test hook: the account comes online on another client of this type (1 android, 2 ios, 4 pc...). */
    public static void otherClient(int clientType) {
        otherClients.add(new OnlineClient(clientType));
        fire(otherClientsObservers, (List<OnlineClient>) new ArrayList<>(otherClients));
    }

    public static void kickOtherClient(OnlineClient client) {
        otherClients.remove(client);
    }

    // ---------------- threads ----------------

    /** Posts to the main thread (how the SDK answers callbacks). */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    /** A future that answers onSuccess(result) on the main thread. */
    public static <T> InvocationFuture<T> answer(final T result) {
        return new InvocationFuture<T>() {
            @Override
            public void setCallback(final RequestCallback<T> callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        };
    }
}
