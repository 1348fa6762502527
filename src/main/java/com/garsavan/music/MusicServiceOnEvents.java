package com.garsavan.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses running playback when audio becomes noisy or the headset is unplugged.
 */
class MusicServiceOnEvents extends BroadcastReceiver {
    private InterfaceMusicPlayer musicPlayer;

    MusicServiceOnEvents(Context context, InterfaceMusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A headset event with state 1 is a plug-in, which must not pause.
        boolean unplugged = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                || (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", 0) == 0);
        if (unplugged && musicPlayer.getPlayWhenReady()) musicPlayer.playPause();
    }
}
