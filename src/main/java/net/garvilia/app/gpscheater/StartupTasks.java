package net.garvilia.app.gpscheater;

/**
 * The tasks GPSCheater runs once per start, on its first resume.
 */
public final class StartupTasks {
    public static void run(GPSCheater activity) {
        RateAppHelper.maybeShowRateDialog(activity);
    }
}
