package unnamed;

/**
 * Stand-in for the game's view port (the game itself is not part of this project): a fixed,
 * non-zero wind.
 */
public class ShootingViewPort {
    public static int windAngle = 30;
    public static int windStrength = 20;
}
