/*
 * Drives the main grid and the video screen through Robolectric against the stub servers that
 * Launcher starts, one test per user-visible job. The helpers build on each other. catalogue
 * writes a JSON data file and restarts the servers with it. pick starts MainActivity and clicks a
 * title in its grid. open starts AnimeVideo with the intent that click produced, and playing
 * attaches a Probe and waits for PlayingState. Tests that must look at the UI before background
 * work finishes route AsyncTask work into held and release it one task at a time with runHeld.
 */
package com.weltaza.aniday;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import ru.renritec.Probe;
import ru.renritec.RenritecPlayerView;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.plugins.error.ui.UILockView;
import ru.renritec.utils.QosManager;
import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, run against the replacement servers as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Gives each test fresh files for catalogue to write, so rewritten data never leaks into
     * another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by pick or directly by a test. grid reads its views, so grid may only run after one of
     * those has built the activity.
     */
    private ActivityController<MainActivity> main;

    /** Background work of the AsyncTasks started once a test holds them, waiting for runHeld. */
    private final List<Runnable> held = new ArrayList<Runnable>();

    /**
     * Runs the oldest held task on its own thread and joins it, so its background part is done
     * before the next line. Any follow-up it posts to the main looper still waits to run, which
     * lets a test check the UI in between. With nothing held, remove(0) throws
     * IndexOutOfBoundsException.
     */
    private void runHeld() throws InterruptedException {
        Thread worker = new Thread(held.remove(0));
        worker.start();
        worker.join();
    }

    @Before
    public void sampleData() throws Exception {
        // Every test starts from the sample data; tests that call catalogue restart the servers
        // with their own file.
        Launcher.startServers(new File("stubs/data/sample.json"));
    }

    /** A data file whose catalogue holds one episode a title, in the order given, dateTime 1, 2, … */
    private File catalogue(File file, String... titles) throws Exception {
        // For titles "Alpha", "Beta", "Alpha" this yields videoUrl v0, v1, v2, series Episode 0 to
        // 2 and dateTime 1 to 3. The comma is skipped before the first entry. Titles go in
        // unescaped, so they must hold no double quotes or backslashes.
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            entries.append(i == 0 ? "" : ",").append(String.format("{\"title\":\"%s\",\"imageUrl\":\"i\",\"indexPermanent\":1,"
                    + "\"videoUrl\":\"v%d\",\"series\":\"Episode %d\",\"dateTime\":%d}", titles[i], i, i, i + 1));
        }
        // The file is overwritten in place, so a test can pass the same file again to grow the
        // catalogue and restart the servers on it.
        Files.write(file.toPath(), ("{\"catalogue\":[" + entries + "],\"videos\":{}}").getBytes("UTF-8"));
        Launcher.startServers(file);
        return file;
    }

    private List<String> grid(int cells) throws Exception {
        GridView grid = main.get().findViewById(R.id.gridView);
        // Waits until the adapter exists and holds exactly `cells` items; the assertion fails if
        // await gives up first.
        assertTrue(Launcher.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells));
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < cells; i++) {
            // A null convertView makes the adapter build a fresh cell, so each check sees that
            // cell's own image and title.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertTrue(((ImageView) cell.findViewById(R.id.imageView)).getDrawable() != null);
            titles.add(((TextView) cell.findViewById(R.id.textView)).getText().toString());
        }
        return titles;
    }

    /**
     * Builds a new MainActivity, replacing main, and clicks the cell whose title matches. cells
     * must equal the number of distinct titles in the current data, or grid never returns.
     */
    private Intent pick(String title, int cells) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = main.get().findViewById(R.id.gridView);
        // The position comes from grid's title list, so the click follows the adapter's own order.
        grid.performItemClick(null, grid(cells).indexOf(title), 0);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private AnimeVideo open(String title, int cells) throws Exception {
        // setup drives the activity through its start-up lifecycle before the test looks at it.
        return Robolectric.buildActivity(AnimeVideo.class, pick(title, cells)).setup().get();
    }

    private static Spinner episodes(AnimeVideo video) {
        // The episode spinner is the action view of the options menu item, so it exists only once
        // the menu has been built.
        return (Spinner) shadowOf(video).getOptionsMenu().findItem(R.id.menu_spinner).getActionView();
    }

    private Probe playing(AnimeVideo video) throws Exception {
        // Probe.attach registers the probe as a plugin and a listener of the activity's player
        // fragment before the wait begins.
        Probe probe = Probe.attach(video.player);
        assertTrue(Launcher.await(() -> probe.player.getPlayerState() == RenritecPlayerState.PlayingState));
        return probe;
    }

    @Test
    public void refreshStoresTheCatalogueAndLaterAsksOnlyForNewerEntries() throws Exception {
        // The first load runs normally: two titles are fetched, shown and stored.
        File data = catalogue(folder.newFile(), "Alpha", "Beta");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("Alpha", "Beta"), grid(2));
        // Rewrites the same file with a third, newer entry and restarts the servers on it.
        catalogue(data, "Alpha", "Beta", "Gamma");
        // Installed only now, so only the refresh started by the resume below is held, not the
        // initial load.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The resume queues the refresh; runHeld would throw if nothing had been held.
        main.pause().resume();
        runHeld();
        // The shown grid keeps its list until the refresh hands over the new one on the UI thread
        assertEquals(2, ((GridView) main.get().findViewById(R.id.gridView)).getAdapter().getCount());
        // grid lets the queued UI-thread hand-over run, after which all three titles show.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), grid(3));
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE. Three rows after storing two and then
        // refreshing means Alpha and Beta were not stored a second time, which would have made
        // five.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.get().getDatabasePath("database").getPath(), null, 0);
        assertEquals(3, db.query("Data", null, null, null, null, null, null).getCount());
    }

    @Test
    public void gridShowsEachTitleOnceAndItOpensAllItsEpisodes() throws Exception {
        // Alpha appears at catalogue indexes 0 and 2, so the grid merges it into two cells.
        catalogue(folder.newFile(), "Alpha", "Beta", "Alpha");
        AnimeVideo video = open("Alpha", 2);
        // main is the activity that pick built, so this checks the grid that the click came from.
        assertEquals(Arrays.asList("Alpha", "Beta"), grid(2));
        assertEquals("Alpha", video.getIntent().getStringExtra("title"));
        // The episode lists fill in asynchronously, so the test waits for both before comparing.
        assertTrue(Launcher.await(() -> video.url.size() == 2));
        // v0 and v2 are catalogue's values for indexes 0 and 2, the two Alpha entries.
        assertEquals(Arrays.asList("v0", "v2"), video.url);
        assertEquals(Arrays.asList("Episode 0", "Episode 2"), video.series);
    }

    @Test
    public void episodeMenuListsTheEpisodesAndPlaysThePickedOne() throws Exception {
        // pick runs before the executor is replaced, so the grid loads normally and only
        // AnimeVideo's episode read is held.
        Intent intent = pick("Sky Harbor", 3);
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AnimeVideo video = Robolectric.buildActivity(AnimeVideo.class, intent).setup().get();
        // As on a phone, the menu is built before the episodes are read
        assertEquals(0, episodes(video).getCount());
        // Releases the episode read; playing then waits for the default episode to start.
        runHeld();
        Probe probe = playing(video);
        Spinner spinner = episodes(video);
        assertEquals(3, spinner.getCount());
        // The third of the three episodes is selected by default, and the player's video hash
        // matches it.
        assertEquals("Episode 3", spinner.getSelectedItem());
        assertEquals("a1b2c3d4e5f60003", probe.player.getVideoHash());
        // Calls the selection listener directly with position 0, as a user's pick would, and
        // playback then switches to the first episode's hash.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        assertTrue(Launcher.await(() -> probe.player.isPlaying() && probe.player.getVideoHash().equals("a1b2c3d4e5f60001")));
    }

    @Test
    public void playbackStartsTheStreamOfTheSavedQuality() throws Exception {
        AnimeVideo video = open("Iron Garden", 3);
        // Saves quality index 1 in the player's preferences after a first open.
        video.getSharedPreferences("RenritecPlayer", 0).edit().putInt("selected_quality", 1).commit();
        // A second activity built from the same intent reads the saved index when its player
        // starts.
        video = Robolectric.buildActivity(AnimeVideo.class, video.getIntent()).setup().get();
        Probe probe = playing(video);
        RenritecPlayerView view = (RenritecPlayerView) video.player.getView();
        // With the sample data, index 1 leads to the mq.mp4 stream of this video.
        assertEquals(DataSource.toDataSource(Launcher.renritec.baseUrl() + "stream/a1b2c3d4e5f60102/mq.mp4"),
                shadowOf(view.getMediaPlayer()).getDataSource());
        assertTrue(probe.player.isPlaying());
    }

    @Test
    public void playPauseButtonSwapsItsIcon() throws Exception {
        AnimeVideo video = open("Sky Harbor", 3);
        Probe probe = playing(video);
        video.play.performClick();
        assertFalse(probe.player.isPlaying());
        // getCreatedFromResId tells which system drawable the button now shows.
        assertEquals(android.R.drawable.ic_media_play, shadowOf(video.play.getDrawable()).getCreatedFromResId());
        video.play.performClick();
        assertTrue(probe.player.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(video.play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksWhenDragged() throws Exception {
        AnimeVideo video = open("Sky Harbor", 3);
        Probe probe = playing(video);
        // The bar's maximum is the stub stream's length, in the same unit as getCurrentTime.
        assertEquals(Launcher.STREAM_LENGTH, video.seekBar.getMax());
        // Advances the looper clock 3 s so the progress updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(probe.player.getCurrentTime(), video.seekBar.getProgress());
        // At least 2000 after 3 s of looper time, which leaves room for the update interval.
        assertTrue(video.seekBar.getProgress() >= 2000);
        // Replays a drag as start tracking, move to 40 000 and stop tracking; the seek is applied
        // when tracking stops.
        video.plugin.onStartTrackingTouch(video.seekBar);
        video.seekBar.setProgress(40_000);
        video.plugin.onStopTrackingTouch(video.seekBar);
        // Lets the seek posted on release finish before the time is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40_000, probe.player.getCurrentTime());
    }

    @Test
    public void controlsHideFiveSecondsAfterTheLastTouch() throws Exception {
        AnimeVideo video = open("Sky Harbor", 3);
        // Real sleeps because the hide delay is measured here in wall time. The touch after 3 s
        // restarts the count.
        Thread.sleep(3000);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // At 6 s from opening but only 3 s since the touch, the controls are still shown. A count
        // from opening would have hidden them after 5 s.
        assertEquals(View.VISIBLE, video.layoutSeek.getVisibility());
        assertTrue(Launcher.await(() -> video.layoutSeek.getVisibility() == View.INVISIBLE));
        assertFalse(video.getActionBar().isShowing());
        // A new touch brings back both the seek layout and the action bar within one second of
        // looper time.
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, video.layoutSeek.getVisibility());
        assertTrue(video.getActionBar().isShowing());
    }

    @Test
    public void adBannerIsAddedToItsLayout() throws Exception {
        AnimeVideo video = open("Sky Harbor", 3);
        // The ad banner is expected as the first child of the admob layout.
        assertTrue(((android.widget.LinearLayout) video.findViewById(R.id.admob)).getChildAt(0) instanceof AdView);
    }

    @Test
    @Config(qualifiers = "ru")
    public void blockedVideoShowsItsMessageInTheDeviceLanguage() throws Exception {
        AnimeVideo video = open("Paper Moon", 3);
        // Attached directly rather than through playing, which would wait for a PlayingState this
        // video never reaches.
        Probe probe = Probe.attach(video.player);
        assertTrue(Launcher.await(() -> probe.player.getPlayerState() == RenritecPlayerState.ErrorState));
        RenritecPlayerView view = (RenritecPlayerView) video.player.getView();
        // The lock view is the player view's last child, laid over the video.
        UILockView lock = (UILockView) view.getChildAt(view.getChildCount() - 1);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Under the ru qualifier the block message is expected in Russian.
        assertTrue(shadowOf(lock).innerText().contains("Это видео недоступно в вашем регионе"));
    }

    @Test
    public void firstPlayOfAVideoIsReportedToYastOnce() throws Exception {
        // yastTrackIds belongs to a shared stub server, so reports from earlier tests are cleared
        // first.
        Launcher.renritec.yastTrackIds.clear();
        AnimeVideo video = open("Sky Harbor", 3);
        playing(video);
        // A pause and a second play must not be reported again.
        video.play.performClick();
        video.play.performClick();
        assertTrue(Launcher.await(() -> Launcher.renritec.yastTrackIds.size() > 0));
        // The real-time pause gives a late duplicate report time to arrive before the exact list
        // is compared.
        Thread.sleep(500);
        assertEquals(Arrays.asList("5003"), Launcher.renritec.yastTrackIds);
    }

    @Test
    public void qosLineReachesTheQosUrl() throws Exception {
        // Takes the shared instance built from the application context.
        QosManager qos = QosManager.getInstance(RuntimeEnvironment.getApplication());
        qos.send(new BasicNameValuePair("event", "start"), new BasicNameValuePair("bitrate", "800"));
        assertTrue(Launcher.await(() -> Launcher.renritec.qosLines.stream().anyMatch(line -> line.endsWith("|event:start|bitrate:800"))));
        // Takes the newest line, so it assumes no other line was sent after this one. The pattern
        // expects A:ANDR, CID and PID of 36 hex digits and hyphens, MID and N digits, and a
        // five-digit TS.
        assertTrue(Launcher.renritec.qosLines.get(Launcher.renritec.qosLines.size() - 1).matches("A:ANDR\\|CID:[-0-9a-f]{36}\\|PID:[-0-9a-f]{36}\\|MID:\\d+\\|N:\\d+\\|TS:\\d{5}\\|event:start\\|bitrate:800"));
    }
}
