/*
 * Runs the front end of a 240x320 full-screen MIDP game: splash images, an animated title with its
 * menu, help, about and sound settings, character selection with falling-sprite effects, the level
 * announcement, and the fades into and out of play, while level logic and drawing go to GameData.
 * Each time the platform calls paint, it dispatches on the static state field, and each draw
 * method advances its own frame counters, so animation speed follows the repaint rate. keyPressed
 * moves between states and drives the menus, and several draw methods change state themselves when
 * their timers run out. Every method except the constructor first compares one checkValue field
 * with the matching CheckTable.values entry and returns early (or returns null or false) when they
 * differ. Images shared across screens load once into static fields at class initialisation, while
 * splash and level-clear images load on first use.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas extends Canvas {

	/**
	 * Full-screen mode gives the canvas the whole area that WIDTH and HEIGHT assume. The GameData
	 * made here is replaced with a new one when a level is cleared, when the game ends, and when
	 * the in-game menu returns to the title.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		gameData = new GameData();
	}

    // Integrity values compared against CheckTable before each routine runs;
    // declared before the static images so they are set when loadImage runs.
    public static int checkValue8 = 62155;
    public static int checkValue9 = 50090;
    public static int checkValue10 = 21745;
    public static int checkValue11 = 4194;
    public static int checkValue12 = 41110;
    public static int checkValue13 = 58950;

    /**
     * Layout uses these fixed sizes for clears, clipping and the on-screen test; no shown code
     * reads getWidth or getHeight.
     */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
    
    /**
     * All three fonts resolve to the same small plain system font, so switching between them in
     * drawAbout and drawHelp changes no text size.
     */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * keyPressed compares raw key codes directly with these constants rather than going through
     * getGameAction. The positive values are the character codes of the digits '0' to '9',
     * matching Canvas.KEY_NUM0 to KEY_NUM9.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_NUM0 = 48;
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM7 = 55;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_NUM9 = 57;
    /**
     * paint and keyPressed switch on these values. The three negative values and 0 show splash
     * parts 1 to 4 through drawIntroPart.
     */
    protected static final int STATE_INTRO_A =  -3;
    protected static final int STATE_INTRO_B =  -2;
    protected static final int STATE_INTRO_C =  -1;
    protected static final int STATE_OPENING = 0;
    protected static final int STATE_TITLE = 1;
    protected static final int STATE_MENU = 2;
    protected static final int STATE_GAME_MENU = 3;
    protected static final int STATE_SETTINGS = 4;
    protected static final int STATE_HELP = 5;
    protected static final int STATE_ABOUT = 6;
    protected static final int STATE_SELECT = 7;
    protected static final int STATE_LEVEL_START = 8;
    protected static final int STATE_PLAY = 9;
    protected static final int STATE_PAUSE = 11;
    protected static final int STATE_UNUSED_12 = 12;
    protected static final int STATE_UNUSED = 13;
    protected static final int STATE_LEVEL_ANNOUNCE = 14;
    protected static final int STATE_SOUND_CHANGE = 15;
    GameData gameData;
    Panel panel;
    Sound sound;
    /**
     * Static, so all instances share it. It starts on the first splash screen; paint reads it, and
     * keyPressed, hideNotify, drawSoundChange, drawLevelAnnouncement, the three fades and
     * drawStory write it.
     */
    public static int state = STATE_INTRO_A;
    Image motionImage;
    Image selectImage;
    Image introImage;
    /**
     * loadImage returns null when the resource cannot be read or its check fails, and that null is
     * then handed to the draw calls that use the field.
     */
    static Image backgroundImage = loadImage("kaijibg");
    static Image charImage = loadImage("kaijichar");
    static Image frameImage = loadImage("aryjjx");
    static Image menuImage = loadImage("caidan");
    static Image menuCharImage = loadImage("caidanchar");
    static Image menuSelect1Image = loadImage("caidanselect1");
    static Image menuSelect2Image = loadImage("caidanselect2");
    static Image menuBackImage = loadImage("menuback");
    int introFrame = 0;
    int introDelay = 0;
    /**
     * introPosition indexes the three offset tables in drawTitle, and introFlashFrame picks the
     * 13-pixel row of frameImage used for the flashing prompt.
     */
    int introPosition = 0;
    int introFlashFrame = 0;
    /**
     * Set once the slide-in has reached its last index. The title menu cannot open before that
     * happens.
     */
    boolean introDone = false;
    /**
     * Per-frame x offsets of yujieImage, xiaoluoliImage and charImage. The large early values
     * hold each image far from its resting place, so the first two slide in from frame 12 and
     * charImage from frame 24.
     */
    int[] yujieOffsets = new int[] {
        -200, -200, -200, -200,
        -200, -200, -200, -200,
        -200, -200, -200, -200,
        -133, -105, -86, -51,
        2, 31, 31, 31,
        31, 45, 58, 73,
        73, 73, 73, 73, 73, 73,
        73, 73
    };
    /**
     * With the 32-pixel base shift, 600 puts xiaoluoliImage at x 632, far past the 240-pixel right
     * edge, so it slides in from the right while yujieImage enters from the left.
     */
    int[] xiaoluoliOffsets = new int[] {
        600, 600, 600, 600,
        600, 600, 600, 600,
        600, 600, 600, 600,
        151, 117, 100, 62, 29, -2, -2, -2, -2, -32, -45, -45, -45,
        -45, -45, -45, -45, -45, -45, -45
    };
    /**
     * -400 + 32 = -368 keeps charImage off the left edge until index 24, twelve frames after the
     * other two begin to move.
     */
    int[] charOffsets = new int[] {
        -400, -400, -400, -400,
        -400, -400, -400, -400,
        -400, -400, -400, -400,
        -400, -400, -400, -400,
        -400, -400, -400, -400,
        -400, -400, -400, -400,
        152, 104, 81, 23, 9, 1,
        1, 1
    };
    /**
     * menuOpened becomes true on the first key after introDone. From then on, drawTitleMenu draws
     * the menu and keyPressed moves menuIndex through its five entries.
     */
    boolean menuOpened = false;
    /**
     * selectFrame cycles 0..2 and picks a 23-pixel row of menuSelect1Image; the title menu and the
     * in-game menu both advance it.
     */
    int selectFrame = 0;
    int menuIndex = 0;
    /**
     * Source rectangles (x, y, width, height) in menuCharImage for the five title-menu labels. All
     * are 53x14 and differ only in y.
     */
    int[][] menuRects = {{0,0,53,14},
                    {0,28,53,14},
                    {0,42,53,14},
                    {0,56,53,14},
                    {0,84,53,14}
    };
    /**
     * Indexes the eight-entry bounce table in drawTitleMenu; soundTimer counts the paints of
     * drawSoundChange.
     */
    int menuAnimIndex = 0;
    int soundTimer = 0;
    /**
     * Labels for the in-game menu. Rows 0 and 2 take different y offsets from menuRects, matching
     * keyPressed, where those rows resume play and leave to the title instead of starting a game
     * and opening About.
     */
    int[][] gameMenuRects = {{0,14,53,14},
                    {0,28,53,14},
                    {0,70,53,14},
                    {0,56,53,14},
                    {0,84,53,14}
    };
    int gameMenuIndex = 0;
    int introCounter = 0;
    static Image select1Image = loadImage("select1");
    static Image select2Image = loadImage("select2");
    static Image select1NameImage = loadImage("select1name");
    static Image select2NameImage = loadImage("select2name");
    static Image arrowImage = loadImage("jiantou");
    static Image select1EffectImage = loadImage("select1effect");
    static Image select2EffectImage = loadImage("select2effect");
    static Image dragon1Image = loadImage("dragon1");
    static Image dragon2Image = loadImage("dragon2");
    static Image xiaoluoliImage = loadImage("xiaoluoli");
    static Image yujieImage = loadImage("yujie");
    /**
     * Static Vector of int[5] holding {x, y, frame, type, reversed}. addEffect appends entries,
     * drawEffects advances the frame slot and removes an entry after its last frame, and
     * keyPressed empties the Vector whenever the select screen changes or is left.
     */
    public static Vector effects = new Vector();
    /**
     * 0 means sound on. drawSettings shows the on label for 0, and drawSoundChange, showNotify and
     * the pause resume start music only when it is 0.
     */
    int soundOn = 0;
    int[][] optionRects = new int[][]{
        {0, 0, 36, 33},
        {37, 0, 35, 34}
    };
    /**
     * Only the length of optionNames is read: keyPressed wraps optionIndex over 0..length-1, which
     * is two characters here.
     */
    String[] optionNames = {
        "role1",
        "role2"
    };
    /**
     * The chosen character. It is passed to craft.setCharacter and picks the art on the select
     * screen. It is reset to 0 after a game ends or is quit from the in-game menu.
     */
    int optionIndex = 0;
    int[] optionYOffsets = new int[]{1,1,0,0,-1,-1,0,0};
    /**
     * Four entries, one for each arrowFrame from 0 to 3. The left arrow is placed at the offset
     * and the right arrow at 203 minus it, so the two arrows move in mirror image.
     */
    int[] arrowOffsets = new int[]{1,0,-1,0};
    int[][] spriteRects = new int[][]{
        {0, 0, 11, 10},
        {0, 10, 11, 10},
        {0, 20, 11, 10}
    };
    /**
     * Cycles 0..7 and indexes optionYOffsets for the one-pixel bob on the select screen.
     */
    int spriteIndex = 0;
    int effectFrame = 0;
    int effectIndex = 0;
    int arrowFrame = 0;
    int dragonFrame = 0;
    int spare = 0;
    int pendingState;
    Image guideImage;
    int textOffset = 0;
    int[] frameTable = new int[]{0,0,0,0,0,1,1,1,1,2,2,2,2};
    boolean toggle;
    boolean paused = false;
    /**
     * Counts the paints of drawLevelAnnouncement; it is back at 0 after each announcement.
     */
    int messageTimer = 0;
    /**
     * Static and shared by drawFadeOutBlack, drawLevelClear and drawGameEnd. Each of them sets it
     * back to 0 when it finishes, so the next transition starts from its first frame.
     */
    static int fadeTimer;
    boolean hasFocus;
    Image levelImage;
    /**
     * drawAbout draws these six lines at 20-pixel steps from y 40.
     */
    public static final String[] aboutLines = {"示例软件", "开发工作室", "客服电话:", "00000000000",
                                                            "邮箱:", "support@studio.example"};
    int helpPage;
    static final String[] helpLines = {
        "游戏说明",
        "神族公主安吉尔",
        "和魔族公主艾薇",
        "尔两位少女在神",
        "魔学院经历了危",
        "机之后，新的挑",
        "战又出现了；神",
        "魔学院出现了三",
        "个非常凶残的怪",
        "兽，她们再次联",
        "手，是否能击败",
        "所谓的圣兽呢？",
        "精彩的结局就等",
        "你去揭晓！",
        "游戏按键",
        "方向键左:",
        "往左运动",
        "方向键右:",
        "往右运动",
        "方向键上:",
        "往上运动",
        "方向键下:",
        "往下运动",
        "数字5键:",
        "子弹开关",
        "数字0键:",
        "必杀攻击",
    };
    /**
     * Computed by drawHelp, so it stays 0 until the help screen has painted once; keyPressed reads
     * it to stop paging at the last page.
     */
    int helpPageCount;
    /**
     * Set by paint: false on the title menu, true on the in-game menu. The settings and help
     * screens use it to return to whichever menu opened them.
     */
    boolean returnToMenu = false;
    int unusedCounter;

    /**
     * Field initialisers run in textual order, so returnToMenu is still false here. The shown code
     * reads only the length, 5, to wrap menuIndex and gameMenuIndex.
     */
    String[] menuItems = {
        "开始游戏",
        "帮        助",
        returnToMenu ? "返回菜单" : "关        于",
        "设置",
        "退出游戏"
    };
    /**
     * The story starts just below the bottom edge and scrolls upward in drawStory; the three
     * fields are reset together when a character is confirmed and when the scroll ends.
     */
    int storyY = HEIGHT;
    boolean storyRunning = false;
    int storyTimer = 0;

    String[] storyLines = {
        "游戏说明",
        "神族公主安吉尔和魔",
        "族公主艾薇尔同时来",
        "到神魔学院在两位少",
        "女经历了危机之后,",
        "新的挑战又出现了,",
        "出现了3个及其凶残",
        "的怪兽,他们在次联",
        "手,是否能击败圣兽",
        "呢?精彩的结局就等",
        "你去揭晓!"
    };

    /**
     * Draws the backdrop and the three characters at their current slide positions, then advances
     * one table index per call, so the slide-in finishes on the 31st paint. For example, at index
     * 12 yujieImage is drawn at -133 + 32 = -101.
     */
    public void drawTitle(Graphics g) {
        if(checkValue9 != CheckTable.values[9]) {
            return;
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(yujieImage, yujieOffsets[introPosition] + 32, 60, Graphics.TOP | Graphics.LEFT);
        g.drawImage(xiaoluoliImage, xiaoluoliOffsets[introPosition] + 32, 55, Graphics.TOP | Graphics.LEFT);
        g.drawImage(charImage, charOffsets[introPosition] + 32, 116, Graphics.TOP | Graphics.LEFT);
        ++introFrame;
        if(introFrame > 2) {
            introFrame = 0;
        }

        ++introPosition;
        // introPosition indexes all three offset tables, so xiaoluoliOffsets and charOffsets must be
        // at least as long as yujieOffsets (all hold 32). Once the last index is reached it stays
        // there, introDone becomes true and the prompt strip flashes through five 13-pixel rows.
        if(introPosition >= yujieOffsets.length - 1) {
            // The prompt at y 248 is skipped once the menu is open, because the menu art at y 244
            // occupies the same place.
            if(!menuOpened) {
                drawClipped(g, frameImage, 79, 248, 0, introFlashFrame * 13, 88, 13);
            }

            introPosition = yujieOffsets.length - 1;
            introDone = true;
            ++introFlashFrame;
            if(introFlashFrame > 4) {
                introFlashFrame = 0;
            }
        }
    }

    /**
     * When the menu is open, it draws the menu frame, two small arrows, the highlight row and the
     * label of the current menuIndex over the title. The arrows move in opposite directions: at
     * bounce index 4 the upper one sits at 160 - 1 + 75 = 234 and the lower one at 200 + 1 + 75 =
     * 276.
     */
    public void drawTitleMenu(Graphics g) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        drawTitle(g);
        if(menuOpened) {
            int[] bounce = new int[]{0,0,0,0,-1,-1,-1,-1};
            g.drawImage(menuImage, 58, 244, Graphics.TOP | Graphics.LEFT);
            drawClipped(g, menuSelect2Image, 115, 160 + bounce[menuAnimIndex] + 75, 9, 0, 9, 7);
            drawClipped(g, menuSelect2Image, 115, 200 - bounce[menuAnimIndex] + 75, 0, 0, 9, 7);
            drawClipped(g, menuSelect1Image, 75, 247, 0, selectFrame*23, 89, 23);
            drawClipped(g, menuCharImage, 94, 251, menuRects[menuIndex][0], menuRects[menuIndex][1], menuRects[menuIndex][2], menuRects[menuIndex][3]);
            ++menuAnimIndex;
            if(menuAnimIndex > 7) {
                menuAnimIndex = 0;
            }
            ++selectFrame;
            if(selectFrame > 2) {
                selectFrame = 0;
            }
        }
    }

    /**
     * keyPressed toggles soundOn before entering this state, and the change is applied on the
     * fourth paint (soundTimer 3). A new Sound starts playing, or the current one stops. The fifth
     * paint returns to settings.
     */
    private void drawSoundChange(Graphics g) {
        if(checkValue12 != CheckTable.values[12]) {
            return;
        }
        fillScreen(g, 0);
        g.setColor(0xFFFFFF);
        g.drawString("音乐设置中", 120, 160, Graphics.TOP | Graphics.HCENTER);
        if(soundTimer == 3) {
            if(soundOn == 0) {
                sound = new Sound();
                sound.play(0);
            } else {
                sound.stop();
            }
        }
        ++soundTimer;
        if(soundTimer >= 5) {
            soundTimer = 0;
            state = STATE_SETTINGS;
        }
    }

    public void drawGameMenu(Graphics g) {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The highlight sits at 36 + 20 * gameMenuIndex, 4 pixels above item row 40 + 20 * i.
        drawClipped(g, menuSelect1Image, 76, 16 + gameMenuIndex * 20 + 20, 0, selectFrame*23, 89, 23);
        for(int i = 0; i < gameMenuRects.length; ++i) {
            drawClipped(g, menuCharImage, 94, 20 + i * 20 + 20, gameMenuRects[i][0], gameMenuRects[i][1], gameMenuRects[i][2], gameMenuRects[i][3]);
        }
        ++selectFrame;
        if(selectFrame > 2) {
            selectFrame = 0;
        }
    }

    /**
     * Draws the string twice in two oranges. The first pass is clipped to the 20 rows from y, and
     * the second, darker pass is clipped to start at y + 8, so glyph rows from 8 down turn darker.
     * Any colour the caller set beforehand is replaced, and the clip is left covering the whole
     * screen.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y) {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        g.setClip(0, y, WIDTH, 20);
        g.setColor(255, 180, 21);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, y + 8, WIDTH, 20);
        g.setColor(217, 128, 0);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }

    /**
     * Leaves the colour set to color, so callers that draw text afterwards set their own colour.
     */
    public void fillScreen(Graphics g, int color) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        g.setColor(color);
        g.fillRect(0, 0, WIDTH, HEIGHT);
    }

    public void drawIntroPart(Graphics g, int part) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        // Loads the image for the part only when none is held. keyPressed clears motionImage on
        // each step, so the next part loads its own image; parts 3 and 4 use the same resource.
        if(motionImage == null) {
            switch(part) {
                case 1:
                    motionImage = loadImage("motion");
                    break;
                case 2:
                    motionImage = loadImage("sp");
                    break;
                case 3:
                    motionImage = loadImage("sina");
                    break;
                case 4:
                    motionImage = loadImage("sina");
                    break;
            }
        }
        // The counter is incremented before the test, so the image is shown on paints 1 to 11. On
        // the 12th paint, keyPressed is called as if a key were pressed; the intro states ignore
        // the key code, so KEY_NUM0 only serves to move to the next state.
        ++introCounter;
        if(introCounter < 12) {
            fillScreen(g, 0xFFFFFF);
            g.drawImage(motionImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        keyPressed(KEY_NUM0);
    }

    public static final void addEffect(int x, int y, int type, int reversed) {
        if(checkValue10 != CheckTable.values[10]) {
            return;
        }
        // The frame slot starts at 0; drawEffects advances it on every paint.
        int[] effect = new int[]{x, y, 0, type, reversed};
        effects.addElement(effect);
    }

    public void drawEffects(Graphics g) {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        // Walks the Vector backwards so that removing entry i does not shift the entries still to
        // be visited.
        for(int i = effects.size() - 1; i >= 0; --i) {
            int[] eff = (int[])effects.elementAt(i);
            byte[] frameRows = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};
            byte[] fallOffsets = new byte[]{0, 2, 4, 6, 8, 11, 14, 17, 20, 24, 28, 32, 36, 41, 46, 51, 56};
            // Each effect draws five 11x10 sprites at fixed places, with x from 80 to 138. The
            // sprites fall by fallOffsets and cycle through rows 0 to 2 of the sheet. For example,
            // at frame 5 the first sprite is drawn at (80, 198 + 11 = 209) from source row y 20.
            drawClipped(g, select1EffectImage, 80, 198 + fallOffsets[eff[2]], 0, frameRows[eff[2]] * 10, 11, 10);
            drawClipped(g, select1EffectImage, 93, 210 + fallOffsets[eff[2]], 0, frameRows[eff[2]] * 10, 11, 10);
            drawClipped(g, select1EffectImage, 108, 203 + fallOffsets[eff[2]], 0, frameRows[eff[2]] * 10, 11, 10);
            drawClipped(g, select1EffectImage, 123, 214 + fallOffsets[eff[2]], 0, frameRows[eff[2]] * 10, 11, 10);
            drawClipped(g, select1EffectImage, 138, 205 + fallOffsets[eff[2]], 0, frameRows[eff[2]] * 10, 11, 10);
            ++eff[2];
            // fallOffsets has 17 entries, so an effect lasts 17 paints; frameRows is longer and
            // covers every index.
            if(eff[2] == fallOffsets.length) {
                effects.removeElementAt(i);
            }
        }
    }

    private void drawSettings(Graphics g) {
        if(checkValue10 != CheckTable.values[10]) {
            return;
        }
        fillScreen(g, 0);
        g.setColor(0xFFFFFF);
        g.drawString("设  置", 120, 30, Graphics.TOP | Graphics.HCENTER);
        if(soundOn == 0) {
            g.drawString("声音:< 开 >", 120, 80, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("声音:< 关 >", 120, 80, Graphics.TOP | Graphics.HCENTER);
        }
        // The two 12x12 halves of menuBackImage go in the bottom corners: 228 + 12 = 240 and 308 +
        // 12 = 320 put them flush with the screen edges.
        drawClipped(g, menuBackImage, 0, 308, 0, 0, 12, 12);
        drawClipped(g, menuBackImage, 228, 308, 12, 0, 12, 12);
    }

    public void drawSelectScreen(Graphics g) {
        if(checkValue10 != CheckTable.values[10]) {
            return;
        }
        if(optionIndex == 0) {
            g.drawImage(select1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(select1NameImage, WIDTH, 0, Graphics.TOP | Graphics.RIGHT);
            // optionYOffsets has 8 entries, matching spriteIndex 0..7, and bobs the character by
            // one pixel.
            g.drawImage(xiaoluoliImage, 43, 77 + optionYOffsets[spriteIndex], Graphics.TOP | Graphics.LEFT);
            // effectFrame takes the values 0, 1, 2, 3, 4, 5, 1, 2, and so on at this test, so a
            // new falling effect is added every five paints. With a 17-paint life, up to four
            // effects overlap.
            if(effectFrame == 1) {
                addEffect(0, 0, 0, 0);
            }
            if(effectFrame > 4) {
                effectFrame = 0;
            }
            ++effectFrame;
        } else {
            g.drawImage(select2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(yujieImage, 43, 77 + optionYOffsets[spriteIndex], Graphics.TOP | Graphics.LEFT);
            g.drawImage(select2NameImage, 0, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
            // Option 1 has no falling effect; instead it cycles four 28-pixel-wide frames of
            // select2EffectImage at two places.
            drawClipped(g, select2EffectImage, 53, 107, effectIndex*28, 0, 28, 44);
            drawClipped(g, select2EffectImage, 152, 124, effectIndex*28, 0, 28, 44);
            ++effectIndex;
            if(effectIndex > 3) {
                effectIndex = 0;
            }
        }
        ++spriteIndex;
        if(spriteIndex > 7) {
            spriteIndex = 0;
        }
        // The left arrow takes the top 27-pixel row of arrowImage and the right arrow the row
        // below it. Both use the same 37-pixel column chosen by arrowFrame.
        drawClipped(g, arrowImage, arrowOffsets[arrowFrame], 160, arrowFrame*37, 0, 37, 27);
        drawClipped(g, arrowImage, 203 - arrowOffsets[arrowFrame], 160, arrowFrame*37, 27, 37, 27);
        ++arrowFrame;
        if(arrowFrame > 3) {
            arrowFrame = 0;
        }
    }

    public void drawDragonSelect(Graphics g) {
        if(checkValue10 != CheckTable.values[10]) {
            return;
        }
        switch(optionIndex) {
            case 0: {
                drawDragon1Animation(g);
                // Option 0 animates dragon1Image at y 53 through drawDragon1Animation and shows
                // the last third of dragon2Image; option 1 swaps the roles. Each sheet holds three
                // equal-width frames, and width / 3 truncates.
                drawClipped(g, dragon2Image, 83, 118, dragon2Image.getWidth() / 3 * 2, 0, dragon2Image.getWidth() / 3, dragon2Image.getHeight());
                return;
            }
            case 1: {
                drawDragon2Animation(g);
                drawClipped(g, dragon1Image, 83, 53, dragon1Image.getWidth() / 3 * 2, 0, dragon1Image.getWidth() / 3, dragon1Image.getHeight());
            }
        }
    }

    /**
     * The eight steps show frames 0, 0, 1, 1, 2, 2, 1, 1, so the sheet plays forward and back.
     * dragonFrame is shared with drawDragon1Animation, so calling both in one paint would advance
     * it twice.
     */
    public void drawDragon2Animation(Graphics g) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        switch(dragonFrame) {
            case 0: 
            case 1: {
                drawClipped(g, dragon2Image, 80, 118, 0, 0, dragon2Image.getWidth() / 3, dragon2Image.getHeight());
                break;
            }
            case 2: 
            case 3: 
            case 6: 
            case 7: {
                drawClipped(g, dragon2Image, 80, 118, dragon2Image.getWidth() / 3, 0, dragon2Image.getWidth() / 3, dragon2Image.getHeight());
                break;
            }
            case 4: 
            case 5: {
                drawClipped(g, dragon2Image, 80, 118, dragon2Image.getWidth() / 3 * 2, 0, dragon2Image.getWidth() / 3, dragon2Image.getHeight());
            }
        }
        ++dragonFrame;
        if(dragonFrame == 8) {
            dragonFrame = 0;
        }
    }

    /**
     * Same cycle as drawDragon2Animation, drawn at y 53 from dragon1Image.
     */
    public void drawDragon1Animation(Graphics g) {
        if(checkValue12 != CheckTable.values[12]) {
            return;
        }
        switch(dragonFrame) {
            case 0: 
            case 1: {
                drawClipped(g, dragon1Image, 80, 53, 0, 0, dragon1Image.getWidth() / 3, dragon1Image.getHeight());
                break;
            }
            case 2: 
            case 3: 
            case 6: 
            case 7: {
                drawClipped(g, dragon1Image, 80, 53, dragon1Image.getWidth() / 3, 0, dragon1Image.getWidth() / 3, dragon1Image.getHeight());
                break;
            }
            case 4: 
            case 5: {
                drawClipped(g, dragon1Image, 80, 53, dragon1Image.getWidth() / 3 * 2, 0, dragon1Image.getWidth() / 3, dragon1Image.getHeight());
            }
        }
        ++dragonFrame;
        if(dragonFrame == 8) {
            dragonFrame = 0;
        }
    }

    protected void paint(Graphics g) {
        if(checkValue12 != CheckTable.values[12]) {
            return;
        }
        toggle = !toggle;
        // A state without a case here, such as 10, paints nothing.
        switch(state) {
            case STATE_INTRO_A: {
                this.drawIntroPart(g, 1);
                break;
            }
            case STATE_INTRO_B: {
                this.drawIntroPart(g, 2);
                break;
            }
            case STATE_INTRO_C: {
                this.drawIntroPart(g, 3);
                break;
            }
            case STATE_OPENING: {
                this.drawIntroPart(g, 4);
                break;
            }
            case STATE_MENU: {
                // Each paint of the title menu marks that help and settings should return here.
                returnToMenu = false;
                fillScreen(g, 0xFFFFFF);
                drawTitleMenu(g);
                break;
            }
            case STATE_GAME_MENU: {
                returnToMenu = true;
                drawGameMenu(g);
                break;
            }
            case STATE_SETTINGS: {
                drawSettings(g);
                break;
            }
            case STATE_HELP: {
                fillScreen(g, 0xFFFFFF);
                drawHelp(g);
                break;
            }
            case STATE_ABOUT: {
                fillScreen(g, 0xFFFFFF);
                drawAbout(g);
                break;
            }
            case STATE_SELECT: {
                // gameEnded is what makes STATE_PLAY run drawGameEnd, so it is cleared while a
                // character is being chosen.
                this.gameData.gameEnded = false;
                drawSelectScreen(g);
                this.drawEffects(g);
                // drawStory draws nothing unless storyRunning is set; when it is set, it fills the
                // screen black over the select art drawn above.
                drawStory(g);
                break;
            }
            case STATE_LEVEL_START: {
                // The level keeps updating and drawing during the opening fade, in the order of
                // these calls, and the black bars of drawFadeOutBlack go on top. After 30 paints
                // the fade switches to STATE_PLAY.
                gameData.update();
                gameData.drawHud(g);
                gameData.drawPlayer(g);
                gameData.drawSprites(g);
                gameData.drawBoard(g);
                gameData.craft.drawEffects(g);
                drawFadeOutBlack(g);
                break;
            }
            case STATE_PLAY: {
                gameData.draw(g);
                // Both overlays advance the shared fadeTimer, one step per paint that runs them.
                if(gameData.gameEnded) {
                    drawGameEnd(g);
                }
                if(gameData.levelCleared) {
                    drawLevelClear(g);
                }
                break;
            }
            case STATE_PAUSE: {
                // Only the text is drawn; nothing clears the screen first.
                drawShadowText(g, "暂     停", 120, 160);
                break;
            }
            case STATE_LEVEL_ANNOUNCE: {
                fillScreen(g, 0);
                drawLevelAnnouncement(g);
                break;
            }
            case STATE_SOUND_CHANGE: {
                drawSoundChange(g);
            }
        }
    }

    public void hideNotify() {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        // No music plays before the intro has ended.
        if(this.sound != null) {
            this.sound.stop();
        }
        this.paused = true;
        // Hiding the canvas during gameplay switches to the pause, which showNotify
        // keeps until soft right resumes.
        if(state == STATE_PLAY) {
            state = STATE_PAUSE;
        }
    }

    public void showNotify() {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        // In the pause state it only repaints; music resumes later, when soft right is pressed in
        // keyPressed.
        if(state == STATE_PAUSE) {
            this.repaint();
        } else if(soundOn == 0 && this.sound != null) {
            // hideNotify stopped the music; outside the pause it plays again at once. The stop
            // comes first since a host may show the canvas before it hides it.
            sound.stop();
            sound.play(0);
        }
    }

    public void drawLevelAnnouncement(Graphics g) {
        if(checkValue8 != CheckTable.values[8]) {
            return;
        }
        ++this.messageTimer;
        // The announcement is drawn on the first frame only; the second calls
        // GameData.loadImages and moves to the opening fade (state 8).
        if(this.messageTimer == 1) {
            g.setColor(255);
            // drawShadowText replaces the colour set just above with its own two oranges.
            drawShadowText(g, "第     " + gameData.level + "       关", 120, 160);
        } else if(this.messageTimer == 2) {
            GameData.loadImages();
            this.messageTimer = 0;
            state = STATE_LEVEL_START;
        }
    }

    public void drawFadeOutBlack(Graphics g) {
        if(checkValue11 != CheckTable.values[11]) {
            return;
        }
        // The two black bars shrink toward the sides by 4 pixels a paint. At fadeTimer 10 the left
        // bar covers x 0 to 80 and the right bar x 160 to 240; at 30 both are 0 wide and play
        // begins.
        if(fadeTimer < 30) {
            g.setColor(0);
            g.fillRect(0, 0, 120 - fadeTimer * 4, HEIGHT);
            g.fillRect(120 + fadeTimer * 4, 0, 120 - fadeTimer * 4, HEIGHT);
        }
        ++fadeTimer;
        if(fadeTimer == 30) {
            state = STATE_PLAY;
            fadeTimer = 0;
        }
    }

    public void drawLevelClear(Graphics g) {
        if(checkValue9 != CheckTable.values[9]) {
            return;
        }
        // Over 50 paints the bars grow 2 pixels a side each paint, leaving a 44-pixel strip at
        // paint 49. On each of those paints, craft.firing is set to 0 and craft.stepY to -4.
        if(fadeTimer < 50) {
            if(levelImage == null) {
                // Loaded on first use and kept for later levels.
                levelImage = loadImage("guoguan");
            }
            g.drawImage(levelImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0);
            gameData.craft.firing = 0;
            gameData.craft.stepY = -4;
            g.fillRect(0, 0, fadeTimer * 2, HEIGHT);
            g.fillRect(WIDTH - fadeTimer * 2, 0, fadeTimer * 2, HEIGHT);
        }
        ++fadeTimer;
        if(fadeTimer == 50) {
            // Below level 6 the next level gets a fresh GameData carrying over level, gems, timer,
            // health and score; nextLevel runs before the old object is dropped. From level 6 on,
            // the game finishes and the title menu returns with level 1.
            if(gameData.level < 6) {
                gameData.nextLevel();
                int level = gameData.level;
                int gems = gameData.gems;
                int timer = gameData.timer;
                int health = gameData.health;
                int score = gameData.score;
                gameData = null;
                gameData = new GameData();
                gameData.score = score;
                gameData.health = health;
                gameData.level = level;
                gameData.gems = gems;
                gameData.timer = timer;
                gameData.craft.setCharacter(optionIndex);
                state = STATE_LEVEL_START;
                fadeTimer = 0;
            } else {
                gameData.finishGame();
                gameData = null;
                gameData = new GameData();
                gameData.level = 1;
                optionIndex = 0;
                state = STATE_MENU;
                fadeTimer = 0;
            }
        }
    }

    public void drawGameEnd(Graphics g) {
        if(checkValue8 != CheckTable.values[8]) {
            return;
        }
        g.setColor(0);
        // fadeTimer is incremented before the tests. Paints 1 to 29 grow bars of 3 pixels a step
        // (87 pixels a side at 29), paints 30 to 49 show the end text on black, and paint 50
        // resets the game.
        ++fadeTimer;
        if(fadeTimer < 30) {
            g.fillRect(0, 0, fadeTimer * 3, HEIGHT);
            g.fillRect(WIDTH - fadeTimer * 3, 0, fadeTimer * 3, HEIGHT);
        } else if(fadeTimer < 50) {
            g.setColor(0);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            drawShadowText(g, "游 戏 结 束", 120, 150);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            drawShadowText(g, "游 戏 结 束", 120, 150);
            // Only the level survives into the new GameData. Starting a game from the title menu
            // sets level 1 again in keyPressed.
            int level = gameData.level;
            gameData = null;
            gameData = new GameData();
            gameData.level = level;
            optionIndex = 0;
            state = STATE_MENU;
            fadeTimer = 0;
        }
    }

    public void drawAbout(Graphics g) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        fillScreen(g, 0);
        g.setFont(titleFont);
        drawShadowText(g, "关     于", 120, 15);
        g.setFont(smallFont);
        for(int i = 0; i < aboutLines.length; ++i) {
            drawShadowText(g, aboutLines[i], 120, 40 + i * 20);
        }
        drawClipped(g, menuBackImage, 0, 308, 0, 0, 12, 12);
        drawClipped(g, menuBackImage, 228, 308, 12, 0, 12, 12);
    }

    public void tick() {
        if(checkValue9 != CheckTable.values[9]) {
            return;
        }
    }

    public void drawHelp(Graphics g) {
        if(checkValue12 != CheckTable.values[12]) {
            return;
        }
        fillScreen(g, 0);
        // Integer division rounds the page count up. Out-of-range pages wrap: -1 becomes (-1 + 5)
        // % 5 = 4, and 5 becomes 0.
        helpPageCount = (helpLines.length - 1) / 6 + 1;
        if((helpPage >= helpPageCount) || (helpPage < 0)) {
            helpPage += helpPageCount;
            helpPage %= helpPageCount;
        }
        int startLine = helpPage * 6;
        g.setFont(titleFont);
        drawShadowText(g,  "游戏帮助", 120, 15);
        g.setFont(smallFont);
        g.setColor(0xF0F0FF);
        // The loop stops at the end of helpLines, so the last page can hold fewer than six lines.
        for(int i = 0; (i < 6) && (startLine + i < helpLines.length); i++) {
            g.drawString(helpLines[startLine + i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER);
        }
        // The arrows mark the directions in which keyPressed can still page: none to the left on
        // the first page, none to the right on the last.
        if(helpPage != 0) {
            g.drawString("<<", 118, 180, Graphics.TOP | Graphics.RIGHT);
        }
        if(helpPage != helpPageCount - 1) {
            g.drawString(">>", 122, 180, Graphics.TOP | Graphics.LEFT);
        }
        drawClipped(g, menuBackImage, 0, 308, 0, 0, 12, 12);
        drawClipped(g, menuBackImage, 228, 308, 12, 0, 12, 12);
    }

    public void keyPressed(int keyCode) {
        if(checkValue10 != CheckTable.values[10]) {
            return;
        }
        switch(state) {
            case STATE_INTRO_A: {
                // In the four splash states any key moves on, and the key code is not read. Each
                // step clears the counter and the image so that drawIntroPart starts the next part
                // afresh.
                this.introCounter = 0;
                this.motionImage = null;
                state = STATE_INTRO_B;
                return;
            }
            case STATE_INTRO_B: {
                this.introCounter = 0;
                this.motionImage = null;
                // sound stays null until this point, which is why hideNotify and showNotify test
                // it before use.
                sound = new Sound();
                sound.play(0);
                state = STATE_MENU;
                return;
            }
            case STATE_INTRO_C: {
                this.introCounter = 0;
                this.motionImage = null;
                state = STATE_OPENING;
                return;
            }
            case STATE_OPENING: {
                this.introCounter = 0;
                this.motionImage = null;
                state = STATE_MENU;
                return;
            }
            case STATE_MENU: {
                // Before introDone, keys on the title do nothing. The first key after the slide-in
                // only opens the menu; later keys move through or confirm the menu items.
                if(menuOpened || !introDone) {
                    if(menuOpened) {
                        switch(keyCode) {
                            case KEY_SOFT_LEFT: 
                            case KEY_FIRE: 
                            case KEY_NUM5: {
                                switch(menuIndex) {
                                    case 0: {
                                        this.selectImage = null;
                                        state = STATE_SELECT;
                                        // Starting from the menu resets the existing GameData and
                                        // sets level 1 and score 0 before the select screen.
                                        gameData.reset();
                                        gameData.level = 1;
                                        gameData.score = 0;
                                        return;
                                    }
                                    case 1: {
                                        state = STATE_HELP;
                                        return;
                                    }
                                    case 2: {
                                        state = STATE_ABOUT;
                                        return;
                                    }
                                    case 3: {
                                        state = STATE_SETTINGS;
                                        return;
                                    }
                                    case 4: {
                                        // Exit stops the music before quitting through GameMIDlet.
                                        sound.stop();
                                        GameMIDlet.quit();
                                    }
                                }
                                return;
                            }
                            case KEY_DOWN: 
                            case KEY_RIGHT: 
                            case KEY_NUM6: 
                            case KEY_NUM8: {
                                // Moving past either end wraps: with five items, down from 4 gives
                                // 0 and up from 0 gives 4.
                                if(menuIndex < menuItems.length - 1) {
                                    ++menuIndex;
                                } else {
                                    menuIndex = 0;
                                }
                                return;
                            }
                            case KEY_UP: 
                            case KEY_LEFT: 
                            case KEY_NUM2: 
                            case KEY_NUM4: {
                                if(menuIndex > 0) {
                                    --menuIndex;
                                } else {
                                    menuIndex = menuItems.length - 1;
                                }
                                return;
                            }
                        }
                    }
                    return;
                }
                this.menuOpened = true;
                return;
            }
            case STATE_GAME_MENU: {
                switch(keyCode) {
                    case KEY_SOFT_LEFT: 
                    case KEY_FIRE: 
                    case KEY_NUM5: {
                        switch(gameMenuIndex) {
                            case 0: {
                                // Resuming play from the in-game menu does not restart the music.
                                state = STATE_PLAY;
                                return;
                            }
                            case 1: {
                                state = STATE_HELP;
                                return;
                            }
                            case 2: {
                                // Quitting to the title discards the current GameData for a new
                                // one and clears the shared fadeTimer.
                                this.gameData = null;
                                this.gameData = new GameData();
                                this.optionIndex = 0;
                                state = STATE_MENU;
                                fadeTimer = 0;
                                return;
                            }
                            case 3: {
                                state = STATE_SETTINGS;
                                return;
                            }
                            case 4: {
                                sound.stop();
                                GameMIDlet.quit();
                            }
                        }
                        return;
                    }
                    case KEY_DOWN: {
                        // gameMenuIndex wraps with menuItems.length (5), which must equal the rows
                        // of gameMenuRects; only the up and down keys move it here.
                        if(gameMenuIndex < menuItems.length - 1) {
                            ++gameMenuIndex;
                        } else {
                            gameMenuIndex = 0;
                        }
                        return;
                    }
                    case KEY_UP: {
                        if(gameMenuIndex > 0) {
                            --gameMenuIndex;
                        } else {
                            gameMenuIndex = menuItems.length - 1;
                        }
                    }
                }
                return;
            }
            case STATE_SETTINGS: {
                switch(keyCode) {
                    case KEY_SOFT_LEFT: 
                    case KEY_SOFT_RIGHT: {
                        // Both soft keys return to whichever menu opened the settings, as recorded
                        // by returnToMenu.
                        state = (this.returnToMenu ? STATE_GAME_MENU : STATE_MENU);
                        return;
                    }
                    case KEY_RIGHT: 
                    case KEY_NUM6: {
                        // Left and right both flip soundOn, since there are only two values.
                        // STATE_SOUND_CHANGE then starts or stops the music.
                        soundOn = (soundOn == 0 ? 1 : 0);
                        state = STATE_SOUND_CHANGE;
                        return;
                    }
                    case KEY_LEFT: 
                    case KEY_NUM4: {
                        soundOn = (soundOn == 0 ? 1 : 0);
                        state = STATE_SOUND_CHANGE;
                    }
                }
                return;
            }
            case STATE_HELP: {
                switch(keyCode) {
                    case KEY_SOFT_LEFT: 
                    case KEY_SOFT_RIGHT: {
                        state = (this.returnToMenu ? STATE_GAME_MENU : STATE_MENU);
                        return;
                    }
                    case KEY_RIGHT: {
                        // Help pages clamp at both ends here rather than wrapping.
                        if(helpPage < helpPageCount - 1) {
                            ++helpPage;
                        }
                        return;
                    }
                    case KEY_LEFT: {
                        if(helpPage > 0) {
                            --helpPage;
                        }
                    }
                }
                return;
            }
            case STATE_ABOUT: {
                switch(keyCode) {
                    case KEY_SOFT_LEFT: 
                    case KEY_SOFT_RIGHT: {
                        // About is opened only from the title menu, so it returns there without
                        // checking returnToMenu.
                        state = STATE_MENU;
                    }
                }
                return;
            }
            case STATE_SELECT: {
                switch(keyCode) {
                    case KEY_SOFT_LEFT: 
                    case KEY_FIRE: 
                    case KEY_NUM5: {
                        effects.removeAllElements();
                        this.gameData.craft.setCharacter(this.optionIndex);
                        this.storyTimer = 0;
                        this.storyY = HEIGHT;
                        this.storyRunning = false;
                        // Confirming binds the chosen character, resets the story scroll and goes
                        // to the level announcement (state 14).
                        state = STATE_LEVEL_ANNOUNCE;
                        return;
                    }
                    case KEY_SOFT_RIGHT: {
                        effects.removeAllElements();
                        state = STATE_MENU;
                        return;
                    }
                    case KEY_LEFT: {
                        // With two options, left and right both swap the character. Effects are
                        // cleared because only option 0 draws them.
                        effects.removeAllElements();
                        if(this.optionIndex < this.optionNames.length - 1) {
                            ++this.optionIndex;
                        } else {
                            this.optionIndex = 0;
                        }
                        return;
                    }
                    case KEY_RIGHT: {
                        effects.removeAllElements();
                        if(this.optionIndex > 0) {
                            --this.optionIndex;
                        } else {
                            this.optionIndex = this.optionNames.length - 1;
                        }
                    }
                }
                return;
            }
            case STATE_PLAY: {
                switch(keyCode) {
                    case KEY_SOFT_RIGHT: {
                        sound.stop();
                        state = STATE_PAUSE;
                        break;
                    }
                    // The in-game menu opens only while the game has not ended and lives remain.
                    case KEY_SOFT_LEFT: {
                        if(!this.gameData.gameEnded && this.gameData.lives > 0) {
                            state = STATE_GAME_MENU;
                        }
                    }
                }
                // Every key in play, including the two soft keys handled above, is also passed to
                // GameData after any state change.
                this.gameData.handleKey(keyCode);
                return;
            }
            case STATE_PAUSE: {
                switch(keyCode) {
                    case KEY_SOFT_RIGHT: {
                        // Resuming creates a new Sound only when sound is on; otherwise play
                        // continues in silence.
                        if(soundOn == 0) {
                            sound = new Sound();
                            sound.play(0);
                        }
                        state = STATE_PLAY;
                    }
                }
            }
        }
    }

    public void keyReleased(int keyCode) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        // Releases go to GameData in every state, not only during play.
        gameData.releaseKey();
    }

    public static Image loadImage(String imgId) {
        if(checkValue9 != CheckTable.values[9]) {
            return null;
        }
        try {
            // Images are read from the /images folder of the application's resources as PNG files
            // named by imgId. Any failure prints the stack trace and yields null.
            return Image.createImage("/images/" + imgId + ".png");
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isOnScreen(int x, int y, int width, int height) {
        if(checkValue12 != CheckTable.values[12]) {
            return false;
        }
        // The test requires real overlap with the screen. At x -11 with width 11, the test -11 >
        // -11 fails and nothing is drawn, while x -10 leaves one column visible; x 240 is already
        // off screen.
        if(((x > -width) && (x < WIDTH)) && ((y > -height) && (y < HEIGHT))) {
            return true;
        }
        return false;
    }

    public static void drawClipped(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int width, int height) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        if(!isOnScreen(destX, destY, width, height)) {
            return;
        }
        // The clip is set to the destination rectangle, and the whole image is drawn shifted by
        // the source offset so that only the wanted cell shows. For example, row 2 of a 13-pixel
        // strip has srcY 26, so the image is drawn at destY - 26. Anchor 0 acts as TOP | LEFT.
        g.setClip(destX, destY, width, height);
        g.drawImage(image, destX - srcX, destY - srcY, 0);
        // The reset clip, 3600x640, covers the whole screen.
        g.setClip(0, 0, 15 * WIDTH, 2 * HEIGHT);
    }

    public static void drawMirrored(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int width, int height) {
        if(checkValue9 != CheckTable.values[9]) {
            return;
        }
        if(!isOnScreen(destX, destY, width, height)) {
            return;
        }
        // The region is flipped horizontally.
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    public static int[] computeStep(int currentX, int currentY, int targetX, int targetY, int frames) {
        if(checkValue8 != CheckTable.values[8]) {
            return null;
        }
        int[] step = new int[2];
        // Integer division truncates toward zero and throws ArithmeticException when frames is 0.
        // From (0,0) to (10,10) in 20 frames both parts truncate to 0, so the fallback below returns
        // {3, 3}; that fallback is positive whatever the direction of travel.
        step[0] = (targetX - currentX) / frames;
        step[1] = (targetY - currentY) / frames;
        if((step[0] == 0) && (step[1] == 0)) {
            step[0] = 3;
            step[1] = 3;
        }
        return step;
    }

    private void drawStory(Graphics g) {
        if(checkValue13 != CheckTable.values[13]) {
            return;
        }
        if(this.storyRunning) {
            g.setFont(smallFont);
            fillScreen(g, 0);
            g.setColor(0xFFFFFF);
            // The fixed count 11 must not exceed storyLines.length.
            for(int i = 0; i < 11; ++i) {
                g.drawString(storyLines[i], 120, this.storyY + i * 20, Graphics.HCENTER | Graphics.VCENTER);
            }
            this.storyY -= 3;
            ++this.storyTimer;
            // The scroll ends after (320 + 11 * 10) / 2 - 20 = 195 frames; at 3 pixels a frame
            // storyY has moved 585 pixels, leaving the last line (which starts at y 520) at -65,
            // above the screen. State 14 then starts the level announcement.
            if(this.storyTimer >= (HEIGHT + this.storyLines.length * 10) / 2 - 20) {
                this.storyTimer = 0;
                this.storyY = HEIGHT;
                this.storyRunning = false;
                state = STATE_LEVEL_ANNOUNCE;
            }
            return;
        }
    }

}
