import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet {
  // the order of the glyphs in font.png and subfont.png
  static final String CHARS = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f0123456789 .,-():OK";

  static M midlet;
  static Display display;
  static MenuScreen menuScreen;
  static GameScreen gameScreen;
  static HighScores highScores;
  static Image background, footer, image1, image2, image3, image5, font;
  static int charWidth, lineHeight;

  // per level: time for the level, spawn interval (ms), colour of the closed cells
  static int[] timeLimits = {90000, 80000, 70000, 60000, 55000, 50000, 45000};
  static int[] spawnIntervals = {1200, 1100, 1000, 900, 800, 700, 600};
  static int[] cellColors = {0x99CC99, 0x99BBDD, 0xCCCC99, 0xDDAA99, 0xBBAADD, 0x99CCCC, 0xDD99BB};

  protected void startApp() {
    if (midlet == this) return; // resumed after pauseApp: the screens and the game go on
    midlet = this;
    display = Display.getDisplay(this);
    try {
      footer = Image.createImage("/footer.png");
      image1 = Image.createImage("/image1.png");
      image2 = Image.createImage("/image2.png");
      image3 = Image.createImage("/image3.png");
      image5 = Image.createImage("/image5.png");
    }
    catch (java.io.IOException e) { }
    // The tests open this same store name to check what was saved.
    highScores = new HighScores("bg-s4");
    menuScreen = new MenuScreen();
    display.setCurrent(menuScreen);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  static void quit() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  static void loadFont(String path) {
    try {
      font = Image.createImage(path);
    }
    catch (java.io.IOException e) { }
    // Every glyph in the font strip has the same width, so a 510-pixel strip of these 51
    // characters gives 10 pixels per character.
    charWidth = font.getWidth() / CHARS.length();
    lineHeight = font.getHeight();
  }

  // anchor: 0 left, 1 centre, 2 right of x; y is the top; colour -1 draws no box
  static void drawText(Graphics g, String text, int x, int y, int anchor, int colour) {
    int w = text.length() * charWidth;
    // Anchor 1 moves x back by half the width and 2 by the whole: 5 characters of 6 pixels are 30
    // wide, so centring at 88 starts them at 73.
    x -= anchor * w / 2;
    if (colour != -1) {
      g.setColor(colour);
      g.fillRect(x, y, w, lineHeight);
    }
    for (int i = 0; i < text.length(); i++, x += charWidth) {
      int idx = CHARS.indexOf(text.charAt(i));
      // A character missing from CHARS still takes its cell, so the following characters keep
      // their places.
      if (idx < 0) continue;
      // The clip is left on the last glyph, so later drawing has to set its own clip.
      g.setClip(x, y, charWidth, lineHeight);
      // Shifting the whole strip left by idx cells puts glyph idx exactly at x.
      g.drawImage(font, x - idx * charWidth, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  // -115 select, 5 and left soft key; -114 right soft key; others as the phone sends them
  static int translateKey(int keyCode) {
    switch (keyCode) {
      case -5:
      case -6:
      case Canvas.KEY_NUM5:
        return -115;
      case -7:
        return -114;
    }
    return keyCode;
  }
}
