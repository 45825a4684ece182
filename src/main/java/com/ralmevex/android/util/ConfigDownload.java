/*
 * Runs a staged configuration download after login on a background HandlerThread, one stage per
 * message code: WORKFLOW, ENTITY, DEPEND, PRODUCT, then POLICY and/or CHAT depending on the
 * logged-in user's flags, then FINISHED. The workflow, entity and dependent stages post one
 * request per id in wf and spin until the static downloaded flag is set by receive(), the
 * UiHandler callback attached to each request context. Progress and final UI work are posted to a
 * main-looper handler that drives a ShowcaseDialog. stopConfig and networkError cancel by setting
 * cDownloadCancelled, clearing both handlers' queues and quitting the thread.
 */
package com.ralmevex.android.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.sendbird.android.SendBird;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.DependentListHandler;
import com.ralmevex.android.domain.handler.EntityLabelResponseHandler;
import com.ralmevex.android.domain.handler.PolicyResponseHandler;
import com.ralmevex.android.domain.handler.ProductResponseHandler;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.handler.WorkflowResponseHandler;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.SendbirdService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.SendbirdServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.LoginActivity;
import com.ralmevex.android.ui.activities.ResetPasswordActivity;
import com.ralmevex.android.ui.dialogs.ShowcaseDialog;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

/**
 * Implements UiHandler so each HandlerContext built below can carry this object, and receive() can
 * release the stage that is waiting.
 */
@SuppressLint("NewApi")
public class ConfigDownload implements UiHandler {

	/**
	 * Only the CHAT stage logs with this tag; its value is HttpConnector's simple name.
	 */
	private static final String TAG = HttpConnector.class.getSimpleName();
	
	/**
	 * Each value is both a Message.what that selects a stage in configHandler and the type passed
	 * to ShowcaseDialog.incrementProgress; they only need to be distinct.
	 */
	public static final int DEPEND = 235, WORKFLOW = 8481, ENTITY = 175353, PRODUCT = 6363,POLICY = 6364, CHAT = 372948, FINISHED = 93246;
	
	/**
	 * Read at each loop iteration and before each next stage is queued; set by stopConfig and
	 * networkError.
	 */
	public boolean cDownloadCancelled = false;
	
	/**
	 * This flag tells whether the user has logged in on the server successfully or not.
	 */
	public static boolean serverLoggedInFlag = true;
	
	/**
	 * It is a mutex variable
	 * this is the flag to know if the config is in downloading process or not
	 */
	public static boolean downloadflag = false;
	
	/**
	 * It is a mutex variable
	 * this is to know if one thread is calling and waitting for response
	 */
	public static volatile boolean downloaded = false;
	
	/**
	 * Supplies the stored credentials, which each stage re-reads, and the logged-in check and
	 * logout used in teardown.
	 */
	private SessionManager session;
	
	String serverResponse;
	Context context;
	User user;
	/**
	 * Workflow ids; its length sets how many requests each looped stage makes and is given to
	 * ShowcaseDialog.newInstance.
	 */
	int[] wf;
	String URL;
	String userExternalId, userPassword, message;
	/**
	 * Replaced in the constructor by a handler on LoginActivity.mContext's main looper; every UI
	 * update goes through it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	private static ProductRepository productRepository = ProductRepository.getInstance();
	
	private ComplaintWorkflowRepository cwr = ComplaintWorkflowRepository.getInstance();
	
	/**
	 * Gives the logged-in user whose flags pick the stages after PRODUCT and whose server login is
	 * checked in FINISHED.
	 */
	private UserService userService = UserServiceImpl.getInstance();

	/**
	 * Constructor sets this to 100/10 = 10; every progress update passes the same 10.
	 */
	int progressValue;
	/**
	 * Created in startConfig before the first stage message is sent, so posted progress updates
	 * find it set.
	 */
	ShowcaseDialog showcaseDialog;

	private HandlerThread handlerThread;
	/**
	 * Bound to handlerThread's looper, so every stage runs one after another on that thread.
	 */
	private Handler configHandler;   //using which we will perform configuration download
	
	/**
	 * Reads context, the main-thread handler and credentials from LoginActivity.mContext and the
	 * session, so a LoginActivity must already be set as mContext.
	 */
	public ConfigDownload(int[] wfarr, String URL, String message){
		this.wf = wfarr;
		this.URL = URL;
		session = new SessionManager(ApplicationContext.getContext());
		context = LoginActivity.mContext;
		userExternalId = session.getUserDetails().get("id");
		userPassword = session.getUserDetails().get("password");
		user = new User(userExternalId, userPassword);
		handler = new Handler(LoginActivity.mContext.getMainLooper());
		this.message = message;
		progressValue = (100/10);
	}
	
	
	/**
	 * Must run before stopConfig or networkError, which use handlerThread and configHandler
	 * created here.
	 */
	public void startConfig(){
		downloadflag=true;
		handlerThread = new HandlerThread("ConfigDownloadHandlerThread");
		Log.d("VIVZ", "handlerThread Starting...");
		handlerThread.start();
		// Status code recorded before any stage runs; FINISHED records a different code once a
		// logged-in user is found.
		session.setConfigDownloadStatus(963234);
		configHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg){
				if (msg.what == WORKFLOW){
					serverResponse = "";
					Log.d("VIVZ", "WorkflowDownload - Background");
					// Example: wf = {4, 9} posts two requests with workflow ids 4 then 9,
					// reporting iterations 1 and 2, then queues ENTITY.
					for (int i = 0; i < wf.length; i++) {
						if (cDownloadCancelled)
							break;
						Log.d("VIVZ", "WorkflowDownload - Loop Iteration: " + (i+1) + "/" + wf.length);
						// Cleared before posting so the wait loop below blocks until this
						// request's receive() call, not an earlier one.
						downloaded = false;
						String userExternalId, userPassword;
						userExternalId = session.getUserDetails().get("id");
						userPassword = session.getUserDetails().get("password");
						User user = new User(userExternalId, userPassword);
						String url = com.ralmevex.android.util.Constants.getUrlToGetSpecificWorkflow();
						WorkflowResponseHandler workflowResponseHandler = new WorkflowResponseHandler();
						ComplaintWorkflow complaintWorkflow = new ComplaintWorkflow(user);
						complaintWorkflow.setId(wf[i]);
						HandlerContext ctx = new HandlerContext(workflowResponseHandler, complaintWorkflow, url, Constants.HttpType.POST);
						HttpConnector hc = new HttpConnector();
						ctx.setUiHandler(ConfigDownload.this);
						// Iteration is 1-based for the dialog; status 2 shows "Posting Data".
						publishProgress(WORKFLOW, progressValue, (i+1), 2);
						HttpConnector.isWorkflow = true;
						hc.postData(ctx);
						
						
						while(!downloaded);
						
						
						// Reached only after receive() sets downloaded; status 3 shows "Data
						// Posted!!".
						publishProgress(WORKFLOW, progressValue, (i+1), 3);
						Log.d("VIVZ","WorkflowDownload - Crossed while loop");
						// networkError sets cDownloadCancelled, so the check at the top of the
						// next iteration breaks out and the next stage is not queued.
						if(LoginActivity.ERR){
							networkError();
						}
						
//						cleaning the garbage
						try {
							System.gc();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					// Chains to the next stage by message rather than calling it, so a cleared
					// queue stops the chain.
					if(!cDownloadCancelled)
						configHandler.sendEmptyMessage(ENTITY);
					
				}
				else if(msg.what == ENTITY){
					Log.d("VIVZ", "EntityDownload - Background");
					for (int i = 0; i < wf.length; i++) {
						// Unlike WORKFLOW this does not break: once logged out or cancelled, the
						// remaining iterations do nothing.
						if(session.isLoggedIn() && !cDownloadCancelled){
							Log.d("VIVZ", "EntityDownload - Loop Iteration: " + (i+1) + "/" + wf.length);
							downloaded = false;
							String userExternalId, userPassword;
							userExternalId = session.getUserDetails().get("id");
							userPassword = session.getUserDetails().get("password");
							User user = new User(userExternalId, userPassword);
							ApplicationContext.getContext();
							String url = Constants.getUrlToGetCallAttributes();
							EntityLabelResponseHandler entityLabelResponseHandler = new EntityLabelResponseHandler();
							EntityLabel entityLabel = new EntityLabel(user);
							entityLabel.setWorkflowId(wf[i]);
							HandlerContext ctx = new HandlerContext(entityLabelResponseHandler, entityLabel, url, Constants.HttpType.POST);
							HttpConnector hc = new HttpConnector();
							ctx.setUiHandler(ConfigDownload.this);
							publishProgress(ENTITY, progressValue, (i+1), 2);
							HttpConnector.isWorkflow = true;
							hc.postData(ctx);
							
							
							while(!downloaded);
							
							
							publishProgress(ENTITY, progressValue, (i+1), 3);
							Log.d("VIVZ","EntityDownload - Crossed while loop");
							if(LoginActivity.ERR){
								networkError();
							}
							
//							cleaning the garbage
							try {
								System.gc();
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						}
					}
					// Queues DEPEND only when not cancelled.
					if(!cDownloadCancelled)
						configHandler.sendEmptyMessage(DEPEND);
				}
				else if(msg.what == DEPEND){
					Log.d("VIVZ", "DependDownload - Background");
					for (int i = 0; i < wf.length; i++) {
						// Same per-iteration guard as ENTITY: logged out or cancelled makes each
						// remaining iteration a no-op.
						if(session.isLoggedIn() && !cDownloadCancelled){
							Log.d("VIVZ", "DependDownload - Loop Iteration: " + (i+1) + "/" + wf.length);
							downloaded = false;
							String userExternalId, userPassword;
							userExternalId = session.getUserDetails().get("id");
							userPassword = session.getUserDetails().get("password");
							User user = new User(userExternalId, userPassword);
							ApplicationContext.getContext();
							String url = Constants.getUrlToGetDependentList();
							DependentListHandler dependentListHandler = new DependentListHandler();
							DependentList dependentList = new DependentList(user);
							dependentList.setWorkflowId(wf[i]);
							HandlerContext ctx = new HandlerContext(dependentListHandler, dependentList, url, Constants.HttpType.POST);
							HttpConnector hc = new HttpConnector();
							ctx.setUiHandler(ConfigDownload.this);
							publishProgress(DEPEND, progressValue, (i+1), 2);
							HttpConnector.isWorkflow = true;
							hc.postData(ctx);
							
							
							while(!downloaded);
							
							
							publishProgress(DEPEND, progressValue, (i+1), 3);
							Log.d("VIVZ","DependDownload - Crossed while loop");
							if(LoginActivity.ERR){
								networkError();
							}
//							cleaning the garbage
							try {
								System.gc();
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						}
					}
					// Queues PRODUCT only when not cancelled.
					if(!cDownloadCancelled)
						configHandler.sendEmptyMessage(PRODUCT);
				}
				else if(msg.what == PRODUCT){
					// A single product request; this stage does not reset or wait on downloaded,
					// so the next stage is queued as soon as postData returns.
					Log.d("VIVZ", "ProductDownload - Background");
					String userExternalId, userPassword;
					userExternalId = session.getUserDetails().get("id");
					userPassword = session.getUserDetails().get("password");
					User user = new User(userExternalId, userPassword);
					String url = Constants.getUrlToGetProductMaster();
					Product product = new Product(user); 
			        HandlerContext ctx = new HandlerContext(new ProductResponseHandler(), product, url, Constants.HttpType.POST);
					HttpConnector hc = new HttpConnector();
					
					//Getting and storing Product Master
					HttpConnector.isWorkflow = true;
					publishProgress(PRODUCT, progressValue, 0, 2);
					hc.postData(ctx);
					
					// Expense display queues POLICY, otherwise chat queues CHAT, otherwise
					// FINISHED; once cancelled, the else branch still queues FINISHED, which
					// itself checks the flag before acting.
					if(!cDownloadCancelled && userService.getLoggedInUser().isDisplayExpense())
						configHandler.sendEmptyMessage(POLICY);
					else if(!cDownloadCancelled && userService.getLoggedInUser().isEnableChat())
						configHandler.sendEmptyMessage(CHAT);
					else
						configHandler.sendEmptyMessage(FINISHED);
				}
				else if(msg.what == POLICY){
					// Builds a Volley GET (method 0) with separate PolicyResponseHandler instances
					// as response and error listener, queues it and moves on without waiting.
					Log.d("VIVZ", "PolicyDownload - Background");
					User loggedInUser = userService.getLoggedInUser();
					String userExtId = loggedInUser.getExternalId();
					String pwd = loggedInUser.getServerPassword();
					String url = Constants.getUrlToGetExpensePolicy(userExtId, pwd);
					JsonObjectRequest httpRequest = new JsonObjectRequest(0, url, new PolicyResponseHandler(), new PolicyResponseHandler());
					VolleyQueue.getInstance().addToRequestQueue(httpRequest, null);
					
					//Getting and storing Policy
					publishProgress(POLICY, progressValue, 0, 2);
					
					// Same chat rule as after PRODUCT; FINISHED is queued even if cancelled.
					if(!cDownloadCancelled && userService.getLoggedInUser().isEnableChat())
						configHandler.sendEmptyMessage(CHAT);
					else
						configHandler.sendEmptyMessage(FINISHED);
				}
				else if(msg.what == CHAT){
					// Registers with SendBird only when the connection is not already OPEN, then
					// reports progress under the FINISHED type, iteration 1, status 3.
					Log.d(TAG, "ProductDownload - Background");
					SendbirdService sbService = SendbirdServiceImpl.getInstance();
					String userExternalId, userPassword;
					userExternalId = session.getUserDetails().get("id");
					userPassword = session.getUserDetails().get("password");
					User user = new User(userExternalId, userPassword);
					if (SendBird.getConnectionState() != SendBird.ConnectionState.OPEN)
			        	sbService.registerToSendbird(user, context);
					
					//Getting the sendbird chat details
					publishProgress(FINISHED, progressValue, 1, 3);
					
					// Unlike the branches above, nothing is queued here once cancelled.
					if(!cDownloadCancelled)
						configHandler.sendEmptyMessage(FINISHED);
				}
				else if(msg.what == FINISHED){
					handler.post(new Runnable() {
						@Override
						public void run() {
							//						till now it has been assumed that config is succesffuly downloaded
							if(!cDownloadCancelled){
								HomePageBrickActivity.isConfigSuccess = false;
								//				checking if user is still logged on server or not
								User loggedInUser = userService.getLoggedInUser();
								// With no logged-in user neither the status code nor the dialog is
								// updated.
								if (loggedInUser != null) {
									session.setConfigDownloadStatus(578254);
									// A user not logged in on the server gets the dialog dismissed
									// (exceptions ignored), serverLoggedInFlag false,
									// ResetPasswordActivity started with CLEAR_TOP and NEW_TASK,
									// and LoginActivity finished.
									if (!(loggedInUser.isServerLoggedIn())) {
										try {
											showcaseDialog.dismiss();
										} catch (Exception e) {
										}
										serverLoggedInFlag = false;
										Intent intent = new Intent(ApplicationContext.getContext(), ResetPasswordActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										((LoginActivity)LoginActivity.mContext).finish();
									} else {
										// Otherwise the dialog is told the download finished.
										serverLoggedInFlag = true;
										showcaseDialog.finishedDownload();
										Log.d("VIVZ", "Going in from 4");
									}
								}
							}
						}});
					handlerThread.quit();
				}
			}
		};
		
		//showing the custom dialog
		FragmentTransaction ft = ((LoginActivity)context).getSupportFragmentManager().beginTransaction();
		// Sized by wf.length so the dialog knows how many iterations each looped stage reports.
		showcaseDialog = ShowcaseDialog.newInstance(wf.length);
		showcaseDialog.setCancelable(false);
		ft.add(showcaseDialog, "showcaseDialog");
		// Commits allowing state loss so the dialog can be added even after LoginActivity has
		// saved its state.
		ft.commitAllowingStateLoss();
		
		//starting with workflow
		configHandler.sendEmptyMessage(WORKFLOW);
	}
	
	/**
	 * Every time one phase is done we have to update the configuration download progress.
	 * 
	 * @param type It is the type of config download
	 * @param percentageNTBD It is the amount of work being done
	 * @param iteration 0 if there is only one iteration for that data
	 * @param status It is its current status 
	 */
	private void publishProgress(final int type, final int percentageNTBD, final int iteration, final int status){
		// Runs on the main thread; status 2 maps to "Posting Data", 3 to "Data Posted!!", anything
		// else to empty text. Example: publishProgress(ENTITY, 10, 3, 2) calls
		// incrementProgress(ENTITY, 10, 3, "Posting Data").
		handler.post(new Runnable() {
			String statusStr="";
			@Override
			public void run() {
				if(status==2)
					statusStr = "Posting Data";
				else if(status==3)
					statusStr = "Data Posted!!";
				else
					statusStr = "";
				showcaseDialog.incrementProgress(type, percentageNTBD, iteration, statusStr);
			}
		});
	}
	
	
	//			--------------------    				NETWORK ERROR DIALOG		------------	------------------	------------------
	class NetworkErrorDialog extends Dialog{
		
		public NetworkErrorDialog(Context context) {
			super(context);
		}

		public NetworkErrorDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The try_again button dismisses the outer networkErrorDialog and logs out; dismissing
			// also fires the dismiss listener set in networkError, which calls logoutUser as well.
			setContentView(R.layout.network_gone);
			Button button = (Button) findViewById(R.id.try_again);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					networkErrorDialog.dismiss();
					session.logoutUser();
				}
			});
		}

	}
	/**
	 * Assigned in networkError; the try_again click handler reads this field.
	 */
	private NetworkErrorDialog networkErrorDialog;
	
	/**
	 * Called on the config thread from a stage loop; the current message still finishes, but the
	 * cancel flag ends its loop and no further stage runs.
	 */
	private void networkError() {
		Log.d("VIVZ","network error");
		cDownloadCancelled = true;
		handlerThread.quit();
		configHandler.removeCallbacksAndMessages(null);
		// Clears pending progress posts before queuing the error UI, so no stale incrementProgress
		// runs on the dismissed dialog.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				showcaseDialog.dismiss();
				networkErrorDialog = new NetworkErrorDialog(context,
						R.style.Theme_fieldez_NoActionBar_FullScreen);
				networkErrorDialog.show();
				// Cancelable is set after show, so back press cancels, and both cancel and dismiss
				// end in logoutUser.
				networkErrorDialog.setCancelable(true);
				networkErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						session.logoutUser();
					}
				});
				networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						session.logoutUser();
					}
				});
			}
		});
	}
	
	/**
	 * Same teardown as networkError without any UI; a stage already in its loop stops at its next
	 * cancellation check, and queued stage messages are removed.
	 */
	public void stopConfig(){
		Log.d("VIVZ", "STOP CONFIG DOWNLOAD");
		cDownloadCancelled = true;
		handler.removeCallbacksAndMessages(null);
		configHandler.removeCallbacksAndMessages(null);
		handlerThread.quit();
	}
	
	/**
	 * Logs out and dismisses the progress dialog; unlike networkError it leaves cDownloadCancelled
	 * and the background thread as they are.
	 */
	public void CallError(HandlerContext context) {
		session.logoutUser();
		showcaseDialog.dismiss();
	}
	
	/**
	 * Ignores the context; setting the static flag releases whichever stage is spinning, and being
	 * static it is shared by every instance.
	 */
	@Override
	public void receive(HandlerContext context) {
		downloaded = true;
	}
}
