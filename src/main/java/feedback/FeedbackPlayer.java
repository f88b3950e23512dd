package feedback;

import android.content.Context;
import android.os.Vibrator;

/**
 * Haptic feedback of the reward chests: short pulses, played only between start and stop.
 */
public class FeedbackPlayer {

    private static final long PULSE_MS = 60;
    private static final long GAP_MS = 80;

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

    /**
     * Plays the given number of pulses.
     */
    public void playFeedback(int pulses) {
        if (!started || vibrator == null || !vibrator.hasVibrator() || pulses <= 0) return;
        long[] pattern = new long[pulses * 2];
        for (int i = 0; i < pulses; i++) {
            pattern[i * 2] = i == 0 ? 0 : GAP_MS;
            pattern[i * 2 + 1] = PULSE_MS;
        }
        vibrator.vibrate(pattern, -1);
    }
}
