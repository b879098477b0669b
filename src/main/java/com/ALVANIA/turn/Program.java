/*
 * Builds and runs a rotating ring of twelve program cards on the parent activity's AbsoluteLayout,
 * along with a back button and a hidden overlay. initialProgram must run first. It creates the
 * views, places each card from one of three coordinate tables chosen by screen width and size, and
 * fills list in card order. Swipes caught by the touch listener call turnLeft or turnRight, which
 * shift dataIndex and animate every card into a neighbour's slot; isAnimationEnd blocks a new turn
 * until an animation ends. Tapping the card whose list index equals dataIndex stores that index in
 * DeliverData and starts the next activity.
 */
package com.ALVANIA.turn;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ALVANIA.ConstantValue;
import com.ALVANIA.MemberGuestMain;
import com.ALVANIA.ProgramChoose;
import com.ALVANIA.ProgramUserSet;
import com.ALVANIA.R;
import com.ALVANIA.SportAB;

import java.util.ArrayList;
import java.util.List;

public class Program {
    /**
     * Number of cards built, and the modulus for all index wrapping in the turn methods.
     */
    private  int numberOfData = 12;
    List<ImageView> list = new ArrayList<ImageView>();
    /**
     * Gate for turnLeft and turnRight; it is false from the start of a turn until animatorListener
     * reports an animation end.
     */
    boolean isAnimationEnd = true;
    /**
     * Index in list of the only card a tap accepts; the turn methods keep it within
     * 0..numberOfData-1. It starts at 0, the card placed in the first table slot.
     */
    public int dataIndex=0;
    /**
     * Slot positions and scales for screens whose screen_size is above 8; entry i is where card i
     * starts. Slot 0 has scale 1, so it is the front card.
     */
    public float viewX[] = {455f,190f,20f,-35f,20f,195f,450f,705f,880f,935f,885f,715f,715f};
    public float viewY[] = {280f,415f,350f,225f,100f,25f,-5f,25f,100f,225f,350f,415f,415f};
    public float scale[] = {1f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f,0.5f};
    /**
     * Tables for smaller screens: each X is the default minus 50 and each Y the default minus 70,
     * e.g. slot 0 sits at 455-50=405, 280-70=210.
     */
    public float viewX_7[] = {405f,140f,-30f,-85f,-30f,145f,400f,655f,830f,885f,835f,665f,715f};
    public float viewY_7[] = {210f,345f,280f,155f,30f,-45f,-75f,-45f,30f,155f,280f,345f,345f};
    public float scale_7[] = {0.7f,0.4f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.3f,0.4f};
    /**
     * Tables for 1920-wide screens: each X is the default times 1.5 and each Y times 1.3, e.g.
     * slot 0 sits at 455*1.5=682.5, 280*1.3=364.
     */
    public float viewX_1920[] = {682.5f,285f,30f,-52.5f,30f,292.5f,675f,1057.5f,1320f,1402.5f,1327.5f,1072.5f,1072.5f};
    public float viewY_1920[] = {364f,539.5f,454.99997f,292.5f,130f,32.5f,-6.5f,32.5f,130f,292.5f,454.99997f,539.5f,539.5f};
    public float scale_1920[] = {0.9f,0.5f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f};

    ProgramChoose father;
    AbsoluteLayout AL;
    Bundle DeliverData;

    public Program (ProgramChoose f, AbsoluteLayout al)
    {
        father = f;
        AL = al;
    }
    /**
     * D becomes the bundle handed to every activity started from here; the back and card handlers
     * attach it with putExtras, and the card handler also writes PROGRAMID into it.
     */
    public Program (ProgramChoose f, AbsoluteLayout al,Bundle D)
    {
        father = f;
        AL = al;
        DeliverData = D;
    }

    public  static final String PROGRAMID = "programID";
    /**
     * Add order sets drawing order: back button, then cards, then a full-size LinearLayout, then
     * black last, so black draws above everything else.
     */
    public void initialProgram()
    {
        ImageView back = new ImageView(father);
        // Only language values 1 and 2 set a picture; any other value leaves the back button with
        // no background.
        switch(ConstantValue.langauge)
        {
            case 1:
                back.setBackgroundResource(R.drawable.button_back);
                break;
            case 2:
                back.setBackgroundResource(R.drawable.button_back_ch);
                break;
        }


        // Back button geometry also scales by 1.5 on 1920-wide screens: 530 becomes 795, 650
        // becomes 975, and 210x90 becomes 315x135.
        if(ConstantValue.screen_width == 1920)
        {

            back.setX(795);
            back.setY(975);
            back.setLayoutParams(new ViewGroup.LayoutParams(315, 135));
        }
        else
        {

            back.setX(530);
            back.setY(650);
            back.setLayoutParams(new ViewGroup.LayoutParams(210, 90));

        }
        back.setOnClickListener(backonclicklistener);
        AL.addView(back);

        // Card i takes slot i of the chosen table, so list order matches slot order and the turn
        // methods can find neighbours by index.
        for(int i=0;i<numberOfData;i++)
        {
            ImageView v = new ImageView(father);

            // Width 1920 is checked first, so a 1920-wide screen uses its own table whatever
            // screen_size says.
            if(ConstantValue.screen_width == 1920)
            {
                v.setX(viewX_1920[i]);
                v.setY(viewY_1920[i]);
                v.setScaleX(scale_1920[i]);
                v.setScaleY(scale_1920[i]);
            }
            else if(ConstantValue.screen_size > 8)
            {


                v.setX(viewX[i]);
                v.setY(viewY[i]);

                v.setScaleX(scale[i]);
                v.setScaleY(scale[i]);
            }
            else
            {
                v.setX(viewX_7[i]);
                v.setY(viewY_7[i]);

                v.setScaleX(scale_7[i]);
                v.setScaleY(scale_7[i]);
            }
            // Each card gets both listeners; the touch listener returns false, so a tap still
            // reaches onclicklistener.
            v.setOnClickListener(onclicklistener);
            v.setOnTouchListener(mTouchlistener);
            list.add(v);
            AL.addView(v);
        }
        LinearLayout LL = new LinearLayout(father);
        LL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AL.addView(LL);
        // Card images follow list order; as with the back button, a language other than 1 or 2
        // leaves the cards without images.
        switch(ConstantValue.langauge)
        {
            case 1:
                list.get(0).setImageResource(R.drawable.program01);
                list.get(1).setImageResource(R.drawable.program02);
                list.get(2).setImageResource(R.drawable.program03);
                list.get(3).setImageResource(R.drawable.program04);
                list.get(4).setImageResource(R.drawable.program05);
                list.get(5).setImageResource(R.drawable.program06);
                list.get(6).setImageResource(R.drawable.program07);
                list.get(7).setImageResource(R.drawable.program08);
                list.get(8).setImageResource(R.drawable.program09);
                list.get(9).setImageResource(R.drawable.program10);
                list.get(10).setImageResource(R.drawable.program11);
                list.get(11).setImageResource(R.drawable.program12);
                break;
            case 2:
                list.get(0).setImageResource(R.drawable.program01_ch);
                list.get(1).setImageResource(R.drawable.program02_ch);
                list.get(2).setImageResource(R.drawable.program03_ch);
                list.get(3).setImageResource(R.drawable.program04_ch);
                list.get(4).setImageResource(R.drawable.program05_ch);
                list.get(5).setImageResource(R.drawable.program06_ch);
                list.get(6).setImageResource(R.drawable.program07_ch);
                list.get(7).setImageResource(R.drawable.program08_ch);
                list.get(8).setImageResource(R.drawable.program09_ch);
                list.get(9).setImageResource(R.drawable.program10_ch);
                list.get(10).setImageResource(R.drawable.program11_ch);
                list.get(11).setImageResource(R.drawable.program12_ch);
                break;
        }

        // The overlay is created hidden and added last, so when it is shown it draws over the
        // cards and the back button.
        black = new ImageView(father);
        black.setBackgroundResource(R.drawable.black);
        black.setVisibility(View.GONE);
        AL.addView(black);

    }
    public ImageView black;
    /**
     * Clears the views and drops the layout reference. After this, initialProgram and the turn
     * methods must not be called, because AL and black are null.
     */
    public  void destory()
    {
        list.clear();
        black = null;
        AL.destroyDrawingCache();
        AL = null;
    }

    public float touchX;
    /**
     * Acts only on down and up events; move events are just logged.
     */
    private View.OnTouchListener mTouchlistener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    Log.d("touchevent","action down");
                    // Down position in the touched card's own coordinates, compared with the
                    // release position below.
                    touchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("touchevent","action move");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("touchevent","action up");

                    Log.d("ccc",String.valueOf(event.getX())+","+String.valueOf(event.getY()));
                    Log.d("ccc",String.valueOf(v.getX())+","+String.valueOf(v.getY()));
                    Log.d("ccc",String.valueOf(v.getWidth())+","+String.valueOf(v.getHeight()));
                    // A release outside the touched view counts as a swipe
                    if(event.getX() <0  || event.getX() > v.getWidth() || event.getY() <0  || event.getY() > v.getHeight())
                    {
                        Log.d("touchevent","turn");
                        float currentX = event.getX();
                        // Direction comes from the horizontal change alone: a press at 100
                        // released at -40 gives touchX > currentX, so the ring turns left. A
                        // release at the same X, or further right, turns right. Releases inside
                        // the card trigger no turn.
                        if(touchX > currentX)
                        {
                            Log.d("touchevent","turnleft");
                            father.p.turnLeft();
                        }
                        else
                        {
                            Log.d("touchevent","turnright");
                            father.p.turnRight();
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the view's own handling, which keeps click
            // detection working.
            return  false;
        }
    };

    /**
     * Returns to MemberGuestMain carrying the same bundle, and finishes this activity.
     */
    private View.OnClickListener backonclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent backpage = new Intent(father, MemberGuestMain.class);
            backpage.putExtras(DeliverData);
            father.startActivity(backpage);
            father.finish();
        }
    };
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d("click", "CLick " + list.indexOf(v));
            // Only the card at dataIndex responds; taps on other cards do nothing. indexOf finds v
            // because each card is added to list exactly once.
            if (list.indexOf(v) == dataIndex) {
                Log.d("bbb", String.valueOf(list.indexOf(v)));
                if (dataIndex == 12) {
                    DeliverData.putInt(PROGRAMID, dataIndex);
                    Intent mainpage = new Intent(father, ProgramUserSet.class);
                    mainpage.putExtras(DeliverData);
                    father.startActivity(mainpage);
                    father.finish();
                } else {
                    // The chosen index travels to the next activity in DeliverData under
                    // PROGRAMID, and the current activity is finished.
                    DeliverData.putInt(PROGRAMID, dataIndex);
                    Intent mainpage = new Intent(father, SportAB.class);
                    mainpage.putExtras(DeliverData);
                    father.startActivity(mainpage);
                    father.finish();
                }
            }
        }
    };


    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // One listener is shared by every card animation of a turn, so the first card to
            // finish re-enables turning.
            isAnimationEnd = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Moves the selection one step back with wrap-around, and animates each card into the slot of
     * the card after it.
     */
    public void turnLeft()
    {
        if (isAnimationEnd) {
            this.dataIndex--;
            // Adding numberOfData before the modulo keeps the result non-negative: 0 - 1 = -1
            // becomes (-1 + 12) % 12 = 11.
            this.dataIndex = (this.dataIndex + this.numberOfData) % this.numberOfData;
            Log.d("ooo",String.valueOf(dataIndex));
            for (int i = 0; i < list.size(); i++) {
                // Targets are read from the other cards' current x, y and scale as the loop runs.
                // The animations begin only on a later frame, so each card moves to where its
                // neighbour stood before the turn, and card 11 wraps to card 0's place.
                list.get(i).animate().x(list.get((i + 1) % this.numberOfData).getX())
                        .y(list.get((i + 1) % this.numberOfData).getY())
                        .scaleX(list.get((i + 1) % this.numberOfData).getScaleX())
                        .scaleY(list.get((i + 1) % this.numberOfData).getScaleY())
                        .setDuration(300).setListener(this.animatorListener);
            }
            // Set after the loop, so the gate stays closed while the 300 ms animations run.
            isAnimationEnd = false;
        }
    }
    public void turnRight()
    {
        if (isAnimationEnd) {
            dataIndex++;
            // The increment wraps the other way: 11 + 1 = 12 gives 12 % 12 = 0.
            this.dataIndex = (this.dataIndex + this.numberOfData) % this.numberOfData;
            Log.d("ooo",String.valueOf(dataIndex));
            for (int i = 0; i < list.size(); i++) {
                // Mirror of turnLeft: card i moves to the place of card i-1, and card 0 wraps to
                // card 11's place because (0 - 1 + 12) % 12 = 11.
                list.get(i).animate().x(list.get((i - 1 + this.numberOfData) % this.numberOfData).getX())
                        .y(list.get((i - 1 + this.numberOfData) % this.numberOfData).getY())
                        .scaleX(list.get((i - 1 + this.numberOfData) % this.numberOfData).getScaleX())
                        .scaleY(list.get((i - 1 + this.numberOfData) % this.numberOfData).getScaleY())
                        .setDuration(300).setListener(this.animatorListener);
            }
            isAnimationEnd = false;
        }
    }
}
