package io.dcloud.uniplugin.audio;
// SCAFFOLD
public class AdvancedAudioBeepGenerator {
    public interface AudioLoadCallback { void onAudioLoaded(boolean success, String message); void onAudioLoadProgress(int loaded, int total); }
    public AdvancedAudioBeepGenerator(android.content.Context c, float volume, AudioLoadCallback cb) { throw new UnsupportedOperationException("SCAFFOLD"); }
    public boolean isInitialized() { return false; }
    public void playAccentBeep() {}
    public void playNormalBeep() {}
    public void setVolume(float v) {}
    public boolean requestAudioFocus() { return false; }
    public void releaseAudioFocus() {}
    public String getStatusInfo() { return null; }
    public void release() {}
}
