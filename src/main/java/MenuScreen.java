/*
 * Full-screen canvas that shows a four-item menu and, in help mode, a scrolling page of wrapped
 * help text. The constructor loads the images, wraps HELP_TEXT into helpLines at the width of the
 * sub font, then restores the main font. paint and keyPressed share showingHelp, selectedItem and
 * scrollOffset. Entering help loads the sub font and leaving help loads the main font, so the help
 * lines are drawn with the font their width was measured in. Keys pass through M.translateKey, and
 * the results are matched against -115 to act on the selected item, -1 to step back and -2 to step
 * forward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas {
  private static final String HELP_TEXT = "\u0426\u0415\u041b\u042c \u0418\u0413\u0420\u042b - \u041e\u0422\u041a\u0420\u042b\u0422\u042c \u0412\u0421\u0415 \u041a\u0412\u0410\u0414\u0420\u0410\u0422\u042b. \u041a\u041b\u0410\u0412\u0418\u0428\u0410\u041c\u0418 1-9 \u0423\u0421\u041f\u0415\u0412\u0410\u0419\u0422\u0415 \u041d\u0410\u0416\u0410\u0422\u042c \u041d\u0410 \u0422\u0423 \u0427\u0410\u0421\u0422\u042c \u041f\u041e\u041b\u042f, \u0412 \u041a\u041e\u0422\u041e\u0420\u041e\u0419 \u041f\u041e\u042f\u0412\u041b\u042f- \u0415\u0422\u0421\u042f \u0427\u0418\u0421\u041b\u041e \u041e\u0427\u041a\u041e\u0412. \u0415\u0421\u041b\u0418 \u0412\u042b \u0423\u0421\u041f\u0415\u0412\u0410\u0415\u0422\u0415, \u042d\u0422\u0410 \u0427\u0410\u0421\u0422\u042c \u041f\u041e\u041b\u042f \u041e\u0422\u041a\u0420\u042b\u0412\u0410\u0415\u0422 \u041a\u0410\u0420\u0422\u0418\u041d\u041a\u0423, \u041a\u041e\u0422\u041e\u0420\u0410\u042f \u041d\u0410\u0425\u041e\u0414\u0418\u0422\u0421\u042f \u0417\u0410 \u041d\u0415\u0419, \u0410 \u041e\u0427\u041a\u0418 \u0414\u041e\u0421\u0422\u0410\u042e\u0422\u0421\u042f \u0412\u0410\u041c. \u041a\u041e\u0413\u0414\u0410 \u0412\u0421\u0415 9 \u0427\u0410\u0421\u0422\u0415\u0419 \u041e\u0422\u041a\u0420\u042b\u0422\u042b, \u0412\u042b \u041f\u0415\u0420\u0415\u0425\u041e\u0414\u0418\u0422\u0415 \u041d\u0410 \u041d\u041e\u0412\u042b\u0419 \u0423\u0420\u041e\u0412\u0415\u041d\u042c. \u0412\u0420\u0415\u041c\u042f \u041e\u0413\u0420\u0410\u041d\u0418\u0427\u0415\u041d\u041e. \u0421 \u041a\u0410\u0416\u0414\u042b\u041c \u041d\u041e\u0412\u042b\u041c \u0423\u0420\u041e\u0412\u041d\u0415\u041c \u0412\u0420\u0415\u041c\u042f \u0423\u041c\u0415\u041d\u042c\u0428\u0410\u0415\u0422\u0421\u042f. \u0414\u041b\u042f \u041f\u0420\u041e\u0414\u041e\u041b\u0416\u0415\u041d\u0418\u042f \u041d\u0410\u0416\u041c\u0418\u0422\u0415 5. ";

  String[] menuItems = {"\u041d\u041e\u0412\u0410\u042f \u0418\u0413\u0420\u0410",
      "\u0420\u0415\u041a\u041e\u0420\u0414\u042b", "\u041f\u041e\u041c\u041e\u0429\u042c",
      "\u0412\u042b\u0425\u041e\u0414"};
  boolean showingHelp = false;
  /**
   * This is set when the field initialises, from the canvas width at that moment, and doubled when
   * drawn, so a width of 176 gives 44 here and an x of 88 for the menu text.
   */
  int columnX = getWidth()/4;
  /**
   * One-based, ranging from 1 to menuItems.length.
   */
  int selectedItem = 1;
  int scrollOffset = 0;
  Vector helpLines;
  /**
   * Static, because ScoreScreen draws the same arrow image.
   */
  static Image arrowImage, backgroundImage;

  MenuScreen() {
    setFullScreenMode(true);
    try {
    backgroundImage = Image.createImage("/t.png"); 
      arrowImage = Image.createImage("/updn");
    }
    catch (java.io.IOException e) { }
    helpLines = new Vector(20, 10);
    int pos = 0;
    M.loadFont("/subfont.png");
    // This is measured while the sub font is loaded, because the help page is drawn in that font.
    int charsPerLine = getWidth() / M.charWidth;
    // split the help text into screen-wide lines, breaking after spaces
    while (true) {
      StringBuffer line = new StringBuffer();
      StringBuffer word = new StringBuffer();
      // Characters build up in word and move into line only when a space arrives, and only then
      // does pos advance. A word cut off at the end of the window is therefore rescanned from pos
      // for the next line. With charsPerLine 10 and the text "ABC DEFGHIJKL ", the first line is
      // "ABC " and pos becomes 4.
      int charPos = pos;
      for (int i = 0; i < charsPerLine; i++, charPos++) {
        // Reaching the end adds the current line and restores the main font; this is the
        // constructor's only exit. A trailing word is kept only if a space follows it, as it does
        // at the end of HELP_TEXT.
        if (charPos >= HELP_TEXT.length()) {
          helpLines.addElement(line);
          M.loadFont("/font.png");
          return;
        }
        word.append(HELP_TEXT.charAt(charPos));
        if (HELP_TEXT.charAt(charPos) == ' ') { line.append(word); pos+=word.length(); word = new StringBuffer(); }
      }
      helpLines.addElement(line);
    }
  }

  protected void paint(Graphics g) {
    if (!showingHelp) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      for (int i = 1; i <= menuItems.length; i++) {
        if (selectedItem == i) {
          g.setColor(0xB95904);
          // Rows are spaced lineHeight + 5 apart from y 86, so with lineHeight 10 the third item
          // sits at y 116.
          g.fillRoundRect(16, 86 + (i - 1) * (M.lineHeight + 5), getWidth() - 32 - 1, M.lineHeight + 3, 10, 5);
          g.setColor(0x550000);
          g.drawRoundRect(16, 86 + (i - 1) * (M.lineHeight + 5), getWidth() - 32 - 2, M.lineHeight + 2, 10, 5);
        }
        M.drawText(g, menuItems[i - 1].toUpperCase(), columnX << 1, 86 + (i - 1) * (M.lineHeight + 5) + 2, 1, -1);
        // The clip is reset to the whole canvas before the next item is drawn.
        g.setClip(0, 0, getWidth(), getHeight());
      }
    }
    if (showingHelp) {
        // One row is left free at the bottom for the arrows; with height 208 and lineHeight 13
        // this shows 15 rows.
        int i = getHeight() / M.lineHeight - 1;
        g.setColor(0x784029);
        g.fillRect(0, 0, getWidth(), getHeight());
        int c = scrollOffset;
        for (; c < i + scrollOffset && c < helpLines.size(); c++) {
          g.setColor(0);
          M.drawText(g, helpLines.elementAt(c).toString(), (columnX+1) << 1, (c - scrollOffset) * M.lineHeight, 1, -1);
          g.setClip(0, 0, getWidth(), getHeight());
        }
        if (scrollOffset > 0) {
          // Both arrows draw the same image at the same spot, and the 8-pixel clip window chooses
          // which part of it shows: right of centre for one arrow, left of centre for the other.
          g.setClip(getWidth() / 2, getHeight() - 5, 8, 8);
          g.drawImage(arrowImage, getWidth() / 2 - 7, getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        }
        // This is the same test keyPressed uses before scrolling down, so the arrow appears only
        // when a further step is possible.
        if (scrollOffset + (getHeight() / M.lineHeight - 1) < helpLines.size()) {
          g.setClip(getWidth() / 2 - 8, getHeight() - 5, 8, 8);
          g.drawImage(arrowImage, getWidth() / 2 - 7, getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        }
      }
    }

  public void keyPressed(int keyCode) {
    int key = M.translateKey(keyCode);
    if (!showingHelp) {
      switch (key) {
        case -115:
          switch (selectedItem) {
            case 1:
              // Each selection builds a new GameScreen and keeps it in M.gameScreen.
              M.gameScreen = new GameScreen();
              M.display.setCurrent(M.gameScreen);
              break;
            case 2:
              M.display.setCurrent(new ScoreScreen(M.highScores));
              break;
            case 3:
              showingHelp = true;
              scrollOffset = 0;
              // The sub font is loaded so help is drawn in the font its lines were wrapped for.
              M.loadFont("/subfont.png");
              break;
            case 4:
              M.quit();
              // Return skips the repaint once the application is quitting.
              return;
          }
          break;
        case -1:
          if (selectedItem > 1) selectedItem--;
          break;
        case -2:
          if (selectedItem < menuItems.length) selectedItem++;
          break;
        default:
          // Unhandled keys return without repainting.
          return;
      }
      serviceRepaints();
      repaint();
    } else {
      switch (key) {
        case -2:
          if (scrollOffset + (getHeight() / M.lineHeight - 1) < helpLines.size()) scrollOffset++;
          break;
        case -1:
          if (scrollOffset > 0) scrollOffset--;
          break;
        default:
          // Any key other than up or down leaves help and reloads the main font.
          showingHelp = false;
          M.loadFont("/font.png");
          break;
      }
      serviceRepaints();
      repaint();
    }
  }
}
