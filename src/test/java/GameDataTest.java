/*
 * Plays through Host.play, which gets past the title, the heroine select and the opening fade.
 * Each test then edits the GameData lists and fields directly to set up its case before painting
 * frames, since every painted frame runs one update. The cases cover moving and firing, hits and
 * gem pickup, the special attack, pause, the in-game menu, clearing a level through the monster
 * and what carries over, and losing the last life.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class GameDataTest {

    @Test
    public void playMovesFiresHitsAndPicksUpGems() throws Exception {
        GameData data = Host.play(1);
        assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
        assertNotNull(GameData.craftImage);
        int x = data.craft.x;
        // RIGHT held for 2 frames moves the craft 4 pixels a frame, 8 in all; the frame after
        // release adds nothing.
        Host.canvas.keyPressed(GameCanvas.KEY_RIGHT);
        Host.frames(2);
        Host.canvas.keyReleased(GameCanvas.KEY_RIGHT);
        Host.frames(1);
        assertEquals(x + 8, data.craft.x);
        // The second heroine fires a spread of three; 5 switches the bullets off.
        data.shots.removeAllElements();
        // Exactly one of any three frames has a timer divisible by 3, so one volley of three is
        // fired.
        Host.frames(3);
        assertEquals(3, data.shots.size());
        Host.keys(new int[]{GameCanvas.KEY_NUM5});
        data.shots.removeAllElements();
        Host.frames(3);
        assertEquals(0, data.shots.size());
        data.enemies.removeAllElements();
        data.enemyShots.removeAllElements();
        // The shot moves up 8 to (100, 92) and overlaps the 24 × 24 enemy at (95, 80); its power 1
        // takes the enemy's 1 health, for 10 points. The gem and the still enemy shot sit on the
        // craft, giving one gem and 10 damage, from 100 to 90.
        data.shots.addElement(new int[]{100, 100, 0, 1});
        data.enemies.addElement(new int[]{95, 80, 0, 1, 0});
        data.drops.addElement(new int[]{data.craft.x, data.craft.y});
        data.enemyShots.addElement(new int[]{data.craft.x, data.craft.y, 0, 0});
        int score = data.score;
        Host.frames(1);
        assertEquals(score + 10, data.score);
        assertEquals(1, data.gems);
        assertEquals(90, data.health);
        // Destroying the enemy queued an explosion, and 8 frames age it out.
        assertFalse(GameCanvas.effects.isEmpty());
        Host.frames(8);
        assertTrue(GameCanvas.effects.isEmpty());
    }

    @Test
    public void specialAttackCostsGemsAndHitsWhatIsOnScreen() throws Exception {
        GameData data = Host.play(0);
        data.enemies.removeAllElements();
        // Health 9 is below the attack's power 10. The enemy at y -30 is above the screen and is
        // spared.
        data.enemies.addElement(new int[]{50, 50, 0, 9, 0});
        data.enemies.addElement(new int[]{50, -30, 0, 9, 0});
        data.enemyShots.addElement(new int[]{50, 150, 0, 0});
        data.gems = GameData.SPECIAL_COST - 1;
        // No frame runs here: a frame may spawn an enemy.
        Host.canvas.keyPressed(GameCanvas.KEY_NUM0);
        assertEquals(GameData.SPECIAL_COST - 1, data.gems);
        assertEquals(2, data.enemies.size());
        data.gems = GameData.SPECIAL_COST + 1;
        // handleKey is called directly with 6 gems: 5 are spent, leaving 1.
        data.handleKey(GameCanvas.KEY_NUM0);
        assertEquals(1, data.gems);
        assertEquals(1, data.enemies.size());
        assertEquals(-30, ((int[])data.enemies.elementAt(0))[1]);
        assertTrue(data.enemyShots.isEmpty());
    }

    @Test
    public void pauseStopsAndResumesTheMusic() throws Exception {
        Host.play(0);
        GameCanvas canvas = Host.canvas;
        // SOFT_RIGHT toggles the pause, closing the music and starting it again on resume; hiding
        // the canvas during play also pauses.
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT});
        assertEquals(GameCanvas.STATE_PAUSE, GameCanvas.state);
        assertNull(canvas.sound.player);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT});
        assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
        assertEquals(Player.STARTED, canvas.sound.player.getState());
        canvas.hideNotify();
        assertEquals(GameCanvas.STATE_PAUSE, GameCanvas.state);
    }

    @Test
    public void inGameMenuGoesToEachItemAndBack() throws Exception {
        GameData data = Host.play(0);
        GameCanvas canvas = Host.canvas;
        // The in-game menu leads to help and settings and back. Resuming keeps the same GameData,
        // while going to the title menu puts a new one in place.
        Host.keys(new int[]{GameCanvas.KEY_SOFT_LEFT});
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        Host.keys(new int[]{GameCanvas.KEY_DOWN, GameCanvas.KEY_FIRE});
        assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_LEFT, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_FIRE});
        assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_RIGHT, GameCanvas.KEY_UP, GameCanvas.KEY_UP, GameCanvas.KEY_UP, GameCanvas.KEY_FIRE});
        assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
        assertTrue(data == canvas.gameData);
        Host.keys(new int[]{GameCanvas.KEY_SOFT_LEFT, GameCanvas.KEY_UP, GameCanvas.KEY_UP, GameCanvas.KEY_UP, GameCanvas.KEY_FIRE});
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        assertTrue(data != canvas.gameData);
    }

    @Test
    public void theMonsterClearsTheLevelAndTheNextCarriesOver() throws Exception {
        GameData data = Host.play(1);
        // 15 kills meet the level-1 threshold of 10 + 5, so the next frame brings the monster.
        data.kills = 15;
        data.enemies.removeAllElements();
        Host.frames(1);
        assertNotNull(data.monster);
        data.monster[3] = 1;
        // The shot starts 10 pixels into the monster and moves up 8, so it still overlaps; its
        // power 1 takes the last health point and clears the level.
        data.shots.addElement(new int[]{data.monster[0] + 20, data.monster[1] + 10, 0, 1});
        Host.frames(1);
        assertTrue(data.levelCleared);
        data.enemies.removeAllElements();
        // Nothing spawns once the level is cleared.
        Host.frames(10);
        assertTrue(data.enemies.isEmpty());
        // 39 more frames reach the next level's start: level 2, in a new GameData that keeps the
        // gems, timer, score and heroine.
        Host.frames(39);
        GameData next = Host.canvas.gameData;
        assertEquals(GameCanvas.STATE_LEVEL_START, GameCanvas.state);
        assertEquals(2, next.level);
        assertEquals(data.gems, next.gems);
        assertEquals(data.timer, next.timer);
        assertEquals(data.score, next.score);
        assertEquals(1, next.craft.character);
        // A cleared level 6 ends the run: within 80 frames the title menu is back with a fresh
        // level 1, and finishGame has released the sheets.
        next.level = 6;
        next.levelCleared = true;
        Host.frames(30 + 50);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        assertEquals(1, Host.canvas.gameData.level);
        assertNull(GameData.craftImage);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        GameData data = Host.play(0);
        data.level = 3;
        data.score = 50;
        data.enemies.removeAllElements();
        data.enemyShots.removeAllElements();
        // Health 10 and a 10-damage shot reach 0, so one life goes and health refills to 100; the
        // second time, lives reach 0 and the game ends.
        data.lives = 2;
        data.health = 10;
        data.enemyShots.addElement(new int[]{data.craft.x, data.craft.y, 0, 0});
        Host.frames(1);
        assertEquals(1, data.lives);
        assertEquals(100, data.health);
        assertFalse(data.gameEnded);
        data.health = 10;
        data.enemyShots.addElement(new int[]{data.craft.x, data.craft.y, 0, 0});
        Host.frames(1);
        assertTrue(data.gameEnded);
        // Once the game has ended no enemies spawn, and within 50 frames the title menu returns.
        data.enemies.removeAllElements();
        Host.frames(10);
        assertTrue(data.enemies.isEmpty());
        Host.frames(40);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        // Starting again from the title gives a reset game: the level 3 and score 50 set earlier
        // do not carry over.
        Host.keys(new int[]{GameCanvas.KEY_FIRE, GameCanvas.KEY_FIRE});
        assertEquals(1, Host.canvas.gameData.level);
        assertEquals(0, Host.canvas.gameData.score);
    }
}
