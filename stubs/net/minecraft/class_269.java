// Stand-in for Minecraft's Scoreboard (class_269): teams by name and each score holder's team (real membership).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        class_268 existing = teams.get(name);
        if (existing != null) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    public void method_1191(class_268 team) {
        // This only updates the maps, while Minecraft's removeTeam also fires its removed-team
        // update, which the server scoreboard turns into packets.
        teams.remove(team.method_1197());
        for (String holder : new ArrayList<>(team.members)) teamsByHolder.remove(holder);
        team.members.clear();
    }

    public Collection<class_268> method_1159() {
        return teams.values();
    }

    public boolean method_1172(String holder, class_268 team) {
        class_268 current = teamsByHolder.get(holder);
        if (current != null) {
            if (current == team) return false;
            method_1157(holder, current);
        }
        teamsByHolder.put(holder, team);
        team.members.add(holder);
        return true;
    }

    public void method_1157(String holder, class_268 team) {
        if (teamsByHolder.get(holder) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        }
        teamsByHolder.remove(holder);
        team.members.remove(holder);
    }

    public class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }
}
