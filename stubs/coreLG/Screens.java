package coreLG;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import unnamed.ArmySettingsForm;
import unnamed.MenuItem;
import unnamed.Projectile;

/**
 * Stand-in for the game's screens (the game itself is not part of this project): one player
 * aiming with the left and right keys, and the "Menu" soft key with the add-ons' items.
 */
public class Screens extends Canvas implements CommandListener {
    public static Screens gameScreen = new Screens();

    private Projectile player = new Projectile();
    private int aimAngle = 60;
    private Vector menuItems;

    private Screens() {
        player.hp = 70;
        player.maxHp = 100;
        addCommand(new Command("Menu", Command.SCREEN, 1));
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        player.x = getWidth() / 4;
        player.y = getHeight() - 20;
        player.velocityX = (int) (Math.cos(Math.toRadians(aimAngle)) * player.activePower / 3);
        player.velocityY = (int) (Math.sin(Math.toRadians(aimAngle)) * player.activePower / 3);
        g.setColor(0x000000);
        g.fillRect(player.x - 5, player.y - 10, 10, 10);
        ArmySettingsForm.drawTrajectory(g, player);
        ArmySettingsForm.drawHitCount(g, player);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT) {
            aimAngle += 5;
        } else if (action == RIGHT) {
            aimAngle -= 5;
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        Display display = Display.getDisplay(TerrainMidlet.instance);
        if (d == this) {
            menuItems = new Vector();
            ArmySettingsForm.addMenuItems(menuItems);
            List menu = new List("Menu", List.IMPLICIT);
            for (int i = 0; i < menuItems.size(); i++) {
                menu.append(((MenuItem) menuItems.elementAt(i)).caption, null);
            }
            menu.setCommandListener(this);
            display.setCurrent(menu);
        } else {
            display.setCurrent(this);
            ((MenuItem) menuItems.elementAt(((List) d).getSelectedIndex())).action.run();
        }
    }
}
