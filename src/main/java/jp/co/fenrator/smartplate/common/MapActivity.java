/*
 * Lets the user pick a point on a Google map and hands it back to the calling activity as latitude
 * and longitude strings. onCreate reads any incoming coordinates from the intent, wires up the
 * views and requests the map asynchronously. onMapReady then creates the LocationManager and
 * centres the camera through move, which tries the given coordinates first, then the position
 * saved in CommonPrefs, then a single location update. Map taps and the picks from search and
 * voice results all go through setPoint, which keeps at most one marker and records nowPoint.
 * Confirming the marker dialog or the apply menu item returns that point with RESULT_OK and
 * finishes.
 */
package jp.co.fenrator.smartplate.common;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.dialog.LocationSearchDialog;
import jp.co.fenrator.smartplate.dialog.VoiceResultDialog;

/**
 * The same instance is registered as the map click listener and as the location listener, so
 * removeUpdates(this) stops every location request this activity made.
 */
public class MapActivity extends BaseCustomActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, LocationListener {
	
	// 埋め込んだフラグメント用の表示領域
	private GoogleMap mMap;
	
	/**
	 * Built from the first point shown; after that only its zoom is read, for camera moves that
	 * are not animated.
	 */
	private CameraPosition cPos;
	
	private LinearLayout mapHelpLay;
	
	/**
	 * Tracks whether the help overlay is visible; showHelp and the overlay's click handler change
	 * it together with the view's visibility.
	 */
	private boolean mapHelpState = false;
	/**
	 * Chooses which menu onCreateOptionsMenu inflates; back and home clear it before they would
	 * finish the activity.
	 */
	private boolean searchFlg = false;
	
	/**
	 * At most one marker is kept; setPoint removes this one before it places a new one.
	 */
	private Marker mMarker = null;
	
	private EditText mEditText;
	
	/**
	 * Held so that showSearchDialog can skip opening a second dialog while this one is showing.
	 */
	private LocationSearchDialog lsDialog;
	
	private VoiceResultDialog vrDialog;
	
	/**
	 * Held so that showPointDialog opens only one confirmation at a time, and so that the OK
	 * handler can dismiss it.
	 */
	private AlertDialog aDialog;
	
	/**
	 * A result with this code carries ID and URL extras, which are passed on to this activity's
	 * own caller.
	 */
	private int REQ_CODE_MAP = 9091;
	
	// 音声認識のリクエストコード
	private static final int ACTIVITY_SPEAK = 1122;
	
	/**
	 * Filled from the intent extras or from a location fix; move parses both and falls back to
	 * getHere if either is blank or not a number.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * Holds the last geocoder results; the result dialog looks up the tapped row by its index in
	 * this list.
	 */
	private List<Address> lstAddr;
	
	/**
	 * Stays null until getMyPlace runs from onMapReady, and getHere and onMapClick both
	 * dereference it.
	 */
	private LocationManager locationManager = null;

	
	/**
	 * Used only when cPos is first built, so it sets the zoom of the first camera position.
	 */
	private float firstZoom = 18f;		//ズームレベル
	private float searchedZoom = 18f;	//ズームレベル
	private float firstTilt = 0f; 		//手前の傾斜
	private float firstBearing = 0f; 		//視線の方向
	
	/**
	 * Pre-filled into the search dialog so that the previous query reappears.
	 */
	private String lastKeyword = "";
	
    /**
     * Set only when a marker is placed; the apply menu item returns it, and shows a toast while it
     * is null.
     */
    private LatLng nowPoint = null;
    
    /**
     * Only a permission result with this code is acted on in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 1000;
	
    private boolean gpsEnabled = false;
    private boolean npEnabled = false;
    

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		
		startUp();

		setPending();

		// setContentView has to come before findViews and setMap, since both look up views and the
		// map fragment in this layout.
		setContentView( R.layout.map );
		
		// The extras must be read before setMap, because onMapReady calls move, which uses
		// latitude and longitude.
		getIntentInfo();
		findViews();
		setBroadcast();
		
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_map));
		
		setMap();

	}
	
	/**
	 * Google Mapの設定
	 */
	private void setMap()
	{
		// getSupportFragmentManager() を使う事! getFragmentManagerではない
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called back later; until then mMap is null, so nothing before that point
		// touches the map.
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * インテントから
	 */
	private void getIntentInfo()
	{
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// With no extras, latitude and longitude stay null, and move falls back to getHere.
		if ( bundle == null )
		{

			return;
		}
		
		latitude = bundle.getString("LATITUDE");	//緯度
		longitude = bundle.getString("LONGITUDE");	//経度
	}

	
	private void findViews()
	{
		mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mapHelpLay = (LinearLayout) findViewById(R.id.map_help_lay);
		
		//ヘルプ表示
		View mapHelpBt = findViewById(R.id.map_help_bt);
		mapHelpBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				MapActivity.this.showHelp();
			}
		});
		
		// mapHelpState starts false, so this call makes the help overlay visible when the screen
		// opens.
		showHelp();
		
		//ヘルプ非表示
		mapHelpLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mapHelpLay.setVisibility(View.GONE);
				mapHelpState = false;
			}
		});
		
		View search = findViewById(R.id.map_search_bt);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MapActivity.this.showSearchDialog();
			}
		});
		
	}
	
	
	/**
	 * 地図ヘルプ表示切替
	 */
	private void showHelp()
	{
		if( mapHelpState )
		{
			mapHelpLay.setVisibility(View.GONE);
			mapHelpState = false;
		}
		else
		{
			mapHelpLay.setVisibility(View.VISIBLE);
			mapHelpState = true;
		}
	}
	
	
	@Override
	public void onMapClick(LatLng point)
	{
		// Hides the progress overlay that getHere shows, and stops location updates so that a
		// later fix cannot pull the camera away from the tapped point.
		findViewById(R.id.prog_lay).setVisibility(View.GONE);
		
		locationManager.removeUpdates(this);
		
		// Called with anime false and isMyplace true, so the camera animates to the point and a
		// marker is placed there.
		setPoint(point, false, true);
		
	}
	
	/**
	 * ポイントをセット
	 * @param isMyplace マイプレイスかどうか。<br>true マイプレイス<br>false それ以外
	 */
	private void setPoint(LatLng point, boolean anime, boolean isMyplace)
	{
		if(mMarker != null)
		{
			mMarker.remove();
		}
		
		// The first point shown fixes cPos; a non-animated move keeps its zoom and goes to the
		// point asked for.
		if(cPos == null)
		{
			cPos = new CameraPosition(point, firstZoom, firstTilt, firstBearing);
		}
		
		// Animated moves keep the current zoom. Only a call with both flags false uses moveCamera
		// with cPos.zoom; for example, the first call from move jumps straight to the point at
		// zoom 18.
		if(anime)
		{
			mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
		}
		else
		{
			if(isMyplace)
			{
				mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
			}
			else
			{
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, cPos.zoom, firstTilt, firstBearing)));
			}
		}
		
		// Saved as two separate strings; getHere reads it back by splitting on the '-' between
		// the two values.
		CommonPrefs.setMapLastPosition(String.valueOf(point.latitude), String.valueOf(point.longitude));	//マップ最終位置を設定
		
		// Only marker placements set nowPoint; a position that move shows only centres the camera
		// and cannot be applied until the user taps the map or picks a result.
		if(isMyplace)
		{
			MarkerOptions mOption = new MarkerOptions();
			mOption.position(point);
			
			mMarker = mMap.addMarker(mOption);
			
			// The listener is set again on every placement. Returning false leaves the map's
			// default marker-click behaviour in place along with the dialog.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker)
				{
					showPointDialog(marker.getPosition());
					
					return false;
				}
			});
			
			showToastCenter( R.string.info_tap_pin );
			
			this.nowPoint = point;
		}
	}
	
	/**
	 * 位置の確定
	 */
	private void showPointDialog(final LatLng point)
	{
		// A tap while the confirmation is already showing does nothing.
		if ( aDialog != null && aDialog.isShowing() )
		{
			return;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder( this );
		ad.setTitle( getString(R.string.dialog_title_confirm) );
		ad.setMessage( getString( R.string.google_map_confirm ) );
		ad.setNegativeButton( getString( R.string.close) , new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		} );
		
		ad.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The dialog is dismissed before returnData finishes the activity.
				aDialog.dismiss();
				
				returnData(point);
			}
		});

		aDialog = ad.create();

		aDialog.show();		
	}
	
	
	/**
	 * データを返却する
	 * @param point 位置情報
	 */
	private void returnData(LatLng point)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Uses the same LATITUDE and LONGITUDE keys that getIntentInfo reads, with the values
		// written as strings.
		bundle.putString("LATITUDE", String.valueOf(point.latitude));
		bundle.putString("LONGITUDE",  String.valueOf(point.longitude));
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);		
		finish();
	}
	
	
	/**
	 * ロケーションを検索する
	 * 
	 */
	private void searchLoaction(String keyword)
	{
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		
		try 
		{
			// Asks for at most 10 matches. The call blocks the calling thread, and an empty or
			// null result shows no dialog at all.
			lstAddr = gc.getFromLocationName(keyword,10);
			if(lstAddr != null && lstAddr.size() > 0 )
			{
				String[] lst = new String[lstAddr.size()];
				
				for(int i = 0; i < lstAddr.size(); i++ )
				{
					// Row i shows the feature name of lstAddr entry i, so the index in the click
					// handler maps straight back to its address.
					lst[i] = lstAddr.get(i).getFeatureName();
				}
				
				showResultDialog( lst );
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 検索結果を一覧表示
	 */
	private void showResultDialog( String[] items ) 
	{
		final AlertDialog.Builder ad = new AlertDialog.Builder( this );
		ad.setTitle( getString( R.string.map_keyword_result ) );
	    ad.setItems( items, new DialogInterface.OnClickListener() 
	    { 
		    @Override 
		    public void onClick(DialogInterface dialog, int which) 
		    { 
		    	// Picking a row animates the camera to that address and places the marker there.
		    	setPoint( new LatLng( lstAddr.get(which).getLatitude(), lstAddr.get(which).getLongitude() ), true, true );
	        } 
	    });
		ad.setNegativeButton( getString( R.string.close), 
			new DialogInterface.OnClickListener() 
			{ 
			    @Override 
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    } 
			}); 
		
		ad.create().show();
	}
	
	
	/**
	 * 位置情報を移動する
	 */
	private void move()
	{
		// Both strings must be non-blank. A value such as "abc" throws while parsing and also
		// falls back to getHere.
		if(!TextUtil.stringIsNullOrBlank(latitude) && !TextUtil.stringIsNullOrBlank(longitude))
		{
			try
			{
				double lat =  Double.parseDouble(latitude);
				double lon =  Double.parseDouble(longitude);
				
				setPoint(new LatLng(lat, lon), false, false);
			}
			catch(Exception e)
			{
				getHere();
			}
		}
		else
		{
			getHere();
		}
	}
	
	
	private void getHere()
	{
		String lastPosition = CommonPrefs.getMapLastPosition();
		
		if(!TextUtil.stringIsNullOrBlank(lastPosition))
		{
			// Split only on a '-' that follows a digit, so the sign of a negative value stays
			// with that value.
			String[] tmp = lastPosition.split("(?<=\\d)-");
			try
			{
				setPoint(new LatLng(Double.valueOf(tmp[0]),Double.valueOf(tmp[1])), false, false);
				
				firstZoom = 18f;
				
				return;
			}
			catch(Exception e)
			{
				// Clears the saved position when it cannot be parsed, then falls through to the
				// location lookup.
				CommonPrefs.setMapLastPosition("", "");
			}
		}
		
		//最終位置情報がないかセットできない場合、現在の位置情報に移行
		findViewById(R.id.prog_lay).setVisibility(View.VISIBLE);
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		
		// With enabledOnly set to true, this returns an enabled provider chosen against the
		// coarse, low-power criteria, or null when none is enabled.
		String provider = locationManager.getBestProvider( criteria, true );

		if(provider != null)
		{
			try
			{
				// A minimum time of 0 and a minimum distance of 0 ask for the first fix as soon as
				// possible; onLocationChanged removes the updates after that fix.
				locationManager.requestLocationUpdates( provider, 0, 0, this );
			}
			catch (SecurityException e)
			{
				findViewById(R.id.prog_lay).setVisibility(View.GONE);
			}
		}
		else
		{
			showToast(R.string.gps_check);
		}
	}
	
	
	/**
	 * 東京駅へ移動
	 */
	private void goTokyo()
	{		
		latitude = "35.681298";
		longitude = "139.766247";
		
		move();
	}
	

	@Override
    public void onMapReady(GoogleMap googleMap)
    {
		mMap = googleMap;
		mMap.setOnMapClickListener(this);
		// The my-location layer is turned on only when either location permission is already
		// granted.
		if( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED)
		{
			mMap.setMyLocationEnabled( true );
		}
		
		getMyPlace();
	}

	
	private void getMyPlace()
	{
		Log.d( "debug", "locationStart()" );

		// LocationManager インスタンス生成
		locationManager = (LocationManager) getSystemService( LOCATION_SERVICE );

		// With GPS off, the settings screen opens and the given, saved or current position is
		// still shown.
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
		{
			Intent settingsIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
			startActivity( settingsIntent );
			move();
		}
		else
		{
			move();
		}

		// Without permission, a request for updates 1000 ms and 50 m apart is tried and quietly
		// fails until a grant.
		if( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED)
		{
			// The grant for this request arrives in onRequestPermissionsResult, which turns on the
			// my-location layer and runs getMyPlace again.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);		
			
			try
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long)1000,(float) 50, this);
			}
			catch (SecurityException e)
			{
			}
			
			if ( Build.VERSION.SDK_INT >= 23 ) 
			{
				this.requestPermissions(new String[] {
			            android.Manifest.permission.ACCESS_FINE_LOCATION,
			            android.Manifest.permission.ACCESS_COARSE_LOCATION
			    }, 77);
		    }
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
		// Only the first result of the REQUEST_PERMISSION request is checked, so any other request
		// code or a denial is ignored.
		if(requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		{	
	        // ユーザーが許可したとき
			
			Log.d( "debug", "checkSelfPermission true" );
	        
	        mMap.setMyLocationEnabled( true );
	        getMyPlace();
	    }
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		findViewById(R.id.prog_lay).setVisibility(View.GONE);
		
		Log.d( "debug", "onLocationChanged" );	
		
		// The fix replaces the stored coordinates, and move then centres on them without a marker,
		// which also saves them as the last map position.
		latitude = String.valueOf( location.getLatitude() );
		longitude = String.valueOf( location.getLongitude() );
		
		// Removing the updates here means at most one fix is handled for each request.
		locationManager.removeUpdates( this );
		
		move();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{		
		// Status changes are only logged and change no state.
		switch( status )
		{
			case LocationProvider.AVAILABLE:
				Log.d( "debug", "LocationProvider.AVAILABLE" );
				break;
				
			case LocationProvider.OUT_OF_SERVICE:
				Log.d( "debug", "LocationProvider.OUT_OF_SERVICE" );
				break;
				
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.d( "debug", "LocationProvider.TEMPORARILY_UNAVAILABLE" );
				break;
		}	
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	
	/**
	 * 地名検索ダイアログ表示
	 */
	private void showSearchDialog()
	{
		if(lsDialog != null && lsDialog.isShowing())
		{
			return;
		}
		
		// The shared listener field receives the selection, and lastKeyword restores the previous
		// query.
		lsDialog = new LocationSearchDialog(MapActivity.this, listener, lastKeyword);
		lsDialog.show();		
	}
	
	private LocationSearchDialog.LocationSelectListener listener = new LocationSearchDialog.LocationSelectListener() {
		
		@Override
		public void selected(Address address, String keyword)
		{
			// The chosen keyword is remembered for the next dialog, and the address is shown with
			// a marker.
			lastKeyword = keyword;
			setPoint(new LatLng(address.getLatitude(), address.getLongitude()), true, true);
			
		}
	};
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			
			// Home first leaves search mode; only outside it does home finish, without setting a
			// result.
			if(searchFlg)
			{
				searchFlg = false;
				invalidateOptionsMenu();
			}
			else
			{
				finish();
			}
			break;
		case R.id.menu_apply:
			if(nowPoint != null)
			{
				returnData(nowPoint);
			}
			else
			{
				showToast(R.string.put_pin);
			}

			break;	

		}
		
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if(searchFlg)
		{
			// Search mode uses the menu with the keyword field and voice button; otherwise the
			// plain map menu is used.
			getMenuInflater().inflate( R.menu.menu_map_view, menu );
			
			MenuItem menuItem = menu.findItem( R.id.url_item );
			
			View view = menuItem.getActionView();
			
			mEditText = (EditText) view.findViewById( R.id.search_keyword_et );

			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the search action with non-blank text runs the geocoder; every editor
					// action is consumed by returning true.
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
						String text = v.getText().toString();
								
						if (!TextUtil.stringIsNullOrBlank(text))
	                    {
							searchLoaction(text);
							closeKeyboard( mEditText);
	                    }
                    }
					
					return true;
				}
			});
			
			ImageButton btn = (ImageButton) view.findViewById( R.id.voice_bt );
			btn.setOnClickListener( new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					SmartPlateApp.sendGAEvent(MapActivity.this, getString(R.string.cat_bookmark), getString(R.string.act_mic), getString(R.string.lbl_menu_search_bookmark_mic), 1l);					
					speak();
				}
			} );
			
			// Gives the keyword field focus as soon as the search menu is built.
			mEditText.requestFocus();
			
		}
		else
		{
			getMenuInflater().inflate( R.menu.menu_map, menu );
		}
		
		return true;
	}
	
	
	/**
	 * 音声認識を起動
	 */
	private void speak()
	{
		// 音声認識のIntentを作成
		try 
		{
			Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
			intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
			intent.putExtra( RecognizerIntent.EXTRA_PROMPT, getString( R.string.search_voice_speak ) );
			// The recognised phrases come back in onActivityResult under ACTIVITY_SPEAK.
			this.startActivityForResult( intent, ACTIVITY_SPEAK );
		} 
		catch ( ActivityNotFoundException e )
		{
			showToast( R.string.error_reco );
		}
	}
	
	
   @Override
   public void onActivityResult( int requestCode, int resultCode, Intent intent )
   {
	   if ( requestCode == ACTIVITY_SPEAK && resultCode == RESULT_OK )
	   {
		   // 結果から，認識した音声を取り出す
		   ArrayList<String> voiceResults = intent.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );

		   // The candidate phrases are offered in a dialog, and the chosen one is searched.
		   showVoiceResult( voiceResults );  
	   }
	   else if(requestCode == REQ_CODE_MAP && resultCode == RESULT_OK)
	   {
		   Bundle bundle = intent.getExtras();
			
			Intent mapIntent = new Intent();
			
			Bundle mapBundle = new Bundle();
			// Passes the ID and URL straight through to this activity's caller, then finishes.
			mapBundle.putString("ID", bundle.getString("ID"));
			mapBundle.putString("URL", bundle.getString("URL"));
			
			mapIntent.putExtras(mapBundle);

			setResult(RESULT_OK, mapIntent);		
			finish();
	   }
	   
	   // The superclass sees every result, including the ones handled above.
	   super.onActivityResult( requestCode, resultCode, intent );
   }
   
   
   private void showVoiceResult(List<String> items)
   {
		if ( vrDialog != null && vrDialog.isShowing() )
		{
			return;
		}
		
		VoiceResultDialog.ItemSelectListener listener = new VoiceResultDialog.ItemSelectListener() {
			
			@Override
			public void itemSelect(String keyword)
			{
				// The chosen phrase is shown in the keyword field and runs the same search as
				// typed text.
				mEditText.setText(keyword);
				
				vrDialog.dismiss();
				
				searchLoaction(keyword);
				closeKeyboard( mEditText);
			}
		};
		
		vrDialog = new VoiceResultDialog( MapActivity.this, items, listener );
		vrDialog.show();
   }
   

	@Override
	public void onBackPressed()
	{
		// Back behaves like home: it leaves search mode first and otherwise finishes without a
		// result.
		if(searchFlg)
		{
			searchFlg = false;
			invalidateOptionsMenu();
		}
		else
		{
			finish();
		}
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		
		// When fromHistoryCheck returns true, the NFC dispatch and the clearing of the temporary
		// read data are both skipped.
		if(fromHistoryCheck())
		{
			return;
		}
		
		if(mNfcAdapter != null)
		{
			// NFC foreground dispatch is enabled while this screen is resumed, using the pending
			// intent and filters held by the base activity.
			mNfcAdapter.enableForegroundDispatch( this, mNfcPendingIntent, mWriteTagFilters, mTechLists );			
		}
		
		
		// Any pending read data is cleared together with its UID.
		if(!"".equals(TempData.readData))
		{			
			TempData.readData = ""; //一時的に読み取ったデータを格納する変数
			
			TempData.readUid = "";	//一時的に読み取ったUIDを格納する変数
		}
	}

	@Override
	public void onDestroy()
	{
		// The null check covers a destroy that happens before onMapReady has created the manager.
		if(locationManager != null)
		{
			locationManager.removeUpdates( this );
		}
		super.onDestroy();
	}
}
