package unnamed;

/**
 * Stand-in for the game's projectile (the game itself is not part of this project): only the
 * fields that the add-ons read and write.
 */
public class Projectile {
    public int x;
    public int y;
    public int velocityX;
    public int velocityY;
    public int hp;
    public int maxHp;
    public int maxPower;
    public int firstBarPower;
    public int activePower;
}
