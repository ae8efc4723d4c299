/*
 * Unit checks, under Robolectric without the host, for the parts the screens build on: reply
 * parsing for ApiResponse, ListResponse and VersionResponse, the parameters requests send, the
 * sender queue's return codes, MessageRouter's choice of handler, TimerThread's repeating and
 * one-off timers, and the aspect-ratio, MD5 and JSON helpers. Handler-based checks post to the
 * main looper and move Robolectric's clocks by hand, so each result is read only after the loopers
 * have been idled.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xf.grid.screen.net.NetTask;
import com.xf.grid.screen.net.SendQueueThread;
import com.xf.grid.screen.net.model.RequestParam;
import com.xf.grid.screen.net.model.request.DeviceRequest;
import com.xf.grid.screen.net.model.request.LocationRequest;
import com.xf.grid.screen.net.model.request.PagedRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;
import com.xf.grid.screen.net.model.response.ListResponse;
import com.xf.grid.screen.net.model.response.VersionResponse;
import com.xf.grid.screen.service.MessageRouter;
import com.xf.grid.screen.service.ResponseDispatcher;
import com.xf.grid.screen.service.TimerThread;
import com.xf.grid.screen.util.AspectRatioUtils;
import com.xf.grid.screen.util.JsonUtils;
import com.xf.grid.screen.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The rules that the screens rest on: replies, requests, routing, timers and the small helpers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void apiResponseReadsStatusMessageAndData() throws Exception {
        ApiResponse object = new ApiResponse();
        // A status 100 reply with an object in data returns that object, and status and msg are
        // copied into the fields.
        JSONObject data = (JSONObject) object.parseResponse("{\"status\":100,\"msg\":\"ok\",\"data\":{\"k\":1}}");
        assertEquals(100, object.status);
        assertEquals("ok", object.message);
        assertEquals(1, data.getInt("k"));

        // An array in data comes back wrapped in an object under the key list, so [1,2] gives a
        // list of length 2. With no data at all, the result is null.
        JSONObject list = (JSONObject) new ApiResponse().parseResponse("{\"status\":100,\"data\":[1,2]}");
        assertEquals(2, list.getJSONArray("list").length());
        assertNull(new ApiResponse().parseResponse("{\"status\":100}"));

        ApiResponse failure = new ApiResponse();
        // A status other than 100 yields null even with data present, while status and message
        // still hold the reply's values.
        assertNull(failure.parseResponse("{\"status\":107,\"msg\":\"unbound\",\"data\":{}}"));
        assertEquals(107, failure.status);
        assertEquals("unbound", failure.message);

        ApiResponse bad = new ApiResponse();
        // Text that is not JSON yields null and sets status to 10.
        assertNull(bad.parseResponse("<html>"));
        assertEquals(10, bad.status);
    }

    @Test
    public void listResponseKeepsThePicturesOfASuccessOnly() {
        ListResponse list = new ListResponse();
        // Each element of the data array becomes one item in order, and index holds its position,
        // so the second element gets index 1. The first element's width 2 and height 3 give the
        // product 6 checked below.
        list.parseResponse("{\"status\":100,\"data\":[{\"hdPicUrl\":\"a\",\"bigPicUrl\":\"b\",\"width\":2,"
                + "\"height\":3,\"advertise\":true},{\"hdPicUrl\":\"c\",\"promotionUrl\":\"p\"}]}");
        assertEquals(2, list.items.size());
        assertEquals("b", list.items.get(0).bigPicUrl);
        assertEquals(6, list.items.get(0).width * list.items.get(0).height);
        assertTrue(list.items.get(0).advertise);
        assertEquals(1, list.items.get(1).index);
        assertEquals("p", list.items.get(1).promotionUrl);

        ListResponse failure = new ListResponse();
        // A failed status keeps its code but leaves items empty, and so does a success whose data
        // is an object rather than an array.
        failure.parseResponse("{\"status\":121,\"msg\":\"none\"}");
        assertEquals(121, failure.status);
        assertTrue(failure.items.isEmpty());
        ListResponse bad = new ListResponse();
        bad.parseResponse("{\"status\":100,\"data\":{}}");
        assertTrue(bad.items.isEmpty());
    }

    @Test
    public void versionResponseReadsTheVersionAndTheDispatcherComparesIt() {
        VersionResponse version = new VersionResponse();
        version.parseResponse("{\"status\":100,\"data\":{\"versionCode\":2,\"versionName\":\"2.0\",\"downloadUrl\":\"u\"}}");
        assertEquals("2.0", version.versionName);
        assertEquals("u", version.downloadUrl);
        // With versionCode 2 the dispatcher sets forceUpdate. Lowering the same object to 1 and
        // dispatching again leaves it false, so the flag is worked out again on each dispatch
        // rather than only ever set.
        assertTrue(dispatchVersion(version).forceUpdate);

        version.versionCode = 1;
        assertFalse(dispatchVersion(version).forceUpdate);

        VersionResponse failure = new VersionResponse();
        failure.parseResponse("{\"status\":500,\"msg\":\"down\"}");
        // A failed reply leaves versionCode at 0, and dispatching it does not set forceUpdate.
        assertEquals(0, failure.versionCode);
        assertFalse(dispatchVersion(failure).forceUpdate);
    }

    /**
     * Wraps the reply in a NetTask with code 10002 and hands it to a new ResponseDispatcher. The
     * same object is returned so the caller can read the forceUpdate that handling wrote into it.
     */
    private static VersionResponse dispatchVersion(VersionResponse version) {
        NetTask task = new NetTask();
        task.code = 10002;
        task.result = version;
        new ResponseDispatcher().handleResponse(task);
        return version;
    }

    /**
     * Flattens a request's parameter set into name and value. If two parameters shared a name, the
     * one iterated later would replace the earlier.
     */
    private static Map<String, Object> params(Set<RequestParam> set) {
        Map<String, Object> map = new HashMap<>();
        for (RequestParam param : set) {
            map.put(param.name, param.value);
        }
        return map;
    }

    @Test
    public void requestsLeaveOutNullsAndAddATimestamp() {
        // A fresh PagedRequest sends pageNum as the string 0, leaves out the unset deviceId
        // entirely instead of sending null, and adds a timestamp as a Long.
        PagedRequest page = new PagedRequest();
        Map<String, Object> paged = params(page.getParams());
        assertEquals("0", paged.get("pageNum"));
        assertFalse(paged.containsKey("deviceId"));
        assertTrue(paged.get("timestamp") instanceof Long);

        LocationRequest location = new LocationRequest();
        location.deviceId = "d";
        Map<String, Object> located = params(location.getParams());
        // The unset primitive longitude is still sent, as the double 0.0, while addr, left null,
        // is absent.
        assertEquals(0.0, located.get("longitude"));
        assertEquals("d", located.get("deviceId"));
        assertFalse(located.containsKey("addr"));

        DeviceRequest device = new DeviceRequest();
        device.crashLog = "boom";
        Map<String, Object> reported = params(device.getParams());
        // crashLog goes out under the name crash, and platform is the string 0.
        assertEquals("boom", reported.get("crash"));
        assertEquals("0", reported.get("platform"));
    }

    @Test
    public void theSenderRefusesNothingAndAnyTaskWhileClosedButTakesOneRightAfterItsStart() {
        SendQueueThread sender = new SendQueueThread();
        // enqueue answers -100 for null and -101 for a task on a sender that was never started.
        assertEquals(-100, sender.enqueue(null));
        assertEquals(-101, sender.enqueue(new NetTask()));
        // Open from the start on, whether or not its thread has run yet; tried a few times, since
        // it may have.
        for (int i = 0; i < 20; i++) {
            // Every round builds, starts, fills and stops its own sender, so no queue or thread
            // carries over between the twenty tries.
            SendQueueThread started = new SendQueueThread();
            started.start();
            assertTrue(started.enqueue(new NetTask()) >= 0);
            started.stop();
        }
    }

    /**
     * A main-looper handler that appends its name followed by the message's what; handler b
     * receiving what 1 records b1.
     */
    private static Handler recorder(List<String> into, String name) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into.add(name + msg.what);
            }
        };
    }

    @Test
    public void onlyTheNewestHandlerGetsAMessage() {
        List<String> got = new ArrayList<>();
        // getInstance returns one shared router, and every key registered here is removed again by
        // the last dispatch.
        MessageRouter router = MessageRouter.getInstance();
        // Trace: with a and b registered, message 1 goes to the newest, b. Registering key b again
        // with handler c replaces it, so 2 reaches c. Removing b leaves a for 3, and removing a
        // leaves no handler, so 4 is recorded nowhere.
        router.registerWithMode("a", recorder(got, "a"), false);
        router.registerWithMode("b", recorder(got, "b"), false);
        router.dispatch(Message.obtain(null, 1));
        router.registerWithMode("b", recorder(got, "c"), false);
        router.dispatch(Message.obtain(null, 2));
        router.unregister("b");
        router.dispatch(Message.obtain(null, 3));
        router.unregister("a");
        router.dispatch(Message.obtain(null, 4));
        assertEquals(List.of("b1", "c2", "a3"), got);
    }

    @Test
    public void timersFireOnceEachAndStopWhenCancelled() {
        // Started before any scheduling so that getLooper, used by advance, has a running looper
        // to return.
        TimerThread timers = new TimerThread("timers", 0);
        timers.start();
        List<String> got = new ArrayList<>();
        Handler handler = recorder(got, "");
        timers.scheduleRepeating(20009, handler);
        // The same repeating code scheduled twice, with a one-off beside it. Over 30 s the
        // repeating code records ten fires and the one-off one, so the second scheduleRepeating
        // adds no second timer.
        timers.scheduleRepeating(20009, handler);
        timers.scheduleOnce(20008, handler);
        advance(timers, 30000);
        assertEquals(10, got.stream().filter("20009"::equals).count());
        assertEquals(1, got.stream().filter("20008"::equals).count());

        // A one-off timer is forgotten once fired, so it can be set again.
        timers.scheduleOnce(20008, handler);
        // After cancelTimer, only the one-off scheduled again fires in the next 30 s, so
        // cancelling stops the repeating timer for good.
        timers.cancelTimer(20009);
        got.clear();
        advance(timers, 30000);
        assertEquals(List.of("20008"), got);
        timers.quit();
    }

    /**
     * Moves time in 500 ms steps. The main clock advances first, then the timer thread's looper
     * runs so that due timers send their messages, then the main looper is idled again so the
     * recorder handlers receive them within the same step.
     */
    private static void advance(TimerThread timers, long millis) {
        for (long time = 0; time < millis; time += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shadowOf(timers.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aspectRatiosAreListedOrPerSixteen() {
        // Listed ratios come back as fixed strings, and others are given per sixteen: 1000 by 500
        // is 1000 / 500 × 16 = 32.0, hence 32.0:16. A zero side gives 0:0.
        assertEquals("9:16", AspectRatioUtils.getAspectRatio(1080, 1920));
        assertEquals("16:9", AspectRatioUtils.getAspectRatio(1920, 1080));
        assertEquals("32.0:16", AspectRatioUtils.getAspectRatio(1000, 500));
        assertEquals("0:0", AspectRatioUtils.getAspectRatio(0, 500));
    }

    @Test
    public void md5AndJsonHelpers() throws Exception {
        // The well-known MD5 of abc in lower-case hex, and null input gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.toMd5Hex("abc"));
        assertNull(Md5Utils.toMd5Hex(null));
        JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":null}");
        // getOptStringOrNull returns the string for a present key, null for a JSON null, and the
        // empty string for a missing key.
        assertEquals("x", JsonUtils.getOptStringOrNull(json, "a"));
        assertNull(JsonUtils.getOptStringOrNull(json, "n"));
        assertEquals("", JsonUtils.getOptStringOrNull(json, "missing"));
    }
}
