/*
 * Builds ready-made Android view animations that callers start on their own views: horizontal
 * slides of one parent width lasting 750 ms with an accelerating curve, scale pulses, a repeating
 * fade and two vertical bar moves. Each call returns a new Animation, so no state is shared
 * between calls.
 */
package com.ALVANIA.animation;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

	/**
	 * X runs from +1.0 to 0.0 of the parent width, so the view enters from one full width to the
	 * right; the other three slides differ only in these two X values.
	 */
	public static Animation inFromRightAnimation() {
		//TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue)
		Animation inFromRight = new TranslateAnimation( 
	    Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f ); 
		inFromRight.setDuration(750);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight; 
	} 

	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation( 
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f ); 
		outtoLeft.setDuration(750);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft; 
	} 

	public static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation( 
	    Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f ); 
		inFromLeft.setDuration(750);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft; 
	} 

	public static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation( 
	    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f ); 
		outtoRight.setDuration(750);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight; 
	} 
	
	/**
	 * Scales from 0.8 to 1.0 about the centre and restarts forever every 500 ms, jumping back to
	 * 0.8 at the start of each cycle.
	 */
	public static Animation toSmall() {
		Animation toSmall = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		toSmall.setRepeatCount(Animation.INFINITE);
		toSmall.setDuration(500);
		return toSmall;
	}	
	
	/**
	 * Pivot (1.0, 1.0) of the view's own size is its bottom-right corner; each 20 ms cycle grows
	 * from 0.98 to 1.0.
	 */
	public static Animation toSmallCardio() {
		Animation toSmall = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		toSmall.setRepeatCount(Animation.INFINITE);
		toSmall.setDuration(20);
		return toSmall;
	}	
	
	/**
	 * Plays once over one second; the context only serves to load the platform
	 * accelerate_decelerate interpolator.
	 */
	public static Animation toLarge(Context _mContext) {
		Animation toLarge = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		toLarge.setRepeatCount(0);		
		toLarge.setInterpolator(_mContext, android.R.interpolator.accelerate_decelerate);
		toLarge.setDuration(1000);
		return toLarge;
	}
	
	public static Animation alphaAnimation(){
		Animation anim = new AlphaAnimation(0.5f, 0.0f);
		anim.setDuration(250);
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}
	
	/**
	 * Offsets are fractions of the view's own size: X stays at startXPos while Y moves 35 view
	 * heights up, e.g. from 0 to -35; repeatCount 1 plays the move twice, two seconds in all.
	 */
	public static Animation barUp(float startXPos, float startYPos){
		Animation bar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startXPos, Animation.RELATIVE_TO_SELF, startXPos,
				Animation.RELATIVE_TO_SELF, startYPos, Animation.RELATIVE_TO_SELF, startYPos - 35);
		bar.setDuration(1000);
		bar.setRepeatCount(1);
		return bar;
	}

	/**
	 * Same as barUp but 50 view heights down, e.g. from 0 to 50.
	 */
	public static Animation barDown(float startXPos, float startYPos){
		Animation bar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startXPos, Animation.RELATIVE_TO_SELF, startXPos,
				Animation.RELATIVE_TO_SELF, startYPos, Animation.RELATIVE_TO_SELF, startYPos + 50);
		bar.setDuration(1000);
		bar.setRepeatCount(1);
		return bar;
	}	
}
