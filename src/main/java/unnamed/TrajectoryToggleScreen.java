/*
 * Menu action that flips the static ArmySettingsForm.showTrajectory flag each time it is chosen.
 */
package unnamed;

/**
 * Action of the trajectory menu item: hides or shows the trajectory curve.
 */
public class TrajectoryToggleScreen implements Runnable {
    public void run() {
        ArmySettingsForm.showTrajectory = !ArmySettingsForm.showTrajectory;
    }
}
