/*
 * Serves one small PNG from a local HTTP server and downloads it into two views. After the second
 * download starts, that view is given a default drawable. The test then turns the main looper by
 * hand until the first view holds a bitmap. It checks that the second view keeps the default image
 * even though its download was also served.
 */
package com.orange.labs.fr.vode.vode.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageManagerTest {

    /** The downloaded image reaches its view on the main thread; a view reset to a default image in between keeps it. */
    @Test
    public void downloadSetsImageUnlessViewWasReset() throws Exception {
        // An 8×6 RGB image encoded as PNG with ImageIO, which runs on the desktop JVM.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // One count per request; the server answers every path with the same body.
        final CountDownLatch served = new CountDownLatch(2);
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                // Counted after close, so once await returns both responses have been written.
                served.countDown();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ImageManager.initialize(RuntimeEnvironment.getApplication(), "test", false);
        ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
        ImageView reset = new ImageView(RuntimeEnvironment.getApplication());
        ImageManager.getInstance().download(base + "/a.png", shown);
        ImageManager.getInstance().download(base + "/b.png", reset);
        // Set after the download of b.png was started, so the test expects this later default to
        // win over b's bitmap.
        ImageManager.getInstance().PickupDefaultImage(android.R.drawable.ic_delete, reset);

        // Fails if both requests are not served within ten seconds.
        assertTrue(served.await(10, TimeUnit.SECONDS));
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so that
        // posted tasks, such as setting the bitmap, run.
        for (int i = 0; i < 100 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200); // let the other answer reach the main looper too
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // getCreatedFromResId shows the drawable still comes from ic_delete.
        assertEquals(android.R.drawable.ic_delete, Shadows.shadowOf(reset.getDrawable()).getCreatedFromResId());
    }
}
