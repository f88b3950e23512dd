/*
 * Wraps the system Vibrator behind a start/stop switch. playFeedback does nothing until start is
 * called, and stop both turns it off and cancels any pattern that is playing.
 */
package feedback;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * The daily chests' haptic feedback: while started, playFeedback(count) gives count short pulses.
 */
public class FeedbackPlayer {

    private final Vibrator vibrator;
    private boolean started;

    public FeedbackPlayer(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        if (vibrator != null) vibrator.cancel();
    }

    public void playFeedback(int count) {
        if (!started || count <= 0 || vibrator == null || !vibrator.hasVibrator()) return;
        // Pause, pulse, pause, pulse...: 60 ms pulses 100 ms apart.
        long[] timings = new long[count * 2];
        for (int i = 0; i < count; i++) {
            timings[i * 2] = i == 0 ? 0 : 100;
            timings[i * 2 + 1] = 60;
        }
        // On API 26 and above the waveform effect is used. Older APIs take the same timings array,
        // and -1 means the pattern plays once without repeating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
        } else {
            vibrator.vibrate(timings, -1);
        }
    }
}
