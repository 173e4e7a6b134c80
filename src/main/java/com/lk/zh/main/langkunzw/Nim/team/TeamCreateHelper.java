/*
 * Creates IM group chats through the team service, sets only the group name field and passes the
 * member accounts. Both methods are asynchronous: the call returns at once and the outcome arrives
 * in a callback. Success opens the new group's chat screen, and failure shows a toast. The
 * normal-group variant also forwards every outcome to a caller-supplied callback after its own
 * handling.
 */
package com.lk.zh.main.langkunzw.Nim.team;

import android.content.Context;

import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TeamCreateHelper {

    /**
     * 创建高级群，成功后进入群聊
     */
    public static void createAdvancedTeam(final Context context, String name, ArrayList<String> members) {
        // Only the name field is filled; every other team field is left unset in this map.
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        // The chat screen can open only inside onSuccess, because the team id exists only once the
        // server reports the created team.
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", members)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        NimUIKit.startTeamSession(context, result.getTeam().getId());
                    }

                    @Override
                    public void onFailed(int code) {
                        // The failure code is appended to the message; for example, code 408 shows
                        // the text followed by "408".
                        ToastUtils.show("创建群聊失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.show("创建群聊失败");
                    }
                });
    }

    /**
     * 创建普通群；isNeedEnterSession 为 true 时成功后进入群聊，结果再交给 callback
     */
    public static void createNormalTeam(final Context context, String name, ArrayList<String> members,
                                        final boolean isNeedEnterSession, final RequestCallback<CreateTeamResult> callback) {
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "", members)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        // When false, the caller's callback alone decides what happens after
                        // creation.
                        if (isNeedEnterSession) {
                            NimUIKit.startTeamSession(context, result.getTeam().getId());
                        }
                        // Runs after the session start, so the caller is told of success once the
                        // chat screen is launching. callback is dereferenced without a check, so
                        // it must not be null.
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtils.show("创建群聊失败：" + code);
                        // The toast fires first and then the caller's handler, so both run on
                        // every failure.
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastUtils.show("创建群聊失败");
                        callback.onException(exception);
                    }
                });
    }
}
