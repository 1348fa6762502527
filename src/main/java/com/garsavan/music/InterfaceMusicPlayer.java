package com.garsavan.music;

/**
 * The player that the activity, the list, the notification and the parser drive: MusicPlayer on
 * API 16 and up, MusicPlayerOld below.
 */
interface InterfaceMusicPlayer {
    int getBitrade();

    void play();

    void playPause();

    boolean getPlayWhenReady();

    void next();

    void prev();

    void seekTo(long progress);

    void setModePlay(int modePlay);

    int getModePlay();

    void downloadItem(int position);

    void downloadCurrent();

    StrucTrack getStrucTrack(int position);

    int getCurrentTrack();

    void setCurrentTrack(int track);

    void destroyPlayer();

    void toFavoritesCurrent();

    void setStrings(String[] url, String[] artist, String[] name, String[] time, String[] img, String[] tag);
}
