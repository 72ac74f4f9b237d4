/*
 * Drives event and world features through a running server: player commands go in with run(), time
 * moves with tick(), and results are checked through translation keys the player was told, game
 * rules, entities found in a world and block states. Helpers build what the tests need but the mod
 * does not supply. all() filters a world's entities, template() saves scratch blocks as a named
 * template, structure() registers a structure under an id, and generate() files a one-piece start
 * covering a box. Juggernaut tests clear the manager's static roster first, while TeamHandler's
 * state outlives a server restart. Each test works at its own coordinates under its own player
 * names.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.dallavio.battlemansion.BattleMansion;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.sound.ModSounds;
import net.dallavio.weapontu.handler.BlazeRuinHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.NetherArenaHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1604;
import net.minecraft.class_1632;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3499;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_7151;
import net.minecraft.class_7924;
import org.junit.jupiter.api.Test;

/** Events and the world: the juggernaut match (E6), teams (E7), the temple (E8) and the structures (E9-E11). */
class WorldEventsTest extends HostTest {

    /**
     * Looks up the server's world for the key field_25180; the arena tests generate their starts
     * there, teleport players into it and search it for bosses.
     */
    private class_3218 nether() {
        return server.method_3847(class_1937.field_25180);
    }

    /**
     * Walks every entity method_27909 yields, keeps those that are instances of type and pass
     * test, and casts only after the class check so the predicate gets the typed entity; no match
     * gives an empty list, which the juggernaut tests use to prove bots were removed.
     */
    private <T extends class_1297> List<T> all(class_3218 world, Class<T> type, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : world.method_27909()) {
            if (type.isInstance(e) && test.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /**
     * Joins through HostTest.join and then moves the player with yaw and pitch of zero, so a
     * test's structures, mobs and sanctuaries sit at coordinates no other test uses.
     */
    private class_3222 joinAt(String name, double x, double y, double z) {
        class_3222 p = join(name);
        p.method_5808(x, y, z, 0f, 0f);
        return p;
    }

    /**
     * Reads a boolean game rule of the test world; the juggernaut tests read field_19389 and
     * field_20638 during and after a match.
     */
    private boolean rule(class_1928.class_4313<class_1928.class_4310> key) {
        return world().method_8450().method_8355(key);
    }

    /**
     * A structure template as the game's structure files would hold it (the mod ships none): the given
     * blocks, saved from a scratch area of the world into the template manager under id.
     */
    private class_3499 template(class_3218 world, String id, class_2382 size, class_2338 scratch, Object... posAndBlock) {
        // posAndBlock alternates a relative position and a block, so i steps by two and callers
        // must pass complete pairs; each block goes in at scratch plus its offset, in its default
        // state.
        for (int i = 0; i < posAndBlock.length; i += 2) {
            world.method_8501(scratch.method_10081((class_2338) posAndBlock[i]), ((class_2248) posAndBlock[i + 1]).method_9564());
        }
        // Gets or creates the template under the weapontu namespace, so command code that later
        // loads that id finds these blocks.
        class_3499 template = world.method_14183().method_15091(class_2960.method_60655("weapontu", id));
        // Captures the box of size starting at scratch, with false for the entity flag and
        // field_10124 as the block the capture skips; e.g. the temple's box spans from
        // -90000,100,-90000 to -89996,102,-89996.
        template.method_15174(world, scratch, size, false, class_2246.field_10124);
        return template;
    }

    /** A structure of the worldgen registry (data-driven in the game; none ships here) under id. */
    private class_3195 structure(class_2960 id) {
        // The worldgen structure registry of the running server, the same one the locate and arena
        // commands can look ids up in.
        class_2378<class_3195> registry = server.method_30611().method_30530(class_7924.field_41246);
        // Registering only when the id is absent lets several tests ask for the same id on one
        // server and share the entry already there.
        if (!registry.method_10250(id)) {
            // The anonymous structure never offers a generation position (empty Optional) and
            // returns null for method_41618, so it is never placed by world generation and acts
            // only as the key that generate() files starts under.
            class_2378.method_10230(registry, id, new class_3195(new class_3195.class_7302(null)) {
                @Override
                protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
                    return Optional.empty();
                }

                @Override
                public class_7151<?> method_41618() {
                    return null;
                }
            });
        }
        // Returns whatever the registry holds under id, either the entry just registered or one
        // from an earlier call.
        return registry.method_10223(id);
    }

    /** A generated start of the structure covering box, as world generation leaves it in the world. */
    private class_3449 generate(class_3218 world, class_3195 structure, class_3341 box) {
        // One piece with a null type, index 0 and the given box; both overrides do nothing, so no
        // block is written and the box alone marks where the structure is.
        class_3443 piece = new class_3443(null, 0, box) {
            @Override
            protected void method_14943(class_6625 context, class_2487 nbt) {
            }

            @Override
            public void method_14931(class_5281 w, class_5138 accessor, class_2794 generator, class_5819 random,
                    class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
            }
        };
        // The start belongs to the chunk holding the box's method_22874 point, and its single
        // piece fixes the start's bounds to box.
        class_3449 start = new class_3449(structure, new class_1923(box.method_22874()), List.of(piece));
        // Files the start in the world's structure accessor, where handlers that watch for players
        // inside a structure and the locate or tp commands look for it.
        world.method_27056().addStart(start);
        return start;
    }

    // ---------------------------------------------------------------- E6 juggernaut

    // E6 juggernaut: a whole match, from addbot and start to its end restoring the game rules
    @Test
    void juggernautBotMatchRunsFromStartToThePlayersWinAndRestoresTheGameRules() {
        JuggernautEventManager.reset(); // no roster left over from another test of this JVM
        // The hunter is alone here, so one death, or one win, settles the match.
        class_3222 hunter = joinAt("WeJugg1", 10000, 64, 10000);
        tick(1); // the game has ticked before anyone types a command

        // One bot is enough to start; with it the start command reports an immediate start, whose
        // key carries the arguments 1 and an empty second one.
        run(hunter, "/weapontu juggernaut addbot 1");
        run(hunter, "/weapontu juggernaut start");
        // Keys are matched together with their formatted arguments in brackets, so the argument
        // list must match exactly too.
        assertTrue(wasTold(hunter, "message.weapontu.juggernaut.starting_immediately[1, ]"), () -> "told: " + told(hunter));
        assertTrue(wasTold(hunter, "message.weapontu.juggernaut.start"), () -> "told: " + told(hunter));
        // Both rules must be on while the match runs; the same two are checked off once its end
        // cleanup has run.
        assertTrue(rule(class_1928.field_19389) && rule(class_1928.field_20638));
        // The bot is found by its juggernaut_bot tag; get(0) throws if start spawned none, which
        // fails the test early.
        CompanionEntity jugg = all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).get(0);
        tick(20);
        jugg.method_5673(class_1304.field_6166, class_1799.field_8037); // drawn axolotl boots would revive it once

        // The loop ends as soon as the bot is dead, so at most four hits are dealt: three turned
        // away and the fourth lethal.
        for (int hit = 0; hit < 4 && jugg.method_5805(); hit++) { // a drawn Excalibur turns the first three hits
            // The damage source is attributed to the hunter, which is what lets the match credit
            // the players with the kill.
            jugg.method_5643(world().method_48963().method_48802(hunter), 100_000f);
        }
        assertTrue(wasTold(hunter, "message.weapontu.juggernaut.players_win"), () -> "told: " + told(hunter));
        // The end cleanup is delayed; 61 ticks is enough for it to restore the rules and remove
        // bots, as the next three checks require.
        tick(61);

        assertTrue(JuggernautEventManager.isIdle());
        assertFalse(rule(class_1928.field_19389) || rule(class_1928.field_20638));
        assertTrue(all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).isEmpty());
    }

    // E6 juggernaut: when the last hunter dies the juggernaut wins; the dead hunter watches until the end, then is back in survival and their party
    @Test
    void lastHunterDeathEndsTheMatchForTheJuggernautAndBringsTheHunterBack() {
        JuggernautEventManager.reset();
        class_3222 hunter = joinAt("WeJugg2", 11000, 64, 11000);
        tick(1);
        // The hunter is in a party of their own before the match, so the last check can see them
        // put back on it.
        run(hunter, "/wteam create WeJuggParty");
        run(hunter, "/weapontu juggernaut addbot 1");
        run(hunter, "/weapontu juggernaut start");
        // While the match runs the hunter is moved onto JuggHunterTeam, taken from the party.
        assertEquals("JuggHunterTeam", hunter.method_5781().method_1197());
        CompanionEntity jugg = all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).get(0);

        // Lethal damage attributed to the bot kills the only hunter, which ends the match in the
        // juggernaut's favour at once.
        hunter.method_5643(world().method_48963().method_48812(jugg), 100_000f);

        assertTrue(wasTold(hunter, "message.weapontu.juggernaut.juggernaut_wins"), () -> "told: " + told(hunter));
        // Until the delayed cleanup the dead hunter is kept in game mode field_9219; after 61
        // ticks they are back in survival (field_9215).
        assertEquals(class_1934.field_9219, hunter.gameModeStandin());
        tick(61);
        assertEquals(class_1934.field_9215, hunter.gameModeStandin());
        assertTrue(JuggernautEventManager.isIdle());
        assertEquals("WeJuggParty", hunter.method_5781().method_1197(), "back on the party's team");
    }

    // E6 juggernaut: a match started while the last one's end cleanup is pending keeps its bots, and the hunter who died in the last one plays again
    @Test
    void aMatchStartedRightAfterTheLastOneEndsKeepsItsBotsAndBringsTheDeadHunterBack() {
        JuggernautEventManager.reset();
        class_3222 hunter = joinAt("WeJugg3", 11500, 64, 11500);
        tick(1);
        run(hunter, "/weapontu juggernaut addbot 1");
        run(hunter, "/weapontu juggernaut start");
        CompanionEntity jugg = all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).get(0);
        hunter.method_5643(world().method_48963().method_48812(jugg), 100_000f);
        // respawn gives back a new player object, so the rest of the test uses back and not
        // hunter.
        class_3222 back = StandInHost.respawn(hunter, false);

        // The second match starts before the first one's 61-tick cleanup has run, so that cleanup
        // fires while the new match is live.
        run(back, "/weapontu juggernaut addbot 1");
        run(back, "/weapontu juggernaut start");
        // After the old cleanup time the new match must still be running, with its rule on and its
        // bot present, and the respawned hunter must be playing in survival.
        tick(61);

        assertFalse(JuggernautEventManager.isIdle());
        assertEquals(class_1934.field_9215, back.gameModeStandin());
        assertTrue(rule(class_1928.field_19389));
        assertFalse(all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).isEmpty());
    }

    // E6 juggernaut: a hunter who died and left before the match ended is back in survival when they join again
    @Test
    void aDeadHunterWhoLeftBeforeTheEndIsBackInSurvivalOnTheirReturn() {
        JuggernautEventManager.reset();
        class_3222 gone = joinAt("WeJugg4", 11600, 64, 11600);
        // A second hunter keeps the match going after the first death, so the first hunter can
        // respawn and leave mid-match.
        class_3222 last = joinAt("WeJugg5", 11602, 64, 11600);
        tick(1);
        run(last, "/weapontu juggernaut addbot 1");
        run(last, "/weapontu juggernaut start");
        CompanionEntity jugg = all(world(), CompanionEntity.class, b -> b.method_5752().contains("juggernaut_bot")).get(0);
        gone.method_5643(world().method_48963().method_48812(jugg), 100_000f);
        gone = StandInHost.respawn(gone, false);
        // gone is offline when the match ends, so the end cleanup cannot reach them directly.
        StandInHost.disconnect(gone);
        // The remaining hunter's death leaves no hunter alive, which ends the match for the
        // juggernaut.
        last.method_5643(world().method_48963().method_48812(jugg), 100_000f);
        assertTrue(wasTold(last, "message.weapontu.juggernaut.juggernaut_wins"), () -> "told: " + told(last));
        tick(61);

        // Rejoining after the cleanup must put the player back in survival (field_9215) even
        // though they missed the match end.
        StandInHost.rejoin(gone);
        assertEquals(class_1934.field_9215, gone.gameModeStandin());
    }

    // ---------------------------------------------------------------- E7 teams

    // E7 teams
    @Test
    void playersWhoJoinATeamByInviteAreAlliesAndCannotHurtEachOther() {
        class_3222 leader = joinAt("WeTeam1", 13000, 64, 13000);
        class_3222 friend = joinAt("WeTeam2", 13002, 64, 13000);

        run(leader, "/wteam create WeTeamAlpha");
        run(leader, "/wteam invite WeTeam2");
        // The invite message carries the inviter's name as both of its arguments.
        assertTrue(wasTold(friend, "message.weapontu.team.invite_received[WeTeam1, WeTeam1]"), () -> "told: " + told(friend));
        // accept names the player who sent the invite, not the team.
        run(friend, "/wteam accept WeTeam1");

        assertTrue(wasTold(friend, "message.weapontu.team.joined"), () -> "told: " + told(friend));
        assertTrue(wasTold(leader, "message.weapontu.team.member_joined[WeTeam2]"), () -> "told: " + told(leader));
        assertTrue(TeamHandler.areAllies(leader.method_5667(), friend.method_5667()));
        // Health is read before and after an attack by an ally; an unchanged value shows the hit
        // did no damage.
        float before = friend.method_6032();
        StandInHost.attack(leader, friend);
        assertEquals(before, friend.method_6032());
    }

    // E7 teams: who may invite whom, and accepting needs an invite
    @Test
    void teamInvitesAreRefusedForSelfMembersAndNonLeadersAndAcceptNeedsAnInvite() {
        class_3222 a = joinAt("WeTeam3", 13100, 64, 13100);
        class_3222 b = joinAt("WeTeam4", 13102, 64, 13100);
        class_3222 c = joinAt("WeTeam5", 13104, 64, 13100);

        // Inviting yourself is refused before any team is made.
        run(a, "/wteam invite WeTeam3");
        assertTrue(wasTold(a, "message.weapontu.team.invite_self"), () -> "told: " + told(a));
        // b accepts from a player who has no team yet, so the reply is that the team does not
        // exist.
        run(b, "/wteam accept WeTeam3");
        assertTrue(wasTold(b, "message.weapontu.team.team_not_exists"), () -> "told: " + told(b));
        run(a, "/wteam invite WeTeam4"); // a gets a team of their own on the way
        // The not-leader reply two lines on holds only if b is a member of a's team after this
        // line.
        run(b, "/allient accept WeTeam3");
        run(b, "/wteam invite WeTeam5");
        assertTrue(wasTold(b, "message.weapontu.team.invite_not_leader"), () -> "told: " + told(b));
        // c was never invited, so accepting is refused with no_invite; accepting from an unknown
        // name leaves c outside a's team.
        run(c, "/wteam accept WeTeam3");
        assertTrue(wasTold(c, "message.weapontu.team.no_invite"), () -> "told: " + told(c));
        run(c, "/wteam accept Nobody");
        assertFalse(TeamHandler.areAllies(a.method_5667(), c.method_5667()));

        // A member of a team cannot create another one.
        run(a, "/wteam create");
        assertTrue(wasTold(a, "message.weapontu.team.already_in_team_create"), () -> "told: " + told(a));
        // c now leads a team of their own, so a's invite to c is refused because the target
        // already has a team.
        run(c, "/wteam create WeTeamBeta");
        run(a, "/wteam invite WeTeam5");
        assertTrue(wasTold(a, "message.weapontu.team.target_has_team"), () -> "told: " + told(a));
    }

    // E7 teams: the limit of one tamed warden per team refuses a join that would bring two together
    @Test
    void joiningIsRefusedWhenTheTeamWouldHoldTwoHypnotizedWardens() {
        class_3222 a = joinAt("WeTeam6", 13200, 64, 13200);
        class_3222 b = joinAt("WeTeam7", 13210, 64, 13200);
        // Each player hypnotizes a warden spawned three blocks along z, checked by its TamedWarden
        // tag, so each brings one tamed warden to any team.
        for (class_3222 p : List.of(a, b)) {
            var warden = spawn(class_1299.field_38095, p.method_23317(), 64, p.method_23321() + 3);
            hold(p, ModItems.HYPNOSIS_STAFF);
            StandInHost.useItem(p, class_1268.field_5808);
            assertTrue(warden.method_5752().contains("TamedWarden"), () -> "told: " + told(p));
        }

        // a has no team yet; the invite creates one for a, and b's accept would bring a second
        // tamed warden into it, which the one-per-team limit refuses.
        run(a, "/wteam invite WeTeam7");
        run(b, "/wteam accept WeTeam6");

        assertTrue(wasTold(b, "message.weapontu.team.hypnosis_limit"), () -> "told: " + told(b));
        assertFalse(TeamHandler.areAllies(a.method_5667(), b.method_5667()));
    }

    // E7 teams: the leader leaving hands the team on; kick and transfer; teams survive a restart
    @Test
    void leaderLeavingHandsTheTeamOnAndTeamsSurviveARestart() {
        class_3222 a = joinAt("WeTeam8", 13300, 64, 13300);
        class_3222 b = joinAt("WeTeam9", 13302, 64, 13300);
        class_3222 c = joinAt("WeTeam10", 13304, 64, 13300);
        run(a, "/wteam create WeTeamGamma");
        // Both b and c are invited by a and accept, giving a three-member team led by a.
        for (class_3222 p : List.of(b, c)) {
            run(a, "/wteam invite " + p.method_5477().getString());
            run(p, "/wteam accept WeTeam8");
        }
        // Only the leader may kick, so b is refused until the transfer below makes b leader.
        run(b, "/wteam kick WeTeam10");
        assertTrue(wasTold(b, "message.weapontu.team.kick_not_leader"), () -> "told: " + told(b));
        run(a, "/wteam transfer WeTeam9");
        assertTrue(wasTold(b, "message.weapontu.team.become_leader"), () -> "told: " + told(b));
        // The new leader removes the old one; a is told they were kicked.
        run(b, "/wteam kick WeTeam8");
        assertTrue(wasTold(a, "message.weapontu.team.kicked"), () -> "told: " + told(a));

        // The server is stopped and a new one started; the old player objects are kept only for
        // their UUIDs.
        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();

        // These checks read team state reloaded after the restart: b and c still allied, a no
        // longer, and c still in WeTeamGamma.
        assertTrue(TeamHandler.areAllies(b.method_5667(), c.method_5667()));
        assertFalse(TeamHandler.areAllies(a.method_5667(), b.method_5667()));
        assertEquals("WeTeamGamma", TeamHandler.getPlayerTeamId(c.method_5667()));
    }

    // ---------------------------------------------------------------- E8 Buddhist temple

    private static final class_2338 TEMPLATE_SCRATCH = new class_2338(-90000, 100, -90000);

    /** weapontu:buddhist_temple: a 5x5 stone brick floor with a gold block in the middle, a 5x3x5 box. */
    private void templeTemplate() {
        // Built as alternating position and block entries for template(): 25 floor blocks at y 0,
        // then one block at the centre.
        List<Object> blocks = new ArrayList<>();
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                blocks.add(new class_2338(x, 0, z));
                blocks.add(class_2246.field_10056);
            }
        }
        // The centre block sits at 2,1,2, one layer above the floor; the template's third layer
        // holds nothing of its own.
        blocks.add(new class_2338(2, 1, 2));
        blocks.add(class_2246.field_10085);
        template(world(), "buddhist_temple", new class_2382(5, 3, 5), TEMPLATE_SCRATCH, blocks.toArray());
    }

    // E8 buddhist_temple
    @Test
    void spawnedTempleIsAPeaceSanctuarySyncedToTheClient() {
        class_3222 monk = joinAt("WeTemple1", 20000, 64, 20000);
        // The client is connected before the temple exists so that the sanctuary's ambient sound
        // reaches it on its next tick.
        class_310 client = StandInLauncher.connectClient(monk);
        templeTemplate();
        // The mob stands on the temple floor: the template's origin lands at the player's feet, so
        // the centre block at 2,1,2 appears at 20002,65,20002.
        var mob = spawn(class_1299.field_6117, 20003, 65, 20003);

        run(monk, "/weapontu structure temple spawn");

        assertTrue(wasTold(monk, "message.weapontu.structure.temple.spawned"), () -> "told: " + told(monk));
        assertEquals(class_2246.field_10085, world().method_8320(new class_2338(20002, 65, 20002)).method_26204());
        float before = mob.method_6032();
        // An attack inside the sanctuary leaves the mob's health unchanged and tells the attacker
        // about the peace sanctuary.
        StandInHost.attack(monk, mob);
        assertEquals(before, mob.method_6032());
        assertTrue(wasTold(monk, "message.weapontu.temple.peace_sanctuary"), () -> "told: " + told(monk));
        // One client tick delivers the synced state; the first sound the client records must be
        // the temple ambient.
        client.tick();
        assertEquals(ModSounds.TEMPLE_AMBIENT, client.field_1724.playedSoundsStandin.get(0).sound());
    }

    // E8 buddhist_temple: mobs inside drop their targets; survival players cannot break its blocks
    @Test
    void templeCalmsMobsInsideAndRefusesBlockBreaking() {
        class_3222 monk = joinAt("WeTemple2", 20200, 64, 20200);
        templeTemplate();
        run(monk, "/weapontu structure temple spawn");
        var mob = spawn(class_1299.field_6117, 20201, 65, 20201);
        // The mob is given the monk as its target, which the temple must clear within the two
        // ticks below.
        mob.method_5980(monk);
        // The break attempt is made in survival (field_9215), the mode whose block breaking the
        // temple refuses.
        monk.method_7336(class_1934.field_9215);

        tick(2);
        // 20200,64,20200 is the template's 0,0,0 floor block, so a refused break leaves it in
        // place and tells the monk no_break.
        boolean broken = StandInHost.breakBlock(monk, new class_2338(20200, 64, 20200));

        assertNull(mob.method_5968());
        assertFalse(broken);
        assertTrue(wasTold(monk, "message.weapontu.temple.no_break"), () -> "told: " + told(monk));
        assertEquals(class_2246.field_10056, world().method_8320(new class_2338(20200, 64, 20200)).method_26204());
    }

    // E8 buddhist_temple: repair puts back changed blocks (on command and every 1200 ticks); no temple near, not found
    @Test
    void templeRepairRestoresChangedBlocksOnCommandAndOnItsOwn() {
        class_3222 monk = joinAt("WeTemple3", 20400, 64, 20400);
        templeTemplate();
        run(monk, "/weapontu structure temple spawn");
        // a is the floor block at 1,0,1 and b the one at 3,0,3 of the placed temple.
        class_2338 a = new class_2338(20401, 64, 20401);
        class_2338 b = new class_2338(20403, 64, 20403);

        // One changed block gives a repair count of 1 in the reply's arguments.
        world().method_8501(a, class_2246.field_10124.method_9564());
        run(monk, "/weapontu structure temple repair");
        assertTrue(wasTold(monk, "message.weapontu.structure.temple.repaired[1]"), () -> "told: " + told(monk));
        assertEquals(class_2246.field_10056, world().method_8320(a).method_26204());

        world().method_8501(b, class_2246.field_10340.method_9564());
        // No command this time; only the temple's own repair, run every 1200 ticks, can put b
        // back.
        tick(1200);
        assertEquals(class_2246.field_10056, world().method_8320(b).method_26204());

        // Moved to -60000, far from any temple, the repair command finds none and replies
        // not_found.
        monk.method_5808(-60000, 64, -60000, 0f, 0f);
        run(monk, "/weapontu structure temple repair");
        assertTrue(wasTold(monk, "message.weapontu.structure.temple.not_found"), () -> "told: " + told(monk));
    }

    // ---------------------------------------------------------------- E9 arena and ruin bosses

    // E9 nether_arena
    @Test
    void enteringTheNetherArenaAwakensTheSlasherOnce() {
        // The player starts in the other world and is then teleported inside the generated arena
        // box.
        class_3222 p = joinAt("WeArena1", 0, 64, 0);
        generate(nether(), structure(NetherArenaHandler.ARENA_ID), new class_3341(30000, 40, 30000, 30040, 60, 30040));
        p.method_14251(nether(), 30010.5, 45, 30010.5, 0f, 0f);

        tick(20);
        List<SlasherBossEntity> bosses = all(nether(), SlasherBossEntity.class, e -> true);
        assertEquals(1, bosses.size());
        // The slasher appears at x 30020.5 and y 50.0, the midpoint of the box's x range
        // 30000..30040 and y range 40..60, plus half a block on x.
        assertEquals(30020.5, bosses.get(0).method_23317(), 0.001);
        assertEquals(50.0, bosses.get(0).method_23318(), 0.001);
        // Forty more ticks with the player still inside must not add a second boss, so the
        // awakening happens once.
        tick(40);

        assertEquals(1, all(nether(), SlasherBossEntity.class, e -> true).size());
        assertTrue(wasTold(p, "message.weapontu.arena.boss_awaken[WeArena1]"), () -> "told: " + told(p));
    }

    // E9 nether_arena: arena locate and tp find the generated arena from the overworld
    @Test
    void arenaLocateAndTpFindTheNetherArena() {
        class_3222 p = joinAt("WeArena2", 31000, 64, 31000);
        // Before any arena start exists, tp replies not_found.
        run(p, "/weapontu arena tp");
        assertTrue(wasTold(p, "message.weapontu.arena.not_found"), () -> "told: " + told(p));
        generate(nether(), structure(NetherArenaHandler.ARENA_ID), new class_3341(31100, 40, 31100, 31140, 60, 31140));

        run(p, "/weapontu arena tp");

        assertSame(nether(), p.method_51469());
        // x and z 31120 are the box's midpoints; y 53 is three above the middle of 40..60.
        assertTrue(wasTold(p, "message.weapontu.arena.tp[31120, 53, 31120]"), () -> "told: " + told(p));
    }

    // E9 blaze_ruin: entering the ruin wakes a cyclone beast on its floor, once
    @Test
    void enteringTheBlazeRuinWakesACycloneBeastOnce() {
        class_3222 p = joinAt("WeRuin1", 32010.5, 62, 32010.5);
        // A stone floor at y 60, the box's lowest layer, covering the whole ruin area under the
        // player.
        for (int x = 32000; x <= 32040; x++) {
            for (int z = 32000; z <= 32040; z++) world().method_8501(new class_2338(x, 60, z), class_2246.field_10340.method_9564());
        }
        generate(world(), structure(BlazeRuinHandler.RUIN_ID), new class_3341(32000, 60, 32000, 32040, 80, 32040));

        tick(20);
        List<CycloneBeastEntity> beasts = all(world(), CycloneBeastEntity.class, e -> true);
        assertEquals(1, beasts.size());
        // The beast stands at y 67.0, seven blocks over the floor layer at y 60.
        assertEquals(67.0, beasts.get(0).method_23318(), 0.001);
        tick(40);

        // Forty more ticks must not add a second beast.
        assertEquals(1, all(world(), CycloneBeastEntity.class, e -> true).size());
        assertTrue(wasTold(p, "message.weapontu.blaze_ruin.boss_awaken[WeRuin1]"), () -> "told: " + told(p));
    }

    // ---------------------------------------------------------------- E10 Battle Mansion

    // E10 battle_mansion
    @Test
    void mansionSpawnBuildsTheHouseWithItsChestsAndGuards() {
        class_3222 p = joinAt("WeMansion1", 40000, 64, 40000);

        run(p, "/weapontu structure mansion spawn");

        assertTrue(wasTold(p, "message.weapontu.structure.mansion.spawned"), () -> "told: " + told(p));
        int chests = 0, blocks = 0;
        // Scans a 21 by 30 by 21 volume around the player, x and z 39990..40010 and y 52..81,
        // counting every non-air block and every field_10034 block.
        for (int x = 39990; x < 40011; x++) {
            for (int y = 52; y < 82; y++) {
                for (int z = 39990; z < 40011; z++) {
                    var state = world().method_8320(new class_2338(x, y, z));
                    if (!state.method_26215()) blocks++;
                    if (state.method_27852(class_2246.field_10034)) chests++;
                }
            }
        }
        // Five field_10034 blocks, more than 2000 blocks in all, and four each of class_1632 and
        // class_1604; exactly one class_1632 has health 40.
        assertEquals(5, chests);
        assertTrue(blocks > 2000, "blocks " + blocks);
        assertEquals(4, all(world(), class_1632.class, e -> true).size());
        assertEquals(4, all(world(), class_1604.class, e -> true).size());
        assertEquals(1, all(world(), class_1632.class, e -> e.method_6032() == 40f).size(), "one elite butler");
    }

    // E10 battle_mansion: world generation places the mansion's start on flat land, and locate finds it
    @Test
    void mansionStructureStartsOnFlatLandAndIsLocated() {
        class_3222 p = joinAt("WeMansion2", 41000, 64, 41000);
        // Before any mansion start exists, locate replies not_found.
        run(p, "/weapontu structure mansion locate");
        assertTrue(wasTold(p, "message.weapontu.structure.mansion.not_found"), () -> "told: " + told(p));
        class_2378<class_3195> registry = server.method_30611().method_30530(class_7924.field_41246);
        // Unlike structure(), this registers the mod's own MansionStructure, so
        // createStructureStart runs its real placement code.
        if (!registry.method_10250(BattleMansion.MANSION_ID)) {
            class_2378.method_10230(registry, BattleMansion.MANSION_ID, new BattleMansion.MansionStructure(new class_3195.class_7302(null)));
        }
        class_3195 mansion = registry.method_10223(BattleMansion.MANSION_ID);
        class_1923 chunk = new class_1923(new class_2338(41100, 64, 41100));

        // The context passes the world's chunk generator, a fresh random and the chunk holding
        // 41100,64,41100, with null for two other fields.
        class_3449 start = mansion.createStructureStart(new class_3195.class_7149(world().method_14178().method_12129(),
                null, class_5819.method_43047(), chunk, null));
        // method_16657 must hold for the start built at that chunk before it is filed in the
        // world.
        assertTrue(start.method_16657());
        world().method_27056().addStart(start);
        run(p, "/weapontu structure mansion locate");

        // The locate reply carries the x and z of the start's method_22874 point, computed here
        // from the start's bounding box.
        class_2338 center = start.method_14969().method_22874();
        assertTrue(wasTold(p, "message.weapontu.structure.mansion.locate[" + center.method_10263() + ", " + center.method_10260() + "]"),
                () -> "told: " + told(p));
    }

    // ---------------------------------------------------------------- E11 custom structures, ice dungeon

    // E11 custom_structures
    @Test
    void customStructureSpawnPlacesItsTemplateCenteredOnThePlayer() {
        class_3222 p = joinAt("WeStruct1", 50000, 64, 50000);
        // A 5x3x5 template with field_10445 at opposite floor corners 0,0,0 and 4,0,4, field_10392
        // at floor centre 2,0,2, and field_10340 above it at 2,1,2.
        template(world(), "bastion_fortress", new class_2382(5, 3, 5), new class_2338(-91000, 100, -91000),
                new class_2338(0, 0, 0), class_2246.field_10445, new class_2338(4, 0, 4), class_2246.field_10445,
                new class_2338(2, 0, 2), class_2246.field_10392, new class_2338(2, 1, 2), class_2246.field_10340);

        run(p, "/weapontu structure bastion spawn");

        assertTrue(wasTold(p, "message.weapontu.structure.bastion_fortress.spawned[50000, 64, 50000]"), () -> "told: " + told(p));
        // The template is centred on the player: 0,0,0 lands at 49998,64,49998 and 4,0,4 at
        // 50002,64,50002, i.e. two blocks back on x and z at the player's y.
        assertEquals(class_2246.field_10445, world().method_8320(new class_2338(49998, 64, 49998)).method_26204());
        assertEquals(class_2246.field_10445, world().method_8320(new class_2338(50002, 64, 50002)).method_26204());
        assertEquals(class_2246.field_10392, world().method_8320(new class_2338(50000, 64, 50000)).method_26204());
        // The template holds field_10340 at 2,1,2, yet 50000,65,50000 is air after spawn, so the
        // spawn clears the space over the centre block.
        assertTrue(world().method_8320(new class_2338(50000, 65, 50000)).method_26215(), "headroom over the stair is cleared");
    }

    // E11 custom_structures: a structure with no template reports not found, by its alias too
    @Test
    void customStructureWithoutATemplateIsNotFound() {
        class_3222 p = joinAt("WeStruct2", 51000, 64, 51000);

        // Three lookups with no template: a direct name, castle placed after spawn, and locate
        // under another name.
        run(p, "/weapontu structure sea_lighthouse spawn");
        run(p, "/weapontu structure spawn castle");
        run(p, "/weapontu structure lau_dai_3_tang locate");

        assertTrue(wasTold(p, "message.weapontu.structure.sea_lighthouse.not_found"), () -> "told: " + told(p));
        // Exactly two lau_dai_3_tang not_found replies: one from the castle spawn and one from the
        // locate, so castle resolves to that structure.
        assertEquals(2, told(p).stream().filter(m -> m.equals("message.weapontu.structure.lau_dai_3_tang.not_found")).count(),
                () -> "told: " + told(p));
    }

    // E11 ice_dungeon: the dungeon template goes down at y 6 and a pit is carved from its roof to the surface
    @Test
    void iceDungeonIsPlacedDeepWithAPitDugUpToTheSurface() {
        class_3222 p = joinAt("WeIce1", 52000, 64, 52000);
        // A 61x24x61 template marked at 0,0,0 and at 30,23,30, its top centre.
        template(world(), "ice_dungeon", new class_2382(61, 24, 61), new class_2338(-92000, 100, -92000),
                new class_2338(0, 0, 0), class_2246.field_10225, new class_2338(30, 23, 30), class_2246.field_10225);
        // A stone column under the player from y 20 to 63 shows which layers the spawn carves and
        // which it leaves.
        for (int y = 20; y < 64; y++) world().method_8501(new class_2338(52000, y, 52000), class_2246.field_10340.method_9564());

        run(p, "/weapontu structure ice_dungeon spawn");

        assertTrue(wasTold(p, "message.weapontu.structure.ice_dungeon.spawned[52000, 64, 52000]"), () -> "told: " + told(p));
        // 0,0,0 lands at 51970,6,51970: the template is centred on the player in x and z (30 back)
        // and placed with its base at y 6.
        assertEquals(class_2246.field_10225, world().method_8320(new class_2338(51970, 6, 51970)).method_26204());
        // y 29 is 6 plus 23, the template's roof layer, now opened to air over the centre.
        assertTrue(world().method_8320(new class_2338(52000, 29, 52000)).method_26215(), "dungeon roof opened");
        assertTrue(world().method_8320(new class_2338(52000, 50, 52000)).method_26215(), "pit dug");
        // Stone at y 25, inside the dungeon's height below the roof, is left in place, so the pit
        // runs only from the roof up to the surface.
        assertEquals(class_2246.field_10340, world().method_8320(new class_2338(52000, 25, 52000)).method_26204());
    }
}
