/*
 * Canvas that lists HighScores entries from scrollOffset down until the space runs out, with
 * scroll arrows and two soft-key labels. The int constructor adds a new score under a fixed name
 * before the screen is shown. paint sets hasPrev and hasMore, and keyPressed lets scrolling happen
 * only when those flags allow it, so scrolling follows the most recent paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScoreScreen extends Canvas {
  int rowHeight;
  HighScores scores;
  int scrollOffset = 0;
  boolean hasMore = false;
  boolean hasPrev = false;

  public ScoreScreen(HighScores _scores) {
    scores = _scores;
    rowHeight = M.lineHeight;
    setFullScreenMode(true);
  }

  public ScoreScreen(int score) {
    this(M.highScores);
    scores.addEntry(new ScoreEntry(score, "\u0418\u0413\u0420\u041e\u041a"));
  }

  protected void paint(Graphics g) {
    int y = 20;
    ScoreEntry e;
    int i;
    g.setColor(0x784029);
    g.fillRect(0, 0, getWidth(), getHeight());
    M.drawText(g, "\u0420\u0415\u041a\u041e\u0420\u0414\u042b", g.getClipWidth()/2 + 1, 5, 1, -1);
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0xFFFF00);
    g.drawRoundRect(8, -2, getWidth()-16, 20, 10, 5);
    for (i = scrollOffset; i < scores.entries.size(); i++) {
      e = (ScoreEntry)scores.entries.elementAt(i);
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0x0);
      e.draw(g, y - 2, i);
      y += rowHeight;
      // The loop stops once y passes the height minus two rows and 2 pixels, leaving room for the
      // labels; with height 208 and rowHeight 13, it breaks when y exceeds 180.
      if (y > getHeight() - rowHeight - 2 - rowHeight) break;
    }
    g.setClip(0, 0, getWidth(), getHeight());
    hasPrev = (scrollOffset > 0);
    if (hasPrev) {
      g.setClip(getWidth() / 2, getHeight() - 10, 8, 8);
      g.drawImage(MenuScreen.arrowImage, getWidth() / 2 - 7, getHeight() - 10, Graphics.TOP | Graphics.LEFT);
    }
    // After a break, i is the last index drawn; if the loop ran to the end, i equals the entry
    // count and hasMore is false.
    hasMore = (scores.entries.size() > i + 1);
    if (hasMore) {
      g.setClip(getWidth() / 2 - 8, getHeight() - 10, 8, 8);
      g.drawImage(MenuScreen.arrowImage, getWidth() / 2 - 7, getHeight() - 10, Graphics.TOP | Graphics.LEFT);
    }
    M.drawText(g, "OK", 0, getHeight() - M.lineHeight, 0, -1);
    M.drawText(g, "\u0421\u0411\u0420\u041e\u0421", this.getWidth(), getHeight() - M.lineHeight, 2, -1);
  }

  public void keyPressed(int keyCode) {
    int key = M.translateKey(keyCode);
    switch (key) {
      case -115:
        M.display.setCurrent(M.menuScreen);
        break;
      case -114:
        // The store is deleted, which clears every saved score, before returning to the menu.
        scores.reset();
        M.display.setCurrent(M.menuScreen);
        break;
      case -2:
        if (hasMore && scrollOffset < scores.entries.size()) {++scrollOffset; repaint();}
        break;
      case -1:
        if (hasPrev && scrollOffset > 0) {--scrollOffset; repaint();}
        break;
    }
  }
}
