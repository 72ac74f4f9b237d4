/*
 * Holds one server-wide record of mod state and turns it into a class_2487 tag and back. Event
 * flags, per-player crafting counts, cooldowns, unlocks, allies, team snapshots and stored
 * class_2487 entries live in instance fields. method_75 writes each field under a fixed string
 * key, and fromNbt rebuilds a fresh instance from those same keys. getServerState is the entry
 * point: it asks the server's state manager for the "weapontu_data" entry, passing the constructor
 * and fromNbt. Every setter and mutator calls method_80 after changing a field.
 */
package net.dallavio.weapontu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * One instance is shared per server through getServerState, so all callers read and change the
 * same collections.
 */
public class WeaponTuSavedData extends class_18 {
    
    /**
     * The four scalar fields start at 0 or false, and fromNbt keeps those defaults when the
     * matching key is absent.
     */
    private int juggEventId = 0;
    private boolean juggRunning = false;
    private int maxGauntletClones = 0;
    private boolean dragonEggToCrystal = false;

    public int getJuggEventId() { return juggEventId; }
    /**
     * Each scalar setter assigns the value and then calls method_80, even when the new value
     * equals the old one.
     */
    public void setJuggEventId(int id) { this.juggEventId = id; method_80(); }
    
    public boolean isJuggRunning() { return juggRunning; }
    public void setJuggRunning(boolean running) { this.juggRunning = running; method_80(); }

    public int getMaxGauntletClones() { return maxGauntletClones; }
    public void setMaxGauntletClones(int amount) { this.maxGauntletClones = amount; method_80(); }

    public boolean isDragonEggToCrystal() { return dragonEggToCrystal; }
    public void setDragonEggToCrystal(boolean val) { this.dragonEggToCrystal = val; method_80(); }

    /**
     * The collections below are final and are only ever cleared and refilled, so references handed
     * out by the getters stay valid across setter calls.
     */
    private final Set<String> craftedWeapons = new HashSet<>();
    /**
     * Keyed by player UUID, then by a string id, holding a long per entry.
     */
    private final Map<UUID, Map<String, Long>> remainingCooldowns = new HashMap<>();
    /**
     * Nested per player then per recipe id; entries are created lazily by
     * incrementPlayerCraftCount.
     */
    private final Map<UUID, Map<String, Integer>> playerCrafts = new HashMap<>();
    private final Map<UUID, List<UUID>> savedAllies = new HashMap<>();
    
    private final Set<UUID> juggPlayers = new HashSet<>();
    private final Set<UUID> deadPlayers = new HashSet<>();
    private final Set<UUID> eventHunters = new HashSet<>();

    /**
     * These getters return the live sets, so changes made through them skip the method_80 call
     * that the setters make.
     */
    public Set<UUID> getJuggPlayers() { return juggPlayers; }
    public Set<UUID> getDeadPlayers() { return deadPlayers; }
    public Set<UUID> getEventHunters() { return eventHunters; }

    /**
     * The setters clear the field and copy every element of the argument, so later changes to the
     * caller's set do not reach this object.
     */
    public void setJuggPlayers(Set<UUID> set) { juggPlayers.clear(); juggPlayers.addAll(set); method_80(); }
    public void setDeadPlayers(Set<UUID> set) { deadPlayers.clear(); deadPlayers.addAll(set); method_80(); }
    public void setEventHunters(Set<UUID> set) { eventHunters.clear(); eventHunters.addAll(set); method_80(); }

    /**
     * Has no setter; it is filled only by fromNbt or by mutating the returned map.
     */
    public Map<UUID, List<UUID>> getSavedAllies() { return savedAllies; }

    private final Map<UUID, Set<String>> unlockedKillEffects = new HashMap<>();
    private final Map<UUID, String> equippedKillEffects = new HashMap<>();

    public Map<UUID, Set<String>> getUnlockedKillEffects() { return unlockedKillEffects; }
    /**
     * The inner sets are copied one by one, so the caller's map and sets can change afterwards
     * without affecting stored unlocks.
     */
    public void setUnlockedKillEffects(Map<UUID, Set<String>> map) {
        unlockedKillEffects.clear();
        for (Map.Entry<UUID, Set<String>> entry : map.entrySet()) {
            unlockedKillEffects.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        method_80();
    }

    public Map<UUID, String> getEquippedKillEffects() { return equippedKillEffects; }
    /**
     * Only the map is copied here; method_75 later drops entries whose value is null or empty.
     */
    public void setEquippedKillEffects(Map<UUID, String> map) {
        equippedKillEffects.clear();
        equippedKillEffects.putAll(map);
        method_80();
    }

    private final Map<UUID, Set<String>> unlockedSkins = new HashMap<>();
    public Map<UUID, Set<String>> getUnlockedSkins() { return unlockedSkins; }
    /**
     * Copies each inner set in the same way as setUnlockedKillEffects.
     */
    public void setUnlockedSkins(Map<UUID, Set<String>> map) {
        unlockedSkins.clear();
        for (Map.Entry<UUID, Set<String>> entry : map.entrySet()) {
            unlockedSkins.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        method_80();
    }

    /**
     * Both team collections have no setters and are changed only through their getters or by
     * fromNbt.
     */
    private final Map<UUID, String> savedPlayerTeams = new HashMap<>();
    private final List<class_2487> savedTeams = new ArrayList<>();

    public Map<UUID, String> getSavedPlayerTeams() { return savedPlayerTeams; }
    public List<class_2487> getSavedTeams() { return savedTeams; }

    private final Set<UUID> ghostEntitiesToKill = new HashSet<>();
    public Set<UUID> getGhostEntitiesToKill() { return ghostEntitiesToKill; }
    /**
     * Replaces the whole set, then calls method_80 once.
     */
    public void setGhostEntitiesToKill(Set<UUID> set) {
        ghostEntitiesToKill.clear();
        ghostEntitiesToKill.addAll(set);
        method_80();
    }

    /**
     * Returns 0 when either the player or the recipe has no entry, because both lookups fall back
     * to a default.
     */
    public int getPlayerCraftCount(UUID uuid, String recipeId) {
        return playerCrafts.getOrDefault(uuid, Collections.emptyMap()).getOrDefault(recipeId, 0);
    }

    /**
     * computeIfAbsent creates the player's map on first use; merge then stores 1 for a new recipe
     * or adds 1 to the count, so three calls give 3.
     */
    public void incrementPlayerCraftCount(UUID uuid, String recipeId) {
        playerCrafts.computeIfAbsent(uuid, k -> new HashMap<>()).merge(recipeId, 1, Integer::sum);
        method_80();
    }

    public Map<UUID, Map<String, Long>> getRemainingCooldowns() { return remainingCooldowns; }

    /**
     * Copies each inner map so the stored cooldowns are independent of the caller's maps.
     */
    public void setRemainingCooldowns(Map<UUID, Map<String, Long>> cooldowns) {
        remainingCooldowns.clear();
        for (Map.Entry<UUID, Map<String, Long>> entry : cooldowns.entrySet()) {
            remainingCooldowns.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        method_80();
    }
    
    /**
     * Portal and jail entries are kept as class_2487 tags.
     */
    private final List<class_2487> savedPortals = new ArrayList<>();
    private final List<class_2487> savedJails = new ArrayList<>();
    public List<class_2487> getSavedPortals() { return savedPortals; }
    /**
     * Stores the method_10553 result of each element instead of the element itself.
     */
    public void setSavedPortals(List<class_2487> portals) {
        savedPortals.clear();
        for (class_2487 p : portals) savedPortals.add(p.method_10553());
        method_80();
    }

    private final Map<UUID, UUID> savedRavagers = new HashMap<>();
    public Map<UUID, UUID> getSavedRavagers() { return savedRavagers; }
    /**
     * The map is copied, but the UUID keys and values are the same objects.
     */
    public void setSavedRavagers(Map<UUID, UUID> ravagers) {
        savedRavagers.clear();
        savedRavagers.putAll(ravagers);
        method_80();
    }
    
    public List<class_2487> getSavedJails() { return savedJails; }
    /**
     * Works like setSavedPortals, storing method_10553 of each jail entry.
     */
    public void setSavedJails(List<class_2487> jails) {
        savedJails.clear();
        for (class_2487 j : jails) savedJails.add(j.method_10553());
        method_80();
    }

    /**
     * Maps a UUID to a class_2487 tag that is written and read back unchanged under that UUID's
     * string key.
     */
    private final Map<UUID, class_2487> pendingPossessionReturns = new HashMap<>();
    public Map<UUID, class_2487> getPendingPossessionReturns() { return pendingPossessionReturns; }
    /**
     * putAll stores the caller's class_2487 references as they are, unlike the portal and jail
     * setters.
     */
    public void setPendingPossessionReturns(Map<UUID, class_2487> map) {
        pendingPossessionReturns.clear();
        pendingPossessionReturns.putAll(map);
        method_80();
    }

    public boolean isWeaponCrafted(String itemId) { return craftedWeapons.contains(itemId); }
    /**
     * Set.add returns false for an id that is already present, so repeating an id does not call
     * method_80.
     */
    public void addCraftedWeapon(String itemId) { if (craftedWeapons.add(itemId)) method_80(); }
    
    /**
     * Writes every field into the given nbt and returns that same object; the keys here must match
     * the ones fromNbt checks.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10569("JuggEventId", juggEventId);
        nbt.method_10556("JuggRunning", juggRunning);

        // The crafted weapon ids are written as a list of class_2519 strings, in whatever order
        // the HashSet gives.
        class_2499 list = new class_2499();
        for (String id : craftedWeapons) list.add(class_2519.method_23256(id));
        nbt.method_10566("CraftedWeapons", list);
        
        // Cooldowns become a compound keyed by the player UUID string, each holding one long per
        // string id.
        class_2487 cooldownsNbt = new class_2487();
        for (Map.Entry<UUID, Map<String, Long>> playerEntry : remainingCooldowns.entrySet()) {
            class_2487 playerCooldowns = new class_2487();
            for (Map.Entry<String, Long> weaponEntry : playerEntry.getValue().entrySet()) {
                playerCooldowns.method_10544(weaponEntry.getKey(), weaponEntry.getValue());
            }
            cooldownsNbt.method_10566(playerEntry.getKey().toString(), playerCooldowns);
        }
        nbt.method_10566("RemainingCooldowns", cooldownsNbt);
        
        // The portal and jail tags are added to the list directly, without the method_10553 step
        // used for savedTeams below.
        class_2499 portalsList = new class_2499();
        for (class_2487 p : savedPortals) portalsList.add(p);
        nbt.method_10566("SavedPortals", portalsList);
        
        class_2499 jailsList = new class_2499();
        for (class_2487 j : savedJails) jailsList.add(j);
        nbt.method_10566("SavedJails", jailsList);

        // Both the key and the value UUID are written as strings; fromNbt parses both back.
        class_2487 ravagersNbt = new class_2487();
        for (Map.Entry<UUID, UUID> entry : savedRavagers.entrySet()) {
            ravagersNbt.method_10582(entry.getKey().toString(), entry.getValue().toString());
        }
        nbt.method_10566("SavedRavagers", ravagersNbt);
        
        // Each player's recipe counts become a nested compound of ints keyed by recipe id.
        class_2487 craftsNbt = new class_2487();
        for (Map.Entry<UUID, Map<String, Integer>> playerEntry : playerCrafts.entrySet()) {
            class_2487 playerCraftsNbt = new class_2487();
            for (Map.Entry<String, Integer> entry : playerEntry.getValue().entrySet()) {
                playerCraftsNbt.method_10569(entry.getKey(), entry.getValue());
            }
            craftsNbt.method_10566(playerEntry.getKey().toString(), playerCraftsNbt);
        }
        nbt.method_10566("PlayerCrafts", craftsNbt);
        
        // Ally lists keep their order, since each is written as a list of UUID strings in
        // sequence.
        class_2487 alliesNbt = new class_2487();
        for (Map.Entry<UUID, List<UUID>> playerEntry : savedAllies.entrySet()) {
            class_2499 allyList = new class_2499();
            for (UUID allyId : playerEntry.getValue()) allyList.add(class_2519.method_23256(allyId.toString()));
            alliesNbt.method_10566(playerEntry.getKey().toString(), allyList);
        }
        nbt.method_10566("SavedAllies", alliesNbt);
        
        // UUID sets are written as string lists; fromNbt parses them with UUID.fromString.
        class_2499 ghostList = new class_2499();
        for (UUID uid : ghostEntitiesToKill) ghostList.add(class_2519.method_23256(uid.toString()));
        nbt.method_10566("GhostEntitiesToKill", ghostList);

        // Team names are stored as strings under the player's UUID string.
        class_2487 playerTeamsNbt = new class_2487();
        for (Map.Entry<UUID, String> entry : savedPlayerTeams.entrySet()) playerTeamsNbt.method_10582(entry.getKey().toString(), entry.getValue());
        nbt.method_10566("SavedPlayerTeams", playerTeamsNbt);
        
        // Each team tag is added as its method_10553 result.
        class_2499 teamsList = new class_2499();
        for (class_2487 t : savedTeams) teamsList.add(t.method_10553());
        nbt.method_10566("SavedTeams", teamsList);
        
        // The three event sets share one format: a list of UUID strings.
        class_2499 jpList = new class_2499();
        for (UUID u : juggPlayers) jpList.add(class_2519.method_23256(u.toString()));
        nbt.method_10566("JuggPlayers", jpList);
        
        class_2499 dpList = new class_2499();
        for (UUID u : deadPlayers) dpList.add(class_2519.method_23256(u.toString()));
        nbt.method_10566("DeadPlayers", dpList);
        
        class_2499 ehList = new class_2499();
        for (UUID u : eventHunters) ehList.add(class_2519.method_23256(u.toString()));
        nbt.method_10566("EventHunters", ehList);
        
        // Each player's unlocked kill effects become a string list under the UUID key.
        class_2487 unlockedKeNbt = new class_2487();
        for (Map.Entry<UUID, Set<String>> entry : unlockedKillEffects.entrySet()) {
            class_2499 keList = new class_2499();
            for (String eff : entry.getValue()) keList.add(class_2519.method_23256(eff));
            unlockedKeNbt.method_10566(entry.getKey().toString(), keList);
        }
        nbt.method_10566("UnlockedKillEffects", unlockedKeNbt);

        class_2487 equippedKeNbt = new class_2487();
        for (Map.Entry<UUID, String> entry : equippedKillEffects.entrySet()) {
            // A null or empty equipped value is skipped, so after a reload that player has no
            // entry at all instead of an empty one.
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                equippedKeNbt.method_10582(entry.getKey().toString(), entry.getValue());
            }
        }
        nbt.method_10566("EquippedKillEffects", equippedKeNbt);
        
        class_2487 unlockedSkinsNbt = new class_2487();
        for (Map.Entry<UUID, Set<String>> entry : unlockedSkins.entrySet()) {
            class_2499 sList = new class_2499();
            for (String skinId : entry.getValue()) sList.add(class_2519.method_23256(skinId));
            unlockedSkinsNbt.method_10566(entry.getKey().toString(), sList);
        }
        nbt.method_10566("UnlockedSkins", unlockedSkinsNbt);

        // Each pending return tag is nested under its UUID string, unchanged.
        class_2487 pprNbt = new class_2487();
        for (Map.Entry<UUID, class_2487> entry : pendingPossessionReturns.entrySet()) {
            pprNbt.method_10566(entry.getKey().toString(), entry.getValue());
        }
        nbt.method_10566("PendingPossessionReturns", pprNbt);

        // These two scalars are written near the end, but fromNbt reads them first; order does not
        // matter because lookup is by key.
        nbt.method_10569("MaxGauntletClones", maxGauntletClones);
        nbt.method_10556("DragonEggToCrystal", dragonEggToCrystal);

        // Charges come from the static AquaStaffHandler.DATA_MAP, not from a field of this class,
        // so they are whatever that map holds at save time.
        class_2487 aquaNbt = new class_2487();
        for (Map.Entry<UUID, net.dallavio.weapontu.handler.AquaStaffHandler.PlayerAquaData> entry : net.dallavio.weapontu.handler.AquaStaffHandler.DATA_MAP.entrySet()) {
            // Only positive charges are written; a player with charge 0 has no key, and after
            // loading that player gets no data entry from this method.
            if (entry.getValue().charge > 0) {
                aquaNbt.method_10569(entry.getKey().toString(), entry.getValue().charge);
            }
        }
        nbt.method_10566("AquaStaffCharges", aquaNbt);

        // The same nbt passed in is returned, now holding every section.
        return nbt;
    }
    
    /**
     * Builds a new instance and fills each field only when its key exists, so keys missing from
     * older data leave the defaults in place.
     */
    public static WeaponTuSavedData fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        WeaponTuSavedData data = new WeaponTuSavedData();
        // The scalars are read without a try block, after each key's presence is checked.
        if (nbt.method_10545("JuggEventId")) data.juggEventId = nbt.method_10550("JuggEventId");
        if (nbt.method_10545("JuggRunning")) data.juggRunning = nbt.method_10577("JuggRunning");
        if (nbt.method_10545("MaxGauntletClones")) data.maxGauntletClones = nbt.method_10550("MaxGauntletClones");
        if (nbt.method_10545("DragonEggToCrystal")) data.dragonEggToCrystal = nbt.method_10577("DragonEggToCrystal");
        
        // The 8 requests lists whose entries were written as class_2519 strings; 10, used below,
        // requests lists of class_2487 tags.
        if (nbt.method_10545("CraftedWeapons")) {
            class_2499 list = nbt.method_10554("CraftedWeapons", 8);
            for (int i = 0; i < list.size(); i++) data.craftedWeapons.add(list.method_10608(i));
        }
        
        // The try surrounds the whole section, so one bad UUID key stops the loop; players read
        // before the failure stay loaded and the rest are dropped.
        if (nbt.method_10545("RemainingCooldowns")) {
            try {
                class_2487 cooldownsNbt = nbt.method_10562("RemainingCooldowns");
                for (String playerId : cooldownsNbt.method_10541()) {
                    class_2487 playerCooldowns = cooldownsNbt.method_10562(playerId);
                    Map<String, Long> map = new HashMap<>();
                    for (String weaponId : playerCooldowns.method_10541()) {
                        map.put(weaponId, playerCooldowns.method_10537(weaponId));
                    }
                    data.remainingCooldowns.put(UUID.fromString(playerId), map);
                }
            } catch (Exception ignored) {}
        }
        
        // Portal and jail tags are taken from the list as they are and added directly.
        if (nbt.method_10545("SavedPortals")) {
            try {
                class_2499 portalsList = nbt.method_10554("SavedPortals", 10);
                for (int i = 0; i < portalsList.size(); i++) data.savedPortals.add(portalsList.method_10602(i));
            } catch (Exception ignored) {}
        }
        
        if (nbt.method_10545("SavedJails")) {
            try {
                class_2499 jailsList = nbt.method_10554("SavedJails", 10);
                for (int i = 0; i < jailsList.size(); i++) data.savedJails.add(jailsList.method_10602(i));
            } catch (Exception ignored) {}
        }

        // Both UUIDs must parse; a bad key or value ends this section early, like the cooldown
        // section.
        if (nbt.method_10545("SavedRavagers")) {
            try {
                class_2487 ravagersNbt = nbt.method_10562("SavedRavagers");
                for (String key : ravagersNbt.method_10541()) {
                    data.savedRavagers.put(UUID.fromString(key), UUID.fromString(ravagersNbt.method_10558(key)));
                }
            } catch (Exception ignored) {}
        }
        
        if (nbt.method_10545("PlayerCrafts")) {
            try {
                class_2487 craftsNbt = nbt.method_10562("PlayerCrafts");
                for (String playerId : craftsNbt.method_10541()) {
                    class_2487 playerCraftsNbt = craftsNbt.method_10562(playerId);
                    Map<String, Integer> map = new HashMap<>();
                    for (String recipeId : playerCraftsNbt.method_10541()) {
                        map.put(recipeId, playerCraftsNbt.method_10550(recipeId));
                    }
                    data.playerCrafts.put(UUID.fromString(playerId), map);
                }
            } catch (Exception ignored) {}
        }
        
        // Each ally list is rebuilt in its stored order; one bad UUID drops that player and every
        // later one.
        if (nbt.method_10545("SavedAllies")) {
            try {
                class_2487 alliesNbt = nbt.method_10562("SavedAllies");
                for (String playerId : alliesNbt.method_10541()) {
                    class_2499 allyList = alliesNbt.method_10554(playerId, 8);
                    List<UUID> uuids = new ArrayList<>();
                    for (int i = 0; i < allyList.size(); i++) uuids.add(UUID.fromString(allyList.method_10608(i)));
                    data.savedAllies.put(UUID.fromString(playerId), uuids);
                }
            } catch (Exception ignored) {}
        }
        
        // Here the try is inside the loop, so a bad UUID string skips only that one entry.
        if (nbt.method_10545("GhostEntitiesToKill")) {
            class_2499 ghostList = nbt.method_10554("GhostEntitiesToKill", 8);
            for (int i = 0; i < ghostList.size(); i++) {
                try { data.ghostEntitiesToKill.add(UUID.fromString(ghostList.method_10608(i))); } catch (Exception ignored) {}
            }
        }

        // Team names are read as strings under each parsed player UUID.
        if (nbt.method_10545("SavedPlayerTeams")) {
            try {
                class_2487 ptNbt = nbt.method_10562("SavedPlayerTeams");
                for (String key : ptNbt.method_10541()) data.savedPlayerTeams.put(UUID.fromString(key), ptNbt.method_10558(key));
            } catch (Exception ignored) {}
        }
        
        // Team tags are read from a list of class_2487 entries.
        if (nbt.method_10545("SavedTeams")) {
            try {
                class_2499 tList = nbt.method_10554("SavedTeams", 10);
                for (int i = 0; i < tList.size(); i++) data.savedTeams.add(tList.method_10602(i));
            } catch (Exception ignored) {}
        }
        
        // The three event sets parse each entry on its own, so one malformed string does not lose
        // the others.
        if (nbt.method_10545("JuggPlayers")) {
            class_2499 list = nbt.method_10554("JuggPlayers", 8);
            for (int i = 0; i < list.size(); i++) {
                try { data.juggPlayers.add(UUID.fromString(list.method_10608(i))); } catch (Exception ignored) {}
            }
        }
        
        if (nbt.method_10545("DeadPlayers")) {
            class_2499 list = nbt.method_10554("DeadPlayers", 8);
            for (int i = 0; i < list.size(); i++) {
                try { data.deadPlayers.add(UUID.fromString(list.method_10608(i))); } catch (Exception ignored) {}
            }
        }
        
        if (nbt.method_10545("EventHunters")) {
            class_2499 list = nbt.method_10554("EventHunters", 8);
            for (int i = 0; i < list.size(); i++) {
                try { data.eventHunters.add(UUID.fromString(list.method_10608(i))); } catch (Exception ignored) {}
            }
        }
        
        // Unlocks are rebuilt into new HashSets, so duplicate strings in the list collapse into
        // one entry.
        if (nbt.method_10545("UnlockedKillEffects")) {
            try {
                class_2487 uKeNbt = nbt.method_10562("UnlockedKillEffects");
                for (String key : uKeNbt.method_10541()) {
                    class_2499 list = uKeNbt.method_10554(key, 8);
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < list.size(); i++) set.add(list.method_10608(i));
                    data.unlockedKillEffects.put(UUID.fromString(key), set);
                }
            } catch (Exception ignored) {}
        }
        
        // Only non-empty values were written, so each loaded entry has an equipped effect id.
        if (nbt.method_10545("EquippedKillEffects")) {
            try {
                class_2487 eKeNbt = nbt.method_10562("EquippedKillEffects");
                for (String key : eKeNbt.method_10541()) {
                    data.equippedKillEffects.put(UUID.fromString(key), eKeNbt.method_10558(key));
                }
            } catch (Exception ignored) {}
        }
        
        if (nbt.method_10545("UnlockedSkins")) {
            try {
                class_2487 uSkinsNbt = nbt.method_10562("UnlockedSkins");
                for (String key : uSkinsNbt.method_10541()) {
                    class_2499 list = uSkinsNbt.method_10554(key, 8);
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < list.size(); i++) set.add(list.method_10608(i));
                    data.unlockedSkins.put(UUID.fromString(key), set);
                }
            } catch (Exception ignored) {}
        }

        // Each nested tag is stored under its parsed UUID as read.
        if (nbt.method_10545("PendingPossessionReturns")) {
            try {
                class_2487 pprNbt = nbt.method_10562("PendingPossessionReturns");
                for (String key : pprNbt.method_10541()) {
                    data.pendingPossessionReturns.put(UUID.fromString(key), pprNbt.method_10562(key));
                }
            } catch (Exception ignored) {}
        }

        // Loading has a side effect outside the returned object: it writes charges into
        // AquaStaffHandler's static data.
        if (nbt.method_10545("AquaStaffCharges")) {
            try {
                class_2487 aquaNbt = nbt.method_10562("AquaStaffCharges");
                for (String key : aquaNbt.method_10541()) {
                    java.util.UUID pid = java.util.UUID.fromString(key);
                    int charge = aquaNbt.method_10550(key);
                    // getOrCreateData creates the player's entry if none exists; both charge and
                    // rawCharge receive the saved value, since method_75 stores only charge.
                    net.dallavio.weapontu.handler.AquaStaffHandler.PlayerAquaData pData = net.dallavio.weapontu.handler.AquaStaffHandler.getOrCreateData(pid);
                    pData.charge = charge;
                    pData.rawCharge = charge;
                }
            } catch (Exception ignored) {}
        }

        // The returned instance holds every section that parsed; a failed section is left partly
        // or fully empty with no error raised.
        return data;
    }
    
    /**
     * Call this on the server to get the shared instance; all mod code that reads or changes this
     * state should go through it.
     */
    public static WeaponTuSavedData getServerState(MinecraftServer server) {
        class_26 stateManager = server.method_30002().method_17983();
        // The constructor supplies an empty instance when nothing is stored and fromNbt is used
        // when data exists; the result is cast to this class.
        return (WeaponTuSavedData) stateManager.method_17924(new class_18.class_8645(WeaponTuSavedData::new, WeaponTuSavedData::fromNbt, null), "weapontu_data");
    }
}
