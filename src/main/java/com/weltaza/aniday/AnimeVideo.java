/*
 * Plays the episodes of one title chosen on the catalogue screen. A background task reads the rows
 * whose title matches the intent's "title" extra from the shared SQLite table into two parallel
 * lists of video URLs and episode names. It then rebuilds the options menu, whose spinner lists
 * the names; picking one starts the URL at the same index. ControlsPlugin, attached to the player
 * fragment, keeps the seek bar in step with playback and seeks when a drag ends. A Timer hides the
 * seek bar and action bar five seconds after the last call to TimerLayoutSeek; touches restart it
 * and onDestroy cancels it.
 */
package com.weltaza.aniday;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.renritec.RenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.interfaces.IRenritecPlayerPlugin;
import ru.renritec.models.RenritecPlayerOperation;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.advertisement.RenritecAdvertisementState;

public class AnimeVideo extends Activity {
    SeekBar seekBar;
    LinearLayout layoutSeek;
    ImageView play;
    RenritecPlayer player;
    ControlsPlugin plugin;
    AdView adView;
    Timer timerLayoutSeek;

    /**
     * Parallel lists: index i in url and index i in series describe the same episode. Both stay
     * empty until DateUrlSeries finishes.
     */
    ArrayList<String> url, series;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anime_video);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        layoutSeek = (LinearLayout) findViewById(R.id.layoutBar);
        play = (ImageView) findViewById(R.id.imageView);

        // The player is a fragment declared in the layout; it is looked up here before the plugin
        // is attached to it below.
        player = (RenritecPlayer) getFragmentManager().findFragmentById(R.id.renritecFragment);
        url = new ArrayList<String>();
        series = new ArrayList<String>();

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Logs whether the ad request is still in progress right after loadAd was called.
        Log.e("AdMobLoad", String.valueOf(adView.isLoading()));
        LinearLayout LL = (LinearLayout) findViewById(R.id.admob);
        LL.addView(adView);

        // The plugin's constructor registers it as the seek bar listener. Its player field is set
        // only in activate, so the play button below and the spinner rely on the player having
        // activated the plugin.
        plugin = new ControlsPlugin();
        player.attachPlugin(plugin);


        // Started after the plugin is attached; until it finishes, the spinner has no entries.
        new DateUrlSeries().execute();
        play.setOnClickListener(new View.OnClickListener() {
            // True means playback is assumed to be running, so the first tap pauses. The icon is
            // then set to show what the next tap will do.
            boolean playPause = true;

            @Override
            public void onClick(View view) {
                if (playPause) {
                    plugin.player.pause(plugin);
                    play.setImageResource(android.R.drawable.ic_media_play);
                    playPause = false;
                } else {
                    plugin.player.play(plugin);
                    play.setImageResource(android.R.drawable.ic_media_pause);
                    playPause = true;
                }
            }
        });
        // Shows the controls at start and begins the first five-second countdown.
        TimerLayoutSeek();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer's thread keeps a pending hide from running after the activity is
        // destroyed.
        if (timerLayoutSeek != null) {
            timerLayoutSeek.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN restarts the countdown, so one gesture gives one restart, not one per
        // move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            TimerLayoutSeek();
        }
        return super.onTouchEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.anime_video, menu);
        MenuItem item = menu.findItem(R.id.menu_spinner);

        Spinner spinner = (Spinner) item.getActionView();

        // The adapter shows the episode names; since series and url are parallel, a spinner
        // position is also an index into url.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, series);
        spinner.setAdapter(adapter);
        // Selects the last episode by position; with three episodes this is index 2.
        spinner.setSelection(url.size() - 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i picks the URL at the same index, which the plugin loads and plays.
                plugin.videoPlay(url.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    class DateUrlSeries extends AsyncTask {
        private ProgressDialog progressDialog;
        // Filled in the background; onPostExecute hands them to url and series on the UI thread
        private ArrayList<String> urlRead = new ArrayList<String>(), seriesRead = new ArrayList<String>();

        @Override
        protected Object doInBackground(Object[] objects) {
            // The title comes from the extra MainActivity puts when a grid cell is tapped.
            final String TEMP_TITLE = getIntent().getStringExtra("title");
            // Opened by path rather than through a helper; the table is created by MainActivity's
            // SQLiteOpenHelper.
            SQLiteDatabase myBD = SQLiteDatabase.openDatabase(getDatabasePath(MainActivity.My_DATABASE).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = myBD.query(MainActivity.My_TABLE, null, null, null, null, null, null);
            cursor.moveToFirst();
            // Collect the video URLs and episode names of the selected title
            do {
                // Exact string match on the title column; matching rows are added in the order the
                // query returns them.
                if (cursor.getString(cursor.getColumnIndex("title")).equals(TEMP_TITLE)) {
                    urlRead.add(cursor.getString(cursor.getColumnIndex("videoUrl")));
                    seriesRead.add(cursor.getString(cursor.getColumnIndex("series")));
                }
            } while (cursor.moveToNext());
            cursor.close();
            myBD.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AnimeVideo.this);
            progressDialog.setTitle("Обработка данных");
            progressDialog.setMessage("Пожалуйста подождите...");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            url.addAll(urlRead);
            series.addAll(seriesRead);
            // The episode menu is built again, as it may have been built while the lists were empty
            invalidateOptionsMenu();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    //Timer--------------------------------------------------------------------------------------------------------------------------------------
    // Shows the controls and hides them again after five seconds
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void TimerLayoutSeek() {
        layoutSeek.setVisibility(View.VISIBLE);
        getActionBar().show();
        Log.e("asd", "DA");
        // Cancelling the old timer drops its pending hide, so each call gives a full five seconds
        // from now. A touch at 0 s and another at 3 s hide the controls at 8 s.
        if (timerLayoutSeek != null) {
            timerLayoutSeek.cancel();
        }
        timerLayoutSeek = new Timer();
        timerLayoutSeek.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; the views and action bar are changed
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("asd", "NET");
                        layoutSeek.setVisibility(View.INVISIBLE);
                        getActionBar().hide();
                        // This cancel() resolves to the enclosing TimerTask, since Runnable has no
                        // such method.
                        cancel();
                    }
                });
            }
        }, 5000L);
    }

    //Renritec Player-------------------------------------------------------------------------------------------------------------------------------
    class ControlsPlugin implements IRenritecPlayerPlugin, IRenritecPlayerListener, SeekBar.OnSeekBarChangeListener {

        /**
         * True while the user drags the thumb, so playback time updates do not pull it back.
         */
        boolean seekBarClick = false;

        private IRenritecPlayer player;

        ControlsPlugin() {
            // Registered at construction, so seek bar drags reach the plugin before activate has
            // supplied the player.
            seekBar.setOnSeekBarChangeListener(this);
        }

        public void activate(IRenritecPlayer player) {
            // Kept so the activity and the seek bar callbacks can drive playback; it is null until
            // this runs.
            this.player = player;
            player.addListener(this);
        }

        public void deactivate(IRenritecPlayer player) {
        }

        public boolean hasView() {
            return false;
        }

        public View getView(Context ctx) {
            return null;
        }

        public boolean requestOperation(RenritecPlayerOperation operation) {
            // Approves every operation the player asks about.
            return true;
        }

        public void videoPlay(String videoSt) {
            // Loads the new URL, then starts it with this plugin as the requester.
            player.changeVideo(videoSt, null);
            player.play(this);
        }

        @Override
        public void changeVideo() {
        }

        @Override
        public void changeDuration(int duration) {
            // Max is the duration and progress the current time, in the player's units, so the
            // thumb position can be passed straight to seek.
            seekBar.setMax(duration);
        }

        @Override
        public void changeCurrentTime(int currentTime) {
            // While a drag is in progress, incoming times are ignored.
            if (!seekBarClick) {
                seekBar.setProgress(currentTime);
            }
        }

        @Override
        public void changeQuality(Integer integer) {
        }

        @Override
        public void changePlayerState(RenritecPlayerState renritecPlayerState) {
        }

        @Override
        public void changeAdvertisementState(RenritecAdvertisementState renritecAdvertisementState) {
        }

        @Override
        public void changeBufferPercents(int i) {
        }

        @Override
        public void changeBufferingState(boolean b) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarClick = true;
            // Touching the bar brings the controls back and restarts the countdown.
            TimerLayoutSeek();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to where the thumb was released, then clears the flag so time updates move the
            // thumb again.
            player.seek(seekBar.getProgress(), this);
            seekBarClick = false;
            TimerLayoutSeek();
        }
    }
    //Renritec Player-------------------------------------------------------------------------------------------------------------------------------
}
