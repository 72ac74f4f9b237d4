// Stand-in for Minecraft's Entity (class_1297): id, UUID, type, world, position, velocity, rotation, flags, tags, name, vehicle and passengers.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final class_5819 field_5974 = class_5819.method_43047();
    public class_2945 field_6011;

    private double x;
    private double y;
    private double z;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    private class_238 boundingBox;

    public int field_6012;
    public int field_6008;
    public float field_6017;
    public boolean field_6037;
    public boolean field_6007;
    public boolean field_5976;
    public boolean field_5992;
    public boolean field_5960;
    public boolean field_27857;

    private class_5529 removalReason;
    private boolean onGround;
    private int fireTicks;
    private int frozenTicks;
    private int air = 300;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean invisible;
    private boolean sneaking;
    private boolean sprinting;
    private boolean swimming;
    private class_4050 pose = class_4050.field_18076;
    private class_2561 customName;
    private boolean customNameVisible;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.boundingBox = computeBox();
        // Minecraft's Entity first adds its own tracked values, such as the flags, air, custom
        // name and pose, before calling method_5693. This stub keeps those as plain fields, so the
        // tracker holds only what subclasses register.
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    // ---- identity ----

    public class_1299<?> method_5864() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    public class_2945 method_5841() {
        return field_6011;
    }

    /** Registers this entity's tracked data with their defaults (called from the constructor). */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // ---- world ----

    public class_1937 method_37908() {
        return world;
    }

    public class_1937 method_5770() {
        return world;
    }

    /** Moves this entity object into another world (the host's part of a dimension change). */
    public void method_51502(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_5455 method_56673() {
        return world.method_30349();
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    // ---- position ----

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31478() {
        return (int) Math.floor(y);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    /** The block under the feet. */
    public class_2338 method_23312() {
        return class_2338.method_49637(x, y - 0.2, z);
    }

    public float method_23313() {
        return 1.0f;
    }

    public float method_5751() {
        return method_17682() * 0.85f;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public double method_23323(double heightScale) {
        return y + method_17682() * heightScale;
    }

    public double method_23319() {
        return y + method_17682() * 0.5;
    }

    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = computeBox();
    }

    public void method_5814(double x, double y, double z) {
        method_23327(x, y, z);
    }

    public void method_33574(class_243 pos) {
        method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_23327(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        this.field_5982 = yaw;
        this.field_6004 = pitch;
    }

    public void method_5725(class_2338 pos, float yaw, float pitch) {
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, pitch);
    }

    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public void method_30634(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public void method_29495(class_243 pos) {
        method_30634(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_24203(double x, double y, double z) {
        method_5859(x, y, z);
    }

    /** Takes the position and rotation (and the previous ones) of another entity. */
    public void method_5719(class_1297 entity) {
        method_5808(entity.x, entity.y, entity.z, entity.yaw, entity.pitch);
    }

    public void method_20620(double x, double y, double z) {
        method_5859(x, y, z);
    }

    public void method_5784(class_1313 type, class_243 movement) {
        // Unlike Minecraft, where move checks collisions with blocks and entities, steps up ledges
        // and updates the on-ground flag, this just adds the movement to the position and ignores
        // the movement type.
        method_23327(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
    }

    public float method_17681() {
        return type == null ? 0.6f : type.method_17685();
    }

    public float method_17682() {
        return type == null ? 1.8f : type.method_17686();
    }

    private class_238 computeBox() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public class_238 method_5829() {
        return boundingBox;
    }

    public void method_5857(class_238 box) {
        this.boundingBox = box;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public class_2350 method_5735() {
        return class_2350.method_10150(yaw);
    }

    /** Turns to look at a point from the feet or the eyes. */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        double fromY = anchor == class_2183.class_2184.field_9851 ? method_23320() : y;
        double dx = target.field_1352 - x;
        double dy = target.field_1351 - fromY;
        double dz = target.field_1350 - z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        method_5847(yaw);
        this.field_6004 = pitch;
        this.field_5982 = yaw;
    }

    public class_1542 method_5775(class_1799 stack) {
        return method_5699(stack, 0.0f);
    }

    public class_1542 method_5706(class_1935 item) {
        return method_5699(new class_1799(item), 0.0f);
    }

    /** Drops a stack as an item entity at this entity's position (plus yOffset). */
    public class_1542 method_5699(class_1799 stack, float yOffset) {
        if (stack.method_7960() || world == null) {
            return null;
        }
        class_1542 item = new class_1542(world, x, y + yOffset, z, stack);
        item.method_6982(10);
        world.method_8649(item);
        return item;
    }

    /** Teleports; into another world the entity object itself moves there. */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // Unlike Minecraft, which for a non-player going to another world makes a new copy of the
        // entity and removes this one, this moves the same object, so references to it stay valid.
        // The flags are ignored here, while Minecraft uses them to treat coordinates as relative.
        moveToWorldStandin(world);
        method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
        return true;
    }

    /** The host's part of a world change: out of the old world's entities, into the new one's. */
    public void moveToWorldStandin(class_3218 world) {
        class_1937 old = this.world;
        if (world == null || world == old) {
            return;
        }
        method_5848();
        if (old != null) {
            old.removeEntityStandin(this);
        }
        this.world = world;
        world.method_8649(this);
        changedWorldStandin(old, world);
    }

    protected void changedWorldStandin(class_1937 origin, class_3218 destination) {
    }

    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18385(method_17681(), method_17682());
    }

    /** A ray from the eyes along the look direction, against blocks (and fluids when asked). */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_33571();
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    public boolean method_31747() {
        return false;
    }

    // ---- velocity ----

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public void method_5762(double x, double y, double z) {
        this.velocity = velocity.method_1031(x, y, z);
        this.field_6007 = true;
    }

    public void method_60491(class_243 delta) {
        method_5762(delta.field_1352, delta.field_1351, delta.field_1350);
    }

    public void method_5785() {
        this.field_6007 = true;
    }

    // ---- rotation ----

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    protected void method_5710(float yaw, float pitch) {
        method_36456(yaw % 360.0f);
        method_36457(pitch % 360.0f);
    }

    public float method_5791() {
        return 0.0f;
    }

    public void method_5847(float headYaw) {
    }

    public float method_43078() {
        return yaw;
    }

    public void method_5636(float bodyYaw) {
    }

    public class_243 method_5720() {
        return method_5631(pitch, yaw);
    }

    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored here; Minecraft interpolates between the previous and current pitch
        // and yaw by it.
        return method_5631(pitch, yaw);
    }

    public final class_243 method_5631(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cosP = Math.cos(p);
        return new class_243(Math.sin(w) * cosP, -Math.sin(p), Math.cos(w) * cosP);
    }

    // ---- life ----

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public class_5529 method_35049() {
        return removalReason;
    }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        method_5772();
        method_5848();
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5768() {
        method_5650(class_5529.field_26998);
    }

    /** Damage. A plain entity takes none; living entities override this. */
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) {
            return false;
        }
        method_5785();
        return false;
    }

    public boolean method_5679(class_1282 source) {
        return method_31481() || (invulnerable && !source.method_48789(class_8103.field_42241));
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        return false;
    }

    public int method_5850() {
        return 3;
    }

    /** Whether this entity may go through portals. */
    public boolean method_5675() {
        return true;
    }

    /** A player uses (right-clicks) this entity; nothing happens by default. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_5711(byte status) {
    }

    public void method_5742(class_3222 player) {
    }

    public void method_5837(class_3222 player) {
    }

    /** One game tick. */
    public void method_5773() {
        method_5670();
    }

    public void method_5670() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        // Burning only counts down here and never deals damage. Unlike Minecraft's base tick,
        // nothing here handles water, lava, portals or freezing.
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (world != null && y < world.method_31607() - 64) {
            method_5825();
        }
    }

    /** Below the world: a plain entity is gone. */
    protected void method_5825() {
        method_31472();
    }

    // ---- flags ----

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public int method_20802() {
        return fireTicks;
    }

    public void method_20803(int ticks) {
        this.fireTicks = ticks;
    }

    public void method_5639(float seconds) {
        int ticks = (int) (seconds * 20.0f);
        if (fireTicks < ticks) {
            fireTicks = ticks;
        }
    }

    public void method_5646() {
        this.fireTicks = 0;
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    public int method_5669() {
        return air;
    }

    public void method_5855(int air) {
        this.air = air;
    }

    public int method_5748() {
        return 300;
    }

    public int method_32312() {
        return frozenTicks;
    }

    public void method_32317(int ticks) {
        this.frozenTicks = ticks;
    }

    public int method_32315() {
        return 140;
    }

    public boolean method_32314() {
        return frozenTicks >= method_32315();
    }

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5851() {
        return glowing;
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5681() {
        return swimming;
    }

    public void method_5796(boolean swimming) {
        this.swimming = swimming;
    }

    /** Touching water: the block at the entity's feet holds water. */
    public boolean method_5799() {
        // Minecraft measures fluid height over the whole bounding box and updates this state once
        // per tick. This stub checks only the single block at the floored feet position.
        return world != null && world.method_8316(class_2338.method_49637(x, y, z)).method_15767(class_3486.field_15517);
    }

    /** Under water: the block at the entity's eyes holds water. */
    public boolean method_5869() {
        // Minecraft also compares the eye height with the height of the fluid's surface inside
        // that block; here any water in the block counts.
        return world != null && world.method_8316(class_2338.method_49637(x, method_23320(), z)).method_15767(class_3486.field_15517);
    }

    public boolean method_5771() {
        // Always false in this stub; Minecraft reports true when the entity is in lava.
        return false;
    }

    public boolean method_5721() {
        return method_5799();
    }

    public class_4050 method_18376() {
        return pose;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
    }

    public boolean method_18276() {
        return pose == class_4050.field_18081;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5687(int level) {
        return false;
    }

    /** The command source of this entity (its permission level: 0, a server player its operator level). */
    public class_2168 method_5671() {
        int level = 0;
        while (level < 4 && method_5687(level + 1)) {
            level++;
        }
        return new class_2168(this, level);
    }

    // ---- command tags, names, teams ----

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public class_2561 method_5477() {
        if (customName != null) {
            return customName;
        }
        return type == null ? class_2561.method_43470("entity") : type.method_5897();
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public class_2561 method_5797() {
        return customName;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    /** The name this entity has on the scoreboard: its UUID (players override with their name). */
    public String method_5820() {
        return method_5845();
    }

    public class_268 method_5781() {
        if (world == null) {
            return null;
        }
        return world.method_8428().method_1164(method_5820());
    }

    public boolean method_5722(class_1297 other) {
        class_268 team = method_5781();
        return team != null && other != null && team == other.method_5781();
    }

    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    /**
     * Empty in this stub; Minecraft plays the sound at the entity's position unless the entity is
     * silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    // ---- vehicle and passengers ----

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean method_5804(class_1297 entity) {
        return method_5873(entity, false);
    }

    public boolean method_5873(class_1297 entity, boolean force) {
        if (entity == this || entity == null || entity.method_5668() == this) {
            return false;
        }
        if (!force && !entity.method_5818(this)) {
            return false;
        }
        if (vehicle != null) {
            method_5848();
        }
        this.vehicle = entity;
        entity.method_5627(this);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 old = vehicle;
            vehicle = null;
            old.method_5793(this);
        }
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    protected void method_5627(class_1297 passenger) {
        passengers.add(passenger);
    }

    protected void method_5793(class_1297 passenger) {
        passengers.remove(passenger);
    }

    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean method_5626(class_1297 entity) {
        return passengers.contains(entity);
    }

    public void method_5772() {
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.method_5848();
        }
    }

    public class_1309 method_5642() {
        return null;
    }

    /** Places a passenger on this vehicle (called as the vehicle moves). */
    protected void method_5865(class_1297 passenger, class_4738 positionUpdater) {
        positionUpdater.accept(passenger, x, y + method_17682(), z);
    }

    public void method_5724(class_1297 passenger) {
        method_5865(passenger, class_1297::method_5814);
    }

    public class_243 method_24829(class_1309 passenger) {
        return new class_243(x, y + method_17682(), z);
    }

    // ---- NBT ----

    public class_2487 method_5647(class_2487 nbt) {
        // Position, motion, rotation and tags in the game's form: lists (Pos, Motion, Rotation, Tags).
        nbt.method_10566("Pos", doublesStandin(x, y, z));
        nbt.method_10566("Motion", doublesStandin(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(class_2494.method_23244(yaw));
        rotation.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rotation);
        // Unlike Minecraft, Air, TicksFrozen and Passengers are not written, so method_5651 cannot
        // restore them.
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Silent", silent);
        nbt.method_10556("Glowing", glowing);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            // Only the plain string of the name is stored, so its styling is lost. Minecraft
            // stores the text as JSON and reads it back as styled text.
            nbt.method_10582("CustomName", customName.getString());
        }
        nbt.method_10556("CustomNameVisible", customNameVisible);
        class_2499 tags = new class_2499();
        for (String tag : commandTags) tags.add(class_2519.method_23256(tag));
        nbt.method_10566("Tags", tags);
        this.method_5652(nbt);
        return nbt;
    }

    private static class_2499 doublesStandin(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(class_2489.method_23241(v));
        return list;
    }

    private static double numberStandin(class_2499 list, int index) {
        return index < list.size() && list.get(index) instanceof class_2514 n ? n.numberValue().doubleValue() : 0.0;
    }

    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6);
        // Minecraft throws here when the position or rotation read back is not finite; this stub
        // accepts any number.
        method_23327(numberStandin(pos, 0), numberStandin(pos, 1), numberStandin(pos, 2));
        class_2499 motion = nbt.method_10554("Motion", 6);
        this.velocity = new class_243(numberStandin(motion, 0), numberStandin(motion, 1), numberStandin(motion, 2));
        class_2499 rotation = nbt.method_10554("Rotation", 5);
        this.yaw = (float) numberStandin(rotation, 0);
        this.pitch = (float) numberStandin(rotation, 1);
        this.field_6017 = nbt.method_10583("FallDistance");
        this.fireTicks = nbt.method_10550("Fire");
        this.onGround = nbt.method_10577("OnGround");
        this.invulnerable = nbt.method_10577("Invulnerable");
        this.noGravity = nbt.method_10577("NoGravity");
        this.silent = nbt.method_10577("Silent");
        this.glowing = nbt.method_10577("Glowing");
        if (nbt.method_25928("UUID")) {
            this.uuid = nbt.method_25926("UUID");
        }
        if (nbt.method_10545("CustomName")) {
            this.customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        }
        this.customNameVisible = nbt.method_10577("CustomNameVisible");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
        this.method_5749(nbt);
    }

    protected void method_5749(class_2487 nbt) {
    }

    protected void method_5652(class_2487 nbt) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5820() + " at " + x + ", " + y + ", " + z + "]";
    }

    /** How a vehicle places a passenger. */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    /** Why an entity was removed. */
    public enum class_5529 {
        field_26998,
        field_26999,
        field_27000,
        field_27001,
        field_27002;

        public boolean method_31486() {
            return this == field_26998 || this == field_26999;
        }
    }
}
