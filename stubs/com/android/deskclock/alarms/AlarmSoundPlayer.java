// Replacement for DeskClock's alarm sound: loops the instance's ringtone (quietly during a call) and vibrates if asked.
package com.android.deskclock.alarms;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.android.deskclock.provider.AlarmInstance;

public final class AlarmSoundPlayer {
    private static final float IN_CALL_VOLUME = 0.125f;
    private static MediaPlayer ourPlayer;
    private static Vibrator ourVibrator;

    public static void start(Context context, AlarmInstance instance, boolean inTelephoneCall) {
        stop(context);
        Uri uri = instance.ringtone != null ? instance.ringtone : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            player.setLooping(true);
            if (inTelephoneCall) {
                player.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }
            player.prepare();
            player.start();
            ourPlayer = player;
        } catch (Exception e) {
            Log.e("AlarmSoundPlayer", "can't play " + uri, e);
            player.release();
        }
        if (instance.vibrate) {
            ourVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            ourVibrator.vibrate(new long[] {500, 500}, 0);
        }
    }

    public static void stop(Context context) {
        if (ourPlayer != null) {
            ourPlayer.stop();
            ourPlayer.release();
            ourPlayer = null;
        }
        if (ourVibrator != null) {
            ourVibrator.cancel();
            ourVibrator = null;
        }
    }
}
