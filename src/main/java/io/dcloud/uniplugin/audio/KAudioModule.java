/*
 * Plays speech for a UniApp page in three ways: MediaPlayer playback of an MP3 asset at
 * runningvoice/<speaker>/<name>.mp3, a decode loop (MediaExtractor to MediaCodec to applyGain to
 * AudioTrack) that boosts the samples and blocks until the clip ends, and text-to-speech through
 * the speech synthesizer SDK. The synthesizer is rebuilt on every speak call. The asset paths and
 * TTS share the speaker field, audioManager, focusRequest and the hasAudioFocus flag. Focus is
 * taken and returned through two request methods and two release methods that read and write the
 * same flag. Callbacks send "playing" with invokeAndKeepAlive first, then one final invoke with
 * "completed" or an error map.
 */
package io.dcloud.uniplugin.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.KBaseModule;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * KAudioModule 是一个 UniApp 模块，用于在 Android 平台上实现文本转语音（TTS）和播放.mp3音频文件功能，
 * 并支持通过百度语音合成 SDK 和 Android 原生 API 来管理音频播放。
 */
public class KAudioModule extends KBaseModule {

    private static final String TAG = "KAudioModule";

    // 音频焦点管理相关变量
    private AudioManager audioManager;
    /**
     * Overwritten by whichever requestAudioFocus variant ran last; abandonAudioFocus and
     * releaseAudioFocus hand this object back, so it has to be the request that was granted.
     */
    private AudioFocusRequest focusRequest;  // API 26+ 使用，用于替代已弃用的 requestAudioFocus 方法
    /**
     * Held by requestAudioFocus() and releaseAudioFocus() while they check and change
     * hasAudioFocus.
     */
    private Object audioFocusLock = new Object();
    /**
     * One flag for TTS and asset playback: requestAudioFocus() returns true at once when it is
     * set, and both release methods skip AudioManager when it is clear.
     */
    private boolean hasAudioFocus = false;

    /**
     * Replaced by setApiParam for each key present, and read only in initBaiduTTS, so new values
     * take effect from the next speak call.
     */
    private String appId = "YOUR_APP_ID";
    private String apiKey = "YOUR_API_KEY";
    private String secretKey = "YOUR_SECRET_KEY";
    /**
     * Shared by the asset methods and speak: it names the asset subfolder and the synthesizer
     * voice, and a value given by any call stays for later calls that omit it.
     */
    private String speaker = "0";
    /**
     * These are kept as strings because they are passed unchanged to synthesizer.setParam; speak
     * replaces each one only when its option is present.
     */
    private String volume = "15";
    private String speed = "5";
    private String pitch = "5";
    /**
     * Fetched again by initBaiduTTS on every speak call, and released by TtsListener when speech
     * finishes or fails.
     */
    protected SpeechSynthesizer synthesizer;
    /**
     * Only playAudioFromAssets creates it; afChangeListener and releaseMediaPlayer act on it, and
     * the gain path never uses it.
     */
    private MediaPlayer mediaPlayer; // 用于本地音频播放
    /**
     * Set only by initialize(), so it stays null until the first speak; the asset methods read the
     * SDK context into a local instead.
     */
    private Context context;

    /**
     * Passed to setStereoVolume for both channels on each speak; once given, it carries over to
     * later calls.
     */
    private float playerVolume = 1.0f;


    /**
     * 模块生命周期 - Activity 创建时调用
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    /**
     * 模块生命周期 - Activity 销毁时调用。
     * 确保释放所有音频资源，防止内存泄漏。
     */
    @Override
    public void onActivityDestroy() {
        // releaseMediaPlayer stops and frees any MediaPlayer and then abandons whatever focus
        // hasAudioFocus records.
        super.onActivityDestroy();
        releaseMediaPlayer();
    }

    /**
     * 播放 Assets 目录中的 MP3 音频文件。
     *
     * @param options JSONObject 包含选项 (可能包括文件名等)
     * @param globalEvent 回调函数，用于返回播放状态
     */
    @UniJSMethod(uiThread = false)
    public void playAudioFromAssets(JSONObject options, UniJSCallback globalEvent) {
        // A missing assetName becomes the text "null" in the path, so openFd throws and the catch
        // reports a failure.
        String assetName = options.getString("assetName");
        if (options.getString("speaker") != null) {
            speaker = options.getString("speaker");
        }
        // Example: speaker "0" and assetName "go" give runningvoice/0/go.mp3.
        String assetPath = "runningvoice/" + speaker + "/" + assetName + ".mp3";
        Context context = mWXSDKInstance.getContext();

        // 释放之前的播放器资源
        releaseMediaPlayer();

        // The earlier player was released just above, and that release also abandoned focus, so a
        // new call stops the previous clip instead of overlapping it.
        mediaPlayer = new MediaPlayer();

        // 设置 MediaPlayer 音量为默认最大 (1.0)
        mediaPlayer.setVolume(1.0f, 1.0f);
        // 获取系统音频管理器
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            // openFd needs the asset stored uncompressed in the APK; otherwise it throws an
            // IOException, which the catch below handles.
            AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer has taken what it needs by the time setDataSource returns, so the
            // descriptor can be closed right after.
            afd.close();

            // 设置音频属性
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA) // 音频用途：多媒体
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH) // 内容类型：语音
                    .build();
            // The attributes are set before prepare(), because MediaPlayer accepts them only in
            // that state.
            mediaPlayer.setAudioAttributes(audioAttributes);

            // Registered before start so the end is never missed; the final invoke follows the
            // earlier keep-alive "playing" event on the same callback.
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.d(TAG, "播放完成，正在释放资源");
                // 播放完成时释放资源并回调成功信息
                releaseMediaPlayer();
                globalEvent.invoke(TwoEntryMapBuilder.createMap("code", 0, "msg", "completed"));
            });

            // prepare() decodes headers synchronously on the calling thread, which is why the
            // method runs with uiThread = false.
            mediaPlayer.prepare(); // 准备播放
            // 请求音频焦点 (传入 context 参数)
            if (requestAudioFocus(context)) {
                // Focus is requested only after prepare succeeds, so a failed prepare never holds
                // focus. This overload always sends a new request even when hasAudioFocus is
                // already set. "playing" goes out with invokeAndKeepAlive so the completion
                // listener can still use the callback.
                mediaPlayer.start();
                // 播放开始时回调
                globalEvent.invokeAndKeepAlive(AssetPlayingResult.toMap("code", 0, "msg", "playing"));
            } else {
                // 无法获取焦点
                globalEvent.invoke(TwoEntryMapHelper.createMap("code", -1, "msg", "音频焦点请求失败"));
                // A denied request has already set hasAudioFocus to false, so the
                // abandonAudioFocus call inside this release returns without doing anything.
                releaseMediaPlayer(); // 获取焦点失败，释放播放器
            }

        } catch (IOException | IllegalStateException e) {
            // Only IOException and IllegalStateException are caught here; any other runtime
            // exception leaves the method with the player still assigned.
            Log.e(TAG, "播放失败: " + e.getMessage(), e);
            // 播放失败时回调
            globalEvent.invoke(TwoEntryMapFactory.createMap("code", -1, "msg", "播放失败: " + e.getMessage()));
            releaseMediaPlayer(); // 播放失败，释放播放器
        }
    }

    /**
     * 播放 Assets 目录中的 MP3 音频文件。
     *
     * @param options JSONObject 包含选项 (可能包括文件名等)
     * @param globalEvent 回调函数，用于返回播放状态
     */
    @UniJSMethod(uiThread = false)
    public void playAudioFromAssetsWithGain(JSONObject options, UniJSCallback globalEvent) {
        // When no assetName is given, the countdown1 clip is played.
        String assetName;
        if (options.getString("assetName") != null) {
            assetName = options.getString("assetName");
        } else {
            assetName = "countdown1";
        }
        if (options.getString("speaker") != null) {
            speaker = options.getString("speaker");
        }
        // options.getFloat returns null when the key is absent; the gain multiplies every sample,
        // so 2.0 doubles amplitude before clipping.
        float gain = 2.0f; // 默认增益
        if (options.getFloat("gain") != null) {
            gain = options.getFloat("gain");
        }
        String assetPath = "runningvoice/" + speaker + "/" + assetName + ".mp3";
        Context context = mWXSDKInstance.getContext();

        // requestAudioFocus(Context) uses this field, so it has to be set before focus is
        // requested below.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // These start as null so the catch block can pass whatever was created to
        // releaseAudioResources, which skips nulls.
        MediaExtractor extractor = null;
        AudioTrack audioTrack = null;
        MediaCodec codec = null;
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
            extractor = new MediaExtractor();
            extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The extractor keeps its own reference, so the descriptor can be closed here.
            afd.close();

            // The loop takes the first track whose MIME starts with audio/; break leaves format
            // pointing at that track, which is then used for the rate, channels and decoder.
            int trackIndex = -1;
            int numTracks = extractor.getTrackCount();
            MediaFormat format = null;
            for (int i = 0; i < numTracks; i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                    break;
                }
            }
            // This RuntimeException is caught by the catch (Exception) below and reported as a
            // playback failure.
            if (trackIndex < 0) throw new RuntimeException("No audio track found");

            // Example: channelCount 1 selects CHANNEL_OUT_MONO; 2 or any other count selects
            // stereo.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

            // 构造AudioTrack
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // The 16-bit PCM encoding here matches the sample layout that applyGain assumes.
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(channelConfig)
                    .build();

            // The minimum buffer keeps latency low; in MODE_STREAM the blocking write below then
            // paces the decode loop at playback speed.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(
                    audioAttributes,
                    audioFormat,
                    bufferSize,
                    AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE
            );
            // The gain is applied to the samples, so the track plays them at full volume.
            audioTrack.setVolume(1.0f);

            // The track has to be selected before readSampleData returns any samples.
            extractor.selectTrack(trackIndex);
            // The decoder is chosen by the track's MIME type and configured with no surface, no
            // crypto and flags 0.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // 请求音频焦点
            if (!requestAudioFocus(context)) {
                // A denial leaves hasAudioFocus false, so only the codec, track and extractor are
                // freed before returning.
                globalEvent.invoke(TwoEntryMapMaker.createMap("code", -1, "msg", "音频焦点请求失败"));
                releaseAudioResources(audioTrack, extractor, codec);
                return;
            }

            audioTrack.play();
            // Sent with invokeAndKeepAlive so the same callback can still report "completed" or a
            // failure after the loop.
            globalEvent.invokeAndKeepAlive(TwoEntryMapSupplier.createMap("code", 0, "msg", "playing"));

            // The legacy buffer arrays are indexed by the indices the codec returns; the
            // INFO_OUTPUT_BUFFERS_CHANGED branch below reloads the output array so those indices
            // stay valid.
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // isEOS stops feeding input once the extractor is drained; the loop ends only when the
            // decoder marks an output buffer with END_OF_STREAM.
            boolean isEOS = false;
            boolean sawOutputEOS = false;

            while (!sawOutputEOS) {
                // 输入数据到解码器
                if (!isEOS) {
                    // The timeout is in microseconds; a negative index means no input buffer freed
                    // up within 1 ms, and the next pass tries again.
                    int inputIndex = codec.dequeueInputBuffer(1000);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = codecInputBuffers[inputIndex];
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged END_OF_STREAM then tells the decoder that input is over.
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isEOS = true;
                        } else {
                            // Each sample carries the extractor's timestamp, and advance() moves
                            // on so the next pass reads the following sample.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                // 取解码输出
                int outputIndex = codec.dequeueOutputBuffer(info, 1000);
                // Negative results such as try-again-later or a format change are not handled and
                // just lead to another pass.
                if (outputIndex >= 0) {
                    ByteBuffer outputBuffer = codecOutputBuffers[outputIndex];

                    // Codec-config buffers hold no audio; continue skips the write and the EOS
                    // check for them.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // 忽略配置类型的缓冲区
                        codec.releaseOutputBuffer(outputIndex, false);
                        continue;
                    }

                    // Example: info.size 4096 gives 2048 16-bit samples, which are copied out,
                    // amplified and written as one chunk.
                    if (info.size != 0) {
                        byte[] chunk = new byte[info.size];
                        outputBuffer.get(chunk);
                        // clear() resets position and limit before the buffer goes back to the
                        // codec.
                        outputBuffer.clear();

                        // 增益处理: 放大音量
                        applyGain(chunk, gain);

                        // 播放
                        audioTrack.write(chunk, 0, chunk.length);
                    }

                    // Every output buffer has to go back to the codec, or it runs out of buffers
                    // and stops producing output.
                    codec.releaseOutputBuffer(outputIndex, false);

                    // The flag arrives with the last decoded buffer, after its data has been
                    // written above.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The old array is stale after this signal, so later indices are looked up in
                    // the new one.
                    codecOutputBuffers = codec.getOutputBuffers();
                }
            }

            // 播放完成，释放资源
            releaseAudioResources(audioTrack, extractor, codec);
            // Focus is abandoned only after the track is stopped; the following invoke is the
            // final event for this callback.
            abandonAudioFocus();
            globalEvent.invoke(CompletedResult.toMap("code", 0, "msg", "completed"));

        } catch (Exception e) {
            // Any failure after the track, codec or extractor was created frees them here,
            // abandons focus and sends one failure event.
            Log.e(TAG, "播放失败: " + e.getMessage(), e);
            releaseAudioResources(audioTrack, extractor, codec);
            abandonAudioFocus();
            globalEvent.invoke(PlayFailureResult.toMap("code", -1, "msg", "播放失败: " + e.getMessage()));
        }
    }

    // PCM增益处理
    private void applyGain(byte[] pcmData, float gain) {
        // 假设是16bit PCM，小端序
        for (int i = 0; i < pcmData.length; i += 2) {
            // Each pair of bytes is a little-endian 16-bit sample, and the loop steps two bytes at
            // a time, so the chunk needs an even length. Masking the low byte with 0xFF drops its
            // sign, while the shifted high byte keeps it, which gives a signed value. Example:
            // bytes 0x00, 0x40 give 16384; with gain 2.0 that becomes 32768, is clamped to 32767,
            // and is written back as 0xFF, 0x7F.
            int sample = (pcmData[i] & 0xFF) | (pcmData[i+1] << 8);
            // The cast to int drops any fraction, rounding toward zero.
            sample = (int) (sample * gain); // 考虑short溢出，需要剪裁
            // 截断防止溢出
            if (sample > Short.MAX_VALUE) sample = Short.MAX_VALUE;
            if (sample < Short.MIN_VALUE) sample = Short.MIN_VALUE;

            // The low byte is stored first and the high byte second; the arithmetic shift keeps
            // negatives right. Example: -32768 is written as 0x00, 0x80.
            pcmData[i] = (byte) (sample & 0xFF);
            pcmData[i+1] = (byte) ((sample >> 8) & 0xFF);
        }
    }

    /**
     * 播放 Assets 目录中的 MP3 音频文件。
     *
     * @param options JSONObject 包含选项 (可能包括文件名等)
     * @param globalEvent 回调函数，用于返回播放状态
     */
    @UniJSMethod(uiThread = false)
    public void playAudioFromAssetsWithGainAsync(JSONObject options, UniJSCallback globalEvent) {
        // Each call starts its own thread, so the JS call returns at once while the blocking
        // decode loop runs elsewhere.
        new Thread(() -> {
            try {
                // 在后台线程中调用同步方法
                playAudioFromAssetsWithGain(options, globalEvent);
            } catch (Exception e) {
                // playAudioFromAssetsWithGain catches Exception inside its own try, so this catch
                // only sees errors thrown before that try, for example while reading options.
                Log.e(TAG, "异步播放失败: " + e.getMessage(), e);
                globalEvent.invoke(PlayFailureResult.toMap("code", -1, "msg", "播放失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * 公开方法：设置语言合成引擎 API 凭证 (App ID, API Key, Secret Key)。
     *
     * @param options JSONObject 包含新的 API 凭证，键为 "appId", "apiKey", "secretKey"
     */
    @UniJSMethod(uiThread = false)
    public void setApiParam(JSONObject options) {
        // Each credential is replaced only when its key is present; the values reach the
        // synthesizer at the next initBaiduTTS.
        if (options.getString("appId") != null) {
            appId = options.getString("appId");
        }
        if (options.getString("apiKey") != null) {
            apiKey = options.getString("apiKey");
        }
        if (options.getString("secretKey") != null) {
            secretKey = options.getString("secretKey");
        }
    }

    /**
     * 公开方法：执行 TTS 播报。
     *
     * @param options JSONObject 可能包含语音参数和要播报的文本，键为 "text", "speaker", "volume", "speed", "pitch"
     * @param globalEvent 回调函数，用于返回播放状态
     */
    @UniJSMethod(uiThread = false)
    public void speak(JSONObject options, UniJSCallback globalEvent) {
        // Every call runs initialize() below, so speaker, volume, speed, pitch and credentials set
        // since the last call take effect on this one.
        String textToSpeak = options.getString("text");

        if (options.getString("speaker") != null) {
            speaker = options.getString("speaker");
        }
        if (options.getString("volume") != null) {
            volume = options.getString("volume");
        }
        if (options.getString("speed") != null) {
            speed = options.getString("speed");
        }
        if (options.getString("pitch") != null) {
            pitch = options.getString("pitch");
        }
        if (options.getFloat("playerVolume") != null) {
            playerVolume = options.getFloat("playerVolume");
        }

        // 初始化合成引擎
        initialize();

        // 设置音量大小
        synthesizer.setStereoVolume(playerVolume, playerVolume);

        // This variant returns true without a new request whenever hasAudioFocus is already set,
        // including when an asset playback set it.
        if (requestAudioFocus()) {
            int result = synthesizer.speak(textToSpeak);
            // A negative return is treated as failure and focus is handed back. Otherwise
            // "playing" is sent with plain invoke, so this callback gets no completion event;
            // TtsListener releases focus when speech ends.
            if (result < 0) {
                showError("播报失败，错误码: " + result);
                releaseAudioFocus();
                globalEvent.invoke(SpeakFailureResult.toMap("code", -1, "msg", "播报失败，错误码: " + result));
            } else {
                // 播放开始时回调
                globalEvent.invoke(SpeakingResult.toMap("code", 0, "msg", "playing"));

                // 5 秒后在主线程执行的空任务
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                }, 5000);
            }
        } else {
            // Nothing is spoken when focus is denied; the callback receives a single failure map.
            showError("无法获取音频焦点");
            globalEvent.invoke(SpeakFocusDeniedResult.toMap("code", -1, "msg", "无法获取音频焦点"));
        }
    }

    /**
     * 初始化百度 TTS 引擎。
     * 设置上下文、监听器、API 参数和语音参数，并初始化合成器。
     */
    private void initBaiduTTS() {
        // Get singleton instance
        synthesizer = SpeechSynthesizer.getInstance();

        // Set context
        synthesizer.setContext(context);

        // Set listener
        synthesizer.setSpeechSynthesizerListener(new TtsListener());

        // Set API parameter
        synthesizer.setAppId(appId);
        // The credentials are read from the fields at this moment, so a setApiParam call made
        // during speech applies only to the next speak.
        synthesizer.setApiKey(apiKey, secretKey);

        // Set voice parameters
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);  // 发音人
        // The voice parameters come from the fields that speak has just updated.
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, volume);    // 音量
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);      // 语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, pitch);      // 音调

        // 初始化百度 TTS
        int initResult = synthesizer.initTts(TtsMode.ONLINE);
        // A nonzero result is only logged; speak still goes on to set the volume and call
        // synthesizer.speak.
        if (initResult != 0) {
            showError("TTS 初始化失败，错误码: " + initResult);
        } else {
            Log.i(TAG, "百度在线 TTS 初始化成功");
        }
    }

    /**
     * 初始化音频管理器和语音合成器。
     */
    private void initialize() {
        // context has to be assigned before initBaiduTTS, which hands this field to the
        // synthesizer.
        context = mUniSDKInstance.getContext();

        // 初始化音频管理器
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "构建audioManager...");

        // 初始化百度 TTS
        initBaiduTTS();
    }

    /**
     * 请求音频焦点。根据 Android API 版本使用不同的 API 来请求音频焦点。
     * @return 如果成功获得焦点返回 true，否则返回 false。
     */
    private boolean requestAudioFocus() {
        // The check and the request run under the lock, so a flag that is already set means no
        // second request is sent.
        synchronized (audioFocusLock) {
            if (hasAudioFocus) {
                return true;
            }

            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 (API 26)
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION) // 提示音用途
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH) // 内容类型：语音
                        .build();

                // The request is stored in focusRequest so releaseAudioFocus can abandon the same
                // object. TRANSIENT_MAY_DUCK asks for short focus and lets other audio keep
                // playing at lower volume.
                focusRequest = AudioFocusRequestFactory.createBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(focusChangeListener)
                        .build();
                result = audioManager.requestAudioFocus(focusRequest);
            } else {
                //noinspection deprecation
                result = audioManager.requestAudioFocus(focusChangeListener,
                        AudioManager.STREAM_MUSIC,  // 音频流类型
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);  // 焦点获取方式
            }

            // Any result other than GRANTED, such as FAILED or DELAYED, leaves the flag unchanged
            // and returns false.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 放弃音频焦点。根据 Android API 版本使用不同的 API 来放弃音频焦点。
     */
    private void abandonAudioFocus() {
        // Nothing is sent unless the flag is set. Unlike releaseAudioFocus, this runs without the
        // lock and passes afChangeListener on the pre-API 26 path.
        if (!hasAudioFocus) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                //noinspection deprecation
                audioManager.abandonAudioFocus(afChangeListener);
            }
        } catch (Exception e) {
            Log.w(TAG, "放弃音频焦点时出错", e);
        }
        // The flag and the request are cleared even when the abandon call threw, so the next
        // request starts from scratch.
        hasAudioFocus = false;
        focusRequest = null;
    }

    /**
     * Used by the asset methods: it always sends a new request with USAGE_MEDIA attributes and
     * afChangeListener, replaces focusRequest, and sets the flag from the result without taking
     * the lock.
     */
    private boolean requestAudioFocus(Context context) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            focusRequest = AudioFocusRequestFactory.createBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(afChangeListener)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // 兼容 Android 8.0 以下版本
            focusRequest = null;
            result = audioManager.requestAudioFocus(
                    afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            );
        }
        // Example: a FAILED result sets hasAudioFocus to false, so later release calls skip
        // AudioManager.
        hasAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        return hasAudioFocus;
    }

    /**
     * 显示错误信息。
     * @param message 错误信息
     */
    private void showError(final String message) {
        Log.e(TAG, message);
    }

    /**
     * 百度 TTS 监听器，实现 SpeechSynthesizerListener 接口。
     */
    private class TtsListener implements SpeechSynthesizerListener {
        /**
         * Only the finish and error callbacks act; the synthesis and progress callbacks are left
         * empty.
         */
        @Override public void onSynthesizeStart(String s) {}
        @Override public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {}
        @Override public void onSynthesizeFinish(String s) {}
        @Override public void onSpeechStart(String s) {}
        @Override public void onSpeechProgressChanged(String s, int i) {}

        /**
         * Focus is returned first, then the synthesizer is released; the next speak gets the
         * instance again and re-runs initTts.
         */
        @Override
        public void onSpeechFinish(String utteranceId) {
            // 播报完成后释放音频焦点
            releaseAudioFocus();
            Log.i(TAG, "已释放音频焦点!");
            // 释放资源
            synthesizer.release();
            Log.i(TAG, "释放资源成功");
        }

        /**
         * Handles an error the same way as a finish, so focus is returned whether speech succeeds
         * or fails.
         */
        @Override
        public void onError(String s, SpeechError speechError) {
            Log.e(TAG, "TTS 错误: " + speechError.description + " (code=" + speechError.code + ")");
            // 发生错误时也要释放音频焦点
            releaseAudioFocus();
            // 释放资源
            synthesizer.release();
            showError("TTS 错误: " + speechError.description);
        }
    }

    /**
     * 释放音频焦点。根据 Android API 版本使用不同的 API 来放弃音频焦点。
     */
    private void releaseAudioFocus() {
        // Runs under the same lock as requestAudioFocus(). Unlike abandonAudioFocus, it leaves
        // focusRequest in place after abandoning.
        synchronized (audioFocusLock) {
            if (hasAudioFocus) {
                // Before API 26, or when no request object exists, it abandons by listener and
                // passes focusChangeListener, the one registered by requestAudioFocus().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                } else {
                    //noinspection deprecation
                    audioManager.abandonAudioFocus(focusChangeListener);
                }
                hasAudioFocus = false;
            }
        }
    }

    /**
     * 音频焦点变化监听器（TTS 播报使用）。
     * 焦点被强制夺走时停止当前播报；可降低音量时降低播放器音量。
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                // Registered only by requestAudioFocus(), which speak calls after initialize(), so
                // synthesizer is already set when this runs.
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Losing focus stops speech, while regaining focus or ducking changes only the
                    // MediaPlayer volume; other change codes do nothing.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:              // 焦点被拿走
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:    // 临时失去焦点
                            Log.i(TAG, "焦点被强制：停止当前播报");
                            synthesizer.stop();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:              // 重新获得焦点
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(1.0f, 1.0f);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 可降低音量但不停止
                            if (mediaPlayer != null) {
                                // Ducking lowers the player to 20 percent on both channels until
                                // AUDIOFOCUS_GAIN puts it back to full.
                                mediaPlayer.setVolume(0.2f, 0.2f);
                            }
                            break;
                    }
                }
    };


    /**
     * 音频焦点变化监听器。
     * 统一处理音频焦点的变化。
     * 焦点失去，分两种后果：
     * 1. AUDIOFOCUS_LOSS / AUDIOFOCUS_LOSS_TRANSIENT：暂停播放
     * 2. AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK：降低音量
     */
    private final AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    // With no MediaPlayer this does nothing, so focus changes have no effect on
                    // the AudioTrack gain path even though that path registers this listener.
                    if (mediaPlayer == null) return;

                    switch (focusChange) {
                        // Full volume comes back after ducking, and playback resumes if a
                        // transient loss had paused it.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // 重新获得焦点，恢复播放
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                            break;

                        // The player is paused, not released, so AUDIOFOCUS_GAIN can resume from
                        // the same position.
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // 失去焦点，暂停播放
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // 降低音量
                            mediaPlayer.setVolume(0.2f, 0.2f);
                            break;
                    }
                }
    };

    /**
     * 释放音频资源 (MediaExtractor, AudioTrack, MediaCodec)。
     */
    private void releaseAudioResources(AudioTrack audioTrack, MediaExtractor extractor, MediaCodec codec) {
        // Null arguments are skipped, so callers can pass whatever they had created before a
        // failure; one try block covers all three releases.
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            if (codec != null) {
                // The codec is stopped before it is released.
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "释放音频资源时出错", e);
        }
    }


    /**
     * 释放 MediaPlayer 资源
     */
    private void releaseMediaPlayer() {
        // stop() is called only while playing, but release() runs in any state. The field is
        // nulled even if release threw, so later calls never reuse a freed player.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                Log.w(TAG, "释放 MediaPlayer 时出错", e);
            }
            mediaPlayer = null;
        }
        // Runs even when no player existed, so every call also returns any focus that
        // hasAudioFocus records.
        abandonAudioFocus();
    }

}
