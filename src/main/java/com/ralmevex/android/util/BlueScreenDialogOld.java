/*
 * Shows a full-screen, untitled dialog with a message and a progress bar that advances step by
 * step through wfLength items. onCreate inflates the layout and sizes the bar. incrementProgress
 * must only be called after that, because it uses the views found there. Each call animates the
 * bar forward by a fractional amount and shows a stage label, a count and a title.
 */
package com.ralmevex.android.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmevex.mobile.R;

public class BlueScreenDialogOld extends Dialog
{
	   Context mContext;
	   int wfLength;
	   String info;
	   ProgressBar pBar;
	   private final boolean DEBUG_MODE=true;
	   TextView msg,hello,welcome;
	   private ProgressBarAnimation anim;
	  private TextView progmsg;
	  float progValue=0f;
	  /**
	   * The constructor only stores its arguments, and the views exist once onCreate has run.
	   */
	  public BlueScreenDialogOld(Context mContext, int theme, String info,
			int wfLength) 
	  {
		super(mContext, theme);
		this.info=info;
		this.mContext=mContext;
		this.wfLength=wfLength;
	  }
	  
	    public void onCreate(Bundle savedInstanceState)
	    {
	         super.onCreate(savedInstanceState);
	         requestWindowFeature(Window.FEATURE_NO_TITLE);
	         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	         getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	         getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.logincustomdialoggradient));
	         setContentView(R.layout.logincustomdialog);
	         pBar = (ProgressBar) findViewById(R.id.myProgressBar1);
	         // The maximum is wfLength times 60, so wfLength 5 gives a bar of 0 to 300.
	         pBar.setMax(wfLength*3*2*10);
	         
	         msg=(TextView)findViewById(R.id.loadMessage);
	         progmsg=(TextView)findViewById(R.id.progmsg);
	         progmsg.setVisibility(View.VISIBLE);
	        welcome=(TextView)findViewById(R.id.loginwelcome);
	        hello=(TextView)findViewById(R.id.loginHello);
	        msg.setText(info);
	        
	      }
	    
	    
	    public void incrementProgress(int updateThread, float defProg, int progupdate, String appTitle)
	    {
	    	
	    	// progValue is a float so fractional steps accumulate exactly. From 10 with defProg
	    	// 2.5, the bar animates 10 to 12.5, and the next call starts at 12.5.
	    	anim = new ProgressBarAnimation(pBar, progValue, progValue+defProg);
	    	progValue+=defProg;
	    	pBar.startAnimation(anim);
	    	StringBuilder update=new StringBuilder();
	    	// Codes 0, 1 and 2 pick a stage label, and any other value leaves the text starting
	    	// with the count.
	    	if(updateThread==0) {
	    		update.append("Workflow ");
	    	}
	    	else if(updateThread==1) {
	    		update.append("Entity ");
	    	}
	    	else if(updateThread==2) {
	    		update.append("Depend ");
	    	}
	    	
	    	 // With stage 0, progupdate 3, wfLength 5 and title "Sales", the text reads "Workflow
	    	 // 3/5", a tab, then "Sales".
	    	 update.append(""+(progupdate)+"/"+wfLength).append("\t"+appTitle);
	    	progmsg.setText(update);
	      }

	    
	    public class ProgressBarAnimation extends Animation {
	    	 
	        private ProgressBar progressBar;
	        private float from;
	        private float  to;
	 
	        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
	            super();
	            this.progressBar = progressBar;
	            this.from = from;
	            this.to = to;
	        }
	 
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            super.applyTransformation(interpolatedTime, t);
	            // This is linear interpolation, and the int cast truncates. Halfway from 10 to
	            // 12.5 gives 11.25, so the bar shows 11.
	            float value = from + (to - from) * interpolatedTime;
	            progressBar.setProgress((int) value);
	        }
	 
	    }
}
