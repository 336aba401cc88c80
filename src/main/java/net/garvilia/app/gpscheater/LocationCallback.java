/*
 * Declares eight void callbacks that take coordinates, altitude and bearing, or no arguments;
 * implementers supply all behavior.
 */
package net.garvilia.app.gpscheater;

public interface LocationCallback {
	public void moveTo(double lat, double lon);

	public void jumpTo(double lat, double lon);

	public void setSampledAltitudeAndBearing(double altitude, double bearing);

	public void reset();

	public void stop();

	public void pause();

	public void start();

	public void onBookmarkAdded();
}
