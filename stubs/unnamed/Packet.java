package unnamed;

/**
 * Stand-in for the game's server packet (the game itself is not part of this project): a
 * command byte and its data.
 */
public class Packet {
    public int command;
    private byte[] data;

    public Packet(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
