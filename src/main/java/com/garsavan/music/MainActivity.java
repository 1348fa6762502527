/*
 * Runs the main screen of a music browser and player. It restores saved options, builds a player
 * suited to the API level, hooks up noisy-audio and headset receivers, a call-state listener and
 * audio focus, and then starts a Parsing task for the first track list. Drawer items, search
 * submits, scrolling to the list's end and row popup menus each end up handing a URL, the list and
 * the player to a new Parsing task. Views, the player, the current source link `ssilka` and the
 * option flags sit in static fields, so they are reachable from anywhere in the package.
 * CloseAllWorks tears down what onCreate set up once the activity is destroyed.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Silences the lint warning raised by the static fields below that hold views and other
 * context-bound objects.
 */
@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    TelephonyManager telephonyManager;
    /**
     * These static view references are filled by initByID on every onCreate.
     */
    static ListView listView;
    static SearchView searchView;
    static SeekBar seekBar;
    static NavigationView navigationView;
    /**
     * Copied from URLs.sayt when the class loads; used as the site prefix for every Parsing task
     * and to spot radio links in the scroll listener.
     */
    static String sayt = URLs.sayt;
    static ArrayList<String> name, img, url, time, artist, tag;
    /**
     * estPrava turns true once storage write permission is known to be granted, either at startup
     * or in onRequestPermissionsResult.
     */
    static boolean estPrava = false, noch, closeAll;
    private boolean itsPro = false;
    static boolean loadImage, fullScreen;
    /**
     * When dobavliat is false, the scroll listener stops appending further pages.
     */
    static boolean showCurrentTrack, dobavliat = true;
    /**
     * Holds the source of the shown list: a URL, or the values "izbranoe" and "skachanoe", which
     * the scroll listener and ClickMenuItem treat as favourites and downloads.
     */
    public static String ssilka;
    /**
     * The scroll listener compares the last visible row with listSize - 1. modePlay uses 0, 1 and
     * 2, which OpenOptions and ClickMode show as normal, repeat and random.
     */
    static int listSize = 0, modePlay, currentPage = 1;
    static Izbranoe izbranoe;
    /**
     * Set to true only when the device reports telephony; it gates both registering and removing
     * the call listener.
     */
    static boolean mozhnoZvonit = false;
    static InterfaceMusicPlayer musicPlayer;
    private MusicServiceOnEvents musicServiceOnEvents;
    static NotificationWork notificationWork;
    static StrucTrack strucTrack;
    static RelativeLayout backPlayer;
    static LinearLayout backSeek;
    static TextView curTime,maxTime;
    static AudioManager audioManager;
    /**
     * Records that a loss of focus paused playback, so that a later gain resumes only that pause.
     */
    private boolean pausedByFocus;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    static ADS ads;

    /**
     * Pauses on a ringing or active call when the player is playing. At idle it resumes any paused
     * player whose current track has data; unlike the focus listener, it keeps no flag of its own.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_OFFHOOK: case TelephonyManager.CALL_STATE_RINGING:
                    if (musicPlayer != null && musicPlayer.getPlayWhenReady()) musicPlayer.playPause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (musicPlayer != null && !musicPlayer.getPlayWhenReady() && musicPlayer.getStrucTrack(musicPlayer.getCurrentTrack()) != null) musicPlayer.playPause();
                    break;
            }
        }
    };

    /**
     * Order matters here. Views are found first, then OpenOptions loads modePlay and the
     * full-screen flag, and only then is the player built and given that mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initByID();
        OpenOptions();
        initByOption();

        // From API 16 up, MusicPlayer is used; older devices get MusicPlayerOld. Both get the same
        // views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            musicPlayer = new MusicPlayer(this, findViewById(R.id.play), listView, seekBar, findViewById(R.id.currentTime), findViewById(R.id.maxTime));
        else musicPlayer = new MusicPlayerOld(this, findViewById(R.id.play), listView, seekBar, findViewById(R.id.currentTime), findViewById(R.id.maxTime));
        musicPlayer.setModePlay(modePlay);

        musicServiceOnEvents = new MusicServiceOnEvents(this, musicPlayer);
        // A "closeAllPrilagu" broadcast finishes the activity through broadcastReceiver.
        registerReceiver(broadcastReceiver, new IntentFilter("closeAllPrilagu"));
        // The same receiver handles audio becoming noisy and, from API 21 up, headset plug events.
        registerReceiver(musicServiceOnEvents, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY) );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            registerReceiver(musicServiceOnEvents, new IntentFilter(Intent.ACTION_HEADSET_PLUG) );

        mozhnoZvonit = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (mozhnoZvonit) {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Asks for lasting focus on the music stream. The listener is kept in focusListener so
        // that CloseAllWorks can abandon it.
        audioManager.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                switch (i){
                    // Both permanent and transient loss pause a playing player and set the flag; a
                    // player that is already paused leaves the flag false.
                    case AudioManager.AUDIOFOCUS_LOSS: case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pausedByFocus = musicPlayer != null && musicPlayer.getPlayWhenReady();
                        if (pausedByFocus) musicPlayer.playPause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only what a loss of focus paused, with a track loaded; a ducking
                    // request leaves the volume to the system and a paused player paused.
                    if (pausedByFocus && musicPlayer != null && !musicPlayer.getPlayWhenReady() && musicPlayer.getStrucTrack(musicPlayer.getCurrentTrack()) != null) musicPlayer.playPause();
                    pausedByFocus = false;
                        break;
                }
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Applies the night theme loaded by OpenOptions before the first list is fetched.
        Theme.ChangeTheme(this, noch);
        // The first list is the Russian top 100 with append set to false. ssilka is not set here.
        new Parsing(this, sayt,listView, musicPlayer, false).execute(URLs.RuTop100());

        // Creates the notification channel before any NotificationWork is made.
        NotificationWork.CreateChanel(this);
        notificationWork = new NotificationWork();

        // Ads are created only when itsPro is false, which is its fixed value in this class.
        if (!itsPro) ads = new ADS(this, findViewById(R.id.adView)); else ads = null;
    }

    /**
     * Stops the player and notification service first, then drops receivers, the call listener
     * and audio focus.
     */
    private void CloseAllWorks(){
        // The player is destroyed before the notification service stops and the listeners are
        // dropped.
        if (musicPlayer != null) musicPlayer.destroyPlayer();
        if (notificationWork != null) {
            NotificationWork.StopService();
            // Resets the static closedByUser flag after the service is stopped.
            NotificationWork.closedByUser = false;
        }
        unregisterReceiver(musicServiceOnEvents);
        unregisterReceiver(broadcastReceiver);
        // Removes the call listener only when onCreate registered it, which happens only on
        // telephony devices.
        if (mozhnoZvonit) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloseAllWorks();
    }

    /**
     * Back sends the task to the background instead of finishing, so onDestroy and CloseAllWorks
     * do not run and playback goes on.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * From API 21 up, asks to stay visible behind other activities while a player exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (musicPlayer != null)
                requestVisibleBehind(true);
            else requestVisibleBehind(false);
        }
    }

    /**
     * Must run before initByOption, which attaches listeners to these views.
     */
    private void initByID(){
        listView = findViewById(R.id.listView);
        searchView = findViewById(R.id.searchView);
        seekBar = findViewById(R.id.seekBar);
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        backPlayer = findViewById(R.id.backPlayer);
        backSeek = findViewById(R.id.backSeek);
        curTime = findViewById(R.id.currentTime);
        maxTime = findViewById(R.id.maxTime);
    }

    /**
     * Request code 123 is the one onRequestPermissionsResult checks for. Without the grant,
     * estPrava stays false until the user answers.
     */
    private void initByOption(){
        strucTrack = new StrucTrack();
        //сразу проверю доступ к памяти
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) estPrava = true;
        else ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 123);
        izbranoe = Folders.ReadIzbranoe(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Storing the search URL in ssilka lets scroll paging continue this search. With
                // append set to false, the list is replaced.
                ssilka =  URLs.Poisk(query);
                new Parsing(MainActivity.this, sayt,listView,musicPlayer, false).execute(ssilka);
                searchView.setQuery("",false);
                searchView.setIconified(true);
                searchView.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });
        // Items that swap the drawer menu (radio, genres, back) keep the drawer open, while every
        // other item closes it. Returning false leaves the item unselected.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
        if (menuItem.getItemId()==R.id.menuCurrentArtist){
            //найду тег
            if (strucTrack != null && strucTrack.tag != null){ new Parsing(this, sayt,listView,musicPlayer, false).execute(URLs.TagArtist(strucTrack.tag));
            drawerLayout.closeDrawers();}
        } else if (menuItem.getItemId()==R.id.menuOptions){
            ShowOptions();
            drawerLayout.closeDrawers();
        } else if (menuItem.getItemId()==R.id.menuFaivorit){//покажу фаивориты
            Folders.ReadAndOpenIzbranoe(this);
            drawerLayout.closeDrawers();
        }else if (menuItem.getItemId()==R.id.menuDownloaded){//покажу скачанное
            Folders.ReadAndOpenDownloaded(this);
            drawerLayout.closeDrawers();
        } else if (menuItem.getItemId()==R.id.menuRadio){//покажу меню радио
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_radio);
        } else if (menuItem.getItemId() == R.id.menuBack || menuItem.getItemId() == R.id.menuBack1){
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_left);
        } else if (menuItem.getItemId() == R.id.menuZhanr){
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.menu_zhanr);
        } else {
            // Any other item goes to ChangeUrlCategory, which ignores ids it does not know.
            ChangeUrlCategory(menuItem.getItemId());
            drawerLayout.closeDrawers();
        }
        return false;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek. Progress is multiplied by 1000 first, so position 90
                // becomes seekTo(90000).
                if (b) musicPlayer.seekTo(i * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Favourites, downloads and radio pages are not paged, and nothing is paged while
                // dobavliat is false.
                if (ssilka.equals("skachanoe") || ssilka.equals("izbranoe") || ssilka.contains(sayt+"/radio/") || (!dobavliat)){
                    return;
                }
                // Once the last row shows, the same ssilka is parsed with append set to true. For
                // example, with listSize 50, a last visible position of 49 triggers the load.
                if ( (listView.getLastVisiblePosition() == listSize - 1) ){
                    new Parsing(MainActivity.this, sayt,listView,musicPlayer, true)
                            .execute(ssilka);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Maps a drawer item id to a category or radio URL and stores it in ssilka. An unknown id
     * returns before ssilka or the list is touched.
     */
    private void ChangeUrlCategory(int idMenuItem){
        if (idMenuItem == R.id.menuRuTop100){
            ssilka = URLs.RuTop100();
        } else if (idMenuItem == R.id.menuWorldTop100){
            ssilka = URLs.WorldTop100();
        } else if (idMenuItem == R.id.menuPopular){
            ssilka = URLs.Popular();
        } else if (idMenuItem == R.id.radioRussia){
            ssilka = URLs.RadioRussia();
        } else if (idMenuItem == R.id.radioUkraina){
            ssilka = URLs.RadioUkraine();
        }else if (idMenuItem == R.id.radioKazahstan){
            ssilka = URLs.RadioKazakhstan();
        }else if (idMenuItem == R.id.radioAzerbazhan){
            ssilka = URLs.RadioAzerbaijan();
        }else if (idMenuItem == R.id.radioBelarus){
            ssilka = URLs.RadioBelarus();
        }else if (idMenuItem == R.id.radioArmenia){
            ssilka = URLs.RadioArmenia();
        }else if (idMenuItem == R.id.radioSHA){
            ssilka = URLs.RadioUsa();
        }else if (idMenuItem == R.id.radioKirgizia){
            ssilka = URLs.RadioKyrgyzstan();
        }else if (idMenuItem == R.id.radioMoldavia){
            ssilka = URLs.RadioMoldova();
        }else if (idMenuItem == R.id.radioGruzia){
            ssilka = URLs.RadioGeorgia();
        }else if (idMenuItem == R.id.radioGermania){
            ssilka = URLs.RadioGermany();
        }else if (idMenuItem == R.id.radioLitva){
            ssilka = URLs.RadioLithuania();
        }else if (idMenuItem == R.id.radioEstonia){
            ssilka = URLs.RadioEstonia();
        }else if (idMenuItem == R.id.radioLatvia){
            ssilka = URLs.RadioLatvia();
        }else if (idMenuItem == R.id.menuPop){
            ssilka = URLs.Pop();
        }else if (idMenuItem == R.id.menuRock){
            ssilka = URLs.Rock();
        }else if (idMenuItem == R.id.menuRap){
            ssilka = URLs.HipHop();
        }else if (idMenuItem == R.id.menuRnb){
            ssilka = URLs.RNB();
        }else if (idMenuItem == R.id.menuDance){
            ssilka = URLs.Dance();
        }else if (idMenuItem == R.id.menuEstrada){
            ssilka = URLs.Estrada();
        }else if (idMenuItem == R.id.menuChanson){
            ssilka = URLs.Shanson();
        }else if (idMenuItem == R.id.menuJazz){
            ssilka = URLs.Jazz();
        }else if (idMenuItem == R.id.menuBlues){
           ssilka = URLs.Blues();
        }else if (idMenuItem == R.id.menuAlternative){
            ssilka = URLs.Alternative();
        }else if (idMenuItem == R.id.menuCountri){
            ssilka = URLs.Country();
        }else if (idMenuItem == R.id.menuFolk){
            ssilka = URLs.Folk();
        }else if (idMenuItem == R.id.menuClassical){
             ssilka = URLs.Classical();
        }else if (idMenuItem == R.id.menuRelax){
             ssilka = URLs.Relax();
        }else if (idMenuItem == R.id.menuSoundtrack){
            ssilka = URLs.Soundtrack();
        }else if (idMenuItem == R.id.menuElectronic){
            ssilka = URLs.Electronics();
        }else if (idMenuItem == R.id.menuPunk){
             ssilka = URLs.Punk();
        }else if (idMenuItem == R.id.menuMetal){
             ssilka = URLs.Metal();
        }else if (idMenuItem == R.id.menuReggae){
            ssilka = URLs.Reggea();
        } else return;
        // Append is false, so the new category replaces the current list.
        new Parsing(this, sayt,listView,musicPlayer, false).execute(ssilka);
    }

    /**
     * The row's trackPosition text holds the track index, so "7" selects track 7. Text that is not
     * a number makes parseInt throw NumberFormatException.
     */
    public void ClickPlayItem(View view){
        //найду файл по текственке
        TextView trackPosition = ((ViewGroup)view.getParent()).findViewById(R.id.trackPosition);
        musicPlayer.setCurrentTrack(Integer.parseInt(trackPosition.getText().toString()));
        musicPlayer.play();
    }

    /**
     * itemsCheck both seeds the dialog and collects edits, and its order must match itemsName.
     * Only OK copies it back into the fields, so dismissing the dialog changes nothing.
     */
    public void ShowOptions(){
        // Keeps the theme from before the dialog so that OK can tell whether it changed.
        final boolean chanNoch = noch;
        final boolean[] itemsCheck = new boolean[]{showCurrentTrack, noch, fullScreen, loadImage, closeAll};
        String[] itemsName = new String[]{getString(R.string.show_current_track), getString(R.string.noch_theme), getString(R.string.full_screen), getString(R.string.load_images), getString(R.string.close_all)};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings))
                .setPositiveButton("OK", (dialog, which) -> {
                    showCurrentTrack = itemsCheck[0];
                    noch = itemsCheck[1];
                    fullScreen = itemsCheck[2];
                    loadImage = itemsCheck[3];
                    closeAll = itemsCheck[4];
                    SaveOptions();//здесь без разницы поменяется или нет
                    //поменяю если изменилось
                    if (chanNoch != noch) Theme.ChangeTheme(this, noch);
                })
                .setMultiChoiceItems(itemsName, itemsCheck, (dialog, which, isChecked) -> itemsCheck[which] = isChecked)
                .show();
    }

    public void ClickPlayPlayer(View view){
        if (musicPlayer != null)
            musicPlayer.playPause();
    }

    public void ClickNext(View view){
        if (musicPlayer != null) musicPlayer.next();
    }

    public void ClickPrev(View view){
        if (musicPlayer != null) musicPlayer.prev();
    }

    /**
     * Cycles through 0 to 1 to 2 and back to 0, showing repeat, random and then normal. Any other
     * value keeps the mode and shows the normal icon. The new mode is saved right away.
     */
    public void ClickMode(View view){
        ImageButton buttonMode = ((ViewGroup)view.getParent()).findViewById(R.id.modePlay);
        int mode = musicPlayer.getModePlay();
        int resourse = R.mipmap.ic_normal;
        if (mode == 0) {
            resourse = R.mipmap.ic_repeat;
            mode = 1;
        }
        else if (mode == 1) {
            resourse = R.mipmap.ic_random;
            mode = 2;
        }
        else if (mode == 2) {
            mode = 0;
        }
        buttonMode.setImageResource(resourse);
        musicPlayer.setModePlay(mode);
        SaveOptions();
    }

    public void ClickDownloadCurrent(View view){
        if (musicPlayer != null) musicPlayer.downloadCurrent();
    }

    /**
     * The popup menu depends on ssilka: favourites offer removal, downloads offer deletion, and
     * every other list offers adding to favourites or an artist search.
     */
    public void ClickMenuItem(View view){
        PopupMenu popupMenu = new PopupMenu(this, view);
        //в зависимости от того, какое сейчас состояние  listView
        switch (ssilka){
            case "izbranoe":

                // From API 16 up, the menu is inflated through the menu inflater; older levels use
                // PopupMenu.inflate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    popupMenu.getMenuInflater().inflate(R.menu.menu_izbranoe, popupMenu.getMenu());
                else popupMenu.inflate(R.menu.menu_izbranoe);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menuRemoveFromIzbranoe){//удаляю из избраного
                            Folders.RemoveFromIzbranoe(MainActivity.this, view);
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case "skachanoe":

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    popupMenu.getMenuInflater().inflate(R.menu.menu_download, popupMenu.getMenu());
                else popupMenu.inflate(R.menu.menu_download);

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    if (menuItem.getItemId() == R.id.menuDelete){
                        Folders.DeleteFile(this, view);
                        return true;
                    } return false;
                });
                break;
            default://если это не избраное и не скаченное
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    popupMenu.getMenuInflater().inflate(R.menu.menu_track, popupMenu.getMenu());
                else popupMenu.inflate(R.menu.menu_track);

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    if (menuItem.getItemId() == R.id.menuItemIzbranoe){
                        Folders.SaveToIzbranoePublic(view, this);
                        return true;
                    } else if (menuItem.getItemId() == R.id.menuItemPoisk){
                        // Climbs three parents from the clicked button to reach the row that holds
                        // trackTag, so this depends on how the row layout is nested.
                        ViewGroup mainRelative = (ViewGroup)view.getParent().getParent().getParent();
                        TextView textViewTag = mainRelative.findViewById(R.id.trackTag);
                        final String tag = textViewTag.getText().toString();
                        if (!tag.equals("null"))//если это не радио
                        new Parsing(this, sayt,listView,musicPlayer,false).execute(URLs.TagArtist(tag));
                        return true;
                    }
                    return false;
                });
                break;
        }
        popupMenu.show();
    }

    /**
     * A grant sets estPrava to true; a denial or an empty result leaves it as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) estPrava = true;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registered in onCreate for the "closeAllPrilagu" action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // onDestroy runs CloseAllWorks, whose receivers can be unregistered only once.
            // On API 21 and up the task is also removed from recents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask(); else finish();
        }
    };

    /**
     * Sets one of the two window flags and clears the other, so exactly one of full screen or
     * forced non-full screen is in effect.
     */
    private void ChangeFullScreen(){
        if (fullScreen){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reads this activity's own preferences. loadImage defaults to true, the other flags to false
     * and the mode to 0, then the mode button icon and the full-screen state are applied.
     */
    public void OpenOptions(){
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        showCurrentTrack = preferences.getBoolean("showCurrentTrack", false);
        noch = preferences.getBoolean("nochTheme", false);
        modePlay = preferences.getInt("modePlay", 0);
        fullScreen = preferences.getBoolean("fullScreen", false);
        loadImage = preferences.getBoolean("loadImage", true);
        closeAll = preferences.getBoolean("closeAll", false);

        ImageButton buttonMode = findViewById(R.id.modePlay);
        if (modePlay == 0) buttonMode.setImageResource(R.mipmap.ic_normal);
        else if (modePlay == 1) buttonMode.setImageResource(R.mipmap.ic_repeat);
        else if (modePlay == 2) buttonMode.setImageResource(R.mipmap.ic_random);

        ChangeFullScreen();
    }

    /**
     * Writes the same keys that OpenOptions reads, taking the mode from the player rather than
     * from modePlay, so musicPlayer must already exist. apply() saves in the background.
     */
    public void SaveOptions(){
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("modePlay", musicPlayer.getModePlay());
        editor.putBoolean("showCurrentTrack", showCurrentTrack);
        editor.putBoolean("nochTheme", noch);
        editor.putBoolean("fullScreen", fullScreen);
        editor.putBoolean("loadImage", loadImage);
        editor.putBoolean("closeAll", closeAll);
        editor.apply();

        // Reapplies the window flags so that a changed full-screen option takes effect at once.
        ChangeFullScreen();
    }
}
