/*
 * Sends one skill's remaining and maximum tick counts, tagged by a skill id string, plus a flag
 * saying whether the countdown is a recharge. CODEC writes the four fields in header order.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Syncs the remaining duration AND max duration for a specific skill.
 */
public record SyncSkillDurationPayload(String skillId, long remainingTicks, long maxTicks, boolean isRecharge) implements class_8710 {
    public static final class_8710.class_9154<SyncSkillDurationPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "sync_skill_duration"));

    public static final class_9139<class_9129, SyncSkillDurationPayload> CODEC =
            class_9139.method_56905(
                    class_9135.field_48554, SyncSkillDurationPayload::skillId,
                    class_9135.field_48551, SyncSkillDurationPayload::remainingTicks,
                    class_9135.field_48551, SyncSkillDurationPayload::maxTicks,
                    class_9135.field_48547, SyncSkillDurationPayload::isRecharge,
                    SyncSkillDurationPayload::new
            );

    /**
     * This three-argument form is for plain durations and fixes isRecharge to false, so a true
     * value can only come through the canonical constructor. Example: ("x", 40, 100) builds the
     * same record as ("x", 40, 100, false).
     */
    public SyncSkillDurationPayload(String skillId, long remainingTicks, long maxTicks) {
        this(skillId, remainingTicks, maxTicks, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
