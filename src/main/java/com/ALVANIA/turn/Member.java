/*
 * Shows up to eight stored members as a ring of avatars with name labels on an absolute layout,
 * with the selected member in the front slot. `initialMember` must run first: it reads every
 * member row, places each row's avatar and label in a slot, and adds the back, delete and edit
 * buttons. Horizontal swipes call `turnLeft`/`turnRight`, which animate every view one slot round
 * the ring and shift `dataIndex`. The activity background then changes to the front member's
 * style. Clicking the front avatar, or the edit and delete buttons, leaves for another screen or
 * resets that member's database rows, always using member id `dataIndex + 1`.
 */
package com.ALVANIA.turn;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.ConstantValue;
import com.ALVANIA.MemberActivity;
import com.ALVANIA.MemberGuestMain;
import com.ALVANIA.NewEdit;
import com.ALVANIA.R;
import com.ALVANIA.Userchoice;
import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.sqlite.RankDbAdapter;
import com.ALVANIA.sqlite.UserDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class Member {

	/**
	 * Owning activity: supplies the context, the background helper `app`, the layout `al`, the
	 * shared `STYLE` value and the carousel `m` used by the swipe handler.
	 */
	MemberActivity father;
	AbsoluteLayout AL;
	public Bundle DeliverData;
	/**
	 * Size of the ring: the number of member rows read and the modulus for every slot and index
	 * wrap.
	 */
	private int numberOfData = 8;
	/**
	 * Avatars in database row order, so index i always belongs to member id i + 1, wherever the
	 * view currently sits on screen.
	 */
	List<ImageView> list = new ArrayList<ImageView>();
	/**
	 * Name labels in the same row order as `list`; an empty label text marks a free slot.
	 */
	List<TextView> nameList = new ArrayList<TextView>();
	public ImageView delete, black, edit;
	public Cursor cursor;
	/**
	 * Gates `turnLeft`/`turnRight`: they set it false when they start a move, and the shared
	 * animator listener sets it true again, so a swipe during a move is ignored.
	 */
	boolean isAnimationEnd = true; // is check animation end
	/**
	 * Row index of the member in the front slot; the member id used for database and intents is
	 * this value plus one.
	 */
	public int dataIndex = 0; // offset is 1
	/**
	 * X position of the last ACTION_DOWN in the touched view's own coordinates, compared with the
	 * release position to get the swipe direction.
	 */
	public float touchX;
	public int ID;


	/**
	 * Slot geometry for the default screen: index is the slot number, slot 0 is the front (lowest
	 * and largest at scale 1.1) and slots 1 to 7 run round the ring.
	 */
	public float[] viewX = { 575, 305, 120, 305, 555, 780, 980, 845,0, 0 };
	public float[] viewY = { 355, 327, 219, 141, 120, 141, 219, 327,0, 0 };
	public float[] nameX = { 570, 300, 115, 300, 550, 780, 985, 845,0, 0 };
	public float[] nameY = { 560, 520, 405, 310, 290, 310, 405, 520,0, 0 };
	public float[] scale = { 1.1f, 1.0f, 0.8f, 0.6f, 0.6f, 0.6f, 0.8f, 1.0f,0, 0 };
	
	/**
	 * Slot geometry used when `ConstantValue.screen_size` is below 8: same layout, raised 50 units
	 * and drawn smaller.
	 */
	public float[] viewX_7 = { 575, 305, 120, 305, 555, 780, 980, 845,0, 0 };
	public float[] viewY_7 = { 305, 277, 169, 91, 70, 91, 169, 277,0, 0 };
	public float[] nameX_7 = { 590, 320, 135, 320, 570, 800, 1005, 865 ,0, 0};
	public float[] nameY_7 = { 560, 520, 405, 310, 290, 310, 405, 520 ,0, 0};
	public float[] scale_7 = { 0.9f, 0.8f, 0.7f, 0.5f, 0.5f, 0.5f, 0.7f, 0.8f ,0, 0};
	
	/**
	 * Slot geometry for 1920-wide screens: each value is the default value times 1.5, for example
	 * 575 × 1.5 = 862.5.
	 */
	public float[] viewX_1920 = { 862.5f, 457.5f, 180, 457.5f, 832.5f, 1170, 1470, 1267.5f,0, 0};
	public float[] viewY_1920 = { 532.5f, 490.5f, 328.5f, 211.5f, 180, 211.5f, 328.5f, 490.5f,0, 0 };
	public float[] nameX_1920 = { 855, 450, 172.5f, 450, 825, 1170, 1477.5f, 1267.5f,0, 0 };
	public float[] nameY_1920 = { 840, 780, 607.5f, 465, 435, 465, 607.5f, 780,0, 0 };
	public float[] scale_1920 = { 1.1f, 1.0f, 0.8f, 0.6f, 0.6f, 0.6f, 0.8f, 1.0f,0, 0 };
	
	/**
	 * Avatar images indexed by a member row's column 3; entry 0 is the add-user image shown for an
	 * empty slot after a delete.
	 */
	public int[] pic = { R.drawable.useradd, R.drawable.manuser01a, R.drawable.manuser02a, R.drawable.manuser03a,
			R.drawable.manuser04a, R.drawable.manuser05a, R.drawable.wonmanuser01a, R.drawable.wonmanuser02a,R.drawable.wonmanuser03a, R.drawable.wonmanuser04a, R.drawable.wonmanuser05a };

	RankDbAdapter mRankDbAdapter;
	UserDbAdapter mUserDbAdapter;
	IrouteDbAdapter mIrouteDbAdapter;
	
	/**
	 * Keeps the bundle that the click and edit handlers fill with `memberID` before starting the
	 * next activity.
	 */
	public Member(MemberActivity father, AbsoluteLayout al, Bundle dd) {

		this.father = father;
		this.AL = al;
		this.DeliverData = dd;
	}
	
	/**
	 * Leaves `DeliverData` null, so the avatar click and edit handlers, which write into it, need
	 * the three-argument constructor.
	 */
	public Member(MemberActivity father, AbsoluteLayout al) {

		this.father = father;
		this.AL = al;
	}
	

	/**
	 * Builds the whole screen once; the database adapters created here are reused later by the
	 * delete dialog.
	 */
	public void initialMember() {
		mRankDbAdapter = new RankDbAdapter(father);
		mUserDbAdapter = new UserDbAdapter(father);
		mIrouteDbAdapter = new IrouteDbAdapter(father);
		
		mUserDbAdapter.open();
		cursor = mUserDbAdapter.queryAllMember();
		// Rows are logged first, which leaves the cursor past the end; it is rewound before the
		// views are built.
		cursor.moveToFirst();
		Log.d("fff", "" + cursor.getCount() + ","
				+ cursor.getColumnCount());
		for (int i = 0; i < cursor.getCount(); i++) {
			Log.d("iiii", "" + cursor.getInt(0) + "," + cursor.getString(1) + "," + cursor.getInt(2));
			cursor.moveToNext();

		}
		
		ImageView back = new ImageView(father);
		// Language code 1 or 2 picks the back-button image; any other code leaves the button
		// without a background.
		switch (ConstantValue.langauge) {
		case 1:
			back.setBackgroundResource(R.drawable.button_back);
			break;
		case 2:
			back.setBackgroundResource(R.drawable.button_back_ch);
			break;
		default :
			break;
		}
		
		// On 1920-wide screens position and size are the default ones times 1.5 (530 → 795, 210 →
		// 315).
		if(ConstantValue.screen_width==1920){
			back.setX(795);
			back.setY(975);
			back.setLayoutParams(new ViewGroup.LayoutParams(315, 135));
		}else{
			back.setX(530);
			back.setY(650);
			back.setLayoutParams(new ViewGroup.LayoutParams(210, 90));
		}
		back.setOnClickListener(backclicklistener);
		AL.addView(back);
		
		ImageView iv = new ImageView(father);
		iv.setBackgroundResource(R.drawable.member_bg);
		if (ConstantValue.screen_width == 1920) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(341, 432));
			iv.setX(810);
			iv.setY(495);
		} else if(ConstantValue.screen_size<8) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(244, 288));
			iv.setX(550);
			iv.setY(330);
		}else{
			iv.setLayoutParams(new ViewGroup.LayoutParams(194, 248));
			iv.setX(550);
			iv.setY(360);
		}
		AL.addView(iv);
		
		
		Log.d("ddd", "" + cursor.getCount());

		SharedPreferences sp = father.getSharedPreferences("MyPrefsFile", 0);
		// The last selected member id, default 1, decides which row starts in the front slot.
		ID = sp.getInt("MemberId", 1);
		dataIndex = ID - 1;
		// Starting slot for row 0, chosen so row `dataIndex` lands in slot 0. Example: id 3 gives
		// dataIndex 2 and location 6; rows 0, 1 and 2 go to slots 6, 7 and 0.
		int location;
		if (dataIndex != 0)
			location = numberOfData - dataIndex;
		else
			location = dataIndex;
		Log.d("SharePreference", "-- " + ID + " --");

		// The logging loop moved the cursor to the end, so it must be rewound before each row is
		// read again.
		if (cursor.isFirst() == false)
			cursor.moveToFirst();
		// Reads exactly eight rows in order, so the member query has to return at least
		// `numberOfData` rows.
		for (int i = 0; i < numberOfData; i++) {
			TextView nameView = new TextView(father);

			// "@name" is the stored placeholder for an unused member; it becomes an empty label,
			// which every later check treats as a free slot.
			if (cursor.getString(1).equals("@name"))
				nameView.setText("");
			else
				nameView.setText(cursor.getString(1));
			if (ConstantValue.screen_width == 1920) {
				nameView.setWidth(225);
				nameView.setX(nameX_1920[location]);
				nameView.setY(nameY_1920[location]);
			} else if(ConstantValue.screen_size<8){
				nameView.setWidth(100);
				nameView.setX(nameX_7[location]);
				nameView.setY(nameY_7[location]);
			} else {
				nameView.setWidth(150);
				nameView.setX(nameX[location]);
				nameView.setY(nameY[location]);
			}
			
			nameView.setTextSize(20);
			nameView.setTextColor(Color.WHITE);
			nameView.setGravity(Gravity.CENTER);
			nameList.add(nameView);
			AL.addView(nameView);

			ImageView avatar = new ImageView(father);

			// Column 3 of the row selects the avatar image from `pic`.
			avatar.setImageResource(pic[cursor.getInt(3)]);
			if (ConstantValue.screen_width == 1920) {
				avatar.setX(viewX_1920[location]);
				avatar.setY(viewY_1920[location]);
				avatar.setScaleX(scale_1920[location]);
				avatar.setScaleY(scale_1920[location]);
			} else if(ConstantValue.screen_size<8){
				avatar.setX(viewX_7[location]);
				avatar.setY(viewY_7[location]);
				avatar.setScaleX(scale_7[location]);
				avatar.setScaleY(scale_7[location]);
			} else {
				avatar.setX(viewX[location]);
				avatar.setY(viewY[location]);
				avatar.setScaleX(scale[location]);
				avatar.setScaleY(scale[location]);
			}
			avatar.setOnClickListener(onclicklistener);
			avatar.setOnTouchListener(mTouchlistener);
			list.add(avatar);
			AL.addView(avatar);

			cursor.moveToNext();
			// The next row goes in the next slot, wrapping from 7 back to 0.
			location = (location + 1) % numberOfData;
		}

		delete = new ImageView(father);
		delete.setImageResource(R.drawable.member_delete);
		if(ConstantValue.screen_width==1920){
			delete.setX(750);
			delete.setY(795);
		}else{
		delete.setX(500);
		delete.setY(530);
		}
		delete.setOnClickListener(deleteListener);
		AL.addView(delete);

		edit = new ImageView(father);
		edit.setImageResource(R.drawable.member_edit);
		if(ConstantValue.screen_width==1920){
			edit.setX(1084.5f);
			edit.setY(795);
		}else{
		edit.setX(723);
		edit.setY(530);
		}
		edit.setOnClickListener(editListener);
		AL.addView(edit);

		// Delete and edit are offered only when the front member has a name.
		if (nameList.get(dataIndex).getText().equals("")) {
			delete.setVisibility(View.INVISIBLE);
			edit.setVisibility(View.INVISIBLE);
		} else {
			delete.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
		}
		// The cursor is used only while building views; later lookups open their own adapter and
		// cursor.
		cursor.close();
		mUserDbAdapter.close();
		
		

		// Added last, so it is drawn above every other child of the layout; it starts hidden.
		black = new ImageView(father);
		black.setBackgroundResource(R.drawable.black);
		black.setVisibility(View.GONE);
		AL.addView(black);
	}

	/**
	 * Detects a swipe on an avatar and changes the activity background to the new front member's
	 * style.
	 */
	private OnTouchListener mTouchlistener = new OnTouchListener() {

		// 設置左右滑動監聽事件

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				Log.d("touchevent", "action move");
				break;
			case MotionEvent.ACTION_DOWN:
				Log.d("touchevent", "action down");
				// Event coordinates are relative to the touched view, so this is comparable with
				// the release X below.
				touchX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				Log.d("touchevent", "action up");

				Log.d("ccc", event.getX() + "," + event.getY());

				Log.d("ccc", v.getX() + "," + v.getY());
				Log.d("ccc", v.getWidth() + "," + v.getHeight());

				// if the touch moved out of the view
				if (event.getX() < 0 || event.getX() > v.getWidth()
						|| event.getY() < 0
						|| event.getY() > v.getHeight()) {

					Log.d("touchevent", "turn");
					float moveTouchX = event.getX();

					// Finger moved left (down X greater than up X): rotate left, otherwise rotate
					// right.
					if (touchX > moveTouchX) {
						Log.d("touchevent", "turnleft");
						
						int ID = father.m.turnLeft();
						// -1 means there is no member to style, so the default background is used
						// and the style lookup is skipped.
						if(ID==-1){
							father.app.setBackground(father.al, R.drawable.member_usersbg);
							break;
						}
						
						int STYLE=get_style(ID);
						father.STYLE=STYLE;
						
						// Style 1, 2 and 3 map to the default, green and red backgrounds; other
						// values leave the background unchanged.
						switch(STYLE){
							case 1:
								father.app.setBackground(father.al, R.drawable.member_usersbg);
							break;
							
							case 2:
								father.app.setBackground(father.al, R.drawable.member_usersbg_green);
							break;
							
							case 3:
								father.app.setBackground(father.al, R.drawable.member_usersbg_red);
							break;
						}
						
						
					} else {
						Log.d("touchevent", "turnright");
						
						int ID = father.m.turnRight();
						if(ID==-1){
							father.app.setBackground(father.al, R.drawable.member_usersbg);
							break;
						}
						
						int STYLE=get_style(ID);	
						father.STYLE=STYLE;

						switch(STYLE){
							case 1:
								father.app.setBackground(father.al, R.drawable.member_usersbg);
							break;
							
							case 2:
								father.app.setBackground(father.al, R.drawable.member_usersbg_green);
							break;
							
							case 3:
								father.app.setBackground(father.al, R.drawable.member_usersbg_red);
							break;
						}
					}
				}

				break;

			}
			// Not consuming the event lets the view's own handling, including its click listener,
			// still run.
			return false;
		}

	};

	private OnClickListener backclicklistener = new OnClickListener() {

		
		

		@Override
		public void onClick(View v) {
			
			// Releases `ConstantValue.b7` before leaving this screen for the user-choice screen.
			ConstantValue.b7.DestoryB7();
			Intent intent = new Intent(father,Userchoice.class);
			father.startActivity(intent);
			father.finish();

		}
	};
	
	private OnClickListener onclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("bbb", "" + list.indexOf(v));
			// Only the avatar in the front slot reacts; taps on the others do nothing.
			if (list.indexOf(v) == dataIndex) {
				// An empty name opens the editor to create a member with this id; otherwise the
				// member's main page opens with the current background style.
				if (nameList.get(dataIndex).getText().equals("")) {

					ConstantValue.b7.DestoryB7();
					// going next page, but first to set information
					Intent intent = new Intent(father, NewEdit.class);
					DeliverData.putInt("memberID", dataIndex + 1);

					intent.putExtras(DeliverData);
					father.startActivity(intent);
					father.finish();

					Log.d("vvv", "You can create new member");
				} else {

					ConstantValue.b7.DestoryB7();
					// go to member mainpage
					
					ConstantValue.style = father.STYLE;
					Intent intent = new Intent(father, MemberGuestMain.class);
					DeliverData.putInt("memberID", dataIndex + 1);
					intent.putExtras(DeliverData);
					father.startActivity(intent);
					father.finish();
					
					Log.d("bbb", "Enter member mainpage");
				}
			}
		}
	};
	
	/**
	 * Asks for confirmation, then resets the front member's data in all three databases and marks
	 * the slot as free.
	 */
	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.d("cc", "delete");

			final Dialog mLevelDialog = new Dialog(father);
			mLevelDialog.getWindow();
			// A window feature must be requested before the content view is set.
			mLevelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(ConstantValue.screen_width == 1920)
				mLevelDialog.setContentView(R.layout.deletedialog_1920);	
			else	
				mLevelDialog.setContentView(R.layout.deletedialog);

			// Only language 1 sets the dialog background image here; language 2 looks up the
			// layout without changing it.
			switch (ConstantValue.langauge) {
			case 1:
				AbsoluteLayout dialog_delete = (AbsoluteLayout) mLevelDialog
						.findViewById(R.id.dialog_delete);
				dialog_delete.setBackgroundResource(R.drawable.dialog_delete);
				break;
			case 2:
				AbsoluteLayout dialog_check = (AbsoluteLayout) mLevelDialog
						.findViewById(R.id.dialog_delete);
				break;

			}

		
			
			
			Button ok = (Button) mLevelDialog.findViewById(R.id.deletedialogyes);
			// The buttons are drawn fully transparent but still receive clicks.
			ok.setAlpha(0);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The slot becomes free, so the background goes back to the default style.
					father.app.setBackground(father.al, R.drawable.member_usersbg);
					
					mRankDbAdapter.open();
					mRankDbAdapter.deleteworkout(dataIndex + 1);
					
					mUserDbAdapter.open();
					// The member row is overwritten with the "@name" placeholder and fixed values
					// rather than removed, keeping eight rows for `initialMember`.
					if (mUserDbAdapter.updateMember(dataIndex + 1, "@name", 'M', 0,
							25, 160, 50, 1)) {
						Log.d("rrr", "Update success");
					} else {
						Log.d("rrr", "Update fail");
					}
					// Resets the member's program, incline and time lists to eleven entries of 1.
					mUserDbAdapter.update16Program(dataIndex + 1, "1,1,1,1,1,1,1,1,1,1,1");
					mUserDbAdapter.updateIncline(dataIndex + 1, "1,1,1,1,1,1,1,1,1,1,1");
					mUserDbAdapter.updateTime(dataIndex + 1, "1,1,1,1,1,1,1,1,1,1,1");
					
					// The on-screen slot is updated directly to match the reset row: add-user
					// image, empty name, no delete or edit.
					list.get(dataIndex).setImageResource(pic[0]);
					nameList.get(dataIndex).setText("");
					delete.setVisibility(View.INVISIBLE);
					edit.setVisibility(View.INVISIBLE);
					
					mIrouteDbAdapter.open();
					mIrouteDbAdapter.DeleteValue(dataIndex+1);
					mIrouteDbAdapter.close();
					
					mRankDbAdapter.close();
					mUserDbAdapter.close();	
					mLevelDialog.cancel();
				}
				
				
				
				
			});
			
			Button cancel = (Button) mLevelDialog.findViewById(R.id.deletedialogno);
			cancel.setAlpha(0);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mLevelDialog.cancel();
				}
			});
		
			mLevelDialog.show();

		}
	};


	
	/**
	 * Opens the editor for the front member, whose id goes in the bundle.
	 */
	private OnClickListener editListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			ConstantValue.b7.DestoryB7();
			
			Log.d("cc", "edit");
			DeliverData.putInt("memberID", dataIndex + 1);

			Intent intent = new Intent(father, NewEdit.class);
			intent.putExtras(DeliverData);
			father.startActivity(intent);
			father.finish();
		}
	};

	/**
	 * Shared by all sixteen move animations of a turn; the first one to finish unlocks the next
	 * turn.
	 */
	private AnimatorListener animatorListener = new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			isAnimationEnd = true;
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	/**
	 * Empties the view lists, unbinds and removes every child of the layout, and drops all
	 * references; the object cannot be used afterwards.
	 */
	public void destory() {

		list.clear();
		nameList.clear();
		black = null;
		edit = null;
		unbindDrawables(AL);
		AL = null;
		father = null;
		delete = null;
		DeliverData = null;
		mUserDbAdapter = null;
		mRankDbAdapter = null;
		mIrouteDbAdapter=null;
	}
	
	/**
	 * Depth-first: clears each background drawable's callback, then removes a group's children
	 * once they have all been visited.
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
	 * Opens its own adapter because the one from `initialMember` is closed; column 7 of the member
	 * row holds the style code.
	 */
	public int get_style(int ID) {
		
		UserDbAdapter mUserDbAdapter = new UserDbAdapter(father);
		mUserDbAdapter.open();
		Cursor cursor = mUserDbAdapter.queryMember(ID);
		cursor.moveToFirst();
		int style = cursor.getInt(7);
		cursor.close();
		mUserDbAdapter.close();
		return style;
		
	}

	/**
	 * Moves every view one slot so the previous row reaches the front. Example: dataIndex 0
	 * becomes (−1 + 8) % 8 = 7. Returns the new front member's id, or -1 if that slot is empty or
	 * a move is still running.
	 */
	public int turnLeft() {
		int dataID = -1;
		if (isAnimationEnd) {
			dataIndex--;

			dataIndex = (dataIndex + numberOfData) % numberOfData;
			Log.d("ooo", dataIndex + "");
			for (int i = 0; i < list.size(); i++) {

				// Each view i moves to view i+1's current position and scale. The targets are read
				// before the animations start, so all views shift by exactly one slot.
				list.get(i).animate().x(list.get((i + 1) % numberOfData).getX())
						.y(list.get((i + 1) % numberOfData).getY())
						.scaleX((list.get((i + 1) % numberOfData).getScaleX()))
						.scaleY((list.get((i + 1) % numberOfData).getScaleY()))
						.setDuration(300).setListener(animatorListener);

				nameList.get(i)
						.animate()
						.x(nameList.get((i + 1) % numberOfData).getX())
						.y(nameList.get((i + 1) % numberOfData).getY())
						.scaleX(nameList.get((i + 1) % numberOfData).getScaleX())
						.scaleY(nameList.get((i + 1) % numberOfData).getScaleY())
						.setDuration(300).setListener(animatorListener);
			}
			if (nameList.get(dataIndex).getText().equals("")) {
				delete.setVisibility(View.INVISIBLE);
				edit.setVisibility(View.INVISIBLE);
			} else {
				delete.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				// An id is returned only for an occupied slot; an empty slot gives -1.
				dataID=dataIndex+1;
			}
			
			// Locks further turns until the animator listener reports an end.
			isAnimationEnd = false;
		}
		
		
		return dataID;
	}

	/**
	 * Mirror of `turnLeft`: the next row comes to the front. Example: dataIndex 7 becomes 8 % 8 =
	 * 0, and each view i moves to view i−1's slot.
	 */
	public int turnRight() {

		int dataID=-1;
		
		if (isAnimationEnd) {
			dataIndex++;

			dataIndex = (dataIndex + numberOfData) % numberOfData;
			Log.d("ooo", dataIndex + "");
			for (int i = 0; i < list.size(); i++) {

				list.get(i)
						.animate()
						.x(list.get((i - 1 + numberOfData) % numberOfData)
								.getX())
						.y(list.get((i - 1 + numberOfData) % numberOfData)
								.getY())
						.scaleX(list.get((i - 1 + numberOfData) % numberOfData)
								.getScaleX())
						.scaleY(list.get((i - 1 + numberOfData) % numberOfData)
								.getScaleY()).setDuration(300)
						.setListener(animatorListener);

				nameList.get(i)
						.animate()
						.x(nameList.get((i - 1 + numberOfData) % numberOfData)
								.getX())
						.y(nameList.get((i - 1 + numberOfData) % numberOfData)
								.getY())
						.scaleX(nameList
								.get((i - 1 + numberOfData) % numberOfData)
								.getScaleX())
						.scaleY(nameList
								.get((i - 1 + numberOfData) % numberOfData)
								.getScaleY()).setDuration(300)
						.setListener(animatorListener);

			}

			if (nameList.get(dataIndex).getText().equals("")) {
				delete.setVisibility(View.INVISIBLE);
				edit.setVisibility(View.INVISIBLE);
			} else {
				delete.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				// As in `turnLeft`, only an occupied front slot returns its member id.
				dataID=dataIndex+1;
			}

			isAnimationEnd = false;
		}

		return dataID;
	}
}
