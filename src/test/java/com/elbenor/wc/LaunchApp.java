package com.elbenor.wc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts" the app: resolves the manifest's launcher activity, runs it to RESUMED, follows the
 * screens it starts, prints the last one's view tree and writes target/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp   (not matched by surefire's default *Test pattern)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {
  /** Alternative entry point: java -cp ... com.elbenor.wc.LaunchApp */
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    System.out.println("Launcher intent: " + launch);
    Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity a = Robolectric.buildActivity(cls, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The splash only routes: follow the screens it starts (login on a fresh install).
    Intent next;
    while ((next = shadowOf(a).getNextStartedActivity()) != null) {
      System.out.println(a.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
      cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      a = Robolectric.buildActivity(cls, next).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
    }
    dump(a.getWindow().getDecorView(), "");
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (OutputStream out = new FileOutputStream("target/launch.png")) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/launch.png");
  }

  private static void dump(View v, String indent) {
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
