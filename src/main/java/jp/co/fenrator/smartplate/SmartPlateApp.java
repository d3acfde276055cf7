/*
 * Application object that prepares shared state at start-up. It stores itself as the static
 * context behind getPreference and ensures a persisted device UUID. It then configures Universal
 * Image Loader, initialises ActiveAndroid, runs DBUpdate with version 12 and registers
 * AppLifecycleHandler. It also carries Google Analytics helpers that cache one Tracker per
 * TrackerName.
 */
package jp.co.fenrator.smartplate;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.database.DBUpdate;

/**
 * Application基底
 */
public class SmartPlateApp extends Application {
	
	/** 端末ユニークID */
	public static String UUID;
	
	/** APP用コンテキスト */
	private static Context context;

	/** DBバージョン */
	private int dbVersion = 12;

	/** デバッグモード */
	public static boolean DEBUG_MODE = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before init: getPreference reads this static field and would throw
		// NullPointerException while it is null.
		context = this;
		init();
		initImageLoader(getApplicationContext());
		ActiveAndroid.initialize(this);
		// DB更新
		DBUpdate.dbUpdate(dbVersion);
		// TODO: 本番では必ずfalse にする。
		SmartPlateApp.DEBUG_MODE = false;
		
		// アプリの起動・終了時Activityを登録する。
		registerActivityLifecycleCallbacks(new AppLifecycleHandler());
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here, before onCreate, lets classes from secondary dex files load
		// for any start-up code.
		MultiDex.install(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	    ActiveAndroid.dispose();
	}
	
	/**
	 * アプリ共通初期化
	 */
	public void init() {
		// SharedPreferenceの初期化
		SmartPlateApp.getPreference();
		
		// uuidの読み込み。なければ生成。
		UUID = CommonPrefs.getUUID();
		// A missing or empty saved UUID is replaced by a fresh one from AccountUtil and saved, so
		// later launches reuse the same value.
		if (UUID == null || "".equals(UUID)) {
			UUID = AccountUtil.getUUID();
			CommonPrefs.setUUID(UUID);
		}
	}

	/**
	 * アプリ共通のプリファレンス情報取得
	 * @return SharedPreferences
	 */
	public static SharedPreferences getPreference() {
		// Every caller shares the private preferences file app_prefs.
		return SmartPlateApp.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}
	
	/**
	 * Universal Image Loader共通初期化処理
	 * @param context
	 */
	static void initImageLoader(Context context) {
	// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). Disc cache names are MD5-derived
	// and only one size of each image is kept in memory. LIFO order loads the most recently
	// requested image first.
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
	// Initialize ImageLoader with configuration.
	ImageLoader.getInstance().init(config);
	}


	// ---- GA用ユーチリティメソッド

	/**
	 * 画面表示をGoogleアナリティクスに送信する
	 */
	  public static void sendGAScreen(Context cxt, String screenName) {
	      // Works only when the running Application is a SmartPlateApp; otherwise this cast throws
	      // ClassCastException.
	      SmartPlateApp application = (SmartPlateApp) cxt.getApplicationContext();
	      Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
	      tracker.setScreenName(screenName);
	      tracker.send(new HitBuilders.AppViewBuilder().build());
	  }
	  
	  public static void sendGAEvent(Context cxt, String category, String action, String label, long value) {
	      // Empty labels are sent as "-"; a null label throws here.
	      if (!(label.length() > 0)) {
	          label = "-";
	      }
	      SmartPlateApp application = (SmartPlateApp) cxt.getApplicationContext();
	      Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
	      tracker.send(new HitBuilders.EventBuilder().setCategory(category)
	         .setAction(action).setLabel(label).setValue(value).build());
	  }

	  private enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
	  }

	  HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	  private synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	      Tracker t = null;
	      if (trackerId == TrackerName.APP_TRACKER) {
	          // APP_TRACKER and GLOBAL_TRACKER share one XML config but get separate cached
	          // Tracker instances; every new tracker logs at VERBOSE and collects the advertising
	          // ID.
	          t = analytics.newTracker(R.xml.global_tracker);
	      } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	          t = analytics.newTracker(R.xml.global_tracker);
	      } else {
	          t = analytics.newTracker(R.xml.ecommerce_tracker);
	      }
	      t.enableAdvertisingIdCollection(true);
	      mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	  }
}
