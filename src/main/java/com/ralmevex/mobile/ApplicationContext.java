/*
 * Application subclass that loads extra dex files, starts Crashlytics, SendBird and the job
 * manager at launch, and keeps a static reference to itself for code with no Context. It also
 * holds process-wide state in public static fields: an invoice being edited, its dates and
 * remarks, and flags for sync and voice. Screens can read and change these fields directly or
 * through the static getters and setters. The state lives only in memory, so it is lost when the
 * process ends.
 */
package com.ralmevex.mobile;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.sendbird.android.SendBird;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.JobsCreator;
import com.ralmevex.android.util.NotificationUtil;

import io.fabric.sdk.android.Fabric;

public class ApplicationContext extends MultiDexApplication {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Secondary dex files are loaded here, before onCreate runs.
    MultiDex.install(this);
  }

  /**
   * Set by the constructor, so getContext returns null until the application object exists.
   */
  private static ApplicationContext ctx;
  public static Invoice invoice;

  public static InvoiceItem getInvoiceItem() {
    return invoiceItem;
  }

  public static void setInvoiceItem(InvoiceItem invoiceItem) {
    ApplicationContext.invoiceItem = invoiceItem;
  }

  public static InvoiceItem invoiceItem;

  public static void setInvoice(Invoice invoice) {
    ApplicationContext.invoice = invoice;
  }

  public static Invoice getInvoice() {
    return invoice;
  }

  public static String fragmentLineItemTag;

  public static String getFragmentLineItemTag() {
    return fragmentLineItemTag;
  }

  public static void setFragmentLineItemTag(String fragmentLineItemTag) {
    ApplicationContext.fragmentLineItemTag = fragmentLineItemTag;
  }

  public static String invPresntdate;
  public static String invRemarks;


  /**
   * Sync flags start true; isAttachmentsRunning starts false.
   */
  public static boolean isActivitiesSync = true;
  public static boolean isMessagesSync = true;
  public static boolean isCallsSync = true;
  public static boolean isDataSync = true;
  public static boolean isCustomerSync = true;

  public static boolean isAttachmentsRunning = false;

  public static boolean isUpdate = true;

  public static String getInvPresntdate() {
    return invPresntdate;
  }

  public static String getInvRemarks() {
    return invRemarks;
  }

  public static void setInvRemarks(String invRemarks) {
    ApplicationContext.invRemarks = invRemarks;
  }

  public static boolean isIsVoiceEnable() {
    return isVoiceEnable;
  }

  public static void setIsVoiceEnable(boolean isVoiceEnable) {
    ApplicationContext.isVoiceEnable = isVoiceEnable;
  }

  public static boolean isVoiceEnable = false;


  public static void setInvPresntdate(String invPresntdate) {
    ApplicationContext.invPresntdate = invPresntdate;
  }

  public static String invDuedate;

  public static String getInvDuedate() {
    return invDuedate;
  }

  public static void setInvDuedate(String invDuedate) {
    ApplicationContext.invDuedate = invDuedate;
  }


  public static int getIndex() {
    return index;
  }

  public static void setIndex(int index) {
    ApplicationContext.index = index;
  }

  /**
   * Defaults to 0 until setIndex is called.
   */
  public static int index;

  public static boolean isIsFromCreateInvoice() {
    return isFromCreateInvoice;
  }

  public static void setIsFromCreateInvoice(boolean isFromCreateInvoice) {
    ApplicationContext.isFromCreateInvoice = isFromCreateInvoice;
  }

  public static boolean isFromCreateInvoice;

  public ApplicationContext() {
    ctx = this;
  }

  public static Context getContext() {
    return ctx;
  }

  @Override
  public void onCreate() {

    super.onCreate();
    Fabric.with(this, new Crashlytics());
    // ctx is already set by the constructor, so SendBird gets a non-null context.
    SendBird.init(Constants.getSendbirdAppId(), ctx);

    // The job creator is registered at startup, before any job is scheduled.
    JobManager.create(this).addJobCreator(new JobsCreator());
    // Notification channels exist only from API 26, so earlier versions skip creating one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationUtil.createNotificationChannel();
    }

  }
}
