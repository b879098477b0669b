package com.ALVANIA;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Answers the same command frames a connected meter would, without a radio link: Write takes a
 * request frame, Read returns the last reply, and the shown replies all start with "F0" plus a "B"
 * code matching the request's "A" code.
 */
public class BTSimulation
{
	private static final String TAG = "BTSimulation";
	/**
	 * Holds 0 to 13 for the last recognized request code ("a0" through "ad"); an unrecognized
	 * frame leaves the previous value.
	 */
	private int CommandType;// 紀錄一般通訊命令(相對A)

		
	private String InputMessage = null; // 收到的Byte Stream的字串 
	private String OutputMessage = null; // 要送出去的Byte Stream的字串
		
	/**
	 * These are two-hex-digit fields copied straight into every reply frame, so each must stay
	 * exactly two characters or later fields shift.
	 */
	private String ClientID = "01";
	private String MeterID  = "01";
	private String MaxLoad  = "10";
	private String MaxIncline  = "09";
	/** parent context */
	private Context mContext;
	
	private Chronometer mChronometer;	
	
	private final int SPSTART=0x00;
	private final int SPSTOP=0x01;
	private final int SPPAUSE=0x02;
	private final int SPSPEEDDOWN=0x03;
	
	/**
	 * Starts as SPSTART, so A2B2 reports a running state until an "a5" frame changes it.
	 */
	private int sprot_status=SPSTART;//紀錄運動狀態
	
	/**
	 *  設定父組建的context 
	 * @param context
	 */
	public BTSimulation(Context context)
	{
		this.mContext = context;		
		
		mChronometer =new Chronometer(context);
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() 
		{				
			@Override
			public void onChronometerTick(Chronometer chronometer) 
			{							
				Log.d("mChronometer", "-- onChronometer --");										
			}
		});		
		
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();		
	}
	
	/**
	 * The frame is rendered as hex and dispatched at once; the reply is only stored, and the
	 * caller must fetch it with Read.
	 */
	public void Write(byte[] writebuf)
	{			
		setInputMessage(toHexString(writebuf));
		Log.d(TAG,getInputMessage());
		BluetoothSimulation();					
	}	

	/**
	 * The command code is read from hex characters 2 to 4, the second byte; a frame shorter than
	 * two bytes throws on subSequence.
	 */
	private void BluetoothSimulation()
	{
		Log.d(TAG,getInputMessage());
		if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a0"))
		{
			A0B0();
			CommandType = 0;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a1"))
		{
			A1B1();
			CommandType = 1;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a2"))
		{
			A2B2();
			CommandType = 2;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a3"))
		{
			A3B3();
			CommandType = 3;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a4"))
		{
			A4B4();
			CommandType = 4;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a5"))
		{			
			// The "a5" sub-command is hex characters 8 to 10, the fifth byte; codes other than 02
			// to 05 produce no reply, so OutputMessage keeps the previous one.
			if(InputMessage.subSequence(8, 10).equals("02"))
			{			
				A5B5("02");
				//判斷start的時間點
				Log.d("BTsimulation", "-- start --");
				sprot_status=SPSTART;
			}			
			if(InputMessage.subSequence(8, 10).equals("03"))
			{
				A5B5("03");
				sprot_status=SPSTOP;
			}			
			if(InputMessage.subSequence(8, 10).equals("04"))
			{
				A5B5("04");
			}			
			if(InputMessage.subSequence(8, 10).equals("05"))
			{
				A5B5("05");
				// The pause state makes A2B2 lower the speed on each poll until it reaches 1 and
				// switches to the stop state.
				sprot_status=SPPAUSE;
			}						
			CommandType = 5;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a6"))
		{			
			A6B6();
			CommandType = 6;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a7"))
		{			
			A7B7();
			CommandType = 7;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a8"))
		{			
			A8B8();
			CommandType = 8;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("a9"))
		{			
			A9B9();
			CommandType = 9;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("aa"))
		{			
			AABA();
			CommandType = 10;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("ab"))
		{			
			ABBB();
			CommandType = 11;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("ac"))
		{			
			ACBC();
			CommandType = 12;
		}
		else if(InputMessage.isEmpty()==false&&InputMessage.subSequence(2, 4).equals("ad"))
		{			
			ADBD();
			CommandType = 13;
		}		
	}	
	
	//-----------------------------------------//
	//---------讀取回傳資料給main thread---------//
	//----------------------------------------//
	public  String  Read()
	{	  
		Log.d(TAG,getOutputMessage());
		return getOutputMessage();
	}
	 /**
     * Get the last command.
     *
     * @return The last command
     */
	public int getCommandType() {
		return CommandType;		
	}
	
	/**
     * Get the input message.
     *
     * @return The string of input message
     */	
	private String getInputMessage() 
	{
		return InputMessage;
	}

	 /**
     * Set the input message string.
     */	
	private void setInputMessage(String input_message) 
	{
		InputMessage = input_message;
	
	}
	/**
     * Get the output message.
     *
     * @return The string of output message
     */		
	private String getOutputMessage() 
	{
		return OutputMessage;
	}

	 /**
     * Set the output message string.
     */	
	private void setOutputMessage(String output_message) 
	{
		OutputMessage = output_message;
	}
	
	//-----------------------------
	//------Server side connect--- 
	//-----------------------------
	/*---------A0B0 Computer online connect check----------*/
	private void A0B0(){
		String OutputStr = "F0B0"+ClientID+MeterID;//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A1B1 Send clients data----------*/
	private void A1B1(){
		String OutputStr = "F0B1"+ClientID+MeterID+MaxLoad+MaxIncline;//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	 /**
     * Int change to two-digit HexString.
     *
     * @return The HexString 
     */		
	private String GetString (int data){
		// Two lowercase hex digits only for 0 to 255; larger values give more digits and lengthen
		// the frame.
		String Hex = "";
		if(data < 16){//不足兩位補0
			Hex = "0" + Integer.toHexString(data);
		}else{
			Hex = Integer.toHexString(data);	
		}
		return Hex;
	}	
	
	/*---------A2B2 模擬運動資料----------*/
	private void A2B2(){		
		//秒數
		ConstantValue.SimulatTimeSec++;
		// Seconds and minutes wrap to 1, not 0, so they run 1 to 60.
		if(ConstantValue.SimulatTimeSec > 60){
			ConstantValue.SimulatTimeSec = 1;
			//分鐘
			ConstantValue.SimulatTimeMint++;
			if(ConstantValue.SimulatTimeMint > 60){
				ConstantValue.SimulatTimeMint = 1;
			}
		}
		//距離
		ConstantValue.SimulatDist++;
		// Distance runs 1 to 99 and carries into SimulatDist_d, which is never wrapped here and
		// may exceed two hex digits.
		if(ConstantValue.SimulatDist > 99){
			ConstantValue.SimulatDist = 1;
			ConstantValue.SimulatDist_d++;			
		}
		
		//卡路里
		ConstantValue.SimulatCal++;
		// Calories wrap at 255 so they always fit into one byte.
		if(ConstantValue.SimulatCal > 255){
			ConstantValue.SimulatCal = 1;
		}
		
		//瓦特
		ConstantValue.SimulatWatt = 120;
		
		//心跳
		ConstantValue.SimulatPulse = 60;
		//圈數
		ConstantValue.SimulatRpm = 80;
		//速度
		if(sprot_status==SPPAUSE)
		{
			// SimulatSpeed is an int, so taking 0.1F off truncates to one less each poll; from 3 it
			// reaches the stop state on the third poll.
			if(ConstantValue.SimulatSpeed<=1)
			{
				sprot_status=SPSTOP;
				ConstantValue.SimulatSpeed=1;
			}
			else			
				ConstantValue.SimulatSpeed-=0.1F;			
		}
		else //SPSTART , SPSTOP
		{
			ConstantValue.SimulatSpeed=3;
		}
		
				
				
		String Mint  = GetString(ConstantValue.SimulatTimeMint);//分鐘
		String Sec   = GetString(ConstantValue.SimulatTimeSec);//秒數
		String Dist  = GetString(ConstantValue.SimulatDist);//距離
		String Dist_d = GetString(ConstantValue.SimulatDist_d);
		String Cal   = GetString(ConstantValue.SimulatCal); //卡路里
		// Speed is an int too and goes through the same GetString, which must return two hex
		// digits to keep the frame aligned.
		String Speed = GetString(ConstantValue.SimulatSpeed);//速度
		
		String OutputStr = ""; 
		
		String data13=null,data14=null;
		// The last two bytes encode the state: start 02/02, stop 01/01, pause 02/01.
		switch(sprot_status)
		{
		case SPSTART://開始
			data13="02";
			data14="02";
			break;
			
		case SPSTOP://停止
			data13="01";
			data14="01";
			break;
		case SPPAUSE://暫停
			data13="02";				
			data14="01";	
			break;			
		
		default:
			data13="01";				
			data14="01";
			break;
		}
		
		
		// Field order here fixes the byte offsets the reader expects; the literal "01", "016001"
		// and "02" fields are fixed and ignore the simulated watt, pulse and rpm values.
		OutputStr = "F0B2"+ClientID+MeterID+Sec+Mint+Dist_d+Dist+"01"+Cal+"016001"+Speed+"02"+data13+data14;
		
		
		String CheckSum = computeChecksum(OutputStr);
		Log.d("janet------", CheckSum);
		
		setOutputMessage(CheckSum);		
	}
	
	/*---------A3B3 Startup data----------*/
	private void A3B3(){
		String OutputStr = "F0B3"+ClientID+MeterID+"010220";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A4B4 Send client data from Bluetooth----------*/
	private void A4B4(){
		String OutputStr = "F0B4"+ClientID+MeterID+"0101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A5B5 Push Button----------*/
	private void A5B5(String data2){
		String OutputStr = "F0B5"+ClientID+MeterID+data2+"";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A6B6 Vfcp command----------*/
	private void A6B6(){
		String OutputStr = "F0B6"+ClientID+MeterID+"0101010101010101010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A7B7 LCT command----------*/
	private void A7B7(){
		String OutputStr = "F0B7"+ClientID+MeterID+"0101010101010101010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A8B8 SGLCT command----------*/
	private void A8B8(){
		String OutputStr = "F0B8"+ClientID+MeterID+"0101010101010101010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------A9B9 Max Value command----------*/
	private void A9B9(){
		String OutputStr = "F0B9"+ClientID+MeterID+"0101010101010101010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------AABA Min Value command----------*/
	private void AABA(){
		String OutputStr = "F0BA"+ClientID+MeterID+"0101010101010101010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------ABBB Max Speed Value command----------*/
	private void ABBB(){
		String OutputStr = "F0BB"+ClientID+MeterID+"01010101010101010101010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------ACBC Min Speed Value command----------*/
	private void ACBC(){
		String OutputStr = "F0BC"+ClientID+MeterID+"010101";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/*---------ADBD Login success / fail----------*/
	private void ADBD(){
		String OutputStr = "F0BD"+ClientID+MeterID+"01";//Output string
		String CheckSum = computeChecksum(OutputStr);
		setOutputMessage(CheckSum);		
	}
	
	/**
	 * 產生CheckSum的檢查位元
	 * 將字串每兩個hex字元當作一個byte相加，取最後一個byte作為校驗碼
	 * 並附加在原字串後面回傳
	 * 
	 * @return 輸出的Byte Stream (含校驗碼)
	 */
	public String computeChecksum(String messange)
	{
		String OutputMessage = "";
		int sum = 0;
		
		for (int i = 0;i<messange.length();i+=2)
		{
			sum += Integer.parseInt(messange.substring(i, i+2),16);
			OutputMessage+=messange.substring(i,i+2);
		}
		
		//取最後兩個位元
		sum = sum & Integer.parseInt("FF",16);	
		
		if(sum<16)
		{
			OutputMessage+="0"+Integer.toHexString(sum);		
		}
		else 
		{
			OutputMessage+=Integer.toHexString(sum);
		}		
		
		return OutputMessage;
	}	

	
	//-----------------------------------
	//------由String轉換成Byte stream---- 
	//-----------------------------------	
	public byte[] fromHexString(String in)
	{		
		// A leading 01 byte keeps the frame's leading zero bytes and any sign byte off; it is dropped again.
		byte[] temp = new BigInteger("01"+in,16).toByteArray();
		return Arrays.copyOfRange(temp, 1, temp.length);		
	}
	
	//-----------------------------------
	//------由Byte stream轉換成String---- 
	//-----------------------------------
	public String toHexString(byte[] in)
	{
		// A 1 bit above the frame keeps its leading zero bytes and no sign; it is dropped again.
		BigInteger temp = new BigInteger(1, in).setBit(in.length*8);		
	    return temp.toString(16).substring(1);	    
	}	
	
}
