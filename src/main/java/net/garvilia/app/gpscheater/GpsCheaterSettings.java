/*
 * Holds the app's last positions, mode, permission flags, identity strings and tuning options in
 * memory and persists them to a private SharedPreferences file named GPSCheater. The constructor
 * only fills defaults; loadAll must run to replace them with stored values, and nothing reaches
 * storage until a save method runs. saveSettings writes the tuning options together, while each
 * other value has its own save method that writes just that key with apply. Doubles go through
 * loadDouble and saveDouble, which store their bit patterns as longs.
 */
package net.garvilia.app.gpscheater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class GpsCheaterSettings {
	/**
	 * Opened once in the constructor; every load and save method reads or writes through it.
	 */
	protected SharedPreferences prefs = null;
	protected Context context = null;

	/**
	 * SharedPreferences has no double type, so a double is kept as the long holding its IEEE 754
	 * bits. The default is encoded the same way, so a missing key decodes back to exactly
	 * default_value, for example 5.0 for settStep.
	 */
	private static double loadDouble(SharedPreferences prefs, String key,
			double default_value) {
		return Double.longBitsToDouble(prefs.getLong(key,
				Double.doubleToLongBits(default_value)));
	}

	private static void saveDouble(Editor editor, String key, double value) {
		// doubleToRawLongBits differs from the doubleToLongBits used in loadDouble only for NaN
		// payloads, so every other value round-trips exactly.
		editor.putLong(key, Double.doubleToRawLongBits(value));
	}

	/**
	 * Coordinate defaults are -666, outside the ±90 latitude and ±180 longitude ranges, so that
	 * default cannot match a real position.
	 */
	protected double lastGpsLat;
	protected double lastGpsLon;
	protected double lastMockLat;
	protected double lastMockLon;
	protected double lastMapLat;
	protected double lastMapLon;
	protected double lastManualLat;
	protected double lastManualLon;
	protected double lastManualAltitude;
	protected double lastManualBearing;
	protected double lastSampledAltitude;
	protected double lastSampledBearing;

	protected int lastMode;
	protected int permissionLocation;
	protected int permissionContacts;
	protected int permissionOverlay;
	protected int permissionProvider;
	protected boolean firstVisit;
	protected boolean keepSession;
	protected String userId;
	protected String deviceId;
	protected String payload;

	/**
	 * These tuning options are the only fields that saveSettings writes and resetSettings
	 * restores.
	 */
	protected int refreshInterval;
	protected boolean waitForGps;
	protected boolean overrideFromGps;
	protected double step;
	protected int stillUpdate;
	protected int randomness;
	protected int stillRandomness;
	protected boolean dPadEnabled;
	protected boolean dPadMode;
	protected boolean dPadContinuous;

	public GpsCheaterSettings(Context context) {

		this.context = context;
		// Every call with the same name opens the same GPSCheater file, and MODE_PRIVATE limits it
		// to this app.
		prefs = this.context.getSharedPreferences("GPSCheater",
				Context.MODE_PRIVATE);

		// initialize
		lastGpsLat = -666;
		lastGpsLon = -666;
		lastMockLat = -666;
		lastMockLon = -666;
		lastMapLat = -666;
		lastMapLon = -666;

		lastManualLat = -666;
		lastManualLon = -666;
		lastManualAltitude = 0;
		lastManualBearing = 0;
		lastSampledAltitude = 0;
		lastSampledBearing = 0;
		// The defaults set here match loadAll's fallbacks, so values are the same before loadAll
		// runs and after it runs on a fresh install.
		lastMode = 0;
		permissionLocation = 0;
		permissionContacts = 0;
		permissionOverlay = 0;
		permissionProvider = 0;
		firstVisit = false;
		keepSession = false;
		userId = "";
		deviceId = "";
		payload = "";
		// Fills the tuning options, which the lines above leave at Java's zero defaults.
		resetSettings();
	}

	public double getLastGpsLon() {
		return lastGpsLon;
	}

	public double getLastMockLat() {
		return lastMockLat;
	}

	public double getLastMockLon() {
		return lastMockLon;
	}

	/**
	 * Overwrites every field from storage and falls back to the constructor's defaults for keys
	 * never written. Call it after construction and before reading any value that should survive a
	 * restart.
	 */
	public void loadAll() {
		lastMockLat = GpsCheaterSettings.loadDouble(prefs, "lastMockLat", -666);
		lastMockLon = GpsCheaterSettings.loadDouble(prefs, "lastMockLon", -666);
		// These keys are spelled lastGPSLat and lastGPSLon, unlike the field names; saveLastGpsLat
		// and saveLastGpsLon write the same strings, and the pairs must stay identical or saved
		// values stop loading.
		lastGpsLat = GpsCheaterSettings.loadDouble(prefs, "lastGPSLat", -666);
		lastGpsLon = GpsCheaterSettings.loadDouble(prefs, "lastGPSLon", -666);

		lastMapLat = GpsCheaterSettings.loadDouble(prefs, "lastMapLat", -666);
		lastMapLon = GpsCheaterSettings.loadDouble(prefs, "lastMapLon", -666);

		lastManualLat = GpsCheaterSettings.loadDouble(prefs, "lastManualLat",
				-666);
		lastManualLon = GpsCheaterSettings.loadDouble(prefs, "lastManualLon",
				-666);
		lastManualAltitude = GpsCheaterSettings.loadDouble(prefs,
				"lastManualAltitude", 0);
		lastManualBearing = GpsCheaterSettings.loadDouble(prefs,
				"lastManualBearing", 0);
		lastSampledAltitude = GpsCheaterSettings.loadDouble(prefs,
				"lastSampledAltitude", 0);
		lastSampledBearing = GpsCheaterSettings.loadDouble(prefs,
				"lastSampledBearing", 0);

		lastMode = prefs.getInt("lastMode", 0);
		permissionLocation = prefs.getInt("permissionLocation",
				0);
		permissionContacts = prefs.getInt("permissionContacts",
				0);
		permissionOverlay = prefs.getInt("permissionOverlay",
				0);
		permissionProvider = prefs.getInt("permissionProvider",
				0);
		// fv and ks are the same short keys used by saveFirstVisit, loadFirstVisit,
		// saveKeepSession and loadKeepSession.
		firstVisit = prefs.getBoolean("fv", false);
		keepSession = prefs.getBoolean("ks", false);
		userId = prefs.getString("userId", "");
		deviceId = prefs.getString("deviceId", "");
		payload = prefs.getString("payload", "");

		refreshInterval = prefs.getInt("settRefresh", 50);
		waitForGps = prefs.getBoolean("settWaitGPS", true);
		overrideFromGps = prefs.getBoolean("settOverrideFromGPS",
				true);
		step = GpsCheaterSettings.loadDouble(prefs, "settStep", 5.0);
		stillUpdate = prefs.getInt("settStillUpdate", 0);
		randomness = prefs.getInt("settRandomness", 0);
		stillRandomness = prefs.getInt("settStillRandomness",
				0);
		dPadEnabled = prefs.getBoolean("settDPadEnabled", true);
		dPadMode = prefs.getBoolean("settDPadMode", false);
		// The key is spelled settDPadContinous both here and in saveSettings; changing only one
		// spelling would leave the saved value unread.
		dPadContinuous = prefs.getBoolean("settDPadContinous",
				false);
	}

	public double getLastMapLat() {
		return lastMapLat;
	}

	public double getLastMapLon() {
		return lastMapLon;
	}

	public double getLastManualLat() {
		return lastManualLat;
	}

	public double getLastManualLon() {
		return lastManualLon;
	}

	public double getLastManualAltitude() {
		return lastManualAltitude;
	}

	public double getLastManualBearing() {
		return lastManualBearing;
	}

	public double getLastSampledAltitude() {
		return lastSampledAltitude;
	}

	public double getLastSampledBearing() {
		return lastSampledBearing;
	}

	public int getLastMode() {
		return lastMode;
	}

	public int getPermissionLocation() {
		return permissionLocation;
	}

	public int getPermissionContacts() {
		return permissionContacts;
	}

	public int getPermissionOverlay() {
		return permissionOverlay;
	}

	public int getPermissionProvider() {
		return permissionProvider;
	}

	public boolean isFirstVisit() {
		return firstVisit;
	}

	public boolean isKeepSession() {
		return keepSession;
	}

	public String getUserId() {
		return userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPayload() {
		return payload;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public boolean isWaitForGps() {
		return waitForGps;
	}

	public boolean isOverrideFromGps() {
		return overrideFromGps;
	}

	public double getStep() {
		return step;
	}

	public int getStillUpdate() {
		return stillUpdate;
	}

	public int getRandomness() {
		return randomness;
	}

	public int getStillRandomness() {
		return stillRandomness;
	}

	public boolean isDPadEnabled() {
		return dPadEnabled;
	}

	public boolean isDPadMode() {
		return dPadMode;
	}

	public boolean isDPadContinuous() {
		return dPadContinuous;
	}

	/**
	 * Writes only the tuning options, in one editor and one apply; positions, mode, permissions
	 * and identity strings need their own save calls. apply updates the in-memory preferences at
	 * once and writes to disk in the background.
	 */
	public void saveSettings() {
		Editor editor = prefs.edit();
		editor.putInt("settRefresh", refreshInterval);
		editor.putBoolean("settWaitGPS", waitForGps);
		editor.putBoolean("settOverrideFromGPS", overrideFromGps);
		saveDouble(editor, "settStep", step);
		editor.putInt("settStillUpdate", stillUpdate);
		editor.putInt("settRandomness", randomness);
		editor.putInt("settStillRandomness", stillRandomness);
		editor.putBoolean("settDPadEnabled", dPadEnabled);
		editor.putBoolean("settDPadMode", dPadMode);
		editor.putBoolean("settDPadContinous", dPadContinuous);
		editor.apply();
	}

	/**
	 * Restores the tuning options in memory only; a later saveSettings is needed to persist them,
	 * and all other fields keep their values.
	 */
	public void resetSettings() {
		refreshInterval = 50;
		waitForGps = true;
		overrideFromGps = true;
		step = 5.0;
		stillUpdate = 0;
		randomness = 0;
		stillRandomness = 0;
		dPadEnabled = true;
		dPadMode = false;
		dPadContinuous = false;

	}

	public void setDPadContinuous(boolean dPadContinuous) {
		this.dPadContinuous = dPadContinuous;
	}

	public void setDPadEnabled(boolean dPadEnabled) {
		this.dPadEnabled = dPadEnabled;
	}

	public void setDPadMode(boolean dPadMode) {
		this.dPadMode = dPadMode;
	}

	public void setLastGpsLat(double lastGpsLat) {
		this.lastGpsLat = lastGpsLat;
	}

	public void setLastGpsLon(double lastGpsLon) {
		this.lastGpsLon = lastGpsLon;
	}

	public void setLastMapLat(double lastMapLat) {
		this.lastMapLat = lastMapLat;
	}

	public void setLastMapLon(double lastMapLon) {
		this.lastMapLon = lastMapLon;
	}

	public void setLastMockLat(double lastMockLat) {
		this.lastMockLat = lastMockLat;
	}

	public void setLastMockLon(double lastMockLon) {
		this.lastMockLon = lastMockLon;
	}

	public void setLastManualLat(double lastManualLat) {
		this.lastManualLat = lastManualLat;
	}

	public void setLastManualLon(double lastManualLon) {
		this.lastManualLon = lastManualLon;
	}

	public void setLastManualAltitude(double lastManualAltitude) {
		this.lastManualAltitude = lastManualAltitude;
	}

	public void setLastManualBearing(double lastManualBearing) {
		this.lastManualBearing = lastManualBearing;
	}

	public void setLastSampledAltitude(double lastSampledAltitude) {
		this.lastSampledAltitude = lastSampledAltitude;
	}

	public void setLastSampledBearing(double lastSampledBearing) {
		this.lastSampledBearing = lastSampledBearing;
	}

	public void setLastMode(int lastMode) {
		this.lastMode = lastMode;
	}

	public void setPermissionLocation(int permissionLocation) {
		this.permissionLocation = permissionLocation;
	}

	public void setPermissionContacts(int permissionContacts) {
		this.permissionContacts = permissionContacts;
	}

	public void setPermissionOverlay(int permissionOverlay) {
		this.permissionOverlay = permissionOverlay;
	}

	public void setPermissionProvider(int permissionProvider) {
		this.permissionProvider = permissionProvider;
	}

	public void setFirstVisit(boolean firstVisit) {
		this.firstVisit = firstVisit;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setWaitForGps(boolean waitForGps) {
		this.waitForGps = waitForGps;
	}

	public void setOverrideFromGps(boolean overrideFromGps) {
		this.overrideFromGps = overrideFromGps;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public void setStillUpdate(int stillUpdate) {
		this.stillUpdate = stillUpdate;
	}

	public void setRandomness(int randomness) {
		this.randomness = randomness;
	}

	public void setStillRandomness(int stillRandomness) {
		this.stillRandomness = stillRandomness;
	}

	/**
	 * Each save method from here on opens its own editor and applies a single key, so saving
	 * several values makes several separate writes.
	 */
	public void savePermissionContacts() {
		Editor editor = prefs.edit();
		editor.putInt("permissionContacts", permissionContacts);
		editor.apply();
	}

	public void savePermissionLocation() {
		Editor editor = prefs.edit();
		editor.putInt("permissionLocation", permissionLocation);
		editor.apply();
	}

	public void savePermissionOverlay() {
		Editor editor = prefs.edit();
		editor.putInt("permissionOverlay", permissionOverlay);
		editor.apply();
	}

	public void savePermissionProvider() {
		Editor editor = prefs.edit();
		editor.putInt("permissionProvider", permissionProvider);
		editor.apply();
	}

	public void saveFirstVisit() {
		Editor editor = prefs.edit();
		editor.putBoolean("fv", firstVisit);
		editor.apply();
	}

	/**
	 * Rereads only fv, giving false when it was never saved; other fields keep their in-memory
	 * values.
	 */
	public void loadFirstVisit() {
		firstVisit = prefs.getBoolean("fv", false);
	}

	/**
	 * Sets the flag in memory only, and saveKeepSession must follow for it to persist; this class
	 * has no method that sets it back to false.
	 */
	public void enableKeepSession() {
		keepSession = true;
	}

	public void saveKeepSession() {
		Editor editor = prefs.edit();
		editor.putBoolean("ks", keepSession);
		editor.apply();
	}

	public void loadKeepSession() {
		keepSession = prefs.getBoolean("ks", false);
	}

	public void saveUserId() {
		Editor editor = prefs.edit();
		editor.putString("userId", userId);
		editor.apply();
	}

	public void saveDeviceId() {
		Editor editor = prefs.edit();
		editor.putString("deviceId", deviceId);
		editor.apply();
	}

	public void savePayload() {
		Editor editor = prefs.edit();
		editor.putString("payload", payload);
		editor.apply();
	}

	public void saveLastMode() {
		Editor editor = prefs.edit();
		editor.putInt("lastMode", lastMode);
		editor.apply();
	}

	public void saveLastManualAltitude() {
		Editor editor = prefs.edit();
		// Written through saveDouble so that loadAll's loadDouble decodes the same bits.
		saveDouble(editor, "lastManualAltitude", lastManualAltitude);
		editor.apply();
	}

	public void saveLastManualBearing() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastManualBearing", lastManualBearing);
		editor.apply();
	}

	public void saveLastSampledAltitude() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastSampledAltitude", lastSampledAltitude);
		editor.apply();
	}

	public void saveLastSampledBearing() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastSampledBearing", lastSampledBearing);
		editor.apply();
	}

	public void saveLastMapLat() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastMapLat", lastMapLat);
		editor.apply();
	}

	public void saveLastMapLon() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastMapLon", lastMapLon);
		editor.apply();
	}

	public void saveLastMockLat() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastMockLat", lastMockLat);
		editor.apply();
	}

	public void saveLastMockLon() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastMockLon", lastMockLon);
		editor.apply();
	}

	public void saveLastGpsLat() {
		Editor editor = prefs.edit();
		// Uses the key lastGPSLat, the same string loadAll reads.
		saveDouble(editor, "lastGPSLat", lastGpsLat);
		editor.apply();
	}

	public void saveLastGpsLon() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastGPSLon", lastGpsLon);
		editor.apply();
	}

	public void saveLastManualLat() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastManualLat", lastManualLat);
		editor.apply();
	}

	public void saveLastManualLon() {
		Editor editor = prefs.edit();
		saveDouble(editor, "lastManualLon", lastManualLon);
		editor.apply();
	}

	public double getLastGpsLat() {
		return lastGpsLat;
	}
}
