/*
 * Holds one game's state and advances it a frame at a time. update moves the craft, its shots, the
 * enemies, the level's monster, the enemies' shots and the dropped gems, and settles their
 * overlaps through strike and hit; the draw methods then paint the result. Game objects are bare
 * int arrays kept in Vectors, and update walks each list from its end, so removing an element
 * inside the loop skips none. handleKey and releaseKey only set the craft's steps and firing for
 * the next update to apply, apart from the special attack, which acts at once. The sprite sheets
 * are static and shared: loadImages fills them and finishGame empties them.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {

    // The field above the board, and what the special attack costs in gems.
    static final int FIELD_HEIGHT = 290;
    static final int SPECIAL_COST = 5;

    // Sprite sheets, loaded at each level's announcement and let go by finishGame.
    static Image craftImage;
    static Image shotImage;
    static Image enemyShotImage;
    static Image enemyImage;
    static Image monsterImage;
    static Image gemImage;
    static Image explosionImage;

    int level;
    int score;
    int gems;
    /**
     * Frames played: firing happens on every 3rd, the monster's volleys on every 15th, and the
     * board shows it divided by 10.
     */
    int timer;
    /**
     * Out of 100; each time it falls to 0, a life goes and it refills.
     */
    int health;
    int lives;
    /**
     * Set when the last life goes; after that no enemies spawn and hit does nothing.
     */
    boolean gameEnded;
    /**
     * Set when the monster falls; after that nothing spawns, hit does nothing and the craft is no
     * longer clamped to the field.
     */
    boolean levelCleared;
    Panel craft;
    // The craft's shots {x, y, stepX, power}, enemies {x, y, step, health, kind}, their shots
    // {x, y, stepX, stepY} and dropped gems {x, y}.
    Vector shots = new Vector();
    Vector enemies = new Vector();
    Vector enemyShots = new Vector();
    Vector drops = new Vector();
    // The level's monster {x, y, stepX, health} while it is on the field.
    int[] monster;
    /**
     * Enemies destroyed; reaching 10 + 5 × level brings the monster, so at level 1 that is 15.
     */
    int kills;
    Random random = new Random();

    public GameData() {
        reset();
    }

    /**
     * Empties the lists in place and makes a fresh craft at its default place: level 1, 100
     * health, 3 lives.
     */
    public void reset() {
        level = 1;
        score = 0;
        gems = 0;
        timer = 0;
        health = 100;
        lives = 3;
        gameEnded = false;
        levelCleared = false;
        craft = new Panel();
        shots.removeAllElements();
        enemies.removeAllElements();
        enemyShots.removeAllElements();
        drops.removeAllElements();
        monster = null;
        kills = 0;
    }

    /**
     * Loads only while craftImage is null, so repeat calls do nothing until finishGame has emptied
     * the fields; all seven are set together.
     */
    static void loadImages() {
        if(craftImage == null) {
            craftImage = GameCanvas.loadImage("zhujue");
            shotImage = GameCanvas.loadImage("zidan");
            enemyShotImage = GameCanvas.loadImage("dizidan");
            enemyImage = GameCanvas.loadImage("guaiwu");
            monsterImage = GameCanvas.loadImage("shenshou");
            gemImage = GameCanvas.loadImage("baoshi");
            explosionImage = GameCanvas.loadImage("baozha");
        }
    }

    /**
     * The fields are static, so this empties them for every GameData; the next loadImages loads
     * them again.
     */
    public void finishGame() {
        craftImage = null;
        shotImage = null;
        enemyShotImage = null;
        enemyImage = null;
        monsterImage = null;
        gemImage = null;
        explosionImage = null;
    }

    public void nextLevel() {
        ++level;
    }

    /**
     * Overlap test for two boxes given as corner and size, using strict comparisons, so boxes that
     * only share an edge do not touch: x1 0, w1 24 and x2 24 give 24 < 24, which is false.
     */
    static boolean touches(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Each frame runs in this order: craft, firing, shots and their hits, spawning, enemies,
     * monster, enemy shots, gems. A shot is therefore tested against the enemies' positions before
     * they move this frame.
     */
    public void update() {
        ++timer;
        craft.x += craft.stepX;
        craft.y += craft.stepY;
        // Once the level is cleared the craft may leave the field.
        if(!levelCleared) {
            // Keeps the 24 × 32 craft within x 0 to WIDTH - 24 and y 20 to 258, which is 290 - 32.
            craft.x = Math.max(0, Math.min(GameCanvas.WIDTH - 24, craft.x));
            craft.y = Math.max(20, Math.min(FIELD_HEIGHT - 32, craft.y));
        }
        // Every third frame: the first heroine fires one strong straight shot, the second a
        // spread of three.
        if(craft.firing == 1 && timer % 3 == 0) {
            if(craft.character == 0) {
                // x + 9 centres the 6-pixel shot on the 24-pixel craft. Power 2 destroys an enemy
                // of health up to 2 in one hit, which covers levels 1 to 3.
                shots.addElement(new int[]{craft.x + 9, craft.y - 12, 0, 2});
            } else {
                // The three power-1 shots fan out with sideways steps of -2, 0 and 2.
                for(int i = -2; i <= 2; i += 2) {
                    shots.addElement(new int[]{craft.x + 9, craft.y - 12, i, 1});
                }
            }
        }
        for(int i = shots.size() - 1; i >= 0; --i) {
            int[] s = (int[])shots.elementAt(i);
            s[0] += s[2];
            s[1] -= 8;
            // -2 means no hit, -1 means the monster, and any other value is the index of the enemy
            // hit. Enemies are tried first and the search stops at the first one hit, so a shot
            // strikes only one target.
            int target = -2;
            for(int j = 0; j < enemies.size() && target == -2; ++j) {
                int[] e = (int[])enemies.elementAt(j);
                if(touches(s[0], s[1], 6, 12, e[0], e[1], 24, 24)) {
                    target = j;
                }
            }
            if(target == -2 && monster != null && touches(s[0], s[1], 6, 12, monster[0], monster[1], 64, 48)) {
                target = -1;
            }
            if(target != -2) {
                // The shot is removed before strike, which may remove an enemy from the other
                // list; the index i into shots stays valid.
                shots.removeElementAt(i);
                strike(target, s[3]);
            } else if(!GameCanvas.isOnScreen(s[0], s[1], 6, 12)) {
                shots.removeElementAt(i);
            }
        }
        // Enemies come in from the top, more, faster and tougher as level rises, until the
        // monster comes; none come once the level is cleared or the game has ended.
        if(!levelCleared && !gameEnded && monster == null) {
            // At level 1 the monster comes after 15 kills with 40 + 20 = 60 health, entering at x
            // 88 from 48 pixels above the field.
            if(kills >= 10 + level * 5) {
                monster = new int[]{88, -48, 2, 40 + level * 20};
            } else if(random.nextInt(40) < 1 + level) {
                enemies.addElement(new int[]{random.nextInt(GameCanvas.WIDTH - 24), -24, 2 + level / 2 + random.nextInt(2), 1 + level / 2, random.nextInt(3)});
            }
        }
        for(int i = enemies.size() - 1; i >= 0; --i) {
            int[] e = (int[])enemies.elementAt(i);
            e[1] += e[2];
            if(e[1] >= FIELD_HEIGHT) {
                enemies.removeElementAt(i);
            } else if(touches(e[0], e[1], 24, 24, craft.x, craft.y, 24, 32)) {
                // Striking with the enemy's own health brings that health to 0, so a ramming enemy
                // is destroyed, scores and counts as a kill while costing the craft 20.
                strike(i, e[3]);
                hit(20);
            } else if(e[1] < craft.y && random.nextInt(150) < level + 1) {
                aim(e[0] + 8, e[1] + 24, 0);
            }
        }
        if(monster != null) {
            // It comes down to y 30, then sweeps from side to side firing three shots.
            if(monster[1] < 30) {
                monster[1] += 2;
            } else {
                monster[0] += monster[2];
                // The step is applied before the wall test, so the monster can pass a wall by up
                // to one step before it turns.
                if(monster[0] <= 0 || monster[0] >= GameCanvas.WIDTH - 64) {
                    monster[2] = -monster[2];
                }
                // Every 15th frame, three shots leave with sideways offsets of -2, 0 and 2 added
                // to the aimed step.
                if(timer % 15 == 0) {
                    for(int spread = -2; spread <= 2; spread += 2) {
                        aim(monster[0] + 28, monster[1] + 48, spread);
                    }
                }
            }
        }
        for(int i = enemyShots.size() - 1; i >= 0; --i) {
            int[] s = (int[])enemyShots.elementAt(i);
            s[0] += s[2];
            s[1] += s[3];
            if(touches(s[0], s[1], 8, 8, craft.x, craft.y, 24, 32)) {
                enemyShots.removeElementAt(i);
                hit(10);
            } else if(!GameCanvas.isOnScreen(s[0], s[1], 8, 8) || s[1] >= FIELD_HEIGHT) {
                enemyShots.removeElementAt(i);
            }
        }
        for(int i = drops.size() - 1; i >= 0; --i) {
            int[] d = (int[])drops.elementAt(i);
            // Gems fall 2 pixels a frame and are lost at the bottom of the field.
            d[1] += 2;
            if(touches(d[0], d[1], 12, 12, craft.x, craft.y, 24, 32)) {
                drops.removeElementAt(i);
                ++gems;
            } else if(d[1] >= FIELD_HEIGHT) {
                drops.removeElementAt(i);
            }
        }
    }

    // Queues a shot from (x, y) aimed at the craft, turned aside by spread.
    void aim(int x, int y, int spread) {
        // computeStep gives the per-frame step from (x, y) toward the craft's centre, 12 and 16
        // pixels into its box; spread changes only the sideways part.
        int[] step = GameCanvas.computeStep(x, y, craft.x + 12, craft.y + 16, 40);
        enemyShots.addElement(new int[]{x, y, step[0] + spread, step[1]});
    }

    // Takes power from enemy i, or from the monster when i is -1. A destroyed enemy scores,
    // explodes and may drop a gem; a destroyed monster clears the level.
    void strike(int i, int power) {
        // The level-1 monster's 60 health takes 30 power-2 shots or 6 special attacks. Destroying
        // it scores 100 × level.
        if(i == -1) {
            monster[3] -= power;
            if(monster[3] <= 0) {
                score += 100 * level;
                GameCanvas.addEffect(monster[0] + 20, monster[1] + 12, 1, 0);
                monster = null;
                levelCleared = true;
            }
            return;
        }
        // Any i other than -1 must be a valid index into enemies.
        int[] e = (int[])enemies.elementAt(i);
        e[3] -= power;
        if(e[3] <= 0) {
            enemies.removeElementAt(i);
            score += 10;
            ++kills;
            // The last argument alternates with the kill count: 1 after an odd count, 0 after an
            // even one.
            GameCanvas.addEffect(e[0], e[1], 0, kills % 2);
            // One destroyed enemy in three drops a gem, placed 6 pixels in so the 12-pixel gem is
            // centred on the 24-pixel enemy.
            if(random.nextInt(3) == 0) {
                drops.addElement(new int[]{e[0] + 6, e[1] + 6});
            }
        }
    }

    // Health at 0 costs a life and refills; with no lives left the game has ended.
    void hit(int damage) {
        if(gameEnded || levelCleared) {
            return;
        }
        // Damage below 0 is not carried over: health 10 hit for 20 still costs one life and
        // refills to 100.
        health -= damage;
        if(health <= 0) {
            --lives;
            health = 100;
            GameCanvas.addEffect(craft.x, craft.y + 4, 1, 0);
            if(lives <= 0) {
                gameEnded = true;
            }
        }
    }

    /**
     * Each movement key sets one axis and leaves the other, so two keys pressed one after the
     * other move the craft diagonally.
     */
    public void handleKey(int keyCode) {
        switch(keyCode) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_NUM2:
                craft.stepY = -4;
                return;
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_NUM8:
                craft.stepY = 4;
                return;
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_NUM4:
                craft.stepX = -4;
                return;
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_NUM6:
                craft.stepX = 4;
                return;
            case GameCanvas.KEY_NUM5:
                craft.firing = (craft.firing == 0 ? 1 : 0);
                return;
            case GameCanvas.KEY_NUM0:
                // The special attack spends gems, clears the enemies' shots and hits every enemy
                // on the screen.
                if(gems >= SPECIAL_COST) {
                    gems -= SPECIAL_COST;
                    enemyShots.removeAllElements();
                    // Walks backwards because strike removes destroyed enemies. Power 10 destroys
                    // any enemy with health up to 10, and only enemies that isOnScreen accepts are
                    // struck.
                    for(int i = enemies.size() - 1; i >= 0; --i) {
                        int[] e = (int[])enemies.elementAt(i);
                        if(GameCanvas.isOnScreen(e[0], e[1], 24, 24)) {
                            strike(i, 10);
                        }
                    }
                    // The monster loses 10 wherever it is.
                    if(monster != null) {
                        strike(-1, 10);
                    }
                }
        }
    }

    public void releaseKey() {
        // Any key release stops both axes, whichever key was released.
        craft.stepX = 0;
        craft.stepY = 0;
    }

    public void drawHud(Graphics g) {
        g.setColor(0x101830);
        g.fillRect(0, 0, GameCanvas.WIDTH, FIELD_HEIGHT);
        g.setFont(GameCanvas.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString("第 " + level + " 关", 4, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("分数 " + score, 236, 2, Graphics.TOP | Graphics.RIGHT);
    }

    public void drawPlayer(Graphics g) {
        // character picks the craft's 24-pixel column and the shot's 6-pixel column in their
        // sheets.
        GameCanvas.drawClipped(g, craftImage, craft.x, craft.y, craft.character * 24, 0, 24, 32);
        for(int i = 0; i < shots.size(); ++i) {
            int[] s = (int[])shots.elementAt(i);
            GameCanvas.drawClipped(g, shotImage, s[0], s[1], craft.character * 6, 0, 6, 12);
        }
    }

    public void drawSprites(Graphics g) {
        for(int i = 0; i < enemies.size(); ++i) {
            int[] e = (int[])enemies.elementAt(i);
            // Kind, 0 to 2, picks the enemy's 24-pixel column.
            GameCanvas.drawClipped(g, enemyImage, e[0], e[1], e[4] * 24, 0, 24, 24);
        }
        if(monster != null) {
            GameCanvas.drawClipped(g, monsterImage, monster[0], monster[1], 0, 0, 64, 48);
        }
        for(int i = 0; i < enemyShots.size(); ++i) {
            int[] s = (int[])enemyShots.elementAt(i);
            GameCanvas.drawClipped(g, enemyShotImage, s[0], s[1], 0, 0, 8, 8);
        }
        for(int i = 0; i < drops.size(); ++i) {
            int[] d = (int[])drops.elementAt(i);
            GameCanvas.drawClipped(g, gemImage, d[0], d[1], 0, 0, 12, 12);
        }
    }

    public void drawBoard(Graphics g) {
        g.setColor(0x402010);
        g.fillRect(0, FIELD_HEIGHT, GameCanvas.WIDTH, GameCanvas.HEIGHT - FIELD_HEIGHT);
        g.setColor(0x600000);
        g.fillRect(4, FIELD_HEIGHT + 8, 60, 8);
        g.setColor(0xFF3030);
        // The bar is 60 pixels at full health, so health 50 draws 30 pixels over the dark
        // full-length bar.
        g.fillRect(4, FIELD_HEIGHT + 8, health * 60 / 100, 8);
        g.setFont(GameCanvas.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString("命 " + lives, 70, FIELD_HEIGHT + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("宝石 " + gems, 115, FIELD_HEIGHT + 4, Graphics.TOP | Graphics.LEFT);
        // Integer division: 125 frames show as 12.
        g.drawString("时间 " + timer / 10, 236, FIELD_HEIGHT + 4, Graphics.TOP | Graphics.RIGHT);
    }

    // STATE_PLAY's frame: one frame of play, then the layers and the effects.
    public void draw(Graphics g) {
        // Painting a frame also advances play by one update. The board is drawn after the sprites
        // and covers anything below the field, and the effects go last, on top.
        update();
        drawHud(g);
        drawPlayer(g);
        drawSprites(g);
        drawBoard(g);
        craft.drawEffects(g);
    }
}
