/*
 * Holds app-wide settings, workout results and flags as mutable static fields that any class can
 * read or write, with no instance ever needed. ConnectingService uses several of them to
 * coordinate its threads. inAPP, A9DataTime and inSport decide whether the polling loop sends.
 * BTreciverCounter counts unanswered polls, is reset by every received frame, and marks the link
 * lost once it passes 3.
 */
package com.ALVANIA;

import android.app.Activity;

import com.ALVANIA.turn.B7Reciver;

import java.util.ArrayList;
import java.util.List;

public class ConstantValue {
	public static final String PREFS_NAME = "MyPrefsFile";
 //儲存檔案名稱
	public static  String ClientID = "01";//保存ClientID
	public static String MeterID = "01";
	public static int Identity = 1;//workout 或 recovery
	public static int LevelValue = 16;//workout CV 坡度值
	public static int SpeedValue = 20;//workout Rowing 速度值
	public static int langauge = 1;//0:en ,1zh
	public static String Unit = "01";//公制
	
	//查詢時間//距離/卡路里/watt/心跳/bpm/speed
	public static int setTime = 0;//實際要運動的時間
	public static int setDist = 0;
	public static int setCal = 0;
	public static int setWatt = 0;
	public static int setPulse = 0;
	public static int setBpm = 0;
	public static int setSpeed = 0;
	//user data
	public static int gender ;
	public static int age ;
	public static int weight ;
	public static int height ;
	
	public static int style ;
	
	//結算
	public static String TotalTime;
	public static float TotalDistance;
	public static float AvgSpeed;
	public static float AvgWatt;
	public static float AvgPulse;
	public static float TotalCal;
	public static int Mode ; //活動模式
	public static List<Integer> pulseList = new ArrayList<Integer>();
	public static List<Float> speedList = new ArrayList<Float>();
	public static List<Float> wattList = new ArrayList<Float>();
	
	
	
	//背景回復
	public static boolean background_bt_back = true; //如果是因為送出而執行 true 不重connect //in workout , false
	public static int background_change = 0; // 1: 表示背景改變了 要重接收 
	
	
	
	
	//tablet_Simulation
	public static boolean bluetoothTestVer = false; //模擬藍芽回傳值true 與實際狀況false
	public static boolean debugMode = false; //true :即為模擬狀態，false: 實際狀況
	
	//online recovery
	public static boolean RecoveryonStart = false;
	public static boolean MemberRankonStart = false;
	
	//workout Start 可抓取 實際心率/速度 等等
	public static boolean WorkoutonStart = false;
	
	//simulation 資料
	public static int SimulatTimeMint =1 ;
	public static int SimulatTimeSec = 1;
	public static int SimulatDist = 1;
	public static int SimulatDist_d = 1;
	public static int SimulatCal = 1;
	
	public static int SimulatWatt = 0 ; //row
	public static int SimulatPulse = 0;
	public static int SimulatRpm = 0;
	
	public static int SimulatSpeed = 0; //km/h
	
	
	//BT 是否去控制
	public static  boolean inAPP = true;
	
	//藍芽連線處理
	public static int BTreciverCounter = 0 ;
	public static Activity act = null;
	
	
	/**
	 * Set true at the first loss and reset to false each time the service is created. While it is
	 * true, SENDING_MSG writes are skipped and the connection_lost broadcast is not repeated.
	 */
	public static boolean BtconnectLost = false;
	/**
	 * The polling loop sends only while this is 0.
	 */
	public static int A9DataTime = 0;

	public static int OldMinTime = 0;
	public static int NewMinTime = 0;
	public static int OldSecTime = 0;
	public static int NewSecTime = 0;
	
	
	public static int extratime = 0; //額外時間
	
	//控制運動時不要控制
	public static boolean inSport = false;
	
	/**
	 * When true, ConnectingService sends an extra E-5 B7Error broadcast for each frame it
	 * receives.
	 */
	public static boolean TestB7 = false;//測試而加入

	
	public static B7Reciver b7 = null; 
	public static int ErrorMSG = 0;
	public static double screen_size = 0;
	public static int screen_width = 0;
	
	public static boolean b7_msg = false;
	  
	
	
	
}
