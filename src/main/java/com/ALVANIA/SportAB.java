package com.ALVANIA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ALVANIA.animation.AnimationHelper;
import com.ALVANIA.sound.GameSound;
import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SportAB extends ConnectActivity{
	private B7Reciver b7; // this page's own, which onDestroy tears down
	public static final int ACCEPT_MSG =1;
	public static final String STATUS="status",PROGRAMID="programID";
	/**
	 * The values from BT_A0_CONNECT to BT_AB_AVGPULSE are positions in commandList, in the order
	 * initCommandList adds frames, and they are what commandQueue holds; for example BT_A5_SPPAUSE
	 * (7) picks the F0A5 frame ending in 05. Error has the same value, 16, as BT_AB_AVGPULSE, and
	 * it is also the default when a reply carries no CommandType. The *_mode values are compared
	 * with ConstantValue.Mode.
	 */
	public static final int GuestUser=2,MemberUser=1,
	BT_A0_CONNECT=0,BT_A1_ASKMAX=1,BT_A2_ASKSPDATA=2,BT_A3_SENDSPMODE=3
	,BT_A4_SENDSPSET=4,BT_A5_SPSTART=5,BT_A5_SPSTOP=6,BT_A5_SPPAUSE=7,BT_A5_SPRESET=8,
	BT_A6_SENDSPEED1=9,BT_A7_SENDSPEED2=10,BT_A8_SENDINCLINE=11,BT_A9_SENDTIME1=12,
	BT_AA_SENDTIME2=13,BT_AB_AVGSPEED=14,BT_AB_AVGINCLINE=15,BT_AB_AVGPULSE=16,Error=16,
	watt_mode=1,manual_mode=2,program_mode=3,cardio_mode=4,program_suggest_mode=5,iroute_mode=6,userprogram_mode=7,
	Program01=0,Program02=1,Program03=2,Program04=3,Program05=4,Program06=5,
	Program07=6,Program08=7,Program09=8,Program10=9,Program11=10,Program12=11,Program13=12,A9B9_watt=12,
	A9B9_speed=10,A9B9_pulse=11;
	/**
	 * Counts the frames the sender thread has sent since the last reply. Every reply, and every
	 * pause, start, stop or reset request, puts it back to 0; while paused, the sender also resets
	 * it when it reaches exactly 10.
	 */
	private int connection;
	public static final String SetTime="SetTime",SetDist="SetDist",SetCal="SetCal",SetPulse="SetPulse",SetWatt="SetWatt";
	public String MODE="mode";
	private Bundle DeliverData;
	MyApp app;
	AbsoluteLayout alA;
	ImageView logo;
	private ImageView heart,bar,bar_point,black,sportcount;
	private TextView level,heartpulse,appcommand,mocommand,speed,inclineb,sporta_speedunit
	,cal,speeda,pulse,mina,seca,minb,secb,dist,tarpulse,countdown;
	/**
	 * CommandType is the name of the intent extra that tells which command a reply answers;
	 * OldCommand holds the frame the sender repeats until a reply arrives.
	 */
	private String CommandType="CommandType",OldCommand;

	public int  setTime = 99 , setDist = 0, setCal= 0, setWatt = 990, setPulse=0;
	/**
	 * Three countdown images; CountDown shows index 2, then 1, then 0 as count_for_start drops
	 * from 3.
	 */
	private int [] CountDownPic;
	/**
	 * Indexes into commandList that wait to be sent. The UI thread adds and clears entries while
	 * the sender thread peeks and polls, which is why a concurrent queue is used.
	 */
	private Queue <Integer> commandQueue;
	/**
	 * Ready-made frames, built once by initCommandList. Entry n is the frame for command constant
	 * n, so adding, removing or reordering entries shifts every BT_* index.
	 */
	private List<String> commandList;
	private ViewFlipper mViewFlipper;
	Animation anim_up,anim_down;
	private ScrollView scroll;
	/**
	 * Dialog asking for a heart-rate signal; acceptmessage shows and hides it while the reported
	 * pulse is 0 in cardio and suggested-program modes.
	 */
	private Dialog needheart;
	private boolean exitsw=false;
	/**
	 * Set once the session is over. The sender loop exits on it, and ExitSport does nothing
	 * further once it is set.
	 */
	public boolean terminate;
	/**
	 * Set by MyReceiver on an Error reply; the sender then queues data polls and clears it.
	 */
	private boolean isError;
	/**
	 * True while the program setup frames are pending. It keeps the sender at the 1200 ms pace
	 * until a running-status reply clears it.
	 */
	private boolean programsw;
	private boolean pageA;
	/**
	 * True until the machine reports that it is running; pause(View) does nothing before then.
	 */
	private boolean startsw;
	/**
	 * True after a paused-status reply. It decides whether a status of 0 in a data frame opens the
	 * pause dialog or ends the session.
	 */
	private boolean pausesw;
	/**
	 * Mirrors the pause bit of the last data frame: status 2 sets it and status 3 clears it.
	 * pause(View) is ignored while it is set.
	 */
	private boolean pausedown;
	/**
	 * Limits the pause dialog to one instance per pause; the running-status reply resets it.
	 */
	private boolean pauseshow;
	/**
	 * True while the sender waits for a reply to OldCommand. MyReceiver and GetA9DataReceiver
	 * clear it so that the next queued index is taken.
	 */
	private boolean SendCommand;
	/**
	 * The cardio warm-up phase, taken from the high nibble of each data frame's stop byte;
	 * StopWarm marks the first frame after warm-up ends.
	 */
	private boolean WarmUp;
	private boolean startsport;
	private boolean homebutton;
	private boolean countdownflag;
	/**
	 * Set when a program's full time has elapsed, so the end pause is sent only once and the next
	 * status 0 leads to ExitSport.
	 */
	private boolean programEnd;
	private boolean stopsportsw;
	/**
	 * The sender's pause between passes: 500 or 1200 ms.
	 */
	private int sleepTime;
	private int levelValue=0;
	private int countdownsec;
	/**
	 * Minutes and seconds from the latest data frame, read back from the time fields.
	 */
	private int sp_min;
	private int sp_sec;
	private int oldsec;
	/**
	 * The sum of a program's column times in seconds; reaching it ends the program.
	 */
	private int totaltime;
	private int nopulsecounter;
	/**
	 * Start countdown ticks. MyReceiver parses data frames only after this reaches 0.
	 */
	private int count_for_start=3;
	private int count_time;
	private float startX;
	/**
	 * The layout that holds the bar grid and the countdown overlay; initSportAB assigns it.
	 */
	private AbsoluteLayout AL;
	private ConnectLostReceiver lost_receiver;//連線中斷
	private MyReceiver receiver;
	private GetA9DataReceiver A9_receiver;
	private Handler mHandler;
	private ProgressDialog programdialog;  

	/**
	 * Calories from the latest data frame, kept without the 999 display cap for GetTotalCal.
	 */
	private float CalData=0f;
	/**
	 * Level is the grid's row count (20) and Attainment its column count (11). StartX, StartY,
	 * Width and Height are the cell geometry in pixels, and time is the index of the current
	 * column.
	 */
	private int Level=20,Attainment=11,StartX=297,StartY=50,
	Width=63,Height=20,time=0 ,avgpulse,avgincline,acceptcount;
	/**
	 * oldDist is the distance at the last column change. warmdist is the distance when cardio
	 * warm-up ended, so columns after warm-up count from there.
	 */
	private float avgspeed,oldDist,warmdist;
	/**
	 * Taken when the activity object is created; GetAvgData uses it as the session's date.
	 */
	private long dtMili = System.currentTimeMillis();
	/**
	 * The grid cells in row-major order (index = row * 11 + column), followed by one extra row of
	 * 11 views.
	 */
	private List <View> list = new ArrayList<View>();
	private Chronometer mChronometer;
	/**
	 * Comma-separated sample strings built by workoutData for the rank record. Each starts with a
	 * single 0 or 0.0 entry.
	 */
	private String pulselist="0",speedlist="0.0",wattlist="0.0";

	private boolean clickable,StopWarm;

	/**
	 * Counts chronometer ticks, roughly one per second, since the last reset. The pulse alarms and
	 * the heart-rate dialog act at fixed counts such as 5, 10, 28 and 29.
	 */
	private int timecount;//時間

	/**
	 * Set to 1 once the heart-rate dialog has been shown in the current no-pulse episode; any
	 * non-zero pulse sets it back to 0.
	 */
	private int showdialog;
	
	/**
	 * Twelve preset programs, each with eleven entries: column heights (programN), inclines
	 * (userinclineN) and column times in minutes (usertimeN). program1 is set here and the others
	 * in the constructor.
	 */
	private int[] program1={5,7,8,6,5,6,7,6,5,7,4},
			userincline1,
			usertime1,
			program2,
			userincline2,
			usertime2,
			program3,
			userincline3,
			usertime3,
			program4,
			userincline4,
			usertime4,
			program5,
			userincline5,
			usertime5,
			program6,
			userincline6,
			usertime6,
			program7,
			userincline7,
			usertime7,
			program8,
			userincline8,
			usertime8,
			program9,
			userincline9,
			usertime9,
			program10,
			userincline10,
			usertime10,
			program11,
			userincline11,
			usertime11,
			program12,
			userincline12,
			usertime12;

	/**
	 * program13, userincline and usertime describe the running session: column heights, inclines
	 * and seconds per column. The all-ones defaults are replaced in program modes and used as they
	 * are otherwise.
	 */
	private int[] program= {1,1,1,1,1,1,1,1,1,1,1}, 
	program13,
	userincline,
	usertime;

	/**
	 * Fills the preset tables and the session state before onCreate runs. mHandler is created
	 * here, so it is bound to the thread that builds the activity.
	 */
	public SportAB()
	{
		userincline1=new int[]{0,3,4,5,6,7,8,9,10,1,0};
		usertime1=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program2=new int[]{5,9,8,10,9,8,10,8,12,8,4};
		userincline2=new int[]{0,1,1,1,1,1,1,1,1,1,0};
		usertime2=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program3=new int[]{5,12,10,12,10,12,10,10,12,8,4};
		userincline3=new int[]{0,1,1,1,1,1,1,1,1,1,0};
		usertime3=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program4=new int[]{5,8,9,10,8,7,8,9,10,7,4};
		userincline4=new int[]{0,1,2,3,4,5,1,2,3,4,0};
		usertime4=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program5=new int[]{5,7,5,6,5,8,5,7,5,7,4};
		userincline5=new int[]{0,2,3,4,2,1,0,1,1,1,0};
		usertime5=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program6=new int[]{5,7,5,7,5,8,5,8,5,8,4};
		userincline6=new int[]{0,1,1,1,1,1,0,1,1,1,0};
		usertime6=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program7=new int[]{5,8,10,8,10,12,6,10,8,8,4};
		userincline7=new int[]{0,2,1,2,1,1,0,1,2,5,0};
		usertime7=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program8=new int[]{5,10,8,10,8,10,8,10,8,12,4};
		userincline8=new int[]{0,1,1,2,1,2,1,2,3,1,0};
		usertime8=new int[]{3,2,1,2,1,1,2,2,2,2,2};
		program9=new int[]{5,8,9,8,9,10,12,8,10,8,5};
		userincline9=new int[]{0,1,2,1,2,1,1,2,2,2,0};
		usertime9=new int[]{3,2,1,2,2,2,2,2,1,1,2};
		program10=new int[]{5,6,8,9,12,5,8,9,12,8,5};
		userincline10=new int[]{0,4,3,2,1,0,3,2,1,2,0};
		usertime10=new int[]{3,1,1,1,1,2,2,2,2,2,3};
		program11=new int[]{5,6,8,7,9,6,8,9,7,6,5};
		userincline11=new int[]{0,2,2,1,1,2,2,1,1,2,0};
		usertime11=new int[]{3,4,3,4,3,4,3,2,1,1,2};
		program12=new int[]{5,6,8,6,8,6,8,6,8,5,4};
		userincline12=new int[]{0,2,2,1,1,2,2,1,1,0,0};
		usertime12=new int[]{1,2,2,2,2,2,2,2,2,2,1};
		//for Program13
		program13=new int[]{1,1,1,1,1,1,1,1,1,1,1};
		userincline=new int[]{1,1,1,1,1,1,1,1,1,1,1};
		usertime=new int[]{1,1,1,1,1,1,1,1,1,1,1};
		CountDownPic=new int[]{R.drawable.count1,R.drawable.count2,R.drawable.count3};
		commandQueue= new ConcurrentLinkedQueue<Integer>();
		commandList= new ArrayList<String>();
		isError=false;
		terminate=false;
		sleepTime=500;
		programsw=false;
		pageA=true;
		startsw=true;
		pausesw=false;
		pausedown=false;
		pauseshow=false;
		SendCommand=false;
		WarmUp=false;
		countdownsec=0;
		sp_min=0;
		sp_sec=0;
		count_time=1000;
		nopulsecounter=0;
		startsport=false;
		oldsec=0;
		totaltime=0;
		programEnd=false;
		programdialog=null;
		mHandler = new Handler();
		countdownflag=false;
		homebutton=false;
		stopsportsw=false;
	}

	/***Controller***/
	Chronometer.OnChronometerTickListener onchronometerlistener = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// Each tick adds one, so timecount counts seconds since the chronometer was last
			// restarted; acceptmessage compares it with fixed counts and resets it.
			timecount = timecount + 1;
			Log.d("chronometer", String.valueOf(timecount));
		}
	};
	/**
	 * Order matters here. initSportAB must run before the countdown overlay is added to AL and
	 * before startProgramAnim, because it assigns AL and builds the grid cells in list. The
	 * overlay is added last so that it sits above the cells.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SportAB", "onCreate");
		System.gc();
		if(ConstantValue.screen_width==1920)
		setContentView(R.layout.sportab_1920);
		else
		setContentView(R.layout.sportab);
		app = (MyApp) this.getApplication();
		ConstantValue.A9DataTime=0;
		ConstantValue.inSport=true;
		exitsw=false;
		// Alternates between the two background variants each time a session opens: 0 becomes 1
		// and 1 becomes 0.
		ConstantValue.background_change = 1-ConstantValue.background_change;
		// Styles 1, 2 and 3 pick the background image; any other style leaves the layout's own
		// background.
		switch (ConstantValue.style) {
		case 1:
			if (ConstantValue.background_change == 0) {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground(alA, R.drawable.bg);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground(alA);
			} else {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground_b(alA, R.drawable.bg);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground_b(alA);
			}
			break;
		case 2:
			if (ConstantValue.background_change == 0) {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground(alA, R.drawable.bg_green);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground(alA);
			} else {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground_b(alA, R.drawable.bg_green);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground_b(alA);
			}
			break;
		case 3:
			if (ConstantValue.background_change == 0) {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground(alA, R.drawable.bg_red);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground(alA);
			} else {
				alA = (AbsoluteLayout) findViewById(R.id.sportaAL);
				app.setBackground_b(alA, R.drawable.bg_red);
				alA = (AbsoluteLayout) findViewById(R.id.sportbAL);
				app.setBackground_b(alA);
			}
			break;
		}
		
		//一開始先預載運動Model相關參數
		Intent intent = this.getIntent();
		// The extras carry memberID, programID and, for user programs, the Program, Incline and
		// Time arrays. GoOutActivity passes them on to the next activity, with Date added by
		// GetAvgData.
		DeliverData = intent.getExtras();
		initSportAB();
		black = new ImageView(this);
		AL.addView(black);
		// Creates the sender thread in thread; onDestroy later interrupts it and joins it.
		threadConnect();
			
		// Blinks column 0, the first column of the session.
		startProgramAnim(time);
		// Program modes first show a loading dialog. Their countdown starts only when MyReceiver
		// gets the reply to the reset frame, which is queued first.
		if (ConstantValue.Mode!=program_mode&&ConstantValue.Mode!=userprogram_mode)
			CountDown();
		else ShowLoading();

		// Each action string must match the one used by the sending side. All three receivers are
		// unregistered in onDestroy.
		receiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("android.intent.action.acceptMessage");
		registerReceiver(receiver, filter);

		//find out connection lose
		lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);

		//receive A9 history data
		A9_receiver = new GetA9DataReceiver();
		IntentFilter a9_filter = new IntentFilter();
		a9_filter.addAction("GetA9Data");
		registerReceiver(A9_receiver, a9_filter);

		anim_up = AnimationUtils.loadAnimation(SportAB.this, R.anim.anim_up);
		anim_down = AnimationUtils.loadAnimation(SportAB.this, R.anim.anim_down);

		//B7
		ConstantValue.b7 = new B7Reciver(SportAB.this, AL,DeliverData);
		ConstantValue.b7.initialB7();
		b7 = ConstantValue.b7;
	}

	@Override 
	protected void onPause() {
		super.onPause();
	}
	private void ShowLoading() {
		String bt_state;
		// Language 1 uses the English text; any other value uses the second string.
		if(ConstantValue.langauge==1)
			bt_state="Loading... ";
		else 
			bt_state="\ufffd\ufffd\u03e4\ufffd...";
		// The dialog is cancelable. If the user dismisses it, programdialog stays non-null, so
		// MyReceiver still cancels it and starts CountDown when the reset reply arrives.
		programdialog= ProgressDialog.show(this, "", bt_state, true);
		programdialog.setCancelable(true);
		mHandler.post(new Runnable(){
			public void run(){
			}
		});
	}
	private void CountDown() {
		// Runs off the UI thread so that its sleeps do not block the screen, and posts each view
		// change to black. Trace: after a 1 s wait and the start sound, count_for_start goes from
		// 3 to 2, 1 and 0, with count_time (1000 ms) between steps, showing CountDownPic[2], [1]
		// and [0]. The overlay is then hidden and the controls enabled.
		Thread mthread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GameSound.PlayBG(SportAB.this, R.raw.count_down_sound);
				// count_for_start reaching 0 is also what lets MyReceiver start parsing data
				// frames.
				while (count_for_start > 0) {
					count_for_start = count_for_start - 1;
					black.post(new Runnable() {
						@Override
						public void run() {
							Log.d("count start", String.valueOf(count_for_start));
							black.setImageResource(CountDownPic[count_for_start]);
						}
					});
					try {
						Thread.sleep(count_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				black.post(new Runnable() {
					@Override
					public void run() {
						black.setVisibility(View.GONE);
						black.setImageResource(R.drawable.black);
						// clickable also gates slider_a's swipe, not only the three views that
						// setViewClick sets.
						clickable = true;
						setViewClick(clickable);
					}
				});
			}
		});
		mthread.start();
	}
	/**
	 * Teardown order: the sender is stopped before the queue and list are nulled, and the
	 * receivers are unregistered before recyclemember drops their fields. The shared targets in
	 * ConstantValue are zeroed so that the next session starts without them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		b7.DestoryB7();
		Log.d("SportABPage", "onDestroy");
		// Setting terminate makes the sender loop's condition false.
		if (terminate!=true)
			terminate=true;
		// The sender is woken and waited for, so it has ended before the queue is nulled.
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		commandQueue.clear();
		commandQueue=null;
		commandList.clear();
		commandList=null;
		unregisterReceiver(receiver);
		unregisterReceiver(lost_receiver);
		unregisterReceiver(A9_receiver);


		Log.d("onDestroy", "1");
		GameSound.StopBG();
		// GetTotalTime, GetTotalCal and GetAvgData treat zero as "no target", so zeroing here
		// clears every target.
		ConstantValue.setTime=0;
		ConstantValue.setDist=0;
		ConstantValue.setCal=0;
		ConstantValue.setPulse=0;
		ConstantValue.setBpm=0;
		ConstantValue.setWatt=0;
		isHaveThread=false;
		unbindDrawables(findViewById(R.id.sportab));
		recyclemember();
		AL=null;
		app=null;
		logo=null;
		ConstantValue.inSport=false;
		System.gc();
	}
	/**
	 * Drops view and collection references after unbindDrawables. mChronometer and needheart must
	 * still be non-null at this point, so this runs once, from onDestroy.
	 */
	public void recyclemember(){
		mViewFlipper=null;
		level=null;
		mina=null;
		seca=null;
		secb=null;
		speed=null;
		dist=null;
		inclineb=null;
		cal=null;
		pulse=null;
		bar=null;
		bar_point=null;
		appcommand=null;
		mocommand=null;
		speeda=null;
		sporta_speedunit=null;
		tarpulse=null;
		heartpulse=null;
		countdown=null;
		scroll=null;
		heart=null;
		sportcount=null;
		CountDownPic=null;
		receiver=null;
		AL=null;
		black=null;
		mChronometer.stop();
		mChronometer=null;
		list.clear();
		list=null;
		needheart.cancel();
		needheart=null;
		pulselist=null;
		speedlist=null;
		wattlist=null;
		userincline=null;
		mHandler=null;
	}

	/**
	 * Walks the view tree depth first. It detaches each background drawable's callback and removes
	 * a group's children only after their own subtrees are done.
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

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("SportAB", "onStart");
		// inAPP must be true for the sender thread to send anything.
		ConstantValue.inAPP=true;
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		Log.d("SportAB", "onRestart");
		ConstantValue.background_bt_back = false;
	}

	private void ShowConnectMsg() {
		String id_pair ;
		// Language 1 uses the English text; any other value uses the second string.
		if(ConstantValue.langauge==1)
			id_pair="Bluetooth Connecting...";
		else 
			id_pair="\ufffd\u016a\u07b3s\ufffd\ufffd\ufffd\ufffd...";
		Toast.makeText(SportAB.this, id_pair,Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onAttachedToWindow(){
	}
	/**
	 * Enables or disables the pause button, the bar image and slider_a together. initSportAB calls
	 * it with false, and the end of the countdown calls it with true.
	 */
	public void setViewClick(boolean clickable){
		ImageView iv = (ImageView) findViewById(R.id.sporting_a_pause);
		iv.setClickable(clickable);
		ImageView iv1=(ImageView) findViewById(R.id.sportabar);
		iv1.setClickable(clickable);
		ImageView iv2=(ImageView) findViewById(R.id.slider_a);
		iv2.setClickable(clickable);
	}
	private void initCommandQueue() {
		// Start-up sequence: reset, mode, setup, then the speed, incline and time frames in
		// program modes, and finally start. When the queue empties the sender appends data polls,
		// so everything after start is polling unless a control command is queued.
		commandQueue.add(BT_A5_SPRESET);
		commandQueue.add(BT_A3_SENDSPMODE);
		commandQueue.add(BT_A4_SENDSPSET);
		if(ConstantValue.Mode==program_mode||ConstantValue.Mode==userprogram_mode){
			// programsw keeps the sender at the 1200 ms pace until a running-status reply clears
			// it.
			programsw = true;
			commandQueue.add(BT_A6_SENDSPEED1); //Programming speed
			commandQueue.add(BT_A7_SENDSPEED2);
			commandQueue.add(BT_A8_SENDINCLINE); // Programming incline
			commandQueue.add(BT_A9_SENDTIME1); // Set up programming time
			commandQueue.add(BT_AA_SENDTIME2);
		}

		commandQueue.add(BT_A5_SPSTART);
		Log.d("command--", "initCommandQueue");
	}
	private void pauseSport() {
				connection = 0 ; 
				// Clearing the queue first drops pending polls, so the pause frame is next in
				// line. If the sender is still waiting on a reply, it keeps resending that frame
				// and takes this one only after the reply arrives.
				commandQueue.clear();
				commandQueue.add(BT_A5_SPPAUSE);
				Log.d("command------", "pauseSport");
	}
	private void startSport() {
				connection = 0 ; 
				// Works like pauseSport but queues the start frame.
				commandQueue.clear();
				commandQueue.add(BT_A5_SPSTART);
				Log.d("command-----", "startSport");
	}
	private void stopSport() {
				connection = 0 ; 
				commandQueue.clear();
				// Stop is followed by reset, so both go out in that order.
				commandQueue.add(BT_A5_SPSTOP);
				commandQueue.add(BT_A5_SPRESET);
				Log.d("command-----", "stopSport");
	}
	private void resetSport() {
				connection = 0 ; 
				commandQueue.clear();
				// Queues a lone reset frame. The sender uses it when ConstantValue.ErrorMSG is 1.
				commandQueue.add(BT_A5_SPRESET);
				Log.d("command-----", "resetSport");
	}
	private void setLevel() {
	}
	private void setWatt() {
	}
	private void SetSportTime() {
				// commandList holds Strings, so remove(BT_A4_SENDSPSET) removes by position 4. The
				// add then puts the rebuilt setup frame back at the same position, which keeps
				// every other index valid.
				commandList.remove(BT_A4_SENDSPSET);
				// Each field is passed to fromDecimal with a +1 offset, the inverse of the -1 that
				// the parsing side applies. Two-part fields are split: setDist 25 gives 25/10+1 =
				// 3 and (25%10)*10+1 = 51, and setCal 350 gives 4 and 51.
				commandList.add(BT_A4_SENDSPSET,computeChecksum("F0A4"+ConstantValue.ClientID+ConstantValue.MeterID
						+fromDecimal(ConstantValue.setTime+1)+fromDecimal(ConstantValue.setDist/10+1)
						+fromDecimal((ConstantValue.setDist%10)*10+1)+fromDecimal(ConstantValue.setCal/100+1)+fromDecimal((ConstantValue.setCal%100)+1)
						+fromDecimal(ConstantValue.setBpm/100+1)+fromDecimal((ConstantValue.setBpm)%100+1)
						+fromDecimal(ConstantValue.setWatt/10+1)+fromDecimal((ConstantValue.setWatt%10)*10+1)+ConstantValue.Unit));
				Log.d("command-----", "SetSportTime");
				bar.setVisibility(ImageView.GONE);
				bar_point.setVisibility(ImageView.GONE);
	}




	private void initCommandList() {
		// Frames are added in BT_* order: A0, A1 and A2 at 0 to 2, the mode frame at 3, the setup
		// frame at 4, the four A5 control frames at 5 to 8, the program frames at 9 to 13, and the
		// three AB requests at 14 to 16.
		commandList.add(computeChecksum("F0A0"+ConstantValue.ClientID+ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A1"+ConstantValue.ClientID+ConstantValue.MeterID));
		commandList.add(computeChecksum("F0A2"+ConstantValue.ClientID+ConstantValue.MeterID));

		// The mode byte is 02 for program and user program, 03 for cardio and 01 otherwise. The
		// weight is split into hundreds and remainder, so 80 gives fromDecimal(1) and
		// fromDecimal(81).
		switch(ConstantValue.Mode){
		case program_mode:
		case userprogram_mode:
			commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID+ConstantValue.MeterID
					+"02"+fromDecimal(ConstantValue.weight/100+1)+fromDecimal(ConstantValue.weight%100+1)));
			break;
		case cardio_mode:
			commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID+ConstantValue.MeterID
					+"03"+fromDecimal(ConstantValue.weight/100+1)+fromDecimal(ConstantValue.weight%100+1)));
			break;
		default:
			commandList.add(computeChecksum("F0A3"+ConstantValue.ClientID+ConstantValue.MeterID
					+"01"+fromDecimal(ConstantValue.weight/100+1)+fromDecimal(ConstantValue.weight%100+1)));
			break;
		}

		// The setup frame carries the time, distance, calorie and pulse targets, the speed split
		// into tens and ones*10, and levelValue, each with +1; ConstantValue.Unit is appended as
		// it is.
		commandList.add(computeChecksum("F0A4"+ConstantValue.ClientID+ConstantValue.MeterID+fromDecimal(ConstantValue.setTime+1)
				+fromDecimal(ConstantValue.setDist+1)+"01"+fromDecimal(ConstantValue.setCal/100+1)+fromDecimal(ConstantValue.setCal%100+1)
				+fromDecimal(ConstantValue.setBpm/100+1)+fromDecimal(ConstantValue.setBpm%100+1)
				+fromDecimal(ConstantValue.setSpeed/10+1)+fromDecimal((ConstantValue.setSpeed%10)*10+1)+fromDecimal(levelValue+1)+ConstantValue.Unit));
		// These are the control frames for BT_A5_SPSTART (02), BT_A5_SPSTOP (03), BT_A5_SPPAUSE
		// (05) and BT_A5_SPRESET (04), at indexes 5 to 8.
		commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID+ConstantValue.MeterID+"02"));
		commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID+ConstantValue.MeterID+"03"));
		commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID+ConstantValue.MeterID+"05"));
		commandList.add(computeChecksum("F0A5"+ConstantValue.ClientID+ConstantValue.MeterID+"04"));
		// Speed for columns 0 to 9, two bytes each: a value of 8 gives 8/10+1 = 1 and (8%10)*10+1
		// = 81. The F0A7 frame below carries column 10 and pads the rest with 01 bytes, which
		// decode as 0.
		commandList.add(computeChecksum("F0A6"+ConstantValue.ClientID+ConstantValue.MeterID
				+fromDecimal(program13[0]/10+1)+fromDecimal((program13[0]%10)*10+1)
				+fromDecimal(program13[1]/10+1)+fromDecimal((program13[1]%10)*10+1)
				+fromDecimal(program13[2]/10+1)+fromDecimal((program13[2]%10)*10+1)
				+fromDecimal(program13[3]/10+1)+fromDecimal((program13[3]%10)*10+1)
				+fromDecimal(program13[4]/10+1)+fromDecimal((program13[4]%10)*10+1)
				+fromDecimal(program13[5]/10+1)+fromDecimal((program13[5]%10)*10+1)
				+fromDecimal(program13[6]/10+1)+fromDecimal((program13[6]%10)*10+1)
				+fromDecimal(program13[7]/10+1)+fromDecimal((program13[7]%10)*10+1)
				+fromDecimal(program13[8]/10+1)+fromDecimal((program13[8]%10)*10+1)
				+fromDecimal(program13[9]/10+1)+fromDecimal((program13[9]%10)*10+1)));//Speed
		commandList.add(computeChecksum("F0A7"+ConstantValue.ClientID+ConstantValue.MeterID
				+fromDecimal(program13[10]/10+1)+fromDecimal((program13[10]%10)*10+1)
				+"010101010101010101010101010101010101"));
		// INCLINE
		if(ConstantValue.Mode==userprogram_mode)
			commandList.add(computeChecksum("F0A8"+ConstantValue.ClientID+ConstantValue.MeterID
					+fromDecimal(userincline[0]+1)+fromDecimal(userincline[1]+1)
					+fromDecimal(userincline[2]+1)+fromDecimal(userincline[3]+1)
					+fromDecimal(userincline[4]+1)+fromDecimal(userincline[5]+1)
					+fromDecimal(userincline[6]+1)+fromDecimal(userincline[7]+1)
					+fromDecimal(userincline[8]+1)+fromDecimal(userincline[9]+1)
					+fromDecimal(userincline[10]+1)+"010101010101010101"));
		else
			commandList.add(computeChecksum("F0A8"+ConstantValue.ClientID+ConstantValue.MeterID
					+fromDecimal(userincline[0]+1)+fromDecimal(userincline[1]+1)
					+fromDecimal(userincline[2]+1)+fromDecimal(userincline[3]+1)
					+fromDecimal(userincline[4]+1)+fromDecimal(userincline[5]+1)
					+fromDecimal(userincline[6]+1)+fromDecimal(userincline[7]+1)
					+fromDecimal(userincline[8]+1)+fromDecimal(userincline[9]+1)
					+fromDecimal(userincline[10]+1)+"010101010101010101"));
		//TIME
		commandList.add(computeChecksum("F0A9"+ConstantValue.ClientID+ConstantValue.MeterID
				+fromDecimal(usertime[0]/60+1)+fromDecimal(usertime[0]%60+1)
				+fromDecimal(usertime[1]/60+1)+fromDecimal(usertime[1]%60+1)
				+fromDecimal(usertime[2]/60+1)+fromDecimal(usertime[2]%60+1)
				+fromDecimal(usertime[3]/60+1)+fromDecimal(usertime[3]%60+1)
				+fromDecimal(usertime[4]/60+1)+fromDecimal(usertime[4]%60+1)
				+fromDecimal(usertime[5]/60+1)+fromDecimal(usertime[5]%60+1)
				+fromDecimal(usertime[6]/60+1)+fromDecimal(usertime[6]%60+1)
				+fromDecimal(usertime[7]/60+1)+fromDecimal(usertime[7]%60+1)
				+fromDecimal(usertime[8]/60+1)+fromDecimal(usertime[8]%60+1)
				+fromDecimal(usertime[9]/60+1)+fromDecimal(usertime[9]%60+1)));

		commandList.add(computeChecksum("F0AA"+ConstantValue.ClientID+ConstantValue.MeterID
				+fromDecimal(usertime[10]/60+1)+fromDecimal(usertime[10]%60+1)
				+"010101010101010101010101010101010101"));
		//AVG_DATA
		commandList.add(computeChecksum("F0AB"+ConstantValue.ClientID+ConstantValue.MeterID+"01"));
		commandList.add(computeChecksum("F0AB"+ConstantValue.ClientID+ConstantValue.MeterID+"02"));
		commandList.add(computeChecksum("F0AB"+ConstantValue.ClientID+ConstantValue.MeterID+"03"));
		// Writes every frame to the log with its index, which makes any mismatch with the BT_*
		// constants visible.
		for(int i=0;i<commandList.size();i++){
			Log.d("-i-",""+i);
			Log.d("commandList",commandList.get(i));
		}
	}

	private void clearBTSimulationValue()
	{
		// Sets the shared simulation counters back to 1 at the start of each session.
		ConstantValue.SimulatTimeMint = 1 ; 
		ConstantValue.SimulatTimeSec = 1 ;
		ConstantValue.SimulatDist = 1 ;
		ConstantValue.SimulatCal = 1 ;
	}
	private void initSportAB(){
		// Order inside matters. initProgram must build the grid before any SetProgram call. The
		// mode switch fills program13, userincline and usertime before initCommandList encodes
		// them. GetWeightData sets the weight that the mode frame carries.
		clearBTSimulationValue();
		ConstantValue.background_bt_back = false;
		// On 1920-wide screens the grid geometry is scaled by 1.5 and truncated: StartX 297
		// becomes 445, Width 63 becomes 94, Height 20 becomes 30, and StartY 50 becomes 75.
		if(ConstantValue.screen_width==1920){
			StartX=(int)(StartX*1.5f);
			Width=(int)(Width*1.5f);
			Height=(int)(Height*1.5f);
			StartY=(int)(StartY*1.5f);
		}
		// mmHandler is created on the UI thread here. Pause, MemberSaveProcess, showToast and
		// showDialog post to it so that their dialogs are built on that thread.
		mmHandler = new Handler(); 
		isHaveThread=true;
		mViewFlipper = (ViewFlipper) this.findViewById(R.id.sportabViewFlipper);
		AL = (AbsoluteLayout)findViewById(R.id.sportaAL);
		mChronometer=(Chronometer)findViewById(R.id.timer);
		level=(TextView)findViewById(R.id.sportaincline);

		heart=(ImageView)findViewById(R.id.sportheart);
		mina=(TextView)findViewById(R.id.sportamin);
		seca=(TextView)findViewById(R.id.sportasec);
		minb=(TextView)findViewById(R.id.sportbmin);
		secb=(TextView)findViewById(R.id.sportbsec);
		speed=(TextView)findViewById(R.id.sportbspped);
		dist=(TextView)findViewById(R.id.sportbdist);
		inclineb=(TextView)findViewById(R.id.sportbincline);
		cal=(TextView)findViewById(R.id.sportbcal);
		speeda=(TextView)findViewById(R.id.sportaspeed);
		pulse=(TextView)findViewById(R.id.sportapulse);
		bar=(ImageView)findViewById(R.id.sportabar);
		bar_point=(ImageView) findViewById(R.id.sportbar_point);
		appcommand=(TextView) findViewById(R.id.appcommand);
		mocommand=(TextView) findViewById(R.id.mocommand);
		scroll=(ScrollView) findViewById(R.id.sportscroll);
		sporta_speedunit=(TextView) findViewById(R.id.sportaspeedunit);
		countdown=(TextView) findViewById(R.id.sporta_countdown);
		// Only in debug mode is the log of sent (appcommand) and received (mocommand) frames
		// visible; both logs are updated either way.
		if(ConstantValue.debugMode)
			scroll.setVisibility(ScrollView.VISIBLE);
		else
			scroll.setVisibility(ScrollView.GONE);
		
		mChronometer.setOnChronometerTickListener(onchronometerlistener);
		
		needheart= new Dialog(this);
		needheart.getWindow();
		needheart.requestWindowFeature(Window.FEATURE_NO_TITLE);
		needheart.setContentView(R.layout.needheartdialog);

		/***********/
		avgpulse=0;
		avgspeed=0f;
		avgincline=0;
		acceptcount=0;
		// The three shared sample lists are cleared together, but only when pulseList has entries.
		if(!ConstantValue.pulseList.isEmpty()){
			ConstantValue.pulseList.clear();
			ConstantValue.speedList.clear();
			ConstantValue.wattList.clear();
		}
		/***********/
		initProgram();

		switch(ConstantValue.langauge){
		case 1:
			((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_a_text);
			((ImageView) findViewById(R.id.sport_b_text)).setImageResource(R.drawable.sport_b_text);
			((ImageView) findViewById(R.id.sporting_a_pause)).setImageResource(R.drawable.button_pause);
			((ImageView) findViewById(R.id.sporting_b_pause)).setImageResource(R.drawable.button_pause);
			((LinearLayout)needheart.findViewById(R.id.dialog_nhr)).setBackgroundResource(R.drawable.dialog_nhr);

			// ConstantValue.Unit is a numeric string: "1" selects the km labels and any other
			// number selects the ml labels.
			if(Integer.parseInt(ConstantValue.Unit)==1){
				((TextView)findViewById(R.id.sportaspeedunit)).setText("Km/h");
				((TextView)findViewById(R.id.speed)).setText("Km/h");
				((TextView)findViewById(R.id.dist)).setText("Km");
			}
			else{
				((TextView)findViewById(R.id.sportaspeedunit)).setText("Ml/h");
				((TextView)findViewById(R.id.speed)).setText("Ml/h");
				((TextView)findViewById(R.id.dist)).setText("Ml");
			}
			break;
		case 2:
			((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_a_text_ch);
			((ImageView) findViewById(R.id.sport_b_text)).setImageResource(R.drawable.sport_b_text_ch);
			((ImageView) findViewById(R.id.sporting_a_pause)).setImageResource(R.drawable.button_pause_ch);
			((ImageView) findViewById(R.id.sporting_b_pause)).setImageResource(R.drawable.button_pause_ch);
			if(Integer.parseInt(ConstantValue.Unit)==1){
				((TextView)findViewById(R.id.speed)).setText("\ufffd\ufffd\ufffd\ufffd/\ufffdp\ufffd\ufffd");
				((TextView)findViewById(R.id.dist)).setText("\ufffd\ufffd\ufffd\ufffd");
			}
			else{
				((TextView)findViewById(R.id.speed)).setText("\ufffd^\ufffd\ufffd/\ufffdp\ufffd\ufffd");
				((TextView)findViewById(R.id.dist)).setText("\ufffd^\ufffd\ufffd");
			}
			break;
		}
		ImageView iv = (ImageView) findViewById(R.id.slider_a);
		iv.setOnTouchListener(slider_a_OnTouchListener);
		iv = (ImageView) findViewById(R.id.slider_b);
		iv.setOnTouchListener(slider_b_OnTouchListener);

		// Each mode sets its logo, hides the bar and loads column heights. Program modes also show
		// the per-column countdown, and cardio moves the readouts to make room for the heart
		// display.
		switch(ConstantValue.Mode){
		case manual_mode:
			switch(ConstantValue.langauge){
			case 1:
			logo = (ImageView) this.findViewById(R.id.sportalogo);
			app.setImage(logo, R.drawable.logo_manual);
			logo = (ImageView) this.findViewById(R.id.sportblogo);
			app.setImage(logo);
			break;
			case 2:
				logo = (ImageView) this.findViewById(R.id.sportalogo);
				app.setImage(logo, R.drawable.logo_manual_ch);
				logo = (ImageView) this.findViewById(R.id.sportblogo);
				app.setImage(logo);
				break;
			}
			bar.setVisibility(ImageView.GONE);
			bar.setX(55);
			bar.setY(310);
			bar_point.setVisibility(ImageView.GONE);
			bar_point.setX(45);
			bar_point.setY(380);
			// program13 still holds its all-ones defaults here, so each column shows one cell
			// until speed data arrives.
			SetProgram(program13);
			break;
		case program_mode:
			((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_userpro);
			switch(ConstantValue.langauge){
			case 1:
			logo = (ImageView) this.findViewById(R.id.sportalogo);
			app.setImage(logo, R.drawable.logo_program);
			logo = (ImageView) this.findViewById(R.id.sportblogo);
			app.setImage(logo);
			break;
			case 2:
				logo = (ImageView) this.findViewById(R.id.sportalogo);
				app.setImage(logo, R.drawable.logo_program_ch);
				logo = (ImageView) this.findViewById(R.id.sportblogo);
				app.setImage(logo);
				break;
			}
			bar.setVisibility(ImageView.GONE);
			bar.setX(55);
			bar.setY(310);
			bar_point.setVisibility(ImageView.GONE);
			bar_point.setX(45);
			bar_point.setY(380);
			// GetProgramData picks the preset tables and turns their minutes into seconds.
			// totaltime is their sum; for preset index 0 that is 3+2+1+2+1+1+2+2+2+2+2 = 20
			// minutes, or 1200 s.
			GetProgramData();
			totaltime=GetSportTime(usertime);
			countdown.setVisibility(TextView.VISIBLE);
			break;
		case cardio_mode:
			((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_cardio);
			switch(ConstantValue.langauge){
			case 1:
			logo = (ImageView) this.findViewById(R.id.sportalogo);
			app.setImage(logo, R.drawable.logo_cardio);
			logo = (ImageView) this.findViewById(R.id.sportblogo);
			app.setImage(logo);
			break;
			case 2:
				logo = (ImageView) this.findViewById(R.id.sportalogo);
				app.setImage(logo, R.drawable.logo_cardio_ch);
				logo = (ImageView) this.findViewById(R.id.sportblogo);
				app.setImage(logo);
				break;
			}
			if(ConstantValue.screen_width==1920){
				heart.setY(-450);
				heart.setX(270);
				speeda.setX(607.5f);
				level.setX(585);
				pulse.setX(-555);
				sporta_speedunit.setX(600);
			}
			else{
				heart.setY(-300);
				heart.setX(180);
				speeda.setX(408);
				level.setX(400);
				pulse.setX(-400);
				sporta_speedunit.setX(400);
			}
			bar.setVisibility(ImageView.GONE);
			bar_point.setVisibility(ImageView.GONE);
			SetProgram(program13);
			// Cardio starts in warm-up; acceptmessage updates WarmUp from every data frame.
			WarmUp=true;
			tarpulse=(TextView)findViewById(R.id.sportapulse_tar);
			tarpulse.setVisibility(TextView.VISIBLE);
			tarpulse.setText(String.valueOf(ConstantValue.setBpm));
			heartpulse=(TextView)findViewById(R.id.sportapulse_hear);
			heartpulse.setVisibility(TextView.VISIBLE);
			break;
		case program_suggest_mode:
			switch(ConstantValue.langauge){
			case 1:
			logo = (ImageView) this.findViewById(R.id.sportalogo);
			app.setImage(logo, R.drawable.logoprogamsuggest);
			logo = (ImageView) this.findViewById(R.id.sportblogo);
			app.setImage(logo);
			break;
			case 2:
				logo = (ImageView) this.findViewById(R.id.sportalogo);
				app.setImage(logo, R.drawable.logo_progamsuggest_ch);
				logo = (ImageView) this.findViewById(R.id.sportblogo);
				app.setImage(logo);
				break;
			}
			bar.setVisibility(ImageView.GONE);
			bar_point.setVisibility(ImageView.GONE);
			SetProgram(program13);
			// Reads the member's row. Columns 6 and 5 give bmi = col6 / (col5/100)^2, column 2
			// picks one of two fat estimates, and setBpm becomes (220 - column 4) times 0.55, 0.75
			// or 0.9, depending on fat. Example: 70 and 175 give bmi of about 22.86; with column 2
			// = 0, fat = 20 + 0.86*2, about 21.7, which is at most 25.9, so with column 4 = 30,
			// setBpm = (int)(190*0.55) = 104.
			UserDbAdapter userDB = new UserDbAdapter(this);
			userDB.open();
			Cursor cursor = userDB.queryMember(DeliverData.getInt("memberID"));
			// Moves to the first row before any column is read.
			if (!cursor.isFirst())
				cursor.moveToFirst();	
			ConstantValue.weight=cursor.getInt(6);
			float bmi=cursor.getInt(6)/(cursor.getInt(5)/100f*(cursor.getInt(5)/100f));
			// A column 2 value other than 0 or 1 leaves setBpm unchanged.
			switch(cursor.getInt(2)){
			case 0:
				float fat;
				if(bmi>26)
					fat=28+(bmi-26)*0.5f;
				else
					fat=20+(bmi-22)*2f;
			if(fat<=25.9)
				ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.55);
			else if(fat>=26&&fat<=30)
				ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.75);
			else 
				ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.9);
			break;
			case 1:
				if(bmi>26)
					fat=28+(bmi-26)*0.5f;
				else
					fat=30+(bmi-22)*2f;
				if(fat<=25.9)
					ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.55);
				else if(fat>=26&&fat<=30)
					ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.75);
				else 
					ConstantValue.setBpm=(int) ((220-cursor.getInt(4))*0.9);
				break;
			}
			cursor.close();
			userDB.close();
		break;
		case userprogram_mode:
			// The Program, Incline and Time arrays come from the extras. Time values are in units
			// of 30 s, so 4 becomes 120 s, and only the first eleven entries are used.
			logo = (ImageView) this.findViewById(R.id.sportalogo);
			app.setImage(logo, R.drawable.logo_userprogram);
			((ImageView) findViewById(R.id.sporting_a_text)).setImageResource(R.drawable.sporting_userpro);
			bar.setVisibility(ImageView.GONE);
			bar_point.setVisibility(ImageView.GONE);
			program13=DeliverData.getIntArray("Program");
			userincline=DeliverData.getIntArray("Incline");
			usertime=DeliverData.getIntArray("Time");
			for(int i=0;i<Attainment;i++)
				usertime[i]=usertime[i]*30;
			totaltime=GetSportTime(usertime);
			SetProgram(program13);		
			countdown.setVisibility(TextView.VISIBLE);
			break;
		}
		// Runs after the mode switch, so its weight replaces the one read in the suggested-program
		// case.
		GetWeightData();
		initCommandList();
		initCommandQueue();
		// clickable is still false here, so the controls stay disabled until the countdown ends.
		setViewClick(clickable);
		GetCountDown();
	}

	private int GetSportTime(int []time) {
		// Sums the first Attainment (11) entries, so the array needs at least eleven.
		int total=0;
		for(int i=0;i<Attainment;i++)
			total+=time[i];
		return total;
	}

	private void GetWeightData() {
		// Members use the stored weight (column 6) when Unit is "1". Otherwise, and for guests,
		// fixed defaults apply: 80 with Unit "1" and 128 with any other unit.
		if(ConstantValue.Identity== MemberUser){
			UserDbAdapter userDB = new UserDbAdapter(SportAB.this);
			userDB.open();
			Cursor cursor = userDB.queryMember(DeliverData.getInt("memberID"));
			if (!cursor.isFirst())
				cursor.moveToFirst();
			if(Integer.parseInt(ConstantValue.Unit)==1)
				ConstantValue.weight=cursor.getInt(6);
			else
				ConstantValue.weight=128;
			cursor.close();
			userDB.close();
		}
		else {
			if(Integer.parseInt(ConstantValue.Unit)==1)
				ConstantValue.weight=80;
			else
				ConstantValue.weight=128;
		}
	}

	private void GetCountDown() {
		// Shows the seconds of the current column. In modes that do not load times, usertime keeps
		// its defaults of 1.
		countdownsec=usertime[time];
		countdown.setText(String.valueOf(countdownsec));
	}

	public void GetProgramData(){
		int [][]programtab={program1,
				program2,
				program3,
				program4,
				program5,
				program6,
				program7,
				program8,
				program9,
				program10,
				program11,
				program12};
		int [][]inclunetab={userincline1,
				userincline2,
				userincline3,
				userincline4,
				userincline5,
				userincline6,
				userincline7,
				userincline8,
				userincline9,
				userincline10,
				userincline11,
				userincline12};
		int [][]timetab={usertime1,
				usertime2,
				usertime3,
				usertime4,
				usertime5,
				usertime6,
				usertime7,
				usertime8,
				usertime9,
				usertime10,
				usertime11,
				usertime12};
		// PROGRAMID must be 0 to 11 to index the twelve tables. program13 and userincline point at
		// the table arrays themselves, so later writes into program13 (see SetSpeedLevel) change
		// that table for this activity. usertime is overwritten in place with minutes times 60, so
		// a 3 becomes 180.
		int programid=DeliverData.getInt(PROGRAMID);
		program13=programtab[programid];
		userincline=inclunetab[programid];
		for(int i=0;i<Attainment;i++){
			usertime[i]=timetab[programid][i]*60;
		}
		SetProgram(program13);
	}

	public void Pause(){
		// Does nothing after the session has ended or while a pause dialog is already up. The
		// dialog is built on the UI thread through mmHandler, and its buttons are transparent over
		// the background image, which carries the visible labels.
		if(terminate!=true&&pauseshow!=true)
			mmHandler.post(new Runnable(){
				public void run(){
					final Dialog dialog = new Dialog(SportAB.this);
					dialog.getWindow();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					if(ConstantValue.screen_width==1920)
						dialog.setContentView(R.layout.pausedialog_1920);
					else
						dialog.setContentView(R.layout.pausedialog);
					dialog.setCanceledOnTouchOutside(false);
					AbsoluteLayout al=(AbsoluteLayout) dialog.findViewById(R.id.dialog_pause);
					switch(ConstantValue.langauge){
					case 1:
						al.setBackgroundResource(R.drawable.dialog_pause);
						break;
					case 2:
						al.setBackgroundResource(R.drawable.dialog_pause_chch);
						break;
					}
					Button start=(Button) dialog.findViewById(R.id.pausestart);
					start.setAlpha(0.0f);
					start.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.d("click", "start");
							// Queues the start frame. pauseshow is cleared later, when the
							// running-status reply arrives.
							startSport();
							ConstantValue.background_bt_back = false;
							dialog.cancel();
						}
					});
					Button stop=(Button) dialog.findViewById(R.id.pausestop);
					stop.setAlpha(0.0f);
					stop.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							stopSport();
							dialog.cancel();
						}
					});
					Button home=(Button) dialog.findViewById(R.id.pausehome);
					home.setAlpha(0.0f);
					home.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("click", "home");
							// homebutton makes a later status-2 reply tagged BT_A5_SPSTART go to
							// MemberGuestMain instead of ExitSport.
							homebutton=true;
							stopSport();
							dialog.cancel();
						}
					});
					dialog.show();
				}
			});
	}

	private void GetAvgData(int mode) {
		// Mode 0 also builds the sampled lists and writes a rank row; mode 1 only fills the
		// ConstantValue totals and the Date extra. The date is the moment this activity object was
		// created.
		int id= DeliverData.getInt("memberID");
		String date;
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		CharSequence s = DateFormat.format("yyyy/MM/dd  hh:mm ", new Date(dtMili).getTime());
		date =  s.toString();
		float distance=Float.parseFloat(dist.getText().toString());
		// With a distance target the shown value is treated as distance left, so distance done =
		// target - shown: a target of 5 with 1.25 shown gives 3.75. A negative result is replaced
		// by the whole target, and the value is then rounded to two decimals through NumberFormat.
		if(ConstantValue.setDist!=0)
		{
			distance=ConstantValue.setDist-distance;
			if(distance<0)
				distance=ConstantValue.setDist;
			distance = Float.parseFloat(nf.format(distance));
		}
		nf.setMaximumFractionDigits(1);
		int pulse=0;float speed=0f;int incline=0;
		// Each average is a running sum divided by the number of parsed data frames; with no
		// frames all three stay 0.
		if(acceptcount!=0){
			pulse=avgpulse/acceptcount;
			speed=FloatValueOf(avgspeed/acceptcount);
			incline=avgincline/acceptcount;
		}
		ConstantValue.TotalDistance=distance;
		ConstantValue.AvgPulse=pulse;
		ConstantValue.AvgSpeed=speed;
		// AvgWatt receives the incline average.
		ConstantValue.AvgWatt=incline;
		// When Unit is not "1", the stored distance is divided by 0.6213712 and rounded to one
		// decimal: 3.75 becomes 6.035, then round(60.35)/10 = 6.0. ConstantValue.TotalDistance
		// keeps the unconverted value.
		if(Integer.parseInt(ConstantValue.Unit)!=1)
			distance=(Math.round((distance/0.6213712f)*10)/10f);
		if (mode == 0) {
			workoutData();
			/*****Write to rank*****/
			RankDbAdapter rankDB = new RankDbAdapter(this);
			rankDB.open();	
			rankDB.writerank(id, date, distance, ConstantValue.TotalTime, ConstantValue.TotalCal, pulse, speed, incline, pulselist, speedlist, wattlist);
			rankDB.close();
		}
	// Date goes into DeliverData so that the next activity receives it with the other extras.
	DeliverData.putString("Date", date);
	}

	private void GetTotalCal() {
		float calo;
		// CalData is the machine's reported value. With a calorie target it is treated as calories
		// left, so a target of 300 with 120 reported gives 180 burned.
		if(ConstantValue.setCal==0) 
			calo=CalData;
		else
			calo=ConstantValue.setCal-CalData;
		ConstantValue.TotalCal=calo;
	}

	private void GetTotalTime() {
		String time;
		// Builds an "MM:SS" elapsed time from the time fields. With no target the shown time is
		// used as elapsed time, plus 2 minutes in cardio once warm-up is over; during warm-up,
		// elapsed time is 120 s minus the shown time.
		if(ConstantValue.setTime==0)
		{
			Log.d("GetTotalTime settime", ""+ConstantValue.setTime);
			if(ConstantValue.Mode==cardio_mode){
				if(!WarmUp){
					int t=2+Integer.parseInt(mina.getText().toString());
					time= String.format("%02d", t)+":"+String.format("%02d",Integer.parseInt(seca.getText().toString()));
				}else{
					int settime=2*60;
					int newtime=(Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString()));
					int totaltime=settime-newtime;
					time= String.format("%02d", totaltime/60)+":"+String.format("%02d",totaltime-(totaltime/60*60));	
				}
			}
			else{
				time= String.format("%02d", Integer.parseInt(mina.getText().toString()))+":"+String.format("%02d", Integer.parseInt(seca.getText().toString()));
			}
		}else{
			// With a target the shown time is treated as time left: setTime 30 with 12:30 shown
			// gives 1800 - 750 = 1050 s, or "17:30". Cardio after warm-up adds 120 s, giving
			// "19:30".
			Log.d("GetTotalTime settime", ""+ConstantValue.setTime);
			if(ConstantValue.Mode==cardio_mode){
				if(!WarmUp){
					int settime=ConstantValue.setTime*60;
					int newtime=(Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString()));
					int totaltime=settime-newtime+2*60;
					time= String.format("%02d", totaltime/60)+":"+String.format("%02d",totaltime-(totaltime/60*60));			
				}else{
					int settime=2*60;
					int newtime=(Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString()));
					int totaltime=settime-newtime;
					time= String.format("%02d", totaltime/60)+":"+String.format("%02d",totaltime-(totaltime/60*60));	
				}
			}
			else{
				int settime=ConstantValue.setTime*60;
				int newtime=(Integer.parseInt(mina.getText().toString())*60+Integer.parseInt(seca.getText().toString()));
				int totaltime=settime-newtime;
				Log.d("GetTotalTime settime", ""+settime);
				Log.d("GetTotalTime newtime", ""+newtime);
				time= String.format("%02d", totaltime/60)+":"+String.format("%02d",totaltime-(totaltime/60*60));

			}
		}
		ConstantValue.TotalTime=time;
	}

	private int pulselevel(int level){
		// Buckets a pulse into grid rows: 29 or below gives 0, otherwise pulse/10 - 1, so 30 gives
		// 2, 75 gives 6 and 120 gives 11.
		if(level<=29)
			level=0;
		else
			level=level/10-1;
		return level;
	}

	private void workoutData() {
		int length;
		
		// Reduces the per-frame samples to about twenty points. Over 40 samples it steps by
		// size/20 + 1, so 100 samples step by 6 and give indexes 0, 6, ... 96, which is 17 points.
		// Between 21 and 40 samples it takes the first 20, and at 20 or fewer it takes all. Each
		// loop steps by its own list's size but is bounded by pulseList's length.
		if (ConstantValue.pulseList.size() > 40) {
			length=ConstantValue.pulseList.size();
			Log.d("hh", "drawLine");
			for (int i = 0; i < length; i+=(ConstantValue.pulseList.size()/20)+1) 
			{ pulselist = pulselist+","+String.valueOf(ConstantValue.pulseList.get(i)); }
			for (int i = 0; i < length; i+=(ConstantValue.speedList.size()/20)+1) SetSpeedData(i);
			for (int i = 0; i < length; i+=(ConstantValue.wattList.size()/20)+1)  wattlist = wattlist+","+String.valueOf(ConstantValue.wattList.get(i));
		} 
		else if (ConstantValue.pulseList.size() > 20) {
			length=20;
			Log.d("hh", "drawLine");
			for (int i = 0; i < length; i++) {pulselist = pulselist+","+String.valueOf(ConstantValue.pulseList.get(i));}
			for (int i = 0; i < length; i++) {SetSpeedData(i);}
			for (int i = 0; i < length; i++) {wattlist = wattlist+","+String.valueOf(ConstantValue.wattList.get(i));}
		} else {
			length=ConstantValue.pulseList.size();
			Log.d("hh", "drawLine");
			for (int i = 0; i < length; i++) pulselist = pulselist+ ","+String.valueOf(ConstantValue.pulseList.get(i)); 
			for (int i = 0; i < length; i++) {SetSpeedData(i);}
			for (int i = 0; i < length; i++) wattlist = wattlist+","+String.valueOf(ConstantValue.wattList.get(i));
		}
	}
	private void SetSpeedData(int i) {
		// Caps the stored speed samples at 20, the same cap the bar grid uses.
		float speed=ConstantValue.speedList.get(i).floatValue();
		if(speed>20)
			speed=20f;
		speedlist =speedlist+","+ speed;
	}

	/***Click OnTouch***/

	public void pause(View view)
	{
		// Acts only once the machine has reported running (startsw false), while its pause bit is
		// clear and no pause dialog is open.
		if(startsw!=true&&pausedown!=true&&pauseshow!=true)
		{
			Log.d("pause", "pause()");
			pauseSport();
		}
	}

	private void SetCountDown() {
		// Moves the blinking column to match progress. acceptmessage calls it after reading time
		// and distance, and each move stops the old column's animation before starting the new
		// one.
		int leveltime = 0;
		switch(ConstantValue.Mode){
		case manual_mode:
			if(!ConstantValue.bluetoothTestVer){
				// Without a time target the column follows distance in 0.1 steps, wrapping at 11:
				// 0.37 gives column 3, and 1.25 gives 12 % 11 = 1. It changes only after distance
				// has grown 0.1 since the last change.
				if(ConstantValue.setTime == 0){					
					float nowdist = Float.parseFloat(dist.getText().toString());
					Log.d("nowdist", String.valueOf(nowdist));
					Log.d("oldDist", String.valueOf(oldDist));
					if(nowdist-oldDist>=0.1){
						Log.d("nowdist1", String.valueOf(nowdist));
						stopProgramAnim(time%Attainment);
						time=(int) (nowdist/0.1)%Attainment;
						startProgramAnim(time%Attainment);
						oldDist=Float.parseFloat(dist.getText().toString());
					}
				}else{
					// The target is cut into eleven equal slices: setTime 30 gives 1800/11 = 163
					// s, so at 163 s elapsed the column becomes 1. The check fires only on a
					// second that is an exact multiple of the slice.
					int timerange = ConstantValue.setTime*60 / Attainment;
					int nowtime = ConstantValue.setTime*60 - ( sp_min*60 + sp_sec);
					if((nowtime%timerange == 0) && (time != Attainment))
					{	
						Log.d("nowtime2", String.valueOf(nowtime));
						Log.d("timerange2", String.valueOf(timerange));
						if (nowtime < 0) { nowtime = 0; }
						stopProgramAnim(time%Attainment);
						time=(nowtime/timerange)%Attainment;
						startProgramAnim(time%Attainment);
						Log.d("time", String.valueOf(time));
					}
				}	
			}
			break;
		case watt_mode:
			break;
		case userprogram_mode:
		case program_mode:
			// Seconds left in the current column are its cumulative end minus the shown time. With
			// columns of 180 and 120 s and 4:10 shown in column 1, that is 300 - 250 = 50; at 0
			// the next column starts, wrapping at 11.
			for(int i=0;i<=time;i++){
				leveltime+=usertime[i];
			}
			countdownsec = leveltime-( sp_min*60 + sp_sec);
			if(countdownsec>=0)
				countdown.setText(String.valueOf(countdownsec));

			if(countdownsec==0){
				stopProgramAnim(time%Attainment);
				time=((time+1)%Attainment);
				startProgramAnim(time%Attainment);
			}
			break;
		case cardio_mode:
			if(!ConstantValue.bluetoothTestVer){
				if(ConstantValue.setTime == 0){					
					// Warm-up uses 120/11 = 10 s steps. nowtime is 120 minus the shown time and is
					// divided by 11, so with 100 shown the column is 20/11 = 1. oldsec stops one
					// shown second from moving the column twice.
					if(WarmUp){
						oldDist=Float.parseFloat(dist.getText().toString());
						if( time != Attainment)
							if((sp_min*60 + sp_sec) != oldsec)
								if((sp_min*60 + sp_sec)%(120/Attainment)==0){
									oldsec = sp_min*60 + sp_sec;
									int nowtime = 2*60 - (sp_min*60 + sp_sec);
									int timerange = 11;
									Log.d("nowtime", String.valueOf(nowtime));
									Log.d("timerange", String.valueOf(timerange));
									if (nowtime < 0) { nowtime = 0; }
									stopProgramAnim(time%Attainment);
									time=(nowtime/timerange)%Attainment;
									startProgramAnim(time%Attainment);
									Log.d("time", String.valueOf(time));
								}
					}else{
						// On the first frame after warm-up the column restarts at 0 and the
						// distance is remembered, so later columns count 0.1 steps from there.
						if(StopWarm){
							StopWarm=false;
							oldDist=Float.parseFloat(dist.getText().toString());
							warmdist=oldDist;
							stopProgramAnim(time%Attainment);
							time=0;
							startProgramAnim(time%Attainment);
						}else{
							float nowdist = Float.parseFloat(dist.getText().toString());
							if(nowdist-oldDist>=0.1){
								Log.d("nowdist1", String.valueOf(nowdist));
								stopProgramAnim(time%Attainment);
								time=(int) ((nowdist-warmdist)/0.1)%Attainment;
								startProgramAnim(time%Attainment);
								oldDist=Float.parseFloat(dist.getText().toString());
							}
						}
					}
				}else{
					if(WarmUp){
						if(time != Attainment)
							if((sp_min*60 + sp_sec)%(120/Attainment)==0){
								int nowtime = 2*60 - (sp_min*60 + sp_sec);
								int timerange = 11;
								Log.d("nowtime1", String.valueOf(nowtime));
								Log.d("timerange1", String.valueOf(timerange));
								if (nowtime < 0) { nowtime = 0; }
								stopProgramAnim(time%Attainment);
								time=(nowtime/timerange)%Attainment;
								startProgramAnim(time%Attainment);
								Log.d("time", String.valueOf(time));
							}
					}else{
						// Works like manual mode with a target, except that the multiple test uses
						// the shown time rather than elapsed time.
						if(time != Attainment)
							if((sp_min*60 + sp_sec)%(ConstantValue.setTime*60 / Attainment)==0){
								int nowtime = ConstantValue.setTime*60 - (sp_min*60 + sp_sec);
								int timerange = ConstantValue.setTime*60 / Attainment;
								Log.d("nowtime2", String.valueOf(nowtime));
								Log.d("timerange2", String.valueOf(timerange));
								if (nowtime < 0) { nowtime = 0; }
								stopProgramAnim(time%Attainment);
								time=(nowtime/timerange)%Attainment;
								startProgramAnim(time%Attainment);
								Log.d("time", String.valueOf(time));
							}
					}
				}	
			}
			break;	
		}
	}

	private void acceptmessage(String acceptmessage) {
		// Parses one data frame. Each field is a pair of hex digits minus 1, read from character 8
		// on: seconds, minutes, distance whole and hundredths, calories (hundreds, rest), pulse
		// (hundreds, rest), speed (tens, then ones and tenths), incline, one skipped byte, then
		// the stop and pause bytes. i tracks the read position and is advanced inside the
		// substring calls.
		Log.d("acceptmessage", String.valueOf(acceptmessage.length()));
		int i=8;
		// The a and b fields are the same values on the two pages; sp_sec and sp_min are read back
		// from the text.
		seca.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1), 16) - 1));
		secb.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1), 16) - 1));
		sp_sec=Integer.parseInt(seca.getText().toString());
		i+=2;
		mina.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1), 16) - 1));
		minb.setText(String.format("%02d", Integer.parseInt(String.valueOf(acceptmessage.charAt(i))+acceptmessage.charAt(i+1), 16) - 1));
		sp_min=Integer.parseInt(mina.getText().toString());
		i+=2;
		// Distance is shown as whole.XY, where X and Y are the tens and ones of the second byte:
		// bytes 06 and 2A give 5 and 41, shown as 5.41.
		dist.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1))
				+"."+String.valueOf(((Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1)) / 10)
				+	String.valueOf((Integer.parseInt(acceptmessage.substring(i-2, i), 16) - 1) % 10));
		
		// Runs after time and distance are updated, so the column uses this frame's values.
		SetCountDown();
		
		// Calories are (a-1)*100 + (b-1): bytes 02 and 15 give 100 + 20 = 120. The display is
		// capped at 999, but CalData is not.
		CalData =(Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1)*100 + Integer.parseInt(acceptmessage.substring(i, i+=2), 16)-1;
		int calorie= (int)CalData;
		if(calorie > 999) calorie = 999;
		cal.setText(String.valueOf(calorie));
		// Pulse uses the same two-byte form; its grid level is appended to pulseList for the
		// record.
		pulse.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1)*100 + Integer.parseInt(acceptmessage.substring(i, i+=2), 16)-1));
		ConstantValue.pulseList.add(pulselevel(Integer.parseInt(pulse.getText().toString())));
		// Speed is (a-1)*10 plus the second byte read as units and tenths: bytes 02 and 24 give 10
		// + 3.5 = 13.5, since 0x24 - 1 = 35.
		speed.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+=2),16)-1)*10+Float.parseFloat(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1)/10)
				+"."+String.valueOf((Integer.parseInt(acceptmessage.substring(i-2, i), 16) - 1) % 10))));
		// Rereads the same two speed bytes for page A. The first substring starts 4 back and the
		// second index expression moves i back 2, so i ends where it did after speed.
		speeda.setText(String.valueOf((Integer.parseInt(acceptmessage.substring(i-4, i-=2),16)-1)*10+Float.parseFloat(String.valueOf((Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1)/10)
				+"."+String.valueOf((Integer.parseInt(acceptmessage.substring(i-2, i), 16) - 1) % 10))));
		ConstantValue.speedList.add(Float.parseFloat(speed.getText().toString()));
		SetSpeedLevel();
		// The incline byte is read here without advancing i.
		inclineb.setText(String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1));
		level.setText(String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1));
		ConstantValue.wattList.add(Float.parseFloat(inclineb.getText().toString()));
		/*******運動中的警報處理*******/
		if(Integer.parseInt(pulse.getText().toString()) > ConstantValue.setBpm && Integer.parseInt(level.getText().toString())==1){
			Log.d("cardio_mode","out of setBPM");				
			switch(ConstantValue.Mode){
			case cardio_mode:	
				heartpulse.setText(pulse.getText().toString());
				Log.d("cardio_mode timecount",String.valueOf( timecount));
				if(timecount==0){
					mChronometer.setBase(SystemClock.elapsedRealtime());
					timecount=0;
					mChronometer.start();
					GameSound.StopBG();
					GameSound.PlayLoopBG(SportAB.this, R.raw.alert_two);
				}
				if(timecount==28){
					timecount=0;
					mChronometer.stop();
					mChronometer.setBase(SystemClock.elapsedRealtime());
					GameSound.StopBG();
					GameSound.PlayBG(SportAB.this, R.raw.alert_six);
				}
				break;
			case program_suggest_mode:		
				if(timecount==0){
					mChronometer.setBase(SystemClock.elapsedRealtime());
					timecount=0;
					mChronometer.start();
					GameSound.StopBG();
					GameSound.PlayLoopBG(SportAB.this, R.raw.alert_two);
				}
				if(timecount==28){
					GameSound.StopBG();
					GameSound.PlayBG(SportAB.this, R.raw.alert_six);
					timecount=0;
					mChronometer.stop();
					mChronometer.setBase(SystemClock.elapsedRealtime());
				}
			}
		}
		else{
			// Pulse within target: cardio updates its pulse copy and falls through into the shared
			// branch, since there is no break. That branch stops a running alarm when the
			// heart-rate dialog is not up.
			switch(ConstantValue.Mode){
			case cardio_mode:
				heartpulse.setText(pulse.getText().toString());
			case program_suggest_mode:
				Log.d("outofpulse","outofpulse");
				if(!needheart.isShowing() && showdialog!=1 && timecount!=0){		
						mChronometer.stop();
						mChronometer.setBase(SystemClock.elapsedRealtime());
						timecount=0;
						GameSound.StopBG();
				}
			}
		}
		// Zero pulse in cardio after warm-up: the first zero shows the dialog and starts counting,
		// and after that the dialog toggles whenever the count is a multiple of 5.
		if(Integer.parseInt(pulse.getText().toString()) == 0){//NO HEART PULSE
			switch(ConstantValue.Mode){
			case  cardio_mode:
			Log.d("WarmUp", "" + WarmUp);
			if((!WarmUp))
				if(!needheart.isShowing() && showdialog ==0){
					Log.d("dialog", "needheart");
					needheart.show(); 
					mChronometer.setBase(SystemClock.elapsedRealtime());
					timecount=0;
					mChronometer.start();
					showdialog=1;
				}else{
					Log.d("vvv","need heart rate" + timecount);
						if(timecount%5==0){
							if(needheart.isShowing())
								needheart.cancel();
							else
								needheart.show();
					}
				}
			break;
			// Suggested program: the dialog is shown with a looping alarm, hidden at 5, 15 and 25
			// ticks and shown again at 10 and 20. At 29 ticks the final sound plays and the
			// session ends.
			case program_suggest_mode:
			if(!needheart.isShowing() && showdialog ==0){
				needheart.show(); 
				mChronometer.setBase(SystemClock.elapsedRealtime());
				timecount=0;
				mChronometer.start();
				GameSound.StopBG();
				GameSound.PlayLoopBG(SportAB.this, R.raw.alert_two);
				showdialog=1;
			}else{
				Log.d("vvv","need heart rate " + timecount);
				if(timecount%5==0){
					if(needheart.isShowing() && (timecount==5 || timecount==15 || timecount==25))
						needheart.cancel();
					if(!needheart.isShowing() && (timecount==10 || timecount==20))
						needheart.show();
				}
				if(timecount==29)
				{
					GameSound.StopBG();
					GameSound.PlayBG(SportAB.this, R.raw.alert_six);
					timecount=0;
					mChronometer.stop();
					mChronometer.setBase(SystemClock.elapsedRealtime());
					ExitSport();
				}
			}
		}
		// A zero pulse freezes the heart beat by setting its animation duration to 0.
		if(heart.getAnimation() != null){
			heart.getAnimation().setDuration(0);
		}
	}
	else
		{//心率偵測乾淨
			// Any non-zero pulse ends a no-pulse episode, and resetting showdialog lets the next
			// episode show the dialog again.
			showdialog=0;
			if(needheart.isShowing()){
				needheart.cancel();
				timecount=0;
				mChronometer.stop();
				mChronometer.setBase(SystemClock.elapsedRealtime());
				GameSound.StopBG();
			}
			// The heart beats faster above 100: 20 or 50 ms in cardio, 400 or 500 ms in the other
			// modes.
			if(ConstantValue.Mode==cardio_mode){
				if(heart.getAnimation() == null){
					if(Integer.parseInt(pulse.getText().toString()) > 100)
					{
						AnimationHelper.toSmallCardio().setDuration(20);
						heart.setAnimation(AnimationHelper.toSmallCardio());
					}
					else
					{
						AnimationHelper.toSmallCardio().setDuration(50);
						heart.setAnimation(AnimationHelper.toSmallCardio());
					}
				}else{
					if(Integer.parseInt(pulse.getText().toString()) > 100)
						heart.getAnimation().setDuration(20);
					else
						heart.getAnimation().setDuration(50);
				}
			}
			else{
				if(heart.getAnimation() == null){
					if(Integer.parseInt(pulse.getText().toString()) > 100)
					{
						AnimationHelper.toSmall().setDuration(400);
						heart.setAnimation(AnimationHelper.toSmall());
					}
					else
					{
						AnimationHelper.toSmall().setDuration(500);
						heart.setAnimation(AnimationHelper.toSmall());
					}
				}else{
					if(Integer.parseInt(pulse.getText().toString()) > 100)
						heart.getAnimation().setDuration(400);
					else
						heart.getAnimation().setDuration(500);
				}
			}
		}
		// When the shown time equals the program's total (1200 s for preset index 0), a pause is
		// sent once. With programEnd set, the next status 0 ends the session instead of opening
		// the pause dialog.
		if((ConstantValue.Mode==program_mode || ConstantValue.Mode == userprogram_mode) && (sp_min*60 + sp_sec)==totaltime && programEnd==false)
		{//結束
			Log.d("20121219", "APP stop");
			pauseSport();
			programEnd=true;
		}
		// Skips the incline byte, which was read without advancing i.
		i+=2;
		Log.d("Data13",String.valueOf(Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1));
		// Bit 0 of the stop byte and the pause byte form status = stop*2 + pause, so stop 1 with
		// pause 0 gives 2 and stop 1 with pause 1 gives 3. The high nibble is the cardio warm-up
		// flag, and status values outside 0 to 3 are ignored.
		int stopsw= Integer.parseInt(acceptmessage.substring(i-2, i), 16) - 1;
		int warmup=stopsw & 0xf0;
		stopsw=stopsw&0x01;
		int pausestatus= Integer.parseInt(acceptmessage.substring(i, i+=2), 16) - 1;
		Log.d("Data14",String.valueOf(pausestatus));
		int status=(stopsw<<1)+pausestatus;
		Log.d("Data13,Data14",String.valueOf(status));
		switch (status) {
		case 0:
			// Status 0 opens the pause dialog once if a pause has been acknowledged; otherwise it
			// ends the session.
			if(pausesw && programEnd!=true)
			{
				if(pauseshow!=true){
					Pause();
					pauseshow=true;
					((ImageView) findViewById(R.id.new_pause)).setVisibility(View.GONE);
					Log.d("Data13,Data14","Pause()");
				}
				break;
			}
				Log.d("Data13,Data14","ExitSport()");
				ExitSport();
			break;
		case 1:
			Log.d("Data13,Data14","stop sport");
			ExitSport();
			break;
		case 2:
			pausedown=true;
			if(pausesw && programEnd!=true)
				((ImageView) findViewById(R.id.new_pause)).setVisibility(View.VISIBLE);
			break;
		case 3:
			pausedown=false;
			break;
		}
		if(ConstantValue.Mode==cardio_mode)
		{
			// A high nibble of 0 means warm-up. The first non-zero value after warm-up sets
			// StopWarm so that SetCountDown restarts the columns.
			if(warmup==0)
			{
				WarmUp=true;
			}
			else
			{
				if(WarmUp)
					StopWarm=true;
				WarmUp=false;
			}
		}
		// Running sums for GetAvgData. The incline float is added to an int field, which truncates
		// it.
		avgpulse+=Integer.parseInt(pulse.getText().toString());
		avgspeed+=Float.parseFloat(speed.getText().toString());
		avgincline+= Float.parseFloat(level.getText().toString());
		acceptcount++;	
		FlashLevel();
	}
	private void SetSpeedLevel() {
		// Manual and cardio show the current speed as the height of every column, capped at 20 so
		// that UpDown's index stays at -1 or above. SetProgram_ML truncates, so 13.5 lights 13
		// cells.
		float []fpro={0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};	
		switch(ConstantValue.Mode){
		case manual_mode:
		case cardio_mode:
			float speeddata=Float.parseFloat(speed.getText().toString());
			if(speeddata>20) speeddata=20f;
			for(int h=0;h<fpro.length;h++)
				fpro[h]=speeddata;
			SetProgram_ML(fpro);
			break;
		case program_suggest_mode:
			break;
		case program_mode:
		case userprogram_mode:
			// The current column follows the live whole-number speed, capped at the bar's 20.
			program13[time%Attainment]=Math.min(20, (int) (Float.parseFloat(speed.getText().toString())));
			SetProgram(program13);
			break;
		}
}
	private void ExitSport() {
		// Runs only once, because terminate is set here and later calls skip everything. Applause
		// plays when a program has ended, or when a target is set and time, distance or calories
		// reads 0. Members get the save dialog; guests go straight to the summary with nothing
		// written to the rank table.
		if(terminate != true) {
			ConstantValue.background_bt_back = true;
		if(programEnd){
			GameSound.PlayBG(SportAB.this, R.raw.applause_sound);
		}
		if(ConstantValue.setTime!=0||ConstantValue.setDist!=0||ConstantValue.setCal!=0){
			if((Integer.parseInt(mina.getText().toString())==0&&Integer.parseInt(seca.getText().toString())==0)
					|| Float.parseFloat(dist.getText().toString())==0
					|| Float.parseFloat(cal.getText().toString())==0){
				if(terminate!=true){
					GameSound.PlayBG(SportAB.this, R.raw.applause_sound);
				}
			}
		}
		if(needheart.isShowing()){
			needheart.cancel();
		}
		terminate = true ;
		// Only the connection-lost dialog sets exitsw, so only that path raises
		// ConstantValue.BtconnectLost.
		if(exitsw == true)
		{
				ConstantValue.BtconnectLost= true ; 
		}
		if (ConstantValue.Identity == MemberUser){			
			MemberSaveProcess();
		} 
		else 
		{
			// The totals must be computed before GoOutActivity, which finishes this activity.
			GetTotalTime();
			GetTotalCal();
			GetAvgData(1);
			GoOutActivity(SportAB.this, Workout.class);
		}
		}
	}
	private void MemberSaveProcess(){
		Log.d("MemberSaveProcess", "MemberSaveProcess");
		// Yes and No both compute the totals and go to Workout; only Yes passes mode 0 to
		// GetAvgData, which writes the rank row.
		mmHandler.post(new Runnable(){
			public void run() {	
				final Dialog Savedialog = new Dialog(SportAB.this);
				Savedialog.getWindow();
				Savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Savedialog.setCanceledOnTouchOutside(false);
				if(ConstantValue.screen_width==1920)
					Savedialog.setContentView(R.layout.savedialog_1920);
				else
					Savedialog.setContentView(R.layout.savedialog);
				AbsoluteLayout Al=(AbsoluteLayout) Savedialog.findViewById(R.id.dialog_save);
				// Only language 1 sets a background image; other languages keep the layout's own
				// background.
				switch(ConstantValue.langauge){
				case 1:
					Al.setBackgroundResource(R.drawable.dialog_save);
					break;
				}
				Button yes=(Button) Savedialog.findViewById(R.id.saveyes);
				yes.setAlpha(0.0f);
				yes.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GetTotalTime();
						GetTotalCal();
						GetAvgData(0);
						GoOutActivity(SportAB.this, Workout.class);
						Savedialog.cancel();
					}
				});
				Button no=(Button) Savedialog.findViewById(R.id.saveno);
				no.setAlpha(0.0f);
				no.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GetTotalTime();
						GetTotalCal();
						GetAvgData(1);
						GoOutActivity(SportAB.this, Workout.class);
						Savedialog.cancel();
					}
				});
				Savedialog.show();
			}
		});
}
	private void FlashLevel() {
		int i=ConstantValue.Mode;
	}

	public void startProgramAnim(int time){
		// Blinks the twenty cells of one column, at indexes time, time+11 and so on up to
		// time+209, so time must be 0 to 10.
		Log.d("startProgramAnim", "--startProgramAnim --");
		Log.d("startProgramAnim time", ""+time);
		for(int i=0;i<Level;i++){
			list.get(time).setAnimation(AnimationHelper.alphaAnimation());
			time+=Attainment;
		}
	}

	public void stopProgramAnim(int time){
		// Clears the blink from the same twenty cells that startProgramAnim animates.
		Log.d("stopProgramAnim", "--stopProgramAnim --");
		Log.d("stopProgramAnim time", ""+time);
		for(int i=0;i<Level;i++){
			list.get(time).clearAnimation();
			time+=Attainment;
		}
	}

	public void showToast(final String command) {
		// Posted to mmHandler so that callers off the UI thread can use it.
		mmHandler.post(new Runnable() {
			public void run() {
				Toast toast=Toast.makeText(getApplicationContext(),command, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				toast.show();
			}
		});

	}
	
	public void showDialog() {
		// Shows a dialog whose button finishes this activity; it is posted to mmHandler so it is
		// built on the UI thread.
		mmHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SportAB.this);
				builder.setTitle("Bluetooth Disconnected");
				builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish this activity
						Log.d("finish", "FINISH4"); 
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	

	/***Receiver***/
	public class MyReceiver extends BroadcastReceiver
	{ 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every incoming frame is first prepended to the received-frame log. A valid checksum
			// clears SendCommand, which lets the sender move to the next queued index, and resets
			// connection. A bad checksum leaves both as they are, so the sender resends the same
			// frame.
			Log.d("sportAB MyReceiver", "Get msg");
			String acceptMessage = intent.getExtras().getString("acceptMessage");
			String text = acceptMessage + "\n" + mocommand.getText().toString();
			mocommand.setText(text);
			if(isChecksumCorrect(acceptMessage))
			{
				Log.d("CommandType", String.valueOf(Integer.valueOf(intent.getIntExtra(CommandType,BT_A0_CONNECT))));
				SendCommand = false;
				connection = 0;
				switch(Integer.valueOf(intent.getIntExtra(CommandType,Error))){
				case BT_A2_ASKSPDATA: // 2
					// Data frames are parsed only after the start countdown, while stopsportsw and
					// ConstantValue.b7_msg are false.
					if(count_for_start == 0 && !stopsportsw && !ConstantValue.b7_msg)
					acceptmessage(acceptMessage);
					break;
				case BT_A5_SPRESET: // reset 8
						// Only program modes set programdialog, so only they start the countdown
						// here.
						if(programdialog!= null){
							programdialog.cancel();
							programdialog=null;
							CountDown();															
						}
					break;
				case BT_A5_SPSTART: // start 5
					// Characters 8 and 9 are read as a decimal number, with no radix, minus 1.
					int status=Integer.parseInt(String.valueOf(acceptMessage.subSequence(8, 10)))-1;
					switch (status) {
					case 1:
						// Running: clears the setup, pause and dialog flags, so pause(View) works
						// and the 1200 ms setup pacing ends.
						programsw=false;
						pausesw=false;
						startsw=false;
						pauseshow=false;
						Log.d("pausesw","MyReceiver false");
						break;
					case 2:
						if(homebutton)
							GoOutActivity(SportAB.this, MemberGuestMain.class);
						else{
							ExitSport();
						}
						break;
					case 3:
						// Acts only during the error recovery the sender started (ErrorMSG 2): it
						// moves ErrorMSG to 3 and ends the session. Any other ErrorMSG leaves the
						// reply ignored.
						if(ConstantValue.ErrorMSG==2){
							ConstantValue.ErrorMSG=3;
							Log.d("threadConnect ConstantValue.ErrorMSG", ""+ConstantValue.ErrorMSG);
						}else
							break;
						ExitSport();
						return;
					case 4:
						// Paused: the heart animation stops, and pausesw lets a later status 0
						// open the pause dialog.
						pausesw=true;
						Log.d("pausesw","MyReceiver true");
						if(heart.getAnimation()!= null)
							heart.clearAnimation();
						break;
					}
					break;
				case Error:
					Log.d("isError", "Error");
					// Clearing the queue drops pending commands; the sender then queues data polls
					// and clears isError.
					isError=true;
					commandQueue.clear();
					break;
				default:
					Log.d("Command", "OKOK");
					break;
				}
			}
			else
			{
				Log.d("fff","Checksum error");
			}
			Log.d("MyReceiver aa", acceptMessage);
		}
	}
	/***BroadReceiver***/
	/**
	 * find out connection lose
	 */
	public class ConnectLostReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows a dialog that cannot be cancelled; its button ends the session through
			// ExitSport with exitsw set. The key listener returns false, so it does not consume
			// keys.
			Log.d("SportAB", "-- CONNECTION LOST DIALOG --");
			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(SportAB.this);
			connect_lost_builder.setCancelable(false);
			connect_lost_builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			if(ConstantValue.langauge==1){
				connect_lost_builder.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("SportAB", "-- CONNECTION LOST DIALOG --1");
						exitsw = true;
						ExitSport();
					}
				});
			}
			else{
				connect_lost_builder.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitsw = true;
						ExitSport();
					}
				});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();
			lost_dialog.show();
		}
	}
	
	/**
	 * onTick indexes CountDownPic with the whole seconds left, so a timer must start below 3000 ms
	 * to stay within the three images.
	 */
	public class SportCount extends CountDownTimer{
		public SportCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
		}
		@Override
		public void onTick(long millisUntilFinished) {
			sportcount.setImageResource(CountDownPic[(int) millisUntilFinished/1000]);
		}
	}
	/***Thread***/
	public void threadConnect() {
		// Builds the sender loop in thread. It waits 2 s, then, until terminate is set, each pass
		// handles error recovery, takes or repeats a frame, sends it and sleeps 500 or 1200 ms.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				connection = 0;
				try {
					Thread.sleep(1000*2);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.d("threadConnect terminate", terminate + "");
				while (terminate!=true) 
				{
					// ErrorMSG 1 queues a reset and moves to 2; a later status-3 reply tagged
					// BT_A5_SPSTART moves it to 3 and ends the session.
					if(ConstantValue.ErrorMSG==1){
						Log.d("BDerror", "BDERROR");
						resetSport();
						ConstantValue.ErrorMSG=2;
						Log.d("threadConnect ConstantValue.ErrorMSG", ""+ConstantValue.ErrorMSG);
					}
					if(connection==10)
					{
						if(pausesw)
							connection=0;
					}
					Log.d("commandQueue size", ""+commandQueue.size());
					final Integer c = commandQueue.peek();	

					if(c!=null)
					{					
						if(!isError)
						{
							// The log update is posted to the UI thread, which peeks again and
							// skips it once terminate is set.
							appcommand.post(new Runnable(){
								@Override
								public void run() {
									Integer c = commandQueue.peek();
									if(c!=null){
										if(!terminate)
										{
											String text = commandList.get(c) + "\n" + appcommand.getText().toString();
											appcommand.setText(text);
										}
									}
								}
							});
							if(ConstantValue.inAPP)
							{
								// A new frame is taken only when no reply is pending; otherwise
								// OldCommand is sent again. A frame therefore repeats each pass
								// until MyReceiver or GetA9DataReceiver clears SendCommand.
								if(!SendCommand)
								{
									OldCommand = commandList.get(c);
									SendCommand = true;
									commandQueue.poll();
									// If the queue is empty after the poll, a data request is
									// added so that polling continues.
									if(commandQueue.peek()==null)
									{
										commandQueue.add(BT_A2_ASKSPDATA);
									}
								}
								
								sendCommand(OldCommand);
								connection++;
								Log.d("count connection", "-- " + connection +" --");
								Log.d("vvv", commandList.get(c.intValue()));
								Log.d("c.intValue()",""+c.intValue());
								// The pace is 500 ms only while no gap data is expected
								// (A9DataTime 0) and the program setup is done; otherwise it is
								// 1200 ms.
								if (ConstantValue.A9DataTime==0 && !programsw) sleepTime=500;
								else sleepTime=1200;
							}

						}
						else
						{
							// After an Error reply the queue is cleared; a data poll is queued and
							// the error state ends, so sending goes on from the next pass.
							Log.d("error---1","\ufffdL\ufffd\ufffdO\ufffd\u03b5o\ufffd\u037f\ufffd~");
							Log.d("c=", "-- " + c +" --");
							commandQueue.add(BT_A2_ASKSPDATA);
							isError=false;
						}
					}
					else
					{
						// With nothing queued, a data request is added so that sending resumes on
						// the next pass.
						Log.d("error---1","\ufffdL\ufffd\ufffdO\ufffd\u03b5o\ufffd\u037f\ufffd~");
						Log.d("c=", "-- " + c +" --");
						commandQueue.add(BT_A2_ASKSPDATA);
					}
					
					try {
						// The interrupt from onDestroy cuts this sleep short; the exception is
						// caught, and the loop exits because terminate is already true.
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void GetNewTime() { 
		// Finds the column that holds the new elapsed time, which is the first column whose
		// cumulative end passes it. With 180, 120, 60 ... s, 250 s gives 180 and then 300 > 250,
		// so column 1. If no column passes it, i ends at 11 and the blink goes to column 0.
		int newtime=ConstantValue.NewMinTime*60+ConstantValue.NewSecTime;
		int leveltime=0,i;
		for(i=0;i<Attainment;i++){		
			leveltime+=usertime[i];		
			if(leveltime>newtime)
				break;
		}
		Log.d("leveltime",""+leveltime);
		Log.d("i",""+i);
		stopProgramAnim(time%Attainment);
		time=i;
		startProgramAnim(time%Attainment);
	}
	/***A9Data***/
	public class GetA9DataReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles gap data as ConstantValue.A9DataTime counts down: 3 takes speed, 2 incline
			// and 1 pulse, each decrementing it, and other values are ignored. Speed must come
			// first because it sets extratime for the other two. No checksum is checked here.
			String acceptMessage = intent.getExtras().getString("acceptMessage");
			String text = acceptMessage + "\n" + mocommand.getText().toString();
			mocommand.setText(text);
			Log.d("GetA9DataReceiver", "-- get A9 data " + ConstantValue.A9DataTime);
			Log.d("GetA9DataReceiver", "" + acceptMessage);
			connection = 0;
			SendCommand = false;
			switch (ConstantValue.A9DataTime) {
			case 1:
				GetPulseAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
			case 2:
				GetInclineAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
			case 3:
				GetSpeedAVG(acceptMessage);
				ConstantValue.A9DataTime--;
				break;
			default:
				break;
			}			
		} 
	}
	
	private void GetSpeedAVG(String acceptmessage) {
		// The gap runs from ConstantValue.OldMinTime/OldSecTime to the shown time, reversed when a
		// time target makes the clock count down, and is capped at 72000 s. Two samples per second
		// are appended: the first 1200 copy the last sample, and after that each block of 1200
		// uses the next 4-character value, starting at character 8. Example: 1000 s gives 2000
		// samples, 1200 copies and 800 taken from characters 8 to 11.
		int i=4;
		ConstantValue.NewMinTime=Integer.parseInt(mina.getText().toString());
		ConstantValue.NewSecTime=Integer.parseInt(seca.getText().toString());
		GetNewTime();
		if(ConstantValue.setTime!=0)
			ConstantValue.extratime=ConstantValue.OldMinTime*60+ConstantValue.OldSecTime-(ConstantValue.NewMinTime*60+ConstantValue.NewSecTime);
		else
			ConstantValue.extratime=ConstantValue.NewMinTime*60+ConstantValue.NewSecTime-(ConstantValue.OldMinTime*60+ConstantValue.OldSecTime);
		if(ConstantValue.extratime>(60*20*60)) ConstantValue.extratime=60*20*60;
		Log.d("GetSpeedAVG extratime",""+ConstantValue.extratime);
		for(int cnt=0;cnt<ConstantValue.extratime*2;cnt++){
			if(cnt%1200==0&&cnt>=1200)		i=i+4;		
			// speedList must already hold a sample, because get(size - 1) is read.
			if(cnt<1200)
				ConstantValue.speedList.add(ConstantValue.speedList.get(ConstantValue.speedList.size()-1));
			else{
				Log.d("speedList",""+Float.parseFloat(String.valueOf(((Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1)*10+Float.parseFloat(String.valueOf((Integer.parseInt(acceptmessage.substring(i+2, i+4), 16) - 1)/10)
						+"."+String.valueOf(((Integer.parseInt(acceptmessage.substring(i+2, i+4), 16) - 1)) % 10))))));
				ConstantValue.speedList.add(Float.parseFloat(String.valueOf(((Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1)*10+Float.parseFloat(String.valueOf((Integer.parseInt(acceptmessage.substring(i+2, i+4), 16) - 1)/10)
						+"."+String.valueOf(((Integer.parseInt(acceptmessage.substring(i+2, i+4), 16) - 1)) % 10))))));
			}
		}
	}
	private void GetPulseAVG(String acceptmessage){
		// Uses the same layout as speed, 4 characters per value (hundreds, rest), converted to
		// grid levels with pulselevel.
		int i=4;
		Log.d("GetPulseAVG extratime",""+ConstantValue.extratime);
		for(int cnt=0;cnt<ConstantValue.extratime*2;cnt++){
			if(cnt%1200==0&&cnt>=1200)		i=i+4;	
			if(cnt<1200)
				ConstantValue.pulseList.add(ConstantValue.pulseList.get(ConstantValue.pulseList.size()-1));
			else{
				Log.d("pulseList",""+((Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1)*100 + Integer.parseInt(acceptmessage.substring(i+2, i+4), 16)-1));
				ConstantValue.pulseList.add(pulselevel(Integer.parseInt(String.valueOf(((Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1)*100 + Integer.parseInt(acceptmessage.substring(i+2, i+4), 16)-1)))));
			}
		}
	}
	private void GetInclineAVG(String acceptmessage){
		// Incline uses one byte per value, so the read position moves 2 characters per 1200
		// samples.
		int i=4;
		Log.d("GetWattAVG extratime",""+ConstantValue.extratime);
		for(int cnt=0;cnt<ConstantValue.extratime*2;cnt++){
			if(cnt%1200==0&&cnt>=1200)		i=i+2;		
			if(cnt<1200)
				ConstantValue.wattList.add(ConstantValue.wattList.get(ConstantValue.wattList.size()-1));
			else{
				float w=(float)(Integer.parseInt(acceptmessage.substring(i, i+2), 16) - 1);
			Log.d("wattList",""+Float.parseFloat(String.valueOf(w)));
				ConstantValue.wattList.add(w);
			}
		}	
	}
	
	private void initProgram(){
		// Builds the bar grid into list in row-major order, index = row*11 + column, with row 0 at
		// StartY and columns Width apart; 20 rows make 220 cells. Eleven square TextViews follow
		// as an extra row (indexes 220 to 230), which UpDown never changes because it stops before
		// the last 11 entries.
		float x = StartX;
		float y = StartY;
		for(int i=0 ; i<Level ; i++){
			for(int j=0 ; j<Attainment ; j++){				
				ImageView iv = new ImageView(this);
				iv.setAlpha(20);
				iv.setBackgroundColor(Color.argb(150, 255, 255, 255));
				iv.setX(x);
				iv.setY(y);		
				x=x+Width;
				list.add(iv);	
				AL.addView(iv, Width,Height); 
			}
			y=y+Height;
			x=StartX;
		}
		for(int j=0 ; j<Attainment ; j++){				
			TextView iv = new TextView(this);
			iv.setBackgroundColor(Color.BLUE);
			iv.setX(x);
			iv.setY(y);		
			x=x+Width;
			iv.setAlpha(-1f);
			list.add(iv);	
			AL.addView(iv, Width,Width); 	
		}
	}

	private int Track(float x, float y,int nowTime) {
		// Searches one column, starting at index nowTime and stepping one row at a time, for the
		// cell that strictly contains (x, y); it returns that index or -1.
		int i=nowTime;
		while(i<list.size()){
			if((x-list.get(i).getX()>0 && x-list.get(i).getX()<list.get(i).getWidth())
					&& (y-list.get(i).getY()>0 && y-list.get(i).getY()<list.get(i).getHeight())){
				Log.d("track", String.valueOf(i));
				return i;	
			}
			i=i+Attainment;
		}
		return -1;		
	}

	private void UpDown(int touchRect) {
		// Sets a column's height from a cell index: cells from that row down to row 19 become
		// opaque (alpha 1). For rows 1 to 19 the cell and those above it are first set to 0, while
		// row 0 fills the column without clearing. An index of -1 or one in the extra row changes
		// nothing, but other negative indexes throw.
		int i = touchRect;
		if(touchRect == -1){
		}else if(touchRect < Attainment){
			while(i < list.size() - Attainment){
				list.get(i).setAlpha(1.0f);
				i = i +Attainment;
			}
		}else if(Attainment<=touchRect && touchRect < list.size() - Attainment)
		{
			while(i >= 0){
				list.get(i).setAlpha(0.0f);
				i = i -Attainment;
			}
			i=touchRect;
			while(i < list.size() - Attainment){
				list.get(i).setAlpha(1.0f);		
				i = i +Attainment;
			}
		}
	}

	private boolean AllUp() {
		// Raises every column by one cell: for each column it finds the top opaque cell and calls
		// UpDown one row higher. A column with no opaque cell gets its row-19 cell set. The method
		// always returns false.
		boolean isZero = true;
		for (int i=0;i<Attainment;i++) {
			int k = i;
			for (int j=0;j<Level;j++) {
				if (list.get(k).getAlpha() == 1.0) {
					UpDown(k - Attainment);
					break;
				} else {
					k = k + Attainment;
					if (j == Level)
						isZero = false;
				}
			}
			if (isZero) {
				UpDown(k - Attainment);
				isZero = true;
			}
		}
		return false;
	}

	private boolean AllDown() {
		// Lowers every column by one cell by calling UpDown one row below its top opaque cell. A
		// column already down to row 19 stays as it is, because row 20 is outside UpDown's range.
		// The method always returns false.
		for (int i=0;i<Attainment;i++) {
			int k = i;
			for (int j=0;j<Level;j++) {
				if (list.get(k).getAlpha() == 1.0) {
					UpDown(Attainment+k);
					break;
				} else {
					k = k + Attainment;
				}
			}
		}
		return false;
	}

	private boolean isTop() {
		// True when any column reaches row 0.
		for (int i=0;i<Attainment;i++)
			if (list.get(i).getAlpha() == 1.0)
				return true;
		return false;
	}

	private boolean isBottom() {
		// Checks row 18 (indexes 208 down to 198 of 231) and is true when any column is at most
		// one cell high.
		for (int i=list.size()-Attainment*2-1;i>=list.size()-Attainment*3;i--)
			if (list.get(i).getAlpha() == 0.0f)
				return true;
		return false;
	}

	/***BarAnimation***/

	private void SetProgram(int[] program){
			// Each value v lights v cells from the bottom, because index 11*(20 - v) + k starts
			// column k at row 20 - v. v = 8 gives row 12, so rows 12 to 19 are lit; v = 0 lands in
			// the extra row and leaves the column unchanged; v above 20 gives a negative index.
			for (int k = 0; k < program.length; k++) {
				UpDown((Attainment * (Level - program[k])) + k);
			}
	}
	private void SetProgram_ML(float[] program){
		// Works the same as SetProgram, with each float truncated toward zero.
		for (int k = 0; k < program.length; k++) {
			UpDown((Attainment * (Level - (int) program[k])) + k);
		}
	}
	private void GoOutActivity(Context context, Class<?> cls) {
		// Passes the session extras, including Date when GetAvgData has run, to the next activity,
		// finishes this one and sets terminate so the sender loop ends; onDestroy then does the
		// rest of the teardown.
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(context, cls);
		intent.putExtras(DeliverData);
		startActivity(intent);
		finish();
		if(!terminate)
			terminate = true;
	}
	private View.OnTouchListener slider_a_OnTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Swipes work only after the countdown. A leftward swipe of more than 10 px while page
			// A is shown moves the flipper to page B; startX is shared with slider_b.
			if(clickable)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					if ((startX - endX) > 10)
					{
						if (pageA) {
							mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
							mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
							mViewFlipper.showPrevious();
							pageA = false;
						}
					}
					break;
				}
			}
			return false;
		}
	};
	private View.OnTouchListener slider_b_OnTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// A rightward swipe of more than 10 px on page B returns to page A. Returning true
			// keeps the rest of the gesture's events on this view.
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float endX = event.getX();
				if ((endX - startX) > 10)
				{
					if (pageA)
						return false;
					mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
					mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
					mViewFlipper.showNext();
					pageA = true;
				}
				break;
			}
			return true;
		}
	};
}
