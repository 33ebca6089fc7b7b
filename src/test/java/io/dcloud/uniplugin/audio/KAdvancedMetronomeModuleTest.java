/*
 * Covers the metronome module and its beep generator in four areas. These are beat playback with
 * accent, volume and vibration; tempo and beat-mode rules; repeated starts; and release before
 * audio loading. Scripts resume the activity, call the module, wait real or idle time, and read
 * back callback, audioTrack and vibrator lines. getStatus answers are read from the second-to-last
 * output line because release or stopMetronome is the final call. The last test builds the
 * generator directly and drives the host's looper with idle.
 */
package io.dcloud.uniplugin.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class KAdvancedMetronomeModuleTest {
    /**
     * Opening of a module call step; each use appends the method name and its args.
     */
    private static final String M = "{\"call\":\"KAdvancedMetronomeModule.";

    @Test
    public void beatsPlayAccentThenNormalBeepAtSetVolumeAndVibrate() throws Exception {
        HostExample host = new HostExample();
        // At 300 bpm with two steps per beat, the 700 ms wait covers several beeps, and the
        // vibrator step prints whether vibration was triggered.
        host.run(JSON.parseArray("[{\"lifecycle\":\"onActivityResume\"},"
                + M + "setAudioMode\",\"args\":{\"useSound\":true,\"volume\":0.8}},{\"idle\":0},"
                + M + "startMetronome\",\"args\":{\"bpm\":300,\"stepsPerBeat\":2,\"useVibration\":true}},"
                + "{\"wait\":700},{\"vibrator\":true}," + M + "getStatus\",\"args\":{}}," + M + "release\",\"args\":{}}]"));
        List<JSONObject> answers = host.out.stream().filter(o -> "KAdvancedMetronomeModule.setAudioMode".equals(o.get("callback")))
                .map(o -> o.getJSONObject("data")).collect(Collectors.toList());
        // setAudioMode's own answer, then the load of the one generator that replaced resume's
        assertEquals(2, answers.size());
        assertFalse(answers.get(0).getBooleanValue("audioReady"));
        assertTrue(answers.get(answers.size() - 1).getBooleanValue("audioReady"));
        List<JSONObject> writes = host.out.stream().filter(o -> o.containsKey("audioTrack")).collect(Collectors.toList());
        // Beat 1 is accented, beat 2 not: the accent beep is the longer one.
        assertTrue(writes.size() >= 2);
        assertTrue(writes.get(0).getIntValue("bytes") > writes.get(1).getIntValue("bytes"));
        assertTrue(host.out.stream().anyMatch(o -> o.containsKey("vibrator") && o.getBooleanValue("vibrator")));
        // The second-to-last line is the getStatus callback because release comes after it; its
        // nested data holds the audioStatus string.
        String audio = host.out.get(host.out.size() - 2).getJSONObject("data").getJSONObject("data").getString("audioStatus");
        // The status text must show the set volume with two decimals, held audio focus and a
        // normal-beep count of 1.
        assertTrue(audio, audio.contains("volume=0.80") && audio.contains("normalBeeps=1") && audio.contains("audioFocus=true"));
    }

    /** While playing, setBPM gives the new interval and the beats ramp to it from the old one; a beat mode other than 1, 2 or 4 is refused; stop reports its statistics; reinitializing loads a new generator. */
    @Test
    public void tempoAndModeRulesStopAndReinitialize() throws Exception {
        HostExample host = new HostExample();
        host.run(JSON.parseArray("[{\"lifecycle\":\"onActivityResume\"},{\"idle\":0},"
                + M + "startMetronome\",\"args\":{\"bpm\":180,\"stepsPerBeat\":2}},{\"wait\":100},"
                + M + "setBPM\",\"args\":{\"bpm\":240}}," + M + "getStatus\",\"args\":{}}," + M + "setBeatMode\",\"args\":{\"stepsPerBeat\":3}},"
                + M + "stopMetronome\",\"args\":{}}," + M + "reinitializeAudio\",\"args\":{}},{\"idle\":0},"
                + M + "getStatus\",\"args\":{}}]"));
        // The data of every callback, in output order; the assertions below pick answers by index.
        List<JSONObject> data = host.out.stream().filter(o -> o.containsKey("callback")).map(o -> o.getJSONObject("data"))
                .collect(Collectors.toList());
        // The numbers fit 60000 / bpm × stepsPerBeat: 240 bpm with two steps gives 60000 / 240 × 2
        // = 500 ms.
        assertEquals(500, data.get(1).getIntValue("newInterval"));
        // Right after setBPM the status still shows the old interval, 60000 / 180 × 2 = 666 ms
        // truncated, since beats ramp from it toward 500.
        assertEquals(666, data.get(2).getJSONObject("data").getIntValue("intervalMs"));
        // A beat mode of 3 is refused with a message rather than applied.
        assertEquals("节拍模式只能是1、2或4", data.get(3).getString("message"));
        assertTrue(data.get(4).getString("message").startsWith("节拍器已停止"));
        assertTrue(data.get(6).getJSONObject("data").getBooleanValue("audioInitialized"));
    }

    /** A second start while playing leaves one beat loop, and the real-time BPM counts the beats over the run time. */
    @Test
    public void startingAgainKeepsOneBeatLoop() throws Exception {
        HostExample host = new HostExample();
        String start = M + "startMetronome\",\"args\":{\"bpm\":300,\"stepsPerBeat\":1,\"useSound\":false}},";
        // The second start comes 300 ms into the first run; if both loops kept beating, the counts
        // checked below would roughly double.
        host.run(JSON.parseArray("[" + start + "{\"wait\":300}," + start + "{\"wait\":1000}," + M + "getStatus\",\"args\":{}},"
                + M + "stopMetronome\",\"args\":{}}]"));
        JSONObject status = host.out.get(host.out.size() - 2).getJSONObject("data").getJSONObject("data");
        // one loop at 200 ms plays 6 beats in a second, two play about 12
        assertTrue(status.toJSONString(), status.getIntValue("totalBeatsPlayed") <= 8);
        // A single loop keeps the measured rate well under 500, which a doubled loop would push
        // toward.
        assertTrue(status.toJSONString(), status.getIntValue("realTimeBpm") < 500);
    }

    @Test
    public void releaseBeforeLoadingCancelsItAndGivesBackFocus() throws Exception {
        HostExample host = new HostExample();
        // Single-element arrays let the anonymous callback record the progress and the load
        // result.
        int[] progress = {0};
        Boolean[] loaded = {null};
        AdvancedAudioBeepGenerator generator = new AdvancedAudioBeepGenerator(host.activity, 1f,
                new AdvancedAudioBeepGenerator.AudioLoadCallback() {
                    @Override public void onAudioLoaded(boolean success, String message) { loaded[0] = success; }
                    @Override public void onAudioLoadProgress(int done, int total) { progress[0] = done; }
                });
        // Focus is taken first so that release has focus to give back.
        assertTrue(generator.requestAudioFocus());
        generator.release();
        // Running the looper after release shows whether loading still goes on: no progress and no
        // load result may arrive.
        host.idle(0);
        assertEquals(0, progress[0]);
        assertEquals(null, loaded[0]);
        assertFalse(generator.isInitialized());
        assertTrue(generator.getStatusInfo().contains("audioFocus=false"));
    }
}
