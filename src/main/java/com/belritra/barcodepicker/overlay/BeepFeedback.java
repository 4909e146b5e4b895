package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.belritra.display.DensityResourceUtils;

/**
 * Gives beep and vibration feedback, following the device ringer mode.
 */
public final class BeepFeedback {
    // Whether a sound should be played
    private boolean soundEnabled = true;
    // Whether vibration should be triggered
    private boolean vibrationEnabled = true;

    // Audio manager used to check the ringer mode
    private AudioManager audioManager = null;
    // Sound pool holding the beep sound
    private SoundPool soundPool = null;
    // Vibrator used for vibration feedback
    private Vibrator vibrator = null;
    // Holds the vibration permission value
    private int vibratePermission = 0;
    // Holds the id of the loaded beep sound
    private int beepSoundId = 0;

    // Default vibration duration of 300ms
    private long vibrateDuration = 300L;

    /**
     * Creates a new feedback manager.
     *
     * @param context An Android context.
     */
    public BeepFeedback(Context context) {
        audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        // Checked once here, so a permission change after construction has no effect.
        vibratePermission = context.getPackageManager().checkPermission(
                android.Manifest.permission.VIBRATE, context.getPackageName());

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // An id of 0 means no beep resource exists; soundPool then stays null and only vibration
        // can play.
        int beepResId = DensityResourceUtils.getDensityResourceId(context, "beep", "raw");
        if (beepResId != 0) {
                // From Lollipop the pool is built with AudioAttributes; older versions use the
                // deprecated constructor on the ring stream. Both allow two overlapping beeps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_GAME ).setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION ).build();
                    soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(2).build();
                } else {
                    //noinspection deprecation
                    soundPool = new SoundPool(2, android.media.AudioManager.STREAM_RING, 0);
                }
            try {
                // SoundPool loads asynchronously, so a play call made before loading finishes
                // produces no sound. The returned value is what play takes.
                beepSoundId = soundPool.load(context, beepResId, 1);
            } catch (Resources.NotFoundException e) {
                // A missing resource is logged and beepSoundId stays 0.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets whether the beep should be played.
     *
     * @param enable Whether the beep feedback should be played.
     */
    public final void setSoundEnabled(boolean enable) {
        soundEnabled = enable;
    }

    /**
     * Sets whether vibration feedback should be triggered.
     *
     * @param enable Whether vibration feedback should be triggered.
     */
    public final void setVibrationEnabled(boolean enable) {
        vibrationEnabled = enable;
    }


    /**
     * Plays a beep and vibrates according to the ringer settings.
     */
    public final void playFeedback() {
        // Vibration runs in normal and vibrate ringer modes but not in silent mode. Without the
        // permission, vibrate would throw a SecurityException.
        if(vibrationEnabled
                && vibrator != null
                && vibratePermission == PackageManager.PERMISSION_GRANTED
                && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            vibrator.vibrate(vibrateDuration);
        }
        // Sound plays only in normal ringer mode.
        if(soundEnabled && soundPool != null
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Full volume on both channels, priority 1, no loop, normal playback rate.
            soundPool.play(beepSoundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
