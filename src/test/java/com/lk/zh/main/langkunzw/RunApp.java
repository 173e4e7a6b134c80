/*
 * Boots the app's launcher activity, or the one named by app.activity, inside Robolectric at a
 * fixed 360x640dp xhdpi configuration and runs its main looper. It then prints an indented outline
 * of the visible view tree and renders the decor view into a PNG file. When ServerSetting.PROPERTY
 * is unset or empty, it starts a StandInServer and publishes that server's url() through the
 * property. The finally block stops that server and clears the property again, so a value the
 * caller supplied is left untouched.
 */
package com.lk.zh.main.langkunzw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.utils.ServerSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import standin.server.StandInServer;

/**
 * The start (not a test): does the host's part. It starts the stand-in server from stubs/, points the
 * setting langkunzw.server at it (unless given), starts the launcher activity under Robolectric, prints
 * the screen's view tree and writes it as a PNG (-Dapp.screen, default target/app.png).
 * Run it with: mvn -B test -Dtest=RunApp  (-Dapp.activity=fully.qualified.Name for another screen)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // Stays null when a server address was supplied; the finally block uses that null to skip
        // stopping anything.
        StandInServer server = null;
        String configured = System.getProperty(ServerSetting.PROPERTY);
        if (configured == null || configured.isEmpty()) {
            server = StandInServer.start(0);
            System.setProperty(ServerSetting.PROPERTY, server.url());
        }
        System.out.println("== server " + System.getProperty(ServerSetting.PROPERTY));
        try {
            String name = System.getProperty("app.activity");
            if (name == null || name.isEmpty()) {
                // Resolves the entry screen as a home screen would: a MAIN/LAUNCHER intent
                // restricted to this application's package.
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
                // Takes the first match; if no launcher activity is declared, the list is empty,
                // get(0) throws and nothing is drawn.
                name = found.get(0).activityInfo.name;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // setup() runs create, start, post-create, resume and visible, and idleMainLooper then
            // runs work posted during those callbacks, so the sizes below are laid out.
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            ShadowLooper.idleMainLooper();

            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            dump(root, "");
            // createBitmap rejects a zero width or height, so a decor view that was never laid out
            // makes this throw instead of writing an empty image.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile keeps getParentFile non-null even for a bare file name such as
            // app.png.
            File out = new File(System.getProperty("app.screen", "target/app.png")).getAbsoluteFile();
            // The mkdirs result is ignored, so a parent that cannot be created surfaces as the
            // FileOutputStream exception.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("== screen written to " + out);
        } finally {
            // Only a server started by this run is stopped, and only then is the property cleared.
            if (server != null) {
                server.stop();
                System.clearProperty(ServerSetting.PROPERTY);
            }
        }
    }

    /**
     * Prints one line per visible view: indent, simple class name, resource entry name or hex id,
     * any non-empty text in quotes, then left,top and width x height relative to the parent; each
     * level of children is indented two more spaces.
     */
    private static void dump(View v, String indent) {
        // Returning here skips the whole subtree of an INVISIBLE or GONE view, because its
        // children are never visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw
            // Resources.NotFoundException, which is a RuntimeException, so the raw id is shown in
            // hex instead; for example, id 1 prints as #0x1.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
