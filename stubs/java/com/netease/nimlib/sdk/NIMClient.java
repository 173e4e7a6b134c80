/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the service
 * registry. Each service keeps its state in NimStandIn. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(AuthService.class, new AuthService());
        services.put(AuthServiceObserver.class, new AuthServiceObserver());
        services.put(MsgService.class, new MsgService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
        services.put(TeamService.class, new TeamService());
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }
}
