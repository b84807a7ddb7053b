/*
 * Launches MainActivity, checks that the menu and each of its buttons are shown, then draws the
 * whole window into a bitmap and writes it out as a PNG.
 */
package it.dt.rubamazzetto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host: CustomApplication and MainActivity under Robolectric, on the
 * main menu, whose screenshot it saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void showsTheMainMenu() throws Exception {
        // Runs TestSupport.resetProcess before launching, the same first step the other test
        // classes take.
        TestSupport.resetProcess();
        MainActivity activity = TestSupport.launch().get();
        assertTrue(activity.getApplication() instanceof CustomApplication);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        // Each of these buttons must be visible on screen and carry non-blank text.
        int[] buttons = {R.id.newGameMenuButton, R.id.multiplayerMenuButton, R.id.leaderboardMenuButton, R.id.profileMenuButton,
                R.id.settingsMenuButton, R.id.privacyMenuButton, R.id.privacyAdvertisementMenuButton};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().trim().isEmpty());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view after layout. ARGB_8888 keeps full colour, and
        // the native graphics mode set on the class makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates target/screenshots when it
        // is missing, and try-with-resources closes the stream even if compress fails.
        File file = new File("target/screenshots/main-menu.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu screenshot: " + file.getAbsolutePath());
    }
}
