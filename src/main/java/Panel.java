import javax.microedition.lcdui.Graphics;

/**
 * The heroine's craft: its place on the field, its steps and whether it fires.
 */
public class Panel {

    int x = 108;
    int y = 250;
    int stepX;
    // The vertical step per frame: -4 going up, 4 going down.
    int stepY;
    // 1 fires, 0 does not.
    int firing = 1;
    int character;

    public void setCharacter(int character) {
        this.character = character;
    }

    public void drawEffects(Graphics g) {
        // Effects are {x, y, age, type, reversed}: type picks a 24-pixel row of the explosion
        // sheet and age / 2 one of its four frames; each is removed after 8 frames. Walks from
        // the end so removing one skips none.
        for(int i = GameCanvas.effects.size() - 1; i >= 0; --i) {
            int[] eff = (int[])GameCanvas.effects.elementAt(i);
            if(eff[4] == 0) {
                GameCanvas.drawClipped(g, GameData.explosionImage, eff[0], eff[1], eff[2] / 2 * 24, eff[3] * 24, 24, 24);
            } else {
                GameCanvas.drawMirrored(g, GameData.explosionImage, eff[0], eff[1], eff[2] / 2 * 24, eff[3] * 24, 24, 24);
            }
            ++eff[2];
            if(eff[2] == 8) {
                GameCanvas.effects.removeElementAt(i);
            }
        }
    }
}
