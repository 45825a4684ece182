/*
 * Full-screen DialogFragment shown by the login flow while setup data downloads. A Handler loop
 * turns a four-page ShowcaseFragment pager every five seconds, and the caller pushes progress
 * through incrementProgress, whose bar maximum comes from the workflow length given to
 * newInstance. finishedDownload hides the progress, starts DataSynchronizer, marks
 * HomePageBrickActivity's config as successful and fades in a Continue button. Tapping it stops
 * the loop and opens HomePageBrickActivity, finishing LoginActivity, with a grow-to-full-screen
 * animation on API 21 and up. LoginActivity.mContext is read as shared state for launching and
 * finishing, and incrementProgress and finishedDownload need the views bound in onViewCreated
 * first.
 */
package com.ralmevex.android.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmevex.android.ViewPagerCustomDuration;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.LoginActivity;
import com.ralmevex.android.ui.fragments.ShowcaseFragment;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.GuiUtils;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

public class ShowcaseDialog extends DialogFragment {
	
	private ViewPagerCustomDuration vPager;
	/**
	 * Milliseconds between automatic page turns.
	 */
	private final long TIMER_AMOUNT = 5000;
	/**
	 * Kept equal to ImagePagerAdapter.getCount(); the timer wraps back to page 0 after index 3.
	 */
	private final long NUM_PAGES = 4;
	private Handler timerHandler;
	private LinearLayout doneButton;
	private View statusBarView;
	Runnable runnable; 
	/**
	 * Captured from LoginActivity's static field when the fragment is constructed.
	 */
	Context mContext = LoginActivity.mContext;
	ProgressBar pBar;
	/**
	 * Running total in progress-bar units; the bar's max is maxDenominator.
	 */
	float progressValue = 0;
	int currentPage = 0;
	private TextView progressMessage;
	private TextView warningMessage;
	private View revealView;
	private int maxDenominator;
	private TextView doneText;
	private int extendedDoneButtonHeight;
	int wfLength;
	
	/**
	 * The length travels in the arguments Bundle under "wflen", so onCreate can read it when the
	 * fragment is recreated.
	 */
	public static ShowcaseDialog newInstance(int workflowLength) { 
		Log.d("VIVZ", "new");
		Bundle args = new Bundle();
		args.putInt("wflen", workflowLength);
	
		ShowcaseDialog showcaseDialogFragment = new ShowcaseDialog();
		showcaseDialogFragment.setArguments(args);

		return showcaseDialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_fieldez_NoActionBar_FullScreen);
		if (getArguments() != null){
			this.wfLength = getArguments().getInt("wflen");
			// For example, wfLength 2 gives (6 + 7) * 10 = 130 progress units. Without arguments
			// both values stay 0.
			this.maxDenominator = (wfLength * 3 + (wfLength*3 + 1))*10;
		}
		timerHandler = new Handler();
		// Each tick advances one page, or jumps from the last page to the first, then re-posts
		// itself only while timerHandler is non-null. Nulling the handler ends the loop.
		runnable = new Runnable() {
		    public void run() {
		    	// Wrap around to the first page after the last one
		    	if (currentPage == NUM_PAGES-1) {
		    		currentPage = 0;
		            vPager.setCurrentItem(currentPage, true);
		        } else {
		            vPager.setCurrentItem(++currentPage, true);
		        }
		        if (timerHandler != null)
		        	timerHandler.postDelayed(this, TIMER_AMOUNT);
		    }
		};
		timerHandler.postDelayed(runnable, TIMER_AMOUNT);
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    Dialog dialog = getDialog();
	    if (dialog != null)
	    {
	        // Stretches the dialog window to fill the screen each time it starts.
	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    }
	}
	
	@Override
	public void onDestroy() {
		// Drops the pending tick so the runnable cannot move the pager after the fragment is
		// destroyed.
		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
			timerHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.showcasedialog, container,
				false);

		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		vPager = (ViewPagerCustomDuration) view.findViewById(R.id.showcasePager);
		vPager.setScrollDurationFactor(8);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager());
		vPager.setAdapter(adapter);
		pBar = (ProgressBar) view.findViewById(R.id.myProgressBar1);
		pBar.setMax(maxDenominator);
		progressMessage = (TextView) view.findViewById(R.id.progmsg);
		warningMessage = (TextView) view.findViewById(R.id.warningLoginmessage);
		doneButton = (LinearLayout) view.findViewById(R.id.continueButton);
		doneText = (TextView) view.findViewById(R.id.continueText);
		revealView = view.findViewById(R.id.revealView);
		statusBarView = view.findViewById(R.id.statusBarView);
		// Sizes the spacer to the status-bar height reported by GuiUtils.
		statusBarView.getLayoutParams().height = GuiUtils.getStatusBarHeight(mContext);
		// The percentage text is made visible only when the debugMode resource flag is true.
		if (mContext != null && mContext.getResources().getBoolean(R.bool.debugMode) == true) {
			progressMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Animates the bar from its shown value to the new total over 500 ms, then adds progress to
	 * the total. The label uses integer math, e.g. a total of 65 with max 130 shows "50% Loading".
	 */
	public void incrementProgress(final int step, final float progress, final int totalSteps, final String progressMsg) {
		final ObjectAnimator anim = ObjectAnimator.ofInt(pBar, "progress", (int) (progressValue+progress));
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
		progressValue = progressValue+progress;
		String percentLoadStr = 100*((int)progressValue)/maxDenominator + "";
		String progressText = percentLoadStr + "%" + " Loading";
		if (progressMessage != null)
			progressMessage.setText(progressText);
	}

	/**
	 * The Continue button becomes visible when its fade to full opacity starts, and its click
	 * handler is set here, so it only works after the download finishes.
	 */
	public void finishedDownload() {
		pBar.setVisibility(View.GONE);
		progressMessage.setVisibility(View.GONE);
		warningMessage.setVisibility(View.INVISIBLE);
		ObjectAnimator alphaChange = ObjectAnimator.ofFloat(doneButton, View.ALPHA, 1);
		alphaChange.setDuration(500);
		alphaChange.setInterpolator(new AccelerateDecelerateInterpolator());
		alphaChange.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				doneButton.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// Stops auto-paging; if the handler was already nulled, the
					// NullPointerException is caught and printed, and navigation still goes ahead.
					timerHandler.removeCallbacksAndMessages(null);
					timerHandler = null;
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Below API 21 the animation is skipped and the home page opens without the
				// "showcaseDialog" extra.
				if(Build.VERSION.SDK_INT < 21) {
					goToHomePage(false);
				} else {
					// The pivot at the bottom edge makes the vertical scale grow the button
					// upward.
					doneButton.setPivotY(doneButton.getHeight());
					AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
					final int screenHeight = GuiUtils.getScreenHeight(getContext());
					// Ratio of screen to button height, e.g. 1920 / 120 = 16, which stretches the
					// button to about the full screen.
					float scaleFactor = screenHeight/doneButton.getHeight();
					android.util.Log.d("VIVZ","screenHeight "+ screenHeight);
					final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(doneButton, View.SCALE_Y, 1, scaleFactor);
					scaleAnim.setDuration(200);
					scaleAnim.setInterpolator(interpolator);
					// While the button grows, its label lifts 12 dp and fades out within 75 ms.
					ObjectAnimator translateAnim = ObjectAnimator.ofFloat(doneText, View.TRANSLATION_Y, -ConvertMetrics.dpToPx(getContext(), 12));
					translateAnim.setDuration(75);
					translateAnim.setInterpolator(interpolator);
					ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(doneText, View.ALPHA, 0);
					alphaAnim.setDuration(75);
					alphaAnim.setInterpolator(interpolator);
					ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(doneButton, View.SCALE_Y, 1, (float)ConvertMetrics.dpToPx(getContext(), 56)/(float)screenHeight);
					android.util.Log.d("VIVZ","scaleFactor " + ConvertMetrics.dpToPx(getContext(), 56)/screenHeight);
					scaleAnim2.setDuration(400);
					scaleAnim2.setStartDelay(200);
					scaleAnim2.setInterpolator(interpolator);
					ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(doneButton, View.ALPHA, 0);
					alphaAnim2.setDuration(75);
					alphaAnim2.setInterpolator(interpolator);
					
					// When growth ends, the button keeps full-screen height, the reveal view
					// replaces the pager, and the pivot moves to the top.
					scaleAnim.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							doneButton.setMinimumHeight(screenHeight);
							revealView.setVisibility(View.VISIBLE);
							vPager.setVisibility(View.GONE);
							doneButton.setPivotY(0);
							
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
					AnimatorSet animatorSet = new AnimatorSet();
					// All three animations start together; the home page opens only when the whole
					// set has ended.
					animatorSet.play(scaleAnim).with(translateAnim).with(alphaAnim);
					animatorSet.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							goToHomePage(true);
							
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
					animatorSet.start();
				}
			}
		});
		alphaChange.start();
		// The sync service starts as soon as the download finishes, whether or not Continue is
		// tapped.
		getContext().startService(new Intent(getContext(), DataSynchronizer.class));
		HomePageBrickActivity.isConfigSuccess = true;
	}
	
	/**
	 * isSYnc is true only on the animated path, where it adds the "showcaseDialog" extra. The
	 * intent flags and the zero-duration transition suppress any animation between screens, and
	 * LoginActivity is then finished.
	 */
	private void goToHomePage(boolean isSYnc)
	{
		Intent i = new Intent(ApplicationContext.getContext(),
				HomePageBrickActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(isSYnc)
			i.putExtra("showcaseDialog", true);
		mContext.startActivity(i);
		((LoginActivity)LoginActivity.mContext).overridePendingTransition(0, 0);
		((LoginActivity)LoginActivity.mContext).finish();
	}
	
	/**
	 * Serves four pages, each a ShowcaseFragment built for its position through the child fragment
	 * manager.
	 */
	private class ImagePagerAdapter extends FragmentPagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			return ShowcaseFragment.newInstance(position);
		}
	}

	

}
