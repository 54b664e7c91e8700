/*
 * Starts the application under Robolectric and checks that MyApp is the application and its
 * database session exists. It then checks that MainActivity shows its catalog and my-skins
 * buttons. Finally it draws the window's decor view into a bitmap and writes it as a PNG under
 * target/start. Native graphics mode makes the saved image hold actually rendered pixels.
 */
package com.norlavik.hdskinseditorforminecraftpe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start command (README): MyApp and MainActivity come up, and the main screen is saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void appStartsOnItsMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertNotNull(MyApp.getDaoSession());
        // setup runs create, start, resume and visible, which attaches the views to a window;
        // isShown needs that.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.main_button_catalog).isShown());
        assertTrue(activity.findViewById(R.id.main_button_my_skins).isShown());

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if setup had left the width or
        // height at zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start/main_screen.png").getAbsoluteFile();
        // The relative path is resolved against the test process's working directory, and any
        // missing folders are created.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + file);
    }
}
