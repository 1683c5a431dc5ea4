/*
 * Tests the context models by feeding JSON answers straight into their onSuccess and onFailure
 * callbacks and asserting what each model then reports. PlayerContext is checked for when it tells
 * its listener, OptionsModelImp for how each HTTP status is read, and RenritecBlockDetails,
 * TrackInfoModelImp and RenritecBalancer for how they parse partial or malformed bodies. The
 * replacement servers are started before every test, but the assertions here rest only on the JSON
 * given by hand.
 */
package ru.renritec.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.renritec.models.context.OptionsModelImp;
import ru.renritec.models.context.PlayerContext;
import ru.renritec.models.context.RenritecBlockDetails;
import ru.renritec.models.context.TrackInfoModelImp;
import ru.renritec.models.video.RenritecBalancer;
import ru.renritec.models.video.RenritecVideoStream;
import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the context models, fed the JSON that the Renritec API answers. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * The advert array holds a complete "pre" record, a "mid" record lacking most keys, and a bare
     * number 7. optionsModelReadsEachStatus expects only "pre" to come back as a record.
     */
    private static final String OPTIONS = "{'id':'5001','thumbnail_url':'t.jpg','video_balancer':{'json':'b'},"
            + "'advert':[{'name':'pre','url_template':'u','start':0,'count':1,'delay':0,'only_fire':false,'xmltimeout':5,'adtimeout':3},"
            + "{'name':'mid','url_template':'u','start':0},7]}";
    /**
     * The number 5 sits between the two language objects, so blockDetailsStopAtAMalformedEntry
     * expects reading to stop there and keep only the "en" message.
     */
    private static final String DETAIL = "{'detail':{'url':'u','url_stat':'s','image':'i','languages':[{'lang':'en','title':'No'},5,{'lang':'ru','title':'Нет'}]}}";

    /**
     * Senders collected by every listener in a test. JUnit builds a new test instance per method,
     * so the list starts empty each time. Contexts in the same test share it, so counts add up: 1
     * after the first context, 3 after two more.
     */
    private final List<Object> told = new ArrayList<Object>();

    @Before
    public void servers() throws Exception {
        // startServers builds the servers only on its first call. Each later call cancels player
        // requests still in flight, so an earlier test's answers cannot reach this one.
        Launcher.startServers(new File("stubs/data/sample.json"));
    }

    @Test
    public void contextTellsThePlayerAfterBalancerAndTrackInfoOrOnABlock() throws Exception {
        // The listener ignores the data and records only who sent the notice.
        PlayerContext context = new PlayerContext((sender, data) -> told.add(sender));
        context.getOptions().onSuccess(200, new JSONObject(OPTIONS));
        context.getTrackinfo().onSuccess(200, new JSONObject("{}"));
        // Options and track info have both answered, yet no notice is expected until the balancer
        // answers as well.
        assertTrue(told.isEmpty());
        context.getOptions().getBalancer().onSuccess(200, new JSONObject("{'results':['a']}"));
        assertEquals(1, told.size());
        // the next video is asked for, then a track info answer still due for the last one arrives
        context.loadContext("");
        context.getTrackinfo().onSuccess(200, new JSONObject("{}"));
        // A second entry here would mean the stale track info answer counted toward the new video.
        assertEquals(1, told.size());

        PlayerContext blocked = new PlayerContext((sender, data) -> told.add(sender));
        // A 404 that carries a "detail" object is read as a block. The failure below ends blocked
        // as well, and each one is expected to notify once: 1 + 1 + 1 = 3.
        blocked.getOptions().onSuccess(404, new JSONObject(DETAIL));
        PlayerContext failed = new PlayerContext((sender, data) -> told.add(sender));
        failed.getOptions().onFailure();
        assertEquals(3, told.size());
        assertTrue(blocked.getOptions().isBlocked() && failed.getOptions().isBlocked());
    }

    @Test
    public void optionsModelReadsEachStatus() throws Exception {
        OptionsModelImp options = new OptionsModelImp(null, null);
        options.onSuccess(200, new JSONObject(OPTIONS));
        assertEquals("5001", options.getTrackId());
        assertFalse(options.isBlocked());
        assertTrue(options.getAdvertisement().getAdvertisementRecord("pre").isValid());
        assertNull(options.getAdvertisement().getAdvertisementRecord("mid"));
        // An empty name matches no record and is expected to give null, not "pre".
        assertNull(options.getAdvertisement().getAdvertisementRecord(""));

        // Reset between answers, so the 500 case is read from a fresh model. Its empty track id,
        // despite "5001" in the body, shows that the body is not read on that status.
        options.reset();
        options.onSuccess(404, new JSONObject(DETAIL));
        assertTrue(options.isBlocked());
        assertEquals("u", options.getBlockDetails().url);

        options.reset();
        options.onSuccess(500, new JSONObject(OPTIONS));
        assertTrue(options.isBlocked());
        // Blocked by status alone, with no details to show.
        assertNull(options.getBlockDetails());
        assertEquals("", options.getTrackId());
    }

    @Test
    public void blockDetailsStopAtAMalformedEntry() throws Exception {
        // Built from the inner "detail" object, not the wrapper that the 404 body carries.
        RenritecBlockDetails details = new RenritecBlockDetails(new JSONObject(DETAIL).getJSONObject("detail"));
        assertEquals(1, details.localizedMessages.size());
        assertEquals("No", details.localizedMessages.get(0).title);
        // "image" and "languages" are missing. The url is still expected to be empty although one
        // is given.
        RenritecBlockDetails partial = new RenritecBlockDetails(new JSONObject("{'url':'u','url_stat':'s'}"));
        assertEquals("", partial.url);
        assertTrue(partial.localizedMessages.isEmpty());
    }

    @Test
    public void trackInfoStopsAtTheFirstMissingKey() throws Exception {
        TrackInfoModelImp track = new TrackInfoModelImp(null, null);
        track.reset();
        // No author key follows "gpmd_puid1", so reading is expected to stop there. Tags come
        // before the gap and are kept. The id, title and duration after it stay at their defaults,
        // "" and 0, despite "v" and 9.
        track.onSuccess(200, new JSONObject("{'is_licensed':true,'gpmd_id':'g','gpmd_puid1':'p','tags':[{'id':1,'name':'x'}],"
                + "'id':'v','title':'T','duration':9}"));
        assertTrue(track.isLicensed());
        assertEquals("", track.getAuthorId());
        assertEquals(1, track.getTags().size());
        assertEquals("", track.getVideoId());
        assertEquals(0, track.getDuration());
    }

    @Test
    public void balancerMapsPositionsToQualities() throws Exception {
        // Built from the same kind of "video_balancer" object that the options answer carries.
        RenritecBalancer balancer = new RenritecBalancer(new JSONObject("{'json':'b'}"), null);
        balancer.onSuccess(200, new JSONObject("{'results':['0','1','2','3','4']}"));
        // A second answer with no "results" is expected to leave the five streams from the first
        // in place.
        balancer.onSuccess(200, new JSONObject("{}"));
        List<String> names = new ArrayList<String>();
        for (RenritecVideoStream stream : balancer.getVideoStreams()) {
            names.add(stream.quality.name + "=" + stream.url);
        }
        // Positions 0 to 3 map to LQ, MQ, HQ and HD. Position 4 falls to UNKNOWN.
        assertEquals(List.of("LQ=0", "MQ=1", "HQ=2", "HD=3", "UNKNOWN=4"), names);
    }
}
