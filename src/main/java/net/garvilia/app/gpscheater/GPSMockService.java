package net.garvilia.app.gpscheater;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.b.ab;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import net.garvilia.app.gpscheater.bookmarks.Bookmark;
import net.garvilia.app.gpscheater.bookmarks.BookmarkList;

import java.util.Random;

public class GPSMockService extends Service 
{
	private LocationManager locationManager;
	private WindowManager windowManager;
	
  private LayoutInflater layoutInflater;
  View dpadView;
  private ImageView dpadUp;
	private ImageView dpadCenter;
	private ImageView dpadDown;
  private ImageView dpadExtra;

	WindowManager.LayoutParams layoutParams;
	
	private GpsLocationListener locationListener = null;
	private GpsStatusListener gpsStatusListener = null;
	protected Location lastLocation = null;
	protected GpsCheaterSettings settings = null;
	protected BookmarkList bookmarkStore = null;
	
	public static boolean isRunning = false;
	public static int notificationId = 1337;
	public boolean loopActive = false;
	public static boolean locationActive = false;

	protected double latitude = -666;
	protected double longitude = -666;
	protected double latOffset = 0;
	protected double lngOffset = 0;

	LocationCallback stateCallback = null;
	
	public boolean steerUp = false;
	public boolean steerDown = false;
	public boolean steerRight = false;
	public boolean steerLeft = false;
	public boolean turnLeft = false;
	public boolean turnRight = false;


	public long lastUpdateTime = 0;    // time of the last move or drift update
	
	Random random =  new Random();
	
	protected long elapsedMillis = 0;
	

	protected static Location makeLocation(double distanceMeters, double bearingDegrees)
	{
		Location newLocation = new Location(LocationManager.GPS_PROVIDER);

		// rotate (distance, 0) around the origin by the given angle
		double x = Math.cos(Math.toRadians(bearingDegrees)) * distanceMeters - Math.sin(Math.toRadians(bearingDegrees)) * 0.0;
		double y = Math.cos(Math.toRadians(bearingDegrees)) * 0.0 + Math.sin(Math.toRadians(bearingDegrees)) * distanceMeters;

		// set the resulting values
		newLocation.setLatitude(x);
		newLocation.setLongitude(y);
		
		return newLocation;
	}
	
	private void offsetPosition(float metresEast, float metresNorth) {
		// Earth's radius, sphere
		float R = 6378137.0F;
		// Offset in radians
		float dLat = metresNorth / R;
		float dLon = metresEast / R;
		// Offset in decimal degrees
		double oLat = latitude + dLat * (180D / Math.PI);
		double oLon = longitude + dLon * (180D / Math.PI) / Math.cos(Math.toRadians(latitude));
		
		latitude = oLat;
		longitude = oLon;
		resetClock();
		return;
	}
	
	private double applyStepJitter(double base)
	{
		int randomFactor = settings.getRandomness();
		if (randomFactor != 0) {
			return base + ((randomFactor - random.nextInt(randomFactor*2)) / 100.0f * base);
		}
		else {
			return base;
		}
	}
	
	protected final double applyStillJitter(double base)
	{
		int randomFactor = settings.getStillRandomness();
		if (randomFactor != 0) {
			return base + ((randomFactor - random.nextInt(randomFactor*2)) / 100.0f * base);
		}
		else {
			return base;
		}
	}

	// Rotates the offset by the current bearing
	private Location offsetLocation(double metresEast, double metresNorth) {
	    double radians = 0.0;

		Location newLocation = new Location(LocationManager.GPS_PROVIDER);
		
		if (lastLocation != null)
		{
			radians = lastLocation.getBearing() * (-Math.PI / 180D);
		}
		
		double x = Math.cos(radians) * metresEast - Math.sin(radians) * metresNorth;
		double y = Math.cos(radians) * metresNorth + Math.sin(radians) * metresEast;

		// set the resulting values
		newLocation.setLatitude(x);
		newLocation.setLongitude(y);
		
		return newLocation;
	}
	
	private void resetClock()
	{
		latOffset = 0;
		lngOffset = 0;
		lastUpdateTime = System.currentTimeMillis();  // reset the drift timer if a real move occurred.
	}

	protected final boolean pushMockLocation(String provider, double latitude, double longitude)
	{
		boolean retval = false;
		
		try
		{
			Location mockLocation = lastLocation;
			
			mockLocation.setLatitude(latitude);
			mockLocation.setLongitude(longitude);
			
			
			Bundle extraBundle = new Bundle();
			extraBundle.putInt("satellites", 4);
			mockLocation.setExtras(extraBundle);
			
			if (mockLocation.getAccuracy() == 0.0f)
				mockLocation.setAccuracy(20.0f);
			mockLocation.setTime(System.currentTimeMillis());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
				mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			}

			// Only push the test location if keep session is off
			if (!settings.isKeepSession()) {
				locationManager.setTestProviderLocation(provider, mockLocation);
			}
			
			
			retval = true;
		}
		catch (Exception e)
		{
			// We may have been removed already
		}
		return retval;
	}
	
	private void addTestProvider(String provider)
	{
		try
		{
			locationManager.addTestProvider(provider, false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

			if (!locationManager.isProviderEnabled(provider))
			{
		 		locationManager.setTestProviderEnabled(provider, true);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	protected final void removeTestProvider(String provider)
	{
		try
		{
			if (locationManager.isProviderEnabled(provider))
			{
				locationManager.removeTestProvider(provider);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void showNotification(String msg)
	{
		Intent notificationIntent = new Intent(this, GPSCheater.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		
		ab.d builder = new ab.d(this).a(R.drawable.ic_stat_main_icon);
		// large icon
		builder.g = icon;
		builder = builder.a(getString(R.string.app_name)).b(msg).a().a(new long[] { 0L });
		// content intent
		builder.d = pendingIntent;

		// Add Action: Bookmark
		Intent intentNotifBookmark = new Intent(getApplicationContext(), GPSMockService.class);
		intentNotifBookmark.setAction("bookmark");
		PendingIntent pendingIntentNotifBookmark = PendingIntent.getService(getApplicationContext(), 0, intentNotifBookmark, PendingIntent.FLAG_ONE_SHOT);
		builder.a(R.drawable.ic_stat_bookmark,"Bookmark",pendingIntentNotifBookmark);

		// Add Action: ResetDPad
		Intent intentNotifResetPad = new Intent(getApplicationContext(), GPSMockService.class);
		intentNotifResetPad.setAction("resetpad");
		PendingIntent pendingIntentNotifResetPad = PendingIntent.getService(getApplicationContext(), 0, intentNotifResetPad, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.a(R.drawable.ic_stat_restart,"Reset Pad",pendingIntentNotifResetPad);


		Notification notification = builder.b();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
	
	protected final void moveEast()
	{
		resetClock();
		double distance = settings.getStep();
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode())
		{
			Location moveBy = offsetLocation(distance, 0);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition((float)distance, 0);
		}
	}
	
	protected final void moveWest()
	{
		resetClock();
		double distance = settings.getStep();
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode())
		{
			Location moveBy = offsetLocation(-distance, 0);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition((float)-distance, 0);
		}
	}
	
	protected final void moveForward()
	{
		resetClock();
		double distance = settings.getStep();
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode()) {
			Location moveBy = offsetLocation(0, distance);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition(0, (float)distance);
		}
	}
	
	protected final void moveBackward()
	{
		resetClock();
		double distance = settings.getStep();
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode())
		{
			Location moveBy = offsetLocation(0, -distance);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else{
			offsetPosition(0, (float)-distance);
		}
	}
	
	protected final void moveNorthBy(float multiplier)
	{
		resetClock();
		double distance = settings.getStep() * multiplier;
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode()) {
			Location moveBy = offsetLocation(0, distance);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition(0, (float)distance);
		}
	}
	
	protected final void moveEastBy(float multiplier)
	{
		resetClock();
		double distance = settings.getStep() * multiplier;
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode()) {
			Location moveBy = offsetLocation(distance, 0);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition((float)distance, 0);
		}
	}
	
	protected final void moveWestBy(float multiplier)
	{
		resetClock();
		double distance = settings.getStep() * multiplier;
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode()) {
			Location moveBy = offsetLocation(-distance, 0);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition((float)-distance, 0);
		}
	}
	
	protected final void moveSouthBy(float multiplier)
	{
		resetClock();
		double distance = settings.getStep() * multiplier;
		if (settings.getRandomness() != 0) {
			distance = applyStepJitter(distance);
		}
		if (settings.isDPadMode()) {
			Location moveBy = offsetLocation(0, -distance);
			offsetPosition((float)moveBy.getLatitude(), (float)moveBy.getLongitude());
		}
		else {
			offsetPosition(0, (float)-distance);
		}
	}
	
	protected final void rotateBy(float degree)
	{
		if (lastLocation != null)
		{
			float newBearing = lastLocation.getBearing() + degree;
			if (newBearing <= 0.0f)
				newBearing += 360.0f;
			if (newBearing >= 360.0f)
				newBearing -= 360.0f;
			lastLocation.setBearing(newBearing);
		}
	}
	

	protected final void startMocking()
	{
		final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		
		loopActive = true;

		for (String provider : providers)
		{
			addTestProvider(provider);
		}
		for (String provider : providers)
		{
			pushMockLocation(provider, latitude, longitude);
		}

		final int mockInterval = settings.getRefreshInterval();

		
		final Runnable timer = new Runnable() 
	    { 
			int i=0;
			@Override
	        public void run() 
	        { 
				if (!settings.isFirstVisit()) {
					if(elapsedMillis < 60000) {
						elapsedMillis += settings.getRefreshInterval();
					}
				}
				// hide the pad after one minute
				if (elapsedMillis >= 60000 && dpadView.getVisibility()!=View.GONE) {
					new Handler(getMainLooper()).post(
							               new Runnable() {
							                   public void run() {
													dpadView.setVisibility(View.GONE);
							                   }
							               }
							           );
				}
				
				// random drift while standing still
				if (settings.getStillUpdate() > 0)
				{
					Long tsLong = System.currentTimeMillis();
					if (lastUpdateTime == 0) { lastUpdateTime = tsLong; }
					if (tsLong - lastUpdateTime >= settings.getStillUpdate()) {
					Location driftMoveBy = makeLocation( applyStillJitter(settings.getStep()), random.nextInt(36000)/100.0F);

					latOffset = (driftMoveBy.getLongitude() / 6378137D) * (180D / Math.PI); 
					lngOffset = (driftMoveBy.getLatitude() / 6378137D) * (180D / Math.PI) / Math.cos(Math.toRadians(latitude));

					lastUpdateTime = tsLong;
					}
				}


				if (settings.isDPadContinuous())
				{
					float timeFactor = (float)settings.getRefreshInterval() / 1000.0f;
					if (steerUp) {
						moveNorthBy(timeFactor);
					}
					if (steerDown) {
						moveSouthBy(timeFactor);
					}
					if (steerLeft) {
						moveWestBy(timeFactor);
					}
					if(steerRight) {
						moveEastBy(timeFactor);
					}
					if (turnRight) {
						rotateBy(60 * timeFactor);
					}
					if (turnLeft) {
						rotateBy(-60 * timeFactor);
					}
				}

				boolean wasSet = pushMockLocation("network", latitude + latOffset, longitude + lngOffset);

				settings.setLastMockLat(latitude);
				settings.setLastMockLon(longitude);
				settings.saveLastMockLat();
				settings.saveLastMockLon();

				if (stateCallback != null && stateCallback != null) {
					if (wasSet) {
						stateCallback.jumpTo(latitude, longitude);
					} else {
						stateCallback.reset();
					}
				}

				pushMockLocation("gps", latitude + latOffset, longitude + lngOffset);
	        }
	    };
		    
		new Thread() { 
			public void run() 
			{ 
				while (loopActive)
				{
					timer.run(); 
					try {
						sleep(mockInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
		    }
		}.start(); 
	}
	
	protected final void stopLocationUpdates()
	{
		if ((android.support.v4.b.a.a(GPSMockService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
				android.support.v4.b.a.a(GPSMockService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
			if (gpsStatusListener != null)
			{
				locationManager.removeGpsStatusListener(gpsStatusListener);
				gpsStatusListener = null;
			}
			locationActive = false;
		}
	}
	
	public final class MockBinder extends Binder {
		final GPSMockService service = GPSMockService.this;
	}

	public final void resetSettings()
	{
		settings.loadFirstVisit();
	}
	
	public final void clearAllSettings()
	{
		settings.loadKeepSession();
	}
	
	final class GpsLocationListener implements LocationListener
	{
		@Override
		public final void onLocationChanged(Location location) {
			lastLocation = location;

			Bundle extras = lastLocation.getExtras();
			if (extras != null)
			{
				for (String key: extras.keySet())
				{
					Object value = extras.get(key);
					Log.d("GPSCHT", String.format("%s %s (%s)", key,
							value.toString(), value.getClass().getName()));
				}
			}
			
			// We got a GPS location.  We don't need further updates.
			stopLocationUpdates();

			if (settings.getLastMode() == 1) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			if (latitude == -666 || longitude == -666) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			settings.setLastGpsLat(location.getLatitude());
			settings.setLastGpsLon(location.getLongitude());
			settings.saveLastGpsLat();
			settings.saveLastGpsLon();
			settings.setLastSampledAltitude(location.getAltitude());
			settings.saveLastSampledAltitude();
			settings.setLastSampledBearing(location.getBearing());
			settings.saveLastSampledBearing();

			if (!settings.isOverrideFromGps()) {
				if (settings.getLastMode() == 0) {
					lastLocation.setAltitude(settings.getLastManualAltitude());
					lastLocation.setBearing((float)settings.getLastManualBearing());
				}
				else if (settings.getLastMode() == 1) {
					// don't override
				}
				else {
					lastLocation.setAltitude(settings.getLastSampledAltitude());
					lastLocation.setBearing((float) settings.getLastSampledBearing());
				}
			}

			if (stateCallback != null) {
				stateCallback.moveTo(location.getLatitude(), location.getLongitude());
				stateCallback.setSampledAltitudeAndBearing(location.getAltitude(), location.getBearing());
				stateCallback.pause();
			}
			startMocking();
		}
		
		@Override
		public final void onProviderDisabled(String provider) {
		}
		
		@Override
		public final void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public final void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}
	
	final class GpsStatusListener implements GpsStatus.Listener
	{
		@Override
		public final void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if ((android.support.v4.b.a.a(GPSMockService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					GpsStatus status = locationManager.getGpsStatus(null);
					for (GpsSatellite sat : status.getSatellites()) {
					}
				}
				break;
			}
		}
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	MockBinder binder = new MockBinder();
	
	int screenWidth = 0;
	int screenHeight = 0;
	int reservedX = 0;
	int reservedY = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
		
		Display display = windowManager.getDefaultDisplay();		
		Point size = new Point();
		display.getSize(size);
		screenWidth = Math.min(size.x, size.y); // portrait: the pad's drag swaps them in landscape
		screenHeight = Math.max(size.x, size.y);
		   
  	layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;		
		layoutParams.x = 0;
		layoutParams.y = 0;
		
		dpadView = layoutInflater.inflate(R.layout.dpadlayout, null);
		dpadUp = (ImageView) dpadView.findViewById(R.id.dpad_a);
		dpadCenter = (ImageView) dpadView.findViewById(R.id.dpad_b);
		dpadDown = (ImageView) dpadView.findViewById(R.id.dpad_c);
    dpadExtra = (ImageView) dpadView.findViewById(R.id.dpad_extra);


    dpadUp.setOnTouchListener(new View.OnTouchListener() {

                private int orgX;


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean bReturn = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            orgX = layoutParams.x;

                            float imageSpan = dpadCenter.getWidth();
                            float normalizedPosition = (event.getRawX() - orgX) / imageSpan;
                            // only the middle third of the pad reacts
                            if (normalizedPosition >= 0.33F && normalizedPosition <= 0.68F) {
                                if (settings.isDPadContinuous())
                                    steerUp = true;
                                else
                                    moveForward();
                                bReturn = true;
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:

                            bReturn = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            steerUp = false;
                            bReturn = true;
                            break;
                    }

                    return bReturn;
                }


            }
    );

    dpadDown.setOnTouchListener(new View.OnTouchListener() {

                private int orgX;


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean bReturn = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            orgX = layoutParams.x;

                            float imageSpan = dpadCenter.getWidth();
                            float normalizedPosition = (event.getRawX() - orgX) / imageSpan;
                            // only the middle third of the pad reacts
                            if (normalizedPosition >= 0.33F && normalizedPosition <= 0.68F) {
                                if (settings.isDPadContinuous())
                                    steerDown = true;
                                else
                                    moveBackward();
                                bReturn = true;
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:

                            bReturn = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            steerDown = false;
                            bReturn = true;
                            break;
                    }

                    return bReturn;
                }


            }
    );

    dpadExtra.setOnTouchListener(new View.OnTouchListener() {

        private int orgX, orgY;
        private float offsetX, offsetY;

        boolean dragging = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean bReturn = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    orgX = layoutParams.x;
                    orgY = layoutParams.y;
                    offsetX = event.getRawX();
                    offsetY = event.getRawY();
                    float imageSpan = dpadCenter.getWidth();
                    float normalizedPosition = (event.getRawX() - orgX) / imageSpan;
                    // left third turns left, right third turns right
                    dragging = false;
                    if (normalizedPosition >= 0.33F && normalizedPosition <= 0.68F) {
                        dragging = true;
                        break;
                    }
                    if (normalizedPosition < 0.33F) {
                        if (settings.isDPadContinuous())
                            turnLeft = true;
                        else
                            rotateBy(-5f);
                    } else {
                        if (settings.isDPadContinuous())
                            turnRight = true;
                        else
                            rotateBy(5f);
                    }


                    bReturn = true;
                    break;

                case MotionEvent.ACTION_MOVE:


                    bReturn = true;
                    break;
                case MotionEvent.ACTION_UP:
                    turnLeft = false;
                    turnRight = false;

                    bReturn = true;
                    break;
            }

            return bReturn;
        }


    }
    );

		dpadCenter.setOnTouchListener(new View.OnTouchListener()
		{

			private int orgX, orgY;
			private float offsetX, offsetY;

			boolean dragging = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean bReturn = false;
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:

					orgX = layoutParams.x;
					orgY = layoutParams.y;							
					offsetX = event.getRawX();
					offsetY = event.getRawY();
					float imageSpan = dpadCenter.getWidth();
					float normalizedPosition = (event.getRawX() - orgX) / imageSpan;
					// the middle third drags the pad, the outer thirds move west / east
					dragging = false;
					if (normalizedPosition >= 0.33F && normalizedPosition <= 0.68F) {
						dragging = true;
					}
					else {
						if (normalizedPosition < 0.33F)
						{
							if (settings.isDPadContinuous())
								steerLeft = true;
							else
								moveWest();
						}
						else
						{
							if (settings.isDPadContinuous())
								steerRight = true;
							else
								moveEast();
						}
					}
					
					bReturn = true;
					break;
					
				case MotionEvent.ACTION_MOVE:

					if (!dragging) {
						bReturn = true;
						break;
					}

					int _screenWidth = screenWidth;
					int _screenHeight = screenHeight;

					// swap the stored dimensions in landscape
					Display display = windowManager.getDefaultDisplay();
					if(display.getWidth() > display.getHeight()) {
						_screenWidth = screenHeight;
						_screenHeight = screenWidth;
					}


					int iNewX = orgX + (int) (event.getRawX()	- offsetX);
					int iNewY = orgY + (int) (event.getRawY()	- offsetY);					
						
					if (dpadView.getWidth() + iNewX > _screenWidth)
						layoutParams.x = _screenWidth - dpadView.getWidth();
					else if (iNewX < 0)
						layoutParams.x = 0;
					else
						layoutParams.x = orgX + (int) (event.getRawX()	- offsetX);

					if (dpadView.getHeight() + iNewY > _screenHeight)
						layoutParams.y = _screenHeight - dpadView.getHeight();
					else if (iNewY < 0)
						layoutParams.y = 0;
					else
						layoutParams.y = orgY + (int) (event.getRawY()	- offsetY);					
				
					windowManager.updateViewLayout(dpadView, layoutParams);
					
					bReturn = true;
					break;
					
				case MotionEvent.ACTION_UP:
					steerLeft = false;
					steerRight = false;							
					
					bReturn = true;					
					break;
				}

				return bReturn;
			}


		}
		);





		try
		{
			windowManager.addView(dpadView, layoutParams);
			// Visibility handled later in services startup
		}
		catch (Exception e)
		{
			// If we run this twice, it might die
		}	
			
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (dpadView != null)
		{
			try
			{
				windowManager.removeView(dpadView);
			}
			catch (Exception e)
			{
			}
		}
		
		stopLocationUpdates();
		// If we are running, we kill the loop + any location updates
		loopActive = false;

		final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers)
		{
			removeTestProvider(provider);
		}
		
		stopForeground(true);
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);

		isRunning = false;
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check if we're already running
		if (isRunning) {

			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {
					if (action.equalsIgnoreCase("bookmark")) {
						if (lastLocation == null) {
							showNotification(getString(R.string.notif_started) + " - " + getString(R.string.notif_bookmark_no_location) );
						}
						else if (bookmarkStore == null) {
							bookmarkStore = new BookmarkList(getApplicationContext());
							bookmarkStore.load();
							// limited to 3 bookmarks unless isFirstVisit is set
							if (settings.isFirstVisit() || (!settings.isFirstVisit() && bookmarkStore.bookmarks.size() < 3)) {
								Bookmark bookmark = new Bookmark();

								Time time = new Time();
								time.setToNow();

								bookmark.name = getString(R.string.notif_bookmark_prefix) + "-" + time.toMillis(true) / 1000;
								bookmark.latitude = latitude;
								bookmark.longitude = longitude;
								bookmark.notes = getString(R.string.notif_bookmark_notes);
								bookmark.altitude = lastLocation.getAltitude();
								bookmark.bearing = lastLocation.getBearing();
								bookmarkStore.add(bookmark);
								bookmarkStore.save();

								if (stateCallback != null) {
									stateCallback.onBookmarkAdded();
								}
								showNotification(getString(R.string.notif_started) + " - " + getString(R.string.notif_bookmark) + " " + (time.toMillis(true) / 1000) + " " + getString(R.string.notif_bookmark_saved));
							} else {
								showNotification(getString(R.string.notif_started) + " - " + getString(R.string.notif_too_many_bookmarks));
							}
							bookmarkStore.release();
							bookmarkStore = null;
						}
					}
					if (action.equalsIgnoreCase("resetpad")) {
						if (dpadView != null && windowManager != null) {
							layoutParams.x = 0;
							layoutParams.y = 0;
							try {
								windowManager.updateViewLayout(dpadView, layoutParams);
							} catch (Exception e) {
							}
						}
					}
				}
			}
			
			return START_STICKY;
		}
		
		// Create 1-time
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		settings = new GpsCheaterSettings(this);
		settings.loadAll();

		// Now load initial state from the service, not the activity
		if (!settings.isDPadEnabled()) {
			dpadView.setVisibility(View.GONE);
		}
		
		if (!settings.isDPadMode())
		{
			dpadExtra.setVisibility(View.GONE);
		}
		
		// We're going to only use the last saved state
		if (settings.getLastMode() == 0) { // manual
			if (settings.getLastManualLat() != -666 && settings.getLastManualLon() != -666) {
				latitude = settings.getLastManualLat();
				longitude = settings.getLastManualLon();
			}
		}

		if (settings.getLastMode() == 2) {
			if (settings.getLastMapLat() != -666 && settings.getLastMapLon() != -666) {
				latitude = settings.getLastMapLat();
				longitude = settings.getLastMapLon();
			}
		}
		else if (settings.getLastMode() == 3) {
			if (settings.getLastGpsLat() != -666 && settings.getLastGpsLon() != -666) {
				latitude = settings.getLastGpsLat();
				longitude = settings.getLastGpsLon();
			}
		}
		else if (settings.getLastMode() == 4) {
			if (settings.getLastMockLat() != -666 && settings.getLastMockLon() != -666) {
				latitude = settings.getLastMockLat(); 
				longitude = settings.getLastMockLon();				
			}
		}
		
		
		boolean bDoGPSStuff = settings.isWaitForGps();
		
		if (!(latitude != -666 && longitude != -666) || settings.getLastMode() == 1 /*gps*/) {
			bDoGPSStuff = true;			
		}
		

		if ((android.support.v4.b.a.a(GPSMockService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			if (settings.getLastMode() == 1) { //gps
				latitude = 0;
				longitude = 0;
			}
			if (latitude == -666 || longitude == -666) {
				latitude = 0;
				longitude = 0;
			}
			bDoGPSStuff = false;
		}

		if (bDoGPSStuff) {
			locationListener = new GpsLocationListener();
			gpsStatusListener = new GpsStatusListener();
			if ((android.support.v4.b.a.a(GPSMockService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

				locationManager.addGpsStatusListener(gpsStatusListener);
				locationActive = true;
				if (stateCallback != null) {
					stateCallback.start();
				}
			}
		}
		else {
			locationActive = true;
			if (stateCallback != null) {
				stateCallback.start();
			}
			// Stop right away since we don't need it
			locationActive = false;
			
			if (stateCallback != null) {
				stateCallback.pause();
			}
			lastLocation = new Location(LocationManager.GPS_PROVIDER);
			if (!settings.isOverrideFromGps()) {
				if (settings.getLastMode() == 0) { //manual
					lastLocation.setAltitude(settings.getLastManualAltitude());
					lastLocation.setBearing((float)settings.getLastManualBearing());
				}
				else if (settings.getLastMode() == 1) {
					// don't override it
				}
				else
				{
					lastLocation.setAltitude(settings.getLastSampledAltitude());
					lastLocation.setBearing((float) settings.getLastSampledBearing());
				}
			}

			
			startMocking();
		}
		
		Intent notificationIntent = new Intent(this, GPSCheater.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		
		String title = getString(R.string.app_name);
		String text = getString(R.string.notif_started);
		
		ab.d builder = new ab.d(this).a(R.drawable.ic_stat_main_icon);
		// large icon
		builder.g = icon;
		builder = builder.a(title).b(text).a().a(new long[] { 0L });
		// content intent
		builder.d = pendingIntent;

		// Add Action: Bookmark
		Intent intentNotifBookmark = new Intent(getApplicationContext(), GPSMockService.class);
		intentNotifBookmark.setAction("bookmark");
		PendingIntent pendingIntentNotifBookmark = PendingIntent.getService(getApplicationContext(), 0, intentNotifBookmark, PendingIntent.FLAG_ONE_SHOT);
		builder.a(R.drawable.ic_stat_bookmark,getString(R.string.notif_action_bookmark),pendingIntentNotifBookmark);

		// Add Action: ResetDPad
		Intent intentNotifResetPad = new Intent(getApplicationContext(), GPSMockService.class);
		intentNotifResetPad.setAction("resetpad");
		PendingIntent pendingIntentNotifResetPad = PendingIntent.getService(getApplicationContext(), 0, intentNotifResetPad, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.a(R.drawable.ic_stat_restart,getString(R.string.notif_action_reset_dpad),pendingIntentNotifResetPad);

		Notification notification = builder.b();
		 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		startForeground(notificationId, notification);
				
		isRunning = true;

		return START_STICKY;
	}
}
