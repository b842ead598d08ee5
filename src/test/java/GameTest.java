/*
 * Drives the game class M inside a headless emulator, started once by start(), and checks menu,
 * help, play, scores and exit. The tests run in name order because they share one MIDlet, its
 * screens and the record store "bg-s4", and job11 ends the MIDlet, so it must run last. phone()
 * queues code on the event thread and waits for it to finish. Screens paint into the off-screen
 * image shot, and pixel() reads the colours back. newGame() and tick() control spawning through
 * lastSpawnTime, so grid contents stay predictable.
 */
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// What the game does, in the order a player meets it, on one MIDlet started headless.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  /**
   * Raw key codes as the emulator delivers them. M.translateKey maps -5, -6 and KEY_NUM5 to -115
   * and -7 to -114, while UP and DOWN pass through unchanged.
   */
  static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  static Image shot;

  @BeforeClass
  public static void start() {
    // Must be set before the emulator starts, so the file-backed record store is created under
    // target/.
    System.setProperty("user.home", "target"); // the record store in a file, as in the window, under target/
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "M"});
    // No test may run before startApp has shown the menu.
    await(() -> M.display.getCurrent() == M.menuScreen);
    shot = Image.createImage(176, 220);
  }

  static void await(BooleanSupplier done) {
    // Polls for up to 3000 ms and then fails with "timed out". Thread.yield lets the emulator
    // threads make progress meanwhile.
    long end = System.currentTimeMillis() + 3000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.yield();
    }
  }

  // runs on the phone's event thread, where keys and the game's loop run, and waits for it
  static void phone(Runnable r) {
    // An atomic flag, because it is set on the event thread and read on the test thread.
    AtomicBoolean done = new AtomicBoolean();
    M.display.callSerially(() -> { r.run(); done.set(true); });
    await(done::get);
  }

  static void shown(Displayable d) {
    await(() -> M.display.getCurrent() == d);
  }

  static Graphics g() {
    Graphics g = shot.getGraphics();
    // M.drawText leaves the clip on the last glyph's cell, so every capture resets it to the full
    // 176x220 screen first.
    g.setClip(0, 0, 176, 220);
    return g;
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    shot.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops the alpha byte so results compare directly with 0xRRGGBB constants.
    return rgb[0] & 0xffffff;
  }

  static void open(int item, int key) {
    // Shows the menu and waits for it before touching selectedItem, so the key lands on the menu
    // rather than the previous screen.
    M.display.setCurrent(M.menuScreen);
    shown(M.menuScreen);
    phone(() -> { M.menuScreen.selectedItem = item; M.menuScreen.keyPressed(key); });
  }

  static ScoreScreen scoreScreen() {
    await(() -> M.display.getCurrent() instanceof ScoreScreen);
    return (ScoreScreen) M.display.getCurrent();
  }

  // a new game from the menu, its spawns held until tick()
  static GameScreen newGame() {
    open(1, SELECT);
    // Spawning is held here, on the event thread, before the test waits for the game screen to
    // appear.
    phone(() -> M.gameScreen.lastSpawnTime = Long.MAX_VALUE);
    shown(M.gameScreen);
    return M.gameScreen;
  }

  // one spawn interval passes on the game's own loop
  static void tick(GameScreen game) {
    phone(() -> game.lastSpawnTime = 0);
    phone(() -> game.lastSpawnTime = Long.MAX_VALUE);
  }

  // the records as the store holds them, closed again: a holder left open keeps the game from deleting the store
  static String stored() throws Exception {
    // Opens the same store name that M passes to HighScores.
    RecordStoreWrapper store = new RecordStoreWrapper("bg-s4");
    String records = store.readAll().toString();
    store.recordStore.closeRecordStore();
    return records;
  }

  static void clearAllBut(GameScreen game, int row, int col, int target) {
    // Fills all nine cells with 4, the value job04 shows a hit cell takes, and then places a
    // single live target.
    for (int i = 0; i < 9; i++) game.grid[i / 3][i % 3] = 4;
    game.grid[row][col] = target;
  }

  @Test
  public void job01StartShowsTheMenu() {
    assertEquals(4, M.menuScreen.menuItems.length);
    assertEquals(1, M.menuScreen.selectedItem);
    phone(() -> M.menuScreen.paint(g()));
    // Checks one point in the highlighted row and one corner of the background.
    assertEquals(0xB95904, pixel(30, 86 + M.lineHeight / 2));
    assertEquals(0x203040, pixel(5, 5));
    int left = 176, right = 0;
    for (int x = 0; x < 176; x++) {
      for (int y = 86; y < 86 + M.lineHeight; y++) {
        if (pixel(x, y) == 0xFFFFE0) { left = Math.min(left, x); right = Math.max(right, x); }
      }
    }
    // The highlighted text must be wider than 8 glyphs and centred within 2 glyph widths. For
    // example, left 40 and right 136 sum to 176.
    assertTrue(left + " " + right, right - left > 8 * M.charWidth && Math.abs(left + right - 176) <= 2 * M.charWidth);
  }

  @Test
  public void job02MenuHighlightStopsAtTheEnds() {
    MenuScreen menu = M.menuScreen;
    // UP on the first item stays put, and five DOWNs stop at item 4.
    phone(() -> { menu.selectedItem = 1; menu.keyPressed(UP); });
    assertEquals(1, menu.selectedItem);
    phone(() -> { for (int i = 0; i < 5; i++) menu.keyPressed(DOWN); });
    assertEquals(4, menu.selectedItem);
    phone(() -> menu.keyPressed(UP));
    assertEquals(3, menu.selectedItem);
  }

  @Test
  public void job03HelpWrapsAndScrolls() {
    int bigWidth = M.charWidth;
    MenuScreen menu = M.menuScreen;
    open(3, Canvas.KEY_NUM5);
    assertTrue(menu.showingHelp);
    assertTrue(M.charWidth < bigWidth);
    int perLine = menu.getWidth() / M.charWidth;
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < menu.helpLines.size(); i++) {
      String line = menu.helpLines.elementAt(i).toString();
      all.append(line);
      assertTrue(line, line.length() <= perLine && line.endsWith(" "));
      if (i + 1 < menu.helpLines.size()) {
        String next = menu.helpLines.elementAt(i + 1).toString();
        // Checks greedy wrapping: the next line's first word plus its space would not have fitted.
        // With perLine 20, a 15-char line and a 6-char word, 15 + 6 = 21 > 20.
        assertTrue(line, line.length() + next.indexOf(' ') + 1 > perLine);
      }
    }
    assertTrue(all.toString().startsWith("ЦЕЛЬ ИГРЫ - ") && all.toString().endsWith("НАЖМИТЕ 5. "));
    // One line height fewer than the screen holds.
    int rows = menu.getHeight() / M.lineHeight - 1;
    assertTrue(menu.helpLines.size() > rows);
    phone(() -> menu.keyPressed(UP));
    assertEquals(0, menu.scrollOffset);
    phone(() -> { for (int i = 0; i < menu.helpLines.size(); i++) menu.keyPressed(DOWN); });
    // Scrolling stops once the last help line is on screen.
    assertEquals(menu.helpLines.size() - rows, menu.scrollOffset);
    phone(() -> { menu.paint(g()); menu.keyPressed(UP); });
    assertEquals(menu.helpLines.size() - rows - 1, menu.scrollOffset);
    phone(() -> menu.keyPressed(Canvas.KEY_NUM1));
    assertFalse(menu.showingHelp);
    assertEquals(bigWidth, M.charWidth);
  }

  @Test
  public void job04TargetsScoreAndCellsPress() throws Exception {
    GameScreen game = newGame();
    assertEquals(M.cellColors[0], game.cellColor);
    // Releases spawns one interval at a time until a target is waiting.
    do tick(game); while (!game.spawnPending);
    int row = game.spawnRow, col = game.spawnCol, target = game.grid[row][col];
    assertTrue(target >= 1 && target <= 3);
    phone(() -> game.paint(g()));
    tick(game);
    // After another interval, the target has either cleared or is still pending at the same cell.
    assertTrue(game.grid[row][col] == 0 || game.spawnPending && game.spawnRow == row && game.spawnCol == col);

    phone(() -> {
      for (int t = 1; t <= 3; t++) {
        game.grid[0][t - 1] = t;
        // Keys 1 to 3 hit the top row, which has cells 0 to 2. Three hits give 60, so each hit
        // scores 20.
        game.keyPressed(Canvas.KEY_NUM1 + t - 1);
      }
      game.grid[2][2] = 0;
    });
    assertArrayEquals(new int[] {4, 4, 4}, game.grid[0]);
    assertEquals(60, game.score);
    phone(() -> game.keyPressed(Canvas.KEY_NUM9));
    // Pressing an empty cell marks it 5 without scoring.
    assertEquals(5, game.grid[2][2]);
    phone(() -> game.keyPressed(Canvas.KEY_NUM1));
    assertEquals(0, game.grid[2][2]);
    assertEquals(6, game.grid[0][0]);
    phone(() -> { game.paint(g()); game.keyReleased(Canvas.KEY_NUM1); });
    // A pressed cleared cell shows 6 until the key is released.
    assertEquals(4, game.grid[0][0]);
    assertEquals(60, game.score);

    MenuScreen menu = M.menuScreen;
    MIDletAccess access = MIDletBridge.getMIDletAccess(M.midlet);
    // startApp returns early when midlet == this, so pausing and resuming keeps the same menu and
    // game.
    access.pauseApp();
    access.startApp();
    assertSame(menu, M.menuScreen);
    assertSame(game, M.display.getCurrent());
  }

  @Test
  public void job05LevelCompleteLeadsToTheNext() {
    GameScreen game = newGame();
    // Hitting the last target with 5 (the centre cell) completes the level, setting state to 1.
    phone(() -> { clearAllBut(game, 1, 1, 2); game.keyPressed(Canvas.KEY_NUM5); });
    assertEquals(1, game.state);
    // A second 5 starts level 1 with the next colour, a shorter time limit and an empty grid. The
    // score of 20 carries over.
    phone(() -> { game.paint(g()); game.keyPressed(Canvas.KEY_NUM5); });
    assertEquals(1, game.level);
    assertEquals(0, game.state);
    assertEquals(M.cellColors[1], game.cellColor);
    assertTrue(game.timeLimit < M.timeLimits[0]);
    assertEquals(0, game.grid[1][1]);
    assertEquals(20, game.score);
  }

  @Test
  public void job06TimeRunsOut() {
    GameScreen game = newGame();
    // The time is already over, and spawns are let through, so the next paint ends the game with
    // state 2.
    phone(() -> { game.timeLimit = -1; game.lastSpawnTime = 0; });
    phone(() -> game.paint(g()));
    assertEquals(2, game.state);
    phone(() -> game.keyPressed(Canvas.KEY_NUM5));
    shown(M.menuScreen);
  }

  @Test
  public void job07RightSoftKeyLeavesAGame() {
    GameScreen game = newGame();
    phone(() -> game.keyPressed(RIGHT_SOFT));
    shown(M.menuScreen);
  }

  @Test
  public void job08WinEntersTheScore() throws Exception {
    M.highScores.reset();
    M.highScores.addEntry(new ScoreEntry(50, "А"));
    M.highScores.addEntry(new ScoreEntry(10, "Б"));
    GameScreen game = newGame();
    phone(() -> {
      // Level 6 is the last index of the per-level tables. The score of 10 plus one hit of 20
      // gives 30, which falls between 50 and 10.
      game.level = 6;
      game.score = 10;
      clearAllBut(game, 0, 0, 2);
      game.keyPressed(Canvas.KEY_NUM1);
      game.keyPressed(Canvas.KEY_NUM5);
    });
    ScoreScreen scores = scoreScreen();
    phone(() -> scores.paint(g()));
    assertEquals("[А;50;, ИГРОК;30;, Б;10;]", scores.scores.entries.toString());
    // The table in memory and the one in the store must match.
    assertEquals("[А;50;, ИГРОК;30;, Б;10;]", stored());
  }

  @Test
  public void job09RecordsOkAndReset() throws Exception {
    open(2, LEFT_SOFT);
    ScoreScreen scores = scoreScreen();
    phone(() -> { scores.paint(g()); scores.keyPressed(DOWN); });
    // Three entries fit on screen, so DOWN does not scroll.
    assertEquals(0, scores.scrollOffset);
    phone(() -> scores.keyPressed(SELECT));
    shown(M.menuScreen);
    assertEquals(3, M.highScores.entries.size());

    open(2, SELECT);
    ScoreScreen reset = scoreScreen();
    // The right soft key clears the table. The second clear, after a new entry, shows the store
    // can be cleared again.
    phone(() -> reset.keyPressed(RIGHT_SOFT));
    shown(M.menuScreen);
    assertEquals(0, M.highScores.entries.size());

    M.highScores.addEntry(new ScoreEntry(10, "Г"));
    open(2, SELECT);
    ScoreScreen again = scoreScreen();
    phone(() -> again.keyPressed(RIGHT_SOFT));
    shown(M.menuScreen);
    assertEquals(0, M.highScores.entries.size());
    assertEquals("[]", stored());
  }

  @Test
  public void job10TableKeepsTheBestTenInTheStore() {
    M.highScores.reset();
    // Twelve scores are added and only the best ten, 110 down to 20, survive. A fresh HighScores
    // reads them back from the store in the same order.
    int[] scores = {30, 70, 10, 110, 50, 90, 20, 100, 60, 80, 40, 0};
    for (int i = 0; i < scores.length; i++) M.highScores.addEntry(new ScoreEntry(scores[i], "В"));
    HighScores read = new HighScores("bg-s4");
    assertEquals(10, read.entries.size());
    for (int i = 0; i < 10; i++) {
      assertEquals(110 - i * 10, ((ScoreEntry) M.highScores.entries.elementAt(i)).score);
      assertEquals(110 - i * 10, ((ScoreEntry) read.entries.elementAt(i)).score);
    }
  }

  @Test
  public void job11ExitEndsTheMidlet() {
    assertSame(M.midlet, MIDletBridge.getCurrentMIDlet());
    open(4, SELECT);
    // Exit, item 4, ends the MIDlet, so the emulator no longer reports it as current.
    assertNotSame(M.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
