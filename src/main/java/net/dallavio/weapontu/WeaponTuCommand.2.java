/*
 * Implements the handlers behind the mod's commands: resetting a player's weapon cooldowns across
 * every weapon handler, rerolling a player's stone-age soulbound weapon, toggling three global
 * WeaponTuState flags, opening list GUIs, printing team membership, and the cd subtree that reads
 * and edits per-mode cooldown lengths through WeaponCooldownManager. Each handler takes the
 * brigadier CommandContext and reads its class_2168 source. It returns 1 on success or 0 on
 * refusal, following brigadier's int result convention. Both cooldown-reset entry points funnel
 * into doResetCd, the single place where every handler's per-player state is cleared.
 */
package net.dallavio.weapontu;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.dallavio.weapontu.gui.CraftPermissionListGuiHandler;
import net.dallavio.weapontu.gui.SnifferWeaponListGuiHandler;
import net.dallavio.weapontu.gui.SoulboundListGuiHandler;
import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.dallavio.weapontu.handler.BloodRainHandler;
import net.dallavio.weapontu.handler.CycloneCrossbowHandler;
import net.dallavio.weapontu.handler.DragonflameHandler;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.EvokerWandHandler;
import net.dallavio.weapontu.handler.FlyingSwordsHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.KurumiHandler;
import net.dallavio.weapontu.handler.LichStaffHandler;
import net.dallavio.weapontu.handler.LotusSanctuaryEffect;
import net.dallavio.weapontu.handler.MagmaCannonHandler;
import net.dallavio.weapontu.handler.ShadowBladeHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static handlers and no state of its own; everything a command changes lives in
 * WeaponTuState, WeaponCraftState, WeaponCooldownManager or the handler classes.
 */
public final class WeaponTuCommand {

    private static int resetCdSelf(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Only a class_3222 source can reset its own cooldowns; any other source gets message key
        // 153 and result 0 before any state is touched.
        if (!(src.method_9228() instanceof class_3222 p)) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.153"));
            return 0;
        }
        boolean isAdmin    = src.method_9259(2);
        boolean isCreative = p.method_7337();
        // Either condition is enough, so a creative player without the method_9259(2) level may
        // still reset their own cooldowns.
        if (!isAdmin && !isCreative) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
            return 0;
        }
        doResetCd(p);
        // The success line uses the caller's own name, and false is passed as the second
        // method_9226 argument, unlike the targeted variant below.
        src.method_9226(() -> class_2561.method_43469("message.weapontu.weapontucommand.resetcd_success", new Object[]{p.method_5477().getString()}), false);
        return 1;
    }

    private static int resetCdTarget(CommandContext<class_2168> ctx, class_3222 target) {
        class_2168 src = ctx.getSource();
        String targetName = target.method_5477().getString();
        // The target is notified twice: doResetCd already sends key 157 to them, and this method
        // adds key 155 afterwards.
        doResetCd(target);
        src.method_9226(() -> class_2561.method_43469("message.weapontu.weapontucommand.resetcd_success", new Object[]{targetName}), true);
        target.method_7353(class_2561.method_43471("message.weapontu.weapontucommand.155"), false);
        return 1;
    }

    private static int rerollWeaponTarget(CommandContext<class_2168> ctx, class_3222 target) {
        class_2168 src = ctx.getSource();
        String targetName = target.method_5477().getString();
        // Xóa vũ khí linh hồn
        for (int i = 0; i < target.method_31548().method_5439(); i++) {
            class_1799 stack = target.method_31548().method_5438(i);
            if (!stack.method_7960() && WeaponTuState.isSoulbound(stack)) target.method_31548().method_5447(i, class_1799.field_8037);
        }
        // Xóa trạng thái craft __stone_age_reward__ → được roll lại lần sau
        WeaponCraftState st = WeaponCraftState.get(target.method_51469());
        // This must run before onPlayerJoin: with the reward marker still set, the join logic
        // would treat the player as already rewarded and the reroll would give nothing.
        st.unmarkCrafted(target.method_5845(), "__stone_age_reward__");
        // Roll ngay luôn
        StoneAgeHandler.onPlayerJoin(target);
        src.method_9226(() -> class_2561.method_43469("message.weapontu.reroll.admin_success", new Object[]{targetName}), true);
        target.method_7353(class_2561.method_43471("message.weapontu.reroll.target_notify"), false);
        return 1;
    }

    private static int toggleMaxHealthHoplite(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // The flag is flipped before method_80 is called on the WeaponCraftState, so that call
        // sees the new value; the loop below then brings every online player's attribute in line
        // with it.
        WeaponTuState.maxHealthHopliteEnabled = !WeaponTuState.maxHealthHopliteEnabled;
        boolean enabled = WeaponTuState.maxHealthHopliteEnabled;
        WeaponCraftState.get(src.method_9211().method_30002()).method_80();

        // Cập nhật Modifier cho tất cả online players
        MinecraftServer server = src.method_9211();
        for (class_3222 p : server.method_3760().method_14571()) {
            class_1324 attr = p.method_5996(class_5134.field_23716);
            if (attr != null) {
                // The same identifier is used for adding, finding and removing the modifier, so
                // each player holds at most one such bonus.
                class_2960 id = class_2960.method_60655("weapontu", "hoplite_health");
                boolean hasMod = attr.method_6199(id) != null;

                // Migration: +20 baked into the base value is moved into the modifier
                if (attr.method_6201() >= 40.0 && !hasMod) {
                    attr.method_6192(attr.method_6201() - 20.0);
                    attr.method_26837(new class_1322(id, 20.0, class_1322.class_1323.field_6328));
                    hasMod = true;
                }

                if (enabled) {
                    // The bonus is added only when it is missing, so toggling on twice never
                    // stacks it; the method_6032 value is raised by the same 20 so the new
                    // capacity is filled rather than left empty.
                    if (!hasMod) {
                        attr.method_26837(new class_1322(id, 20.0, class_1322.class_1323.field_6328));
                        p.method_6033(p.method_6032() + 20.0f);
                    }
                } else {
                    if (hasMod) {
                        attr.method_6200(id);
                        // After the modifier is removed, the method_6032 value is clamped down to
                        // the attribute's new method_6194 value, so a player at 38 with a
                        // recomputed value of 20 is set to 20; a lower value is left unchanged.
                        if (p.method_6032() > (float) attr.method_6194()) {
                            p.method_6033((float) attr.method_6194());
                        }
                    }
                }
            }
        }

        // The key is picked after the loop from the captured boolean, so the message always
        // matches the state that was just applied.
        String msgKey = enabled ? "command.weapontu.toggle_health_hoplite.on" : "command.weapontu.toggle_health_hoplite.off";
        src.method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int toggleDamageIndicator(CommandContext<class_2168> ctx) {
        // This flip has no per-player effect here; like the other toggles it only changes the
        // static flag and then calls method_80 on the WeaponCraftState.
        WeaponTuState.rangedDamageIndicatorEnabled = !WeaponTuState.rangedDamageIndicatorEnabled;
        boolean enabled = WeaponTuState.rangedDamageIndicatorEnabled;
        WeaponCraftState.get(ctx.getSource().method_9211().method_30002()).method_80();
        
        String msgKey = enabled ? "command.weapontu.toggle_damage_indicator.on" : "command.weapontu.toggle_damage_indicator.off";
        ctx.getSource().method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int toggleMultipleCrafts(CommandContext<class_2168> ctx) {
        // Same pattern as the other toggles: flip the static field, call method_80 on the
        // WeaponCraftState, then report the new value.
        WeaponTuState.multipleCraftsEnabled = !WeaponTuState.multipleCraftsEnabled;
        boolean enabled = WeaponTuState.multipleCraftsEnabled;
        class_2168 src = ctx.getSource();
        WeaponCraftState.get(src.method_9211().method_30002()).method_80();
        String msgKey = enabled ? "command.weapontu.toggle_multiple_crafts.on" : "command.weapontu.toggle_multiple_crafts.off";
        src.method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int openSoulboundListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Each GUI command needs a class_3222 source; any other source gets the player_only
        // message and result 0.
        if (src.method_9228() instanceof class_3222 player) {
            SoulboundListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int openSnifferListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_9228() instanceof class_3222 player) {
            SnifferWeaponListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int openCraftPermissionListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_9228() instanceof class_3222 player) {
            CraftPermissionListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int teamInfo(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // A non-player source returns 0 with no message, even if it would pass the method_9259(2)
        // check below.
        if (!(src.method_9228() instanceof class_3222 player)) return 0;

        // Admin sử dụng teamInfo -> Hiện ra toàn bộ teams
        if (src.method_9259(2)) {
            List<String> acts = TeamHandler.getAllActiveTeamIds(src.method_9211());
            src.method_9226(() -> class_2561.method_43471("message.weapontu.team.admin_list_all"), false);
            for (String tid : acts) {
                // Team ids that start with "solo_" are left out of the admin listing, so only
                // shared teams are printed.
                if (tid.startsWith("solo_")) continue; // Bỏ qua các đội solo cho sạch
                src.method_9226(() -> class_2561.method_43470("§e- " + tid), false);
            }
            src.method_9226(() -> class_2561.method_43471("message.weapontu.team.admin_info_help"), false);
            return 1;
        }

        // Người chơi thường
        UUID uid = player.method_5667();
        Set<UUID> members = TeamHandler.getTeamMembers(uid);
        // Nếu team chỉ có 1 người (là chính bạn) hoặc trống
        if (members.isEmpty() || (members.size() == 1 && members.contains(uid))) {
            src.method_9226(() -> class_2561.method_43471("message.weapontu.weapontucommand.156"), false);
            return 1;
        }

        src.method_9226(() -> class_2561.method_43471("message.weapontu.team.member_list"), false);
        for (UUID m : members) {
            // Lấy tên thành viên (thử lấy từ OnlinePlayer hoặc GameProfile)
            String name = m.toString().substring(0, 8);
            class_3222 online = src.method_9211().method_3760().method_14602(m);
            if (online != null) {
                name = online.method_5477().getString();
            } else {
                Optional<GameProfile> profile = src.method_9211().method_3793().method_14512(m);
                if (profile.isPresent()) {
                    name = profile.get().getName();
                }
            }
            
            // The lambdas passed to method_9226 need an effectively final value, and name is
            // reassigned above, so it is copied first.
            final String finalName = name;
            boolean isSelf = m.equals(uid);
            if (isSelf) {
                src.method_9226(() -> class_2561.method_43469("message.weapontu.team.member_self", new Object[]{finalName}), false);
            } else {
                src.method_9226(() -> class_2561.method_43470("§e" + finalName), false);
            }
            
            // Hiển thị quái đã thuần hóa
            List<String> mobs = HypnosisHandler.getTamedMobNamesFormatted(src.method_9211().method_30002(), m);
            if (!mobs.isEmpty()) {
                String mobList = String.join(", ", mobs);
                src.method_9226(() -> class_2561.method_43470(" §7- " + mobList), false);
            }
        }
        return 1;
    }

    private static int teamInfoAdmin(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Unlike the cd subtree, this permission check is done inside the handler, so a caller
        // that fails it still reaches this point and gets key 154.
        if (!src.method_9259(2)) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
            return 0;
        }

        String targetTeamName = StringArgumentType.getString(ctx, "teamName");
        
        // Kiểm tra xem team này có tồn tại không (trong danh sách active teams)
        List<String> acts = TeamHandler.getAllActiveTeamIds(src.method_9211());
        // The team name must exactly match an id returned by getAllActiveTeamIds; an unknown name
        // gets team_not_exists and result 0.
        if (!acts.contains(targetTeamName)) {
            src.method_9213(class_2561.method_43471("message.weapontu.team.team_not_exists"));
            return 0;
        }

        // This empty set is always replaced by one of the two lookups below; it only gives the
        // variable a starting value.
        Set<UUID> members = new HashSet<>();
        // Thử lấy uuid của 1 người online bất kỳ trong team này để dùng getTeamMembers (vì getTeamMembers cần UUID player)
        UUID anon = null;
        for (class_3222 p : src.method_9211().method_3760().method_14571()) {
            // Each online player's team id comes from TeamHandler.getOrSetupPlayerTeam, and the
            // first match supplies a UUID for getTeamMembers.
            if (targetTeamName.equals(TeamHandler.getOrSetupPlayerTeam(p))) {
                anon = p.method_5667();
                break;
            }
        }

        if (anon != null) {
            members = TeamHandler.getTeamMembers(anon);
        } else {
            // When no online player belongs to the team, the members are looked up by the team id
            // itself.
            members = TeamHandler.getTeamMembersById(targetTeamName);
        }

        src.method_9226(() -> class_2561.method_43469("message.weapontu.team.admin_list_members", new Object[]{targetTeamName}), false);
        for (UUID m : members) {
            // Members are named the same way as in teamInfo: UUID prefix first, then the online
            // name, then the profile name.
            String name = m.toString().substring(0, 8);
            class_3222 online = src.method_9211().method_3760().method_14602(m);
            if (online != null) name = online.method_5477().getString();
            else {
                Optional<GameProfile> profile = src.method_9211().method_3793().method_14512(m);
                if (profile.isPresent()) name = profile.get().getName();
            }
            final String finalName = name;
            src.method_9226(() -> class_2561.method_43470("§e- " + finalName), false);
            
            // Hiển thị quái đã thuần hóa
            List<String> mobs = HypnosisHandler.getTamedMobNamesFormatted(src.method_9211().method_30002(), m);
            if (!mobs.isEmpty()) {
                String mobList = String.join(", ", mobs);
                src.method_9226(() -> class_2561.method_43470("   §7- " + mobList), false);
            }
        }
        return 1;
    }

    // ── Helper ───────────────────────────────────────────────────────────────

    private static void doResetCd(class_3222 p) {
        UUID uid = p.method_5667();
        // The map is cleared in place instead of being removed, so the player keeps their entry in
        // COOLDOWNS, only empty; a player with no entry skips this and the removals below.
        Map<WeaponKind, Long> cdMap = WeaponTuState.COOLDOWNS.get(uid);
        if (cdMap != null) cdMap.clear();
        KurumiHandler.resetCooldowns(uid);
        // Every item from getWeaponTuItems gets a method_7906 call with 0.
        for (class_1792 item : getWeaponTuItems()) p.method_7357().method_7906(item, 0);
        // The invisibility is ended only when the UUID is in INVIS_ACTIVE, so endInvis is never
        // called for a player who is not invisible.
        if (ShadowBladeHandler.INVIS_ACTIVE.contains(uid)) ShadowBladeHandler.endInvis(p, uid);
        ElderEyeOfPossessionHandler.resetCooldown(uid);
        // Each handler resets its own per-player state; some take the player and some only the
        // UUID, as their signatures require.
        FreezingChakramHandler.reset(p);
        MagmaCannonHandler.reset(p);
        LichStaffHandler.reset(p);
        DragonflameHandler.reset(p);
        BloodRainHandler.reset(uid);
        CycloneCrossbowHandler.reset(uid);
        FlyingSwordsHandler.reset(uid);
        IceCastleDomainHandler.reset(p);
        EvokerWandHandler.reset(p);
        CompassionLotusItem.reset(uid);
        LotusSanctuaryEffect.cleanup(uid);
        AquaStaffHandler.reset(p);

        if (cdMap != null) {
            // These four removals act on the map cleared above, so each key is already gone by
            // this point.
            cdMap.remove(WeaponKind.DRAGON_BREATH_CROSSBOW);
            cdMap.remove(WeaponKind.EVOKER_WAND_RIGHT);
            cdMap.remove(WeaponKind.DOLLY_WARDEN);
            cdMap.remove(WeaponKind.AQUA_STAFF);
        }
        // These six items get the same method_7906 call with 0 by name, on top of the
        // getWeaponTuItems loop.
        p.method_7357().method_7906(ModItems.DRAGON_BREATH_CROSSBOW,  0);
        p.method_7357().method_7906(ModItems.ICE_CASTLE_DOMAIN,       0);
        p.method_7357().method_7906(ModItems.COMPASSION_LOTUS,        0);
        p.method_7357().method_7906(ModItems.EVOKER_WAND,             0);
        p.method_7357().method_7906(ModItems.DOLLY_WARDEN,            0);
        p.method_7357().method_7906(ModItems.AQUA_STAFF, 0);
        // A log line is written for every reset, whether it came from resetCdSelf or
        // resetCdTarget.
        WeaponTuMod.LOGGER.info("[WeaponTu] resetcd applied to {}", p.method_5477().getString());
        p.method_7353(class_2561.method_43471("message.weapontu.weapontucommand.157"), false);
    }

    // ── cd subcommand ────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<class_2168> registerCooldownSubcommand() {
        // The requires check covers the whole cd branch, so every subcommand below needs the
        // method_9259(2) level; brigadier refuses the others before any handler runs.
        return class_2170.method_9247("cd")
            .requires(src -> src.method_9259(2))
            // cd list [page]
            .then(class_2170.method_9247("list")
                .executes(ctx -> listCooldowns(ctx, 1))
                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                    .executes(ctx -> listCooldowns(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
            // cd get <key>
            .then(class_2170.method_9247("get")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // The suggestions list both registered keys and their aliases, but a
                        // word() argument accepts any token, so the handlers still have to check
                        // the key through getEntry.
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .executes(ctx -> getCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode")))))
            // cd set <key> <seconds>
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .then(class_2170.method_9244("seconds", DoubleArgumentType.doubleArg(0.0))
                        .executes(ctx -> setCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode"), DoubleArgumentType.getDouble(ctx, "seconds"))))))
            // cd reset <key>  — reset một weaponmode về mặc định
            .then(class_2170.method_9247("reset")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .executes(ctx -> resetSingleCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode")))))
            // cd resetall
            .then(class_2170.method_9247("resetall")
                .executes(ctx -> resetAllCooldowns(ctx)));
    }

    /**
     * Pages are clamped instead of rejected. Example: 23 entries give maxPage 3; a request for
     * page 5 becomes page 3, so indices 20 to 22 are shown. With no entries, maxPage is 1 and only
     * the header is sent.
     */
    private static int listCooldowns(CommandContext<class_2168> ctx, int page) {
        class_2168 src = ctx.getSource();
        // The entries are copied into an ArrayList so that they can be read by index for the page
        // slice.
        List<WeaponCooldownManager.WeaponModeEntry> entries = new ArrayList<>(WeaponCooldownManager.getAllEntries());
        int pageSize   = 10;
        int maxPage    = Math.max(1, (int) Math.ceil((double) entries.size() / pageSize));
        int curPage    = Math.max(1, Math.min(page, maxPage));
        int startIdx   = (curPage - 1) * pageSize;
        int endIdx     = Math.min(startIdx + pageSize, entries.size());

        src.method_9226(() -> class_2561.method_43469("command.weapontu.cd.list_header", new Object[]{curPage, maxPage}), false);
        for (int i = startIdx; i < endIdx; i++) {
            WeaponCooldownManager.WeaponModeEntry entry = entries.get(i);
            double currentSec = WeaponCooldownManager.getCooldownSeconds(entry.key);
            double defSec     = entry.getDefaultSeconds();
            boolean custom    = WeaponCooldownManager.isCustomized(entry.key);
            // When the mode is not customized, method_43473() fills the slot, so the list_entry
            // key always receives five arguments.
            class_2561 customTag = custom ? class_2561.method_43471("command.weapontu.cd.customized_tag") : class_2561.method_43473();
            src.method_9226(() -> class_2561.method_43469(
                "command.weapontu.cd.list_entry",
                new Object[]{ entry.key, entry.getDisplayName(), String.format(Locale.ROOT, "%.1f", currentSec), String.format(Locale.ROOT, "%.1f", defSec), customTag }
            ), false);
        }
        return 1;
    }

    private static int getCooldown(CommandContext<class_2168> ctx, String rawKey) {
        class_2168 src = ctx.getSource();
        // rawKey may be any string the player typed, alias or not; once getEntry resolves it, only
        // entry.key is used for the cooldown lookups.
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", new Object[]{rawKey}));
            return 0;
        }
        double currentSec = WeaponCooldownManager.getCooldownSeconds(entry.key);
        double defSec     = entry.getDefaultSeconds();
        boolean custom    = WeaponCooldownManager.isCustomized(entry.key);
        class_2561 customTag = custom ? class_2561.method_43471("command.weapontu.cd.customized_tag") : class_2561.method_43473();
        src.method_9226(() -> class_2561.method_43469(
            "command.weapontu.cd.get",
            new Object[]{ entry.getDisplayName(), entry.getModeDescription(), String.format(Locale.ROOT, "%.1f", currentSec), String.format(Locale.ROOT, "%.1f", defSec), customTag }
        ), false);
        return 1;
    }

    private static int setCooldown(CommandContext<class_2168> ctx, String rawKey, double seconds) {
        class_2168 src = ctx.getSource();
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", new Object[]{rawKey}));
            return 0;
        }
        // A false result from setCooldownSeconds returns 0 without any message to the caller.
        boolean ok = WeaponCooldownManager.setCooldownSeconds(entry.key, seconds);
        if (ok) {
            // The reported tick count assumes 20 ticks per second and is rounded. Example: 2.5
            // seconds gives 50 ticks, and 0.03 seconds gives 0.6, which rounds to 1.
            long ticks = Math.round(seconds * 20.0);
            src.method_9226(() -> class_2561.method_43469(
                "command.weapontu.cd.set",
                new Object[]{ entry.getDisplayName(), entry.getModeDescription(), String.format(Locale.ROOT, "%.1f", seconds), ticks }
            ), true);
            return 1;
        }
        return 0;
    }

}
