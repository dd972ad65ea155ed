import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    
    boolean firstFrame = true;//标志是否是第一次画Logo画面
    Image logoImage;//图标
    Image backImage;
    public String leftText;//左侧软键标签文本
    public String rightText;//右侧软键标签文本
    public int state;//描述当前游戏所处的状态
    public String[] dialogLines;//下面绘制的显示，游戏流程中的显示文字
    public boolean bombActive;
    public boolean effectActive;
    public boolean bossActive2;
    public int level;//描述了当前的关卡
    public int bombCooldown;
    public boolean overlayActive;
    public int blinkTicks;
    public int overlayTicks;
    public int menuCursor;//游戏内菜单
    public int dialogCursor;
    public int sideSelect;
    public boolean inMenu;
    public boolean optionsOpen;
    public boolean confirmOpen;
    public boolean fxActive;
    public int lifeCount;
    public int mode;
    public boolean bonusMode;
    public Sprite player;
    public boolean endMode;
    public int killRate;//杀伤率
    public int bonusA;
    public int bonusB;
    public int prevScore;
    public boolean stackActive;
    public boolean menuOpen;//描述了游戏内菜单是否出现
    public int leftMenuBottom;
    public boolean dialogOpen;
    public int rightMenuBottom;
    public boolean showRightMenu;
    public byte[] settings;
    public int comboCount;
    protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);//小字体
    protected final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);//普通字体
    protected final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 16);//大字体
    protected final Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 16);//大粗字体
    int panelTop;
    protected Image[] images;
    private Graphics[] buffers;
  

    int frame;
    protected RecordStore recordStore;
    protected int cameraX;
    protected int hudY;
    protected int highScore;
    protected int cursor;
    protected int cameraX2;
    protected int cameraY;
    protected int fillAlpha;
    protected int bonusTimer;
    public int[] highScores;
    protected static final String[] birdNames = { "菜鸟", "骨灰" };
    protected static final String[] stageNames = { "菜单", "第一关", "第二关", "第三关" };
    protected static final String[] soundOnLabels = { "菜单", "声音开" };
    protected static final String[] soundOffLabels = { "菜单", "声音关" };
    private int helpPage;
    private int cellIndex;
    int animTick;
    public int frameCount;
    public int flagL;
    /**
     * Row is level - 1 and column is cellIndex. Row 0 has six cells and the other rows have four,
     * so cellIndex must stay below the length of its row. A cell value of 2 keeps actors drawn
     * during the overlay. Values 0 and 1 pick the image in drawSkipHint.
     */
    protected  static final byte[][] levelTable = {
    	{1, 1, 0, 0, 0, 2},
        {1, 0, 0, 2},
        {1, 0, 0, 2}
    };
    
     
    long lastTime;
    long elapsedMillis;//持续时间
    long startMillis;//开始时间
    
    /**
     * Reads four bytes at offset as one big-endian int. The 0xFF masks stop a negative byte from
     * sign-extending over the higher bytes. Bytes 01 02 03 04 read back as 0x01020304. offset + 3
     * must lie inside data.
     */
    private int readInt(byte[] data, int offset) {
        return ((data[0 + offset] & 0xFF) << 24) | ((data[1 + offset] & 0xFF) << 16) | ((data[2 + offset] & 0xFF) << 8) | ((data[3 + offset] & 0xFF) << 0);
    }
    
    /**
     * Inverse of readInt: 0x01020304 is stored as bytes 01 02 03 04, high byte first.
     */
    private void writeInt(byte[] data, int offset, int value) {
        data[0 + offset] = (byte) ((value >> 24) & 0xFF);
        data[1 + offset] = (byte) ((value >> 16) & 0xFF);
        data[2 + offset] = (byte) ((value >> 8) & 0xFF);
        data[3 + offset] = (byte) ((value >> 0) & 0xFF);
    }
    
    
    protected void paint(Graphics graphics) {
        setSoftKeyLabels();
        // The clip is reset at the start of every frame, because several drawers leave a narrower
        // clip behind.
        graphics.setClip(0, 0, 176, 220);
        switch (this.state) {
        case -2:
        	graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(logoImage, this.getWidth()/2, 110, (Graphics.HCENTER|Graphics.VCENTER));
            
            // The start time is taken on the first painted frame only. firstFrame is set back to
            // true on exit, so the next timed screen starts its own count.
            if ( firstFrame ) {
            	firstFrame = false;
            	startMillis = System.currentTimeMillis();
            }
            lastTime = 0;
            lastTime =  System.currentTimeMillis();//得到当前的系统时间
            elapsedMillis = lastTime - startMillis;//算出间隔时间
            // The switch happens on the first repaint after one second has passed, not at exactly
            // one second. The image reference is dropped and gc is requested to free its memory
            // before the next screen loads.
            if (elapsedMillis > 1000) {//如果间隔时间大于1秒 
                this.state = -1;
                elapsedMillis = 0;
                lastTime = 0;
                logoImage = null;
                firstFrame = true;
                System.gc(); 
            }
            break;
        case -1:
        	graphics.setColor(0xFF, 0xFF, 0xFF);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(backImage, this.getWidth()/2, 110, (Graphics.HCENTER|Graphics.VCENTER));
            
            if ( firstFrame ) {
            	firstFrame = false;
            	startMillis = System.currentTimeMillis();
            }
            lastTime = 0;
            lastTime =  System.currentTimeMillis();//得到当前的系统时间
            elapsedMillis = lastTime - startMillis;//算出间隔时间
            if (elapsedMillis > 1000) {//如果间隔时间大于1秒 
                this.state = 1;
                elapsedMillis = 0;
                lastTime = 0;
                backImage = null;
                firstFrame = true;
                System.gc(); 
            }
            break;
        case 1:
            drawLoadingScreen(graphics);
            break;
        case 2:
            drawBackground(graphics);
            if (this.bossActive2) {
                drawPowerBar2(graphics);
            }
            drawActors(graphics);
            drawEffects(graphics);
            drawLogo(graphics);
            if (this.menuOpen) {
            	drawMenuList(graphics, menuNamesInGame, menuCursor, 1, menuNamesInGame.length - 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
            }
            drawStatusBar(graphics);
            break;
        case 3:
            if (this.inMenu) {
                // In bonus mode, the menu list starts from the second entry.
                drawMenuList(graphics, menuNamesPaused, menuCursor, bonusMode ? 1 : 0, bonusMode ? menuNamesPaused.length - 1 : menuNamesPaused.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
                drawStatusBar(graphics);
            } else if (this.overlayActive && this.mode != 1) {
                drawSkipFrame(graphics);
                drawInfoScreen(graphics);
            } else {
                // On level 1 with no lives left, only a black screen is drawn.
                if (this.level == 1 && this.lifeCount == 0) {
                    fillBlack(graphics);
                } else {
                    drawBackground(graphics);
                    // Reads levelTable, so level must be 1..3 here.
                    if (!this.overlayActive || levelTable[this.level - 1][this.cellIndex] == 2 || this.level == 3) {
                        drawActors(graphics);
                        updateEffects(graphics);
                    }
                    if (this.level == 1 && this.bossActive2) {
                        drawPowerBar2(graphics);
                    }
                    if (!this.player.dead) {
                        if (this.fxActive) {
                            drawFxEffect(graphics);
                        }
                        if (this.bombActive) {
                            drawStack(graphics);
                        }
                        if (this.stackActive) {
                            drawStackBase(graphics);
                        }
                        if (this.effectActive) {
                            drawRingEffect(graphics);
                        }
                    }
                    drawItems(graphics);
                    drawEffects(graphics);
                    if (!this.overlayActive) {
                        drawParticles(graphics);
                    }
                    if (!this.bonusMode) {
                        if (!this.overlayActive) {
                            drawPlayerEffects(graphics);
                        }
                        if (this.endMode) {
                            drawLevelClear(graphics);
                        }
                        if (this.bombCooldown < 25) {
                            drawStartText(graphics);
                        }
                    }
                    drawScore(graphics);
                    if (!this.overlayActive) {
                        drawExtraLife(graphics);
                        drawItemSlots(graphics);
                    }
                    drawHud(graphics);
                    drawHealthBar(graphics);
                    if (!this.overlayActive) {
                        drawProgressCells(graphics);
                    }
                    if (this.bonusMode) {
                        drawGameOver(graphics);
                    }
                    if (!this.bonusMode && this.mode == 1 && this.overlayActive) {
                        drawSkipHint(graphics);
                        drawResultList(graphics);
                    }
                }
            }
            break;
        case 4:
            drawFrame(graphics);
            drawResults(graphics, this.comboCount);
            if (this.inMenu) {
            	drawMenuList(graphics, menuNamesPaused, menuCursor, 0, menuNamesPaused.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                drawOptionMenus(graphics);
            }
            drawStatusBar(graphics);
            break;
        case 6:
            drawStory(graphics);
            drawStatusBar(graphics);
            break;
        case 7:
            drawAbout(graphics);
            drawStatusBar(graphics);
            break;
        case 8:
        	drawRanking(graphics);
            drawStatusBar(graphics);
            break;
        }
    }

    private void fillBlack(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
    }
      
    private void drawRanking(Graphics graphics) {
    	graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.boldLargeFont);
        graphics.setColor(0xFF0000);
        graphics.drawString("得分排行", 88, 20, 0x11);
		graphics.setFont(this.font);
        graphics.setColor(0xffffff);
        // Needs at least five entries in highScores. Rows are 28 px apart.
        for (int i = 0; i < 5; i++) {
            graphics.drawString(String.valueOf(i + 1) + ".",16, 50 + i * 28, 0);
            graphics.drawString(highScores[i] + " " + "分", 32, 50 + i * 28, 0);
        }
	}
    
    private void drawAbout(Graphics graphics) {
    	graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.boldLargeFont);
        graphics.setColor(0xff0000);
        graphics.drawString("游戏关于", 88, 10, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("示例发行商中国地区", 88,40, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("独家发行", 88,58, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("www.publisher.example", 88,76, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("客服电话及邮箱：",88,94,Graphics.HCENTER| Graphics.TOP);
        graphics.drawString("000-00000000", 88, 112, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("service@", 88,130, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("publisher.example", 88, 148, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("游戏提供：示例工作室", 88,166, Graphics.HCENTER | Graphics.TOP);
	}
     
    private void drawStatusBar(Graphics graphics) {
        // Restores the full-screen clip before painting the soft-key bar, which runs from panelTop
        // to the bottom edge.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x499090);
        graphics.fillRect(0, this.panelTop, 176, 220 - this.panelTop);
        graphics.setColor(0x0);
        graphics.setFont(this.font);
        if (this.leftText != null) {
            graphics.drawString(this.leftText, 2, 220, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (this.rightText != null) {
            graphics.drawString(this.rightText, 174, 220, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
     
    private void drawStory(Graphics graphics) {
        final int lineHeight = font.getHeight() + 1;
        graphics.setClip(0, 0, 176, 220);
        final int yOffset = (lineHeight * this.helpPage);
        graphics.setColor(0x00);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(this.font);
        graphics.setColor(0xFF0000);
        graphics.drawString("游戏说明", 88, 4 - yOffset, 0x11);       
        graphics.setColor(0xFFFFFF);
        // Clips the text to above panelTop so that it never draws over the soft-key bar.
        graphics.setClip(0, 0, 166, this.panelTop);
        String[] help = {
                "在遥远东方的尽头，有",
                "一个被黑暗邪恶力量所",
                "控制的空间之门，因为",
                "守护之精灵的渐渐衰弱",
                "，他们越来越猖狂地进",
                "出空间之门，给人们带",
                "来了各种疾病，灾难。",
                "妖妖梦和所有魔法师一",
                "样，参加了这场持久战",
                "斗。",
                "按五号键蓄力，当力量",
                "槽满了后松开能发出魔",
                "法，游戏中吃到十字架",
                "后，按三号键发出终极",
                "魔法。" };
        // Always draws eight lines from helpPage, so helpPage must be 0..7 for the fifteen help
        // lines. Line y is 30 + 18 * (j - helpPage), so the first visible line always sits at y
        // 30. The title shifts by font height + 1 per page, not by 18.
        for (int j = this.helpPage; j < 8 + this.helpPage; ++j) {           
            graphics.drawString(help[j], 88, 30 + 18 * j - 18 * this.helpPage, 0x11);
        }
    }
   
    /**
     * Draws only lines whose y falls in [top, bottom), but advances y for every line. The return
     * value is therefore the y just past the last line. Example: a font height of 15 gives a step
     * of 16, so three lines starting at 20 return 68.
     */
    public static int drawTextLines(final Graphics graphics, final int top, final int bottom, final Font font, final String[] lines, final int x, int y, final int anchor) {
        final int lineHeight = font.getHeight() + 1;
        for (int i = 0; i < lines.length; ++i) {
            if (top <= y && y < bottom) {
                graphics.drawString(lines[i], x, y, anchor);
            }
            y += lineHeight;
        }
        return y;
    }
     
    /**
     * total must be non-zero, and last is capped at total. Example: height 100, first 2, last 5,
     * total 10 gives a thumb from y 21 that is 50 - 20 - 2 = 28 px tall.
     */
    public void drawScrollBar(final Graphics graphics, final int height, final int width, final int first, final int last, final int total, final int borderColor, final int backColor, final int thumbColor) {
        final int thumbTop = height * first / total;
        int thumbEnd;
        if (last > total) {
            thumbEnd = total;
        }
        else {
            thumbEnd = last;
        }
        graphics.setColor(borderColor);
        graphics.fillRect(176 - width, 0, width, height);
        graphics.setColor(backColor);
        graphics.fillRect(176 - width + 1, 1, width - 2, height - 2);
        graphics.setColor(thumbColor);
        graphics.fillRect(176 - width + 1, thumbTop + 1, width - 2, height * thumbEnd / total - thumbTop - 2);
    }
    
    private void drawOptionMenus(final Graphics graphics) {
        if (this.dialogOpen) {
        	drawMenuList(graphics, birdNames, this.leftMenuBottom, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.showRightMenu) {
        	drawMenuList(graphics, birdNames, this.rightMenuBottom, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.optionsOpen) {
        	// The row count is settings[3] + 1 when settings[2] is non-zero, otherwise settings[0]
        	// + 1. It must not exceed the four stageNames entries.
        	drawMenuList(graphics, stageNames, this.dialogCursor, 0, (this.settings[2] != 0) ? (this.settings[3] + 1) : (this.settings[0] + 1), 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.confirmOpen) {
            // settings[1] equal to 1 selects the sound-on labels. Any other value shows sound-off.
            final String[] labels = (this.settings[1] == 1) ? soundOnLabels : soundOffLabels;
            drawMenuList(graphics, labels, this.sideSelect, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
    }
    
    /**
     * Panel rows run from items[first] up to items[first + count - 1], and selected must stay
     * below first + count, since only values below first are clamped. The colour arguments reach
     * drawPanel in order, so selectedColor fills the outer rectangle and frameColor fills the
     * inner one.
     */
    protected void drawMenuList(final Graphics graphics, final String[] items, int selected, final int first, final int count, final int selectedColor, final int outerColor, final int shadowColor, final int frameColor, final int textColor, final int barColor, final int highlight) {
        final int fullHeight = 3 + (this.font.getHeight() * count) + 4;
        if (selected < first) {
            selected = first;
        }
        int startIndex = first;
        int visibleCount = count;
        int panelHeight = fullHeight;
        // 菜单高于面板时只显示能放下的行数，并滚动到选中项
        if (panelHeight > this.panelTop) {
            visibleCount = (this.panelTop - 7) / this.font.getHeight();
            panelHeight = 3 + (this.font.getHeight() * visibleCount) + 4;
            if (selected - startIndex >= visibleCount) {
                startIndex = selected - visibleCount + 1;
            }
        }
        this.drawPanel(graphics, this.panelTop, panelHeight, selectedColor, outerColor, shadowColor, frameColor);
        graphics.setColor(barColor);
        graphics.fillRect(3, this.panelTop - panelHeight + 3 + this.font.getHeight() * (selected - startIndex), 169, this.font.getHeight());
        graphics.setFont(this.font);
        graphics.setColor(textColor);
        int lineY = this.panelTop - panelHeight + 3;
        for (int i = startIndex; i < startIndex + visibleCount; ++i) {
            graphics.drawString(items[i], 10, lineY, 4 | 16);
            lineY += this.font.getHeight();
        }
        // Passing -1 skips redrawing the selected entry in selectedColor.
        if (highlight != -1) {
            graphics.setColor(selectedColor);
            graphics.drawString(items[selected], 10, this.panelTop - panelHeight + 3 + this.font.getHeight() * (selected - startIndex), 4 | 16);
        }
    }
   
    /**
     * The panel's bottom edge is at bottom, and it grows upward. The layers are painted outer,
     * shadow (offset 4), frame (offset 2), then fill (offset 3), each covering the one before, so
     * the order gives the border look. height must be at least 7 for the fill to have size.
     */
    public void drawPanel(final Graphics graphics, final int bottom, final int height, final int outerColor, final int shadowColor, final int frameColor, final int fillColor) {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(outerColor);
        graphics.fillRect(0, bottom - height, 176, height);
        graphics.setColor(shadowColor);
        graphics.fillRect(4, bottom - height + 4, 171, height - 5);
        graphics.setColor(frameColor);
        graphics.fillRect(2, bottom - height + 2, 171, height - 5);
        graphics.setColor(fillColor);
        graphics.fillRect(3, bottom - height + 3, 169, height - 7);
    }
  
    private void drawInfoScreen(final Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.font);
        graphics.setClip(10, 18, 166, 166);
        // Mode 0 scrolls dialogLines up one pixel per overlay tick. Lines are drawn only while
        // they start between y 20 and 190.
        if (this.mode == 0) {
            drawTextLines(graphics, 20, 190, this.font, this.dialogLines, 11, 20 - this.overlayTicks, 4 | 16);
        }
        else {
            drawEnding(graphics);
        }
    }
    
    private void drawEnding(final Graphics graphics) {
        graphics.setFont(this.font);
        // Brightness follows a 120-tick cycle: it fades up from black over ticks 0-29, is white
        // for 30-69, and fades back to black by 100.
        final int phase = this.overlayTicks % 120;
        if (phase < 5) {
            graphics.setColor(0);
        }
        else if (phase < 10) {
            graphics.setColor(4473924);
        }
        else if (phase < 20) {
            graphics.setColor(8947848);
        }
        else if (phase < 30) {
            graphics.setColor(13421772);
        }
        else if (phase < 70) {
            graphics.setColor(16777215);
        }
        else if (phase < 80) {
            graphics.setColor(13421772);
        }
        else if (phase < 90) {
            graphics.setColor(8947848);
        }
        else if (phase < 100) {
            graphics.setColor(4473924);
        }
        else {
            graphics.setColor(0);
        }
        // The ending lines show only before tick 100, and the closing text only after tick 120.
        // Between those ticks nothing is drawn.
        if (this.overlayTicks < 100) {
            drawTextLines(graphics, 40, 180, this.font, this.dialogLines, 88, 60, 0x10 | 1);
        }
        else if (this.overlayTicks > 120) {
            graphics.drawString("待续......", 88, 170, 0x11);
        }
    }
    
    private void drawResultList(final Graphics graphics) {
        drawBottomBorder(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.smallFont);
        // Each cellIndex step scrolls the list up by two small-font lines. Only lines starting in
        // [170, 196) are drawn. Example: with a 12 px small font (13 px step) and cellIndex 2, the
        // start is 118, so lines 4 and 5 land at 170 and 183.
        drawTextLines(graphics, 170, 170 + 26, this.smallFont, this.dialogLines, 8, 170 - (this.smallFont.getHeight() + 1) * this.cellIndex * 2, 4 | 16);
    }
     
    private void drawBottomBorder(final Graphics graphics) {
        // Tile widths 33 + 6 * 18 + 2 + 33 add up to exactly 176, the screen width.
        drawClippedImage(graphics, 0, 160, this.images[72], 0, 0, 33, 48);
        drawClippedImage(graphics, 33, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 51, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 69, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 87, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 105, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 123, 160, this.images[72], 15, 0, 18, 48);
        drawClippedImage(graphics, 141, 160, this.images[72], 15, 0, 2, 48);
        drawClippedImage(graphics, 143, 160, this.images[72], 15, 0, 33, 48);
    }
     
    private void drawFrame(final Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
        drawClippedImage(graphics, 8, 8, this.images[72], 0, 0, 32, 32);
        drawClippedImage(graphics, 40, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 56, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 72, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 88, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 104, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 120, 8, this.images[72], 16, 0, 16, 4);
        drawClippedImage(graphics, 136, 8, this.images[72], 16, 0, 32, 32);
        drawClippedImage(graphics, 8, 40, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 56, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 72, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 88, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 104, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 120, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 136, this.images[72], 0, 16, 4, 16);
        drawClippedImage(graphics, 8, 152, this.images[72], 0, 16, 32, 32);
        drawClippedImage(graphics, 164, 40, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 56, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 72, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 88, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 104, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 120, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 164, 136, this.images[72], 44, 16, 4, 16);
        drawClippedImage(graphics, 40, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 56, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 72, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 88, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 104, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 120, 180, this.images[72], 16, 44, 16, 4);
        drawClippedImage(graphics, 136, 152, this.images[72], 16, 16, 32, 32);
    }
     
    private void drawSkipFrame(final Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(3, 3, 172, 204);
        graphics.drawLine(3, 3, 3 + 169, 3);
        graphics.drawLine(3, 3, 3, 3 + 201);
        graphics.drawLine(3, 3 + 201, 172, 3 + 201);
        graphics.drawLine(3 + 169, 3, 172, 3 + 201);
        graphics.drawLine(5, 5, 5 + 165, 5);
        graphics.drawLine(5, 5, 5, 5 + 197);
        graphics.drawLine(5, 5 + 197, 170, 5 + 197);
        graphics.drawLine(5 + 165, 5, 170, 5 + 197);
        // Blinks on a four-tick period: the text is shown for four ticks, then hidden for four.
        if (this.overlayTicks / 4 % 2 == 0) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawString("跳过: *", 14, 185, 0);
        }
    }
     
    private void drawSkipHint(final Graphics graphics) {
        if (levelTable[this.level - 1][this.cellIndex] == 0) {
            graphics.drawImage(this.images[70], 88, 64, 0);
        }
        else if (levelTable[this.level - 1][this.cellIndex] == 1) {
            graphics.drawImage(this.images[69], 0, 48, 0);
        }
        // The same four-ticks-on, four-off blink, driven by blinkTicks.
        if (this.blinkTicks / 4 % 2 == 0) {
            graphics.setColor(0xFFFFFF);
            // The clip is reset because earlier drawers may have left it narrowed.
            graphics.setClip(0, 0, 176, 220);
            graphics.drawString("跳过: *", 6, 145, 0);
        }
    }
     
    private void drawResults(final Graphics graphics, int step) {
        // Steps above 11 show everything, and steps below 1 show nothing.
        if (step > 11) {
            step = 11;
        }
        if (step < 1) {
            return;
        }
        graphics.setFont(this.smallFont);
        // 各分支依次贯穿，步数越大显示的结算项越多
        switch (step) {
        case 11:
            drawNumber(graphics, 129, 161, this.player.total);
        case 10:
            drawOutlinedString(graphics, 30, 160, "合计 : ", 0xff2000, 0x793311);
        case 9:
            drawNumber(graphics, 129, 141, this.prevScore);
        case 8:
            drawOutlinedString(graphics, 32, 140, "得分 : ", 0x6FFF6C, 0x038300);
        case 7:
            drawOutlinedString(graphics, 75, 118, "=", 0x6FFF6C, 0x038300);
            drawNumber(graphics, 129, 120, this.bonusB);
        case 6:
            drawProgressBar(graphics);
        case 5:
            drawOutlinedString(graphics, 32, 105, "生命", 0x6FFF6C, 0x038300);
        case 4:
            drawOutlinedString(graphics, 75, 83, "=", 0x6FFF6C, 0x038300);
            drawNumber(graphics, 129, 85, this.bonusA);
        case 3:
            drawNumber(graphics, 115, 71, this.killRate);
            graphics.drawImage(this.images[73], 129, 72, 0);
        case 2:
            drawOutlinedString(graphics, 32, 70, "杀伤率", 0x6FFF6C, 0x038300);
        case 1:
            graphics.setFont(this.fontLarge);
            // The title shows level - 1.
            drawOutlinedString(graphics, 30, 30, "关卡 " + (this.level - 1), 0xfcfcfc, 0xfe);
            drawOutlinedString(graphics, 100, 30, "结果", 0xfcfcfc, 0xfe);
      
        }
    }
     
    private void drawProgressBar(final Graphics graphics) {
        // Clamps the player's stored health to 0 itself, not just the drawn value.
        if (this.player.health < 0) {
            this.player.health = 0;
        }
        graphics.drawImage(this.images[51], 77, 107, 0);
        graphics.setColor(0x06FF00);
        // Each health point is 3 px of a 57 px bar (19 points). Example: health 10 draws 30 px
        // green and 27 px brown starting at x 110. The brown width assumes health is at most 19.
        graphics.fillRect(80, 110, this.player.health * 3, 2);
        graphics.setColor(0x804834);
        graphics.fillRect(80 + this.player.health * 3, 110, 19 * 3 - this.player.health * 3, 2);
    }
    
}
