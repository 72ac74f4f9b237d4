/*
 * Plays a purely visual nuclear-blast scene made of display entities, particles and sounds, with
 * no real explosion. play registers an Instance in a shared list, and the static tick, which
 * something must call once per server tick, advances every instance by one tick and drops those
 * that finish or throw. Each Instance spawns all its entities in the constructor, shrunk to a tiny
 * scale until needed. Its tick then runs the step methods in a fixed order, each keyed off the
 * shared age counter and the detonation tick T_DET. Helpers build transforms and push them with a
 * tween duration, and restoreAll removes every running scene's entities at once.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hiệu ứng bom nguyên tử dựng bằng item display, kéo dài 140 tick:
 *
 * <ul>
 *   <li>t0-29: bom xuất hiện cao 60 block rồi rơi xuống theo 4 chặng, kèm khói đuôi.</li>
 *   <li>t30 <b>NỔ</b>: xoá bom và clone nạn nhân, phun hạt, dựng cột lửa, vòng xung
 *       kích và hố dưới đất.</li>
 *   <li>t31-62: cột lửa phồng lên rồi biến mất, vòng xung kích giãn ngang, mảnh vỡ
 *       văng ra rồi bị xoá.</li>
 *   <li>t30-140: đám mây nấm đổi qua 7 stage, lớn dần và xoay chậm; hết 140 tick
 *       thì dọn mọi entity.</li>
 * </ul>
 *
 * <p>Không có vụ nổ thật: không phá block, chỉ có hạt, âm thanh và display entity.
 */
public final class NuclearBombEffect {
  /**
   * Holds only static members, so it is never instantiated.
   */
  private NuclearBombEffect() {}

  /** Tổng tick diễn ra (140 = 7 giây) trước khi tự dọn mọi entity. */
  private static final int TOTAL = 140;

  /**
   * Multiplied by stepCloud's growth factor f, so the cloud scale runs from 8 × 0.30 = 2.4 at
   * detonation up to 8 × 1.02 = 8.16 at the end of a late stage.
   */
  private static final float CLOUD_SCALE = 8.0f;
  /**
   * Uniform scale that the 16-tick dome tween reaches, with a Y translation of 1.5 × 15 = 22.5
   * blocks.
   */
  private static final float DOME_MAX = 15.0f;
  /**
   * Besides the bomb's scale, this sets bombY's nose offset (1.6 × 1.5 = 2.4) and the smoke-tail
   * offset (1.6 × 2.6 = 4.16 blocks above the model centre).
   */
  private static final float BOMB_SCALE = 1.6f;

  /**
   * Only the spawn transform reads this value; bombY hardcodes 60 as its first keyframe, so
   * changing this alone makes the first fall segment start from a different height than the spawn
   * pose.
   */
  private static final double DROP_HEIGHT = 60.0; // bom xuất hiện trên cao
  /**
   * Global switch ANDed with spawn's bright flag; only the cloud, dome and crater ask for it.
   */
  private static final boolean FULLBRIGHT = true;

  /**
   * Sets the length of the four parallel velocity and size arrays and of every debris loop.
   */
  private static final int DEBRIS = 12;

  // --- Mốc thời gian (tick) ---
  private static final int T_DET = 30;
  /** Tick bắt đầu của từng stage đám mây (0..6). */
  private static final int[] STAGE_START = {30, 36, 46, 58, 72, 90, 112};

  /**
   * Keyframe nấm theo stage: (capY, capR, stemR, stemTop — tính theo đơn vị 12 block;
   * heat 0-1).
   */
  private static final double[][] STAGE = {
    {0.20, 0.50, 0.00, 0.00, 1.00},
    {0.64, 0.52, 0.20, 0.50, 0.95},
    {1.00, 0.54, 0.15, 0.80, 0.80},
    {1.18, 0.64, 0.14, 0.88, 0.60},
    {1.36, 0.74, 0.13, 1.00, 0.42},
    {1.52, 0.80, 0.12, 1.16, 0.24},
    {1.60, 0.84, 0.10, 1.26, 0.10},
  };

  /**
   * One unseeded generator is shared by every scene, so yaw, debris paths and particle jitter
   * differ each time.
   */
  private static final Random RNG = new Random();
  /**
   * Copy-on-write lets tick remove finished scenes while iterating; the loop works on a snapshot,
   * so a scene added during tick is first advanced on the next call.
   */
  private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

  /**
   * Bắt đầu một cảnh nổ tại {@code deathPos}. {@code victimClone} (có thể null) là
   * clone của nạn nhân; cảnh tự xoá clone này lúc nổ.
   */
  public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
    // The constructor spawns every entity immediately; the first tick moves age from -1 to 0.
    ACTIVE.add(new Instance(world, deathPos, victimClone));
  }

  public static void tick() {
    for (Instance inst : ACTIVE) {
      try {
        // Instance.tick returns true once it has already cleaned up, so removing it here is all
        // that is left to do.
        if (inst.tick()) ACTIVE.remove(inst);
      } catch (Exception ex) { // một cảnh lỗi không đánh sập vòng tick
        // A scene that throws still has its entities removed, so no display stays frozen in the
        // world.
        inst.cleanup();
        ACTIVE.remove(inst);
      }
    }
  }

  /** Dọn sạch mọi cảnh đang chạy. */
  public static void restoreAll() {
    // Removes each scene's entities before emptying the list.
    for (Instance inst : ACTIVE) inst.cleanup();
    ACTIVE.clear();
  }

  // ---------------------------------------------------------------- instance

  private static final class Instance {
    final class_3218 sl;
    final CompanionEntity clone;
    final class_243 g;
    class_8113.class_8122 bomb, cloud, dome, ring, crater;
    final class_8113.class_8122[] debris = new class_8113.class_8122[DEBRIS];
    final float[] dVx = new float[DEBRIS]; // vận tốc ngang (block/tick)
    final float[] dVz = new float[DEBRIS];
    final float[] dVy = new float[DEBRIS]; // vận tốc phi lên của mảnh
    final float[] dSize = new float[DEBRIS];
    /**
     * Starts at -1 because tick increments first, so the first tick sees age 0 and the bomb-appear
     * sound plays.
     */
    int age = -1;
    /**
     * -1 forces the item swap on the first cloud stage, since stageOf never returns -1 once age
     * reaches T_DET.
     */
    int cloudStage = -1;
    int domeStage = -1;
    /**
     * Random starting yaw; each fall segment adds 0.09 × its end tick to it.
     */
    final float bombYaw0 = (float) (RNG.nextDouble() * Math.PI * 2.0);

    Instance(class_3218 sl, class_243 deathPos, CompanionEntity clone) {
      this.sl = sl;
      this.clone = clone;
      // Nền gần nhất dưới chỗ chết (trong 12 block), không thấy thì giữ độ cao chỗ chết.
      class_2338 gp = findGround(sl, deathPos);
      // One is added to the found block's Y so the scene stands on its top face, e.g. a ground
      // block at Y 63 gives g.y = 64.
      double gy = gp != null ? gp.method_10264() + 1.0 : deathPos.field_1351;
      // Điểm nổ theo vị trí clone nếu có, không thì chỗ chết.
      double vx = clone != null ? clone.method_23317() : deathPos.field_1352;
      double vz = clone != null ? clone.method_23321() : deathPos.field_1350;
      g = new class_243(vx, gy, vz);

      // Every part except the bomb exists from t0 at 0.001 scale, so the later steps only
      // re-transform or swap items and never spawn.
      Vector3f tiny = new Vector3f(0.001f, 0.001f, 0.001f);
      // t0: bom xuất hiện trên cao với scale cuối rồi mới lao xuống.
      bomb = spawn(ModItems.NK_BOMB, g, xf(new Vector3f(0, (float) DROP_HEIGHT, 0), rotY(bombYaw0),
          v(BOMB_SCALE)), false);
      // Starts with the first cloud model; stepCloud swaps the item at each stage.
      cloud = spawn(ModItems.NK_CLOUD[0], g, xf(new Vector3f(), new Quaternionf(), tiny), true);
      dome = spawn(ModItems.NK_DOME[0], g, xf(new Vector3f(), new Quaternionf(), tiny), true);
      // Vòng xung kích nằm sát mặt đất, ẩn (tí hon) cho tới lúc nổ.
      ring = spawn(ModItems.NK_RING, g.method_1031(0, 0.05, 0), xf(new Vector3f(), new Quaternionf(),
          tiny), false);
      // Hố dưới đất, xoay ngẫu nhiên, ẩn cho tới lúc nổ.
      crater = spawn(ModItems.NK_CRATER, g.method_1031(0, 0.04, 0), xf(new Vector3f(),
          rotY((float) (RNG.nextDouble() * 6.28)), tiny), true);
      // Each fragment gets a random heading, a horizontal speed of 0.35–1.05 blocks per tick, an
      // upward speed of 0.7–1.6 and a size of 1.4–3.2.
      for (int i = 0; i < DEBRIS; i++) {
        double a = RNG.nextDouble() * Math.PI * 2.0;
        double sp = 0.35 + RNG.nextDouble() * 0.70;
        dVx[i] = (float) (Math.cos(a) * sp);
        dVz[i] = (float) (Math.sin(a) * sp);
        dVy[i] = (float) (0.7 + RNG.nextDouble() * 0.9); // phi lên rồi rơi
        dSize[i] = 1.4f + RNG.nextFloat() * 1.8f;
        debris[i] = spawn(ModItems.NK_DEBRIS, g, xf(new Vector3f(), new Quaternionf(), tiny), false);
      }
    }

    /**
     * Runs the steps in a fixed order every tick; stepDetonation must precede stepDome and
     * stepGround, because their T_DET + 1 tweens start from the poses it snaps.
     */
    boolean tick() {
      age++;
      // Cleans up and reports done as soon as the server reports it is no longer running.
      if (!sl.method_8503().method_3806()) { // server đang dừng
        cleanup();
        return true;
      }
      stepBomb();
      stepDetonation();
      stepCloud();
      stepDome();
      stepGround();
      stepDebris();
      stepParticles();
      // age reaches TOTAL on the 141st call (age 140), and the scene removes its entities then.
      if (age >= TOTAL) {
        cleanup();
        return true;
      }
      return false;
    }

    /** Keyframe Y bom (block, tâm model) theo tick; lúc nổ mũi bom gần sát mặt đất. */
    double bombY(int a) {
      final double nose = BOMB_SCALE * 1.5; // khoảng cách từ tâm model tới mũi bom
      // Pairs of {tick, centre height in blocks}; the last height is 2.4 + 0.2 = 2.6, so the nose
      // ends just above ground.
      double[][] k = {{0, 60}, {10, 54}, {20, 34}, {26, 12}, {T_DET, nose + 0.2}};
      for (int i = 0; i + 1 < k.length; i++) {
        if (a <= k[i + 1][0]) {
          // Linear interpolation inside the segment that holds a; e.g. a = 15 gives 54 + (34 − 54)
          // × 5 / 10 = 44.
          return k[i][1] + (k[i + 1][1] - k[i][1]) * (a - k[i][0]) / (k[i + 1][0] - k[i][0]);
        }
      }
      // Ages past T_DET hold the final resting height.
      return nose + 0.2;
    }

    void stepBomb() {
      if (bomb == null || !bomb.method_5805()) return;
      if (age == 0) sfx(sl, g, Sfx.BOMB_APPEAR);
      if (age == 2) sfx(sl, g, Sfx.BOMB_FALL);
      if (age < T_DET) {
        // The segment boundaries equal bombY's keyframe ticks, so each tween ends exactly on a
        // keyframe.
        int[] seg = {0, 10, 20, 26, T_DET}; // 4 chặng rơi
        int next = 4;
        // next becomes the index of the first boundary above age, e.g. age 20 gives next = 3
        // (segment 20–26).
        for (int i = 0; i < 4; i++) if (age < seg[i + 1]) { next = i + 1; break; }
        // Only on a segment's first tick is a tween sent, lasting the whole segment; age 0 tweens
        // to bombY(10) = 54 over 10 ticks, age 20 to bombY(26) = 12 over 6.
        if (age == seg[next - 1]) {
          int dur = seg[next] - seg[next - 1];
          // Yaw tăng dần theo chặng + lắc nhẹ quanh trục X.
          Quaternionf q = rotY(bombYaw0 + 0.09f * seg[next])
              .rotateX(0.04f * (float) Math.sin(0.7 * seg[next]));
          update(bomb, xf(new Vector3f(0, (float) bombY(seg[next]), 0), q,
              v(BOMB_SCALE)), dur);
        }
        // The tail position is recomputed every tick from the same keyframes, so the smoke follows
        // the tweened model without reading its pose.
        double by = bombY(age);
        class_243 tail = g.method_1031(0, by + BOMB_SCALE * 2.6, 0); // đuôi bom, phía trên tâm model
        sl.method_14199(class_2398.field_11237, tail.field_1352, tail.field_1351, tail.field_1350, 3, 0.18, 0.40, 0.18, 0.01);
        sl.method_14199(class_2398.field_11240, tail.field_1352, tail.field_1351, tail.field_1350, 2, 0.12, 0.30, 0.12, 0.02);
        sl.method_14199(class_2398.field_11204, tail.field_1352, tail.field_1351 + 0.5, tail.field_1350, 2, 0.15, 0.40, 0.15, 0.01);
      }
      // stepBomb runs before stepDetonation, so the bomb is gone on the same tick the blast
      // starts.
      if (age == T_DET) bomb.method_31472(); // xoá bom lúc nổ
    }

    void stepDetonation() {
      if (age != T_DET) return;
      sfx(sl, g, Sfx.DETONATE);
      // All detonation particles and the sound share one centre one block above ground.
      class_243 c = g.method_1031(0, 1.0, 0); // tâm vụ nổ
      for (int i = 0; i < 8; i++)
        sl.method_14199(class_2398.field_17909,
            c.field_1352 + (RNG.nextDouble() - 0.5) * 6, c.field_1351 + RNG.nextDouble() * 5,
            c.field_1350 + (RNG.nextDouble() - 0.5) * 6, 1, 0, 0, 0, 0);
      for (int i = 0; i < 8; i++)
        sl.method_14199(class_2398.field_11221,
            c.field_1352 + (RNG.nextDouble() - 0.5) * 8, c.field_1351 + RNG.nextDouble() * 4,
            c.field_1350 + (RNG.nextDouble() - 0.5) * 8, 1, 0, 0, 0, 0);
      sl.method_14199(class_2398.field_11236, c.field_1352, c.field_1351, c.field_1350, 40, 3.0, 2.0, 3.0, 0.30);
      sl.method_14199(class_2398.field_11240, c.field_1352, c.field_1351, c.field_1350, 220, 2.5, 1.5, 2.5, 0.50);
      sl.method_14199(class_2398.field_11239, c.field_1352, c.field_1351, c.field_1350, 60, 2.5, 1.5, 2.5, 0.30);
      sl.method_14199(class_2398.field_11237, c.field_1352, c.field_1351, c.field_1350, 120, 3.0, 1.5, 3.0, 0.40);
      sl.method_14199(class_2398.field_11203, c.field_1352, c.field_1351, c.field_1350, 80, 3.0, 1.5, 3.0, 0.50);
      sl.method_14199(class_2398.field_22246, c.field_1352, c.field_1351 + 0.5, c.field_1350, 40, 0.5, 1.0, 0.5, 0.15);

      // The clone is removed only if it passes the method_5805 check; cleanup repeats this check.
      if (clone != null && clone.method_5805()) clone.method_31472(); // nổ cái là bay hơi

      // Cột lửa bắt đầu nhỏ, sát đất.
      dome.method_48897(new class_1799(ModItems.NK_DOME[0]));
      // Setting the stage here keeps stepDome's guards from swapping back to the first model.
      domeStage = 0;
      // Duration 0 snaps the dome to 0.6 scale with a 0.9 Y offset, so the 16-tick grow at T_DET +
      // 1 starts from this pose.
      update(dome, xf(new Vector3f(0, 1.5f * 0.60f, 0), new Quaternionf(), v(0.60f)), 0);
      // Vòng xung kích và hố hiện ra ở cỡ nhỏ, tick sau mới giãn.
      update(ring, xf(new Vector3f(), new Quaternionf(), new Vector3f(0.4f, 1f, 0.4f)), 0);
      update(crater, xf(new Vector3f(), rotY(1.0f), new Vector3f(0.5f, 1f, 0.5f)), 0);
    }

    /**
     * Returns the last stage whose start tick is at or below a, or -1 before tick 30; e.g. a = 50
     * gives 2.
     */
    int stageOf(int a) {
      int s = -1;
      for (int i = 0; i < STAGE_START.length; i++) if (a >= STAGE_START[i]) s = i;
      return s;
    }

    void stepCloud() {
      if (age < T_DET || cloud == null || !cloud.method_5805()) return;
      int s = stageOf(age);
      // Ticks in stage s, with the final stage running to TOTAL; e.g. stage 6 lasts 140 − 112 =
      // 28.
      int len = (s + 1 < STAGE_START.length ? STAGE_START[s + 1] : TOTAL) - STAGE_START[s];
      // The model swap and stage sounds happen once per stage, even on ticks whose transform
      // update is skipped below.
      if (s != cloudStage) {
        cloudStage = s;
        cloud.method_48897(new class_1799(ModItems.NK_CLOUD[s]));
        if (s == 2) sfx(sl, g, Sfx.CLOUD_RISE);
        if (s == 6) sfx(sl, g, Sfx.CLOUD_FADE);
      }
      // Every stage start is even, so skipping odd ticks never misses a stage's first tick.
      if (age != T_DET && age % 2 != 0) return; // chỉ cập nhật transform mỗi 2 tick
      // Progress through the current stage, clamped to 1.
      float p = Math.min(1f, (float) (age - STAGE_START[s]) / len);
      // Stage 0 phồng nhanh trong 5 tick; các stage sau lớn dần nhẹ.
      float f = (s == 0) ? 0.30f + 0.70f * p : 0.93f + 0.09f * p;
      // Stage 0 overrides f with a 5-tick ramp: 0.30 at tick 30, 0.86 at tick 34, capped at 1.0
      // from tick 35.
      if (s == 0) f = Math.min(1f, 0.30f + 0.70f * Math.min(1f, (age - T_DET) / 5f));
      float sc = CLOUD_SCALE * f;
      float yaw = 0.02f * age; // xoay chậm quanh trục Y
      // Snaps on detonation and on each stage's first tick; otherwise the tween lasts 2 ticks,
      // matching the update interval.
      int dur = (age == T_DET || age == STAGE_START[s]) ? 0 : 2;
      update(cloud, xf(new Vector3f(0, 1.5f * sc, 0), rotY(yaw), v(sc)), dur);
      // Removed at ticks 138–139, just before cleanup at 140.
      if (age >= TOTAL - 2) cloud.method_31472();
    }

    /**
     * Dome timeline: snapped small at T_DET, grown to DOME_MAX over 16 ticks from T_DET + 1, model
     * swapped at +6 and +12, removed at +17 (tick 47).
     */
    void stepDome() {
      if (dome == null || !dome.method_5805()) return;
      if (age == T_DET + 1) // cột lửa vươn lên và phồng to trong 16 tick
        update(dome, xf(new Vector3f(0, DOME_MAX * 1.5f, 0), new Quaternionf(),
            v(DOME_MAX)), 16);
      if (age == T_DET + 6 && domeStage != 1) { domeStage = 1;
        dome.method_48897(new class_1799(ModItems.NK_DOME[1])); }
      if (age == T_DET + 12 && domeStage != 2) { domeStage = 2;
        dome.method_48897(new class_1799(ModItems.NK_DOME[2])); }
      if (age == T_DET + 17) dome.method_31472();
      // Tiếng xung kích 2 tick sau vụ nổ.
      if (age == T_DET + 2) sfx(sl, g, Sfx.SHOCKWAVE);
    }

    /**
     * The ring widens from 0.4 to 11 over 30 ticks and is removed at tick 62; the crater grows to
     * 3.2 in 6 ticks and shrinks to 3.0 from tick 116, staying until cleanup.
     */
    void stepGround() {
      if (age == T_DET + 1) {
        // Vòng xung kích giãn ngang trong 30 tick.
        update(ring, xf(new Vector3f(), rotY(0.5f), new Vector3f(11f, 1f, 11f)), 30);
        // Hố phồng nhanh trong 6 tick.
        update(crater, xf(new Vector3f(), rotY(1.0f), new Vector3f(3.2f, 1f, 3.2f)), 6);
      }
      if (age == T_DET + 32) ring.method_31472();
      if (age == T_DET + 86) { // hố co nhẹ lại (duration 20)
        update(crater, xf(new Vector3f(), rotY(1.0f), new Vector3f(3f, 1f, 3f)), 20);
      }
    }

    void stepDebris() {
      for (int i = 0; i < DEBRIS; i++) {
        class_8113.class_8122 d = debris[i];
        if (d == null || !d.method_5805()) continue;
        // t is negative before detonation, so the fragments stay tiny at g until then.
        int t = age - T_DET;
        // Updates at t = 0, 6, 12, 18, 24, each tweening over 6 ticks to the pose at tt = t + 6,
        // so each segment ends where the next begins.
        if (t >= 0 && t < 30 && t % 6 == 0) {
          // 6 tick cập nhật 1 lần (duration=6) — vị trí theo quỹ đạo ném xiên.
          float tt = t + 6;
          float x = dVx[i] * tt;
          float z = dVz[i] * tt;
          // Parabolic height clamped to 0.1; e.g. dVy = 1.0 at tt = 12 gives 12 − 0.0375 × 144 =
          // 6.6 blocks.
          float y = Math.max(0.1f, dVy[i] * tt - 0.0375f * tt * tt); // phi lên rồi rơi chạm đất
          Quaternionf q = new Quaternionf().rotationYXZ(tt * 0.25f * (i % 2 == 0 ? 1 : -1),
              tt * 0.18f, tt * 0.12f); // xoay 3D, mảnh chẵn/lẻ quay ngược chiều
          update(d, xf(new Vector3f(x, y, z), q, v(dSize[i])), 6);
        }
        // Removed at t = 32 (tick 62), two ticks after the last tween ends.
        if (t == 32) d.method_31472();
      }
    }

    /**
     * Phun hạt theo keyframe STAGE, nội suy giữa stage hiện tại và stage kế: mũ nấm,
     * cuống, tàn lửa sát đất, vòng xung kích và khói dưới mũ.
     */
    void stepParticles() {
      // Runs from tick 32 to 124.
      if (age < T_DET + 2 || age > 124) return;
      int s = Math.max(0, stageOf(age));
      // The last stage interpolates with itself, so its values stay fixed.
      int n = Math.min(s + 1, STAGE.length - 1);
      int len = (s + 1 < STAGE_START.length ? STAGE_START[s + 1] : TOTAL) - STAGE_START[s];
      float p = Math.min(1f, (float) (age - STAGE_START[s]) / len);
      double[] a = STAGE[s], b = STAGE[n];
      double capY = lerp(a[0], b[0], p), capR = lerp(a[1], b[1], p);
      double stemR = lerp(a[2], b[2], p), stemTop = lerp(a[3], b[3], p);
      double hot = lerp(a[4], b[4], p);
      // STAGE values are in units of 12 blocks; e.g. stage 2 at p = 0 puts the cap centre 12
      // blocks up with radius 0.54 × 12 = 6.48.
      double U = 12.0;
      double cy = g.field_1351 + capY * U, cr = capR * U;
      // Mũ nấm: khói quanh vành mũ, thêm lửa khi còn nóng.
      for (int i = 0; i < 3; i++) {
        double th = RNG.nextDouble() * Math.PI * 2, rr = cr * (0.8 + 0.2 * RNG.nextDouble());
        sl.method_14199(class_2398.field_11237, g.field_1352 + Math.cos(th) * rr,
            cy + (RNG.nextDouble() - 0.4) * cr * 0.35, g.field_1350 + Math.sin(th) * rr,
            4, cr * 0.12, cr * 0.10, cr * 0.12, 0.012);
      }
      // Cooler stages drop fire first: heat above 0.28 adds the second particle type, above 0.50
      // the third, on even ticks only.
      if (hot > 0.28) sl.method_14199(class_2398.field_11240, g.field_1352, cy, g.field_1350,
          (int) (8 + 14 * hot), cr * 0.55, cr * 0.35, cr * 0.55, 0.02);
      if (hot > 0.50 && age % 2 == 0)
        sl.method_14199(class_2398.field_11239, g.field_1352, cy, g.field_1350, 3, cr * 0.4, cr * 0.3, cr * 0.4, 0);
      if (stemTop > 0.05) { // cuống: trụ khói cao dần lên
        // One random height along the stem per tick; over many ticks this fills the column up to
        // stemTop × 12.
        double sy = g.field_1351 + RNG.nextDouble() * stemTop * U;
        sl.method_14199(class_2398.field_11237, g.field_1352, sy, g.field_1350, 5, Math.max(0.4, stemR * U),
            0.6, Math.max(0.4, stemR * U), 0.015);
        if (hot > 0.35) sl.method_14199(class_2398.field_11240, g.field_1352, sy, g.field_1350, 3,
            stemR * U * 0.5, 0.5, stemR * U * 0.5, 0.01);
      }
      // Hạt bay ra sát đất, bán kính nới dần trong 40 tick đầu.
      if (age < T_DET + 70) {
        // Radius grows from 12 × 0.15 = 1.8 blocks at detonation to 9 blocks by tick 70; the count
        // is 0 and the offsets hold an outward direction.
        double ang = RNG.nextDouble() * Math.PI * 2, rr = U * (0.15 + 0.6 * Math.min(1, (age - T_DET) / 40.0));
        sl.method_14199(class_2398.field_17430, g.field_1352 + Math.cos(ang) * rr, g.field_1351 + 0.5, g.field_1350 + Math.sin(ang) * rr,
            0, Math.cos(ang) * 0.1, 0.02, Math.sin(ang) * 0.1, 1.0);
        sl.method_14199(class_2398.field_17430, g.field_1352 + Math.cos(ang + 2) * rr, g.field_1351 + 0.5, g.field_1350 + Math.sin(ang + 2) * rr,
            0, Math.cos(ang + 2) * 0.1, 0.02, Math.sin(ang + 2) * 0.1, 1.0);
      }
      // Vòng hạt lan trên mặt đất = xung kích đang quét ra.
      if (age <= T_DET + 24 && age % 3 == 0) {
        // The ring radius grows 0.62 blocks per tick; the first pass at tick 33 gives 3.86 blocks,
        // the last at tick 54 gives 16.88.
        double rr = 2 + (age - T_DET) * 0.62;
        for (int i = 0; i < 18; i++) {
          // Eighteen evenly spaced angles, each jittered by up to 0.3 radians.
          double th = i * Math.PI * 2 / 18 + RNG.nextDouble() * 0.3;
          sl.method_14199(class_2398.field_17430, g.field_1352 + Math.cos(th) * rr, g.field_1351 + 0.3,
              g.field_1350 + Math.sin(th) * rr, 0, Math.cos(th) * 0.08, 0.04, Math.sin(th) * 0.08, 1.0);
        }
      }
      // Hạt rơi dưới mũ nấm ở nửa sau của cảnh.
      if (age > T_DET + 40 && age % 4 == 0)
        sl.method_14199(class_2398.field_22247, g.field_1352, cy - cr * 0.4, g.field_1350,
            20, cr * 0.8, cr * 0.2, cr * 0.8, 0.0);
    }

    /**
     * Sets item, position and transform before the entity is added, so its first appearance
     * already has the given pose.
     */
    class_8113.class_8122 spawn(class_1792 item, class_243 pos, class_4590 t, boolean bright) {
      var d = new class_8113.class_8122(class_1299.field_42456, sl);
      d.method_48897(new class_1799(item));
      d.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
      d.method_48849(t); // dựng pose trước khi thêm vào world
      // Every entity of the scene carries the same string.
      d.method_5780("killeffect_nuclear_bomb");
      if (FULLBRIGHT && bright) fullbright(d);
      sl.method_8649(d);
      return d;
    }

    /**
     * Runs on every exit path; the hidden-entity design means the same nine-plus parts always
     * exist to remove.
     */
    void cleanup() {
      for (var d : new class_8113.class_8122[]{bomb, cloud, dome, ring, crater}) {
        if (d != null) d.method_31472();
      }
      for (var d : debris) if (d != null) d.method_31472();
      if (clone != null && clone.method_5805()) clone.method_31472();
    }
  }

  // ------------------------------------------------------------------ helpers

  private static double lerp(double a, double b, double t) {
    return a + (b - a) * t;
  }

  private static Vector3f v(float s) {
    return new Vector3f(s, s, s);
  }

  private static Quaternionf rotY(float a) {
    return new Quaternionf().rotationY(a);
  }

  private static class_4590 xf(Vector3f t, Quaternionf rot, Vector3f scale) {
    return new class_4590(t, rot, scale, new Quaternionf());
  }

  /**
   * Ignores parts that are null or fail the method_5805 check, so the steps can call it after a
   * part was removed.
   */
  private static void update(class_8113.class_8122 d, class_4590 t, int duration) {
    if (d == null || !d.method_5805()) return;
    d.method_48849(t);
    d.method_52524(duration); // 0 = snap, >0 tween mượt
    d.method_52525(0);
  }

  // Brightness block+sky 15 → full bright.
  private static void fullbright(class_8113.class_8122 d) {
    try {
      class_2487 tag = new class_2487();
      d.method_5647(tag);
      class_2487 b = new class_2487();
      b.method_10569("block", 15);
      b.method_10569("sky", 15);
      tag.method_10566("brightness", b);
      d.method_5651(tag);
    } catch (Throwable ignored) {
      // lỗi thì bỏ qua, chỉ mất hiệu ứng sáng.
    }
  }

  /**
   * Khối có mặt trên đặc gần nhất dưới pos (tối đa 12 block, không xuống dưới đáy
   * thế giới). Không thấy thì trả về null.
   */
  private static class_2338 findGround(class_3218 w, class_243 pos) {
    // Scans the block holding pos.y + 0.2 and up to 12 below it, 13 in all, stopping at the
    // world's minimum Y, and returns the first whose up face passes the method_26206 test.
    int minY = w.method_31607();
    class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350); // khối chân nạn nhân
    for (int i = 0; i <= 12; i++) {
      class_2338 p = start.method_10087(i);
      if (p.method_10264() < minY) break;
      class_2680 s = w.method_8320(p);
      if (s.method_26206(w, p, class_2350.field_11036)) return p;
    }
    return null;
  }

  /**
   * Each constant maps to one or two fixed sound calls in sfx.
   */
  public enum Sfx {
    BOMB_APPEAR, BOMB_FALL, DETONATE, SHOCKWAVE, CLOUD_RISE, CLOUD_FADE
  }

  // Âm thanh phát một lần tại toạ độ, không bám theo entity.
  private static void sfx(class_3218 w, class_243 pos, Sfx e) {
    // All sounds play at g's block position with a null first argument, and DETONATE layers two
    // sounds.
    class_2338 bp = class_2338.method_49638(pos);
    switch (e) {
      case BOMB_APPEAR ->
          w.method_8396(null, bp, class_3417.field_15079, class_3419.field_15248, 2.5f, 0.8f);
      case BOMB_FALL ->
          w.method_8396(null, bp, class_3417.field_14702, class_3419.field_15248, 3.5f, 0.5f);
      case DETONATE -> {
        w.method_8396(null, bp, class_3417.field_15152.comp_349(), class_3419.field_15248, 8f, 0.5f);
        w.method_8396(null, bp, class_3417.field_14865, class_3419.field_15248, 8f, 0.6f);
      }
      case SHOCKWAVE ->
          w.method_8396(null, bp, class_3417.field_38830, class_3419.field_15248, 6f, 0.5f);
      case CLOUD_RISE ->
          w.method_8396(null, bp, class_3417.field_14803, class_3419.field_15248, 4f, 0.5f);
      case CLOUD_FADE ->
          w.method_8396(null, bp, class_3417.field_15102, class_3419.field_15248, 2.5f, 0.7f);
    }
  }
}
