/*
 * Downloads an APK from a given URL into a folder on external storage while showing a cancelable
 * horizontal progress dialog, then opens the system package installer on the saved file.
 * startDownload must be called on the UI thread of a live activity. It stores the URL and activity
 * in fields that the inner DownloadFileAsync task reads, and the dialog's Cancel button sets a
 * flag that the background loop checks after each read. The background and UI steps pass their
 * result as one of the three status strings.
 */
package com.ralmevex.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FieldEzAppDownloadUtil {
	private static final String DOWNLOAD_SUCCESS = "SUCCESS";
	private static final String DOWNLOAD_CANCELLED = "CANCELLED";
	private static final String DOWNLOAD_FAILED = "FAILED";
	private ProgressDialog progressDialog; 
	/**
	 * Set by the Cancel button on the UI thread and read by the download loop on the background
	 * thread.
	 */
	private boolean bCancelled = false;
	private String url = "";
	/**
	 * Path of the file chosen for this download. It is set before any bytes are written, so it
	 * holds a value even when the download is cancelled or fails.
	 */
	public String downloadedFilePath;
	private Activity currentActivity;

	  public void startDownload(String url, final Activity currentActivity) {
		  this.url = url;
		  this.currentActivity = currentActivity;
		  progressDialog = new ProgressDialog(currentActivity);
		  progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		  progressDialog.setMessage(currentActivity.getResources().getString(R.string.appDownloadMessage));
		  // Progress is reported as a percentage, so the bar runs from 0 to 100.
		  progressDialog.setMax(100);
		  progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	try
					{
						bCancelled = true;
						progressDialog.dismiss();
					}
					catch(Exception ex)
					{
			          
					}
			    }
			});
		  new DownloadFileAsync().execute(url);
	  }

	  private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
	      @Override
	      protected void onPreExecute() {
	    	  progressDialog.show();
	      }

	      @Override
	      protected String doInBackground(String... params) {
	        int count;
	        String folderPath = Environment.getExternalStorageDirectory()+ ApplicationContext.getContext().getString(R.string.appFilePath)+"fieldez-download/";
	        InputStream input = null;
	        OutputStream output = null;
	        
	        try {
	        	
	            URL url = new URL(FieldEzAppDownloadUtil.this.url);
	            URLConnection conexion = url.openConnection();
	            conexion.setUseCaches(false);

	            int lenghtOfFile = conexion.getContentLength();
	            input = conexion.getInputStream();

	            File destination = new File(folderPath);
	            destination.mkdirs();
	            String filePath = folderPath +"fieldez.apk";
	            int count1 = 0;
	            File newFile = new File(filePath);
	            // Picks the first unused name (fieldez.apk, then fieldez-1.apk, fieldez-2.apk and
	            // so on), so earlier downloads are never overwritten.
	            while(newFile.exists()){
	            	count1++;
	            	filePath = folderPath +"fieldez-"+count1+".apk";
	            	newFile = new File(filePath);
	            }
	            downloadedFilePath = filePath;
	            Log.d("DEBUG","Downloaded fle path ="+downloadedFilePath);
	            output = new BufferedOutputStream(new FileOutputStream(filePath));

	            byte data[] = new byte[1024];

	            long total = 0;
	            // The cancel flag is checked only after a read returns, so one more chunk of up to
	            // 1024 bytes may be read before the loop stops, and that chunk is not written.
	            while ((count = input.read(data)) != -1 && !bCancelled) {
	                total += count;
	                // getContentLength returns -1 when the server sends no length. Raising the
	                // length to the bytes received so far keeps the percentage at or below 100 and
	                // the divisor above zero. With a known length of 2048, the first 1024 bytes
	                // report 50.
	                if(lenghtOfFile < total){
	                	lenghtOfFile = (int) total;
	                }
	                publishProgress((int)(total*100/lenghtOfFile));
	                output.write(data, 0, count);
	            }

	            input.close();
	            output.flush();
	            output.close();
	            
	            if(bCancelled)
	            	return DOWNLOAD_CANCELLED;

	        } catch (Exception e) {
	        	
	        	e.printStackTrace();
	        	// Any failure, such as a malformed URL or a file that cannot be opened, ends the
	        	// task with FAILED, and no installer is started.
	        	return DOWNLOAD_FAILED;
			} finally {
				try { if (input != null) input.close(); } catch (Exception ignored) { }
				try { if (output != null) output.close(); } catch (Exception ignored) { }
			}
	        return DOWNLOAD_SUCCESS;
	      }
	      
	      @Override
	      protected void onProgressUpdate(Integer... progress) {
	         progressDialog.setProgress(progress[0]);
	      } 

	      @Override
	      protected void onPostExecute(String result) {
	        progressDialog.dismiss();
	        // Only a complete download opens the installer; cancelled and failed runs just close
	        // the dialog.
	        if(!result.equals(DOWNLOAD_SUCCESS)){
	        	return;
	        }
	        try {
	        	String path = downloadedFilePath;
	        //Open downloaded file
	        Uri uri = Uri.fromFile(new File(path));
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // This MIME type makes the view intent resolve to the package installer.
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        currentActivity.startActivity(intent);
	        currentActivity = null;
	        }
	        catch (Exception e) {
	        	
	        	
			}
	        
	      }
	  }     
}
