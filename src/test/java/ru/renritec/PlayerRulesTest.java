/*
 * Checks the rules of the RenritecPlayer fragment inside a bare Activity fed by the stub servers.
 * Before each test, host starts the sample data and adds a fresh fragment with commitNow, so its
 * view and media player exist at once. It also attaches a Probe that both commands the player and
 * records every state. Tests inject completion, preparation and error callbacks through the shadow
 * MediaPlayer returned by media(), and wait for asynchronous transitions with reaches. overlay
 * reads the lock view to check which error message is shown.
 */
package ru.renritec;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.models.RenritecPlayerErrorType;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.plugins.error.RenritecLockPlugin;
import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.renritec.models.RenritecPlayerState.*;

/** Rules of RenritecPlayer, hosted in an activity and fed by the Renritec replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Used only by the test that swaps in data without usable streams.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * host, fragment and probe are all rebuilt before each test.
     */
    private ActivityController<Activity> host;
    private RenritecPlayer fragment;
    private Probe probe;

    @Before
    public void host() throws Exception {
        Launcher.startServers(new File("stubs/data/sample.json"));
        host = Robolectric.buildActivity(Activity.class).setup();
        fragment = new RenritecPlayer();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        probe = Probe.attach(fragment);
    }

    /**
     * Reaches the MediaPlayer inside the fragment's view; this relies on commitNow in host having
     * created that view.
     */
    private ShadowMediaPlayer media() {
        return shadowOf(((RenritecPlayerView) fragment.getView()).getMediaPlayer());
    }

    private boolean reaches(RenritecPlayerState state) throws InterruptedException {
        // Returns await's result, so callers wrap it in assertTrue.
        return Launcher.await(() -> probe.player.getPlayerState() == state);
    }

    private void play(String videoHash) throws InterruptedException {
        // changeVideo's result is ignored here; the wait for PlayingState is the check.
        probe.player.changeVideo(videoHash, probe);
        probe.player.play(probe);
        assertTrue(reaches(PlayingState));
    }

    @Test
    public void stateChangesFollowTheMediaPlayer() throws Exception {
        // A completion before any video is loaded leaves the player uninitialized.
        media().invokeCompletionListener();
        assertEquals(UninitializedState, probe.player.getPlayerState());

        probe.player.changeVideo("a1b2c3d4e5f60001", probe);
        probe.player.play(probe);
        // Auto-play is set at once, while playing starts only after asynchronous loading.
        assertTrue(probe.player.isAutoPlay());
        assertFalse(probe.player.isPlaying());
        assertTrue(reaches(PlayingState));

        // Error code -38 with extra 0 is treated as an end, not a failure: no error is set and the
        // state is FinishedState.
        media().invokeErrorListener(-38, 0);
        assertNull(probe.player.getError());
        assertEquals(FinishedState, probe.player.getPlayerState());
        // A repeated prepared callback adds no states. The last three are Finished, Ready,
        // Playing; a second Ready and Playing would have made them Playing, Ready, Playing.
        media().invokePreparedListener();
        media().invokePreparedListener();
        assertEquals(Arrays.asList(FinishedState, ReadyState, PlayingState), probe.states.subList(probe.states.size() - 3, probe.states.size()));
        assertFalse(probe.states.contains(ErrorState));
        // A server-died error does record ErrorState and a PLAYER_ERROR.
        media().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(probe.states.contains(ErrorState));
        assertEquals(RenritecPlayerErrorType.PLAYER_ERROR, probe.player.getError().type);
    }

    @Test
    public void aSeekWhileSeekingIsAppliedOnSeekComplete() throws Exception {
        play("a1b2c3d4e5f60001");
        // Each seek on the shadow now takes 100 ms, so the second seek arrives while the first is
        // running.
        media().setSeekDelay(100);
        probe.player.seek(10_000, probe);
        probe.player.seek(20_000, probe);
        assertEquals(SeekingState, probe.player.getPlayerState());
        // After 500 ms of looper time the queued target is applied. Playback resumes at or past 20
        // 000 rather than at 10 000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PlayingState, probe.player.getPlayerState());
        assertTrue(probe.player.getCurrentTime() >= 20_000);
    }

    @Test
    public void lifecycleSameVideoAndQualityRules() throws Exception {
        probe.player.changeVideo("a1b2c3d4e5f60001", probe);
        probe.player.play(probe);
        // paused while the video loads: it is prepared in the background but starts only on resume
        host.pause();
        assertTrue(Launcher.await(() -> probe.states.contains(ReadyState)));
        assertFalse(probe.player.isPlaying());
        host.resume();
        assertTrue(probe.player.isPlaying());
        host.pause();
        assertFalse(probe.player.isPlaying());
        host.resume();
        assertTrue(probe.player.isPlaying());

        // The same hash in upper case counts as the same video, so nothing is reloaded and the
        // state stays PlayingState.
        assertFalse(probe.player.changeVideo("A1B2C3D4E5F60001", probe));
        assertEquals(PlayingState, probe.player.getPlayerState());

        // Changing quality restarts playback; with the sample data, index 5 selects hq.mp4.
        probe.player.changeQuality(5, probe);
        assertTrue(Launcher.await(() -> probe.player.isPlaying()));
        assertEquals(DataSource.toDataSource(Launcher.renritec.baseUrl() + "stream/a1b2c3d4e5f60001/hq.mp4"), media().getDataSource());
        int[] heardTime = {0};
        // Registered after playback began, it must still hear time updates once the looper
        // advances.
        probe.player.addListener(new RenritecPlayerListenerHelper() {
            @Override
            public void changeCurrentTime(int currentTime) {
                heardTime[0] = currentTime;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(heardTime[0] > 0);
        RenritecPlayer next = new RenritecPlayer();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, next).commitNow();
        // A new fragment in the same host starts with index 5, so the chosen quality is saved.
        assertEquals(5, Probe.attach(next).player.getQualityIndex());
    }

    @Test
    public void aLockedPlayerAsksItsHolder() throws Exception {
        // A second Probe on the same fragment acts as the lock holder. Both need views, since
        // view-related calls use them.
        Probe holder = Probe.attach(fragment);
        holder.view = new View(host.get());
        probe.view = new View(host.get());
        // While the holder refuses, any other plugin's lock, play and bring-to-top requests fail,
        // but the holder's own succeed.
        holder.agrees = false;
        assertTrue(holder.player.lock(holder));
        assertFalse(probe.player.lock(probe));
        assertFalse(probe.player.play(probe));
        assertFalse(probe.player.viewBringToTop(probe));
        assertTrue(holder.player.viewBringToTop(holder));
        holder.agrees = true;
        // Once the holder agrees, the other plugin can pause, come to the top and take the lock.
        assertTrue(probe.player.pause(probe));
        assertTrue(probe.player.viewBringToTop(probe));
        assertTrue(probe.player.lock(probe));
    }

    @Test
    public void eachListenerHearsAnEventOnceAndAThrowingOneIsDropped() throws Exception {
        int[] calls = {0};
        RenritecPlayerListenerHelper thrower = new RenritecPlayerListenerHelper() {
            @Override
            public void changePlayerState(RenritecPlayerState state) {
                calls[0]++;
                throw new IllegalStateException();
            }
        };
        // Probe.attach already registered probe, so adding it again is refused.
        assertFalse(probe.player.addListener(probe));
        probe.player.addListener(thrower);
        probe.player.changeVideo("a1b2c3d4e5f60001", probe);
        // probe still hears LoadingContextState after the thrower fails on the same event.
        assertEquals(Arrays.asList(LoadingContextState), probe.states);
        assertEquals(1, calls[0]);
        // false shows the thrower was removed after it threw, so it hears no more events.
        assertFalse(probe.player.removeListener(thrower));
    }

    private String overlay() {
        RenritecPlayerView view = (RenritecPlayerView) fragment.getView();
        View lock = view.getChildAt(view.getChildCount() - 1);
        // null means no visible overlay; otherwise the visible lock view's text.
        return lock.getVisibility() == View.VISIBLE ? shadowOf(lock).innerText() : null;
    }

    private void fail(int what, int extra, String message) {
        // Lets pending looper work, such as a retry, settle before the next error is injected.
        shadowOf(Looper.getMainLooper()).idle();
        media().invokeErrorListener(what, extra);
        assertEquals(message, overlay());
    }

    @Test
    public void lockPluginShowsEachErrorAndRetriesTheFirstDownloadError() throws Exception {
        play("a1b2c3d4e5f60001");
        // The first IO error of a video is retried without an overlay, and playback resumes.
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, null);
        assertTrue(Launcher.await(() -> probe.player.isPlaying()));
        // A second IO error on the same video shows the download error.
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, "Video download error");
        // A new video clears the overlay and restores the retry, as the next IO error shows.
        probe.player.changeVideo("a1b2c3d4e5f60002", probe);
        assertNull(overlay());
        probe.player.play(probe);
        assertTrue(reaches(PlayingState));
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, null);
        // Each later error maps to its message. A `what` of 200 with extra 0 falls back to the
        // general playback error.
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT, "Video download timeout");
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "Video format unsupported");
        fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED, "Video playback error");
        fail(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0, "Video decode error");
        fail(200, 0, "Video playback error");
    }

    @Test
    public void lockPluginTakesAVideoChangeBeforeItsViewExists() {
        List<IRenritecPlayerListener> listeners = new ArrayList<IRenritecPlayerListener>();
        // Every call on this proxy stores its first argument as a listener. listeners.get(0)
        // therefore assumes activate's first call on the player is the one that registers the
        // plugin.
        IRenritecPlayer player = (IRenritecPlayer) Proxy.newProxyInstance(IRenritecPlayer.class.getClassLoader(),
                new Class<?>[] {IRenritecPlayer.class}, (proxy, method, args) -> listeners.add((IRenritecPlayerListener) args[0]));
        new RenritecLockPlugin().activate(player);
        // Fires a video change before the plugin ever built its view; the test passes if this does
        // not throw.
        listeners.get(0).changeVideo();
    }

    @Test
    @Config(qualifiers = "de")
    public void contextErrorsShowTheBlockMessageOrALoadingError() throws Exception {
        probe.player.changeVideo("b10c4ed000000001", probe);
        assertTrue(reaches(ErrorState));
        // The blocked video fails while loading its context, with the region-block message.
        assertEquals(RenritecPlayerErrorType.CONTEXT_ERROR, probe.player.getError().type);
        assertEquals("This video is not available in your region", overlay());
        // A video that fails to load gets the general context loading error instead.
        probe.player.changeVideo("0000000000000000", probe);
        assertTrue(reaches(ErrorState));
        assertEquals("Context loading error", overlay());

        File streamless = folder.newFile();
        // Single-quoted JSON with two videos: one has an empty streams list and one has no streams
        // key. Both must end in the playback error.
        Files.write(streamless.toPath(), ("{'videos':{'5e0000000000000a':{'track_id':'1','thumbnail_url':'t','streams':[]},"
                + "'5e0000000000000b':{'track_id':'2','thumbnail_url':'t'}}}").getBytes("UTF-8"));
        // Restarting the servers mid-test swaps the data under the same fragment.
        Launcher.startServers(streamless);
        for (String video : new String[] {"5e0000000000000a", "5e0000000000000b"}) {
            probe.player.changeVideo(video, probe);
            assertTrue(reaches(ErrorState));
            assertEquals("Video playback error", overlay());
        }
    }

    @Test
    public void yastHearsOfEachVideoOnceAndAgainAfterAFinish() throws Exception {
        // Cleared because the stub server and its list are shared by all tests.
        Launcher.renritec.yastTrackIds.clear();
        play("a1b2c3d4e5f60001");
        // A pause and play of the same video adds no report.
        probe.player.pause(probe);
        probe.player.play(probe);
        // STREAM_LENGTH is in milliseconds: dividing by 1000 and adding one second runs the looper
        // past the stream's end, even when the division truncates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Launcher.STREAM_LENGTH / 1000 + 1));
        assertEquals(FinishedState, probe.player.getPlayerState());
        // Playing again after FinishedState counts as a new start and is reported again.
        probe.player.play(probe);
        play("a1b2c3d4e5f60002");
        assertTrue(Launcher.await(() -> Launcher.renritec.yastTrackIds.size() >= 3));
        // The real-time pause lets a late extra report show before the exact list is compared.
        Thread.sleep(300);
        assertEquals(Arrays.asList("5001", "5001", "5002"), Launcher.renritec.yastTrackIds);
    }
}
