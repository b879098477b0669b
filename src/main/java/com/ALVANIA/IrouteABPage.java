/*
 * Runs a guided route workout on a connected Bluetooth device. A background thread sends
 * checksummed command frames, chosen by a queue of list indexes, and broadcast receivers parse the
 * replies into time, distance, calories, pulse, speed and level on screen. Two more threads read
 * the shown distance every 500 ms: one advances a red path and marker over a route map, the other
 * moves a marker over a 40-step load profile. Pause, stop and home actions queue device commands,
 * and the status replies to them open the pause or save dialogs. Saving writes averages, sampled
 * histories and the reached route point, which a later resume reads back. Every loop ends once
 * terminate is set by onDestroy, by leaving the page, or after ten unanswered sends outside a
 * pause.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Messenger;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ALVANIA.animation.AnimationHelper;
import com.ALVANIA.sound.GameSound;
import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;
import com.ALVANIA.turn.B7Reciver;
import com.ALVANIA.view.mView;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Uses members it does not declare (thread, mmHandler, isHaveThread, sendCommand, computeChecksum,
 * fromDecimal, isChecksumCorrect), so these come from ConnectActivity; this class fills the queue
 * and handles the replies.
 */
public class IrouteABPage extends ConnectActivity {
    private B7Reciver b7; // this page's own, which onDestroy tears down


    Messenger mService = null;
    boolean mBound = false;
    boolean mHex = true;
    AbsoluteLayout al;
    MyApp app;
    ImageView logo;
    private ImageView text, podo, podobottom, podoTag, positionTag, heart, iroute_title, black;
    private ViewFlipper mViewFlipper;
    private ScrollView scroll;
    private TextView level, incline, timeMin, timeSec, pulse, speed, dist, cal, appcommand, mocommand;
    private Bundle DeliverData;
    private AbsoluteLayout mMap;
    private Path path;
    private mView line;
    private Paint paint;
    private Thread mapthread, podothread;

    private ConnectLostReceiver lost_receiver;
    private GetA9DataReceiver A9_receiver;

    private String OldCommand;

    private boolean terminate = false;
    /**
     * dist_index is the point reached in x and y on the map, and podo_index is the point reached
     * in x_load and y_load on the profile. podochange is the pixel shift of the profile per level
     * step: 17 by default and 8 when 32 levels are configured.
     */
    private int dist_index = 0, podo_index = 0, sleepTime = 500, podochange = 17;
    /**
     * TotalLength is the selected route's length from totallength. SaveDistent is the distance
     * resumed from the database, shown at start and encoded into the route frame.
     */
    private float TotalLength, SaveDistent = (float) 0.0;
    /**
     * startsw stays true until the device first reports running, which blocks the pause button
     * before then. pausedown follows device states 2 and 3 from sport data, pauseshow is true
     * while a pause dialog is open, and exitsw limits the save dialog to one.
     */
    private boolean bt_lost = false, exitsw = false, startsw = true, pausedown = false, pauseshow = false;

    /**
     * maxLoad and minLoad are the profile's current extremes and move with plus() and minus().
     * levelMin becomes the lowest starting profile value. avgpulse, avgincline and acceptcount are
     * the running sums and message count that YesSaveData divides.
     */
    private int maxLoad, minLoad, levelUnit = 1, levelMax = ConstantValue.LevelValue, levelMin = 1, levelValue = 3, avgpulse = 0, avgincline = 0, acceptcount = 0;
    private float oldTouchY, startX, avgspeed = 0;
    /**
     * Route points loaded by Jan_SetMapInfo from resource arrays: x and y trace the map path,
     * x_load and y_load trace the profile marker.
     */
    int[] x, y, x_load, y_load;
    /**
     * Forty profile values spread evenly over the route, looked up as distance / (TotalLength /
     * 40) by podotrack.
     */
    private int[] load = new int[40];
    /**
     * Route lengths for map indexes 0 to 19, in the same order as the resource tables in
     * Jan_SetMapInfo. GetLaseDistance holds an identical table of its own, so the two must change
     * together.
     */
    private float[] totallength = new float[]
            {13.68f, 6.75f, 7.78f, 21.78f, 10.54f, 15.45f, 5.60f, 4.9f, 8.02f, 5.23f,
                    4.66f, 6.68f, 4.94f, 6.31f, 8.73f, 4.68f, 21.35f, 10.57f, 5.05f, 9.25f};

    /**
     * Reply types compared with the CommandType extra in MyReceiver. Of these, only A2B2 and A5B5
     * have their own branch there, and the rest fall to the default branch.
     */
    public static final int
            A0B0 = 0,
            A1B1 = 1,
            A2B2 = 2,
            A3B3 = 3,
            A4B4 = 4,
            A5B5 = 5,
            A6B6 = 6,
            A9B9_speed = 9,
            A9B9_pulse = 10,
            A9B9_watt = 11;

    public static final int ACCEPT_MSG = 1;

    // Indexes into commandList
    public static final int BT_A0_CONNECT = 0;
    /**
     * Each value is the position at which initCommandList adds its frame, so adding or reordering
     * frames there must change these too.
     */
    public static final int BT_A1_ASKMAX = 1;
    public static final int BT_A2_ASKSPDATA = 2;
    public static final int BT_A3_SENDSPMODE = 3;
    public static final int BT_A4_SENDSPSET = 4;
    public static final int BT_A5_SPSTART = 5;
    public static final int BT_A5_SPSTOP = 6;
    public static final int BT_A5_SPPAUSE = 7;
    public static final int BT_A5_SPRESET = 8;
    public static final int BT_AB_AVGSPEED = 9;
    public static final int BT_AB_AVGINCLINE = 10;
    public static final int BT_AB_AVGPULSE = 11;
    public static final int BT_AC_SENDIROUTE = 12;

    /**
     * Set by an error reply. While it is set, the connection loop sends nothing and only queues
     * polls.
     */
    private boolean isError = false;
    /**
     * Time the page was created, later formatted as the saved workout's date.
     */
    private long dtMili = System.currentTimeMillis();

    private int prepodoindex = 0;
    /**
     * History strings built by drawLine. The seeded leading zero gives each saved series a
     * starting point before the samples.
     */
    private String pulselist = "0";
    private String speedlist = "0.0";
    private String wattlist = "0.0";

    /**
     * Seconds left in the start countdown. MyReceiver parses sport data only once this reaches 0.
     */
    private int count_for_start = 3;
    /**
     * Indexed by the remaining count, so count3 appears first (index 2) and count1 last (index 0).
     */
    private int[] CountDownPic = new int[]{R.drawable.count1,
            R.drawable.count2,
            R.drawable.count3
    };
    /**
     * Becomes true when the countdown ends, which enables the pause button and the left swipe.
     */
    private boolean clickable = false;
    private List<String> mmMessage = new ArrayList<String>();
    public static final String SECTION = "section";
    /**
     * Both map threads set MapStatus to MAP_START and act only while it holds that value.
     */
    public int MapStatus;
    public int SportStatus;
    /**
     * changeTime and podoChangeTime are derived from speed in acceptmessage. trackTIME and
     * podoTIME are reset to 500 ms on every loop pass.
     */
    private int changeTime = 10000;
    private int trackTIME = 100;
    private int podoChangeTime = 10000;
    private int podoTIME = 100;

    /**
     * Horizontal offset used by PullLeft, moving in steps of -8 down to -1280.
     */
    private int pullLeftcnt = 0;
    /**
     * True while the first flipper page is shown. The two swipe listeners flip it and only act
     * from the matching state.
     */
    private boolean pageA = true;

    /**
     * True after the device reports paused (B5 status 4) and false after it reports running
     * (status 1). It decides whether state 0 in sport data shows the pause dialog or the save
     * dialog.
     */
    private boolean pausesw = false;
    /**
     * True from the moment a command is taken off the queue until any reply arrives. While it is
     * true, the connection loop resends the same frame on each tick.
     */
    private boolean SendCommand = false;
    /**
     * Set on the last countdown step so the final UI task calls setLevel() exactly once and then
     * clears it.
     */
    private boolean SportStart = false;

    /**
     * Last distance that podotrack handled, so the profile marker and level are recomputed only
     * when the distance changes.
     */
    private float nowdistance = (float) 0.0;
    /**
     * Ensures the finish applause plays only once, even though the map thread keeps looping at the
     * last point.
     */
    private boolean playbg = false;
    /**
     * Set by the pause dialog's home button. The stopped status reply then leaves for the main
     * page instead of the save dialog.
     */
    private boolean homebutton = false;

    /**
     * Set by stopSport. MyReceiver then stops parsing sport data, so the screen keeps the final
     * values for saving.
     */
    private boolean stopsportsw = false;


    public static final int franceCC = 1;
    public static final int franceIS = 2;
    public static final int franceSP = 3;
    public static final int italyFT = 4;
    public static final int italyRR = 5;
    public static final int italyTC = 6;
    public static final String tc = "tortoreto lito to castelfidardo";

    public static final String STATUS = "status";
    public static final int MemberUser = 1;
    public static final int GuestUser = 2;

    /**
     * SportStatus values, of which plus() and minus() set LEVELSET. Error is also the default when
     * reading CommandType in MyReceiver, so a reply without that extra takes the error branch.
     */
    public static final int START = 1;
    public static final int PAUSE = 2;
    public static final int RESET = 3;
    public static final int STOP = 4;
    public static final int TRANSPORT = 5;
    public static final int LEVELSET = 6;
    public static final int Error = 7;
    public static final int MAP_START = 1;
    public static final int MAP_PAUSE = 2;
    private String CommandType = "CommandType";
    public boolean TERMINATE = false;
    public boolean isPause = false;
    /**
     * Sends since the last reply. The connection loop stops at 10 unless paused, and every
     * receiver and queue action resets it to 0.
     */
    private int connection;

    /**
     * Left swipe on the first page. On release, a finger more than 10 px left of the press point
     * flips to the second page, for example press at 300 and release at 250. It does nothing until
     * the countdown sets clickable, and it always consumes the event.
     */
    private View.OnTouchListener slider_a_OnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("slider_left", "slider_left");
            if (clickable) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        Log.d("slider_left", "slider_left_down");
                        startX = event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.d("slider_left", "slider_left_move");
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("slider_left", "slider_left_ing");
                        if (startX - event.getX() > 10) {
                            if (pageA) {
                                mViewFlipper.setInAnimation(AnimationHelper
                                        .inFromRightAnimation());
                                mViewFlipper.setOutAnimation(AnimationHelper
                                        .outToLeftAnimation());
                                mViewFlipper.showPrevious();
                                pageA = false;
                            }

                        }

                        break;
                }
            }
            return true;
        }
    };

    /**
     * Right swipe back to the first page, for a release more than 10 px right of the press point.
     * Unlike the left swipe it is not gated by clickable. Both listeners share startX.
     */
    private View.OnTouchListener slider_b_OnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("slider_left", "slider_right");
                    if (event.getX() - startX > 10) {
                        if (!pageA) {
                            mViewFlipper.setInAnimation(AnimationHelper
                                    .inFromLeftAnimation());
                            mViewFlipper.setOutAnimation(AnimationHelper
                                    .outToRightAnimation());
                            mViewFlipper.showNext();
                            pageA = true;
                        }
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * Consumes every touch on the profile image without acting on it, so touches do not pass
     * through to the views below.
     */
    private View.OnTouchListener podoOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:


                    break;
            }
            return true;
        }
    };

    /**
     * Sets the page up in a fixed order. Layout and theme come first, then initIrouteAB, which
     * needs DeliverData, then thread creation, then the load extremes, which need the profile that
     * initIrouteAB loads. The threads start only after every view is bound, and the reply
     * receivers are registered after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Setting A9DataTime to 0 makes GetA9DataReceiver skip parsing and keeps the send interval
        // at 500 ms. inSport marks a workout in progress for other screens.
        ConstantValue.A9DataTime = 0;
        ConstantValue.inSport = true;
        bt_lost = false;
        exitsw = false;
        System.gc();

        // Screens 1920 px wide get their own layout. Throughout the page, route coordinates are
        // multiplied by 1.5 for this width.
        if (ConstantValue.screen_width == 1920) {
            setContentView(R.layout.irouteabpage_1920);
        } else {
            setContentView(R.layout.irouteabpage);
        }
        app = (MyApp) getApplication();

        // Alternates between 0 and 1 each time the page is created, switching between the two
        // background setters below.
        ConstantValue.background_change = 1 - ConstantValue.background_change;
        Log.d("IrouteABPage", "style two");

        // Styles 1, 2 and 3 choose blue, green and red art. Any other value keeps the art from the
        // layout.
        switch (ConstantValue.style) {
            case 1:
                al = (AbsoluteLayout) findViewById(R.id.irouteab);
                if (ConstantValue.background_change == 0)
                    app.setBackground(al, R.drawable.irouteallview_bg);
                else
                    app.setBackground_b(al, R.drawable.irouteallview_bg);


                ImageView iv = (ImageView) findViewById(R.id.iroute_b_bb);
                app.setSportBTextImage(iv, R.drawable.iroute_b_blue);

                break;
            case 2:
                Log.d("change background", "style two");
                al = (AbsoluteLayout) findViewById(R.id.irouteab);
                if (ConstantValue.background_change == 0)
                    app.setBackground(al, R.drawable.irouteallview_bg_green);
                else
                    app.setBackground_b(al, R.drawable.irouteallview_bg_green);

                ImageView iv_g = (ImageView) findViewById(R.id.iroute_b_bb);
                app.setSportBTextImage(iv_g, R.drawable.iroute_b_green);
                break;
            case 3:
                al = (AbsoluteLayout) findViewById(R.id.irouteab);
                if (ConstantValue.background_change == 0)
                    app.setBackground(al, R.drawable.irouteallview_bg_red);
                else
                    app.setBackground_b(al, R.drawable.irouteallview_bg_red);

                ImageView iv_r = (ImageView) findViewById(R.id.iroute_b_bb);
                app.setSportBTextImage(iv_r, R.drawable.iroute_b_red);
                break;
        }

        // Languages 1 and 2 choose the logo, pause button and unit labels. A Unit of 1 means
        // kilometres and any other number means miles, the same test used across the page.
        switch (ConstantValue.langauge) {
            case 1:
                logo = (ImageView) findViewById(R.id.iroute_a_logo);
                app.setImage(logo, R.drawable.logo_iroute);
                ImageView iroute_b_bt = (ImageView) findViewById(R.id.iroutea_pause);
                iroute_b_bt.setImageResource(R.drawable.button_pause);

                ImageView iv_text = (ImageView) findViewById(R.id.iroute_b_text);
                iv_text.setImageResource(R.drawable.iroute_text);
                if (Integer.parseInt(ConstantValue.Unit) == 1) {
                    ((TextView) findViewById(R.id.speed)).setText("Km/h");
                    ((TextView) findViewById(R.id.dist)).setText("Km");
                } else {
                    ((TextView) findViewById(R.id.speed)).setText("Ml/h");
                    ((TextView) findViewById(R.id.dist)).setText("Ml");
                }
                break;

            case 2:
                logo = (ImageView) findViewById(R.id.iroute_a_logo);
                app.setImage(logo, R.drawable.logo_iroute_ch);
                ((ImageView) findViewById(R.id.iroutea_pause)).setImageResource(R.drawable.button_pause_ch);
                if (Integer.parseInt(ConstantValue.Unit) == 1) {
                    ((TextView) findViewById(R.id.speed)).setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
                    ((TextView) findViewById(R.id.dist)).setText("\ufffd\ufffd\ufffd\ufffd");
                } else {
                    ((TextView) findViewById(R.id.speed)).setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
                    ((TextView) findViewById(R.id.dist)).setText("\ufffd^\ufffd\ufffd");
                }
                break;
        }

        Intent intent = getIntent();
        DeliverData = intent.getExtras();

        // Binds the views, loads the map and the resume point, and builds the command frames and
        // the start queue.
        initIrouteAB();
        tracks();
        podotrack();
        // Must follow initIrouteAB, because Jan_SetMapInfo fills load there.
        findMaxMinLoad(load);
        threadConnect();

        ImageView iv = (ImageView) findViewById(R.id.slider_a);
        iv.setOnTouchListener(slider_a_OnTouchListener);
        ImageView iv1 = (ImageView) findViewById(R.id.iroute_b_slider);
        iv1.setOnTouchListener(slider_b_OnTouchListener);
        // Countdown thread: it waits 1 s, plays the sound, then shows three images one second
        // apart. The last UI task hides the black overlay, restores its image for reuse, and
        // enables the pause button.
        Thread mthread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                GameSound.PlayBG(IrouteABPage.this, R.raw.count_down_sound);

                // The posted task reads count_for_start when it runs, so it shows the image for
                // whatever count is current at that moment.
                while (count_for_start > 0) {
                    count_for_start--;
                    if (count_for_start == 0)
                        SportStart = true;
                    black.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("count start", String.valueOf(count_for_start));
                            black.setImageResource(CountDownPic[count_for_start]);

                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                black.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SportStart) {
                            setLevel();
                            SportStart = false;
                        }
                        black.setVisibility(View.GONE);
                        black.setImageResource(R.drawable.black);
                        clickable = true;
                        setViewClick(clickable);
                    }
                });
            }
        });
        mthread.start();
        mapthread.start();
        podothread.start();

        // MyReceiver handles checksummed replies, GetA9DataReceiver handles history replies and
        // ConnectLostReceiver handles the lost-connection broadcast. onDestroy unregisters all
        // three.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.acceptMessage");
        registerReceiver(receiver, filter);

        A9_receiver = new GetA9DataReceiver();
        IntentFilter a9_filter = new IntentFilter();
        a9_filter.addAction("GetA9Data");
        registerReceiver(A9_receiver, a9_filter);

        lost_receiver = new ConnectLostReceiver();
        IntentFilter lost_filter = new IntentFilter();
        lost_filter.addAction("connection_lost");
        registerReceiver(lost_receiver, lost_filter);


        Log.d("IrouteABPage", "====onCreate====useMemory: " + Debug.getNativeHeapAllocatedSize());

        /** Start B7 Message Process intial **/
        ConstantValue.b7 = new B7Reciver(this, al, DeliverData);
        ConstantValue.b7.initialB7();
        b7 = ConstantValue.b7;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("IrouteABPage", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("IrouteABPage", "onRestart");
        ConstantValue.background_bt_back = false;

    }

    /**
     * Shows a long toast: English for language 1, otherwise a fixed localized string.
     */
    private void ShowConnectMsg() {
        String msg;

        if (ConstantValue.langauge == 1) {

            msg = "Bluetooth Connecting...";

        } else {


            msg = "\ufffd\u016a\u07b3s\ufffd\ufffd\ufffd\ufffd...";

        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Tears down in this order: the B7Reciver instance, the loop flag that stops all three
     * threads, the queue and frames, the receivers, the sound, the preset targets, and finally the
     * view tree.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        b7.DestoryB7();


        ConstantValue.inSport = false;
        // terminate ends the connect, map and profile loops at their next check.
        if (!terminate) {
            terminate = true;
        }
        commandQueue.clear();
        commandQueue = null;
        commandList.clear();
        commandList = null;
        unregisterReceiver(receiver);
        unregisterReceiver(lost_receiver);
        unregisterReceiver(A9_receiver);

        GameSound.StopBG();

        // Clears the preset targets that the next A4 frame and GetSpeedAVG read.
        ConstantValue.setTime = 0;
        ConstantValue.setDist = 0;
        ConstantValue.setCal = 0;
        ConstantValue.setPulse = 0;
        ConstantValue.setBpm = 0;
        ConstantValue.setWatt = 0;
        isHaveThread = false;


        // Clears drawable callbacks and removes child views, so drawables no longer refer back to
        // the views.
        unbindDrawables(findViewById(R.id.irouteab));
        recycleMember();
        System.gc();
        al = null;
        app = null;
        logo = null;
        ConstantValue.inSport = false;

        Log.d("IrouteABPage", "====onDestroy====useMemory: " + Debug.getNativeHeapAllocatedSize());
    }

    /**
     * Runs after terminate is set, so the loops have been told to stop before the fields they
     * touch are nulled.
     */
    private void recycleMember() {
        mViewFlipper = null;
        level = null;
        speed = null;
        dist = null;
        cal = null;
        pulse = null;
        appcommand = null;
        mocommand = null;
        scroll = null;
        heart = null;
        CountDownPic = null;
        receiver = null;
        black = null;
        mmMessage.clear();
        mmMessage = null;

        iroute_title = null;
        text = null;
        level = null;
        scroll = null;
        appcommand = null;
        mocommand = null;
        heart = null;
        podoTag = null;
        positionTag = null;
        podo = null;
        podobottom = null;
        level = null;
        incline = null;
        timeMin = null;
        timeSec = null;
        pulse = null;
        speed = null;
        dist = null;
        cal = null;
        mViewFlipper = null;
        mMap = null;
        positionTag = null;
    }


    /**
     * Walks the tree depth first, unbinding children before their parent removes them. Leaf views
     * only lose their background callback.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);

        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }

    }

    /**
     * The connection loop sends frames only while inAPP is true.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("IrouteABPage", "onStart");
        ConstantValue.inAPP = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("IrouteABPage", "onStop");
    }


    @Override
    public void onAttachedToWindow() {

    }

    /**
     * Affects only the pause button. The swipe gating reads the clickable field directly.
     */
    public void setViewClick(boolean clickable) {
        ImageView iv = (ImageView) findViewById(R.id.iroutea_pause);
        iv.setClickable(clickable);
    }

    /**
     * Slides the second-page views left on a background thread, 8 px every 10 ms, until the offset
     * reaches -1280, which takes 160 steps or about 1.6 s. Each position is applied on the UI
     * thread through text.post.
     */
    private void PullLeft() {
        Log.d("slider_left", "PullLeft");
        Thread mthread1 = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (true) {


                    Log.d("pullLeftcnt====", String.valueOf(pullLeftcnt));

                    if (pullLeftcnt <= -1280)
                        break;
                    pullLeftcnt -= 8;
                    text.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("pull left===", String.valueOf(count_for_start));
                            ProcessLeftScoll(pullLeftcnt);
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        });
        mthread1.start();
    }

    /**
     * Gives the page container, its slider and each bound view the same absolute x, so they move
     * as one block.
     */
    private void ProcessLeftScoll(int pulldata) {
        AbsoluteLayout b = (AbsoluteLayout) findViewById(R.id.iroute_b);
        b.setX(pulldata);
        ImageView bi = (ImageView) findViewById(R.id.iroute_b_slider);
        bi.setX(pulldata);
        text.setX(pulldata);
        podo.setX(pulldata);
        podobottom.setX(pulldata);
        podoTag.setX(pulldata);
        heart.setX(pulldata);
        iroute_title.setX(pulldata);
        level.setX(pulldata);
        timeMin.setX(pulldata);
        timeSec.setX(pulldata);
        pulse.setX(pulldata);
        speed.setX(pulldata);
        dist.setX(pulldata);
        cal.setX(pulldata);
        scroll.setX(pulldata);
        appcommand.setX(pulldata);
        mocommand.setX(pulldata);

    }

    /**
     * Buckets a heart rate for the chart history. Up to 29 gives 0, otherwise the tens digit minus
     * one, so 75 gives 6 and 30 gives 2.
     */
    private int pulselevel(int level) {
        if (level <= 29)
            return 0;
        return (level / 10) - 1;
    }

    /**
     * True only if every character in [start, end) is a hex digit. A null string or bounds outside
     * the string give false, and an empty range gives true. It guards the substring parses that
     * follow it.
     */
    private static boolean isHexField(String s, int start, int end) {
        if (s == null || start < 0 || start > end || end > s.length())
            return false;
        for (int k = start; k < end; k++) {
            if (Character.digit(s.charAt(k), 16) < 0)
                return false;
        }
        return true;
    }

    /**
     * Parses a sport-data reply. Characters 2-3 hold the reply code, and only B2 is decoded, and
     * only when characters 8-33 are all hex. Each byte is sent as its value plus one, so every
     * field subtracts 1. Whatever the code, the running sums at the end are updated from the
     * current screen text.
     */
    private void acceptmessage(String acceptmessage) {
        // Messages shorter than four characters have no code and return before any sum is touched.
        if (acceptmessage.length() < 4)
            return;
        Log.d("vvvv", "" + acceptmessage.subSequence(2, 4));
        if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B0"))) {
            if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B1"))) {
                if (acceptmessage.subSequence(2, 4).equals("B2") && isHexField(acceptmessage, 8, 34)) {
                    Log.d("444", acceptmessage.length() + "");
                    int i = 8;

                    // Time at characters 8-11: seconds, then minutes. For example, "1F" is 31
                    // minus 1, giving 30.
                    timeSec.setText(String.format("%02d", Integer.parseInt("" + acceptmessage.charAt(i) + acceptmessage.charAt(++i), 16) - 1));    //sec
                    timeMin.setText(String.format("%02d", Integer.parseInt("" + acceptmessage.charAt(++i) + acceptmessage.charAt(++i), 16) - 1));    //min
                    // Distance: characters 12-13 give the whole part and 14-15 give two decimal
                    // digits. "06" and "2A" give 5 and 41, shown as 5.41.
                    dist.setText("" + (Integer.parseInt(acceptmessage.substring(++i, 14), 16) - 1) + "." + (Integer.parseInt(acceptmessage.substring(14, 16), 16) - 1) / 10 + (Integer.parseInt(acceptmessage.substring(14, 16), 16) - 1) % 10);
                    i = i + 3;
                    // Calories: a hundreds byte at 16-17 and a units byte at 18-19. "02" and "33"
                    // give 100 + 50 = 150, and the total is capped at 999.
                    int calorie = ((Integer.parseInt(acceptmessage.substring(++i, 18), 16) - 1) * 100) + Integer.parseInt(acceptmessage.substring(18, 20), 16) - 1;
                    if (calorie > 999) calorie = 999;
                    cal.setText("" + (calorie));        //calories
                    i = i + 3;
                    // Pulse uses the same hundreds and units layout at characters 20-23. Its
                    // pulselevel bucket is added to the shared pulse history.
                    pulse.setText("" + (((Integer.parseInt(acceptmessage.substring(++i, 22), 16) - 1) * 100) + Integer.parseInt(acceptmessage.substring(22, 24), 16) - 1)); //heart rate
                    ConstantValue.pulseList.add(pulselevel(Integer.parseInt(pulse.getText().toString())));
                    // A pulse of zero stops the heart animation. Otherwise the animation runs at
                    // 400 ms above 100 and at 500 ms for 100 or less, either on a new animation or
                    // by retiming the current one.
                    if (Integer.parseInt(pulse.getText().toString()) == 0) {
                        if (heart.getAnimation() != null)
                            heart.clearAnimation();
                    } else {
                        if (heart.getAnimation() == null) {
                            if (Integer.parseInt(pulse.getText().toString()) > 100) {
                                AnimationHelper.toSmall().setDuration(400);
                                heart.setAnimation(AnimationHelper.toSmall());
                            } else {
                                AnimationHelper.toSmall().setDuration(500);
                                heart.setAnimation(AnimationHelper.toSmall());
                            }
                        } else {
                            if (Integer.parseInt(pulse.getText().toString()) > 100) {
                                heart.getAnimation().setDuration(400);
                            } else {
                                heart.getAnimation().setDuration(500);
                            }
                        }
                    }
                    i = i + 3;
                    // Speed: characters 24-25 give tens, and 26-27 give units and tenths. "02" and
                    // "1A" give 10 + 2.5 = 12.5.
                    speed.setText("" + (((Integer.parseInt(acceptmessage.substring(++i, 26), 16) - 1) * 10) + Float.parseFloat("" + (Integer.parseInt(acceptmessage.substring(26, 28), 16) - 1) / 10 + '.' + (Integer.parseInt(acceptmessage.substring(26, 28), 16) - 1) % 10)));   //speed
                    ConstantValue.speedList.add(Float.parseFloat(speed.getText().toString()));

                    // At zero speed the intervals keep their previous values. Otherwise each
                    // interval is the time to ride the route at this speed divided by the point
                    // count. For example, 10.54 at 12.5 is 3035 s, which over 100 points is about
                    // 30 s, so 30000 ms, with a floor of 500.
                    if (Float.parseFloat(speed.getText().toString()) != 0) {
                        changeTime = (int) ((TotalLength / Float.parseFloat(speed.getText().toString()) * 60 * 60) / x.length) * 1000;
                        podoChangeTime = (int) ((TotalLength / Float.parseFloat(speed.getText().toString()) * 60 * 60) / x_load.length) * 1000;
                        if (changeTime < 500)
                            changeTime = 500;
                        if (podoChangeTime < 500)
                            podoChangeTime = 500;
                        Log.d("TotalLength--", TotalLength + "");
                        Log.d("speed--", speed.getText().toString());
                        Log.d("x.length--", x.length + "");
                        Log.d("sleeptime--", changeTime + "");
                    }
                    i = i + 3;
                    // Level at characters 28-29. The incline view shows the same byte, and the
                    // level history records it.
                    level.setText("" + (Integer.parseInt(acceptmessage.substring(++i, 30), 16) - 1));    //level
                    incline.setText("" + (Integer.parseInt(acceptmessage.substring(i, 30), 16) - 1));
                    ConstantValue.wattList.add(Float.parseFloat(level.getText().toString()));
                    i = i + 1;
                    // Only bit 0 of Data13 (characters 30-31) is kept, and it becomes bit 1 of a
                    // state code whose low part is Data14 (characters 32-33).
                    Log.d("Data13", Integer.parseInt(acceptmessage.substring(++i, 32), 16) - 1 + "");
                    int Data13 = Integer.parseInt(acceptmessage.substring(i, 32), 16) - 1;

                    int highBits = Data13 & 0xf0;
                    Data13 = Data13 & 0x01;

                    int Data14 = Integer.parseInt(acceptmessage.substring(i = i + 2, 34), 16) - 1;
                    Log.d("Data14", Data14 + "");
                    Data13 = (Data13 << 1) + Data14;

                    Log.d("Data13,Data14", Data13 + "");
                    // State 0 opens the pause dialog if the device reported paused, else the save
                    // dialog. State 1 opens the save dialog. State 2 sets pausedown, which blocks
                    // the on-screen pause, and shows new_pause while paused. State 3 clears
                    // pausedown. Any other value is ignored.
                    switch (Data13) {
                        case 0:
                            if (pausesw) {
                                if (!pauseshow) {
                                    pause();
                                    ImageView iv = (ImageView) findViewById(R.id.new_pause);

                                    iv.setVisibility(View.GONE);
                                    Log.d("Data13,Data14", "Pause()");
                                }
                            } else {
                                Log.d("Data13,Data14", "BackPage1()");
                                BackPage1();

                            }
                            break;
                        case 1:
                            Log.d("Data13,Data14", "not on sport");
                            BackPage1();
                            break;

                        case 2:
                            pausedown = true;
                            if (pausesw) {
                                ImageView iv = (ImageView) findViewById(R.id.new_pause);

                                iv.setVisibility(View.VISIBLE);

                            }
                            break;

                        case 3:
                            pausedown = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B3"))) {
                        if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B4"))) {
                            if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B5"))) {
                                if (!(!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B6"))) {
                                    if (!acceptmessage.isEmpty() && acceptmessage.subSequence(2, 4).equals("B7")) {


                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sums for YesSaveData's averages. The incline text is parsed as a float and narrowed into
        // the int sum.
        avgpulse += Integer.parseInt(pulse.getText().toString());
        avgspeed += Float.parseFloat(speed.getText().toString());
        avgincline += Float.parseFloat(incline.getText().toString());
        acceptcount++;
    }

    /**
     * Raises the profile by one level. It is allowed only while levelValue is in [levelMin,
     * levelMax) and the profile top maxLoad is below levelMax. It moves both profile images up by
     * podochange px, shifts every y_load and load entry, and re-places the marker.
     */
    public void plus() {
        if (!(levelValue < levelMin || levelValue >= levelMax || maxLoad >= levelMax)) {
            levelValue += levelUnit;
            float podoy = podo.getY();
            podo.setY(podoy - podochange);
            float podobottmy = podobottom.getY();
            podobottom.setY(podobottmy - podochange);
            maxLoad++;
            minLoad++;
            SportStatus = LEVELSET;

            for (int i = 0; i < y_load.length; i++) {
                y_load[i] = y_load[i] - podochange;
            }
            for (int i = 0; i < load.length; i++) {
                load[i]++;
            }

            // The marker sits at the profile point plus a fixed offset of 380 and 55 px, all
            // scaled by 1.5 on 1920-wide screens. For example, point (100, 40) lands at (480, 95),
            // or at (720, 142.5).
            if (ConstantValue.screen_width == 1920) {
                podoTag.setX((x_load[podo_index] + 380) * (1.5f));
                podoTag.setY((y_load[podo_index] + 55) * (1.5f));
            } else {
                podoTag.setX(x_load[podo_index] + 380);
                podoTag.setY(y_load[podo_index] + 55);
            }
        }
    }

    /**
     * Mirror of plus(), lowering everything one level. It is allowed only while levelValue is
     * above levelMin and the profile bottom minLoad is above levelMin. findMaxMinLoad sets
     * levelMin to the starting minLoad, so this works only after plus() has raised the profile.
     */
    public void minus() {
        if (!(levelValue <= levelMin || levelValue > levelMax || minLoad <= levelMin)) {
            levelValue -= levelUnit;
            float podoy = podo.getY();
            podo.setY(podoy + podochange);

            float podobottmy = podobottom.getY();
            podobottom.setY(podobottmy + podochange);
            maxLoad--;
            minLoad--;
            SportStatus = LEVELSET;

            for (int i = 0; i < y_load.length; i++) {
                y_load[i] = y_load[i] + podochange;
            }
            for (int i = 0; i < load.length; i++) {
                load[i]--;
            }

            if (ConstantValue.screen_width == 1920) {
                podoTag.setX((x_load[podo_index] + 380) * (1.5f));
                podoTag.setY((y_load[podo_index] + 55) * (1.5f));
            } else {
                podoTag.setX(x_load[podo_index] + 380);
                podoTag.setY(y_load[podo_index] + 55);
            }
        }
    }

    /**
     * Pause button handler. It queues the pause command only after the device has once reported
     * running, while pausedown is false and no pause dialog is open. The dialog appears later,
     * when sport data reports state 0 with pausesw set.
     */
    public void Pause(View v) {
        if (!startsw && !pausedown && !pauseshow) {
            Log.d("pause", "pause()");
            pauseSport();
        }
    }

    /**
     * Shows the pause dialog once, on the UI thread. pauseshow stays true until a running status
     * clears it, so repeated state-0 replies do not stack dialogs.
     */
    private void pause() {
        if (!terminate && !pauseshow) {
            pauseshow = true;

            mmHandler.post(new Runnable() {
                @Override
                public void run() {

                    final Dialog dialog = new Dialog(IrouteABPage.this);
                    dialog.getWindow();

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if (ConstantValue.screen_width == 1920)
                        dialog.setContentView(R.layout.pausedialog_1920);
                    else
                        dialog.setContentView(R.layout.pausedialog);
                    dialog.setCanceledOnTouchOutside(false);

                    AbsoluteLayout al = (AbsoluteLayout) dialog.findViewById(R.id.dialog_pause);
                    switch (ConstantValue.langauge) {
                        case 1:
                            al.setBackgroundResource(R.drawable.dialog_pause);
                            break;
                        case 2:
                            al.setBackgroundResource(R.drawable.dialog_pause_chch);
                            break;
                    }

                    Button start = (Button) dialog.findViewById(R.id.pausestart);
                    // The buttons are fully transparent over the dialog's background art, which
                    // supplies their look.
                    start.setAlpha(0);
                    start.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("click", "start");
                            // Resume queues the start command. pauseshow is reset only when the
                            // device confirms it is running.
                            startSport();
                            ConstantValue.background_bt_back = false;
                            dialog.cancel();
                        }
                    });

                    Button stop = (Button) dialog.findViewById(R.id.pausestop);
                    stop.setAlpha(0);
                    stop.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("click", "stop");
                            stopSport();
                            dialog.cancel();
                        }
                    });

                    Button home = (Button) dialog.findViewById(R.id.pausehome);
                    home.setAlpha(0);
                    home.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("click", "home");
                            // The stop status reply checks homebutton, so this button leads to the
                            // main page instead of the save dialog.
                            homebutton = true;
                            stopSport();
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
            });
        }
    }

    /**
     * Ends the workout. It computes averages, publishes the totals through ConstantValue and
     * builds the chart histories. It then writes the rank row and the resume point if save is set,
     * and opens Workout with the date added. Pulse and incline averages use integer division, so
     * pulses 90, 100 and 105 sum to 295 and give 98.
     */
    private void YesSaveData(boolean save) {
        int id = DeliverData.getInt("memberID");
        // Formats the page start time on a 12-hour clock, with no AM/PM marker.
        CharSequence s = DateFormat.format("yyyy/MM/dd  hh:mm ", new Date(dtMili).getTime());
        String date = s.toString();
        float distance = Float.parseFloat(dist.getText().toString());
        String time = timeMin.getText().toString() + ":" + timeSec.getText().toString();
        float calo = Float.parseFloat(cal.getText().toString());
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        int pulse = 0;
        Float speed = 0.0f;
        int incline = 0;
        // With no replies the averages stay zero, which avoids a division by zero.
        if (acceptcount != 0) {
            pulse = avgpulse / acceptcount;
            speed = Float.valueOf(avgspeed / acceptcount);
            incline = avgincline / acceptcount;
        }
        ConstantValue.TotalTime = time;
        ConstantValue.TotalDistance = distance;
        ConstantValue.TotalCal = calo;
        ConstantValue.AvgPulse = pulse;
        ConstantValue.AvgSpeed = speed;
        ConstantValue.AvgWatt = incline;

        // Must run before the rank write, which stores the three strings it builds.
        drawLine();

        if (save) {
            RankDbAdapter rankDB = new RankDbAdapter(this);
            rankDB.open();
            rankDB.writerank(id, date, distance, time, calo, pulse, speed, incline, pulselist, speedlist, wattlist);
            rankDB.close();

            IrouteDbAdapter irouteDB = new IrouteDbAdapter(this);
            irouteDB.open();
            // Stores dist_index and podo_index for this member and section. On resume,
            // initIrouteAB reads them back as columns 3 and 4.
            irouteDB.InsertData(id, DeliverData.getInt(SECTION), dist_index, podo_index);
            irouteDB.close();
        }
        DeliverData.putString("Date", date);
        GoOutActivity(this, Workout.class);
    }

    /**
     * Appends the sampled histories to the seeded strings, so pulse buckets [5, 6] give "0,5,6".
     * From 21 to 40 samples, only the first 20 are used, and at 20 or fewer, all of them.
     */
    private void drawLine() {
        for (int i = 0; i < ConstantValue.speedList.size(); i++)
            Log.d("speed", "" + ConstantValue.speedList.get(i));
        // Above 40 samples, each list is thinned with step size/20+1. For example 100 samples
        // gives a step of 6, so about 17 points. The history blocks can leave the three lists at
        // different sizes, so the speed and watt loops also stop at their own list's end.
        if (ConstantValue.pulseList.size() > 40) {
            int length = ConstantValue.pulseList.size();
            Log.d("hh", "drawLine");
            for (int i = 0; i < length; i += ((ConstantValue.pulseList.size() / 20) + 1))
                pulselist = pulselist + "," + String.valueOf(ConstantValue.pulseList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.speedList.size()); i += ((ConstantValue.speedList.size() / 20) + 1))
                speedlist = speedlist + "," + String.valueOf(ConstantValue.speedList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.wattList.size()); i += ((ConstantValue.wattList.size() / 20) + 1))
                wattlist = wattlist + "," + String.valueOf(ConstantValue.wattList.get(i));
            return;
        } else if (ConstantValue.pulseList.size() > 20) {
            int length = 20;
            Log.d("hh", "drawLine");
            for (int i = 0; i < length; i++)
                pulselist = pulselist + "," + String.valueOf(ConstantValue.pulseList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.speedList.size()); i++)
                speedlist = speedlist + "," + String.valueOf(ConstantValue.speedList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.wattList.size()); i++)
                wattlist = wattlist + "," + String.valueOf(ConstantValue.wattList.get(i));
            return;
        } else {
            int length = ConstantValue.pulseList.size();
            Log.d("hh", "drawLine");
            for (int i = 0; i < length; i++)
                pulselist = pulselist + "," + String.valueOf(ConstantValue.pulseList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.speedList.size()); i++)
                speedlist = speedlist + "," + String.valueOf(ConstantValue.speedList.get(i));
            for (int i = 0; i < Math.min(length, ConstantValue.wattList.size()); i++)
                wattlist = wattlist + "," + String.valueOf(ConstantValue.wattList.get(i));
        }
    }

    /**
     * Resets the simulation counters to 1 at the start of each workout.
     */
    private void clearBTSimulationValue() {
        ConstantValue.SimulatTimeMint = 1;
        ConstantValue.SimulatTimeSec = 1;
        ConstantValue.SimulatDist = 1;
        ConstantValue.SimulatDist_d = 1;
        ConstantValue.SimulatCal = 1;
    }

    /**
     * Prepares everything before the threads start. It binds views, clears the shared histories
     * and loads the resume point unless isNewStart is set. It then loads the selected map, draws
     * the path up to the resume point, places both markers, and builds the frames and the queue.
     */
    private void initIrouteAB() {
        clearBTSimulationValue();
        ConstantValue.background_bt_back = false;
        // The Handler is created here on the UI thread, and the pause and save dialogs are posted
        // through it from receiver and worker code.
        mmHandler = new Handler();
        isHaveThread = true;
        path = new Path();
        paint = new Paint();
        paint.setStrokeWidth(9f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        mViewFlipper = (ViewFlipper) this.findViewById(R.id.mViewFlipper);
        mMap = (AbsoluteLayout) this.findViewById(R.id.iroute_a);
        text = (ImageView) this.findViewById(R.id.maps);
        podo = (ImageView) this.findViewById(R.id.podo);
        podo.setOnTouchListener(podoOnTouchListener);
        podobottom = (ImageView) this.findViewById(R.id.podobottom);
        podoTag = (ImageView) this.findViewById(R.id.podoTag);
        heart = (ImageView) this.findViewById(R.id.irouteheart);
        iroute_title = (ImageView) this.findViewById(R.id.iroute_sport_title);
        black = (ImageView) this.findViewById(R.id.black);
        black.setVisibility(View.VISIBLE);

        level = (TextView) this.findViewById(R.id.irouteblevel);
        incline = (TextView) this.findViewById(R.id.iroutebincline);
        timeMin = (TextView) this.findViewById(R.id.iroutebtimemin);
        timeSec = (TextView) this.findViewById(R.id.iroutebtimesec);
        pulse = (TextView) this.findViewById(R.id.iroutebpulse);
        speed = (TextView) this.findViewById(R.id.iroutebspeed);
        dist = (TextView) this.findViewById(R.id.iroutebdist);
        cal = (TextView) this.findViewById(R.id.iroutebcal);


        //debug
        scroll = (ScrollView) this.findViewById(R.id.iroutescroll);
        appcommand = (TextView) this.findViewById(R.id.irouteapp);
        mocommand = (TextView) this.findViewById(R.id.iroutemo);
        if (ConstantValue.debugMode)
            scroll.setVisibility(View.VISIBLE);
        else
            scroll.setVisibility(View.GONE);
        // The histories are static and shared across screens, so each workout clears them first.
        ConstantValue.pulseList.clear();
        ConstantValue.speedList.clear();
        ConstantValue.wattList.clear();
        if (DeliverData.getBoolean("isNewStart")) {
            dist_index = 0;
            podo_index = 0;
        } else {
            IrouteDbAdapter irouteDB = new IrouteDbAdapter(this);
            irouteDB.open();
            Cursor cursor = irouteDB.QueryData(DeliverData.getInt("memberID"), DeliverData.getInt(SECTION));

            // With no stored row, the workout starts from the beginning of the route.
            if (cursor.getCount() == 0) {
                dist_index = 0;
                podo_index = 0;
                SaveDistent = 0;

            } else {
                cursor.moveToFirst();
                dist_index = cursor.getInt(3);
                podo_index = cursor.getInt(4);
                Log.d("podo_index----", "" + podo_index);

                // A negative stored profile index is clamped to 0 so it can index x_load.
                if (podo_index < 0) {
                    podo_index = 0;
                }
                Log.d("podo_index----", "" + podo_index);
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                nf.setMaximumFractionDigits(2);
                cursor.getInt(3);
                // The resumed distance is rounded to two decimals through a Locale.US NumberFormat,
                // whose '.' separator Float.parseFloat reads back.
                SaveDistent = Float.parseFloat(nf.format(GetLaseDistance(dist_index)));
                dist.setText("" + SaveDistent);
                Log.d("dist_index----", "" + dist_index);
            }

            cursor.close();
            irouteDB.close();

        }
        Jan_SetMapInfo(DeliverData.getInt(SECTION));

        // The path starts at point 0 and is drawn through the resume point. For a new start it
        // stays at that single point.
        if (ConstantValue.screen_width == 1920)
            path.moveTo(x[0] * 1.5f, y[0] * 1.5f);
        else
            path.moveTo(x[0], y[0]);
        for (int i = 0; i <= dist_index; i++) {
            if (ConstantValue.screen_width == 1920)
                path.lineTo(x[i] * 1.5f, y[i] * 1.5f);
            else
                path.lineTo(x[i], y[i]);
        }
        line = new mView(this, Color.RED, path);
        line.setmPaint(paint);

        mMap.addView(line);
        positionTag = new ImageView(this);
        positionTag.setBackgroundResource(R.drawable.position_tag);
        mMap.addView(positionTag);
        // Placement waits for layout through post, so getWidth and getHeight are known. The marker
        // is centred on the point, with its bottom edge 25 px below it.
        positionTag.post(new Runnable() {
            @Override
            public void run() {
                if (ConstantValue.screen_width == 1920) {
                    positionTag.setX((x[dist_index] * 1.5f)
                            - (positionTag.getWidth() / 2));
                    positionTag.setY((y[dist_index] * 1.5f)
                            - positionTag.getHeight() + 25);
                } else {
                    positionTag.setX(x[dist_index]
                            - (positionTag.getWidth() / 2));
                    positionTag.setY(y[dist_index]
                            - positionTag.getHeight() + 25);
                }
            }
        });
        podoTag.post(new Runnable() {
            @Override
            public void run() {
                if (ConstantValue.screen_width == 1920) {
                    podoTag.setX((x_load[podo_index] + 380) * (1.5f));
                    podoTag.setY((y_load[podo_index] + 55) * (1.5f));
                } else {
                    podoTag.setX(x_load[podo_index] + 380);
                    podoTag.setY(y_load[podo_index] + 55);
                }

            }
        });
        setViewClick(clickable);
        // Frames are built last, because the route frame needs SaveDistent and the map index.
        initCommandList();
        initCommandQueue();
    }

    /**
     * Turns a stored map point index back into distance: route length over the number of map
     * points, times the index, converted to miles when Unit is not 1. For example, 6.75 over 150
     * points is 0.045 per point, so index 100 gives 4.5 km or about 2.80 miles. An index exactly
     * at the full length returns 0.
     */
    private float GetLaseDistance(int i) {
        float[] totaldist = new float[]{
                13.68f, 6.75f, 7.78f, 21.78f, 10.54f, 15.45f, 5.60f, 4.9f,
                8.02f, 5.23f, 4.66f, 6.68f, 4.94f,
                6.31f, 8.73f, 4.68f, 21.35f, 10.57f, 5.05f, 9.25f};
        float returns = 0;
        int mapnum = DeliverData.getInt(SECTION);
        final int[] Path = new int[]{
                R.array.iroute_australia_1_MX, R.array.iroute_australia_1_MY, R.array.iroute_australia_1_PX, R.array.iroute_australia_1_PY,
                R.array.iroute_australia_2_MX, R.array.iroute_australia_2_MY, R.array.iroute_australia_2_PX, R.array.iroute_australia_2_PY,
                R.array.iroute_belgium_1_MX, R.array.iroute_belgium_1_MY, R.array.iroute_belgium_1_PX, R.array.iroute_belgium_1_PY,
                R.array.iroute_belgium_2_MX, R.array.iroute_belgium_2_MY, R.array.iroute_belgium_2_PX, R.array.iroute_belgium_2_PY,

                R.array.iroute_france_1_MX, R.array.iroute_france_1_MY, R.array.iroute_france_1_PX, R.array.iroute_france_1_PY,

                R.array.iroute_france_2_MX, R.array.iroute_france_2_MY, R.array.iroute_france_2_PX, R.array.iroute_france_2_PY,
                R.array.iroute_france_3_MX, R.array.iroute_france_3_MY, R.array.iroute_france_3_PX, R.array.iroute_france_3_PY,
                R.array.iroute_germany_1_MX, R.array.iroute_germany_1_MY, R.array.iroute_germany_1_PX, R.array.iroute_germany_1_PY,

                R.array.iroute_germany_2_MX, R.array.iroute_germany_2_MY, R.array.iroute_germany_2_PX, R.array.iroute_germany_2_PY,
                R.array.iroute_italy_1_MX, R.array.iroute_italy_1_MY, R.array.iroute_italy_1_PX, R.array.iroute_italy_1_PY,

                R.array.iroute_italy_2_MX, R.array.iroute_italy_2_MY, R.array.iroute_italy_2_PX, R.array.iroute_italy_2_PY,
                R.array.iroute_russia_1_MX, R.array.iroute_russia_1_MY, R.array.iroute_russia_1_PX, R.array.iroute_russia_1_PY,

                R.array.iroute_russia_2_MX, R.array.iroute_russia_2_MY, R.array.iroute_russia_2_PX, R.array.iroute_russia_2_PY,
                R.array.iroute_spain_1_MX, R.array.iroute_spain_1_MY, R.array.iroute_spain_1_PX, R.array.iroute_spain_1_PY,

                R.array.iroute_spain_2_MX, R.array.iroute_spain_2_MY, R.array.iroute_spain_2_PX, R.array.iroute_spain_2_PY,
                R.array.iroute_uk_1_MX, R.array.iroute_uk_1_MY, R.array.iroute_uk_1_PX, R.array.iroute_uk_1_PY,

                R.array.iroute_uk_2_MX, R.array.iroute_uk_2_MY, R.array.iroute_uk_2_PX, R.array.iroute_uk_2_PY,
                R.array.iroute_usa_1_MX, R.array.iroute_usa_1_MY, R.array.iroute_usa_1_PX, R.array.iroute_usa_1_PY,

                R.array.iroute_usa_2_MX, R.array.iroute_usa_2_MY, R.array.iroute_usa_2_PX, R.array.iroute_usa_2_PY,
                R.array.iroute_usa_3_MX, R.array.iroute_usa_3_MY, R.array.iroute_usa_3_PX, R.array.iroute_usa_3_PY
        };
        // Point count of the map's MX array, the same array x is loaded from.
        int i_goaltopoto = getResources().getIntArray(Path[(mapnum * 4)]).length;
        if (Integer.parseInt(ConstantValue.Unit) == 1) {
            float totalkm = totaldist[mapnum] / i_goaltopoto;
            if ((i * totalkm) == totaldist[mapnum])
                return returns;
            else
                return (i * totalkm);
        } else {
            float totalkm = totaldist[mapnum] / i_goaltopoto;
            if ((i * totalkm) == totaldist[mapnum])
                return returns;
            else
                return ((i * totalkm) * 0.621371192f);
        }

    }

    /**
     * Loads everything tied to map index 0 to 19: the profile image, route points, title, map
     * image, load profile and route length. Every table shares this index order, so a new map
     * needs an entry in each.
     */
    private void Jan_SetMapInfo(int map) {
        // Load profile for each map, one value per 1/40 of the route
        int[][] LevelIndex = new int[][]{
                {5, 3, 1, 5, 9, 5, 2, 4, 5, 3, 1, 3, 5, 3, 5, 7, 9, 7, 6, 5,
                        2, 1, 3, 5, 7, 4, 7, 6, 9, 7, 5, 3, 4, 0, 3, 6, 3, 1, 4, 3},
                {2, 1, 0, 0, 1, 2, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5,
                        4, 3, 2, 2, 2, 2, 3, 3, 2, 3, 4, 3, 3, 2, 1, 2, 1, 1, 1, 1},
                {3, 2, 1, 1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 2, 3, 5, 6, 7, 8, 9,
                        8, 9, 8, 7, 7, 6, 6, 5, 5, 4, 3, 3, 4, 3, 3, 2, 1, 2, 1, 2},
                {4, 4, 6, 7, 5, 4, 3, 3, 5, 9, 7, 5, 4, 8, 4, 6, 4, 5, 5, 4,
                        6, 5, 4, 5, 6, 1, 3, 6, 9, 3, 8, 6, 3, 3, 3, 2, 3, 2, 3, 2},
                {4, 5, 4, 6, 8, 9, 8, 6, 3, 5, 4, 2, 3, 0, 6, 3, 4, 3, 5, 3,
                        4, 3, 2, 3, 2, 3, 2, 2, 3, 2, 3, 3, 2, 3, 2, 4, 3, 6, 4, 3},
                {2, 1, 3, 5, 3, 3, 5, 8, 1, 5, 2, 5, 1, 9, 1, 4, 2, 1, 5, 2,
                        3, 2, 3, 0, 4, 0, 4, 1, 2, 8, 7, 4, 5, 4, 0, 4, 1, 5, 1, 0},
                {9, 8, 7, 6, 5, 4, 3, 4, 3, 2, 3, 2, 1, 2, 1, 2, 3, 4, 5, 6,
                        5, 6, 4, 3, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 2},
                {7, 2, 1, 1, 3, 1, 2, 2, 2, 2, 1, 2, 3, 4, 2, 4, 2, 3, 3, 0,
                        0, 3, 2, 4, 5, 3, 2, 1, 1, 2, 3, 2, 2, 4, 3, 4, 5, 6, 7, 9},
                {4, 3, 4, 6, 3, 9, 5, 7, 4, 7, 3, 2, 0, 2, 0, 1, 3, 1, 1, 4,
                        9, 1, 4, 3, 2, 5, 3, 4, 6, 5, 6, 5, 2, 4, 2, 4, 3, 4, 5, 5},
                {4, 4, 1, 4, 2, 7, 5, 4, 5, 6, 7, 5, 6, 5, 6, 6, 7, 3, 5, 6,
                        4, 7, 5, 0, 3, 2, 0, 6, 4, 3, 7, 0, 3, 2, 2, 3, 4, 2, 2, 1},
                {5, 6, 4, 3, 3, 7, 5, 0, 4, 1, 3, 5, 3, 2, 4, 5, 1, 2, 5, 4,
                        3, 1, 3, 5, 6, 4, 3, 4, 6, 4, 6, 9, 6, 7, 5, 4, 5, 5, 4, 4},
                {6, 7, 7, 6, 5, 7, 4, 5, 4, 3, 2, 1, 0, 1, 0, 0, 0, 1, 4, 8,
                        7, 8, 6, 4, 6, 7, 8, 9, 8, 7, 8, 9, 8, 7, 8, 9, 8, 7, 6, 6},
                {3, 6, 4, 8, 4, 2, 4, 1, 3, 5, 7, 5, 7, 5, 8, 4, 4, 4, 5, 3,
                        7, 3, 9, 4, 7, 4, 5, 1, 7, 5, 2, 3, 1, 1, 2, 4, 3, 1, 2, 3},
                {5, 7, 9, 6, 3, 4, 0, 3, 2, 3, 2, 5, 4, 4, 5, 2, 3, 5, 4, 5,
                        4, 6, 7, 5, 6, 5, 4, 3, 2, 1, 0, 4, 3, 5, 7, 9, 8, 7, 6, 4},
                {1, 4, 6, 1, 3, 4, 5, 3, 5, 7, 4, 1, 3, 5, 3, 5, 7, 8, 9, 7,
                        9, 7, 6, 5, 7, 3, 5, 1, 5, 4, 6, 4, 3, 5, 3, 1, 4, 5, 2, 1},
                {6, 7, 6, 6, 7, 5, 3, 2, 0, 0, 3, 1, 2, 2, 2, 1, 3, 4, 2, 0,
                        0, 1, 2, 3, 3, 5, 7, 4, 4, 6, 8, 7, 8, 7, 9, 7, 5, 4, 5, 6},
                {4, 3, 4, 3, 2, 1, 3, 1, 2, 3, 2, 2, 3, 3, 3, 5, 7, 5, 4, 5,
                        6, 7, 9, 7, 5, 4, 3, 2, 1, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 5},
                {8, 3, 3, 5, 2, 3, 4, 1, 4, 5, 6, 5, 6, 5, 2, 3, 1, 2, 0, 2,
                        3, 6, 7, 4, 3, 6, 3, 7, 5, 4, 2, 5, 3, 4, 2, 3, 3, 5, 7, 9},
                {0, 1, 0, 1, 0, 1, 2, 1, 0, 1, 0, 1, 4, 0, 3, 2, 0, 2, 1, 0,
                        1, 2, 0, 2, 9, 0, 0, 0, 1, 2, 1, 3, 2, 1, 2, 1, 2, 1, 1, 2},
                {8, 8, 9, 8, 7, 8, 9, 9, 8, 6, 4, 3, 3, 4, 3, 4, 3, 4, 3, 4,
                        3, 4, 3, 4, 3, 4, 3, 1, 0, 1, 0, 1, 3, 0, 3, 1, 0, 1, 2, 1}
        };

        podo.setImageResource(new int[]{R.drawable.podo_australia_1, R.drawable.podo_australia_2, R.drawable.podo_belgium_1,
                R.drawable.podo_belgium_2, R.drawable.podo_france_1, R.drawable.podo_france_2, R.drawable.podo_france_3, R.drawable.podo_germany_1,
                R.drawable.podo_germany_2, R.drawable.podo_italy_1, R.drawable.podo_italy_2, R.drawable.podo_russia_1, R.drawable.podo_russia_2,
                R.drawable.podo_spain_1, R.drawable.podo_spain_2, R.drawable.podo_uk_1, R.drawable.podo_uk_2, R.drawable.podo_usa_1,
                R.drawable.podo_usa_2, R.drawable.podo_usa_3}[map]);


        final int[] Path = new int[]{
                R.array.iroute_australia_1_MX, R.array.iroute_australia_1_MY, R.array.iroute_australia_1_PX, R.array.iroute_australia_1_PY,
                R.array.iroute_australia_2_MX, R.array.iroute_australia_2_MY, R.array.iroute_australia_2_PX, R.array.iroute_australia_2_PY,
                R.array.iroute_belgium_1_MX, R.array.iroute_belgium_1_MY, R.array.iroute_belgium_1_PX, R.array.iroute_belgium_1_PY,
                R.array.iroute_belgium_2_MX, R.array.iroute_belgium_2_MY, R.array.iroute_belgium_2_PX, R.array.iroute_belgium_2_PY,

                R.array.iroute_france_1_MX, R.array.iroute_france_1_MY, R.array.iroute_france_1_PX, R.array.iroute_france_1_PY,

                R.array.iroute_france_2_MX, R.array.iroute_france_2_MY, R.array.iroute_france_2_PX, R.array.iroute_france_2_PY,
                R.array.iroute_france_3_MX, R.array.iroute_france_3_MY, R.array.iroute_france_3_PX, R.array.iroute_france_3_PY,
                R.array.iroute_germany_1_MX, R.array.iroute_germany_1_MY, R.array.iroute_germany_1_PX, R.array.iroute_germany_1_PY,

                R.array.iroute_germany_2_MX, R.array.iroute_germany_2_MY, R.array.iroute_germany_2_PX, R.array.iroute_germany_2_PY,
                R.array.iroute_italy_1_MX, R.array.iroute_italy_1_MY, R.array.iroute_italy_1_PX, R.array.iroute_italy_1_PY,

                R.array.iroute_italy_2_MX, R.array.iroute_italy_2_MY, R.array.iroute_italy_2_PX, R.array.iroute_italy_2_PY,
                R.array.iroute_russia_1_MX, R.array.iroute_russia_1_MY, R.array.iroute_russia_1_PX, R.array.iroute_russia_1_PY,

                R.array.iroute_russia_2_MX, R.array.iroute_russia_2_MY, R.array.iroute_russia_2_PX, R.array.iroute_russia_2_PY,
                R.array.iroute_spain_1_MX, R.array.iroute_spain_1_MY, R.array.iroute_spain_1_PX, R.array.iroute_spain_1_PY,

                R.array.iroute_spain_2_MX, R.array.iroute_spain_2_MY, R.array.iroute_spain_2_PX, R.array.iroute_spain_2_PY,
                R.array.iroute_uk_1_MX, R.array.iroute_uk_1_MY, R.array.iroute_uk_1_PX, R.array.iroute_uk_1_PY,

                R.array.iroute_uk_2_MX, R.array.iroute_uk_2_MY, R.array.iroute_uk_2_PX, R.array.iroute_uk_2_PY,
                R.array.iroute_usa_1_MX, R.array.iroute_usa_1_MY, R.array.iroute_usa_1_PX, R.array.iroute_usa_1_PY,

                R.array.iroute_usa_2_MX, R.array.iroute_usa_2_MY, R.array.iroute_usa_2_PX, R.array.iroute_usa_2_PY,
                R.array.iroute_usa_3_MX, R.array.iroute_usa_3_MY, R.array.iroute_usa_3_PX, R.array.iroute_usa_3_PY
        };
        // Four arrays per map start at map*4: map path x and y, then profile x and y. For example,
        // map 3 uses entries 12 to 15.
        x = getResources().getIntArray(Path[(map * 4)]);
        y = getResources().getIntArray(Path[(map * 4) + 1]);
        x_load = getResources().getIntArray(Path[(map * 4) + 2]);
        y_load = getResources().getIntArray(Path[(map * 4) + 3]);

        iroute_title.setBackgroundResource(new int[]{R.drawable.title_australia, R.drawable.title_australia, R.drawable.title_belgium,
                R.drawable.title_belgium, R.drawable.title_france, R.drawable.title_france, R.drawable.title_france, R.drawable.title_germany,
                R.drawable.title_germany, R.drawable.title_italy, R.drawable.title_italy, R.drawable.title_russia, R.drawable.title_russia,
                R.drawable.title_spain, R.drawable.title_spain, R.drawable.title_uk, R.drawable.title_uk, R.drawable.title_usa,
                R.drawable.title_usa, R.drawable.title_usa}[map]);
        app.setTextImage(text, new int[]{R.drawable.iroute_australia_1, R.drawable.iroute_australia_2, R.drawable.iroute_belgium_1,
                R.drawable.iroute_belgium_2, R.drawable.iroute_france_1, R.drawable.iroute_france_2, R.drawable.iroute_france_3, R.drawable.iroute_germany_1,
                R.drawable.iroute_germany_2, R.drawable.iroute_italy_1, R.drawable.iroute_italy_2, R.drawable.iroute_russia_1, R.drawable.iroute_russia_2,
                R.drawable.iroute_spain_1, R.drawable.iroute_spain_2, R.drawable.iroute_uk_1, R.drawable.iroute_uk_2, R.drawable.iroute_usa_1,
                R.drawable.iroute_usa_2, R.drawable.iroute_usa_3}[map]);

        // With 32 levels all 40 entries are doubled. The profile step also shrinks to 8 px. With
        // 16 levels the table row itself is aliased, so plus() and minus() change the shared row.
        if (ConstantValue.LevelValue == 32) {
            for (int i = 0; i < 40; i++)
                load[i] = LevelIndex[map][i] * 2;
            podochange = 8;
        }
        if (ConstantValue.LevelValue == 16) {
            load = LevelIndex[map];
        }

        TotalLength = totallength[map];
    }

    /**
     * Scans the profile for its highest and lowest values and sets levelMin to the lowest. Map 0's
     * row gives 9 and 0 at 16 levels, or 18 and 0 when doubled for 32 levels.
     */
    private void findMaxMinLoad(int[] load) {
        {
            maxLoad = -1;
            minLoad = 9999;
            for (int i = 0; i < load.length; i++) {
                if (load[i] >= maxLoad) {
                    maxLoad = load[i];

                }
                if (load[i] <= minLoad)
                    minLoad = load[i];
            }
            levelMin = minLoad;
        }

    }

    /**
     * Creates the profile thread. Every 500 ms while not terminated, it posts a UI task that, when
     * the shown distance has changed, recomputes podo_index and the current profile value and
     * moves the marker.
     */
    private void podotrack() {

        podothread = new Thread(new Runnable() {
            @Override
            public void run() {
                MapStatus = MAP_START;
                prepodoindex = podo_index / (x_load.length / 19);
                while (!terminate) {
                    podoTIME = 500;
                    Log.d("IrouteABPage", "podotrack");

                    switch (MapStatus) {
                        case MAP_START:
                            if (podo_index <= (x_load.length - 1)) {

                                podoTag.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        {
                                            float distance = Float.parseFloat(dist.getText().toString());
                                            if (distance != nowdistance) {
                                                nowdistance = distance;
                                                podo_index = GetpodoX();
                                                // The profile has 40 steps over the route. For 10.54
                                                // each step is 0.2635, so distance 2.0 gives step 7
                                                // and levelValue = load[7], and % 40 keeps the index
                                                // inside the profile at or past the end.
                                                float dis = TotalLength / 40;
                                                if (distance == 0) {
                                                    levelValue = load[0];
                                                } else {

                                                    int d = (int) (distance / dis);
                                                    levelValue = load[d % 40];
                                                }

                                                if (podo_index >= 0) {
                                                    if (ConstantValue.screen_width == 1920) {
                                                        podoTag.setX((x_load[podo_index] + 380) * (1.5f));
                                                        podoTag.setY((y_load[podo_index] + 55) * (1.5f));
                                                    } else {
                                                        podoTag.setX(x_load[podo_index] + 380);
                                                        podoTag.setY(y_load[podo_index] + 55);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            try {
                                Thread.sleep(podoTIME);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Maps the shown distance to a profile point. The profile is 480 px wide and split into tenths
     * of the route, and the method picks the first x_load at or beyond the resulting x, or else
     * the last point. For example, 10.54 gives 4.554 px per tenth, so 2.0 lands at 20 * 4.554 +
     * 2.277 = 93 px on a default screen.
     */
    private int GetpodoX() {
        float x = 0;
        float podox = 480;
        float distance = Float.parseFloat(dist.getText().toString());
        if (Integer.parseInt(ConstantValue.Unit) == 1) {
            if (ConstantValue.screen_size > 8.0)
                x = podox / (TotalLength * 10);
            else
                x = podox / (TotalLength * 10);
        } else {
            // In miles the route length is scaled by 0.621, so the pixel scale matches the shown
            // figure.
            if (ConstantValue.screen_size > 8.0)
                x = podox / (TotalLength * 10 * 0.621f);
            else
                x = podox / (TotalLength * 10 * 0.621f);
        }
        int pos_x = 0;
        // Below 0.1 no extra offset is added, so distance 0 maps to x 0 and the first point.
        if (distance < 0.1) {
            pos_x = (int) (distance * 10 * x);
        } else {
            if (ConstantValue.screen_width == 1920)
                pos_x = (int) (distance * 10 * x + (x / 2) + 2);
            else if (ConstantValue.screen_size > 8.0)
                pos_x = (int) (distance * 10 * x + (x * 2));
            else
                pos_x = (int) (distance * 10 * x + (x / 2));
        }
        for (int i = 0; i < x_load.length; i++) {
            if (x_load[i] >= pos_x) {

                return i;
            }
        }
        return (x_load.length - 1);
    }


    /**
     * Creates the map thread. Every 500 ms it moves the position marker and extends the red path
     * to dist_index, then recomputes dist_index from the shown distance. At the last point it
     * stops drawing and plays the applause once, but it keeps looping until terminate is set.
     */
    private void tracks() {
        Log.d("xxx", "tracks");
        mapthread = new Thread(new Runnable() {
            @Override
            public void run() {
                MapStatus = MAP_START;
                Log.d("tracks MapStatus--", MapStatus + "");
                while (!terminate) {
                    trackTIME = 500;

                    switch (MapStatus) {
                        case MAP_START:
                            if (dist_index >= x.length - 1) {

                                if (!playbg) {
                                    playbg = true;
                                    GameSound.PlayBG(IrouteABPage.this, R.raw.applause_sound);
                                }
                                Log.d("janet", "terminate 1");
                            } else {
                                // These posted tasks read dist_index when they run on the UI
                                // thread, which can be after the update below. The bounds check
                                // keeps them inside x.
                                positionTag.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dist_index < x.length) {
                                            if (ConstantValue.screen_width == 1920) {
                                                positionTag.setX((x[dist_index] * (1.5f)) - (positionTag.getWidth() / 2));
                                                positionTag.setY((y[dist_index] * (1.5f)) - positionTag.getHeight() + 25);
                                            } else {
                                                positionTag.setX(x[dist_index] - (positionTag.getWidth() / 2));
                                                positionTag.setY(y[dist_index] - positionTag.getHeight() + 25);
                                            }
                                        }
                                    }
                                });
                                mMap.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dist_index < x.length) {
                                            if (ConstantValue.screen_width == 1920) {
                                                path.lineTo(x[dist_index] * (1.5f), y[dist_index] * (1.5f));
                                            } else {
                                                path.lineTo(x[dist_index], y[dist_index]);
                                            }
                                            line.setmPath(path);
                                            line.invalidate();
                                        }
                                    }
                                });
                                float distance = Float.parseFloat(dist.getText().toString());
                                if (distance == 0)
                                    dist_index = 0;
                                else {
                                    // Points are evenly spaced: 10.54 over 200 points is 0.0527
                                    // each, so 3.0 gives index 56. A distance in miles is
                                    // converted back to km first.
                                    if (Integer.parseInt(ConstantValue.Unit) == 1) {
                                        dist_index = (int) (distance / (TotalLength / x.length));
                                    } else {
                                        distance = distance / 0.621371192f;
                                        dist_index = (int) (distance / (TotalLength / x.length));
                                    }
                                }

                                Log.d("dist_index---", dist_index + "");
                            }

                            try {
                                Thread.sleep(trackTIME);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                Log.d("iroute---", "Finish");
            }
        });
    }


    /**
     * Queue of pending command indexes, changed from both the connection thread and UI code. A
     * concurrent queue allows that.
     */
    private Queue<Integer> commandQueue = new ConcurrentLinkedQueue<Integer>();
    /**
     * Prebuilt frames, indexed by the BT_ constants.
     */
    private List<String> commandList = new ArrayList<String>();

    /**
     * Start sequence, sent one frame per reply: reset, mode with weight, targets, route position,
     * start.
     */
    private void initCommandQueue() {
        commandQueue.add(BT_A5_SPRESET);
        commandQueue.add(BT_A3_SENDSPMODE);
        commandQueue.add(BT_A4_SENDSPSET);
        commandQueue.add(BT_AC_SENDIROUTE);
        commandQueue.add(BT_A5_SPSTART);
    }

    /**
     * Each action replaces whatever is queued with its own command and resets the unanswered
     * count, so it goes out on the next free tick.
     */
    private void pauseSport() {
        connection = 0;
        commandQueue.clear();
        commandQueue.add(BT_A5_SPPAUSE);
        Log.d("command------", "pauseSport");
    }

    private void startSport() {
        connection = 0;
        commandQueue.clear();
        commandQueue.add(BT_A5_SPSTART);
    }

    /**
     * Queues stop and then reset, and halts sport-data parsing so the screen keeps its final
     * values for the save.
     */
    private void stopSport() {
        stopsportsw = true;
        connection = 0;
        commandQueue.clear();
        commandQueue.add(BT_A5_SPSTOP);
        commandQueue.add(BT_A5_SPRESET);
    }

    private void setLevel() {
    }

    /**
     * Loads the member's weight into ConstantValue.weight for the A3 frame: column 6 of the member
     * row in metric, else the fixed 128.
     */
    private void GetWeightData() {
        UserDbAdapter userDB = new UserDbAdapter(this);
        userDB.open();
        Cursor read = userDB.queryMember(DeliverData.getInt("memberID"));
        if (!(read.isFirst()))
            read.moveToFirst();
        //weight
        if (Integer.parseInt(ConstantValue.Unit) == 1)
            ConstantValue.weight = read.getInt(6);
        else
            ConstantValue.weight = 128;
        read.close();
        userDB.close();
    }

    /**
     * Builds every frame once, in BT_ index order: "F0", the command code, the client and meter
     * IDs, then payload bytes each encoded as value plus one, which replies decode by subtracting
     * one. Later changes to level or targets do not change these frames.
     */
    private void initCommandList() {

        commandList.add(computeChecksum("F0A0" + ConstantValue.ClientID + ConstantValue.MeterID));                    // A0

        commandList.add(computeChecksum("F0A1" + ConstantValue.ClientID + ConstantValue.MeterID));                    // A1

        commandList.add(computeChecksum("F0A2" + ConstantValue.ClientID + ConstantValue.MeterID));                    //A2

        GetWeightData();
        // Weight is sent as hundreds and units, so 72 gives bytes for 1 and 73.
        commandList.add(computeChecksum("F0A3" + ConstantValue.ClientID + ConstantValue.MeterID + "04"        //A3
                + fromDecimal((ConstantValue.weight / 100) + 1)    //weight 2byte
                + fromDecimal((ConstantValue.weight % 100) + 1)));

        // Targets come from ConstantValue. Speed is split into tens and the remainder times ten,
        // the level is levelValue at build time, and Unit is appended as given.
        commandList.add(computeChecksum("F0A4" + ConstantValue.ClientID + ConstantValue.MeterID                //A4
                + fromDecimal(ConstantValue.setTime + 1)    //time
                + fromDecimal(ConstantValue.setDist + 1)    //distance
                + "01"                                        //resolusion
                + fromDecimal((ConstantValue.setCal / 100) + 1)//Calories
                + fromDecimal((ConstantValue.setCal % 100) + 1)//Calories
                + fromDecimal((ConstantValue.setPulse / 100) + 1)//Pulse
                + fromDecimal((ConstantValue.setPulse % 100) + 1)//Pulse
                + fromDecimal((ConstantValue.setSpeed / 10) + 1)//Speed
                + fromDecimal((ConstantValue.setSpeed % 10) * 10 + 1)//Speed
                + fromDecimal(levelValue + 1)//Level
                + ConstantValue.Unit));

        // Control frames with codes 02, 03, 05 and 04 fill positions 5 to 8, matching the start,
        // stop, pause and reset indexes.
        commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));


        commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "03"));

        commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "05"));
        commandList.add(computeChecksum("F0A5" + ConstantValue.ClientID + ConstantValue.MeterID + "04"));
        commandList.add(computeChecksum("F0AB" + ConstantValue.ClientID + ConstantValue.MeterID + "01"));
        commandList.add(computeChecksum("F0AB" + ConstantValue.ClientID + ConstantValue.MeterID + "02"));
        commandList.add(computeChecksum("F0AB" + ConstantValue.ClientID + ConstantValue.MeterID + "03"));
        int mapid = DeliverData.getInt(SECTION);

        // Resume position for the route frame: the map id, the whole units and the hundredths,
        // each plus one. For example, SaveDistent 2.5 gives 3 and 51.
        float dis = SaveDistent * 100 % 100;
        Log.d("SaveDistent", "" + SaveDistent);
        Log.d("dis", "" + dis);
        commandList.add(computeChecksum("F0AC" + ConstantValue.ClientID + ConstantValue.MeterID
                + fromDecimal(mapid + 1) + fromDecimal(((int) SaveDistent % 100) + 1) + fromDecimal((((int) dis) + 1))));

        for (int i = 0; i < commandList.size(); i++) {
            Log.d("-i-", i + "");
            Log.d("commandList", commandList.get(i));
        }
    }


    /**
     * Replaces the queue with a reset. The connection loop calls this when ErrorMSG is 1.
     */
    private void resetSport() {
        connection = 0;
        commandQueue.clear();
        commandQueue.add(BT_A5_SPRESET);
        Log.d("command-----", "resetSport");
    }

    /**
     * Creates the connection thread. After 2 s it loops every 500 ms, or every 1000 ms while
     * history replies are expected, resending the current frame until a reply clears SendCommand.
     */
    public void threadConnect() {
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Integer c;
                connection = 0;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.d("threadConnect terminate", terminate + "");
                while (!terminate) {
                    // Error flag 1 queues a reset and moves the flag to 2. A later B5 status 3
                    // while the flag is 2 moves it to 3 and opens the save dialog.
                    if (ConstantValue.ErrorMSG == 1) {
                        Log.d("BDerror", "BDERROR");
                        resetSport();
                        ConstantValue.ErrorMSG = 2;
                        Log.d("threadConnect ConstantValue.ErrorMSG", ConstantValue.ErrorMSG + "");
                    }
                    // Ten sends without any reply, about 5 s at 500 ms, end all loops unless
                    // paused. While paused, the count just restarts.
                    if (connection == 10) {
                        if (pausesw) {
                            connection = 0;
                        } else
                            terminate = true;
                    }
                    Log.d("commandQueue size", commandQueue.size() + "");
                    if (((c = commandQueue.peek()) != null) && !isError) {
                        // Debug trail of the frame at the head of the queue, read again on the UI
                        // thread and prepended to the log view.
                        appcommand.post(new Runnable() {
                            @Override
                            public void run() {

                                Integer i = commandQueue.peek();
                                if (i != null && !terminate) {
                                    String str = commandList.get(i) + "\n" + appcommand.getText().toString();
                                    appcommand.setText(str);
                                }
                            }
                        });

                        // A command is taken off the queue only once. It is then resent every tick
                        // until a receiver clears SendCommand. An empty queue is refilled with a
                        // sport-data poll (BT_A2_ASKSPDATA), so polling never stops.
                        if (ConstantValue.inAPP == true) {
                            if (!SendCommand) {
                                OldCommand = commandList.get(c);
                                SendCommand = true;
                                // Not poll(): a tap may have cleared c and queued its own command.
                                commandQueue.remove(c);
                                if (commandQueue.peek() == null)
                                    commandQueue.add(BT_A2_ASKSPDATA);
                            }
                            sendCommand(OldCommand);
                            connection++;
                            Log.d("count connection", "-- " + connection + " --");
                            Log.d("vvv", commandList.get(c));
                            Log.d("c.intValue()", c + "");
                            // Resends slow to 1000 ms while A9DataTime is counting down history
                            // replies.
                            if (ConstantValue.A9DataTime != 0)
                                sleepTime = 1000;
                            else
                                sleepTime = 500;
                        }
                    } else {
                        // Reached with an empty queue or with isError set. A poll is queued and
                        // nothing is sent on this tick.
                        Log.d("error---1", "\ufffdL\ufffd\ufffdO\ufffd\u03b5o\ufffd\u037f\ufffd~");
                        Log.d("c=", "-- " + c + " --");
                        commandQueue.add(BT_A2_ASKSPDATA);
                    }

                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Fills the speed history for time the page did not sample, using a history reply. extratime
     * is the seconds between the old and new shown time, counted down when a time target is set
     * and capped at 20 h. Two samples are added per second: the first 1200 repeat the last speed,
     * then each further block of 1200 decodes the next 4 hex characters from character 8 on. For
     * example, 900 s gives 1200 copies and then 600 samples from characters 8-11.
     */
    private void GetSpeedAVG(String acceptMessage) {
        int i = 4;
        ConstantValue.NewMinTime = Integer.parseInt(timeMin.getText().toString());
        ConstantValue.NewSecTime = Integer.parseInt(timeSec.getText().toString());
        // Must run before GetInclineAVG and GetPulseAVG, which reuse the extratime computed here.
        // A9DataTime counting 3, 2, 1 gives that order.
        if (ConstantValue.setTime != 0)
            ConstantValue.extratime = (ConstantValue.OldMinTime * 60 + ConstantValue.OldSecTime) - (ConstantValue.NewMinTime * 60 + ConstantValue.NewSecTime);
        else
            ConstantValue.extratime = (ConstantValue.NewMinTime * 60 + ConstantValue.NewSecTime) - (ConstantValue.OldMinTime * 60 + ConstantValue.OldSecTime);

        if (ConstantValue.extratime > 72000) //sport Time never over 20H
            ConstantValue.extratime = 72000;
        Log.d("GetSpeedAVG extratime", "" + ConstantValue.extratime);
        for (int cnt = 0; cnt < (ConstantValue.extratime * 2); cnt++) {
            if ((cnt % 1200 == 0) && cnt >= 1200) {
                i += 4;
            }

            if (cnt < 1200) {
                // Copying stops at once if there is no last value to repeat.
                if (ConstantValue.speedList.isEmpty())
                    break;
                ConstantValue.speedList.add(ConstantValue.speedList.get(ConstantValue.speedList.size() - 1));

            } else {
                // Filling stops at the first short or non-hex field.
                if (!isHexField(acceptMessage, i, i + 4))
                    break;
                Log.d("speedList", "" + Float.parseFloat("" + ((Integer.parseInt(acceptMessage.substring(i, i + 2), 16) - 1) * 10 + Float.parseFloat("" + (Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1) / 10 + '.' + (Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1) % 10))));   //speed
                ConstantValue.speedList.add(Float.parseFloat("" + ((Integer.parseInt(acceptMessage.substring(i, i + 2), 16) - 1) * 10 + Float.parseFloat("" + (Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1) / 10 + '.' + (Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1) % 10))));
            }
        }
    }

    /**
     * Same block layout as GetSpeedAVG, but each sample decodes hundreds and units into a
     * pulselevel bucket, for example "02" and "33" give 150 and bucket 14.
     */
    private void GetPulseAVG(String acceptMessage) {
        int i = 4;
        Log.d("GetPulseAVG extratime", "" + ConstantValue.extratime);
        for (int cnt = 0; cnt < (ConstantValue.extratime * 2); cnt++) {
            if ((cnt % 1200 == 0) && cnt >= 1200) {
                i += 4;
            }

            if (cnt < 1200) {
                if (ConstantValue.pulseList.isEmpty())
                    break;
                ConstantValue.pulseList.add(ConstantValue.pulseList.get(ConstantValue.pulseList.size() - 1));
            } else {
                if (!isHexField(acceptMessage, i, i + 4))
                    break;
                Log.d("pulseList", "" + (((Integer.parseInt(acceptMessage.substring(i, i + 2), 16) - 1) * 100) + Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1)); //heart rate
                ConstantValue.pulseList.add(pulselevel(Integer.parseInt(((Integer.parseInt(acceptMessage.substring(i, i + 2), 16) - 1) * 100) + Integer.parseInt(acceptMessage.substring(i + 2, i + 4), 16) - 1 + "")));
            }
        }
    }

    /**
     * Same block layout, but only the first byte of each 4-character block is read, minus one, as
     * a level value for the level history.
     */
    private void GetInclineAVG(String acceptMessage) {
        int i = 4;
        Log.d("GetWattAVG extratime", "" + ConstantValue.extratime);
        for (int cnt = 0; cnt < (ConstantValue.extratime * 2); cnt++) {
            if ((cnt % 1200 == 0) && cnt >= 1200) {
                i += 4;
            }

            if (cnt < 1200) {
                if (ConstantValue.wattList.isEmpty())
                    break;
                ConstantValue.wattList.add(ConstantValue.wattList.get(ConstantValue.wattList.size() - 1));
            } else {
                if (!isHexField(acceptMessage, i, i + 2))
                    break;
                float watt = Float.parseFloat("" + (Integer.parseInt(acceptMessage.substring(i, i + 2), 16) - 1));
                Log.d("wattList", "" + watt);
                ConstantValue.wattList.add(watt);
            }
        }
    }

    /**
     * Opens the save dialog on the UI thread. exitsw is set when the task runs and keeps later
     * calls from opening another. Both buttons leave through YesSaveData and differ only in
     * writing to the databases.
     */
    private void BackPage1() {
        if (!exitsw) {
            mmHandler.post(new Runnable() {
                @Override
                public void run() {
                    exitsw = true;
                    final Dialog Savedialog;
                    Savedialog = new Dialog(IrouteABPage.this);
                    Savedialog.getWindow();
                    Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    if (ConstantValue.screen_width == 1920)
                        Savedialog.setContentView(R.layout.savedialog_1920);
                    else
                        Savedialog.setContentView(R.layout.savedialog);
                    AbsoluteLayout Al = (AbsoluteLayout) Savedialog.findViewById(R.id.dialog_save);

                    // Only language 1 sets the background here. Other languages keep the one from
                    // the layout.
                    switch (ConstantValue.langauge) {
                        case 1:
                            Al.setBackgroundResource(R.drawable.dialog_save);
                            break;
                    }


                    Button yes = (Button) Savedialog.findViewById(R.id.saveyes);
                    yes.setAlpha(0);
                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("save", "yes");
                            YesSaveData(true);
                            Savedialog.cancel();
                            // After a lost connection, the flag is published through ConstantValue
                            // once the save has started.
                            if (bt_lost)
                                ConstantValue.BtconnectLost = true;
                        }
                    });

                    Button no = (Button) Savedialog.findViewById(R.id.saveno);
                    no.setAlpha(0);
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("save", "no");
                            YesSaveData(false);
                            Savedialog.cancel();
                            if (bt_lost)
                                ConstantValue.BtconnectLost = true;
                        }
                    });
                    Savedialog.show();
                }
            });
        }
    }

    /**
     * Leaves the page. It releases the B7Reciver held in ConstantValue.b7, passes DeliverData on,
     * finishes, and sets terminate so the loops stop before onDestroy runs.
     */
    private void GoOutActivity(Context c, Class<?> cls) {
        Log.d("GoOutActivity", "GoOutActivity");
        ConstantValue.b7.DestoryB7();
        Intent intent = new Intent(c, cls);
        intent.putExtras(DeliverData);
        startActivity(intent);
        finish();
        if (!terminate) {
            terminate = true;
        }
    }

    /**
     * Handles history replies. Any reply resets the unanswered count and releases the outstanding
     * frame. While A9DataTime is 3, 2 or 1, the reply fills the speed, level or pulse history and
     * the counter drops by one; at 0 nothing is parsed.
     */
    public class GetA9DataReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            String acceptmessage = bundle == null ? null : bundle.getString("acceptMessage");
            if (acceptmessage == null)
                return;

            String text = acceptmessage + "\n" + mocommand.getText().toString();
            mocommand.setText(text);
            Log.d("GetA9DataReceiver", "-- get A9 data " + ConstantValue.A9DataTime);
            Log.d("GetA9DataReceiver", acceptmessage + "");

            connection = 0;
            SendCommand = false;
            switch (ConstantValue.A9DataTime) {

                case 1:
                    GetPulseAVG(acceptmessage);
                    --ConstantValue.A9DataTime;
                    break;
                case 2:
                    GetInclineAVG(acceptmessage);
                    --ConstantValue.A9DataTime;
                    break;
                case 3:
                    GetSpeedAVG(acceptmessage);
                    --ConstantValue.A9DataTime;
                    break;
            }

        }
    }

    private MyReceiver receiver;


    /**
     * Handles replies that pass the checksum. It clears the outstanding frame and the unanswered
     * count, then acts on the CommandType extra. Sport data is parsed only after the countdown,
     * with no error flag, no B7 message pending and no stop requested.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String acceptmessage = bundle == null ? null : bundle.getString("acceptMessage");
            if (acceptmessage == null)
                return;

            String text = acceptmessage + "\n" + mocommand.getText().toString();
            mocommand.setText(text);
            Log.d("MyReceiver", "Get msg");
            Log.d("msg rr", acceptmessage);
            if (isChecksumCorrect(acceptmessage)) {
                Log.d(CommandType, intent.getIntExtra(CommandType, 0) + "");
                SendCommand = false;
                connection = 0;
                switch (intent.getIntExtra(CommandType, Error)) {
                    case A2B2:// sport data
                        if (count_for_start == 0 && ConstantValue.ErrorMSG == 0 && !ConstantValue.b7_msg) {
                            if (!stopsportsw)
                                acceptmessage(acceptmessage);
                        }
                        break;
                    case A5B5:
                        int status = -1;
                        if (acceptmessage.length() >= 10) {
                            try {
                                // Status is characters 8-9 read as decimal minus one. "02" clears
                                // the pause flags, "03" leaves the page, "04" ends an error reset
                                // and "05" sets pausesw. A short or unparsable reply gives -1 and
                                // is ignored.
                                status = Integer.parseInt(String.valueOf(acceptmessage.subSequence(8, 10))) - 1;
                            } catch (NumberFormatException e) {
                                Log.d("fff", "Status format error");
                            }
                        }
                        switch (status) {
                            case 1:
                                pausesw = false;
                                startsw = false;
                                pauseshow = false;
                                Log.d("pausesw", "false");
                                break;
                            case 2:
                                if (homebutton) {
                                    GoOutActivity(IrouteABPage.this, MemberGuestMain.class);
                                } else
                                    BackPage1();
                                break;
                            case 3:
                                if (ConstantValue.ErrorMSG == 2) {
                                    ConstantValue.ErrorMSG = 3;
                                    Log.d("threadConnect ConstantValue.ErrorMSG", ConstantValue.ErrorMSG + "");
                                    BackPage1();
                                    return;
                                }
                                break;
                            case 4:
                                pausesw = true;
                                Log.d("pausesw", "true");
                                break;
                        }
                        break;

                    // An error reply, or any reply without CommandType, empties the queue and
                    // blocks all further sends.
                    case Error:
                        isError = true;
                        commandQueue.clear();
                        break;

                    default:
                        Log.d("Command", "OKOK");
                        break;
                }
            } else {
                Log.d("fff", "Checksum error");
            }
            Log.d("MyReceiver aa", acceptmessage);
        }
    }

    /**
     * Shows an alert that cannot be cancelled. Its button records the loss and opens the save
     * dialog. The key listener returns false, so keys keep their default handling.
     */
    public class ConnectLostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("connection lost", "-- CONNECTION LOST DIALOG --");
            AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(IrouteABPage.this);
            connect_lost_builder.setCancelable(false);
            connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            if (ConstantValue.langauge == 1) {
                connect_lost_builder.setMessage("Bluetooth connection is lost");
                connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bt_lost = true;
                        BackPage1();
                    }
                });
            } else {
                connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
                connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bt_lost = true;
                        BackPage1();
                    }
                });
            }
            AlertDialog lost_dialog = connect_lost_builder.create();
            lost_dialog.show();
        }
    }


}
