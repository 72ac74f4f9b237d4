/*
 * Adds a generated mansion to world generation and fills it with blocks, loot chests and armed
 * mobs. register() must run first, because it sets PIECE_TYPE, which the MansionPiece constructors
 * pass to their superclass. MansionStructure samples the terrain at a candidate chunk, rejects wet
 * or uneven ground, and then adds one MansionPiece with a random quarter-turn rotation. The piece
 * creates a fresh Builder for each placement call. The Builder works in local coordinates, turns
 * every block and facing by that rotation, and writes only inside the clip box it was given.
 * locateNearestMansion and spawnMansionManually reach the same structure and piece from outside
 * world generation.
 */
package net.dallavio.battlemansion;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_1604;
import net.minecraft.class_1632;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1923;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_2378;
import net.minecraft.class_2389;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2760;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3715;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3773;
import net.minecraft.class_4966;
import net.minecraft.class_5134;
import net.minecraft.class_5138;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7151;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Battle Mansion — a two-story mansion structure with loot chests and a group of
 * illagers waiting inside.
 */
public class BattleMansion implements ModInitializer {

	/**
	 * Namespace for every id below, including the loot keys. As a compile-time constant it is
	 * already set when the static LOOT_* initialisers call lootKey.
	 */
	public static final String MOD_ID = "battlemansion";

	/**
	 * Stays null until register() runs. Pieces built before then hand a null type to their
	 * superclass.
	 */
	public static class_3773 PIECE_TYPE;
	/**
	 * Set by register() and returned from MansionStructure.method_41618.
	 */
	public static class_7151<MansionStructure> STRUCTURE_TYPE;

	// Five custom loot tables, one per chest.
	public static final class_5321<class_52> LOOT_KITCHEN = lootKey("chests/kitchen");
	public static final class_5321<class_52> LOOT_ARMORY = lootKey("chests/armory");
	public static final class_5321<class_52> LOOT_LIBRARY = lootKey("chests/library");
	public static final class_5321<class_52> LOOT_BEDROOM = lootKey("chests/bedroom");
	public static final class_5321<class_52> LOOT_ROOFTOP = lootKey("chests/rooftop");

	/**
	 * Builds a key in the loot-table registry under MOD_ID, so "chests/kitchen" becomes
	 * battlemansion:chests/kitchen.
	 */
	private static class_5321<class_52> lootKey(String path) {
		return class_5321.method_29179(class_7924.field_50079, class_2960.method_60655(MOD_ID, path));
	}

	@Override
	public void onInitialize() {
		register();
	}

	/**
	 * Registers the structure piece, the mansion structure type, and the alternate
	 * "weapontu:battle_mansion" id (failures there are ignored).
	 */
	public static void register() {
		// The cast chooses which MansionPiece constructor the reference binds to, namely the one
		// that matches the functional interface class_3773.class_6615.
		PIECE_TYPE = class_2378.method_10230(class_7923.field_41146,
				class_2960.method_60655(MOD_ID, "battle_mansion_piece"), (class_3773.class_6615) MansionPiece::new);
		// Each id below gets its own lambda instance, and both return the shared codec.
		class_7151<MansionStructure> structType = () -> MansionStructure.CODEC;
		class_7151<MansionStructure> aliasType = () -> MansionStructure.CODEC;
		STRUCTURE_TYPE = class_2378.method_10230(class_7923.field_41147,
				class_2960.method_60655(MOD_ID, "battle_mansion"), structType);
		// The alias registration is wrapped so that any Throwable it raises is swallowed. The two
		// registrations above stay in effect, and initialisation carries on.
		try {
			class_2378.method_10230(class_7923.field_41147,
					class_2960.method_60655("weapontu", "battle_mansion"), aliasType);
		} catch (Throwable ignored) {
		}
	}

	// ---------------------------------------------------------------------
	// Mansion location
	// ---------------------------------------------------------------------

	public static final class_2960 MANSION_ID = class_2960.method_60655(MOD_ID, "battle_mansion");
	/**
	 * Looked up only when MANSION_ID has no entry in the structure registry.
	 */
	public static final class_2960 WEAPONTU_MANSION_ID = class_2960.method_60655("weapontu", "battle_mansion");

	/**
	 * Finds the nearest Battle Mansion from {@code origin} using the chunk generator's
	 * structure search. Prefers this mod's id, falling back to the weapontu alias.
	 * Returns null if none is found.
	 */
	public static class_2338 locateNearestMansion(class_3218 world, class_2338 origin) {
		// Resolves the structure entry by id from the world's dynamic registry, giving an Optional
		// holder.
		Optional<class_6880.class_6883<class_3195>> optional =
				world.method_30349().method_30530(class_7924.field_41246).method_55841(MANSION_ID);
		if (optional.isEmpty()) {
			optional = world.method_30349().method_30530(class_7924.field_41246).method_55841(WEAPONTU_MANSION_ID);
		}
		if (optional.isPresent()) {
			// Searches outward from origin for that single structure using the chunk generator. A
			// null pair means nothing was found; otherwise the first element is the position.
			Pair<class_2338, class_6880<class_3195>> result =
					world.method_14178().method_12129().method_12103(world,
							class_6885.method_40246(optional.get()),
							origin, 100, false);
			if (result != null) {
				return result.getFirst();
			}
		}
		// Null both when neither id is registered and when the search finds nothing, so callers
		// must check for it.
		return null;
	}

	// ---------------------------------------------------------------------
	// Manual spawning
	// ---------------------------------------------------------------------

	/**
	 * Generates a single mansion piece centred on {@code origin} with a random rotation.
	 * Pieces only place blocks inside the supplied bounding box, so the box is made
	 * large enough to hold the whole mansion including its foundation and porch.
	 */
	public static void spawnMansionManually(class_3218 world, class_2338 origin) {
		// A value from 0 to 3, used as the quarter-turn count, the same range the world-generation
		// path draws.
		int rot = world.method_8409().method_43048(4);
		// centre the 21x21 footprint on the origin
		int ox = origin.method_10263() - 10;
		int oz = origin.method_10260() - 10;
		// Becomes the ground-floor level. The piece's own box starts FOUND rows below it.
		int baseY = origin.method_10264();
		MansionPiece piece = new MansionPiece(ox, baseY, oz, rot);
		// The box reaches 30 blocks past the footprint on each side, 5 below the foundation and 10
		// above the roof. For baseY 64 it covers y 47 to 92, so a single call places the whole
		// building.
		class_3341 hugeBox = new class_3341(
				ox - 30, baseY - MansionPiece.FOUND - 5, oz - 30,
				ox + MansionPiece.N + 30, baseY + MansionPiece.H + 10, oz + MansionPiece.N + 30);
		// Only the world, the box and the random source reach the Builder. The chunk position and
		// the pivot are not used by method_14931.
		piece.method_14931(world, world.method_27056(), world.method_14178().method_12129(),
				world.method_8409(), hugeBox, new class_1923(origin), origin);
	}

	// ---------------------------------------------------------------------
	// Structure: dry, fairly flat ground only
	// ---------------------------------------------------------------------

	public static class MansionStructure extends class_3195 {
		/**
		 * Builds the codec from the structure config through method_42699, using the config
		 * constructor below.
		 */
		public static final MapCodec<MansionStructure> CODEC = class_3195.method_42699(MansionStructure::new);

		public MansionStructure(class_3195.class_7302 config) {
			super(config);
		}

		@Override
		protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
			class_2794 gen = context.comp_562();
			class_1923 cp = context.comp_568();
			// cx and cz are the block coordinates derived from the chunk position that the samples
			// are centred on.
			int cx = cp.method_33940();
			int cz = cp.method_33942();

			// Sample the footprint corners + center. Reject any fluid at the surface and
			// terrain whose height differs too much between the samples.
			int[][] samples = {{-10, -10}, {10, -10}, {-10, 10}, {10, 10}, {0, 0}};
			// Running height statistics over the five samples.
			int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, sum = 0;
			for (int[] d : samples) {
				int x = cx + d[0], z = cz + d[1];
				// h comes from the generator's heightmap, and col is the full block column, so h -
				// 1 indexes the topmost block.
				int h = gen.method_16397(x, z, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
				class_4966 col = gen.method_26261(x, z, context.comp_569(), context.comp_564());
				// the top block of the column must not hold a fluid
				if (!col.method_32892(h - 1).method_26227().method_15769()) {
					// A single wet sample rejects the site, even when the other four are dry.
					return Optional.empty();
				}
				min = Math.min(min, h);
				max = Math.max(max, h);
				sum += h;
			}
			// Heights 64, 66, 70, 65 and 67 differ by 6 and pass. If one were 71 the spread would
			// be 7 and the site would be rejected.
			if (max - min > 6) {
				return Optional.empty(); // too steep / uneven
			}
			// Truncated mean plus one. For the heights above, 332 / 5 = 66, so the ground floor is
			// placed at 67.
			int baseY = sum / samples.length + 1;
			// Drawn from the context random, so a given seed and chunk give the same rotation.
			int rot = context.comp_566().method_43048(4);
			// Same centring as the manual spawn: local column 10 lands on cx and cz.
			int ox = cx - 10;
			int oz = cz - 10;
			return method_41612(context, class_2902.class_2903.field_13194,
					collector -> collector.method_35462(new MansionPiece(ox, baseY, oz, rot)));
		}

		@Override
		public class_7151<?> method_41618() {
			// The value stored by register(). It is null if register() has not run.
			return STRUCTURE_TYPE;
		}
	}

	// ---------------------------------------------------------------------
	// The piece and its builder
	// ---------------------------------------------------------------------

	public static class MansionPiece extends class_3443 {

		// --- layout ---
		static final int N = 21;     // footprint edge
		/**
		 * Local rows therefore run from 0 to 17, and the headroom pass never looks at or above row
		 * H.
		 */
		static final int H = 18;     // block rows from the ground floor (y0) up to the top of the roof (y17)
		/**
		 * The box bottom sits this many rows under floor level, and the foundation loop goes down
		 * to exactly -FOUND.
		 */
		static final int FOUND = 12; // block rows below the ground floor reserved for the foundation

		// --- palette ---
		static final class_2680 AIR = class_2246.field_10124.method_9564();
		static final class_2680 COBBLE = class_2246.field_10445.method_9564();
		static final class_2680 MOSSY = class_2246.field_9989.method_9564();
		static final class_2680 BRICKS = class_2246.field_10056.method_9564();
		static final class_2680 MOSSY_BRICKS = class_2246.field_10065.method_9564();
		static final class_2680 DARK = class_2246.field_10075.method_9564();
		static final class_2680 SPRUCE = class_2246.field_9975.method_9564();
		static final class_2680 LOG = class_2246.field_10010.method_9564();
		static final class_2680 FENCE = class_2246.field_10132.method_9564();
		static final class_2680 SLAB = class_2246.field_10500.method_9564();
		// panes connected along one axis each
		static final class_2680 PANE_X = class_2246.field_10285.method_9564()
				.method_11657(class_2389.field_10907, true).method_11657(class_2389.field_10903, true);
		static final class_2680 PANE_Z = class_2246.field_10285.method_9564()
				.method_11657(class_2389.field_10905, true).method_11657(class_2389.field_10904, true);
		static final class_2680 LANTERN = class_2246.field_16541.method_9564();
		static final class_2680 LANTERN_H = class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true);
		static final class_2680 RED_CARPET = class_2246.field_10536.method_9564();
		static final class_2680 BROWN_CARPET = class_2246.field_10473.method_9564();
		static final class_2680 SHELF = class_2246.field_10504.method_9564();
		static final class_2680 BARREL = class_2246.field_16328.method_9564();

		/**
		 * Selects the switch cases in wx and wz, indexes class_2470.values() in the Builder, and
		 * is saved under "Rot".
		 */
		private final int rot; // 0..3 quarter turns

		public MansionPiece(int ox, int baseY, int oz, int rot) {
			// The box spans x ox..ox+20, y baseY-12..baseY+17 and z ox..oz+20. Because the
			// footprint is square, the box stays the same for every rotation, and the turning
			// happens inside it.
			super(PIECE_TYPE, 0, new class_3341(ox, baseY - FOUND, oz, ox + N - 1, baseY + H - 1, oz + N - 1));
			this.rot = rot;
			this.method_14926(null);
		}

		public MansionPiece(class_2487 nbt) {
			super(PIECE_TYPE, nbt);
			// Reads the key written by method_14943, so the two names must stay identical.
			this.rot = nbt.method_10550("Rot");
			this.method_14926(null);
		}

		@Override
		protected void method_14943(class_6625 context, class_2487 nbt) {
			// Rot is the only field stored by this class.
			nbt.method_10569("Rot", this.rot);
		}

		@Override
		public void method_14931(class_5281 world, class_5138 structureAccessor, class_2794 chunkGenerator, class_5819 random,
				class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
			// Each call rebuilds the entire layout from scratch. Since set() writes only inside
			// chunkBox, calls with different boxes each fill in their own part.
			new Builder(world, chunkBox, random).build();
		}

		// ---------------------------------------------------------------
		// Helpers
		// ---------------------------------------------------------------

		private static class_2680 stairs(class_2248 b, class_2350 facing) {
			// Only the facing is set here. set() later turns it by the piece rotation, so local
			// facings are written as though rot were 0.
			return b.method_9564().method_11657(class_2510.field_11571, facing);
		}

		/**
		 * Builder scoped to one placement of the piece. Coordinates are expressed in
		 * local space (x and z 0..20, y 0 = ground floor) and mapped to the world
		 * with the piece's rotation.
		 */
		private final class Builder {
			private final class_5281 w;
			private final class_3341 cb;
			private final class_5819 r;
			/**
			 * The rotation that matches rot, applied to every block state before it is placed.
			 */
			private final class_2470 br;

			Builder(class_5281 w, class_3341 cb, class_5819 r) {
				this.w = w;
				this.cb = cb;
				this.r = r;
				// Only rot values 0 to 3 can be indexed here. Any other value throws.
				this.br = class_2470.values()[rot];
			}

			/**
			 * For rot 1, local point (x 3, z 5) maps to minX + 15, and wz maps it to minZ + 3.
			 * Each case maps the 21x21 square onto itself.
			 */
			int wx(int x, int z) {
				int minX = field_15315.method_35415();
				return switch (rot) {
					case 1 -> minX + (N - 1 - z);
					case 2 -> minX + (N - 1 - x);
					case 3 -> minX + z;
					default -> minX + x;
				};
			}

			/**
			 * Paired with wx. Each case is the matching quarter turn of the local z axis.
			 */
			int wz(int x, int z) {
				int minZ = field_15315.method_35417();
				return switch (rot) {
					case 1 -> minZ + x;
					case 2 -> minZ + (N - 1 - z);
					case 3 -> minZ + (N - 1 - x);
					default -> minZ + z;
				};
			}

			// y = 0 is the ground-floor level; the bounding box starts FOUND rows below it.
			int wy(int y) {
				// With a box bottom of 55, local y 0 is world y 67.
				return field_15315.method_35416() + FOUND + y;
			}

			class_2338 pos(int x, int y, int z) {
				return new class_2338(wx(x, z), wy(y), wz(x, z));
			}

			void set(class_2680 s, int x, int y, int z) {
				// The state is turned by br so its facing follows the rotated layout, then handed
				// to method_14917 together with the clip box cb.
				method_14917(w, s.method_26186(br), wx(x, z), wy(y), wz(x, z), cb);
			}

			/**
			 * Both ranges are inclusive, and a reversed range places nothing. Later fills
			 * overwrite earlier ones, which is how doorways are cut out of walls.
			 */
			void fill(class_2680 s, int x1, int y1, int z1, int x2, int y2, int z2) {
				for (int y = y1; y <= y2; y++)
					for (int x = x1; x <= x2; x++)
						for (int z = z1; z <= z2; z++)
							set(s, x, y, z);
			}

			void hang(int x, int y, int z) {
				// hanging lantern
				set(LANTERN_H, x, y, z);
			}

			/** Weather-stained variants of the same wall course. */
			class_2680 wall(boolean stone) {
				// Stone walls draw again for every block: about a quarter come out MOSSY and the
				// rest COBBLE. Non-stone walls are always DARK.
				return stone ? (r.method_43057() < 0.25F ? MOSSY : COBBLE) : DARK;
			}

			// ---------------- top level ----------------

			void build() {
				// The order matters. Clearing comes first, each storey overwrites what came before
				// it, and chests and mobs come after the blocks they sit among.
				foundation();
				groundFloor();
				secondFloor();
				roofDeck();
				penthouse();
				porch();
				chests();
				mobs();
				// final pass: clear headroom above every placed stair
				ensureStairHeadroom();
			}

			/**
			 * Scans every bottom-half stair of the piece within one block of the clip box and clears the two blocks
			 * above it. Where a horizontal neighbour one row up is also a stair, the
			 * space above both steps is cleared as well so the flight can be climbed.
			 */
			void ensureStairHeadroom() {
				// Runs after every other step, so it sees all stairs, including seat stairs and
				// roof courses. It reads the blocks back from the world rather than from the
				// layout.
				for (int y = 0; y < H; y++)
					for (int x = 0; x <= N - 1; x++)
						for (int z = 0; z <= N - 1; z++) {
							class_2338 p = pos(x, y, z);
							// Stairs one block beyond the clip box still count, as their next step
							// may lie inside it; farther ones would be read outside the region.
							if (p.method_10263() < cb.method_35415() - 1 || p.method_10263() > cb.method_35418() + 1
									|| p.method_10260() < cb.method_35417() - 1 || p.method_10260() > cb.method_35420() + 1)
								continue;
							class_2680 s = w.method_8320(p);
							// Only stairs that have the half property and its bottom value
							// qualify. Other stair states are left alone.
							if (s.method_26204() instanceof class_2510 && s.method_28498(class_2510.field_11572)
									&& s.method_11654(class_2510.field_11572) == class_2760.field_12617) {
								// headroom = 2 blocks above the stair cell
								for (int dy = 1; dy <= 2; dy++)
									if (y + dy < H)
										if (!w.method_8320(pos(x, y + dy, z)).method_26215())
											set(AIR, x, y + dy, z);
								// neighbours with a stair one row up are the next step of the flight
								for (class_2350 dir : class_2350.class_2353.field_11062) {
									int nx = x + dir.method_10148(), nz = z + dir.method_10165();
									// Skips neighbours outside the 0..20 square and stops at the
									// top row, so pos() is never asked for a cell outside the
									// local grid.
									if (nx < 0 || nx > N - 1 || nz < 0 || nz > N - 1 || y + 1 >= H) continue;
									class_2680 nextS = w.method_8320(pos(nx, y + 1, nz));
									if (nextS.method_26204() instanceof class_2510) {
										// For example, a grand-staircase step at y 1, z 6 sees the
										// next step at y 2, z 5. It clears y 4 above itself and y
										// 3 to 4 above the next step.
										if (y + 3 < H) set(AIR, x, y + 3, z);
										if (y + 2 < H) set(AIR, nx, y + 2, nz);
										if (y + 3 < H) set(AIR, nx, y + 3, nz);
									}
								}
							}
						}
			}

			// ---------------- foundation ----------------

			/**
			 * Clears the space of the building (and the porch strip in front of it) and
			 * fills brick foundation columns downward until they reach an opaque block.
			 */
			void foundation() {
				// Clearing and the foundation work column by column over the local footprint.
				for (int x = 0; x < N; x++)
					for (int z = 0; z < N; z++) {
						// main footprint plus the strip in front of the door
						boolean clear = z <= N - 5 || (x >= 7 && x <= N - 8);
						// Tests the column's world x and z against cb at the box's lowest y,
						// skipping columns that belong to another placement call.
						if (!clear || !cb.method_47593(wx(x, z), cb.method_35416(), wz(x, z)))
							continue;
						for (int y = 0; y < H; y++)
							set(AIR, x, y, z);
						// foundation under the main floor and the porch steps
						boolean drum = z <= N - 5 || (x >= 8 && x <= N - 9);
						if (!drum)
							continue;
						// Walks down from the row under the floor and stops at the first block the
						// method_26225 check accepts. Where no such block turns up, the column
						// ends at -FOUND.
						for (int y = -1; y >= -FOUND; y--) {
							class_2680 s = w.method_8320(pos(x, y, z));
							if (s.method_26225())
								break;
							set(r.method_43057() < 0.25F ? MOSSY_BRICKS : BRICKS, x, y, z);
						}
					}
			}

			// ---------------- walls ----------------

			void outerWalls(int y1, int y2, boolean stone) {
				// The building body ends at z 16. Side walls run only from z 1 to 15, because the
				// x loop already fills the corners.
				for (int y = y1; y <= y2; y++) {
					for (int x = 0; x <= N - 1; x++) {
						set(wall(stone), x, y, 0);
						set(wall(stone), x, y, 16);
					}
					for (int z = 1; z <= 15; z++) {
						set(wall(stone), 0, y, z);
						set(wall(stone), N - 1, y, z);
					}
				}
			}

			/**
			 * Logs at x 7 and 13 meet the partition walls, and the side logs at z 8 meet the cross
			 * partitions.
			 */
			void pillars(int y1, int y2) {
				for (int y = y1; y <= y2; y++) {
					for (int x : new int[] {0, 7, 13, N - 1}) {
						set(LOG, x, y, 0);
						set(LOG, x, y, 16);
					}
					// side-wall centre logs
					set(LOG, 0, y, 8);
					set(LOG, N - 1, y, 8);
				}
			}

			/**
			 * frontHall controls the three panes at x 9 to 11 in the z 16 wall, which is where the
			 * ground-floor door is cut.
			 */
			void windows(int y1, int y2, boolean frontHall) {
				for (int y = y1; y <= y2; y++) {
					for (int x : new int[] {3, 4, 5, 15, 16, 17}) {
						set(PANE_X, x, y, 0);
						set(PANE_X, x, y, 16);
					}
					for (int x = 9; x <= 11; x++) {
						set(PANE_X, x, y, 0);
						if (frontHall) set(PANE_X, x, y, 16);
					}
					for (int z : new int[] {3, 4, 5, 11, 12, 13}) {
						set(PANE_Z, 0, y, z);
						set(PANE_Z, N - 1, y, z);
					}
				}
			}

			// ---------------- level 0 : ground floor ----------------

			void groundFloor() {
				// Floor covers z 0 to 16, since N - 5 = 16, under the whole body.
				fill(BRICKS, 0, 0, 0, N - 1, 0, N - 5);
				outerWalls(1, 4, true);
				pillars(1, 4);
				windows(2, 3, false);
				// front door: framed by logs, 3 wide and 3 high
				for (int y = 1; y <= 4; y++)
					set(LOG, 8, y, 16);
				for (int y = 1; y <= 4; y++)
					set(LOG, 12, y, 16);
				// Cut after the walls, so it replaces the wall blocks. The logs at x 8 and 12
				// frame it.
				fill(AIR, 9, 1, 16, 11, 3, 16);

				// partition walls splitting the floor into rooms, with doorways
				fill(SPRUCE, 7, 1, 1, 7, 4, 15);
				fill(SPRUCE, 13, 1, 1, 13, 4, 15);
				fill(SPRUCE, 1, 1, 8, 6, 4, 8);
				fill(SPRUCE, 14, 1, 8, 19, 4, 8);
				// Each doorway is two rows high and cut after the partition fills.
				fill(AIR, 7, 1, 4, 7, 2, 4);
				fill(AIR, 7, 1, 12, 7, 2, 12);
				fill(AIR, 13, 1, 4, 13, 2, 4);
				fill(AIR, 13, 1, 12, 13, 2, 12);
				fill(AIR, 3, 1, 8, 3, 2, 8);
				fill(AIR, 17, 1, 8, 17, 2, 8);

				// ceiling
				fill(DARK, 0, 5, 0, N - 1, 5, 16);
				// grand staircase up to the second floor through an opening in the ceiling
				fill(AIR, 9, 5, 2, 11, 5, 6);
				// Step k sits at y k and z 7 - k. The flight runs from (z 6, y 1) to (z 2, y 5),
				// and its top step sits in the ceiling opening.
				for (int k = 1; k <= 5; k++) {
					int z = 7 - k;
					for (int x = 9; x <= 11; x++) {
						set(stairs(class_2246.field_10616, class_2350.field_11043), x, k, z);
						if (k > 1)
							fill(DARK, x, 1, z, x, k - 1, z); // solid blocks under each step
					}
				}

				// central hall: red carpet runner and hanging lanterns
				fill(RED_CARPET, 10, 1, 7, 10, 1, N - 5);
				hang(8, 4, 8);
				hang(12, 4, 8);
				hang(8, 4, 13);
				hang(12, 4, 13);

				// west rooms: kitchen and dining corner
				set(class_2246.field_10181.method_9564().method_11657(class_2363.field_11104, class_2350.field_11035), 1, 1, 1);
				set(class_2246.field_16334.method_9564().method_11657(class_2363.field_11104, class_2350.field_11035), 2, 1, 1);
				set(class_2246.field_9980.method_9564(), 3, 1, 1);
				set(BARREL, 4, 1, 1);
				set(class_2246.field_10593.method_9564(), 6, 1, 1);
				// Slabs with stairs around them form table-and-seat sets, and each room has one
				// hanging lantern below the ceiling.
				fill(SLAB, 4, 1, 7, 6, 1, 7);
				hang(3, 4, 4);
				fill(SLAB, 3, 1, 11, 4, 1, 13);
				for (int z : new int[] {11, 12, 13})
					set(stairs(class_2246.field_10616, class_2350.field_11039), 2, 1, z);
				set(stairs(class_2246.field_10616, class_2350.field_11034), 5, 1, 11);
				set(stairs(class_2246.field_10616, class_2350.field_11034), 5, 1, 13);
				hang(3, 4, 12);

				// east rooms: armory and lounge
				set(class_2246.field_16329.method_9564(), 14, 1, 1);
				set(class_2246.field_10535.method_9564(), 15, 1, 1);
				set(class_2246.field_16333.method_9564().method_11657(class_2363.field_11104, class_2350.field_11035), 16, 1, 1);
				set(BARREL, 19, 1, 1);
				set(BARREL, 19, 1, 2);
				hang(17, 4, 4);
				// Lounge rug covering x 15 to 18 and z 10 to 14, with a slab table and stair seats
				// on top.
				fill(RED_CARPET, 15, 1, 10, 18, 1, 14);
				fill(SLAB, 16, 1, 12, 17, 1, 12);
				set(stairs(class_2246.field_10616, class_2350.field_11039), 15, 1, 12);
				set(stairs(class_2246.field_10616, class_2350.field_11034), 18, 1, 12);
				set(BARREL, 19, 1, 15);
				set(BARREL, 14, 1, 15);
				hang(16, 4, 12);
			}

			// ---------------- level 1 : library and bedrooms ----------------

			void secondFloor() {
				// Blocks at y 6 stand on the ground-floor ceiling at y 5.
				int f = 6; // floor level
				// Upper walls use the non-stone course, so every block is DARK.
				outerWalls(6, 9, false);
				pillars(6, 9);
				windows(7, 8, true);
				// There is no west cross partition here, so the library spans both western rooms.
				fill(SPRUCE, 7, 6, 1, 7, 9, 15);
				fill(SPRUCE, 13, 6, 1, 13, 9, 15);
				fill(SPRUCE, 14, 6, 8, 19, 9, 8);
				fill(AIR, 7, 6, 11, 7, 7, 11);
				fill(AIR, 13, 6, 4, 13, 7, 4);
				fill(AIR, 13, 6, 12, 13, 7, 12);
				fill(AIR, 17, 6, 8, 17, 7, 8);
				// balustrade at the head of the grand staircase
				fill(FENCE, 9, f, 7, 11, f, 7);
				// attic floor
				fill(SPRUCE, 0, 10, 0, N - 1, 10, 16);
				// opening for the staircase up to the roof deck
				fill(AIR, 9, f + 4, 8, 11, f + 4, 13);
				// z = 9 + (k - 6): the flight climbs from (z 9, y 6) to (z 13, y 10), ending in
				// the attic opening and reaching the deck in the opposite direction to the lower
				// flight.
				for (int k = f; k <= f + 4; k++) {
					int z = 9 + (k - f);
					for (int x = 9; x <= 11; x++) {
						set(stairs(class_2246.field_10616, class_2350.field_11035), x, k, z);
						if (k > f)
							fill(DARK, x, f, z, x, k - 1, z); // solid blocks under each step
					}
				}
				// chandeliers
				hang(8, 9, 2);
				hang(12, 9, 2);
				hang(8, 9, 8);
				hang(12, 9, 8);

				// library: bookshelf walls with a carpet runner between them
				fill(SHELF, 6, 6, 1, 6, 8, 9);
				fill(SHELF, 6, 6, 13, 6, 8, 15);
				fill(SHELF, 3, 6, 3, 3, 7, 7);
				fill(SHELF, 3, 6, 11, 3, 7, 14);
				fill(BROWN_CARPET, 4, 6, 2, 5, 6, 14);
				set(class_2246.field_16330.method_9564().method_11657(class_3715.field_16404, class_2350.field_11034), 1, f, 6);
				set(class_2246.field_10485.method_9564(), 1, f, 12);
				hang(2, 9, 4);
				hang(5, 9, 4);
				hang(2, 9, 12);
				hang(5, 9, 12);

				// bedroom
				set(class_2246.field_10069.method_9564()
						.method_11657(class_2244.field_11177, class_2350.field_11043)
						.method_11657(class_2244.field_9967, class_2742.field_12557), 16, f, 2);
				set(class_2246.field_10069.method_9564()
						.method_11657(class_2244.field_11177, class_2350.field_11043)
						.method_11657(class_2244.field_9967, class_2742.field_12560), 16, f, 1);
				fill(RED_CARPET, 15, f, 3, 18, f, 6);
				set(BARREL, 19, f, 1);
				set(BARREL, 19, f, 2);
				hang(16, 9, 4);

				// east back room
				set(class_2246.field_10485.method_9564(), 16, f, 12);
				fill(SHELF, 19, 6, 10, 19, 7, 14);
				set(class_2246.field_10333.method_9564(), 14, f, 15);
				set(class_2246.field_10593.method_9564(), 15, f, 15);
				set(class_2246.field_10535.method_9564(), 14, f, 10);
				hang(17, 9, 12);
			}

			// ---------------- level 2 : roof deck and penthouse ----------------

			void roofDeck() {
				// The deck rests on the attic floor at y 10.
				int y = 11; // walkable deck
				// crenellated parapet
				for (int x = 0; x <= N - 1; x++)
					for (int z : new int[] {0, 16}) {
						set(BRICKS, x, y, z);
						// Raising every even x gives the crenellation. The side walls do the same
						// on even z.
						if (x % 2 == 0)
							set(BRICKS, x, y + 1, z);
					}
				for (int z = 1; z <= 15; z++)
					for (int x : new int[] {0, N - 1}) {
						set(BRICKS, x, y, z);
						if (z % 2 == 0)
							set(BRICKS, x, y + 1, z);
					}
				// corner watch posts
				for (int[] c : new int[][] {{0, 0}, {N - 1, 0}, {0, 16}, {N - 1, 16}}) {
					// The corner logs stand from y 11 to 13, with a lantern above them at y 14.
					fill(LOG, c[0], y, c[1], c[0], y + 2, c[1]);
					set(LANTERN, c[0], y + 3, c[1]);
				}
				// rooftop barricades
				set(BARREL, 3, y, 3);
				set(BARREL, N - 4, y, 3);
				set(BARREL, 3, y, N - 8);
				set(BARREL, N - 4, y, N - 8);
				set(BARREL, 4, y, N - 8);
				set(BARREL, N - 5, y, N - 8);
			}

			/**
			 * Visits only perimeter cells. Corners are solid, and each edge stair faces inward, so
			 * ring(9,11,4,6,17) leaves only the centre (10,5) empty.
			 */
			void ring(int xa, int xb, int za, int zb, int y) {
				// one course of the stepped roof: solid corners, inward-facing stairs along the edges
				for (int x = xa; x <= xb; x++)
					for (int z = za; z <= zb; z++) {
						boolean n = z == za, s = z == zb, we = x == xa, e = x == xb;
						if (!(n || s || we || e))
							continue;
						if ((n || s) && (we || e)) {
							set(DARK, x, y, z);
						} else if (n)
							set(stairs(class_2246.field_10616, class_2350.field_11035), x, y, z);
						else if (s)
							set(stairs(class_2246.field_10616, class_2350.field_11043), x, y, z);
						else if (we)
							set(stairs(class_2246.field_10616, class_2350.field_11034), x, y, z);
						else
							set(stairs(class_2246.field_10616, class_2350.field_11039), x, y, z);
					}
			}

			void penthouse() {
				// The penthouse walls enclose z 2 to 8, north of where the roof stairs arrive at z
				// 13.
				int x1 = N / 2 - 3, x2 = N / 2 + 3; // 7..13
				int z1 = N / 2 - 8, z2 = N / 2 - 2; // 2..8
				// walls
				for (int y = 11; y <= 13; y++)
					for (int x = x1; x <= x2; x++)
						for (int z = z1; z <= z2; z++)
							if (x == x1 || x == x2 || z == z1 || z == z2)
								set(DARK, x, y, z);
				// corner pillars
				for (int[] c : new int[][] {{x1, z1}, {x2, z1}, {x1, z2}, {x2, z2}})
					fill(LOG, c[0], 11, c[1], c[0], 13, c[1]);
				// doorway
				fill(AIR, 8, 11, z2, 8, 12, z2);
				// windows
				set(PANE_X, 10, 12, z1);
				set(PANE_X, 10, 12, z2);
				set(PANE_X, 12, 12, z2);
				set(PANE_Z, x1, 12, (z1 + z2) / 2);
				set(PANE_Z, x2, 12, (z1 + z2) / 2);
				// interior: rug and four hanging lanterns
				fill(RED_CARPET, 8, 11, 4, 12, 11, 7);
				for (int x : new int[] {x1 + 1, x2 - 1})
					hang(x, 13, z1 + 1);
				for (int x : new int[] {x1 + 1, x2 - 1})
					hang(x, 13, z2 - 1);
				// stepped roof, each layer one block smaller
				fill(DARK, 7, 14, 2, 13, 14, 8);
				ring(6, 14, 1, 9, 14);
				fill(DARK, 8, 15, 3, 12, 15, 7);
				ring(7, 13, 2, 8, 15);
				fill(DARK, 9, 16, 4, 11, 16, 6);
				ring(8, 12, 3, 7, 16);
				ring(9, 11, 4, 6, 17);
				set(DARK, 10, 17, 5);
			}

			// ---------------- front porch ----------------

			void porch() {
				// landing and steps leading out of the door
				fill(BRICKS, 8, 0, 17, 12, 0, 18);
				for (int x = 8; x <= 12; x++) {
					set(stairs(class_2246.field_10392, class_2350.field_11043), x, 0, 19);
					set(stairs(class_2246.field_10392, class_2350.field_11043), x, -1, 20);
				}
				// columns carrying a slab roof
				for (int y = 1; y <= 4; y++) {
					set(LOG, 8, y, 18);
					set(LOG, 12, y, 18);
				}
				// Slab roof at y 5, carried by the logs at z 18.
				fill(SLAB, 7, 5, 17, 13, 5, 19);
				hang(10, 4, 18);
			}

			// ---------------- chests ----------------

			void chest(int x, int y, int z, class_2350 face, class_5321<class_52> table) {
				// This state goes straight to method_14921 instead of through set(), so it must be
				// turned by br here.
				class_2680 s = class_2246.field_10034.method_9564()
						.method_11657(class_2281.field_10768, face)
						.method_26186(br);
				method_14921(w, cb, r, pos(x, y, z), table, s);
			}

			void chests() {
				// Chests stand against the x 1 and x 19 walls facing into the room. The rooftop
				// chest stands inside the penthouse, at (10, 11, 3).
				chest(1, 1, 5, class_2350.field_11034, LOOT_KITCHEN);
				chest(N - 2, 1, 4, class_2350.field_11039, LOOT_ARMORY);
				chest(1, 6, 9, class_2350.field_11034, LOOT_LIBRARY);
				chest(N - 2, 6, 5, class_2350.field_11039, LOOT_BEDROOM);
				chest(N / 2, 11, 3, class_2350.field_11035, LOOT_ROOFTOP);
			}

			// ---------------- the waiting patrol ----------------

			void mobs() {
				// Coordinates are local. Each mob checks its own position against cb, so when the
				// piece is placed in several boxes, only the call whose box holds that position
				// spawns it.
				vindicator(11, 1, 10, false);            // central hall
				pillager(5, 1, 10);
				vindicator(N - 5, 1, 4, false);          // armory
				pillager(4, 1, 4);
				pillager(2, 6, 9);                       // library
				vindicator(N - 3, 6, 2, false);          // bedroom
				pillager(15, 11, 12);                    // roof deck
				vindicator(N / 2, 11, 5, true);          // penthouse
			}

			/**
			 * Resolves the enchantment entry from the world's registry by key, then adds it to the
			 * stack at the given level.
			 */
			void enchant(class_1799 stack, class_5321<class_1887> key, int level) {
				class_6880<class_1887> entry = w.method_30349()
						.method_30530(class_7924.field_41265)
						.method_40290(key);
				stack.method_7978(entry, level);
			}

			/**
			 * Shared tail for both mob kinds. Name and name visibility are set, then the 0.05
			 * values for slots field_6169 and field_6174, and the entity is added to the world
			 * last.
			 */
			void finish(class_1308 e, class_2338 p, class_2561 name, boolean showName) {
				e.method_5971();
				e.method_5665(name);
				e.method_5880(showName);
				e.method_5946(class_1304.field_6169, 0.05F);
				e.method_5946(class_1304.field_6174, 0.05F);
				w.method_30771(e);
			}

			void pillager(int x, int y, int z) {
				class_2338 p = pos(x, y, z);
				// Positions outside this call's box are skipped, so the mob spawns only once.
				if (!cb.method_14662(p))
					return;
				// Creation may return null, in which case nothing is spawned.
				class_1604 e = class_1299.field_6105.method_5883(w.method_8410());
				if (e == null)
					return;
				// Centred on the block, with a random yaw between 0 and 360 degrees.
				e.method_5808(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, r.method_43057() * 360.0F, 0.0F);
				e.method_5943(w, w.method_8404(p), class_3730.field_16474, null);
				// Items are set after method_5943, so they replace whatever that call may have put
				// in those slots.
				class_1799 crossbow = new class_1799(class_1802.field_8399);
				enchant(crossbow, class_1893.field_9098, 1);
				e.method_5673(class_1304.field_6173, crossbow);
				e.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8283));
				e.method_5946(class_1304.field_6173, 0.15F);
				finish(e, p, class_2561.method_43471("entity.battlemansion.illager_marksman"), false);
			}

			/**
			 * elite picks the other item in each ternary, adds an enchantment at level 2, uses 0.5
			 * instead of 0.1 for the hand slot, and sets health to 40.
			 */
			void vindicator(int x, int y, int z, boolean elite) {
				class_2338 p = pos(x, y, z);
				if (!cb.method_14662(p))
					return;
				class_1632 e = class_1299.field_6117.method_5883(w.method_8410());
				if (e == null)
					return;
				e.method_5808(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, r.method_43057() * 360.0F, 0.0F);
				e.method_5943(w, w.method_8404(p), class_3730.field_16474, null);
				class_1799 axe = new class_1799(elite ? class_1802.field_8556 : class_1802.field_8475);
				if (elite)
					enchant(axe, class_1893.field_9118, 2);
				e.method_5673(class_1304.field_6173, axe);
				e.method_5673(class_1304.field_6169, new class_1799(elite ? class_1802.field_8743 : class_1802.field_8283));
				e.method_5673(class_1304.field_6174, new class_1799(elite ? class_1802.field_8523 : class_1802.field_8577));
				e.method_5946(class_1304.field_6173, elite ? 0.5F : 0.1F);
				if (elite) {
					// the elite gets doubled health
					class_1324 hp = e.method_5996(class_5134.field_23716);
					// The base value is raised before the current value, so 40 fits under the new
					// maximum. Without the attribute, only the current value is set.
					if (hp != null)
						hp.method_6192(40.0);
					e.method_6033(40.0F);
				}
				// Only the elite has its name shown, through the showName argument.
				finish(e, p, elite ? class_2561.method_43471("entity.battlemansion.illager_butler")
						: class_2561.method_43471("entity.battlemansion.illager_guard"), elite);
			}

		}
	}

}
