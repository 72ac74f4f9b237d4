/*
 * Keeps server-wide party teams in three static concurrent maps: pending invites, each player's
 * team id, and the team records. The command methods check the caller's role and the target's
 * state, change those maps, mirror the change onto class_268 teams through the server's
 * teamManager, and persist a full snapshot with saveToDisk. The areAllies methods read the same
 * maps, plus HypnosisHandler ownership and companion owners, to decide whether two entities are on
 * the same side. loadFromDisk replaces all in-memory state from WeaponTuSavedData. The Juggernaut
 * methods temporarily regroup online players and their companions into two fixed teams, and
 * restorePartiesAfterJuggernaut puts them back.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.entity.SlasherHoundEntity;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TeamHandler {

    /**
     * One party record. id is both the key in TEAMS and the name of the matching class_268 team,
     * so renaming it would break the link to the class_268 team.
     */
    public static class PartyTeam {
        public final String id;
        /**
         * Mutable because leave and transferCommand reassign it in place; it must always be one of
         * members for the leader checks to make sense.
         */
        public UUID leader;
        /**
         * Concurrent key set, so leave and join-time code can iterate it while other calls add or
         * remove members without a ConcurrentModificationException; iteration order is
         * unspecified.
         */
        public final Set<UUID> members = ConcurrentHashMap.newKeySet();

        public PartyTeam(String id, UUID leader) {
            this.id = id;
            this.leader = leader;
            // The leader is always a member from construction; loadFromDisk clears this default
            // and refills members from the saved list.
            this.members.add(leader);
        }
    }

    /**
     * Key is the invited player; the value maps team id to expiry time in epoch milliseconds. A
     * target can hold invites from several teams at once, but at most one per team, because a
     * repeat invite overwrites its expiry.
     */
    private static final Map<UUID, Map<String, Long>> PENDING_INVITES = new ConcurrentHashMap<>();
    /**
     * Player UUID to team id. Together with TEAMS.members this must stay two-way consistent: every
     * member listed in a team should map back to that team here.
     */
    private static final Map<UUID, String> PLAYER_TEAM = new ConcurrentHashMap<>();
    private static final Map<String, PartyTeam> TEAMS = new ConcurrentHashMap<>();

    private TeamHandler() {
    }

    /**
     * Refuses players who already have a team, and refuses names already in TEAMS, so two parties
     * never share an id. A null customName produces an id derived from the player's UUID.
     */
    public static void createTeam(class_3222 player, String customName) {
        UUID uid = player.method_5667();
        if (PLAYER_TEAM.containsKey(uid)) {
            player.method_7353(class_2561.method_43471("message.weapontu.team.already_in_team_create"), false);
            return;
        }
        // Example: UUID 123e4567-e89b-... gives "wt.123e4567", the first 8 hex characters with
        // dashes stripped. Two players whose UUIDs share that prefix would collide, and the second
        // one gets name_exists.
        String teamId = customName != null ? customName : "wt." + uid.toString().replace("-", "").substring(0, 8);
        if (TEAMS.containsKey(teamId)) {
            player.method_7353(class_2561.method_43469("message.weapontu.team.name_exists", new Object[]{teamId}), false);
            return;
        }
        PartyTeam team = new PartyTeam(teamId, uid);
        TEAMS.put(teamId, team);
        PLAYER_TEAM.put(uid, teamId);
        // The maps are updated before the class_268 team is set up and before saving, so the
        // snapshot written by saveToDisk already contains the new team.
        setupMinecraftTeam(player.method_51469(), teamId, player);
        saveToDisk(player.method_51469());
        player.method_7353(class_2561.method_43469("message.weapontu.team.created", new Object[]{teamId}), false);
    }

    /**
     * A null target is ignored silently. An inviter with no team gets a new auto-named team on the
     * spot and becomes its leader; only the leader may invite, and only players without a team can
     * be invited.
     */
    public static void inviteCommand(class_3222 inviter, class_3222 target) {
        if (target == null) {
            return;
        }
        if (target == inviter) {
            inviter.method_7353(class_2561.method_43471("message.weapontu.team.invite_self"), false);
            return;
        }
        UUID inviterId = inviter.method_5667();
        String teamId = PLAYER_TEAM.get(inviterId);
        if (teamId == null) {
            createTeam(inviter, null);
            // Re-read after createTeam, because createTeam can fail on a name clash. In that case
            // teamId stays null, TEAMS.get returns null, and the not-leader message is sent.
            teamId = PLAYER_TEAM.get(inviterId);
        }
        PartyTeam team = TEAMS.get(teamId);
        if (team == null || !team.leader.equals(inviterId)) {
            inviter.method_7353(class_2561.method_43471("message.weapontu.team.invite_not_leader"), false);
            return;
        }
        if (PLAYER_TEAM.containsKey(target.method_5667())) {
            inviter.method_7353(class_2561.method_43471("message.weapontu.team.target_has_team"), false);
            return;
        }
        // The invite is valid for 60000 ms. Example: sent at t=1,000,000 it is stored as
        // 1,060,000, and acceptCommand still honours it at exactly 1,060,000 because it only
        // rejects when now is greater than the stored value.
        PENDING_INVITES.computeIfAbsent(target.method_5667(), k -> new ConcurrentHashMap<>()).put(teamId, System.currentTimeMillis() + 60000L);
        inviter.method_7353(class_2561.method_43469("message.weapontu.team.invite_sent", new Object[]{target.method_5477().getString()}), false);
        target.method_7353(class_2561.method_43469("message.weapontu.team.invite_received", new Object[]{inviter.method_5477().getString(), inviter.method_5477().getString()}), false);
    }

    /**
     * The team is found through targetInviter's current team, not through the invite itself. So
     * the joiner needs a live invite from whatever team that player is in now, whether or not that
     * player is its leader.
     */
    public static void acceptCommand(class_3222 joiner, class_3222 targetInviter) {
        UUID joinerId = joiner.method_5667();
        if (PLAYER_TEAM.containsKey(joinerId)) {
            joiner.method_7353(class_2561.method_43471("message.weapontu.team.already_in_team"), false);
            return;
        }
        UUID inviterId = targetInviter.method_5667();
        String targetTeamId = PLAYER_TEAM.get(inviterId);
        if (targetTeamId == null || !TEAMS.containsKey(targetTeamId)) {
            joiner.method_7353(class_2561.method_43471("message.weapontu.team.team_not_exists"), false);
            return;
        }
        Map<String, Long> invites = PENDING_INVITES.get(joinerId);
        // Fails when there are no invites, no invite for this team, or the invite has expired.
        // Only the expired entry for this team is removed; invites from other teams are kept.
        if (invites == null || !invites.containsKey(targetTeamId) || System.currentTimeMillis() > invites.get(targetTeamId)) {
            if (invites != null && invites.containsKey(targetTeamId)) {
                invites.remove(targetTeamId);
            }
            joiner.method_7353(class_2561.method_43471("message.weapontu.team.no_invite"), false);
            return;
        }
        class_3218 sw = joiner.method_51469();
        // Counts HypnosisHandler mobs and wardens for the joiner plus every current member, to cap
        // what the merged team would control.
        int totalMobs = HypnosisHandler.getMobCount(sw, joinerId);
        int totalWardens = HypnosisHandler.getWardenCount(sw, joinerId);
        for (UUID memberId : TEAMS.get(targetTeamId).members) {
            totalMobs += HypnosisHandler.getMobCount(sw, memberId);
            totalWardens += HypnosisHandler.getWardenCount(sw, memberId);
        }
        // Example: the joiner has 4 mobs and two members have 3 each, which totals 10 and is
        // allowed; one more mob makes 11 and the join is refused. Two wardens in total also refuse
        // it.
        if (totalMobs > 10 || totalWardens > 1) {
            joiner.method_7353(class_2561.method_43471("message.weapontu.team.hypnosis_limit"), false);
            return;
        }
        // Every pending invite of the joiner is dropped once they join, not just the one being
        // accepted.
        PENDING_INVITES.remove(joinerId);
        PartyTeam team = TEAMS.get(targetTeamId);
        team.members.add(joinerId);
        PLAYER_TEAM.put(joinerId, targetTeamId);
        // setupMinecraftTeam must run before updateMobsTeam. It moves the joiner out of the solo_
        // team first, so updateMobsTeam then carries over only the remaining entries of that solo
        // team.
        setupMinecraftTeam(sw, targetTeamId, joiner);
        updateMobsTeam(joiner, targetTeamId);
        saveToDisk(sw);
        joiner.method_7353(class_2561.method_43471("message.weapontu.team.joined"), false);
        for (UUID memberId : team.members) {
            if (memberId.equals(joinerId)) {
                continue;
            }
            class_3222 member = sw.method_8503().method_3760().method_14602(memberId);
            if (member == null) {
                continue;
            }
            member.method_7353(class_2561.method_43469("message.weapontu.team.member_joined", new Object[]{joiner.method_5477().getString()}), false);
        }
    }

    /**
     * Removing from PLAYER_TEAM first makes the not_in_team check and the unmapping a single step.
     * The player is then placed in their solo_ class_268 team so they always keep a team there.
     */
    public static void leave(class_3222 player) {
        UUID uid = player.method_5667();
        String teamId = PLAYER_TEAM.remove(uid);
        if (teamId == null) {
            player.method_7353(class_2561.method_43471("message.weapontu.team.not_in_team"), true);
            return;
        }
        PartyTeam team = TEAMS.get(teamId);
        if (team != null) {
            team.members.remove(uid);
            removePlayerFromMinecraftTeam(player.method_51469(), teamId, player);
            setupMinecraftTeam(player.method_51469(), "solo_" + uid.toString().replace("-", "").substring(0, 8), player);
            moveOwnedEntitiesToTeam(player, teamId, "solo_" + uid.toString().replace("-", "").substring(0, 8));
            // The last member leaving deletes both the record and its class_268 team. Otherwise,
            // if the leader left, leadership passes to whatever member the set iterator yields
            // first, which is not necessarily the oldest member.
            if (team.members.isEmpty()) {
                TEAMS.remove(teamId);
                removeMinecraftTeam(player.method_51469(), teamId);
            } else if (team.leader.equals(uid)) {
                UUID newLeader = team.members.iterator().next();
                team.leader = newLeader;
                class_3222 newLeaderEntity = player.method_5682().method_3760().method_14602(newLeader);
                if (newLeaderEntity != null) {
                    newLeaderEntity.method_7353(class_2561.method_43471("message.weapontu.team.become_leader"), false);
                }
            }
            // The leaver has already been removed from members, so only the remaining players are
            // notified; offline members are skipped.
            for (UUID memberId : team.members) {
                class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                if (member == null) {
                    continue;
                }
                member.method_7353(class_2561.method_43469("message.weapontu.team.member_left", new Object[]{player.method_5477().getString()}), false);
            }
            // saveToDisk only runs when the team record existed. If PLAYER_TEAM pointed to a
            // missing team, the mapping is dropped in memory and the "left" message is still sent.
            saveToDisk(player.method_51469());
        }
        player.method_7353(class_2561.method_43471("message.weapontu.team.left"), true);
    }

    /**
     * Only the leader of the kicker's own team may kick, and only a current member other than
     * themselves.
     */
    public static void kickCommand(class_3222 leader, class_3222 target) {
        UUID leaderId = leader.method_5667();
        String teamId = PLAYER_TEAM.get(leaderId);
        if (teamId == null) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.no_team"), false);
            return;
        }
        PartyTeam team = TEAMS.get(teamId);
        if (team == null || !team.leader.equals(leaderId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.kick_not_leader"), false);
            return;
        }
        UUID targetId = target.method_5667();
        if (leaderId.equals(targetId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.kick_self"), false);
            return;
        }
        if (!team.members.contains(targetId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.player_not_in_team"), false);
            return;
        }
        // Reuses leave, so the kicked player also gets the "left" message, then the "kicked"
        // message, and the remaining members see member_left.
        leave(target);
        target.method_7353(class_2561.method_43471("message.weapontu.team.kicked"), false);
    }

    public static void transferCommand(class_3222 leader, class_3222 target) {
        UUID leaderId = leader.method_5667();
        String teamId = PLAYER_TEAM.get(leaderId);
        if (teamId == null) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.no_team"), false);
            return;
        }
        PartyTeam team = TEAMS.get(teamId);
        if (team == null || !team.leader.equals(leaderId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.transfer_not_leader"), false);
            return;
        }
        UUID targetId = target.method_5667();
        if (leaderId.equals(targetId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.already_leader"), false);
            return;
        }
        if (!team.members.contains(targetId)) {
            leader.method_7353(class_2561.method_43471("message.weapontu.team.player_not_in_team"), false);
            return;
        }
        // Only the leader field changes. Membership and class_268 teams are untouched because both
        // players are already in the same team.
        team.leader = targetId;
        saveToDisk(leader.method_51469());
        leader.method_7353(class_2561.method_43469("message.weapontu.team.transfer_success", new Object[]{target.method_5477().getString()}), false);
        target.method_7353(class_2561.method_43471("message.weapontu.team.become_leader"), false);
    }

    /**
     * Picks the nearest other player in the same world whose position lies inside the inviter's
     * bounding box grown by 8.0, comparing the method_5858 values, then delegates all role checks
     * to inviteCommand.
     */
    public static void invite(class_3222 inviter) {
        class_238 box = inviter.method_5829().method_1014(8.0);
        class_3222 target = null;
        double closest = Double.MAX_VALUE;
        for (class_3222 p : inviter.method_51469().method_18456()) {
            if (p == inviter) {
                continue;
            }
            double d = p.method_5858(inviter);
            // A candidate is skipped if it is not strictly closer than the best so far, so on a
            // tie the first player in list order wins.
            if (d >= closest || !box.method_1006(p.method_19538())) {
                continue;
            }
            closest = d;
            target = p;
        }
        if (target == null) {
            inviter.method_7353(class_2561.method_43471("message.weapontu.teamhandler.132"), true);
            return;
        }
        inviteCommand(inviter, target);
    }

    /**
     * Accepts the first unexpired invite met while iterating. Expired entries seen before it are
     * removed along the way, which the concurrent map allows during iteration. Map order is
     * unspecified, so with several valid invites the chosen team is arbitrary.
     */
    public static void join(class_3222 joiner) {
        Map<String, Long> invites = PENDING_INVITES.get(joiner.method_5667());
        if (invites == null || invites.isEmpty()) {
            joiner.method_7353(class_2561.method_43471("message.weapontu.teamhandler.134"), true);
            return;
        }
        long now = System.currentTimeMillis();
        String firstTeam = null;
        for (Map.Entry<String, Long> entry : invites.entrySet()) {
            if (now <= entry.getValue()) {
                firstTeam = entry.getKey();
                break;
            }
            invites.remove(entry.getKey());
        }
        if (firstTeam == null) {
            joiner.method_7353(class_2561.method_43471("message.weapontu.team.no_invite"), false);
            return;
        }
        PartyTeam team = TEAMS.get(firstTeam);
        if (team != null) {
            // acceptCommand needs a player object, so the current leader must be online; if not,
            // or the team no longer exists, join does nothing and sends no message.
            class_3222 inviter = joiner.method_5682().method_3760().method_14602(team.leader);
            if (inviter != null) {
                acceptCommand(joiner, inviter);
            }
        }
    }

    /**
     * Returns the names of the leaders of teams with live invites, not necessarily the players who
     * sent them. Expired or orphaned entries are skipped but not removed, and a leader whose
     * profile lookup returns empty is simply left out.
     */
    public static List<String> getPendingInviterNames(class_3222 player) {
        Map<String, Long> invites = PENDING_INVITES.get(player.method_5667());
        if (invites == null || invites.isEmpty()) {
            return Collections.emptyList();
        }
        long now = System.currentTimeMillis();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Long> entry : invites.entrySet()) {
            if (now > entry.getValue()) {
                continue;
            }
            PartyTeam pt = TEAMS.get(entry.getKey());
            if (pt == null) {
                continue;
            }
            player.method_5682().method_3793().method_14512(pt.leader).ifPresent(profile -> names.add(profile.getName()));
        }
        return names;
    }

    public static String getPlayerTeamId(UUID uid) {
        if (uid == null) {
            return null;
        }
        return PLAYER_TEAM.get(uid);
    }

    /**
     * A player is always allied with themselves. Otherwise both must have a non-null and equal
     * team id, so two players without a team are never allies.
     */
    public static boolean areAllies(UUID a, UUID b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        String teamA = PLAYER_TEAM.get(a);
        return teamA != null && teamA.equals(PLAYER_TEAM.get(b));
    }

    /**
     * Tries a chain of rules and returns true on the first match: identity, class_268 team check
     * via method_5722 when self has a team, party membership, companion owners, hypnosis owners,
     * hypnotized SlasherBossEntity owners, and SlasherHoundEntity parent owners. Each rule is
     * tried in both directions.
     */
    public static boolean areAllies(class_1309 self, class_1309 victim) {
        if (self == null || victim == null) {
            return false;
        }
        if (self == victim || self.method_5667().equals(victim.method_5667())) {
            return true;
        }
        if (self.method_5781() != null && self.method_5722(victim)) {
            return true;
        }
        if (areAllies(self.method_5667(), victim.method_5667())) {
            return true;
        }
        // A companion counts as an ally of its owner and of anyone in the owner's party. The next
        // check is the same rule with self as the companion.
        if (victim instanceof CompanionEntity comp && comp.method_6139() != null && (comp.method_6139().equals(self.method_5667()) || areAllies(self.method_5667(), comp.method_6139()))) {
            return true;
        }
        if (self instanceof CompanionEntity selfComp && selfComp.method_6139() != null && (selfComp.method_6139().equals(victim.method_5667()) || areAllies(selfComp.method_6139(), victim.method_5667()))) {
            return true;
        }
        // Two hypnotized entities are allies when their owners are the same or are party allies.
        if (HypnosisHandler.isHypnotized(victim.method_5667()) && HypnosisHandler.isHypnotized(self.method_5667())) {
            UUID ownerSelf = HypnosisHandler.getOwnerId(self.method_5667());
            UUID ownerVictim = HypnosisHandler.getOwnerId(victim.method_5667());
            if (ownerSelf != null && ownerVictim != null && (ownerSelf.equals(ownerVictim) || areAllies(ownerSelf, ownerVictim))) {
                return true;
            }
        }
        if (HypnosisHandler.isHypnotized(victim.method_5667())) {
            UUID ownerId = HypnosisHandler.getOwnerId(victim.method_5667());
            if (ownerId != null && (ownerId.equals(self.method_5667()) || areAllies(self.method_5667(), ownerId))) {
                return true;
            }
        }
        if (HypnosisHandler.isHypnotized(self.method_5667())) {
            UUID ownerId = HypnosisHandler.getOwnerId(self.method_5667());
            if (ownerId != null && (ownerId.equals(victim.method_5667()) || areAllies(ownerId, victim.method_5667()))) {
                return true;
            }
        }
        // Also checks slasher.isHypnotized() in case the boss's own flag is set while
        // HypnosisHandler has no entry; the owner is still looked up in HypnosisHandler, so
        // without an owner there the rule fails.
        if (victim instanceof SlasherBossEntity slasher && (slasher.isHypnotized() || HypnosisHandler.isHypnotized(slasher.method_5667()))) {
            UUID ownerId = HypnosisHandler.getOwnerId(slasher.method_5667());
            if (ownerId != null && (ownerId.equals(self.method_5667()) || areAllies(self.method_5667(), ownerId))) {
                return true;
            }
        }
        if (self instanceof SlasherBossEntity selfSlasher && (selfSlasher.isHypnotized() || HypnosisHandler.isHypnotized(selfSlasher.method_5667()))) {
            UUID ownerId = HypnosisHandler.getOwnerId(selfSlasher.method_5667());
            if (ownerId != null && (ownerId.equals(victim.method_5667()) || areAllies(ownerId, victim.method_5667()))) {
                return true;
            }
        }
        // A hound takes its allegiance from the hypnosis owner of its parent slasher. Because this
        // is the last rule, its result is returned directly.
        if (victim instanceof SlasherHoundEntity hound && hound.getParentSlasherUuid() != null) {
            UUID ownerId = HypnosisHandler.getOwnerId(hound.getParentSlasherUuid());
            if (ownerId != null && (ownerId.equals(self.method_5667()) || areAllies(self.method_5667(), ownerId))) {
                return true;
            }
        }
        if (self instanceof SlasherHoundEntity selfHound && selfHound.getParentSlasherUuid() != null) {
            UUID ownerId = HypnosisHandler.getOwnerId(selfHound.getParentSlasherUuid());
            return ownerId != null && (ownerId.equals(victim.method_5667()) || areAllies(ownerId, victim.method_5667()));
        }
        return false;
    }

    public static Set<UUID> getTeamMembers(UUID uid) {
        String teamId = PLAYER_TEAM.get(uid);
        if (teamId != null && TEAMS.containsKey(teamId)) {
            // Returns a read-only live view, so later joins and leaves show through it; a player
            // without a team, or with a dangling id, gets an empty immutable set.
            return Collections.unmodifiableSet(TEAMS.get(teamId).members);
        }
        return Set.of();
    }

    public static Set<UUID> getTeamMembersById(String teamId) {
        if (teamId != null && TEAMS.containsKey(teamId)) {
            return Collections.unmodifiableSet(TEAMS.get(teamId).members);
        }
        return Set.of();
    }

    /**
     * Adds newMember to leaderOrMember's team in memory only, with no invite, limit or class_268
     * team change. Nothing reaches disk until a later saveToDisk, and it does nothing if
     * leaderOrMember has no team.
     */
    public static void addMemberToTeam(UUID leaderOrMember, UUID newMember) {
        if (leaderOrMember == null || newMember == null) {
            return;
        }
        String teamId = PLAYER_TEAM.get(leaderOrMember);
        if (teamId != null) {
            PartyTeam team = TEAMS.get(teamId);
            if (team != null) {
                team.members.add(newMember);
                PLAYER_TEAM.put(newMember, teamId);
            }
        }
    }

    /**
     * Drops invites the player received; invites other players received from this player's team
     * stay until they expire.
     */
    public static void onPlayerDisconnect(UUID uid) {
        PENDING_INVITES.remove(uid);
    }

    /**
     * For a player without a party this returns the solo_ id without recording it in PLAYER_TEAM,
     * so areAllies still treats that player as teamless. Either way the class_268 team is created
     * if needed and the player is added to it.
     */
    public static String getOrSetupPlayerTeam(class_3222 player) {
        UUID uid = player.method_5667();
        String teamId = PLAYER_TEAM.get(uid);
        if (teamId == null) {
            teamId = "solo_" + uid.toString().replace("-", "").substring(0, 8);
        }
        setupMinecraftTeam(player.method_51469(), teamId, player);
        return teamId;
    }

    /**
     * Gets or creates the class_268 team and reapplies the same three settings on every call, even
     * to an existing team, then adds each given player by method_5820.
     */
    public static void setupMinecraftTeam(class_3218 world, String teamName, class_3222... members) {
        class_2995 teamManager = world.method_8503().method_3845();
        class_268 team = teamManager.method_1153(teamName);
        if (team == null) {
            team = teamManager.method_1171(teamName);
        }
        team.method_1135(false);
        team.method_1143(true);
        team.method_1141(class_124.field_1060);
        for (class_3222 m : members) {
            teamManager.method_1172(m.method_5820(), team);
        }
    }

    private static void removePlayerFromMinecraftTeam(class_3218 world, String teamName, class_3222 player) {
        class_2995 teamManager = world.method_8503().method_3845();
        class_268 team = teamManager.method_1153(teamName);
        if (team != null) {
            teamManager.method_1157(player.method_5820(), team);
        }
    }

    private static void removeMinecraftTeam(class_3218 world, String teamName) {
        class_2995 teamManager = world.method_8503().method_3845();
        class_268 team = teamManager.method_1153(teamName);
        if (team != null) {
            teamManager.method_1191(team);
        }
    }

    /**
     * Moves every entry still in the player's solo_ team, such as entities added there earlier,
     * into newTeamName. The entry set is copied first because the moves change the set while it is
     * being read.
     */
    private static void updateMobsTeam(class_3222 player, String newTeamName) {
        class_268 team = player.method_5682().method_3845().method_1153(newTeamName);
        if (team == null) {
            return;
        }
        String oldTeamName = "solo_" + player.method_5667().toString().replace("-", "").substring(0, 8);
        class_268 oldTeam = player.method_5682().method_3845().method_1153(oldTeamName);
        if (oldTeam != null) {
            for (String member : new ArrayList<>(oldTeam.method_1204())) {
                player.method_5682().method_3845().method_1172(member, team);
            }
        }
    }

    /**
     * Moves loaded companions and hypnotized mobs owned by the player from fromTeam into toTeam.
     */
    private static void moveOwnedEntitiesToTeam(class_3222 player, String fromTeam, String toTeam) {
        UUID uid = player.method_5667();
        class_268 from = player.method_5682().method_3845().method_1153(fromTeam);
        if (from == null) {
            return;
        }
        for (class_3218 world : player.method_5682().method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                UUID owner = entity instanceof CompanionEntity comp ? comp.method_6139() : HypnosisHandler.getOwnerId(entity.method_5667());
                if (uid.equals(owner) && from.method_1204().contains(entity.method_5820())) {
                    addEntityToMinecraftTeam(world, toTeam, entity);
                }
            }
        }
    }

    /**
     * Makes sure the player has a team, creating an auto-named one where they are the leader; an
     * existing team is left as it is, whether or not they lead it.
     */
    public static void ensureLeader(class_3222 player) {
        if (!PLAYER_TEAM.containsKey(player.method_5667())) {
            createTeam(player, null);
        }
    }

    /**
     * Union of all party ids and each online player's id. It has a side effect: teamless online
     * players are put into their solo_ class_268 team by getOrSetupPlayerTeam.
     */
    public static List<String> getAllActiveTeamIds(MinecraftServer server) {
        Set<String> allTeams = new HashSet<>(TEAMS.keySet());
        for (class_3222 player : server.method_3760().method_14571()) {
            String tid = PLAYER_TEAM.get(player.method_5667());
            if (tid == null) {
                tid = getOrSetupPlayerTeam(player);
            }
            allTeams.add(tid);
        }
        return new ArrayList<>(allTeams);
    }

    /**
     * Unlike setupMinecraftTeam, the three settings are applied only when the team is created
     * here, so an existing team keeps whatever settings it has.
     */
    public static void addEntityToMinecraftTeam(class_3218 world, String teamName, class_1297 entity) {
        class_2995 teamManager = world.method_8503().method_3845();
        class_268 team = teamManager.method_1153(teamName);
        if (team == null) {
            team = teamManager.method_1171(teamName);
            team.method_1135(false);
            team.method_1143(true);
            team.method_1141(class_124.field_1060);
        }
        teamManager.method_1172(entity.method_5820(), team);
    }

    /**
     * Writes a full snapshot that replaces the saved maps instead of merging into them, so
     * removals in memory also vanish from the save. method_80 is then called on the state.
     */
    public static void saveToDisk(class_3218 sw) {
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(sw.method_8503());
        state.getSavedPlayerTeams().clear();
        state.getSavedPlayerTeams().putAll(PLAYER_TEAM);
        state.getSavedTeams().clear();
        for (PartyTeam team : TEAMS.values()) {
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", team.id);
            nbt.method_10582("leader", team.leader.toString());
            class_2499 members = new class_2499();
            for (UUID m : team.members) {
                members.add(class_2519.method_23256(m.toString()));
            }
            nbt.method_10566("members", members);
            state.getSavedTeams().add(nbt);
        }
        state.method_80();
    }

    /**
     * Replaces all in-memory party state with the saved copy. PLAYER_TEAM is restored as a whole
     * before the team records, so an id whose record fails to load is kept there as a dangling
     * mapping.
     */
    public static void loadFromDisk(MinecraftServer server) {
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(server);
        PLAYER_TEAM.clear();
        PLAYER_TEAM.putAll(state.getSavedPlayerTeams());
        TEAMS.clear();
        for (class_2487 nbt : state.getSavedTeams()) {
            // Any entry that throws, for example because a UUID string does not parse, is skipped
            // silently and the rest still load.
            try {
                String id = nbt.method_10558("id");
                UUID leader = UUID.fromString(nbt.method_10558("leader"));
                PartyTeam team = new PartyTeam(id, leader);
                // The constructor put the leader into members, so this clears it and rebuilds
                // membership only from the saved list.
                team.members.clear();
                class_2499 membersList = nbt.method_10554("members", 8);
                for (int i = 0; i < membersList.size(); i++) {
                    team.members.add(UUID.fromString(membersList.method_10608(i)));
                }
                TEAMS.put(id, team);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Creates or reuses JuggHunterTeam and JuggernautTeam and puts online players into them.
     * Hunters are checked first, so a player who is both a hunter and in JUGG_PLAYERS ends up in
     * the hunter team; everyone else keeps their current team.
     */
    public static void setupJuggernautHuntersTeam(MinecraftServer server) {
        class_2995 teamManager = server.method_3845();
        class_268 team = teamManager.method_1153("JuggHunterTeam");
        if (team == null) {
            team = teamManager.method_1171("JuggHunterTeam");
        }
        team.method_1135(false);
        team.method_1143(true);
        team.method_1141(class_124.field_1075);
        class_268 juggTeam = teamManager.method_1153("JuggernautTeam");
        if (juggTeam == null) {
            juggTeam = teamManager.method_1171("JuggernautTeam");
        }
        juggTeam.method_1135(false);
        juggTeam.method_1143(true);
        juggTeam.method_1141(class_124.field_1061);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (JuggernautEventManager.isHunter(player.method_5667())) {
                teamManager.method_1172(player.method_5820(), team);
                continue;
            }
            if (!JuggernautEventManager.JUGG_PLAYERS.contains(player.method_5667())) {
                continue;
            }
            teamManager.method_1172(player.method_5820(), juggTeam);
        }
        // Scans every loaded entity in every world and moves each companion to its owner's team,
        // but only when the owner resolves to a player object. Companions whose owner is not a
        // player are left alone.
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof CompanionEntity bot) {
                    class_1309 owner = bot.method_35057();
                    if (!(owner instanceof class_3222 playerOwner)) {
                        continue;
                    }
                    if (JuggernautEventManager.isHunter(playerOwner.method_5667())) {
                        teamManager.method_1172(bot.method_5820(), team);
                        continue;
                    }
                    if (!JuggernautEventManager.JUGG_PLAYERS.contains(playerOwner.method_5667())) {
                        continue;
                    }
                    teamManager.method_1172(bot.method_5820(), juggTeam);
                }
            }
        }
    }

    /**
     * Deletes both event teams, then puts every online player back into their party team, or into
     * their solo_ team if they have none. PLAYER_TEAM itself is never changed during the event, so
     * it still holds the original parties.
     */
    public static void restorePartiesAfterJuggernaut(MinecraftServer server) {
        class_2995 teamManager = server.method_3845();
        class_268 team = teamManager.method_1153("JuggHunterTeam");
        if (team != null) {
            teamManager.method_1191(team);
        }
        class_268 juggTeam = teamManager.method_1153("JuggernautTeam");
        if (juggTeam != null) {
            teamManager.method_1191(juggTeam);
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            String originalTeam = PLAYER_TEAM.get(player.method_5667());
            if (originalTeam != null) {
                setupMinecraftTeam((class_3218) player.method_37908(), originalTeam, player);
                continue;
            }
            getOrSetupPlayerTeam(player);
        }
        // Companions follow their owner's restored team and are skipped, as in setup, when the
        // owner is not a player object.
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof CompanionEntity bot) {
                    class_1309 owner = bot.method_35057();
                    if (!(owner instanceof class_3222 playerOwner)) {
                        continue;
                    }
                    String originalTeam = PLAYER_TEAM.get(playerOwner.method_5667());
                    if (originalTeam != null) {
                        addEntityToMinecraftTeam(world, originalTeam, bot);
                        continue;
                    }
                    addEntityToMinecraftTeam(world, getOrSetupPlayerTeam(playerOwner), bot);
                }
            }
        }
    }
}
