/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: a team
 * (id, name, member accounts). */
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;
import java.util.List;

public class Team implements Serializable {
    private final String id;
    private final String name;
    private final List<String> members;

    public Team(String id, String name, List<String> members) {
        this.id = id;
        this.name = name;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }
}
