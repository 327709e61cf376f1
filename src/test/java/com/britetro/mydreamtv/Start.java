package com.britetro.mydreamtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.britetro.mydreamtv.activities.MainActivity;
import com.britetro.mydreamtv.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.IptvStub;

/**
 * The start command (README): runs the app under Robolectric against the stub from stubs/, from
 * SplashScreen as the launcher starts it, signs in as demo/demo and writes a PNG of each screen it
 * reaches to target/.
 * <pre>mvn -B -o -q test-compile exec:java -Dexec.mainClass=com.britetro.mydreamtv.Start -Dexec.classpathScope=test</pre>
 */
public final class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            IptvStub stub = TestSupport.stub();
            System.out.println("IPTV panel and back end (stub): " + stub.base());
            SplashScreen splash = TestSupport.launch().get();
            shot(splash, "start-1-signin.png");
            TestSupport.submit(splash, stub.base(), TestSupport.USER, TestSupport.PASS);
            if (!TestSupport.waitFor(splash::isFinishing, 30000)) throw new AssertionError("sign-in did not finish");
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("signed in as " + TestSupport.USER + ", started " + next.getComponent().getShortClassName());
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TestSupport.waitFor(() -> false, 500);
            shot(home, "start-2-home.png");
        }

        private static void shot(Activity a, String name) throws Exception {
            View root = a.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", name);
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screen " + a.getClass().getSimpleName() + ": " + out.getPath());
        }
    }
}
