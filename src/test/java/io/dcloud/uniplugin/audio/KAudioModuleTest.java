/*
 * Tests asset playback, gain-adjusted playback and speech in the audio module against a host that
 * fakes decoded media and records audio writes. The media step registers one countdown asset as
 * 300 ms of 16 kHz mono audio with four samples. Calls then play it by its short name, and the
 * tests read callback, audioTrack and log lines as JSON text.
 */
package io.dcloud.uniplugin.audio;

import static org.junit.Assert.assertEquals;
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
public class KAudioModuleTest {
    /**
     * Two of the samples are near full scale, so a gain of 2 pushes them past the 16-bit limits.
     */
    private static final String MEDIA = "{\"media\":{\"asset\":\"runningvoice/0/countdown1.mp3\",\"durationMs\":300,"
            + "\"sampleRate\":16000,\"channels\":1,\"samples\":[1000,-1000,20000,-20000]}}";

    /**
     * Returns each matching line serialized to JSON text, so assertions can use substring checks.
     */
    private static List<String> lines(HostExample host, String key) {
        return host.out.stream().filter(o -> o.containsKey(key)).map(o -> o.toJSONString()).collect(Collectors.toList());
    }

    @Test
    public void playsAssetThenReportsCompletionAndFailsOnMissingAsset() throws Exception {
        HostExample host = new HostExample();
        // The 400 ms idle outlasts the 300 ms duration, so completion is reported before the
        // second call asks for an asset with no registered media.
        host.run(JSON.parseArray("[" + MEDIA + ",{\"call\":\"KAudioModule.playAudioFromAssets\",\"args\":{\"assetName\":\"countdown1\"}},"
                + "{\"idle\":400},{\"call\":\"KAudioModule.playAudioFromAssets\",\"args\":{\"assetName\":\"nope\"}}]"));
        List<String> calls = lines(host, "callback");
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).contains("\"msg\":\"playing\""));
        assertTrue(calls.get(1).contains("\"msg\":\"completed\""));
        // The last output line is the failure callback.
        JSONObject failure = host.out.get(host.out.size() - 1).getJSONObject("data");
        assertEquals(-1, failure.getIntValue("code"));
        assertTrue(failure.getString("msg").startsWith("播放失败"));
    }

    @Test
    public void gainDoublesAndClipsDecodedSamplesInBothForms() throws Exception {
        HostExample host = new HostExample();
        host.run(JSON.parseArray("[" + MEDIA + ",{\"call\":\"KAudioModule.playAudioFromAssetsWithGain\",\"args\":{\"assetName\":\"countdown1\",\"gain\":2}},"
                + "{\"call\":\"KAudioModule.playAudioFromAssetsWithGainAsync\",\"args\":{\"assetName\":\"countdown1\",\"gain\":2}},"
                + "{\"wait\":300}]"));
        List<String> writes = lines(host, "audioTrack");
        assertEquals(2, writes.size());
        for (String write : writes) {
            // Doubling 1000, -1000, 20000 and -20000 gives 2000, -2000, 40000 and -40000; the last
            // two clip to 32767 and -32768.
            assertTrue(write, write.contains("[2000,-2000,32767,-32768]"));
        }
        List<String> calls = lines(host, "callback");
        assertEquals(4, calls.size());
        // Each form answers twice, playing and then completed, so indices 1 and 3 are the
        // completions, and the last one carries the async call's name.
        assertTrue(calls.get(1).contains("completed") && calls.get(3).contains("completed"));
        assertTrue(calls.get(3).contains("WithGainAsync"));
    }

    @Test
    public void speakPlaysAndReleasesEngineAfterFinishButRefusesEmptyText() throws Exception {
        HostExample host = new HostExample();
        // idle 0 lets the speech finish before the log step prints the module's messages; the
        // empty-text call comes last.
        host.run(JSON.parseArray("[{\"call\":\"KAudioModule.speak\",\"args\":{\"text\":\"开始跑步\"}},{\"idle\":0},"
                + "{\"log\":\"KAudioModule\"},{\"call\":\"KAudioModule.speak\",\"args\":{\"text\":\"\"}}]"));
        List<JSONObject> calls = host.out.stream().filter(line -> line.containsKey("callback")).collect(Collectors.toList());
        assertEquals("playing", calls.get(0).getJSONObject("data").getString("msg"));
        assertTrue(lines(host, "messages").get(0).contains("释放资源成功"));
        // Empty text is refused with code -1 as the second callback.
        assertEquals(-1, calls.get(1).getJSONObject("data").getIntValue("code"));
    }
}
