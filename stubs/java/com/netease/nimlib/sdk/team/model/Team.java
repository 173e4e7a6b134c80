/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: a team
 * (id, name, type, member accounts). */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;
import java.util.List;

public class Team implements Serializable {
    private final String id;
    private final String name;
    private final TeamTypeEnum type;
    private final List<String> members;

    public Team(String id, String name, TeamTypeEnum type, List<String> members) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public List<String> getMembers() {
        return members;
    }
}
