package com.dorsano.zcastle.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubs.HomeSeerStandIn;
import hubs.Hubs;
import hubs.VeraAccounts;
import hubs.VeraUnit;
import hubs.WinkStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, not a test (its name keeps it out of the test run): runs the app in its host,
 * Robolectric, as a user starts it. The hub stand-ins run on loopback, the demo account is added as the demo page
 * adds it, MainControlActivity is created, started and resumed, the main looper runs for a while so the screens
 * poll, and the text of each visible view is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  public static void main(String[] args) {
    // Set before JUnitCore builds the Robolectric runner, which reads this property when it sets
    // up its Android classes.
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    // The exit status is 0 only when start() passed, so a script can check it.
    System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    VeraUnit unit = VeraUnit.start();
    System.setProperty("zcastle.vera.authUrl", VeraAccounts.start("vera", "vera", unit).authUrl());
    System.setProperty("zcastle.wink.apiUrl", WinkStandIn.start().baseUrl());
    System.out.println("Stand-ins: Vera unit 127.0.0.1:" + unit.port() + ", Vera accounts "
        + System.getProperty("zcastle.vera.authUrl") + ", HomeSeer " + HomeSeerStandIn.start().baseUrl()
        + ", Wink " + System.getProperty("zcastle.wink.apiUrl"));

    // the demo account, added through the controller as DemoAccountFragment adds it
    new Hubs(null).addDemo();

    MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class).setup().get();
    // The condition never holds, so the looper runs for the full 10 seconds and the screens keep
    // polling.
    idle(() -> false, 10000L);
    print(activity.getWindow().getDecorView());
  }

  /** Runs the main looper until the condition holds or the time is up. */
  private static void idle(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
    // The condition is checked before each pass, so one that already holds returns at once;
    // otherwise the looper idles about every 50 ms until the deadline.
    for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50L);
    }
  }

  /** Prints the text of each visible view, in the order of the view tree. */
  private static void print(View view) {
    // Hidden views and empty texts print nothing; children of a hidden group are still visited,
    // but isShown is false for them too.
    if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      print(((ViewGroup) view).getChildAt(i));
    }
  }
}
