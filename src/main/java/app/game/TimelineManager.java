/*
 * Deals packed value pairs onto item groups, checks a selected slot against a chosen target pair,
 * and builds title panels and a segmented loading bar. All of it works by reading and writing the
 * static EmuState fields and the GameWorld group tables. dealRound copies timers[23], which
 * setDealCount derives from timers[0], into a countdown. It draws one fresh pair per step,
 * recording it in timers[7] to timers[18] and dealing it onto group 15 items through dealCard,
 * then copies one recorded pair into timers[4]. onSlotChanged compares a selected slot's pools
 * value with timers[4] and updates timers[3], timers[5], timers[21] and timers[27], spawning a
 * banner sprite for the outcome. spawnLoaderBar lays out a bar of pieces with rising limits, and
 * applyLimit posts true to those at or below a given value.
 */
package app.game;

import app.engine.ActiveSet;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.Numbers;
import app.engine.SpriteDef;
import app.engine.Viewport;
import platforms.common.ImageTable;

// Each routine saves the shared EmuState cursor fields on entry and restores them on exit.
public final class TimelineManager {

  /**
   * Stored by the constructor; the static routines below read the world through
   * CupidScreen.instance instead of these fields.
   */
  private GameWorld world;
  private CupidScreen game;

  /**
   * Holds the first object built. Nothing in this class resets it, so any second construction
   * throws.
   */
  private static TimelineManager instance = null;

  /**
   * The fields are assigned before the instance check, so a rejected second object still has its
   * fields set, while instance keeps pointing at the first one.
   */
  public TimelineManager(CupidScreen game, GameWorld world) {
    this.world = world;
    this.game = game;
    if (instance != null) {
      throw new RuntimeException("Only one instance is allowed");
    }
    instance = this;
  }

  /**
   * Counts pools[slot] down from timers[23] in steps of 2880, recording and dealing one fresh pair
   * per step, then picks the target pair and spawns the round banner sprite. With timers[23] at
   * 11520 the loop records four pairs, into timers[10], timers[9], timers[8] and timers[7] in that
   * order, and ends when the counter reaches 0.
   */
  public static final void dealRound(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // pools[slot] is the counter for the draw loop below. Its start comes from timers[23], which
    // setDealCount maps from timers[0].
    EmuState.pools.put(EmuState.currentSlot, new Integer(EmuState.timers[23]));
    ActiveSet group23 = st.activeSets[23];
    // Raising activeCounts around a group walk marks the group as in use while its items are
    // posted, and the clamp after the decrement keeps the count from going below 0. Every group
    // loop in this class is wrapped the same way.
    st.activeCounts[23]++;
    // An id of -1 is an empty place in the group and is skipped, here and in every other group
    // loop.
    for (int i = 0; i < group23.size; i++) {
      if (group23.ids[i] != -1) {
        EmuState.currentItem = group23.ids[i];
        Dispatcher.post(st, EmuState.currentItem);
      }
    }
    st.activeCounts[23]--;
    if (st.activeCounts[23] < 0) st.activeCounts[23] = 0;
    // Group 29 is walked the same way right after group 23, before any pair is drawn.
    ActiveSet group29 = st.activeSets[29];
    st.activeCounts[29]++;
    for (int i = 0; i < group29.size; i++) {
      if (group29.ids[i] != -1) {
        EmuState.currentItem = group29.ids[i];
        Dispatcher.post(st, EmuState.currentItem);
      }
    }
    st.activeCounts[29]--;
    if (st.activeCounts[29] < 0) st.activeCounts[29] = 0;
    // The counter only falls when markRepeatedPair found no recorded value equal to timers[20], so a
    // repeated draw is retried instead of counted. dealRound does not clear timers[7] to timers[18]
    // before this loop, so values left from an earlier call also count as repeats.
    while (((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue() > 0L) {
      // Both slots are written from timers[1] - 2880 on each pass and read back below. A rejected
      // pair is therefore simply replaced on the next pass, while the counter stays where it is.
      Viewport.setSlotValue(1, EmuState.timers[1] - 2880L);
      Viewport.setSlotValue(0, EmuState.timers[1] - 2880L);
      // Packs the two drawn values as slot0 * 8 + slot1 (23040 / 2880 = 8). With 5760 and 2880
      // this gives 48960, and dealCard splits it back the same way.
      EmuState.timers[20] = (int) (Viewport.getSlotValue(0) * 23040L / 2880L + Viewport.getSlotValue(1));
      // Sets timers[19] to 2880 when the packed pair already sits in timers[7] to timers[18]. Only
      // a result of 0 lets this pass record and deal.
      markRepeatedPair(EmuState.currentSlot, EmuState.timers[20]);
      if (EmuState.timers[19] == 0L) {
        // The counter serves as the tier, so the pair lands in timers[tier / 2880 + 6]. It is
        // recorded before the next markRepeatedPair, so later draws in this round are checked
        // against it.
        recordDrawnPair(EmuState.currentSlot, ((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue(), EmuState.timers[20]);
        ActiveSet group15 = st.activeSets[15];
        st.activeCounts[15]++;
        for (int i = 0; i < group15.size; i++) {
          if (group15.ids[i] != -1) {
            EmuState.currentItem = group15.ids[i];
            // Only group 15 items whose stored limit equals the current counter receive this pair.
            // Items with other limits are untouched on this pass.
            dealCard(EmuState.currentItem, ((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue(), EmuState.timers[20]);
          }
        }
        st.activeCounts[15]--;
        if (st.activeCounts[15] < 0) st.activeCounts[15] = 0;
        // The counter falls only after a fresh pair was dealt, and that decrement is what ends the
        // while loop.
        EmuState.pools.put(EmuState.currentSlot, new Integer(((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue() - 2880));
      }
    }
    // setDuration takes timers[23] before slot value 0 is read as the tier for pickTargetPair.
    Viewport.setDuration(EmuState.timers[23]);
    // For example, a slot value 0 of 5760 makes timers[8] the target, the pair recorded when the
    // counter stood at 5760.
    pickTargetPair(EmuState.currentSlot, Viewport.getSlotValue(0));
    ActiveSet lastGroup15 = st.activeSets[15];
    st.activeCounts[15]++;
    for (int i = 0; i < lastGroup15.size; i++) {
      if (lastGroup15.ids[i] != -1) {
        EmuState.currentItem = lastGroup15.ids[i];
        // The final pass uses limit 0, so only group 15 items whose limit is 0 are linked, and
        // they get the value pickTargetPair just chose.
        dealCard(EmuState.currentItem, 0L, EmuState.timers[4]);
      }
    }
    st.activeCounts[15]--;
    if (st.activeCounts[15] < 0) st.activeCounts[15] = 0;
    // Spawns a sprite at the viewport cursor. It then becomes current, with the round's slot as
    // its parent, while updateSprite, the position post and showRoundBanner run on it.
    int spawned = LevelBuilder.spawnSprite(25, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 6, true);
    int slotBefore = EmuState.currentSlot;
    int parentBefore = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = spawned;
    LevelBuilder.updateSprite(spawned);
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // Posts the same 201600, 201600 pair that the banner sprites in onSlotChanged receive.
    Dispatcher.post(EmuState.currentDef, 201600, 201600);
    showRoundBanner(EmuState.currentSlot);
    // Puts back the cursor fields changed for the spawned sprite before the entry values are
    // restored below.
    EmuState.currentSlot = slotBefore;
    EmuState.parentSlot = parentBefore;
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Acts only when value equals the slot's stored limit and the slot's flag is still 0. It then
   * scores a match when the slot's pools value equals the target in timers[4], and a miss
   * otherwise, spawning a banner sprite in either case.
   */
  public static final void onSlotChanged(int slot, long value) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // slotFlags serves as a handled mark. Once it is set to 2880 below, later calls for this slot
    // skip the whole branch for as long as it keeps that value.
    if (((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue() == value && ((Integer)(EmuState.slotFlags.get(EmuState.currentSlot))).intValue() == 0L) {
      ActiveSet group28 = st.activeSets[28];
      st.activeCounts[28]++;
      for (int i = 0; i < group28.size; i++) {
        if (group28.ids[i] != -1) {
          EmuState.currentItem = group28.ids[i];
          // Passes the selected slot's limit, so every group 28 item sharing that limit is posted
          // false, not only the selected one.
          hideIfMatches(EmuState.currentItem, ((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue());
        }
      }
      st.activeCounts[28]--;
      if (st.activeCounts[28] < 0) st.activeCounts[28] = 0;
      EmuState.slotFlags.put(EmuState.currentSlot, new Integer(2880));
      // timers[4] holds the value pickTargetPair picked at the end of dealRound; only a slot whose value
      // equals it counts as a match.
      if (((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue() == EmuState.timers[4]) {
        // timers[0] * 14400 / 2880 equals timers[0] * 5, so with timers[0] at 2880 a match adds
        // 14400 to timers[3].
        EmuState.timers[3] = (int) (EmuState.timers[0] * 14400L / 2880L) + EmuState.timers[3];
        // A match raises timers[21] by 2880 and clears the miss count held in timers[5].
        EmuState.timers[21] = EmuState.timers[21] + 2880;
        EmuState.timers[5] = 0;
        // Passes only once timers[21] exceeds 14400. A match taken at 14400 makes it 17280, which
        // resets it to 2880 and takes the level-up branch.
        if (EmuState.timers[21] > 14400L) {
          EmuState.timers[21] = 2880;
          EmuState.currentDef = st.getSprite(EmuState.currentSlot);
          Dispatcher.post(2, EmuState.currentSlot, EmuState.currentDef.id, 2500, true);
          ActiveSet group16 = st.activeSets[16];
          st.activeCounts[16]++;
          for (int i = 0; i < group16.size; i++) {
            if (group16.ids[i] != -1) {
              EmuState.currentItem = group16.ids[i];
              // The text is written after timers[21] was reset, so group 16 shows 2880 scaled, not
              // the value that passed the check.
              st.getView(EmuState.currentItem).setText(1, Integer.toString(Numbers.scale(EmuState.timers[21])));
              st.getView(EmuState.currentItem).setText(2, Integer.toString(Numbers.scale(EmuState.timers[3])));
            }
          }
          st.activeCounts[16]--;
          if (st.activeCounts[16] < 0) st.activeCounts[16] = 0;
          // timers[0] grows by 2880 per level-up and is copied to counters[1]. setDealCount reads
          // timers[0], so a later call to it can raise timers[23] and lengthen the next round.
          EmuState.timers[0] = EmuState.timers[0] + 2880;
          EmuState.counters[1] = EmuState.timers[0];
          // Both match branches do the same work. They spawn a sprite as a child of the selected
          // slot, let their banner routine mark it, post 17 and 201600, 201600, post 3 with 25,
          // and set image 0 to frames[1]. Only the banner routine differs between them.
          int spawned = LevelBuilder.spawnSprite(25, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 6, true);
          int slotBefore = EmuState.currentSlot;
          int parentBefore = EmuState.parentSlot;
          EmuState.parentSlot = EmuState.currentSlot;
          EmuState.currentSlot = spawned;
          LevelBuilder.updateSprite(spawned);
          showLevelUpBanner(EmuState.currentSlot);
          EmuState.currentDef = st.getSprite(EmuState.currentSlot);
          Dispatcher.post(st, EmuState.currentDef, 17);
          Dispatcher.post(3, 25, 0, false);
          Dispatcher.post(EmuState.currentDef, 201600, 201600);
          st.getView(EmuState.currentSlot).setImage(0, ImageTable.frames[1]);
          EmuState.currentSlot = slotBefore;
          EmuState.parentSlot = parentBefore;
        } else {
          int spawned = LevelBuilder.spawnSprite(25, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 6, true);
          int slotBefore = EmuState.currentSlot;
          int parentBefore = EmuState.parentSlot;
          EmuState.parentSlot = EmuState.currentSlot;
          EmuState.currentSlot = spawned;
          LevelBuilder.updateSprite(spawned);
          showMatchBanner(EmuState.currentSlot);
          EmuState.currentDef = st.getSprite(EmuState.currentSlot);
          Dispatcher.post(st, EmuState.currentDef, 17);
          Dispatcher.post(3, 25, 0, false);
          Dispatcher.post(EmuState.currentDef, 201600, 201600);
          st.getView(EmuState.currentSlot).setImage(0, ImageTable.frames[1]);
          EmuState.currentSlot = slotBefore;
          EmuState.parentSlot = parentBefore;
        }
      } else {
        // The miss branch posts 18 and then 4 with 25 instead. It stores 2880 as the spawned
        // sprite's limit and sets image 0 to frames[2].
        int spawned = LevelBuilder.spawnSprite(25, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 6, true);
        int slotBefore = EmuState.currentSlot;
        int parentBefore = EmuState.parentSlot;
        EmuState.parentSlot = EmuState.currentSlot;
        EmuState.currentSlot = spawned;
        LevelBuilder.updateSprite(spawned);
        showMissBanner(EmuState.currentSlot);
        EmuState.currentDef = st.getSprite(EmuState.currentSlot);
        Dispatcher.post(st, EmuState.currentDef, 18);
        Dispatcher.post(EmuState.currentDef, 201600, 201600);
        EmuState.slotLimits.put(EmuState.currentSlot, new Integer(2880));
        Dispatcher.post(4, 25, 0, false);
        st.getView(EmuState.currentSlot).setImage(0, ImageTable.frames[2]);
        EmuState.currentSlot = slotBefore;
        EmuState.parentSlot = parentBefore;
        // Runs after the cursor is restored. Each group 16 item calls loseLife, so timers[27]
        // drops once per non-empty entry.
        EmuState.timers[5] = EmuState.timers[5] + 2880;
        ActiveSet group16 = st.activeSets[16];
        st.activeCounts[16]++;
        for (int i = 0; i < group16.size; i++) {
          if (group16.ids[i] != -1) {
            EmuState.currentItem = group16.ids[i];
            loseLife(EmuState.currentItem);
          }
        }
        st.activeCounts[16]--;
        if (st.activeCounts[16] < 0) st.activeCounts[16] = 0;
      }
      // Runs for both outcomes and posts timers[3] as it stands after any match increase.
      Dispatcher.post(EmuState.timers[3]);
      // Each miss adds 2880 to timers[5] and a match clears it. Starting from 0, it reaches 5760
      // only after two misses with no match between them.
      if (EmuState.timers[5] >= 5760L) {
        // Stores the same 2880 in timers[24] that showRoundBanner stores, then posts 3 for the
        // selected slot itself, since the cursor was restored to it above.
        EmuState.timers[24] = 2880;
        EmuState.currentDef = st.getSprite(EmuState.currentSlot);
        Dispatcher.post(3, EmuState.currentSlot, EmuState.currentDef.id, 2000, true);
      }
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Stores value in timers[tier / 2880 + 6] for tiers 2880 to 34560 in steps of 2880, so tier 2880
   * writes timers[7] and tier 34560 writes timers[18]. Any other tier, including 0, stores
   * nothing. These twelve entries are what markRepeatedPair compares against and pickTargetPair
   * reads.
   */
  private static void recordDrawnPair(int slot, long tier, long value) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (tier == 2880L) {
      EmuState.timers[7] = (int) value;
    }
    if (tier == 5760L) {
      EmuState.timers[8] = (int) value;
    }
    if (tier == 8640L) {
      EmuState.timers[9] = (int) value;
    }
    if (tier == 11520L) {
      EmuState.timers[10] = (int) value;
    }
    if (tier == 14400L) {
      EmuState.timers[11] = (int) value;
    }
    if (tier == 17280L) {
      EmuState.timers[12] = (int) value;
    }
    if (tier == 20160L) {
      EmuState.timers[13] = (int) value;
    }
    if (tier == 23040L) {
      EmuState.timers[14] = (int) value;
    }
    if (tier == 25920L) {
      EmuState.timers[15] = (int) value;
    }
    if (tier == 28800L) {
      EmuState.timers[16] = (int) value;
    }
    if (tier == 31680L) {
      EmuState.timers[17] = (int) value;
    }
    if (tier == 34560L) {
      EmuState.timers[18] = (int) value;
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * dealRound copies timers[23] into its counter, so the value set here decides how many pairs the
   * next round records.
   */
  public static final void setDealCount(int slot) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // Maps timers[0] to the count dealRound starts from. Below 11520 it adds 8640, so 2880 gives
    // 11520 and 8640 gives 17280. Listed values map as written. Zero or less, and values above
    // 11520 that fall between listed steps, leave timers[23] unchanged.
    if (EmuState.timers[0] > 0L & EmuState.timers[0] < 11520L) {
      EmuState.timers[23] = (int) (8640L + (EmuState.timers[0]));
    }
    if (EmuState.timers[0] == 11520L) {
      EmuState.timers[23] = 17280;
    }
    if (14400L == EmuState.timers[0]) {
      EmuState.timers[23] = 20160;
    }
    if (17280L == EmuState.timers[0] | EmuState.timers[0] == 20160L) {
      EmuState.timers[23] = 23040;
    }
    if (23040L == EmuState.timers[0]) {
      EmuState.timers[23] = 25920;
    }
    if (25920L == EmuState.timers[0] | 28800L == EmuState.timers[0]) {
      EmuState.timers[23] = 28800;
    }
    if (31680L == EmuState.timers[0]) {
      EmuState.timers[23] = 31680;
    }
    // Caps the count at 34560, twelve steps of 2880, which matches the twelve record entries
    // timers[7] to timers[18].
    if (EmuState.timers[0] > 31680L) {
      EmuState.timers[23] = 34560;
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Posts true for each group 34 item whose stored limit is at most value. With value 86400,
   * limits 57600 and 86400 pass and 115200 does not. This routine posts no false, so a smaller
   * value does not undo earlier posts.
   */
  public static final void applyLimit(int slot, long value) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    ActiveSet group34 = GameWorld.activeSets[34];
    GameWorld.activeCounts[34]++;
    for (int i = 0; i < group34.size; i++) {
      if (group34.ids[i] != -1) {
        EmuState.currentItem = group34.ids[i];
        showIfAtMost(EmuState.currentItem, (int) value);
      }
    }
    GameWorld.activeCounts[34]--;
    if (GameWorld.activeCounts[34] < 0) GameWorld.activeCounts[34] = 0;
    // 288000 is the limit spawnLoaderPieces gives its second end piece, one step of 28800 past
    // the last of the eight items (259200). showIfAtMost has already run for it above.
    if (value == 288000L) {
      CupidScreen.instance.requestScreen(Numbers.scale(5760L), false);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Stores limit as the slot's limit and posts tier / 2880 + 7 for tiers 0 to 20160, so tier 0
   * posts 7 and tier 20160 posts 14. Other tiers post nothing. dealCard passes the high half of a
   * packed pair as the tier.
   */
  private static void showFirstPart(int slot, long tier, long limit) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.slotLimits.put(EmuState.currentSlot, new Integer((int) limit));
    if (tier == 0L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 7);
    }
    if (tier == 2880L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 8);
    }
    if (tier == 5760L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 9);
    }
    if (tier == 8640L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 10);
    }
    if (tier == 11520L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 11);
    }
    if (tier == 14400L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 12);
    }
    if (tier == 17280L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 13);
    }
    if (tier == 20160L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 14);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Posts false when the slot has a nonzero limit and true when it is zero; endPreview does the
   * opposite.
   */
  public static final void startPreview(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue() != 0L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, false);
    } else {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, true);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Sets timers[19] to 2880 when value equals any of timers[7] to timers[18], otherwise to 0.
   * dealRound reads it as the repeat flag.
   */
  private static void markRepeatedPair(int slot, long value) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // Cleared first, so a value found in no entry ends with 0. Every entry is still checked after
    // a hit, which cannot change the result.
    EmuState.timers[19] = 0;
    if (value == EmuState.timers[7]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[8]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[9]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[10]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[11]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[12]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[13]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[14]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[15]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[16]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[17]) {
      EmuState.timers[19] = 2880;
    }
    if (value == EmuState.timers[18]) {
      EmuState.timers[19] = 2880;
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * For a group 15 item whose limit matches, stores the packed pair in the item's pools and adds
   * three child sprites at one position, splitting the pair between the first two. Each child is
   * current, with the item as parentSlot, while its own values are written.
   */
  private static void dealCard(int slot, long limit, long value) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // Acts only on an item whose stored limit equals limit. dealRound passes the current counter, or
    // 0 on its final pass.
    if (limit == ((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue()) {
      // This pools value is what onSlotChanged compares with the target in timers[4] when the item
      // is selected.
      EmuState.pools.put(EmuState.currentSlot, new Integer((int) value));
      int tmp = st.addSprite(SpriteDef.create(EmuState.spriteDefs[7], 23, 7, 86, 114, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, EmuState.palettes[2], false));
      int slotBeforeFirst = EmuState.currentSlot;
      int parentBeforeFirst = EmuState.parentSlot;
      int itemBeforeFirst = EmuState.currentItem;
      EmuState.parentSlot = EmuState.currentSlot;
      EmuState.currentSlot = tmp;
      EmuState.currentItem = tmp;
      st.getView(EmuState.currentItem).apply(EmuState.effects[4]);
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      // Each child is posted at 20160 and 23040 past the item's offsets, so all three share one
      // position.
      Dispatcher.post(EmuState.currentDef, (int) (20160L + (Viewport.offsetX(st, EmuState.parentSlot))), (int) (23040L + (Viewport.offsetY(st, EmuState.parentSlot))));
      // Recovers the high half as floor(value / 8), rounded down to a multiple of 2880. For 48960
      // this gives 6120 and then 5760.
      EmuState.pools.put(EmuState.currentSlot, new Integer((int)(2880L * value / 23040L / 2880L*2880L)));
      // The first child takes the item's limit through showFirstPart, and the high half chooses
      // which number it posts.
      showFirstPart(EmuState.currentSlot, (int)(2880L * value / 23040L / 2880L*2880L), ((Integer)(EmuState.slotLimits.get(EmuState.parentSlot))).intValue());
      EmuState.currentSlot = slotBeforeFirst;
      EmuState.parentSlot = parentBeforeFirst;
      EmuState.currentItem = itemBeforeFirst;
      int tmp2 = st.addSprite(SpriteDef.create(EmuState.spriteDefs[8], 29, 15, 86, 114, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, null, false));
      int slotBeforeSecond = EmuState.currentSlot;
      int parentBeforeSecond = EmuState.parentSlot;
      int itemBeforeSecond = EmuState.currentItem;
      EmuState.parentSlot = EmuState.currentSlot;
      EmuState.currentSlot = tmp2;
      EmuState.currentItem = tmp2;
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, (int) (20160L + (Viewport.offsetX(st, EmuState.parentSlot))), (int) (23040L + (Viewport.offsetY(st, EmuState.parentSlot))));
      // The low half is value % 23040, so 48960 gives 2880. The second child stores it as its
      // limit, and showSecondPart puts the item's limit into its pools.
      EmuState.slotLimits.put(EmuState.currentSlot, new Integer((int)(value % 23040L)));
      showSecondPart(EmuState.currentSlot, (int)(value % 23040L), ((Integer)(EmuState.slotLimits.get(EmuState.parentSlot))).intValue());
      EmuState.currentSlot = slotBeforeSecond;
      EmuState.parentSlot = parentBeforeSecond;
      EmuState.currentItem = itemBeforeSecond;
      int tmp3 = st.addSprite(SpriteDef.create(EmuState.spriteDefs[9], 28, 16, 86, 114, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, EmuState.palettes[2], false));
      int slotBeforeThird = EmuState.currentSlot;
      int parentBeforeThird = EmuState.parentSlot;
      int itemBeforeThird = EmuState.currentItem;
      EmuState.parentSlot = EmuState.currentSlot;
      EmuState.currentSlot = tmp3;
      EmuState.currentItem = tmp3;
      st.getView(EmuState.currentItem).apply(EmuState.effects[5]);
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, (int) (20160L + (Viewport.offsetX(st, EmuState.parentSlot))), (int) (23040L + (Viewport.offsetY(st, EmuState.parentSlot))));
      // The third child only takes the dealing limit as its own and gets no post that depends on
      // the pair.
      EmuState.slotLimits.put(EmuState.currentSlot, new Integer((int)(limit)));
      EmuState.currentSlot = slotBeforeThird;
      EmuState.parentSlot = parentBeforeThird;
      EmuState.currentItem = itemBeforeThird;
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  public static final void endPreview(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue() == 0L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, false);
    } else {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, true);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Reads back what recordDrawnPair stored: tier 8640 copies timers[9] into timers[4]. Any other
   * tier leaves timers[4] unchanged.
   */
  private static void pickTargetPair(int slot, long tier) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // Uses the same tier-to-entry rule as recordDrawnPair, timers[tier / 2880 + 6].
    if (tier == 2880L) {
      EmuState.timers[4] = EmuState.timers[7];
    }
    if (tier == 5760L) {
      EmuState.timers[4] = EmuState.timers[8];
    }
    if (tier == 8640L) {
      EmuState.timers[4] = EmuState.timers[9];
    }
    if (tier == 11520L) {
      EmuState.timers[4] = EmuState.timers[10];
    }
    if (tier == 14400L) {
      EmuState.timers[4] = EmuState.timers[11];
    }
    if (tier == 17280L) {
      EmuState.timers[4] = EmuState.timers[12];
    }
    if (tier == 20160L) {
      EmuState.timers[4] = EmuState.timers[13];
    }
    if (tier == 23040L) {
      EmuState.timers[4] = EmuState.timers[14];
    }
    if (tier == 25920L) {
      EmuState.timers[4] = EmuState.timers[15];
    }
    if (tier == 28800L) {
      EmuState.timers[4] = EmuState.timers[16];
    }
    if (tier == 31680L) {
      EmuState.timers[4] = EmuState.timers[17];
    }
    if (tier == 34560L) {
      EmuState.timers[4] = EmuState.timers[18];
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Unlike showFirstPart, this stores value in pools. Tier 0 posts 15 and tiers 2880 to 20160
   * post tier / 2880 + 18, so 16 to 18 are never posted here.
   */
  private static void showSecondPart(int slot, long tier, long value) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // dealCard passes the item's limit as value, so the second child's pools holds that limit.
    EmuState.pools.put(EmuState.currentSlot, new Integer((int) value));
    if (tier == 0L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 15);
    }
    if (tier == 2880L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 19);
    }
    if (tier == 5760L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 20);
    }
    if (tier == 8640L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 21);
    }
    if (tier == 11520L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 22);
    }
    if (tier == 14400L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 23);
    }
    if (tier == 17280L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 24);
    }
    if (tier == 20160L) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(st, EmuState.currentDef, 25);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Shows the new-game panels when timers[26] is 2880. Any other value requests screen
   * Numbers.scale(8640) instead, the way applyLimit requests Numbers.scale(5760).
   */
  public static final void onPlay(int slot) {
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (EmuState.timers[26] == 2880L) {
      showNewGamePanels(EmuState.currentSlot);
    } else {
      CupidScreen.instance.requestScreen(Numbers.scale(8640L), false);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Posts false only on an exact limit match; a slot with any other limit gets no post.
   */
  private static void hideIfMatches(int slot, long value) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue() == value) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, false);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * The slot and groups 7 and 5 are posted true here, and showNewGamePanels posts false for the same
   * ones. Groups 31 and 32 are among those showNewGamePanels spawns.
   */
  public static final void hideNewGamePanels(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    ActiveSet group31 = st.activeSets[31];
    st.activeCounts[31]++;
    for (int i = 0; i < group31.size; i++) {
      if (group31.ids[i] != -1) {
        EmuState.currentItem = group31.ids[i];
        // Groups 31 and 32 get the same two-argument post that dealRound sends to groups 23 and
        // 29.
        Dispatcher.post(st, EmuState.currentItem);
      }
    }
    st.activeCounts[31]--;
    if (st.activeCounts[31] < 0) st.activeCounts[31] = 0;
    ActiveSet group32 = st.activeSets[32];
    st.activeCounts[32]++;
    for (int i = 0; i < group32.size; i++) {
      if (group32.ids[i] != -1) {
        EmuState.currentItem = group32.ids[i];
        Dispatcher.post(st, EmuState.currentItem);
      }
    }
    st.activeCounts[32]--;
    if (st.activeCounts[32] < 0) st.activeCounts[32] = 0;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(EmuState.currentDef, true);
    ActiveSet group7 = st.activeSets[7];
    st.activeCounts[7]++;
    for (int i = 0; i < group7.size; i++) {
      if (group7.ids[i] != -1) {
        EmuState.currentItem = group7.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, true);
      }
    }
    st.activeCounts[7]--;
    if (st.activeCounts[7] < 0) st.activeCounts[7] = 0;
    ActiveSet group5 = st.activeSets[5];
    st.activeCounts[5]++;
    for (int i = 0; i < group5.size; i++) {
      if (group5.ids[i] != -1) {
        EmuState.currentItem = group5.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, true);
      }
    }
    st.activeCounts[5]--;
    if (st.activeCounts[5] < 0) st.activeCounts[5] = 0;
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * The test is inclusive, so a limit equal to value is posted true.
   */
  private static void showIfAtMost(int slot, long value) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    if (((Integer)(EmuState.slotLimits.get(EmuState.currentSlot))).intValue() <= value) {
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      Dispatcher.post(EmuState.currentDef, true);
    }
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  public static final void spawnLoaderBar(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    int tmp = st.addSprite(SpriteDef.create(EmuState.spriteDefs[2], 39, 26, 405, 18, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, null, false));
    int slotBefore = EmuState.currentSlot;
    int parentBefore = EmuState.parentSlot;
    int itemBefore = EmuState.currentItem;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp;
    EmuState.currentItem = tmp;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // 2880 * span / 5760 is half the sprite's span, so x is 1152000 minus half the span, centering
    // the bar on 1152000. y is fixed at 915840.
    Dispatcher.post(EmuState.currentDef, (int)(1152000L - 2880L * (Viewport.spanX(st, EmuState.currentSlot)) / 5760L), 915840);
    // spawnLoaderPieces runs with the new sprite as its slot, so that sprite becomes the parent of
    // the bar's pieces.
    spawnLoaderPieces(EmuState.currentSlot);
    EmuState.currentSlot = slotBefore;
    EmuState.parentSlot = parentBefore;
    EmuState.currentItem = itemBefore;
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Unlike the match and level-up banners, this writes no pools marker. It only posts 4 with 3000
   * for the spawned sprite.
   */
  private static void showMissBanner(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(4, EmuState.currentSlot, EmuState.currentDef.id, 3000, true);
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  private static void showMatchBanner(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    // The match banner marks its spawned slot with 5760; showLevelUpBanner uses 2880.
    EmuState.pools.put(EmuState.currentSlot, new Integer(5760));
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(5, EmuState.currentSlot, EmuState.currentDef.id, 3000, true);
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  private static void showLevelUpBanner(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.pools.put(EmuState.currentSlot, new Integer(2880));
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // Posts 6 with 3000. The miss, match and round banners post 4, 5 and 7 in the same form.
    Dispatcher.post(6, EmuState.currentSlot, EmuState.currentDef.id, 3000, true);
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Posts 6 to every group 25 sprite and sets the slot's image 0 to frames[7]. It then walks group
   * 25 a second time to post true to each sprite, and ends with post 7 for the slot.
   */
  private static void showRoundBanner(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.timers[24] = 2880;
    ActiveSet group25 = st.activeSets[25];
    st.activeCounts[25]++;
    for (int i = 0; i < group25.size; i++) {
      if (group25.ids[i] != -1) {
        EmuState.currentItem = group25.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(st, EmuState.currentDef, 6);
      }
    }
    st.activeCounts[25]--;
    if (st.activeCounts[25] < 0) st.activeCounts[25] = 0;
    st.getView(EmuState.currentSlot).setImage(0, ImageTable.frames[7]);
    ActiveSet visibleGroup = st.activeSets[25];
    st.activeCounts[25]++;
    for (int i = 0; i < visibleGroup.size; i++) {
      if (visibleGroup.ids[i] != -1) {
        EmuState.currentItem = visibleGroup.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, true);
      }
    }
    st.activeCounts[25]--;
    if (st.activeCounts[25] < 0) st.activeCounts[25] = 0;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(7, EmuState.currentSlot, EmuState.currentDef.id, 3000, true);
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * onSlotChanged calls this once per group 16 item, so timers[27] falls by 2880 for each item.
   * Each item's text 9 shows the value after its own decrement, so with two items the first shows
   * one step more than the second.
   */
  private static void loseLife(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.timers[27] = EmuState.timers[27] - 2880;
    st.getView(EmuState.currentSlot).setText(9, Integer.toString(Numbers.scale(EmuState.timers[27])));
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Posts false to the slot and to groups 7 and 5, the reverse of hideNewGamePanels. It then
   * spawns sprite groups 31, 32 and 33 as children of the slot, each placed from its own spans.
   */
  private static void showNewGamePanels(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(EmuState.currentDef, false);
    ActiveSet group7 = st.activeSets[7];
    st.activeCounts[7]++;
    for (int i = 0; i < group7.size; i++) {
      if (group7.ids[i] != -1) {
        EmuState.currentItem = group7.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, false);
      }
    }
    st.activeCounts[7]--;
    if (st.activeCounts[7] < 0) st.activeCounts[7] = 0;
    ActiveSet group5 = st.activeSets[5];
    st.activeCounts[5]++;
    for (int i = 0; i < group5.size; i++) {
      if (group5.ids[i] != -1) {
        EmuState.currentItem = group5.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, false);
      }
    }
    st.activeCounts[5]--;
    if (st.activeCounts[5] < 0) st.activeCounts[5] = 0;
    int tmp = LevelBuilder.spawnSpriteGroup(31, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, true);
    int slotBeforeFirst = EmuState.currentSlot;
    int parentBeforeFirst = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // x is 1152000 minus half the span plus 57600. y is 691200 plus 2.5 spans minus a third of a
    // span, since 7200 / 2880 is 2.5 and 2880 / 8640 is a third, each rounded down by integer
    // division.
    Dispatcher.post(EmuState.currentDef, (int)(1152000L - 2880L * (Viewport.spanX(st, EmuState.currentSlot)) / 5760L + 57600L), (int)(691200L + (Viewport.spanY(st, EmuState.currentSlot) * 7200L / 2880L) - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 8640L));
    EmuState.currentSlot = slotBeforeFirst;
    EmuState.parentSlot = parentBeforeFirst;
    int tmp2 = LevelBuilder.spawnSpriteGroup(32, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, true);
    int slotBeforeSecond = EmuState.currentSlot;
    int parentBeforeSecond = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp2;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // x is 1152000 minus 1.5 spans, and y is 691200 plus 4 spans minus half a span. The third
    // sprite uses the same y formula with its own span and sits at 1152000 plus a third of its
    // span.
    Dispatcher.post(EmuState.currentDef, (int)(1152000L - (Viewport.spanX(st, EmuState.currentSlot) * 4320L / 2880L)), (int)(691200L + (Viewport.spanY(st, EmuState.currentSlot) * 11520L / 2880L) - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 5760L));
    EmuState.currentSlot = slotBeforeSecond;
    EmuState.parentSlot = parentBeforeSecond;
    int tmp3 = LevelBuilder.spawnSpriteGroup(33, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, true);
    int slotBeforeThird = EmuState.currentSlot;
    int parentBeforeThird = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp3;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    Dispatcher.post(EmuState.currentDef, (int)(1152000L + (Viewport.spanX(st, EmuState.currentSlot) * 2880L / 8640L)), (int)(691200L + (Viewport.spanY(st, EmuState.currentSlot) * 11520L / 2880L) - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 5760L));
    EmuState.currentSlot = slotBeforeThird;
    EmuState.parentSlot = parentBeforeThird;
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }

  /**
   * Builds the bar's parts around slot: a left end piece, a right end piece and eight items laid
   * side by side, each centered vertically on the bar. It then posts false to every group 34 item,
   * and applyLimit later posts true by limit.
   */
  private static void spawnLoaderPieces(int slot) {
    GameWorld st = CupidScreen.instance.world;
    int savedSlot = EmuState.currentSlot;
    int savedItem = EmuState.currentItem;
    ActiveSet savedSet = EmuState.activeSet;
    EmuState.currentSlot = slot;
    int tmp = LevelBuilder.spawnSprite(37, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 27, true);
    int slotBeforeFirst = EmuState.currentSlot;
    int parentBeforeFirst = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // The left end piece sits at the bar's x. Its y is the bar's y plus half the bar's span minus
    // half its own, which centers it.
    Dispatcher.post(EmuState.currentDef, Viewport.offsetX(st, EmuState.parentSlot), (int)(Viewport.offsetY(st, EmuState.parentSlot) + 2880L * (Viewport.spanY(st, EmuState.parentSlot)) / 5760L - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 5760L));
    // The bar's limit becomes the end piece's span minus 2880, and the loop below uses it as the x
    // offset of the first item.
    EmuState.slotLimits.put(EmuState.parentSlot, new Integer((int)(Viewport.spanX(st, EmuState.currentSlot) - 2880L)));
    EmuState.slotLimits.put(EmuState.currentSlot, new Integer(28800));
    EmuState.currentSlot = slotBeforeFirst;
    EmuState.parentSlot = parentBeforeFirst;
    int tmp2 = LevelBuilder.spawnSprite(37, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, false, 27, true);
    int slotBeforeSecond = EmuState.currentSlot;
    int parentBeforeSecond = EmuState.parentSlot;
    EmuState.parentSlot = EmuState.currentSlot;
    EmuState.currentSlot = tmp2;
    EmuState.currentDef = st.getSprite(EmuState.currentSlot);
    // The right end piece is right-aligned at bar x plus bar span minus its own span. It also gets
    // post 28 and limit 288000, the value applyLimit checks for.
    Dispatcher.post(EmuState.currentDef, (int)((long) Viewport.offsetX(st, EmuState.parentSlot)+Viewport.spanX(st, EmuState.parentSlot)-Viewport.spanX(st, EmuState.currentSlot)), (int)(Viewport.offsetY(st, EmuState.parentSlot) + 2880L * (Viewport.spanY(st, EmuState.parentSlot)) / 5760L - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 5760L));
    Dispatcher.post(st, EmuState.currentDef, 28);
    EmuState.slotLimits.put(EmuState.currentSlot, new Integer(288000));
    EmuState.currentSlot = slotBeforeSecond;
    EmuState.parentSlot = parentBeforeSecond;
    // The bar's pools counts items in steps of 2880, from 0 for the first item to 20160 for the
    // eighth. The increment at the end of each pass is written after the cursor returns to the
    // bar.
    EmuState.pools.put(EmuState.currentSlot, new Integer(0));
    for (int i = 0; i < 8; i++) {
      int tmp3 = st.addSprite(SpriteDef.create(EmuState.spriteDefs[1], 38, 26, 41, 18, Viewport.cursorX(), Viewport.cursorY(), Integer.MAX_VALUE, null, false));
      int slotBefore = EmuState.currentSlot;
      int parentBefore = EmuState.parentSlot;
      int itemBefore = EmuState.currentItem;
      EmuState.parentSlot = EmuState.currentSlot;
      EmuState.currentSlot = tmp3;
      EmuState.currentItem = tmp3;
      EmuState.currentDef = st.getSprite(EmuState.currentSlot);
      // x is bar x plus the bar's limit plus the item's span times its index (pools / 2880). Items
      // with one shared span therefore sit edge to edge.
      Dispatcher.post(EmuState.currentDef, (int)((long) Viewport.offsetX(st, EmuState.parentSlot)+((Integer)(EmuState.slotLimits.get(EmuState.parentSlot))).intValue()+(long) Viewport.spanX(st, EmuState.currentSlot) * ((Integer)(EmuState.pools.get(EmuState.parentSlot))).intValue() / 2880L), (int)(Viewport.offsetY(st, EmuState.parentSlot) + 2880L * (Viewport.spanY(st, EmuState.parentSlot)) / 5760L - 2880L * (Viewport.spanY(st, EmuState.currentSlot)) / 5760L));
      // The limit is (pools + 5760) * 10. That is 57600 for the first item, rising by 28800 per
      // item to 259200 for the eighth.
      EmuState.slotLimits.put(EmuState.currentSlot, new Integer((int)((((Integer)(EmuState.pools.get(EmuState.parentSlot))).intValue() + 5760L) * 28800L / 2880L)));
      EmuState.currentSlot = slotBefore;
      EmuState.parentSlot = parentBefore;
      EmuState.currentItem = itemBefore;
      EmuState.pools.put(EmuState.currentSlot, new Integer(((Integer)(EmuState.pools.get(EmuState.currentSlot))).intValue() + 2880));
    }
    ActiveSet group34 = st.activeSets[34];
    st.activeCounts[34]++;
    for (int i = 0; i < group34.size; i++) {
      if (group34.ids[i] != -1) {
        EmuState.currentItem = group34.ids[i];
        EmuState.currentDef = st.getSprite(EmuState.currentItem);
        Dispatcher.post(EmuState.currentDef, false);
      }
    }
    st.activeCounts[34]--;
    if (st.activeCounts[34] < 0) st.activeCounts[34] = 0;
    EmuState.currentSlot = savedSlot;
    EmuState.currentItem = savedItem;
    EmuState.activeSet = savedSet;
  }
}
