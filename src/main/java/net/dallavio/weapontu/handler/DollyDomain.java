/*
 * Holds all mutable state for one domain around a fixed center, with no logic of its own. Tick
 * counters and the dismantle flag record its phase. The placed-block list, the replaced ground
 * states, the guarded blocks, the block-entity NBT and the saved item frames record what must be
 * restored. Shell layers are built one by one through nextBuildLayer and taken down through
 * dismantleSlices and nextDismantleSlice. The collections are plain ArrayList and HashMap with no
 * synchronization.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dallavio.weapontu.util.DomainSnapshotHelper;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public class DollyDomain {
    public final UUID owner;
    public final class_3218 world;
    public final class_2338 center;
    public int ticks = 0;
    public boolean isDismantling = false;
    public int dismantleTicks = 0;
    public int notHoldingTicks = 0; // Đếm ticks người chơi không cầm item
    public final List<class_2338> placedBlocks = new ArrayList<>();
    /**
     * Keyed by position, so each position holds one saved state and a second put for the same
     * position overwrites the first.
     */
    public final Map<class_2338, class_2680> replacedGroundStates = new HashMap<>();
    public final Map<class_2338, class_2680> guardedBlocks = new HashMap<>();
    // Lưu block entity NBT
    public final Map<class_2338, class_2487> savedBlockEntities = new HashMap<>();
    // Lưu vật trang trí treo tường
    public final List<DomainSnapshotHelper.SavedItemFrame> savedItemFrames = new ArrayList<>();
    // Các tầng vỏ còn đang build lần lượt — mỗi List<class_2338> là một tầng
    public final List<List<class_2338>> pendingShellLayers = new ArrayList<>();
    // Index tầng tiếp theo cần build trong pendingShellLayers
    public int nextBuildLayer = 0;
    // Các tầng dismantle còn lại
    public final List<List<class_2338>> dismantleSlices = new ArrayList<>();

    /**
     * Index of the next entry in dismantleSlices, starting at 0, in the same way nextBuildLayer
     * indexes pendingShellLayers.
     */
    public int nextDismantleSlice = 0;

    /**
     * Only the owner, world and center are set here. Counters start at zero, dismantling starts
     * off and every collection starts empty.
     */
    public DollyDomain(UUID owner, class_3218 world, class_2338 center) {
        this.owner = owner;
        this.world = world;
        this.center = center;
    }
}
