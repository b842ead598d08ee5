/*
 * Runs a timed 3x3 grid game on a full-screen canvas. Targets appear in random cells and the
 * player clears them with the number keys 1 to 9. loadLevel resets the grid and the per-level
 * settings, then queues run with callSerially. While state is 0, run re-queues itself, and every
 * spawnInterval milliseconds it expires the previous target, may spawn a new one, and ends the
 * game once timeLimit has passed. keyPressed and keyReleased change grid cells, the selection and
 * state, and paint draws the play, level-cleared or game-over view chosen by state.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Canvas implements Runnable {
    int level, score;
    int spawnInterval, cellColor;
    long timeLimit;
    int width, height, footerHeight;
    
    long levelStartTime, lastSpawnTime;

    // cell values: 0 empty, 1-3 target, 4 cleared, 5 pressed empty, 6 pressed cleared
    int[][] grid;
    int selectedRow, selectedCol, spawnRow, spawnCol;
    boolean selected = false, spawnPending = false;
    
    /**
     * Values: 0 playing, 1 level cleared and waiting for a key, 2 time over, 3 left for the menu.
     * run only re-queues itself while this is 0, so any other value stops the tick loop.
     */
    int state = 0;
    static Random random = new Random();

    GameScreen() {
        super.setFullScreenMode(true);
        
        width = super.getWidth();
        height = super.getHeight();
        footerHeight = M.footer.getHeight();
        score = 0;
        
        loadLevel(0);
    }
    
    /**
     * The old background reference is dropped and gc is called before the next image loads, so the
     * old image can be collected. Level 0 loads /bg1.png. If the load throws IOException,
     * background stays null.
     */
    void loadLevel(int level) {
        this.level = level;
        if (M.background != null) {
            M.background = null;
            System.gc();
            try {
                Thread.sleep(500L);
            } catch (Exception ex) {
            }
        }
        try {
            M.background = Image.createImage("/bg" + (this.level + 1) + ".png");
        } catch (IOException ex) {
        }
        timeLimit = M.timeLimits[this.level];
        spawnInterval = M.spawnIntervals[this.level];
        cellColor = M.cellColors[this.level];
        grid = new int[3][3];
        selected = false;
        spawnPending = false;
        state = 0;
        M.display.callSerially(this);
        
        lastSpawnTime = levelStartTime = System.currentTimeMillis();
    }
    
    public void run() {
        // A tick does work only after spawnInterval ms have passed since the last spawn. Earlier
        // calls fall through and just re-queue.
        if (state == 0 && System.currentTimeMillis() - lastSpawnTime > spawnInterval) {
            if (System.currentTimeMillis() - levelStartTime > timeLimit) {
                state = 2;
                repaint();
                return;
            }
            
            // A target spawned on the previous tick and not hit is removed. A hit clears
            // spawnPending, so a cleared cell is not reset here.
            if (spawnPending) {
                spawnPending = false;
                grid[spawnRow][spawnCol] = 0;
            }
            // A cell still shown as pressed is restored at the tick, the same as on key release: 5
            // goes back to 0 and 6 goes back to 4.
            if (selected) {
                selected = false;
                switch (grid[selectedRow][selectedCol]) {
                    case 5: grid[selectedRow][selectedCol] = 0; break;
                    case 6: grid[selectedRow][selectedCol] = 4; break;
                }
            }
            
            // The low four bits give 0 to 15, so a spawn happens on 6 of 16 values, about 37.5% of
            // ticks.
            if ((random.nextInt() & 15) < 6) {
                int i, j;
                do {
                    // The unsigned shift makes the value non-negative, so % 3 gives 0 to 2.
                    // Cleared cells (4) are skipped, and pressed cells were already restored
                    // above.
                    i = (random.nextInt() >>> 1) % 3;
                    j = (random.nextInt() >>> 1) % 3;
                } while (grid[i][j] == 4);
                // The target value 1 to 3 selects its image and gives 10 to 30 points when hit.
                grid[i][j] = (random.nextInt() >>> 1) % 3 + 1;
                spawnPending = true;
                spawnRow = i;
                spawnCol = j;
            }
            
            lastSpawnTime = System.currentTimeMillis();
            repaint();
        }
        if (state == 0) {
            M.display.callSerially(this);
        }
    }
    
    public void paint(Graphics g) {
        switch (state) {
            case 0:
                g.drawImage(M.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                g.setColor(0x666666);
                g.drawRect(0, 0, width - 1, height - footerHeight);
                
                // Cells are 44x49 px and start at (1,1), so the grid covers 132x147 px. i counts 1
                // to 9 in reading order, which matches the number keys.
                int cellWidth = 44, x0 = 1, x = x0, y = 1;
                int cellHeight = 49, i = 0, j;
                for (int row = 0; row < 3; row++) {
                    for (j = 0; j < 3; j++, x += cellWidth) {
                        i++;
                        switch (grid[row][j]) {
                            case 0: 
                                g.setColor(cellColor);
                                g.fillRect(x, y, cellWidth, cellHeight);
                                g.setColor(0x000000);
                                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                                g.drawString(Integer.toString(i), x + cellWidth / 2, y + 7, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 1: g.drawImage(M.image1, x + 1, y + 1, Graphics.TOP | Graphics.LEFT); break;
                            case 2: g.drawImage(M.image2, x + 1, y + 1, Graphics.TOP | Graphics.LEFT); break;
                            case 3: g.drawImage(M.image3, x + 1, y + 1, Graphics.TOP | Graphics.LEFT); break;
                            // continue skips both drawing and the bevel, so a cleared cell shows
                            // the background. x still advances because the loop update runs.
                            case 4: continue;
                            case 5:
                            case 6: g.drawImage(M.image5, x + 1, y + 1, Graphics.TOP | Graphics.LEFT); break;
                        }
                        g.setColor(0xaaaaaa);
                        g.drawLine(x, y, x + cellWidth - 1, y);
                        g.drawLine(x, y, x, y + cellHeight - 1);
                        g.setColor(0x222222);
                        g.drawLine(x + cellWidth - 1, y + 1, x + cellWidth - 1, y + cellHeight - 1);
                        g.drawLine(x + 1, y + cellHeight - 1, x + cellWidth - 1, y + cellHeight - 1);
                    }
                    y += cellHeight;
                    x = x0;
                }
                
                g.setColor(0xffffff);
                g.drawImage(M.footer, 0, height, Graphics.BOTTOM | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // Remaining whole seconds, clamped at 0. For example, 95 gives 1:35 and 65 gives
                // 1:05.
                i = (int)((timeLimit - (System.currentTimeMillis() - levelStartTime)) / 1000L);
                if (i < 0) i = 0;
                j = i % 60;
                g.drawString(String.valueOf(score), width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString((i / 60) + (j >= 10 ? ":" : ":0") + j, 15, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 1:
                g.setColor(0x000000);
                g.fillRect(0, 0, super.getWidth(), super.getHeight());
                g.drawImage(M.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                M.drawText(g, "НАЖМИТЕ 5", super.getWidth() / 2, 2, 1, -1);
                break;
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, super.getWidth(), super.getHeight());
                M.drawText(g, "КОНЕЦ ИГРЫ", super.getWidth() / 2, super.getHeight() / 2, 1, -1);
                M.drawText(g, "НАЖМИТЕ 5", super.getWidth() / 2, 2, 1, -1);
                break;
        }
    }
    
    public void keyPressed(int keyCode) {
        int i, row, col;
        switch (state) {
            case 0:
                // Setting state to 3 means the next run call does not re-queue, which stops the
                // timer.
                if (M.translateKey(keyCode) == -114) {
                    state = 3;
                    M.display.setCurrent(M.menuScreen);
                } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                    if (selected) {
                        selected = false;
                        switch (grid[selectedRow][selectedCol]) {
                            case 5: grid[selectedRow][selectedCol] = 0; break;
                            case 6: grid[selectedRow][selectedCol] = 4; break;
                        }
                    }
                    // KEY_NUM1 to KEY_NUM9 are consecutive codes. For example, key 5 gives i=4, so
                    // row 1 and col 1, the centre cell.
                    i = keyCode - Canvas.KEY_NUM1;
                    row = i / 3;
                    col = i % 3;
                    switch (grid[row][col]) {
                        case 0:
                            grid[row][col] = 5;
                            selectedRow = row;
                            selectedCol = col;
                            selected = true;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // Points are the target value times 10. Clearing spawnPending stops
                            // the next tick from erasing this now-cleared cell.
                            score += grid[row][col] * 10;
                            grid[row][col] = 4;
                            spawnPending = false;
                            break;
                        case 4:
                            // Pressing an already cleared cell shows it as pressed (6); it keeps
                            // its cleared value when released.
                            grid[row][col] = 6;
                            selectedRow = row;
                            selectedCol = col;
                            selected = true;
                            break;
                    }
                    
                    repaint();
                    
                    // The level ends only when all nine cells are cleared. Any other cell value
                    // returns here and leaves state at 0.
                    for (i = 0; i < 3; ++i) {
                        for (int j = 0; j < 3; ++j) {
                            if (grid[i][j] != 4) {
                                return;
                            }
                        }
                    }
                    
                    state = 1;
                }
                break;
            case 1:
                if (M.translateKey(keyCode) == -115) {
                    // After the level with index 6, which is the seventh level, the score screen
                    // is shown instead of loading another level.
                    if (level + 1 == 7) {
                        M.display.setCurrent(new ScoreScreen(score));
                    } else {
                        loadLevel(level + 1);
                    }
                }
                break;
            case 2:
                if (M.translateKey(keyCode) == -115) {
                    M.display.setCurrent(M.menuScreen);
                }
                break;
        }
	}
	
    /**
     * Releasing any number key undoes the pressed look of the selected cell: 5 goes back to 0 and
     * 6 goes back to 4.
     */
    public void keyReleased(int keyCode) {
        if (selected && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            selected = false;
            switch (grid[selectedRow][selectedCol]) {
                case 5: grid[selectedRow][selectedCol] = 0; break;
                case 6: grid[selectedRow][selectedCol] = 4; break;
            }
            repaint();
        }
    }
}
