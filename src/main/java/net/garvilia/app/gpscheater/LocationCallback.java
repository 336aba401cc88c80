package net.garvilia.app.gpscheater;

/**
 * Each coordinate pair is passed as latitude first, then longitude.
 */
public interface LocationCallback {
	public void update(double lat, double lon);

	public void updateAndAdvance(double lat, double lon);

	public void setMockLocation(double lat, double lon);

	public void reset();

	public void stop();

	public void pause();

	public void start();
}
