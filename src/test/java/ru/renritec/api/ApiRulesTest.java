/*
 * Tests request URL building, the Volley transport, JSON processing, PlayerTimer and QosManager
 * against the stub servers. processor and listener turn each outcome into a short string in heard,
 * so a test can compare everything that arrived as one list.
 */
package ru.renritec.api;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.renritec.api.models.Command;
import ru.renritec.api.models.Request;
import ru.renritec.api.process.FallibleResponseListener;
import ru.renritec.api.process.JsonProcessor;
import ru.renritec.api.process.Processor;
import ru.renritec.api.process.ResponseListener;
import ru.renritec.api.transport.VolleyTransport;
import ru.renritec.utils.PlayerTimer;
import ru.renritec.utils.QosManager;
import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the API layer, the timer and the QoS line, against the Renritec replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    /** What reached the processor or the listener, in order. */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Records status code and command name, or a failure for the command; the listener is never
     * called.
     */
    private final Processor processor = new Processor() {
        public void process(Request request, int statusCode, String response, ResponseListener listener) {
            heard.add(statusCode + " " + request.command.name);
        }

        public void processFailure(Request request, ResponseListener listener) {
            heard.add("failure " + request.command.name);
        }
    };

    /**
     * Records failures passed to the caller's listener rather than to the processor.
     */
    private final FallibleResponseListener listener = () -> heard.add("request failure");

    @Before
    public void servers() throws Exception {
        // Starts the stub servers with the sample data before each test.
        Launcher.startServers(new File("stubs/data/sample.json"));
    }

    @Test
    public void requestBuildsItsUrl() {
        Request options = new Request(Api.Constants.PLAY_OPTIONS);
        // PLAY_OPTIONS needs a URL parameter, so building its URL without one throws.
        try {
            options.getParametrizedUrl();
            fail();
        } catch (RuntimeException expected) {
        }
        options.setUrlParameter("v1");
        options.addParam("referer", "http://a b/");
        // The parameter becomes a path segment, sqr4374_compat=1 comes first, and the referer is
        // encoded with %20 for the space.
        assertEquals(Api.Constants.RENRITEC_URL + "api/play/options/v1/?sqr4374_compat=1&referer=http%3A%2F%2Fa%20b%2F",
                options.getParametrizedUrl());
        options.setUrl("http://127.0.0.1/x");
        // setUrl replaces the base and drops the compat parameter, but keeps added params.
        assertEquals("http://127.0.0.1/x?referer=http%3A%2F%2Fa%20b%2F", options.getParametrizedUrl());
        Request login = new Request(Api.Constants.LOGIN);
        login.addParam("user", "u");
        // LOGIN's params do not appear in its URL.
        assertEquals(Api.Constants.RENRITEC_URL + "api/accounts/token_auth/", login.getParametrizedUrl());
    }

    @Test
    public void transportSendsTokensAndRoutesEachAnswer() throws Exception {
        VolleyTransport transport = new VolleyTransport();
        Request visitor = new Request(Api.Constants.VISITOR);
        // VISITOR without a token is refused before anything is sent.
        try {
            transport.sendRequest(visitor, processor, listener);
            fail();
        } catch (RuntimeException expected) {
        }
        visitor.setToken("abc");
        transport.sendRequest(visitor, processor, listener);
        assertEquals("Token abc", visitor.getHeaders().get("Authorization"));
        // The tokened visitor request ends in processFailure, recorded as "failure visitor".
        assertTrue(Launcher.await(() -> heard.size() == 1));

        Request track = new Request(Api.Constants.TRACK_INFO);
        track.setUrlParameter("a1b2c3d4e5f60001");
        Request blocked = new Request(Api.Constants.PLAY_OPTIONS);
        blocked.setUrlParameter("b10c4ed000000001");
        // With 404 allowed, the blocked video's 404 goes to process instead of processFailure.
        blocked.addAllowedStatusCode(404);
        Request offline = new Request(Api.Constants.VIDEO_STREAMS);
        // Port 1 is expected to refuse the connection; that failure reaches the listener as
        // "request failure".
        offline.setUrl("http://127.0.0.1:1/");
        Request cancelled = new Request(Api.Constants.VIDEO);
        cancelled.setUrlParameter("a1b2c3d4e5f60001");
        // A command with id 200, cancelled below by cancel(200) just like VIDEO by its id.
        Request cancelledAbove127 = new Request(new Command(200, "above_127", Command.Method.GET, Command.Type.PUBLIC,
                Api.Constants.TRACK_INFO.url, true));
        cancelledAbove127.setUrlParameter("a1b2c3d4e5f60001");
        for (Request request : new Request[] {track, blocked, offline, cancelled, cancelledAbove127}) {
            transport.sendRequest(request, processor, listener);
        }
        // The two cancelled requests add nothing, so four entries are expected in all.
        transport.cancel(Api.Constants.VIDEO.id);
        transport.cancel(200);
        assertTrue(Launcher.await(() -> heard.size() == 4));
        // The wait and idle give a late answer from a cancelled request time to show before the
        // exact check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted because answers arrive in no fixed order.
        heard.sort(null);
        assertEquals(List.of("200 track_info", "404 play_options", "failure visitor", "request failure"), heard);
    }

    private static String[] qosLine(String ending) throws InterruptedException {
        assertTrue(Launcher.await(() -> Launcher.renritec.qosLines.stream().anyMatch(line -> line.endsWith(ending))));
        // Limit -1 keeps a trailing empty field. A line ending in "|" then splits into seven
        // parts: A, CID, PID, MID, N, TS and "".
        return Launcher.renritec.qosLines.stream().filter(line -> line.endsWith(ending)).findFirst().get().split("\\|", -1);
    }

    @Test
    public void jsonProcessorFailsOnBadBodiesAndParseErrors() {
        JsonProcessor throwing = new JsonProcessor() {
            @Override
            public void process(Request request, int statusCode, JSONObject json, ResponseListener listener) throws JSONException {
                heard.add("parsed");
                json.getString("missing");
            }

            public void processFailure(Request request, ResponseListener listener) {
                heard.add("failure");
            }
        };
        // A body that is not JSON goes to processFailure without calling process. The null request
        // and listener are never read by these overrides.
        throwing.process(null, 200, "not json", null);
        // Valid JSON reaches process; the JSONException it throws is turned into processFailure,
        // giving failure, parsed, failure.
        throwing.process(null, 200, "{}", null);
        assertEquals(List.of("failure", "parsed", "failure"), heard);
    }

    @Test
    public void timerTicksUntilStoppedOrOnce() {
        int[] ticks = {0};
        PlayerTimer timer = new PlayerTimer(100, () -> ticks[0]++);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        // A 100 ms period over 350 ms of looper time gives ticks at 100, 200 and 300.
        assertEquals(3, ticks[0]);
        timer.stop();
        // After stop, a single-tick start adds exactly one more tick, making 4.
        timer.startForSingleTick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(4, ticks[0]);
    }

    @Test
    public void qosLineCountsMoviesAndPackagesAndKeepsItsClient() throws Exception {
        QosManager first = new QosManager(RuntimeEnvironment.getApplication());
        QosManager second = new QosManager(RuntimeEnvironment.getApplication());
        // nextMovie on the first manager raises its MID to 1. The second manager stays at 0.
        first.nextMovie();
        first.send(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2"));
        first.send();
        second.send(List.of(new BasicNameValuePair("c", "3")));
        String[] a = qosLine("|a:1|b:2");
        String[] b = qosLine("|");
        String[] c = qosLine("|c:3");
        // The CID field is the same for both managers, while each has its own PID.
        assertEquals(a[1], c[1]);
        assertNotEquals(a[2], c[2]);
        // Fields are A, CID, PID, MID, N, TS, then the pairs. Index 5, the TS, is not compared.
        assertEquals(List.of("MID:1", "N:1", "a:1", "b:2"), List.of(a[3], a[4], a[6], a[7]));
        assertEquals(7, b.length);
        // N counts the sends of one manager: 1 for the first send, 2 for the empty send.
        assertEquals(List.of("MID:1", "N:2"), List.of(b[3], b[4]));
        assertEquals(List.of("MID:0", "N:1", "c:3"), List.of(c[3], c[4], c[6]));
    }
}
