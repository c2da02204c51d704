package coreLG;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SpeedSettingsForm;

/**
 * Stand-in for the game's MIDlet (the game itself is not part of this project): it shows the
 * game screen and runs the game loop, so that the add-ons can be used in the emulator.
 */
public class TerrainMidlet extends MIDlet implements Runnable {
    public static TerrainMidlet instance;
    public static boolean integrityFailed = false;

    protected void startApp() {
        instance = this;
        Display.getDisplay(this).setCurrent(Screens.gameScreen);
        new Thread(this).start();
    }

    // the game loop
    public void run() {
        try {
            while (true) {
                Screens.gameScreen.repaint();
                Thread.sleep(SpeedSettingsForm.td());
            }
        } catch (InterruptedException ex) {
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
