package unnamed;

/**
 * Stand-in for the game's menu entry (the game itself is not part of this project): a caption
 * and the action that choosing it runs.
 */
public class MenuItem {
    public String caption;
    public Runnable action;

    public MenuItem(String caption, Runnable action) {
        this.caption = caption;
        this.action = action;
    }
}
