/*
 * Runs the game on one activity, switching among a start menu, a track chooser and a play view by
 * toggling layout visibility. showScreen posts each switch through a handler and triggers an
 * interstitial on every second call. The play view fills an endless list with the chosen track
 * texture and turns scrolled rows into a kilometre readout. It also runs a self-reposting needle
 * animation driven by the downward swipe speed. The needle loop starts when play is shown or when
 * the activity resumes on the play screen, and it stops in showStart and onPause.
 */
package com.misatra.fingerrun;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private GAdv adv;
    private ListView lv;
    private TrackAdapter trka;
    private int countGames = 0;
    private int choose = 1;
    private SFun sFun;
    private int displayH;
    private int displayW;
    private float speed = 0;
    /**
     * Angle from the previous tick, used as the start of each animation. Its first value makes the
     * first tick sweep up from -90 degrees.
     */
    private float oldSpeed = -90;
    private int countElements = 0;
    final Handler rotateHdl = new Handler();
    final Runnable rotateRun = new Runnable() {

        @Override
        public void run() {
            // Angle in degrees from the last swipe speed; for example, speed 0.5 on a 1080 px high
            // display gives 0.5*1080/3 = 180. If no new swipe changed it since the last tick, it
            // equals oldSpeed, so it and speed drop to 0 and the needle returns to rest.
            float speedInner = Math.abs(speed)*displayH/3;
            if(speedInner==oldSpeed) {
                speedInner = 0;
                speed = 0;
            }
            // Reposts itself every 400 ms until showStart or onPause removes it. The 380 ms
            // animation ends just before the next tick starts.
            rotateHdl.postDelayed(rotateRun, 400);
            ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.speed_arrow), "rotation",
                    oldSpeed, speedInner);
            imageViewObjectAnimator.setDuration(380);
            imageViewObjectAnimator.start();
            oldSpeed = speedInner;
            findViewById(R.id.speed_arrow).setPivotX(findViewById(R.id.speed_arrow).getWidth() / 2);
            findViewById(R.id.speed_arrow).setPivotY(findViewById(R.id.speed_arrow).getHeight() / 2);
        }

    };

    private Handler hdl = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // GAdv must come after setContentView because its constructor looks up the banner view.
        adv = new GAdv(this);
        sFun = new SFun(this);
        lv = findViewById(R.id.tracklist);

        setSizes();

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Views choose1 to choose4 are found by their built names; each stores its track number
        // and switches to the play screen.
        for(int i=1; i<=4; i++){
            int chooseId = getResources().getIdentifier("choose"+i, "id", getPackageName());
            final int finalI = i;
            findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(finalI);
                }
            });
        }

        // Only the downward swipe speed is kept; the needle loop reads it on its next tick.
        lv.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop(float speed) {}
            @Override
            public void onSwipeRight() {}
            @Override
            public void onSwipeLeft() {}
            @Override
            public void onSwipeBottom(float speed) {
                MainActivity.this.speed = speed;
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;
        // Buttons are half the display height wide and keep their bitmap's aspect ratio; for
        // example, a 1080 px height and a 400x200 bitmap give 540x270.
        BitmapDrawable bd_img = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button1_0);
        float ratio1 = (float)bd_img.getBitmap().getHeight() / bd_img.getBitmap().getWidth();
        bd_img = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button2_0);
        float ratio2 = (float)bd_img.getBitmap().getHeight() / bd_img.getBitmap().getWidth();
        findViewById(R.id.button1_start).getLayoutParams().width = (int)(displayH*0.5);
        findViewById(R.id.button1_start).getLayoutParams().height = (int)(displayH*0.5*ratio1);
        findViewById(R.id.button2_more).getLayoutParams().width = (int)(displayH*0.5);
        findViewById(R.id.button2_more).getLayoutParams().height = (int)(displayH*0.5*ratio2);
        // The track list takes 40% of the width and 65% of the height of the display.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv.getLayoutParams();
        lp.width = (int) (displayW*0.4);
        lp.height = (int) (displayH*0.65);
        lv.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.km).getLayoutParams();
        lp.bottomMargin = (int) (displayH*0.1);
        findViewById(R.id.km).setLayoutParams(lp);
        findViewById(R.id.speed_layout).getLayoutParams().width = (int)(displayW*0.3);
        findViewById(R.id.speed_layout).getLayoutParams().height = (int)(displayH*0.4);
    }

    private void setChoose(int ch) {
        choose = ch;
        showScreen(2);
    }
    public void startGame(View v) {
        showScreen(1);
    }
    /**
     * Screen codes are 0 start, 1 chooser and 2 play. Clearing hdl drops any switch still waiting,
     * so only the latest request is applied on a later pass of the message loop.
     */
    private void showScreen(final int i) {
        // ADV
        showAd();
        hdl.removeCallbacksAndMessages(null);
        run = new Runnable() {
            @Override
            public void run() {
                switch (i){
                    case 0: showStart();
                        break;
                    case 1: showSelect();
                        break;
                    case 2: showPlay();
                        break;
                }
            }
        };
        hdl.post(run);
    }
    private Runnable run;
    private void showSelect() {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.choose_layout).setVisibility(View.VISIBLE);
    }
    private void showPlay() {
        // Resources named choose<N> and choose<N>_texture supply the background and the road row
        // image for the chosen track.
        int chooseIdBack = getResources().getIdentifier("choose"+choose, "drawable", getPackageName());
        ImageView imageView = findViewById(R.id.back_img);
        imageView.setImageResource(chooseIdBack);
        int chooseIdTexture = getResources().getIdentifier("choose"+choose+"_texture", "drawable", getPackageName());
        // Rows are 30% of the display width. Starting in the middle of the endless list lets the
        // player scroll in both directions.
        trka = new TrackAdapter(this, new int[]{chooseIdTexture}, (int)(displayW*0.3));
        lv.setAdapter(trka);
        lv.setSelectionFromTop(trka.middleInt(),0);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 0, and the count below skips any step from or to row 0, so the first
            // callback after a new adapter adds nothing.
            private int mLastFirstVisibleItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(mLastFirstVisibleItem<firstVisibleItem) {
                }
                if(mLastFirstVisibleItem>firstVisibleItem) {
                }
                // Rows passed in either direction add up. Integer division turns each 200 rows
                // into one km; for example, 450 rows shows "2 km".
                if(mLastFirstVisibleItem>0 && firstVisibleItem>0){
                    countElements = countElements +
                            Math.abs(mLastFirstVisibleItem-firstVisibleItem);
                }
                TextView km = findViewById(R.id.km);
                km.setText(countElements/ 200 + " km");
                mLastFirstVisibleItem=firstVisibleItem;
            }
        });
        // RESET SPEED
        findViewById(R.id.speed_arrow).clearAnimation();
        findViewById(R.id.speed_arrow).setPivotX(findViewById(R.id.speed_arrow).getWidth() / 2);
        findViewById(R.id.speed_arrow).setPivotY(findViewById(R.id.speed_arrow).getHeight() / 2);
        findViewById(R.id.speed_arrow).setRotation(0);
        // Starts the needle loop; onResume restarts it only while the play layout is visible.
        rotateHdl.post(rotateRun);
        findViewById(R.id.rootview).setBackgroundResource(0);
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
    }
    private void showStart() {
        // showPlay clears the background, and it is restored here only when missing.
        if(findViewById(R.id.rootview).getBackground()==null) {
            findViewById(R.id.rootview).setBackgroundResource(R.drawable.bg);
        }
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.menu).requestLayout();
        findViewById(R.id.menu).invalidate();
        findViewById(R.id.choose_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.INVISIBLE);
        // A zero-distance scroll stops any fling still running on the list.
        lv.smoothScrollBy(0, 0);
        rotateHdl.removeCallbacks(rotateRun);
        findViewById(R.id.speed_arrow).clearAnimation();
        findViewById(R.id.speed_arrow).setPivotX(findViewById(R.id.speed_arrow).getWidth() / 2);
        findViewById(R.id.speed_arrow).setPivotY(findViewById(R.id.speed_arrow).getHeight() / 2);
        findViewById(R.id.speed_arrow).setRotation(0);
    }


    private void showAd() {
        // Shows an interstitial on every second screen switch: the first call sees countGames 0
        // and skips, the second sees 1 and shows, and so on.
        if( countGames%2!=0 ) adv.showAD(0);
        countGames++;
    }

    public void moreGames(View v) {
        // Opens the publisher search in the store app. If no app handles the market scheme, the
        // same search opens over http instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:MisaTra")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:MisaTra")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The needle ticks again when the play screen comes back.
        if(findViewById(R.id.inner_layout).getVisibility()==View.VISIBLE) rotateHdl.post(rotateRun);
    }
    @Override
    protected void onPause() {
        super.onPause();
        rotateHdl.removeCallbacks(rotateRun);
    }

    @Override
    public void onBackPressed() {
        // The menu is invisible on the chooser and play screens, so Back returns to the start
        // screen from there and closes the activity only from the menu.
        if( findViewById(R.id.menu).getVisibility()==View.INVISIBLE) {
            showScreen(0);
        } else {
            super.onBackPressed();
        }
    }
}
