/*
 * Builds the game's stages and the per-sprite state that rides on the static engine fields in
 * EmuState. Each buildStage method sets the viewport and background and, except for stage 0, loads
 * level data. It then decodes a sprite collection through parseSpriteCollection, which creates
 * sprites with the three spawn methods, applies effects to them in one pass and runs updateSprite
 * on them in a second. updateSprite executes a def's op codes, which write texts, positions,
 * events and level values, and can spawn further sprites. initSprite and clearSprite add and drop
 * the per-sprite map entries some ops read, and the constructor must run before any spawn because
 * it stores the canvas they add to.
 */
package app.game;

import app.engine.ActiveSet;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.LevelData;
import app.engine.Numbers;
import app.engine.ObjectPool;
import app.engine.ScreenMetrics;
import app.engine.SpriteDef;

/**
 * Holds no per-instance state: the constructor fills static fields, and every other member is
 * static.
 */
public final class LevelBuilder {

	/**
	 * Each construction overwrites the static game, canvas and instance fields, so the most
	 * recently built LevelBuilder decides which canvas every spawn method adds to.
	 */
	public LevelBuilder(CupidScreen game, GameWorld canvas) {
		LevelBuilder.game = game;
		LevelBuilder.canvas = canvas;
		
		LevelBuilder.instance = this;
	}

	/**
	 * Creates one typed sprite on the canvas and returns its id, or -1 for type -2 and for any
	 * type without a case. The type picks the def slot, the two fixed numbers and the palette, and
	 * is also passed into SpriteDef.create. Of these cases only types 16, 23, 25 and 28 look at
	 * withEffect; the rest ignore it. Example: type 23 with withEffect true uses spriteDefs[7] and
	 * palettes[2], then applies effects[4].
	 */
	public static int spawnSprite(int type, int x, int y, int z, boolean enabled, int group, boolean withEffect) {
		int oldCurrentSprite = EmuState.currentSprite;
		// Starting from -1 lets the -2 case reach the common exit and return -1 through the
		// restore path.
		EmuState.currentSprite = -1;
		switch (type){
			case -2: {
				break;
			}
			case 9: {
				// When the call comes from parseSpriteCollection, x, y and z already arrive
				// multiplied by 2880.
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[17], 9, group, 501, 123, x, y, z, null, enabled));
				break;
			}
			case 11: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[19], 11, group, 88, 123, x, y, z, null, enabled));
				break;
			}
			case 15: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[23], 15, group, 101, 131, x, y, z, null, enabled));
				break;
			}
			case 16: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[24], 16, group, 800, 46, x, y, z, EmuState.palettes[4], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[13]);
				break;
			}
			case 20: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[29], 20, group, 72, 103, x, y, z, null, enabled));
				break;
			}
			case 23: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[7], 23, group, 86, 114, x, y, z, EmuState.palettes[2], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[4]);
				break;
			}
			case 25: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[6], 25, group, 667, 271, x, y, z, EmuState.palettes[2], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[3]);
				break;
			}
			case 28: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[9], 28, group, 86, 114, x, y, z, EmuState.palettes[2], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[5]);
				break;
			}
			case 29: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[8], 29, group, 86, 114, x, y, z, null, enabled));
				break;
			}
			case 37: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[0], 37, group, 41, 18, x, y, z, null, enabled));
				break;
			}
			case 38: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[1], 38, group, 41, 18, x, y, z, null, enabled));
				break;
			}
			case 39: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[2], 39, group, 405, 18, x, y, z, null, enabled));
				break;
			}
			case 40: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[39], 40, group, 400, 112, x, y, z, null, enabled));
				break;
			}
			case 42: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[30], 42, group, 28, 28, x, y, z, null, enabled));
				break;
			}
			case 43: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[31], 43, group, 46, 46, x, y, z, null, enabled));
				break;
			}
			case 44: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[32], 44, group, 69, 69, x, y, z, null, enabled));
				break;
			}
			case 45: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[33], 45, group, 38, 38, x, y, z, null, enabled));
				break;
			}
			case 46: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[34], 46, group, 63, 63, x, y, z, null, enabled));
				break;
			}
			case 47: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[35], 47, group, 94, 94, x, y, z, null, enabled));
				break;
			}
			case 48: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[36], 48, group, 57, 57, x, y, z, null, enabled));
				break;
			}
			case 49: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[37], 49, group, 94, 94, x, y, z, null, enabled));
				break;
			}
			case 50: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.create(EmuState.spriteDefs[38], 50, group, 142, 142, x, y, z, null, enabled));
				break;
			}
			default: return -1;
		}
		
		// The id is read before the restore, because restoring overwrites the slot that holds it.
		int spriteTarget = EmuState.currentSprite;
		EmuState.currentSprite = oldCurrentSprite;
		return spriteTarget;
	}

	/**
	 * Group counterpart of spawnSprite, built through SpriteDef.createGroup, which takes neither a
	 * type nor a group argument. Every case carries a palette and applies its own effect when
	 * withEffect is true. The method returns the new canvas id, or -1 for -2 and unknown types,
	 * and saves and restores EmuState.currentSprite in the same way as spawnSprite. Example: type
	 * 27, as spawned by op 8 of updateSprite, uses spriteDefs[41] and palettes[2] and applies
	 * effects[17].
	 */
	public static int spawnSpriteGroup(int type, int x, int y, int z, boolean enabled, boolean withEffect) {
		int oldCurrentSprite = EmuState.currentSprite;
		EmuState.currentSprite = -1;
		switch (type){
			case -2: {
				break;
			}
			case 3: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[11], 232, 33, x, y, z, EmuState.palettes[1], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[6]);
				break;
			}
			case 4: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[12], 10, 11, x, y, z, EmuState.palettes[3], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[7]);
				break;
			}
			case 5: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[13], 377, 59, x, y, z, EmuState.palettes[1], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[8]);
				break;
			}
			case 6: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[14], 329, 72, x, y, z, EmuState.palettes[0], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[9]);
				break;
			}
			case 7: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[15], 328, 72, x, y, z, EmuState.palettes[0], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[10]);
				break;
			}
			case 12: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[20], 126, 79, x, y, z, EmuState.palettes[0], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[11]);
				break;
			}
			case 13: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[21], 253, 54, x, y, z, EmuState.palettes[0], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[12]);
				break;
			}
			case 18: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[27], 105, 57, x, y, z, EmuState.palettes[2], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[14]);
				break;
			}
			case 19: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[28], 450, 323, x, y, z, EmuState.palettes[7], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[15]);
				break;
			}
			case 27: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[41], 675, 400, x, y, z, EmuState.palettes[2], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[17]);
				break;
			}
			case 30: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[40], 675, 400, x, y, z, EmuState.palettes[1], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[16]);
				break;
			}
			case 31: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[3], 520, 51, x, y, z, EmuState.palettes[0], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[0]);
				break;
			}
			case 32: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[4], 89, 45, x, y, z, EmuState.palettes[1], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[1]);
				break;
			}
			case 33: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[5], 88, 46, x, y, z, EmuState.palettes[1], enabled));
				if (withEffect)
					LevelBuilder.canvas.spriteAt(EmuState.currentSprite).apply(EmuState.effects[2]);
				break;
			}
			default: return -1;
		}
		
		int spriteTarget = EmuState.currentSprite;
		EmuState.currentSprite = oldCurrentSprite;
		return spriteTarget;
	}
	
	/**
	 * Runs the update ops of one sprite's def against that sprite, as EmuState.currentTarget.
	 * Whether a code runs is decided by bit value 4 of GameWorld.flagTable[code]. Because of the
	 * reverse walk, a code placed later in def.codes acts before one placed earlier.
	 * currentTarget, currentSprite and activeSet are saved on entry and restored on exit, which
	 * lets op 1 recurse and still see the outer target afterwards. Flagged codes without a case do
	 * nothing.
	 */
	public static final void updateSprite(int spriteId) {
		GameWorld world = CupidScreen.instance.world;
		int oldTarget = EmuState.currentTarget;
		int oldSprite = EmuState.currentSprite;
		ActiveSet oldSet = EmuState.activeSet;
		EmuState.currentTarget = spriteId;
		SpriteDef def = world.spriteDefAt(EmuState.currentTarget);
		short[] ops = def.codes;
		
		// Walk the op list backwards and run every op flagged as an update op
		for (int i = ops.length - 1; i >= 0; i--)
		{
			short op = ops[i];
			int flags = GameWorld.flagTable[op];
			if ((flags & 4) != 0)
			{
				// currentDef is reset to this sprite's def before every op. Ops 15 and 25 read it
				// directly, while ops 8 and 17 leave it pointing at other sprites' defs, so
				// without the reset the next op would act on the wrong def.
				EmuState.currentDef = def;
				switch (op) {
				case 4: {
					// Sends event 14 for this sprite, then passes palettes[8] as both arguments of
					// setPalettes.
					Dispatcher.sendEvent(14, EmuState.currentTarget, EmuState.currentDef.id, 1660, true);
					world.spriteAt(EmuState.currentTarget).setPalettes(EmuState.palettes[8], EmuState.palettes[8]);
					break;
				}
				case 5: {
					// When counters[0] is zero the sprite is refreshed instead, so this op never
					// writes a zero into text slot 1.
					if (EmuState.counters[0] == 0) {
						Dispatcher.refreshSprite(world, EmuState.currentTarget);
					} else
						world.spriteAt(EmuState.currentTarget).setText(1, Integer.toString(Numbers.format(EmuState.counters[0])));
					break;
				}
				case 40: {
					// x is 1152000 minus half the measured value, computed in long as 2880 × m /
					// 5760. For m = 100000 that is 288000000 / 5760 = 50000, giving 1102000. y is
					// fixed at 432000.
					Dispatcher.setPosition(
							def,
							(int) (1152000L - 2880L * ScreenMetrics.measure(world, EmuState.currentTarget) / 5760L),
							432000);
					break;
				}
				case 10: {
					// Sets levelValues[27] to 5760 and shows it in text slot 9 of every live
					// member of group 16.
					EmuState.levelValues[27] = 5760;
					ActiveSet set = GameWorld.groups[16];
					// groupDepth[16] is raised for the length of the loop and lowered afterwards;
					// the clamp after the decrement keeps it at zero or above.
					++GameWorld.groupDepth[16];
					for (int index = 0; index < set.size; ++index) {
						// Ids equal to -1 mark empty slots in the set and are skipped.
						if (set.ids[index] != -1) {
							// currentSprite changes for each member; updateSprite puts back the
							// value it saved on entry when it returns.
							EmuState.currentSprite = set.ids[index];
							world.spriteAt(EmuState.currentSprite).setText(9, Integer.toString(Numbers.format(EmuState.levelValues[27])));
						}
					}
					--GameWorld.groupDepth[16];
					if (GameWorld.groupDepth[16] < 0) {
						GameWorld.groupDepth[16] = 0;
					}
					break;
				}
				case 12: {
					// Writes the same value, levelValues[0], into text slots 2, 1 and 0, in that
					// order.
					world.spriteAt(EmuState.currentTarget).setText(2, Integer.toString(Numbers.format(EmuState.levelValues[0])));
					world.spriteAt(EmuState.currentTarget).setText(1, Integer.toString(Numbers.format(EmuState.levelValues[0])));
					world.spriteAt(EmuState.currentTarget).setText(0, Integer.toString(Numbers.format(EmuState.levelValues[0])));
					break;
				}
				case 6: {
					// When counters[1] is above 2880, a fixed position is used. Otherwise x is
					// computed as in op 40, with a y of 1140480. Example: counters[1] = 2880 is
					// not above 2880, so the computed x applies. Event 12 is sent on both paths.
					if (EmuState.counters[1] > 2880L) {
						Dispatcher.setPosition(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget), 1275840, 1137600);
					} else {
						Dispatcher.setPosition(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget),
								(int) (1152000L - 2880L * ScreenMetrics.measure(world, EmuState.currentTarget) / 5760L),
								1140480);
					}
					EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget);
					Dispatcher.sendEvent(12, EmuState.currentTarget, EmuState.currentDef.id, 400, true);
					break;
				}
				case 7: {
					// Uses the same test as op 6. Above 2880 it sends event 13 and sets
					// levelValues[26] to 2880; otherwise it refreshes the sprite.
					if (EmuState.counters[1] > 2880L) {
						EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget);
						Dispatcher.sendEvent(13, EmuState.currentTarget, EmuState.currentDef.id, 400, true);
						EmuState.levelValues[26] = 2880;
					} else
						Dispatcher.refreshSprite(world, EmuState.currentTarget);
					break;
				}
				case 8: {
					// Spawns group type 27, disabled, at the ScreenMetrics position with z of
					// Integer.MAX_VALUE and its effect applied. The id comes from canvas.addSprite
					// but is looked up below in CupidScreen.instance.world, so the canvas and that
					// world must be the same object.
					int itemId = spawnSpriteGroup(27, ScreenMetrics.getX(), ScreenMetrics.getY(), Integer.MAX_VALUE, false, true);
					int savedTarget = EmuState.currentTarget;
					int savedPrevious = EmuState.previousTarget;
					// For the setPosition call, currentTarget names the new item and
					// previousTarget names this sprite. Both are restored before the next op, so
					// later ops still act on this sprite.
					EmuState.previousTarget = EmuState.currentTarget;
					EmuState.currentTarget = itemId;
					Dispatcher.setPosition(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget), 192960, 126720);
					EmuState.currentTarget = savedTarget;
					EmuState.previousTarget = savedPrevious;
					break;
				}
				case 15: {
					// Assigns layer 3 through the def reset at the loop top. The cast below
					// unboxes the target's slot value, so slotValues must hold an Integer for it;
					// initSprite stores one for types 1, 6, 7, 14, 15, 23, 25, 28, 29, 34 and 39.
					Dispatcher.assignLayer(world, EmuState.currentDef, 3);
					if (((Integer) EmuState.slotValues.get(EmuState.currentTarget)).intValue() != 2880L)
						Dispatcher.setVisible(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget), false);
					Dispatcher.setVisible(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget), false);
					break;
				}
				case 25: {
					// Sets levelValues[6] and levelValues[24] to 2880, hides the sprite and sends
					// event 11 for it.
					EmuState.levelValues[6] = 2880;
					Dispatcher.setVisible(EmuState.currentDef, false);
					Dispatcher.sendEvent(11, EmuState.currentTarget, EmuState.currentDef.id, 1000, true);
					EmuState.levelValues[24] = 2880;
					break;
				}
				case 17: {
					int savedSprite = EmuState.currentSprite;
					// Needs ObjectPool entries for the target in both pools and altPools. Among
					// initSprite's cases only type 17 creates those; the other types store an
					// Integer in pools, which this cast rejects with ClassCastException.
					ObjectPool scorePool = (ObjectPool)EmuState.pools.get(EmuState.currentTarget);
					scorePool.clear();
					// Every active pool member shows levelValues[3] in text slot 0. The altPool
					// pass below does the same with levelValues[0], after event 1 is sent.
					for (int index = 0; index < scorePool.size(); ++index) {
						if (scorePool.isActive(index)) {
							EmuState.currentSprite = scorePool.getAt(index);
							world.spriteAt(EmuState.currentSprite).setText(0, Integer.toString(Numbers.format(EmuState.levelValues[3])));
						}
					}
					scorePool.release();
					EmuState.currentSprite = savedSprite;
					// currentDef is fetched for the target again because the pool loop ran with
					// other sprites current, and the event below reads the def's id.
					EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget);
					Dispatcher.sendEvent(1, EmuState.currentTarget, EmuState.currentDef.id, 300, true);
					savedSprite = EmuState.currentSprite;
					ObjectPool levelPool = (ObjectPool)EmuState.altPools.get(EmuState.currentTarget);
					levelPool.clear();
					for (int index = 0; index < levelPool.size(); ++index) {
						if (levelPool.isActive(index)) {
							EmuState.currentSprite = levelPool.getAt(index);
							world.spriteAt(EmuState.currentSprite).setText(0, Integer.toString(Numbers.format(EmuState.levelValues[0])));
						}
					}
					levelPool.release();
					EmuState.currentSprite = savedSprite;
					// Each live member of group 20 gets Dispatcher.updateDef on its own def. That
					// leaves currentDef on the last member until the reset at the top of the op
					// loop.
					ActiveSet set = GameWorld.groups[20];
					++GameWorld.groupDepth[20];
					for (int index = 0; index < set.size; ++index) {
						if (set.ids[index] != -1) {
							EmuState.currentSprite = set.ids[index];
							Dispatcher.updateDef(EmuState.currentDef = world.spriteDefAt(EmuState.currentSprite));
						}
					}
					--GameWorld.groupDepth[20];
					if (GameWorld.groupDepth[20] < 0) {
						GameWorld.groupDepth[20] = 0;
					}
					break;
				}
				case 16: {
					// Writes five values into text slots 0, 1, 2, 3 and 9. Slot 3 shows half of
					// levelValues[2]; for example, 11520 becomes 2880 × 11520 / 5760 = 5760.
					world.spriteAt(EmuState.currentTarget).setText(0, Integer.toString(Numbers.format(EmuState.levelValues[0])));
					world.spriteAt(EmuState.currentTarget).setText(1, Integer.toString(Numbers.format(EmuState.levelValues[21])));
					world.spriteAt(EmuState.currentTarget).setText(2, Integer.toString(Numbers.format(EmuState.levelValues[3])));
					world.spriteAt(EmuState.currentTarget).setText(3, Integer.toString(Numbers.format(2880L * EmuState.levelValues[2] / 5760L)));
					world.spriteAt(EmuState.currentTarget).setText(9, Integer.toString(Numbers.format(EmuState.levelValues[27])));
					break;
				}
				case 14: {
					// Both TimelineManager calls run before any text is written, so the members of
					// group 16 show levelValues as they stand after those calls.
					TimelineManager.setDealCount(EmuState.currentTarget);
					TimelineManager.dealRound(EmuState.currentTarget);
					ActiveSet set = GameWorld.groups[16];
					++GameWorld.groupDepth[16];
					for (int index = 0; index < set.size; ++index) {
						if (set.ids[index] != -1) {
							EmuState.currentSprite = set.ids[index];
							world.spriteAt(EmuState.currentSprite).setText(0, Integer.toString(Numbers.format(EmuState.levelValues[0])));
							world.spriteAt(EmuState.currentSprite).setText(1, Integer.toString(Numbers.format(EmuState.levelValues[21])));
							world.spriteAt(EmuState.currentSprite).setText(2, Integer.toString(Numbers.format(EmuState.levelValues[3])));
							world.spriteAt(EmuState.currentSprite).setText(3, Integer.toString(Numbers.format(2880L * EmuState.levelValues[2] / 5760L)));
						}
					}
					--GameWorld.groupDepth[16];
					if (GameWorld.groupDepth[16] < 0) {
						GameWorld.groupDepth[16] = 0;
					}
					// Copies the target's slot value into levelValues[25]; initSprite type 14
					// starts that slot at 2880.
					EmuState.levelValues[25] = (Integer)EmuState.slotValues.get(EmuState.currentTarget);
					break;
				}
				case 19: {
					// counters[0] only ever grows here: it keeps the larger of itself and
					// levelValues[3].
					if (EmuState.counters[0] < EmuState.levelValues[3])
						EmuState.counters[0] = EmuState.levelValues[3];
					// Example: counters[0] = 40 and levelValues[3] = 55 store and show 55. With
					// levelValues[3] = 30, the value 40 stays.
					world.spriteAt(EmuState.currentTarget).setText(8, Integer.toString(Numbers.format(EmuState.counters[0])));
					break;
				}
				case 1: {
					// Creates a disabled sprite directly on the world with def slot 39, type 40
					// and group 26, the same figures spawnSprite uses for type 40, and updates it
					// recursively. Because the inner call restores currentTarget, the loader bar
					// below is spawned for this sprite, not for the new one.
					updateSprite(world.addSprite(SpriteDef.create(EmuState.spriteDefs[39], 40, 26, 400, 112, ScreenMetrics.getX(), ScreenMetrics.getY(), Integer.MAX_VALUE, null, false)));
					TimelineManager.spawnLoaderBar(EmuState.currentTarget);
					break;
				}
				default:
					break;
				}
			}
		}
		EmuState.currentTarget = oldTarget;
		EmuState.currentSprite = oldSprite;
		EmuState.activeSet = oldSet;
	}
	
	/**
	 * Creates the default per-sprite entries for a sprite of the given type, keyed by its id.
	 * Depending on the type these go into slotValues, pools, baseValues, altPools and tapEnabled;
	 * types without a case get nothing. currentTarget points at the sprite for the duration and is
	 * restored afterwards. clearSprite removes exactly these keys per type, so an entry added here
	 * needs a matching removal there.
	 */
	public static final void initSprite(short type, int currentSprite_) {
		int oldTarget = EmuState.currentTarget;
		EmuState.currentTarget = currentSprite_;
		
		switch(type) {
			case 1: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 6: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 7: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 14: {
				// Of the cases here, type 14 alone starts its slot and base values at 2880 rather
				// than 0. Its pools entry is an Integer, not an ObjectPool.
				EmuState.slotValues.put(currentSprite_, new Integer(2880));
				EmuState.pools.put(currentSprite_, new Integer(0));
				EmuState.baseValues.put(currentSprite_, new Integer(2880));
				break;
			}
			case 15: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				EmuState.pools.put(currentSprite_, new Integer(0));
				EmuState.baseValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 17: {
				// Type 17 alone gets two fresh ObjectPools over the current world. Op 17 of
				// updateSprite and buildStage6 cast these back to ObjectPool.
				EmuState.pools.put(currentSprite_, new ObjectPool(CupidScreen.instance.world));
				EmuState.altPools.put(currentSprite_, new ObjectPool(CupidScreen.instance.world));
				EmuState.tapEnabled.put(currentSprite_, new Integer(0));
				break;
			}
			case 23: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				EmuState.pools.put(currentSprite_, new Integer(0));
				break;
			}
			case 25: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				EmuState.pools.put(currentSprite_, new Integer(0));
				break;
			}
			case 28: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 29: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				EmuState.pools.put(currentSprite_, new Integer(0));
				break;
			}
			case 34: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				break;
			}
			case 39: {
				EmuState.slotValues.put(currentSprite_, new Integer(0));
				EmuState.pools.put(currentSprite_, new Integer(0));
				break;
			}
			default:
				break;
		}
		
		EmuState.currentTarget = oldTarget;
	}
	
	/**
	 * Removes the entries initSprite created for the same type and id, and nothing else. Unknown
	 * types leave every map untouched, and currentTarget is not changed.
	 */
	public static final void clearSprite(short type, int currentSprite_) {
		switch(type) {
			case 1: {
				EmuState.slotValues.remove(currentSprite_);
				break;
			}
			case 6: {
				EmuState.slotValues.remove(currentSprite_);
				break;
			}
			case 7: {
				EmuState.slotValues.remove(currentSprite_);
				break;
			}
			case 14: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				EmuState.baseValues.remove(currentSprite_);
				break;
			}
			case 15: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				EmuState.baseValues.remove(currentSprite_);
				break;
			}
			case 17: {
				EmuState.pools.remove(currentSprite_);
				EmuState.altPools.remove(currentSprite_);
				EmuState.tapEnabled.remove(currentSprite_);
				break;
			}
			case 23: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				break;
			}
			case 25: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				break;
			}
			case 28: {
				EmuState.slotValues.remove(currentSprite_);
				break;
			}
			case 29: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				break;
			}
			case 34: {
				EmuState.slotValues.remove(currentSprite_);
				break;
			}
			case 39: {
				EmuState.slotValues.remove(currentSprite_);
				EmuState.pools.remove(currentSprite_);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sets up the first stage without loading level data, on an 800 by 800 viewport with a black
	 * background, then spawns collection 0.
	 */
	public static final void buildStage0() {
		GameWorld world = CupidScreen.instance.world;

		Dispatcher.setViewport(800, 800);
		Dispatcher.setBackground(0xFF000000);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[0]);
		
		//Effects
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			// The cases in both passes switch on a sprite's position in the collection, not on its
			// type. Reordering collection entries therefore changes which sprite receives which
			// treatment.
			switch(index){
				case 1: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[6]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			// Effects go on in a separate first pass, so every sprite of the collection exists and
			// carries its effect before any updateSprite call runs.
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 1: {
					updateSprite(EmuState.currentSprite);
					// After its update ops, the second sprite is hidden, and currentDef is set to
					// its def as part of the call.
					Dispatcher.setVisible(EmuState.currentDef = world.spriteDefAt(EmuState.currentTarget), false);
					break;
				}
			}
		}
		
		// The refresh runs once, after every handled sprite has been updated.
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 1 on an 800 by 800 white viewport. The one handled sprite, at index 0,
	 * receives effects[7] and then its update ops.
	 */
	public static final void buildStage1() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(1));
		Dispatcher.setViewport(800, 800);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[1]);
		
		//Effects
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[7]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					updateSprite(EmuState.currentSprite);
					break;
				}
			}
		}
		
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 2 on a 1000 by 600 viewport. Indices 0, 1 and 2 receive effects 8, 9 and 10
	 * and are then updated in that order.
	 */
	public static final void buildStage2() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(2));
		Dispatcher.setViewport(1000, 600);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[2]);
		
		//Effects
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[8]);
					break;
				}
				case 1: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[9]);
					break;
				}
				case 2: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[10]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 1: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 2: {
					updateSprite(EmuState.currentSprite);
					break;
				}
			}
		}
		
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 3 on an 800 by 480 viewport. No effects are applied; indices 0 and 1 are
	 * updated.
	 */
	public static final void buildStage3() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(3));
		Dispatcher.setViewport(800, 480);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[3]);
		
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 1: {
					updateSprite(EmuState.currentSprite);
					break;
				}
			}
		}
		
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 4 on a 1000 by 600 viewport. Only indices 2 and 3 receive effects, but
	 * indices 0 through 3 are all updated.
	 */
	public static final void buildStage4() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(4));
		Dispatcher.setViewport(1000, 600);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[4]);
		
		//Effects
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 2: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[11]);
					break;
				}
				case 3: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[12]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 1: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 2: {
					updateSprite(EmuState.currentSprite);
					break;
				}
				case 3: {
					updateSprite(EmuState.currentSprite);
					break;
				}
			}
		}
		
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 5 on an 800 by 480 viewport. Slot values and one effect are set in a first
	 * pass, so the ops that read slotValues, such as 14 and 15, find them when the update pass
	 * runs.
	 */
	public static final void buildStage5() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(5));
		Dispatcher.setViewport(800, 480);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[5]);
		
		//Slot values and effects
		for (int index = 0; index < sprites.length; ++index) {
			// Indices 2 to 13 each get a distinct multiple of 2880 from 1× to 12×. For example,
			// index 2 gets 31680 = 11 × 2880 and index 8 gets 2880 = 1 × 2880.
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 2: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(31680));
					break;
				}
				case 3: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(20160));
					break;
				}
				case 4: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(5760));
					break;
				}
				case 5: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(34560));
					break;
				}
				case 6: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(23040));
					break;
				}
				case 7: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(8640));
					break;
				}
				case 8: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(2880));
					break;
				}
				case 9: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(25920));
					break;
				}
				case 10: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(28800));
					break;
				}
				case 11: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(14400));
					break;
				}
				case 12: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(17280));
					break;
				}
				case 13: {
					EmuState.slotValues.put(EmuState.currentSprite, new Integer(11520));
					break;
				}
				case 14: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[13]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			// Runs the update ops of the first fifteen entries, indices 0 through 14.
			if ((index >= 0) && (index <= 14)) {
				updateSprite(EmuState.currentSprite);
			}
		}
		
		// The global event is sent once, after the update loop has finished.
		Dispatcher.sendGlobalEvent(5, Integer.MAX_VALUE, 1, true);
		CupidScreen.instance.refresh();
	}

	/**
	 * Loads level data 6 on a 1000 by 600 viewport. It rebinds the pools of the first sprite to
	 * the second and third sprites, applies effects to indices 1 to 3 and updates indices 0 to 4.
	 */
	public static final void buildStage6() {
		GameWorld world = CupidScreen.instance.world;

		world.load(LevelData.load(6));
		Dispatcher.setViewport(1000, 600);
		Dispatcher.setBackground(0xFFFFFFFF);
		Dispatcher.bind(world);
		Dispatcher.attach(world);
		
		int[] sprites = parseSpriteCollection(EmuState.collections[6]);
		
		//Effects
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				case 0: {
					// Shared pools are copied before they are bound to this stage's sprites
					layer = (ObjectPool)EmuState.pools.get(EmuState.currentSprite);
					// Only a pool that has entries is cloned and stored back; an empty pool is
					// rebound in place. Either way, layer ends up on the instance held in the map,
					// and that is the one setSpriteId changes.
					if (layer.count > 0) {
						EmuState.pools.put(EmuState.currentSprite, layer.clone());
						layer = (ObjectPool)EmuState.pools.get(EmuState.currentSprite);
					}
					// sprites[1] and sprites[2] must exist, so collection 6 needs at least three
					// entries. The entry for index 0 must be an ObjectPool, as created by
					// initSprite type 17.
					layer.setSpriteId(sprites[1]);
					// altPools gets the same treatment, bound to the third sprite.
					layer = (ObjectPool)EmuState.altPools.get(EmuState.currentSprite);
					if (layer.count > 0) {
						EmuState.altPools.put(EmuState.currentSprite, layer.clone());
						layer = (ObjectPool)EmuState.altPools.get(EmuState.currentSprite);
					}
					layer.setSpriteId(sprites[2]);
					break;
				}
				case 1: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[14]);
					break;
				}
				case 2: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[14]);
					break;
				}
				case 3: {
					world.spriteAt(EmuState.currentSprite).apply(EmuState.effects[15]);
					break;
				}
			}
		}
		
		//Object initiation
		for (int index = 0; index < sprites.length; ++index) {
			EmuState.currentTarget = EmuState.currentSprite = sprites[index];
			switch(index){
				// continue acts like break here, because nothing follows the switch in the loop
				// body.
				case 0: updateSprite(EmuState.currentSprite); continue;
				case 1: updateSprite(EmuState.currentSprite); continue;
				case 2: updateSprite(EmuState.currentSprite); continue;
				case 3: updateSprite(EmuState.currentSprite); continue;
				case 4: updateSprite(EmuState.currentSprite); continue;
			}
		}
		
		CupidScreen.instance.refresh();
	}

	/**
	 * Decodes a collection into sprite ids in order. defs[0] is the entry count, and tagged
	 * entries follow from index 1. Tag 0 is a single sprite and takes 3 values. Tag 2 is a group
	 * (type, x, y, z, enabled, effect) and takes 7. Tag 3 is a sprite (type, x, y, z, enabled,
	 * group, effect) and takes 8. Flags are true only when equal to 1.
	 */
	private static int[] parseSpriteCollection(short[] defs) {
		// Arrays shorter than three values yield no sprites, and defs[0] is not read.
		if (defs.length < 3) {
			return new int[0];
		} else {
			int spriteCount = defs[0];
			// Slots no entry fills stay 0. More entries than defs[0] overflow the array with
			// ArrayIndexOutOfBoundsException, and an unknown spawn type stores -1.
			int[] definitions = new int[spriteCount];
			int spriteIndex = 0;
			int defIndex = 1;
		
			while(defIndex < defs.length) {
				switch(defs[defIndex]) {
				// Only the value after the tag is used; the third value of the entry is skipped.
				case 0:
					definitions[spriteIndex++] = spawnSingleSprite(defs[defIndex + 1]);
					defIndex += 3;
					break;
				case 1:
				// Tag 1 shares the error path with any unknown tag.
				default:
					throw new RuntimeException("Error: Invalid sprite collection definition");
				case 2:
					// Scaling cannot overflow an int: the largest short gives 32767 × 2880 =
					// 94368960.
					definitions[spriteIndex++] = spawnSpriteGroup(defs[defIndex + 1], 
							2880 * defs[defIndex + 2], 
							2880 * defs[defIndex + 3], 
							2880 * defs[defIndex + 4], 
							1 == defs[defIndex + 5], 
							1 == defs[defIndex + 6]);
					defIndex += 7;
					break;
				case 3:
					// Example: {2, 0, 8, 0, 3, 40, 10, 20, 0, 1, 26, 0} first spawns single sprite
					// 8 and moves to index 4. It then calls spawnSprite(40, 28800, 57600, 0, true,
					// 26, false) and stops at index 12, the array length.
					definitions[spriteIndex++] = spawnSprite(defs[defIndex + 1], 
							2880 * defs[defIndex + 2], 
							2880 * defs[defIndex + 3], 
							2880 * defs[defIndex + 4], 
							1 == defs[defIndex + 5], 
							defs[defIndex + 6], 
							1 == defs[defIndex + 7]);
					defIndex += 8;
					break;
				}
			}
		
			return definitions;
		}
	}
	
	/**
	 * Creates an untyped sprite from a def slot alone through SpriteDef.createSingle. It returns
	 * the canvas id, or -1 for -2 and for indexes without a case.
	 */
	private static int spawnSingleSprite(int index) {
		int oldCurrentSprite = EmuState.currentSprite;
		EmuState.currentSprite = -1;
		switch(index) {
			case -2: {
				break;
			}
			case 1: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createSingle(EmuState.spriteDefs[10]));
				break;
			}
			case 8: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createSingle(EmuState.spriteDefs[16]));
				break;
			}
			case 10: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createSingle(EmuState.spriteDefs[18]));
				break;
			}
			case 14: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createSingle(EmuState.spriteDefs[22]));
				break;
			}
			case 17: {
				EmuState.currentSprite = LevelBuilder.canvas.addSprite(SpriteDef.createSingle(EmuState.spriteDefs[26]));
				break;
			}
			default: return -1;
		}
		
		int spriteTarget = EmuState.currentSprite;
		EmuState.currentSprite = oldCurrentSprite;
		return spriteTarget;
	}

	/**
	 * Scratch reference used by buildStage6 while it clones and rebinds pools.
	 */
	private static ObjectPool layer;
	private static CupidScreen game;
	/**
	 * The world every spawn method adds to; it stays null until a LevelBuilder is constructed.
	 */
	private static GameWorld canvas;
	/**
	 * Holds the most recently constructed builder.
	 */
	private static LevelBuilder instance = null;
}
