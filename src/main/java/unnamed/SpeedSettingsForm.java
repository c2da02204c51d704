/*
 * Keeps a single speed value (0 to 100) in a static field, loads it once from the "ArmySpeed"
 * record store at class initialization and edits it with a gauge form that on() displays. The save
 * command copies the gauge into the field and writes it back as record 1. td() gives the inverse,
 * 100 - speed, to callers.
 */
package unnamed;

import coreLG.Screens;
import coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

public final class SpeedSettingsForm
implements CommandListener {

    public Form form;
    public Command ok;
    public Command cancel;
    public Gauge speedGauge;
    /**
     * The default is used when the store is empty or loading fails.
     */
    private static int speed = 39;
    public static ByteArrayInputStream bis;

    public static DataInputStream dis;

    public static RecordStore rms;

    public SpeedSettingsForm() {
        form = new Form("Ch\u1EC9nh t\u1ED1c \u0111\u1ED9");
        ok = new Command("L\u01B0u", Command.OK, 0);
        // Only the ok command is acted on, so cancel discards the gauge change and just returns to
        // the game screen.
        cancel = new Command("H\u1EE7y", Command.EXIT, 0);
        // The gauge is interactive with maximum 100, and it starts from the speed at construction
        // time.
        speedGauge = new Gauge("Ch\u1EC9nh t\u1ED1c \u0111\u1ED9 (%)", true, 100, speed);
        form.append(speedGauge);
        form.addCommand(ok);
        form.addCommand(cancel);
        form.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Compared by identity with the ok field. Any other command leaves speed and the store
        // unchanged.
        if (c == ok) {
            speed = speedGauge.getValue();
            save();
        }

        Display.getDisplay(TerrainMidlet.instance).setCurrent(Screens.gameScreen);
    }

    /**
     * Example: the default speed 39 gives 61. A gauge at 100 gives 0.
     */
    public static long td() {
        return 100 - speed;
    }

    static {
        try {
            rms = RecordStore.openRecordStore("ArmySpeed",
                    true);

            // Only record 1 is read, holding a single int written by save.
            if (rms.getNumRecords() != 0) {
                bis = new ByteArrayInputStream(rms.
                        getRecord(1));
                dis = new DataInputStream(bis);
                speed = dis.readInt();
                dis.close();
                bis.close();
            }

            rms.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(os);
            ds.writeInt(speed);
            ds.flush();
            ds.close();
            os.flush();
            rms = RecordStore.openRecordStore("ArmySpeed",
                    true);

            byte bytes[] = os.toByteArray();
            os.close();

            // The first save adds record 1, and later saves overwrite it.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(bytes, 0, bytes.length);
            } else {
                rms.setRecord(1, bytes, 0, bytes.length);
            }

            rms.closeRecordStore();
        } catch (Exception ex) {
            try { rms.closeRecordStore(); } catch (Exception e) { }
        }
    }

    /**
     * Shows this instance's form, which keeps the gauge position from its last use.
     */
    public final void on() {
        Display.getDisplay(TerrainMidlet.instance).setCurrent(form);
    }
}
