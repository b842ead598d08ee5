/*
 * Holds one score with its player name and record id, serialised by toString as name;score; and
 * parsed back by the String constructor.
 */
import javax.microedition.lcdui.Graphics;

public class ScoreEntry {
  public long   score;
  public String name;
  public int    recordId = 0;

  public ScoreEntry(long _score, String _name) {
    score = _score;
    name  = _name;
  }

  /**
   * The name runs up to the first semicolon and the score up to the second; a score that will not
   * parse leaves 0.
   */
  public ScoreEntry(String raw_data) {
    int idx;
    score = 0;
    idx = raw_data.indexOf(";");
    name = raw_data.substring(0, idx);
    raw_data = raw_data.substring(idx+1);
    try {
    idx = raw_data.indexOf(";"); 
      score = Long.parseLong(raw_data.substring(0, idx));
    }
    catch (NumberFormatException e) { }
  }

  public String toString() {
    return name+';'+score+';';
  }

  public void draw(Graphics g, int y, int idx) {
    M.drawText(g, (idx + 1) + "." + name + "(" + score + ")", 0, y + 4, 0, 0x784029);
  }
}
