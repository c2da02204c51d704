/*
 * Menu action keyed by a utility number fixed at construction: only 1 opens a new
 * SpeedSettingsForm, and any other number does nothing.
 */
package unnamed;

/**
 * Action of the "TIỆN ÍCH" (utilities) menu item: utility 1 is the game-speed form.
 */
public class wapviptienich implements Runnable {
    private int utility;

    public wapviptienich(int utility) {
        this.utility = utility;
    }

    public void run() {
        if (utility == 1) {
            new SpeedSettingsForm().on();
        }
    }
}
