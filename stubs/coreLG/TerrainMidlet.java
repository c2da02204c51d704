package coreLG;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ArmySettingsForm;
import unnamed.Packet;
import unnamed.SpeedSettingsForm;

/**
 * Stand-in for the game's MIDlet (the game itself is not part of this project): it shows the
 * game screen, runs the game loop and hands the packets of the server named by the system
 * property "server" on to the add-ons, so that they can be used in the emulator.
 */
public class TerrainMidlet extends MIDlet implements Runnable {
    public static TerrainMidlet instance;
    public static boolean integrityFailed = false;

    protected void startApp() {
        instance = this;
        Display.getDisplay(this).setCurrent(Screens.gameScreen);
        new Thread(this).start();
        final String server = System.getProperty("server");
        if (server != null) {
            new Thread() {
                public void run() {
                    receive(server);
                }
            }.start();
        }
    }

    // Each frame from the server is one command byte, a two-byte big-endian length, then the data.
    private static void receive(String server) {
        try {
            StreamConnection connection = (StreamConnection) Connector.open(server);
            try {
                DataInputStream in = connection.openDataInputStream();
                while (true) {
                    int command = in.readUnsignedByte();
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    ArmySettingsForm.checkIntegrity(new Packet(command, data));
                }
            } finally {
                connection.close();
            }
        } catch (IOException ex) {
            // the connection failed or ended: the game goes on without it
        }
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
