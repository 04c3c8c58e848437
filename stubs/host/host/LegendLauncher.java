// The start of the app under Robolectric, its host here: `mvn -q test -Dtest=LegendLauncher`.
// It plays the host's part and no more: starts the Flickr stand-in and points the settings at it,
// launches MainActivity as the launcher intent would (which creates LegendApplication), runs the
// main looper until the engine data is installed, then saves a PNG of the screen under target/
// and prints its path and what the screen holds.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.legend.ui.activities.MainActivity;

import host.flickr.FlickrStandIn;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class LegendLauncher {

    @Test
    public void launch() throws Exception {
        File photos = new File("target/flickr-photos");
        photos.mkdirs();
        writePhoto(new File(photos, "sunset beach.jpg"), new Color(0xF57C00));
        writePhoto(new File(photos, "city night.jpg"), new Color(0x283593));
        FlickrStandIn flickr = new FlickrStandIn(photos);
        flickr.pointSettings();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            long deadline = System.currentTimeMillis() + 60_000;
            while (!SXAndroidBridge.isInstalled && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Lets the intro animations end before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/legend-main-screen.png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png);
            System.out.println("Engine data installed: " + SXAndroidBridge.isInstalled
                    + " at " + SXAndroidBridge.LIB_DATA_INSTALL_PATH);
            System.out.println("Legend text: " + ((TextView) activity.findViewById(R.id.etLegendText)).getText());
            System.out.println("Characters left: " + ((TextView) activity.findViewById(R.id.tvStatusText)).getText());
            System.out.println("Flickr stand-in: " + System.getProperty("legend.flickr.endpoint"));
        } finally {
            flickr.stop();
        }
    }

    private static void writePhoto(File file, Color color) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
        graphics.dispose();
        ImageIO.write(image, "jpg", file);
    }
}
