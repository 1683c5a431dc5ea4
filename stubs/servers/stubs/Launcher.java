package stubs;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.weltaza.aniday.MainActivity;
import com.weltaza.aniday.R;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.renritec.api.Api;
import ru.renritec.api.RenritecPlayerApi;
import ru.renritec.api.models.Command;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in: Robolectric plays Android's part. It starts the replacement servers on the data
 * file named by -Daniday.data (stubs/data/sample.json by default), points the app's settings at
 * them, starts MainActivity, the manifest's launcher, and logs what its grid shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Length in ms of every stream that the device stand-in (Robolectric's MediaPlayer) plays. */
    public static final int STREAM_LENGTH = 60_000;

    public static CatalogueServer catalogue;
    public static RenritecServer renritec;

    /**
     * Starts both replacements once a JVM, pointing the settings at them; later calls swap the data
     * file. Player requests still in flight from an earlier run are cancelled, so that their answers
     * reach no player of this run.
     */
    public static synchronized void startServers(File dataFile) throws IOException {
        if (catalogue == null) {
            catalogue = new CatalogueServer(dataFile);
            renritec = new RenritecServer(dataFile);
            System.setProperty("aniday.catalogue.url", catalogue.baseUrl() + "animePost.php");
            System.setProperty("renritec.url", renritec.baseUrl());
            System.setProperty("renritec.yast.url", renritec.baseUrl() + "yast/%s/viewed/");
            System.setProperty("renritec.qos.url", renritec.baseUrl() + "qos");
        }
        for (Command command : new Command[] {Api.Constants.PLAY_OPTIONS, Api.Constants.TRACK_INFO, Api.Constants.VIDEO_STREAMS}) {
            RenritecPlayerApi.getInstance().cancel(command);
        }
        catalogue.dataFile = dataFile;
        renritec.dataFile = dataFile;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(STREAM_LENGTH, 0));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void launch() throws Exception {
        startServers(new File(System.getProperty("aniday.data", "stubs/data/sample.json")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView);
            System.out.println("grid " + i + ": " + text.getText());
        }
    }
}
