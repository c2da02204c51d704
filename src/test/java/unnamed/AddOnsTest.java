/*
 * Launches the game's MIDlet headless in MicroEmulator, with this class acting as its socket
 * server, and checks the add-ons through the paths a player takes. startGame opens a local server
 * socket, puts its address in the "server" system property, starts the MIDlet and waits for
 * TerrainMidlet.instance. The helpers press soft keys by reaching Displayable's command list and
 * listener through reflection, and shown() waits for the display's event queue to drain before it
 * reads the current screen. All tests share the static fields of ArmySettingsForm, the record
 * stores and one server connection, so several tests set the fields they check before they act.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import coreLG.Screens;
import coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator, with this test as its server, and uses the add-ons as a player does: the Menu soft
 * key, its items, the forms' fields and their soft keys.
 */
public class AddOnsTest {
    /**
     * Positions of the add-on items in the menu list that Screens builds from
     * ArmySettingsForm.addMenuItems; the tests rely on this order.
     */
    private static final int SETTINGS = 0, TRAJECTORY = 1, UTILITIES = 2;
    /**
     * The MIDlet connects once at startup; only mismatchingServerPacketStopsSavingAndTheCurve
     * accepts that connection.
     */
    private static ServerSocket gameServer;

    @BeforeClass
    public static void startGame() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough to hold the
        // MIDlet's single connection until a test accepts it.
        gameServer = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        // This must be set before the MIDlet starts, because startApp reads the property once and
        // starts the receive thread only when it is present.
        System.setProperty("server", "socket://localhost:" + gameServer.getLocalPort());
        // The "system" class loader is passed so that the test and the MIDlet load the same
        // classes, which lets the tests read and set the static fields the MIDlet uses.
        Headless.main(new String[]{"--appclassloader", "system", "coreLG.TerrainMidlet"});
        // Waits at most 100 × 50 ms = 5 s for startApp to set instance; if it is still null after
        // that, later calls fail.
        for (int i = 0; i < 100 && TerrainMidlet.instance == null; i++) {
            Thread.sleep(50);
        }
    }

    /** The screen shown once the display has handled all that came before. */
    private static Displayable shown() throws InterruptedException {
        Display display = Display.getDisplay(TerrainMidlet.instance);
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the events already queued, so when the latch opens, earlier
        // setCurrent calls have taken effect; the 5-second limit makes a stuck display fail the
        // test instead of hanging it.
        display.callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        return display.getCurrent();
    }

    /** Presses the soft key of the given command type on a screen. */
    private static void press(Displayable screen, int commandType) throws Exception {
        // Only the first command of the matching type is pressed, and its listener is called
        // directly, as a real key press would do.
        for (Object command : (Vector) call(screen, "getCommands")) {
            if (((Command) command).getCommandType() == commandType) {
                ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no soft key of type " + commandType);
    }

    private static Object call(Displayable screen, String method) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on Displayable itself, which
        // is where getCommands and getCommandListener live.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(screen);
    }

    private static List openMenu() throws Exception {
        // The game screen's only command is the SCREEN-typed "Menu" key, and Screens builds a new
        // List on every press, so its captions show the current settings.
        press(Screens.gameScreen, Command.SCREEN);
        return (List) shown();
    }

    private static void chooseMenuItem(int index) throws Exception {
        List menu = openMenu();
        // For an IMPLICIT list, selecting an index and sending SELECT_COMMAND is what a press
        // does: Screens switches back to the game screen and then runs that item's action.
        menu.setSelectedIndex(index, true);
        ((CommandListener) call(menu, "getCommandListener")).commandAction(List.SELECT_COMMAND, menu);
    }

    /** The settings form, with both strength fields shown (preset 2). */
    private static ArmySettingsForm openSettings() throws Exception {
        // Set before the form is built, because the form decides when it is constructed which
        // strength fields it shows.
        ArmySettingsForm.preset = 2;
        chooseMenuItem(SETTINGS);
        return (ArmySettingsForm) shown();
    }

    private static void type(Form form, String label, String text) {
        // The first item whose label matches exactly is filled; a label that does not match fails
        // the test.
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * The preset is a zero-based index into the ChoiceGroup at position 2; after OK the tests
     * expect it stored as one more (0 gives 1, 2 gives 3).
     */
    private static void fillSettings(ArmySettingsForm form, String gravity, int preset) {
        type(form, "Lực bắn thanh 2:", "40");
        type(form, "Lực bắn thanh 1:", "25");
        type(form, "Trọng lực:", gravity);
        type(form, "Hệ số lực:", "1.5");
        type(form, "Hệ số gió:", "0.25");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(preset, true);
    }

    private static byte[] stored(String name) throws Exception {
        // Opening with create set to true means a store that was never saved gives null here
        // instead of an exception; only record 1 is read.
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    private static int drawnPixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int drawn = 0;
        for (int pixel : rgb) {
            // Alpha is masked off and only pure white counts as blank, so any colour drawn on the
            // white new image is counted.
            if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
                drawn++;
            }
        }
        return drawn;
    }

    private static int trajectoryPixels(Projectile projectile) {
        // A 240×320 image matches the usual screen size; drawTrajectory also writes the power
        // fields of the projectile, which overlaysFollowTheirSettings reads afterwards.
        Image image = Image.createImage(240, 320);
        ArmySettingsForm.drawTrajectory(image.getGraphics(), projectile);
        return drawnPixels(image);
    }

    /**
     * A shooter near the bottom-left with velocity (3, 8) and maxHp 100; the hp argument decides
     * whether a hit count is drawn.
     */
    private static Projectile player(int hp) {
        Projectile projectile = new Projectile();
        projectile.x = 60;
        projectile.y = 300;
        projectile.velocityX = 3;
        projectile.velocityY = 8;
        projectile.hp = hp;
        projectile.maxHp = 100;
        return projectile;
    }

    /**
     * OK should apply every typed value, store preset index 0 as 1, return to the game screen and
     * leave exactly one 27-byte record, so a save replaces the record instead of adding one.
     */
    @Test
    public void settingsOkStoresTypedValuesAndSavesOneRecord() throws Exception {
        ArmySettingsForm form = openSettings();
        fillSettings(form, "0.5", 0);
        press(form, Command.OK);

        assertEquals(0.5f, ArmySettingsForm.gravity, 0);
        assertEquals(1.5f, ArmySettingsForm.forceFactor, 0);
        assertEquals(0.25f, ArmySettingsForm.windFactor, 0);
        assertEquals(40, ArmySettingsForm.maxStrength);
        assertEquals(25, ArmySettingsForm.firstBarStrength);
        assertEquals(1, ArmySettingsForm.preset);
        assertSame(Screens.gameScreen, shown());
        RecordStore store = RecordStore.openRecordStore("WapVip_Army_v9", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(27, store.getRecordSize(1));
        store.closeRecordStore();
    }

    @Test
    public void settingsPresetReplacesTypedFactors() throws Exception {
        ArmySettingsForm form = openSettings();
        // With a preset chosen, the tests expect its fixed gravity, force and wind factors to
        // replace the typed ones (0.5 becomes 0.9715), while the typed maximum strength of 40 is
        // kept.
        fillSettings(form, "0.5", 2); // Grannos
        press(form, Command.OK);

        assertEquals(3, ArmySettingsForm.preset);
        assertEquals(0.9715f, ArmySettingsForm.gravity, 0);
        assertEquals(1.1785f, ArmySettingsForm.forceFactor, 0);
        assertEquals(0.286f, ArmySettingsForm.windFactor, 0);
        assertEquals(40, ArmySettingsForm.maxStrength);
    }

    @Test
    public void settingsRejectedOrCancelledChangeNothing() throws Exception {
        // Gravity is set first so that any change can be seen; before may be null if no earlier
        // test saved anything.
        ArmySettingsForm.gravity = 1.0f;
        byte[] before = stored("WapVip_Army_v9");
        ArmySettingsForm form = openSettings();
        // A gravity of 0 is refused: an Alert is shown and nothing is applied, and preset keeps
        // the 2 that openSettings set.
        fillSettings(form, "0", 0);
        press(form, Command.OK);
        assertTrue(shown() instanceof Alert);
        assertEquals(1.0f, ArmySettingsForm.gravity, 0);
        assertEquals(2, ArmySettingsForm.preset);

        fillSettings(form, "0.5", 0);
        // An empty first-bar strength is refused in the same way.
        type(form, "Lực bắn thanh 1:", "");
        press(form, Command.OK);
        assertTrue(shown() instanceof Alert);
        assertEquals(1.0f, ArmySettingsForm.gravity, 0);

        // BACK drops the typed values, returns to the game screen and leaves the saved record byte
        // for byte as it was.
        press(form, Command.BACK);
        assertSame(Screens.gameScreen, shown());
        assertEquals(1.0f, ArmySettingsForm.gravity, 0);
        assertArrayEquals(before, stored("WapVip_Army_v9"));
    }

    @Test
    public void trajectoryItemTogglesCurveAndItsCaption() throws Exception {
        boolean shownBefore = ArmySettingsForm.showTrajectory;
        chooseMenuItem(TRAJECTORY);
        assertEquals(!shownBefore, ArmySettingsForm.showTrajectory);
        assertSame(Screens.gameScreen, shown());
        // The menu is rebuilt after the toggle: if the curve was shown before, the caption now
        // offers "HIỆN", and otherwise "ẨN".
        assertTrue(openMenu().getString(TRAJECTORY).startsWith(shownBefore ? "HIỆN" : "ẨN"));
    }

    @Test
    public void utilitiesItemSetsGameSpeed() throws Exception {
        chooseMenuItem(UTILITIES);
        Form speedForm = (Form) shown();
        assertEquals("Chỉnh tốc độ", speedForm.getTitle());
        ((Gauge) speedForm.get(0)).setValue(70);
        press(speedForm, Command.OK);
        // A gauge value of 70 is expected to give a td() of 30, the number of milliseconds the
        // game loop sleeps between repaints, while the raw 70 is stored as an int in "ArmySpeed".
        assertEquals(30, SpeedSettingsForm.td());
        assertEquals(70, new DataInputStream(new ByteArrayInputStream(stored("ArmySpeed"))).readInt());
        assertSame(Screens.gameScreen, shown());

        chooseMenuItem(UTILITIES);
        speedForm = (Form) shown();
        ((Gauge) speedForm.get(0)).setValue(10);
        // EXIT drops the moved gauge, so the delay stays 30.
        press(speedForm, Command.EXIT);
        assertEquals(30, SpeedSettingsForm.td());
    }

    @Test
    public void overlaysFollowTheirSettings() {
        ArmySettingsForm.maxStrength = 30;
        ArmySettingsForm.firstBarStrength = 20;
        // The aim line is turned off so that only the trajectory curve adds pixels.
        ArmySettingsForm.showAimLine = false;
        ArmySettingsForm.showTrajectory = true;
        Projectile projectile = player(50);

        ArmySettingsForm.preset = 2;
        trajectoryPixels(projectile);
        // With preset 2 the active power is expected to be the first-bar strength (20), and with
        // preset 3 it is the maximum strength (30).
        assertEquals(20, projectile.activePower);
        assertEquals(30, projectile.maxPower);
        assertEquals(20, projectile.firstBarPower);

        ArmySettingsForm.preset = 3;
        assertTrue(trajectoryPixels(projectile) > 0);
        assertEquals(30, projectile.activePower);
        // Turning the curve off leaves the image fully white.
        ArmySettingsForm.showTrajectory = false;
        assertEquals(0, trajectoryPixels(projectile));

        // For hp 0 and 50, with the hit count off and then on, something is drawn only when hp > 0
        // and showHitCount is true.
        for (int hp = 0; hp <= 50; hp += 50) {
            for (int shown = 0; shown < 2; shown++) {
                ArmySettingsForm.showHitCount = shown == 1;
                Image image = Image.createImage(240, 320);
                ArmySettingsForm.drawHitCount(image.getGraphics(), player(hp));
                assertEquals(hp > 0 && ArmySettingsForm.showHitCount, drawnPixels(image) > 0);
            }
        }
    }

    @Test
    public void mismatchingServerPacketStopsSavingAndTheCurve() throws Exception {
        // Each frame is written the way TerrainMidlet.receive reads it: a command byte, an
        // unsigned two-byte length, then that many bytes of data.
        ByteArrayOutputStream emptyText = new ByteArrayOutputStream();
        new DataOutputStream(emptyText).writeUTF("");
        // This accepts the connection the MIDlet has held in the backlog since startup; closing it
        // at the end makes the receive loop end with an IOException.
        try (Socket game = gameServer.accept()) {
            DataOutputStream frames = new DataOutputStream(game.getOutputStream());
            // Command 1 with this data must pass the check; the 300 ms pause gives the receive
            // thread time to handle it.
            frames.writeByte(1);
            frames.writeShort(emptyText.size());
            emptyText.writeTo(frames);
            Thread.sleep(300);
            assertFalse(TerrainMidlet.integrityFailed);

            // Command 127 with the same data must set integrityFailed; the flag is polled for up
            // to 5 s.
            frames.writeByte(127);
            frames.writeShort(emptyText.size());
            emptyText.writeTo(frames);
            for (int i = 0; i < 100 && !TerrainMidlet.integrityFailed; i++) {
                Thread.sleep(50);
            }
            assertTrue(TerrainMidlet.integrityFailed);

            // Once the check has failed, OK must apply and save nothing, and drawTrajectory must
            // draw nothing even with the curve switched on.
            ArmySettingsForm.gravity = 1.0f;
            byte[] before = stored("WapVip_Army_v9");
            ArmySettingsForm form = openSettings();
            fillSettings(form, "0.5", 0);
            press(form, Command.OK);
            assertEquals(1.0f, ArmySettingsForm.gravity, 0);
            assertArrayEquals(before, stored("WapVip_Army_v9"));
            ArmySettingsForm.showTrajectory = true;
            ArmySettingsForm.showAimLine = false;
            assertEquals(0, trajectoryPixels(player(50)));
        } finally {
            // The flag is static and stays set for the rest of the JVM, so it is cleared even when
            // an assertion fails, leaving the other tests unaffected whatever order they run in.
            TerrainMidlet.integrityFailed = false;
        }
    }
}
