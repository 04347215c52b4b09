/*
 * Runs one singleton screen that owns the game world and drives loading, per-frame updates, pause
 * and options menus, and confirmation dialogs. The constructor builds the world and registers
 * input, timer and scheduler elements with it. Menus and commands never switch screens directly:
 * requestScreen stores a request, and the next updateScreen hands it to Dispatcher.switchTo.
 * loadScreen tears down the world, sounds and schedulers, then builds the chosen stage and either
 * runs the root-state timelines and sound loading or loads a room file. Game progress lives in
 * static EmuState arrays, and this class snapshots, restores or resets them around screen changes
 * and restarts.
 */
package app.game;

import app.engine.ActiveSet;
import app.engine.Command;
import app.engine.CommandListener;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.Gesture;
import app.engine.Numbers;
import app.engine.SaveData;
import app.engine.SpriteDef;
import app.layout.ChoiceBox;
import app.layout.Container;
import app.layout.InfoPanel;
import app.layout.ItemListener;
import app.layout.ListItem;
import app.layout.SelectableList;
import app.layout.TextPanel;
import app.timer.EventScheduler;
import app.timer.TimerEvent;

import java.io.IOException;
import java.util.Stack;

import platforms.Android.Canvas;
import platforms.Android.Display;
import platforms.common.ImageTable;
import platforms.common.Style;

/**
 * Only init can create the instance, because the constructor is private.
 */
public final class CupidScreen extends ViewContext implements CommandListener, ItemListener {

   /**
    * Assigned by init. The static stage-entry helpers, dispatchKey and createCreditsScreen all
    * read it, so init must run before any of them.
    */
   public static CupidScreen instance;
   /**
    * Screen number that loadScreen treats specially: when it is loaded, timelines and stage sound
    * loading run instead of a room load, and leaving it in updateScreen snapshots or resets game
    * state.
    */
   public static int rootState = 0;
   /**
    * Computed lazily as a fifth of the screen height, and -1 means not computed yet; for an
    * 800-pixel-high screen it becomes 160.
    */
   private static int rowHeight = -1;
   public static int lastLevel = 0;
   public static int lastStage = 0;
   /**
    * These four slots hold the snapshot written by saveGameState and read back by
    * restoreGameState.
    */
   private static int savedLevel = 0;
   private static int savedState = 0;
   private static boolean painting = false;
   /**
    * Copies use the EmuState array lengths, so these arrays must be at least as long as
    * EmuState.counters and EmuState.values or arraycopy throws.
    */
   private static int[] savedCounters = new int[2];
   private static int[] savedValues = new int[28];
   private ListItem backButton;
   private TextPanel creditsScreen;
   private TextPanel helpScreen;
   private SelectableList rootMenu;
   private InfoPanel gameScreen;
   private SelectableList optionsMenu;
   private SelectableList levelMenu;
   private SelectableList loadingScreen;
   private SelectableList dialogMenu;
   private String dialogText;
   private ListItem startButton;
   private ListItem optionsButton;
   private ListItem playGameButton;
   private ListItem creditsButton;
   private ListItem helpButton;
   private ListItem resumeButton;
   private ListItem menuButton;
   private ListItem restartButton;
   private ListItem yesButton;
   private ListItem noButton;
   private ListItem quitButton;
   private ChoiceBox sfxChoice;
   private ChoiceBox musicChoice;
   private ListItem confirmButton;
   private boolean loaded = false;
   /**
    * TimerEvents pushed here are handed to the EventScheduler at the next updateScreen and then
    * cleared; loadScreen discards any that are still waiting.
    */
   public Stack pendingEvents = new Stack();
   /**
    * When the root screen loads and these two differ, loadScreen unloads music and effects and
    * runs the enterStage helper that matches currentState.
    */
   public int currentState = 0;
   public int targetState = 0;
   public int currentScreen = -1;
   /**
    * A value of -1 means no screen change is pending; requestScreen sets it and updateScreen
    * consumes it.
    */
   private int requestedScreen = -1;
   private boolean requestedReplace = false;
   public int scrollX = 0;
   public int scrollY = 0;
   public int backgroundColor = 16777215;
   /**
    * Set by the save command and by requestResume. The next updateScreen consumes it by resuming
    * sound and backing out of the open menus.
    */
   private boolean repaintRequested = false;
   private final int blackColor = -16777216;
   private boolean paused = false;
   /**
    * The select command opens the level menu only while this is true; loadScreen sets it through
    * markDirty.
    */
   private boolean layoutDirty = true;
   private boolean active = true;
   public boolean gameStarting = false;
   private boolean helpPending = false;
   public boolean resetting = false;
   private Command selectCommand;
   private Command helpCommand;
   private Command okCommand;
   private Command saveCommand;
   private Command exitCommand;
   private Gesture gesture;
   /**
    * Screen numbers with no pause menu, read by hasPauseMenu.
    */
   private int[] screensWithoutMenu;
   public GameWorld world;
   /**
    * The world stepped each frame in updateScreen; the constructor points it at the same object as
    * world.
    */
   private GameWorld activeWorld;
   private LevelBuilder builder;


   /**
    * The world is created first because LevelBuilder, EventScheduler and each element take it.
    * EventScheduler.create must run before getInstance is added as the last element.
    */
   private CupidScreen(Display display) {
      super(display);
      this.selectCommand = new Command(ImageTable.strings[108], 8);
      this.helpCommand = new Command(ImageTable.strings[109], 7);
      this.okCommand = new Command(ImageTable.strings[110], 8);
      this.saveCommand = new Command(ImageTable.strings[68], 2);
      this.exitCommand = new Command(ImageTable.strings[111], 8);
      this.gesture = null;
      this.screensWithoutMenu = EmuState.tables[11];
      this.world = GameWorld.create();
      this.activeWorld = this.world;
      this.elements.addElement(this.world);
      this.builder = new LevelBuilder(this, this.world);
      EventScheduler.create(this.world, this);
      this.elements.addElement(new InputController(this, this.activeWorld));
      this.elements.addElement(new ButtonHoldTracker(this, this.activeWorld));
      this.elements.addElement(new ActionTimer(this, this.activeWorld));
      this.elements.addElement(EventScheduler.getInstance());
      new TimelineManager(this, this.world);
   }

   /**
    * The stage 1 and stage 2 entries queue no sounds of their own; they only commit whatever load
    * is pending and resync timing. Stages 3 to 6 queue sounds first, then do the same.
    */
   private static void enterStage1() {
      ImageTable.commitLoad();
      instance.resync();
   }

   /**
    * Called from updateScreen when leaving rootState with EmuState.keepState set. It clears values
    * after copying them, so the next screen starts empty while the restart button can still bring
    * them back.
    */
   private static final void saveGameState() {
      savedLevel = level;
      savedState = state;
      System.arraycopy(EmuState.counters, 0, savedCounters, 0, EmuState.counters.length);
      System.arraycopy(EmuState.values, 0, savedValues, 0, EmuState.values.length);
      EmuState.clearValues();
   }

   /**
    * Uses setState rather than a plain assignment for the state, while counters and values are
    * copied back in place.
    */
   private static final void restoreGameState() {
      level = savedLevel;
      setState(savedState);
      System.arraycopy(savedCounters, 0, EmuState.counters, 0, EmuState.counters.length);
      System.arraycopy(savedValues, 0, EmuState.values, 0, EmuState.values.length);
   }

   /**
    * Drops only the lazily built screens. loadScreen calls this after rebuilding the loading
    * screen and level menu, so those two survive.
    */
   private final void clearScreens() {
      this.creditsScreen = null;
      this.helpScreen = null;
      this.gameScreen = null;
      this.optionsMenu = null;
      this.dialogMenu = null;
   }

   /**
    * Built on first need in updateScreen when a game start is pending.
    */
   private final void createGameScreen() {
      this.gameScreen = new InfoPanel(screenWidth, screenHeight, getInstance(), Style.presets[0]);
   }

   private final void createCreditsScreen() {
      String[] credits = new String[]{"Love is in the air", "", "Help cupid hit the hearts", " and bring the two lovers ", "together", "", "Created by Bluefern Games"};
      this.creditsScreen = new TextPanel(screenWidth, screenHeight, credits, instance, Style.presets[0]);
   }

   /**
    * For example, on a 480 by 800 screen the first layout is x 60, width 360, height 480, with
    * rows 160 high. The list is centered again after initLayout measures its real size. sfxChoice,
    * musicChoice and confirmButton come from createControls, which must already have run.
    */
   private final void createLevelMenu() {
      if(rowHeight < 0) {
         rowHeight = screenHeight / 5;
      }

      this.levelMenu = new SelectableList(screenWidth / 8, rowHeight, screenWidth - screenWidth / 4, screenHeight - rowHeight * 2, 2, 1, 7, this, Style.presets[0]);
      this.resumeButton = this.addButton(this.levelMenu, ImageTable.strings[95], false);
      this.levelMenu.addItem(this.sfxChoice);
      this.levelMenu.addItem(this.musicChoice);
      this.menuButton = this.addButton(this.levelMenu, ImageTable.strings[96], false);
      this.levelMenu.addItem(this.confirmButton);
      this.restartButton = this.addButton(this.levelMenu, ImageTable.strings[97], false);
      this.quitButton = this.addButton(this.levelMenu, ImageTable.strings[109], false);
      this.levelMenu.initLayout();
      this.levelMenu.setY((screenHeight - this.levelMenu.getHeight()) / 2);
      this.levelMenu.setX((screenWidth - this.levelMenu.getWidth()) / 2);
      this.levelMenu.setListener(this);
   }

   /**
    * Full-screen list with select as the left command and help as the right one, so those commands
    * reach onCommand from it.
    */
   private final void createLoadingScreen() {
      this.loadingScreen = new SelectableList(0, 0, screenWidth, screenHeight, 3, 2, 0, instance, Style.presets[0]);
      this.loadingScreen.setLeftCommand(this.selectCommand);
      this.loadingScreen.setRightCommand(this.helpCommand);
      this.loadingScreen.fillScreen();
      this.loadingScreen.hideBorder();
      this.loadingScreen.setListener(this);
   }

   // false on the screens that tables[11] lists, which have no pause menu
   private final boolean hasPauseMenu() {
      for(int i = 0; i < this.screensWithoutMenu.length; ++i) {
         if(this.screensWithoutMenu[i] == this.currentScreen) {
            return false;
         }
      }

      return true;
   }

   private void markDirty() {
      this.layoutDirty = true;
   }

   /**
    * A styled button gets the second style preset as its extra style; an unstyled one passes null.
    */
   private final ListItem addButton(SelectableList list, String label, boolean styled) {
      ListItem item;
      if(!styled) {
         item = new ListItem(label, Style.presets[0], null);
      } else {
         item = new ListItem(label, Style.presets[0], Style.presets[1]);
      }

      item.setListener(this);
      list.addItem(item);
      return item;
   }

   /**
    * Makes the sprite's index in the world both the current and the last id. For a flagged sprite
    * at stage 6 it also zeroes values[24].
    */
   public static final void dispatchKey(int stage, SpriteDef def) {
      EmuState.currentId = EmuState.lastId = instance.world.indexOf(def);
      if(def.isFlagged() && stage == 6) {
         EmuState.values[24] = 0;
      }

   }

   /**
    * Reuses one dialog list, emptying it on later calls, and creates fresh yes and no buttons each
    * time. The width is 80 percent of the screen, e.g. 384 on a 480-wide screen. dialogText
    * records which dialog is open so onItemSelected can tell the answers apart.
    */
   private final void showDialog(String text) {
      if(this.dialogMenu == null) {
         this.dialogMenu = new SelectableList(0, 0, screenWidth * 8 / 10, screenHeight, 2, 1, 7, instance, Style.presets[0]);
      } else {
         this.dialogMenu.clearItems();
      }

      ListItem label = new ListItem(text, Style.presets[0]);
      this.dialogMenu.addItem(label);
      this.yesButton = this.addButton(this.dialogMenu, ImageTable.strings[99], true);
      // The yes and no buttons take focus, so a tap can pick them.
      this.yesButton.setFocusable(true);
      this.noButton = this.addButton(this.dialogMenu, ImageTable.strings[100], true);
      this.noButton.setFocusable(true);
      this.dialogMenu.initLayout();
      this.dialogMenu.setY((screenHeight - this.dialogMenu.getHeight()) / 2);
      this.dialogMenu.setX((screenWidth - this.dialogMenu.getWidth()) / 2);
      this.dialogText = text;
   }

   /**
    * Later calls keep the existing instance, with its world and state, and only attach it to the
    * new display.
    */
   public static void init(Display display) {
      if(instance == null) {
         instance = new CupidScreen(display);
      } else {
         instance.attach(display);
      }

   }

   public static final CupidScreen getInstance() {
      return instance;
   }

   private static void enterStage6() {
      ImageTable.loadSound(327700);
      ImageTable.commitLoad();
      instance.resync();
   }

   private static void enterStage5() {
      ImageTable.loadSounds(EmuState.tables[5]);
      ImageTable.loadSounds(EmuState.extraTables[25]);
      ImageTable.loadSounds(EmuState.tables[6]);
      ImageTable.commitLoad();
      instance.resync();
   }

   private static void enterStage4() {
      ImageTable.loadSound(131083);
      ImageTable.commitLoad();
      instance.resync();
   }

   private static void enterStage3() {
      ImageTable.loadSound(131081);
      ImageTable.commitLoad();
      instance.resync();
   }

   private static void enterStage2() {
      ImageTable.commitLoad();
      instance.resync();
   }

   /**
    * The first pending request wins until updateScreen consumes it, except screen 2, which always
    * overrides. For example, requesting 3 and then 5 keeps 3, but a later request for 2 replaces
    * it.
    */
   public final void requestScreen(int screen, boolean replace) {
      if(this.requestedScreen == -1 || 2 == screen) {
         this.requestedScreen = screen;
         this.requestedReplace = replace;
      }
   }

   @Override
   public final void onCommand(Command command) {
      if(command == this.helpCommand) {
         this.showDialog(ImageTable.strings[87]);
         this.show(this.dialogMenu);
      } else if(command != this.okCommand && command != this.exitCommand) {
         if(command == this.saveCommand) {
            this.repaintRequested = true;

            try {
               SaveData.save();
            } catch (IOException e) {
               ;
            }
         } else if(command == this.selectCommand && this.hasPauseMenu() && this.layoutDirty) {
            ImageTable.pauseSound();
            if(this.musicChoice != null) {
               this.musicChoice.select(SaveData.music() / 25);
            }

            if(this.sfxChoice != null) {
               this.sfxChoice.select(SaveData.sfx() / 25);
            }

            ImageTable.stopEffects();
            this.show(this.levelMenu);
         }
      } else {
         SelectableList list = (SelectableList)this.getCurrent();
         ListItem selected = list.getSelectedItem();
         if(selected != null) {
            selected.fire(256);
         }
      }

   }

   @Override
   public final void onItemSelected(ListItem item, int event) {
      if(ImageTable.strings[87].equals(this.dialogText)) {
         if(item == this.yesButton) {
            this.exit();
         } else if(item == this.noButton) {
            this.back();
         }

         this.dialogText = null;
      } else if(ImageTable.strings[134].equals(this.dialogText)) {
         if(item == this.noButton) {
            this.back();
         } else if(item == this.yesButton) {
            EmuState.newGame();
            instance.requestScreen(2, false);
         }

         this.dialogText = null;
      } else if(item == this.startButton && event == 256) {
         this.requestScreen(3, true);
      } else if(item == this.optionsButton && event == 256) {
         this.sfxChoice.setFocusable(true);
         this.musicChoice.setFocusable(true);
         this.show(this.optionsMenu);
      } else if(item == this.creditsButton && event == 256) {
         this.creditsScreen.rewind();
         this.show(this.creditsScreen);
      } else if(item == this.helpButton && event == 256) {
         this.helpScreen.rewind();
         this.show(this.helpScreen);
      } else if(item == this.playGameButton && event == 256) {
         this.show(this.gameScreen);
      } else if(item == this.backButton && event == 256) {
         // the back button has no action of its own here
      } else if(item == this.resumeButton && event == 256) {
         this.requestResume();
      } else if(item == this.menuButton && event == 256) {
         this.requestScreen(2, false);
      } else if(item == this.restartButton && event == 256) {
         this.resetting = true;
         this.requestScreen(this.currentScreen, false);
         restoreGameState();
      } else if(item == this.musicChoice) {
         SaveData.setMusic(this.musicChoice.getSelectedIndex() * 25);
         ImageTable.setVolume(0, SaveData.music());

         try {
            SaveData.save();
         } catch (IOException e) {
            ;
         }
      } else if(item == this.sfxChoice) {
         SaveData.setSfx(this.sfxChoice.getSelectedIndex() * 25);
         ImageTable.setVolume(1, SaveData.sfx());

         try {
            SaveData.save();
         } catch (IOException e) {
            ;
         }
      } else if(item == this.quitButton) {
         this.showDialog(ImageTable.strings[87]);
         this.show(this.dialogMenu);
      } else if(item == this.confirmButton) {
         this.showDialog(ImageTable.strings[134]);
         this.show(this.dialogMenu);
      }

   }

   @Override
   public final void paintWorld(Canvas canvas) {
      this.world.draw(canvas, this.backgroundColor);
      Container current = this.getCurrent();
      SelectableList menu = null;
      if(current == this.levelMenu) {
         menu = this.levelMenu;
      } else if(current == this.dialogMenu) {
         menu = this.dialogMenu;
      }

      if(menu != null) {
         int scroll = mainView.getScroll();
         if(rowHeight < 0) {
            rowHeight = screenHeight / 5;
         }

         mainView.setScroll(scroll);
      }

   }

   /**
    * For each id in set 1 that is not -1 and not in the removed set, it makes that id current and
    * applies the limit with param, then restores the previous id. The nesting counter for set 1 is
    * raised around the loop and kept from going below zero. loadScreen calls this with 0 before
    * stage sound loading and with 288000 after it.
    */
   public final void startTimelines(int param) {
      int previousId = EmuState.currentId;
      ActiveSet set = GameWorld.sets[1];
      ++GameWorld.nesting[1];

      for(int i = 0; i < set.size; ++i) {
         if(set.ids[i] != -1 && !GameWorld.removed.contains(set.ids[i])) {
            TimelineManager.applyLimit(EmuState.currentId = set.ids[i], param);
         }
      }

      EmuState.currentId = previousId;
      --GameWorld.nesting[1];
      if(GameWorld.nesting[1] < 0) {
         GameWorld.nesting[1] = 0;
      }

      this.world.update(0L);
      this.show(mainView);
      surface.refresh();
   }

   @Override
   protected final boolean isRunning() {
      return super.isRunning();
   }

   @Override
   protected final void updateScreen() {
      this.activeWorld.step();
      int previousScreen = this.currentScreen;
      this.world.flushRemovals();
      this.world.flushAdditions();
      EmuState.pendingEvent = null;
      int elapsed = this.elapsed();
      int i;
      if(this.requestedScreen != -1) {
         i = this.requestedScreen;
         this.requestedScreen = -1;
         if(instance.currentScreen == rootState) {
            if(EmuState.keepState) {
               saveGameState();
            } else {
               EmuState.reset();
            }
         }

         Dispatcher.switchTo(i);
      }

      for(i = 0; i < this.pendingEvents.size(); ++i) {
         EventScheduler.getInstance().schedule((TimerEvent)this.pendingEvents.elementAt(i));
      }

      this.pendingEvents.removeAllElements();
      if(this.gameStarting && this.currentScreen != rootState) {
         if(previousScreen != 2) {
            if(this.gameScreen == null) {
               this.createGameScreen();
            }

            this.show(this.gameScreen);
            this.gameScreen.update(elapsed);
         }

         this.gameStarting = false;
      }

      if(this.helpPending && this.currentScreen != rootState) {
         if(previousScreen != 2) {
            if(this.creditsScreen == null) {
               this.createCreditsScreen();
            }

            this.show(this.creditsScreen);
         }

         this.helpPending = false;
      }

      if(this.repaintRequested) {
         ImageTable.resumeSound();
         this.back();
         if(this.getCurrent() == this.levelMenu) {
            this.back();
         }

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.repaintRequested = false;
      }

   }

   /**
    * The first call creates the main view. Teardown comes before building: sounds, world objects,
    * layers, scheduled events, input trackers, paths, timelines, alarms, offsets and the screen
    * stack are all cleared, with a garbage collection and an 80 ms pause. Screen 2 resets progress
    * before building. Screens above 6 or below 0 fall back to a request for screen 2. Any screen
    * from 2 up that is not rootState loads room screen minus 2, e.g. screen 4 loads "/room/2".
    * lastTime and ticks are reset at the end so load time is not counted as elapsed frame time.
    */
   public final void loadScreen(int screen) {
      if(!this.loaded) {
         this.loaded = true;
         mainView = surface.createView();
         Numbers.view = mainView;
      }

      painting = true;
      ImageTable.stopAll();
      ImageTable.unloadAll();
      frameIndex = 0;
      this.world.clearObjects();
      this.world.clearLayers();
      EventScheduler.getInstance().clearAll();
      if(screen == rootState && this.currentState != this.targetState) {
         ImageTable.unloadMusic();
         ImageTable.unloadEffects();
      }

      if(ButtonHoldTracker.getInstance() != null) {
         ButtonHoldTracker.getInstance().shutdown();
      }

      if(InputController.getInstance() != null) {
         InputController.getInstance().resetAll();
      }

      this.world.clearPaths();
      this.world.clearTimelines();
      this.world.clearAlarms();
      Numbers.offsetX = 0;
      Numbers.offsetY = 0;
      this.pendingEvents.removeAllElements();
      this.resetStack();
      System.gc();

      try {
         Thread.sleep(80L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      if(this.hasPauseMenu()) {
         this.markDirty();
         this.createLoadingScreen();
         this.createLevelMenu();
         this.clearScreens();
         this.show(this.loadingScreen);
      }

      if(screen == 2) {
         this.resetProgress();
      }

      if(screen == 6) {
         LevelBuilder.buildStage6();
      } else if(screen == 5) {
         LevelBuilder.buildStage5();
      } else if(screen == 4) {
         LevelBuilder.buildStage4();
      } else if(screen == 3) {
         LevelBuilder.buildStage3();
      } else if(screen == 2) {
         LevelBuilder.buildStage2();
      } else if(screen == 1) {
         LevelBuilder.buildStage1();
      } else if(screen == 0) {
         LevelBuilder.buildStage0();
      } else {
         this.back();
         this.requestScreen(2, false);
      }

      if(screen == rootState) {
         this.show(mainView);
         surface.refresh();
         this.startTimelines(0);
         if(this.currentState != this.targetState) {
            if(this.currentState == 6) {
               enterStage6();
            } else if(this.currentState == 5) {
               enterStage5();
            } else if(this.currentState == 4) {
               enterStage4();
            } else if(this.currentState == 3) {
               enterStage3();
            } else if(this.currentState == 2) {
               enterStage2();
            } else if(this.currentState == 1) {
               enterStage1();
            }

         }

         this.startTimelines(288000);
      } else if(screen >= 2) {
         Dispatcher.loadRoom("/room/" + (screen - 2));
      }

      System.gc();

      try {
         Thread.sleep(80L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      painting = false;
      lastTime = System.currentTimeMillis();
      ticks = 0;
   }

   @Override
   protected final void createControls() {
      this.sfxChoice = new ChoiceBox(ImageTable.strings[98], Style.presets[0]);
      this.sfxChoice.addOption("0");
      this.sfxChoice.addOption("25");
      this.sfxChoice.addOption("50");
      this.sfxChoice.addOption("75");
      this.sfxChoice.addOption("100");
      this.sfxChoice.select(SaveData.sfx() / 25);
      this.sfxChoice.setListener(this);
      this.musicChoice = new ChoiceBox(ImageTable.strings[101], Style.presets[0]);
      this.musicChoice.addOption("0");
      this.musicChoice.addOption("25");
      this.musicChoice.addOption("50");
      this.musicChoice.addOption("75");
      this.musicChoice.addOption("100");
      this.musicChoice.select(SaveData.music() / 25);
      this.musicChoice.setListener(this);
      this.confirmButton = new ListItem(ImageTable.strings[134], Style.presets[0], Style.presets[1]);
      this.confirmButton.setListener(this);
   }

   @Override
   public final void onResume() {
      synchronized(lock) {
         ImageTable.resumeSound();
         this.resync();
         // On screens with a pause menu, resuming goes through the select command, which may open
         // the level menu. On the others, music simply resumes.
         if(this.hasPauseMenu()) {
            this.openLevelMenu();
         } else {
            ImageTable.playMusic();
         }

         this.invalidate();
         suspended = false;
         started = true;
         lock.notifyAll();
      }

   }

   @Override
   public final void onPause() {
      synchronized(lock) {
         ImageTable.pauseSound();
         suspended = true;
         ImageTable.stopEffects();
         ImageTable.stopAll();
         this.invalidate();
      }

   }

   @Override
   public final void resetProgress() {
      Dispatcher.setRoom(0);
      level = 0;
      this.resetting = false;
      EmuState.values[0] = 2880;
      EmuState.values[1] = 23040;
      EmuState.values[2] = 34560;
      EmuState.values[3] = 0;
      EmuState.values[4] = 0;
      EmuState.values[5] = 0;
      EmuState.values[6] = 0;
      EmuState.values[7] = 0;
      EmuState.values[8] = 0;
      EmuState.values[9] = 0;
      EmuState.values[10] = 0;
      EmuState.values[11] = 0;
      EmuState.values[12] = 0;
      EmuState.values[13] = 0;
      EmuState.values[14] = 0;
      EmuState.values[15] = 0;
      EmuState.values[16] = 0;
      EmuState.values[17] = 0;
      EmuState.values[18] = 0;
      EmuState.values[19] = 0;
      EmuState.values[20] = 0;
      EmuState.values[21] = 2880;
      EmuState.values[22] = 0;
      EmuState.values[23] = 11520;
      EmuState.values[24] = 0;
      EmuState.values[25] = 0;
      EmuState.values[26] = 0;
      EmuState.values[27] = 5760;
   }

   /**
    * Goes through the select command, so the same pause-menu and layoutDirty conditions apply.
    */
   public final void openLevelMenu() {
      this.onCommand(this.selectCommand);
   }

   /**
    * Music starts now; the menus close on the next updateScreen.
    */
   public final void requestResume() {
      this.repaintRequested = true;
      ImageTable.playMusic();
   }

   /**
    * False when nothing is shown. A dialog or any screen other than the loading screen, level menu
    * or root menu counts as being in a level.
    */
   public final boolean isInLevel() {
      Container current = this.getCurrent();
      return current != this.loadingScreen && current != this.levelMenu && current != this.rootMenu && current != null;
   }

   public final boolean isLevelMenuShown() {
      return this.levelMenu != null && this.getCurrent() == this.levelMenu;
   }

   /**
    * Saves through the save command, which also closes the open menus on the next frame.
    */
   public final void requestSave() {
      this.onCommand(this.saveCommand);
   }
}
