/*
 * Drives playback through the row buttons, the player bar, notification broadcasts and system
 * events, with every track reported as 200 s long. The foreground service is checked in two ways:
 * through the start and stop intents the activity sends, and by building the service from the
 * start intent to inspect its notification. Several tests call App.start twice to show what
 * survives a new activity and what the old player no longer does.
 */
package com.garsavan.music;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Returns the resource id that an ImageButton's drawable was made from, so icons can be
     * compared by id.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowPlayButtonPlaysTrackAndStartsNotification() {
        MainActivity activity = App.start();
        App.playRow(1);

        // After a play the seek area is shown and the end time is the list's time text for that
        // row. The seek bar counts seconds: 200000 ms / 1000 = 200.
        assertEquals(View.VISIBLE, MainActivity.backSeek.getVisibility());
        assertEquals(MainActivity.time.get(1), MainActivity.maxTime.getText().toString());
        assertEquals(App.DURATION / 1000, MainActivity.seekBar.getMax());
        assertEquals(R.mipmap.ic_pause, icon(activity, R.id.play));
        // The clock moves with simulated time, one second for each idled second.
        App.idleFor(1);
        assertEquals("00:01", MainActivity.curTime.getText().toString());
        App.idleFor(1);
        assertEquals("00:02", MainActivity.curTime.getText().toString());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.nkdroid.alertdialog.action.startforeground", started.getAction());
        // The service is built from the intent the activity sent, because Robolectric only records
        // the start call. Its notification joins artist and name with a hyphen, not the list's
        // dash.
        MusicService service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = notification.contentView.apply(service, new FrameLayout(service));
        assertEquals(MainActivity.artist.get(1) + " - " + MainActivity.name.get(1), App.text(shown, R.id.notiName));
    }

    @Test
    public void playPauseNextPrevAndSeek() {
        MainActivity activity = App.start();
        App.playRow(0);
        activity.findViewById(R.id.play).performClick();
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        assertEquals(R.mipmap.ic_play, icon(activity, R.id.play));
        activity.findViewById(R.id.play).performClick();
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());

        activity.findViewById(R.id.next).performClick();
        App.idle();
        assertEquals(1, MainActivity.musicPlayer.getCurrentTrack());
        activity.findViewById(R.id.prev).performClick();
        App.idle();
        assertEquals(0, MainActivity.musicPlayer.getCurrentTrack());
        // Past 5 s prev starts the same track again.
        App.idleFor(6);
        activity.findViewById(R.id.prev).performClick();
        App.idleFor(2);
        assertEquals(0, MainActivity.musicPlayer.getCurrentTrack());
        assertEquals("00:01", MainActivity.curTime.getText().toString());

        // The seek bar is driven as a user drag (fromUser true), so playback moves to 90 s. Two
        // seconds later the clock reads 01:31, one second past that point, just as the restart
        // above read 00:01.
        shadowOf(MainActivity.seekBar).getOnSeekBarChangeListener().onProgressChanged(MainActivity.seekBar, 90, true);
        App.idleFor(2);
        assertEquals("01:31", MainActivity.curTime.getText().toString());
    }

    @Test
    public void modeCyclesIsKeptAndDecidesWhatFollowsTheEnd() {
        MainActivity activity = App.start();
        App.playRow(0);
        // Idling 201 s, one second past the 200 s length, lets the first track end, and in the
        // starting mode the next row plays.
        App.idleFor(App.DURATION / 1000 + 1);
        assertEquals(1, MainActivity.musicPlayer.getCurrentTrack());

        // Each tap on the mode button cycles through normal, repeat, random and back to normal.
        // Repeat replays the same track from its start; random picks any index within the list and
        // keeps playing.
        activity.findViewById(R.id.modePlay).performClick();
        assertEquals(R.mipmap.ic_repeat, icon(activity, R.id.modePlay));
        App.idleFor(App.DURATION / 1000 + 1);
        assertEquals(1, MainActivity.musicPlayer.getCurrentTrack());
        assertEquals("00:01", MainActivity.curTime.getText().toString());

        activity.findViewById(R.id.modePlay).performClick();
        assertEquals(R.mipmap.ic_random, icon(activity, R.id.modePlay));
        App.idleFor(App.DURATION / 1000 + 1);
        assertTrue(MainActivity.musicPlayer.getCurrentTrack() < MainActivity.url.size());
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());

        activity.findViewById(R.id.modePlay).performClick();
        assertEquals(R.mipmap.ic_normal, icon(activity, R.id.modePlay));
        // One more tap leaves repeat on, which the next start reads back as mode 1.
        activity.findViewById(R.id.modePlay).performClick();

        MainActivity restarted = App.start();
        assertEquals(1, MainActivity.musicPlayer.getModePlay());
        assertEquals(R.mipmap.ic_repeat, icon(restarted, R.id.modePlay));
        // The first activity's player was released, so its track neither ends nor starts another.
        App.idleFor(App.DURATION / 1000 + 1);
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
    }

    @Test
    public void notificationButtonsActOnThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = App.start();
        App.playRow(0);
        // Each notification button is a broadcast receiver class, and App.broadcast lets the
        // broadcast arrive before the check.
        App.broadcast(new Intent(app, MusicService.ControlPlayPayse.class));
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        App.broadcast(new Intent(app, MusicService.ControlNext.class));
        assertEquals(1, MainActivity.musicPlayer.getCurrentTrack());
        App.broadcast(new Intent(app, MusicService.ControlPrev.class));
        assertEquals(0, MainActivity.musicPlayer.getCurrentTrack());
        App.broadcast(new Intent(app, MusicService.ControlOpenApp.class));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        // Closing the notification alone stops the foreground service but lets the music play and
        // the activity stay.
        App.broadcast(new Intent(app, MusicService.ControlClose.class));
        assertEquals("com.nkdroid.alertdialog.action.stopforeground", shadowOf(app).getNextStartedService().getAction());
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());
        assertFalse(activity.isFinishing());

        // With "close all" the player goes too, and the app closes.
        activity = App.start();
        App.playRow(0);
        MainActivity.closeAll = true;
        App.broadcast(new Intent(app, MusicService.ControlClose.class));
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        assertTrue(activity.isFinishing());
        App.controller.destroy();
    }

    @Test
    public void aTurnStopsTheOldNotificationAndANewPlayShowsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        App.start();
        App.playRow(0);
        shadowOf(app).clearStartedServices();
        // Recreating the activity, as a screen turn does, stops the foreground service; the next
        // play starts it again.
        App.controller.recreate();
        App.idle();
        assertEquals("com.nkdroid.alertdialog.action.stopforeground", shadowOf(app).getNextStartedService().getAction());
        App.playRow(1);
        assertEquals("com.nkdroid.alertdialog.action.startforeground", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void callFocusLossNoiseAndUnplugPause() {
        Application app = RuntimeEnvironment.getApplication();
        // The telephony feature is turned on before App.start builds the activity, and the call
        // state is then changed through the shadow.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity activity = App.start();
        App.playRow(0);
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());

        // The focus listener comes from the last focus request the activity made. Losing focus for
        // a while pauses playback, and regaining focus resumes it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(MainActivity.audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());

        // A noisy broadcast pauses playback. After play resumes, a headset plug event with state 1
        // leaves it playing and one with state 0 pauses it.
        App.broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        activity.findViewById(R.id.play).performClick();
        App.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());
        App.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
        // A short ducking request leaves a paused player paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(MainActivity.musicPlayer.getPlayWhenReady());
    }
}
