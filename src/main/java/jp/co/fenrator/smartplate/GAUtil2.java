/*
 * Application subclass holding lazily built Google Analytics trackers. The static helpers reach
 * this instance through the context's application object and send a screen view or an event
 * through the APP_TRACKER. getTracker is synchronized and caches one Tracker per enum key in
 * mTrackers, so each is created only once.
 */
package jp.co.fenrator.smartplate;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Googleアナリティクス用のヘルパークラス
 */
public class GAUtil2 extends Application {

  public static void sendGAScreen(Context cxt, String screenName) {
      // Requires the running Application to be a GAUtil2; otherwise this cast throws
      // ClassCastException.
      GAUtil2 application = (GAUtil2) cxt.getApplicationContext();
      Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
      tracker.setScreenName(screenName);
      tracker.send(new HitBuilders.AppViewBuilder().build());
  }
  
  public static void sendGAEvent(Context cxt, String category, String action, String label, long value) {
      // An empty label is sent as "-"; a null label throws NullPointerException here.
      if (!(label.length() > 0)) {
          label = "-";
      }
      GAUtil2 application = (GAUtil2) cxt.getApplicationContext();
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
          // APP_TRACKER and GLOBAL_TRACKER use the same XML config but are cached under separate
          // keys, so they are distinct Tracker objects.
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
