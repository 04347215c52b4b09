/*
 * Keeps a queue of timed events for game slots and runs them as time passes. schedule first drops
 * any entry with the same type, slot and id, then inserts the TimerEvent by its time. update drops
 * entries matching CupidScreen's pendingEvents, pops every event due within the elapsed time, and
 * then subtracts the elapsed time from what remains. A due event runs only if its slot still
 * resolves to a definition with the same id; it is then dispatched by type to a handler that
 * changes shared EmuState, GameWorld, Dispatcher and screen state. Several handlers end by handing
 * Dispatcher.postTimed a type code that matches a handler here.
 */
package app.timer;

import app.game.CupidScreen;
import app.game.GameWorld;
import app.game.TimelineManager;
import app.engine.ActiveSet;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.Numbers;
import app.engine.Schedulable;
import app.engine.SpriteDef;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Singleton timer queue. Events are kept in descending time order, so the top of the stack is the
 * soonest, and times are relative to the last update.
 */
public final class EventScheduler implements Schedulable {
    /**
     * Set once by create; getInstance returns null until then.
     */
    private static EventScheduler instance;
    private Stack events;
    private CupidScreen display;
    private GameWorld context;

    private EventScheduler(GameWorld context, CupidScreen canvas) {
        this.events = new Stack();
        this.context = context;
        this.display = canvas;
    }

    public static EventScheduler getInstance() {
        return instance;
    }

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static EventScheduler create(GameWorld context, CupidScreen canvas) {
        if (instance == null) {
            instance = new EventScheduler(context, canvas);
        }
        return instance;
    }

    /**
     * Every handler saves EmuState.slot, points it at the event's slot while it works, and
     * restores it afterwards, so the caller's current slot is unchanged.
     */
    private static void handleType0(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        Dispatcher.reset();
        CupidScreen.instance.requestScreen(2, false);
        EmuState.slot = previousSlot;
    }

    private static void handleType1(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.tapEnabled.put(EmuState.slot, new Integer(2880));
        EmuState.slot = previousSlot;
    }

    private static void handleType3(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        // stats[24] is reset to 0 here and by types 4 and 8, and set to 2880 by types 7 and 11.
        EmuState.stats[24] = 0;
        CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen + 1, false);
        EmuState.slot = previousSlot;
    }

    private static void handleType2(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen - 1, false);
        EmuState.stats[21] = 2880;
        EmuState.slot = previousSlot;
    }

    private final void handleType4(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.stats[24] = 0;
        Dispatcher.refresh(this.context, EmuState.slot);
        EmuState.slot = previousSlot;
    }

    private final void handleType5(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        Dispatcher.refresh(this.context, EmuState.slot);
        EmuState.stats[27] = 5760;
        // activeCounts[16] is raised while the sprites listed in activeSets[16] are updated, then
        // lowered and never left below 0. Ids of -1 are empty entries and are skipped.
        ActiveSet set = GameWorld.activeSets[16];
        GameWorld.activeCounts[16]++;
        for (int j = 0; j < set.size; j++) {
            if (set.ids[j] != -1) {
                EmuState.target = set.ids[j];
                this.context.getSprite(EmuState.target).setText(9, Integer.toString(Numbers.toInt(EmuState.stats[27])));
            }
        }
        GameWorld.activeCounts[16]--;
        if (GameWorld.activeCounts[16] < 0) {
            GameWorld.activeCounts[16] = 0;
        }
        // Requests the screen that is already current, with the same false flag the other handlers
        // pass.
        CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen, false);
        EmuState.slot = previousSlot;
    }

    private final void handleType6(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.pools.put(EmuState.slot, new Integer(2880));
        CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen - 1, false);
        Dispatcher.refresh(this.context, EmuState.slot);
        EmuState.slot = previousSlot;
    }

    private final void handleType8(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.stats[24] = 0;
        ActiveSet set = GameWorld.activeSets[28];
        GameWorld.activeCounts[28]++;
        for (int j = 0; j < set.size; j++) {
            if (set.ids[j] != -1) {
                EmuState.target = set.ids[j];
                TimelineManager.endPreview(EmuState.target);
            }
        }
        GameWorld.activeCounts[28]--;
        if (GameWorld.activeCounts[28] < 0) {
            GameWorld.activeCounts[28] = 0;
        }
        Dispatcher.refresh(this.context, EmuState.slot);
        EmuState.slot = previousSlot;
    }

    private final void handleType9(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        // stats[22] drops by 2880 per run, and the code posted depends on what is left: 8640
        // becomes 5760 (a positive multiple of 5760, code 0), 5760 becomes 2880 (remainder 2880,
        // code 1), and 2880 becomes 0 (code 2).
        EmuState.stats[22] = EmuState.stats[22] - 2880;
        if (EmuState.stats[22] % 5760 == 0 && EmuState.stats[22] > 0) {
            Dispatcher.post(0, 25, 0, false);
        }
        if (EmuState.stats[22] % 5760 == 2880 && EmuState.stats[22] > 0) {
            Dispatcher.post(1, 25, 0, false);
        }
        if (EmuState.stats[22] == 0) {
            Dispatcher.post(2, 25, 0, false);
        }
        ActiveSet set = GameWorld.activeSets[16];
        GameWorld.activeCounts[16]++;
        for (int j = 0; j < set.size; j++) {
            if (set.ids[j] != -1) {
                EmuState.target = set.ids[j];
                this.context.getSprite(EmuState.target).setText(3, Integer.toString(Numbers.toInt(EmuState.stats[22])));
            }
        }
        GameWorld.activeCounts[16]--;
        if (GameWorld.activeCounts[16] < 0) {
            GameWorld.activeCounts[16] = 0;
        }
        EmuState.sprite = this.context.findDef(EmuState.slot);
        // Hands Dispatcher.postTimed code 9, the type this handler runs under, together with 1000
        // and true.
        Dispatcher.postTimed(9, EmuState.slot, EmuState.sprite.id, 1000, true);
        EmuState.slot = previousSlot;
    }

    private final void handleType7(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.sprite = this.context.findDef(EmuState.slot);
        Dispatcher.start(EmuState.sprite, false);
        EmuState.stats[24] = 2880;
        ActiveSet set = GameWorld.activeSets[28];
        GameWorld.activeCounts[28]++;
        for (int j = 0; j < set.size; j++) {
            if (set.ids[j] != -1) {
                EmuState.target = set.ids[j];
                TimelineManager.startPreview(EmuState.target);
            }
        }
        GameWorld.activeCounts[28]--;
        if (GameWorld.activeCounts[28] < 0) {
            GameWorld.activeCounts[28] = 0;
        }
        // Long arithmetic with integer division halves stats[2] and rounds the result down to a
        // multiple of 2880: 14400 gives 41,472,000 / 5760 = 7200, then / 2880 = 2, then * 2880 =
        // 5760.
        EmuState.stats[22] = (int) (EmuState.stats[2] * 2880L / 5760L / 2880L * 2880L);
        ActiveSet textSet = GameWorld.activeSets[16];
        GameWorld.activeCounts[16]++;
        for (int k = 0; k < textSet.size; k++) {
            if (textSet.ids[k] != -1) {
                EmuState.target = textSet.ids[k];
                this.context.getSprite(EmuState.target).setText(3, Integer.toString(Numbers.toInt(EmuState.stats[22])));
            }
        }
        GameWorld.activeCounts[16]--;
        if (GameWorld.activeCounts[16] < 0) {
            GameWorld.activeCounts[16] = 0;
        }
        // With stats[2] = 14400, 14400 % 5760 = 2880, so code 10 with 500 is posted; any other
        // remainder posts code 9 with 1000.
        if (EmuState.stats[2] % 5760 == 2880) {
            EmuState.sprite = this.context.findDef(EmuState.slot);
            Dispatcher.postTimed(10, EmuState.slot, EmuState.sprite.id, 500, true);
        } else {
            EmuState.sprite = this.context.findDef(EmuState.slot);
            Dispatcher.postTimed(9, EmuState.slot, EmuState.sprite.id, 1000, true);
        }
        EmuState.sprite = this.context.findDef(EmuState.slot);
        // The value passed to Numbers.toInt is stats[2] * 500, since 1440000 / 2880 = 500; for
        // 14400 it is 7,200,000.
        Dispatcher.postTimed(8, EmuState.slot, EmuState.sprite.id, Numbers.toInt(EmuState.stats[2] * 1440000L / 2880L), true);
        EmuState.slot = previousSlot;
    }

    private final void handleType10(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.sprite = this.context.findDef(EmuState.slot);
        Dispatcher.postTimed(9, EmuState.slot, EmuState.sprite.id, 1000, true);
        EmuState.slot = previousSlot;
    }

    private final void handleType11(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.sprite = this.context.findDef(EmuState.slot);
        Dispatcher.start(EmuState.sprite, true);
        EmuState.stats[24] = 2880;
        EmuState.slot = previousSlot;
    }

    private static void handleType12(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        // Types 12 and 13 store the same value, 2880, in slotValues for the slot.
        EmuState.slotValues.put(EmuState.slot, new Integer(2880));
        EmuState.slot = previousSlot;
    }

    private static void handleType13(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        EmuState.slotValues.put(EmuState.slot, new Integer(2880));
        EmuState.slot = previousSlot;
    }

    private static void handleType14(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen + 1, false);
        EmuState.slot = previousSlot;
    }

    private final void handleType15(int targetSlot) {
        int previousSlot = EmuState.slot;
        EmuState.slot = targetSlot;
        // An Integer must already be stored for the slot; otherwise the unboxing throws
        // NullPointerException.
        EmuState.slotValues.put(EmuState.slot, new Integer(((Integer) EmuState.slotValues.get(EmuState.slot)).intValue() + 14400));
        TimelineManager.applyLimit(EmuState.slot, ((Integer) EmuState.slotValues.get(EmuState.slot)).intValue());
        // The value rises by 14400 per run, and code 15 is posted only while it is at most 288000.
        // Starting from 0, the twentieth run reaches 288000 and still posts; the next reaches
        // 302400 and does not.
        if (((Integer) EmuState.slotValues.get(EmuState.slot)).intValue() <= 288000) {
            EmuState.sprite = this.context.findDef(EmuState.slot);
            Dispatcher.postTimed(15, EmuState.slot, EmuState.sprite.id, 300, false);
        }
        EmuState.slot = previousSlot;
    }

    /**
     * Removes every queued event whose slot equals tag. i steps back after each removal so the
     * element shifted into its place is also checked.
     */
    public final void cancelByTag(int tag) {
        for (int i = 0; i < this.events.size(); i++) {
            if (((TimerEvent) this.events.elementAt(i)).slot == tag) {
                this.events.removeElementAt(i);
                i--;
            }
        }
    }

    @Override
    public final void update(long elapsed) {
        int index;
        // Events listed in CupidScreen's pendingEvents are dropped before any event fires. For
        // each one, only the first queued entry with the same slot, type and id is removed.
        Enumeration pending = CupidScreen.instance.pendingEvents.elements();
        while (pending.hasMoreElements()) {
            TimerEvent te = (TimerEvent) pending.nextElement();
            for (int i = 0; i < this.events.size(); i++) {
                TimerEvent event = (TimerEvent) this.events.elementAt(i);
                if (event.slot == te.slot && event.type == te.type) {
                    if (event.id == te.id) {
                        this.events.removeElementAt(i);
                        break;
                    }
                }
            }
        }
        // peekTime gives Long.MAX_VALUE on an empty queue, which ends the loop. Events pop soonest
        // first: with times 100, 300 and 500 and elapsed 300, the first two run and 500 stays.
        while (peekTime() <= elapsed) {
            TimerEvent timerEvent = (TimerEvent) this.events.pop();
            SpriteDef sprite = this.context.findDef(timerEvent.slot);
            // An event is skipped when its slot has no definition or the definition's id differs
            // from the event's, so events that outlive their sprite do nothing.
            if (!(sprite == null || sprite.id != timerEvent.id)) {
                switch (timerEvent.type) {
                    case 0:
                        handleType0(timerEvent.slot);
                        break;
                    case 1:
                        handleType1(timerEvent.slot);
                        break;
                    case 2:
                        handleType2(timerEvent.slot);
                        break;
                    case 3:
                        handleType3(timerEvent.slot);
                        break;
                    case 4:
                        handleType4(timerEvent.slot);
                        break;
                    case 5:
                        handleType5(timerEvent.slot);
                        break;
                    case 6:
                        handleType6(timerEvent.slot);
                        break;
                    case 7:
                        handleType7(timerEvent.slot);
                        break;
                    case 8:
                        handleType8(timerEvent.slot);
                        break;
                    case 9:
                        handleType9(timerEvent.slot);
                        break;
                    case 10:
                        handleType10(timerEvent.slot);
                        break;
                    case 11:
                        handleType11(timerEvent.slot);
                        break;
                    case 12:
                        handleType12(timerEvent.slot);
                        break;
                    case 13:
                        handleType13(timerEvent.slot);
                        break;
                    case 14:
                        handleType14(timerEvent.slot);
                        break;
                    case 15:
                        handleType15(timerEvent.slot);
                        break;
                    default:
                        // Types outside 0 to 15 throw, and the event has already been popped by
                        // then.
                        throw new RuntimeException("Invalid timer exception - no such timer" + timerEvent.type);
                }
            }
        }
        // Times are made relative to this update only after the due events ran; with elapsed 300,
        // the remaining 500 becomes 200.
        for (index = 0; index < this.events.size(); index++) {
            ((TimerEvent) this.events.elementAt(index)).time -= elapsed;
        }
    }

    /**
     * schedule replaces rather than duplicates: an entry with the same type, slot and id is
     * removed first.
     */
    public final void schedule(TimerEvent event) {
        int index;
        int size = this.events.size();
        for (index = 0; index < size; index++) {
            TimerEvent e = (TimerEvent) this.events.elementAt(index);
            if (e.type == event.type && e.slot == event.slot) {
                if (e.id == event.id) {
                    this.events.removeElementAt(index);
                    size--;
                }
            }
        }
        // The new event goes before the first entry whose time is not greater, so it sits deeper
        // than equal times. Into 500, 300, 100 a new 300 lands at index 1, and the older 300 still
        // pops first.
        for (index = 0; index < size; index++) {
            if (event.time >= ((TimerEvent) this.events.elementAt(index)).time) {
                this.events.insertElementAt(event, index);
                return;
            }
        }
        // No entry had a time at or below the new one, so it is the soonest and goes on top.
        this.events.push(event);
    }

    public final void clearAll() {
        this.events.removeAllElements();
    }

    /**
     * Scans from the top, soonest first, and returns the time of the first repeating event.
     * Returns Long.MAX_VALUE when none repeats or the queue is empty.
     */
    public final long nextAlarmTime() {
        if (this.events.size() == 0) {
            return Long.MAX_VALUE;
        }
        int index = this.events.size() -1;
        for (index = this.events.size()-1;index >=0;index--) {
            TimerEvent event =((TimerEvent)this.events.elementAt(index));
            if (event.repeating) {
               return event.time;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Time of the soonest event, or Long.MAX_VALUE for an empty queue.
     */
    public final long peekTime() {
        return this.events.size() == 0 ? Long.MAX_VALUE : ((TimerEvent) this.events.peek()).time;
    }
}
