/*
 * Menu action that builds a new ArmySettingsForm on every run and makes it the MIDlet's current
 * screen.
 */
package unnamed;

import coreLG.TerrainMidlet;

import javax.microedition.lcdui.Display;

/**
 * Action of the "CÀI ĐẶT" menu item: shows a new settings form.
 */
public class SettingsScreen implements Runnable {
    public void run() {
        Display.getDisplay(TerrainMidlet.instance).setCurrent(new ArmySettingsForm());
    }
}
