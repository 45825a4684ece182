/*
 * Sends a model's fields to a server by POST (multipart or JSON) or GET, and hands the reply body
 * to the context's response handler; it also reads a road distance from a JSON reply made of rows
 * and elements. The static syncProcessor set holds a key for each model whose request is in
 * flight. postData claims that key and then runs the request on a new thread, or on the calling
 * thread when the shared isWorkflow flag is set. callServer releases the key, shuts down its
 * client and calls the handler in its finally block, whether the request worked or not. Along the
 * way it writes outcome flags into static fields of LoginActivity and ConfigDownload, and logs the
 * user out when the body carries a session error code.
 */
package com.ralmevex.android.util;

import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.BaseModelHashCode;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.ui.activities.LoginActivity;
import com.ralmevex.mobile.ApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnector {
	/**
	 * Static, so it is shared by every connector. A postData call for a key already present is
	 * dropped without calling the response handler, unless its caller waits for the reply
	 * (isWorkflow): that one waits until the key is freed. Keys are removed in callServer's finally
	 * block.
	 */
	private static Set<BaseModelHashCode> syncProcessor = Collections.synchronizedSet(new HashSet<BaseModelHashCode>());
	private String response = null;
	/**
	 * Static, so it is shared by every connector and thread: when true, postData waits for a busy
	 * key and runs the request on the caller's thread.
	 */
	public static boolean isWorkflow;

	public HttpConnector() {
		// Resets the shared flag for all connectors, so a caller that wants the synchronous path
		// must set isWorkflow after constructing.
		isWorkflow = false;
	}

	private static final String TAG = HttpConnector.class.getSimpleName();

	public String postData(HandlerContext context) {

		BaseModel model = context.getModel();
		// Built from the model id and class simple name; this is the key held in syncProcessor
		// while the request runs.
		BaseModelHashCode hash = new BaseModelHashCode(model.getId(), model.getClass().getSimpleName());
		// The settings download waits for each reply: the same request made elsewhere (the call fetch asks for a
		// workflow that it lacks) ends first, then this one is made.
		for (boolean waits = isWorkflow; waits && syncProcessor.contains(hash); ) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		synchronized (hash) {
			// Claiming the key and testing for it happen in one call on the synchronized set; from
			// here on, callServer is responsible for removing it.
			if (syncProcessor.add(hash)) {
				try {
					ConnectorThread1 connectorThread = new ConnectorThread1(context, hash);
					// With isWorkflow set, postData returns only after the handler has run;
					// otherwise it returns at once while the new thread does the request.
					if(isWorkflow) {
						connectorThread.callServer();
					}else {
						connectorThread.start();
					}

				} catch (Exception e) {
					Log.e(TAG, "Exception " + e);
				}
			}
		}
		return response;
	}

	private class ConnectorThread1 extends Thread {
		HandlerContext context;
		BaseModelHashCode hash;

		public ConnectorThread1(HandlerContext context, BaseModelHashCode hash) {
			this.context = context;
			this.hash = hash;
		}

		@Override
		public void run() {
			callServer();
		}

		private void callServer() {
			// Starts empty, so the handler gets "" whenever the request fails or the reply has no
			// entity.
			String response = "";
			HttpClient client = new DefaultHttpClient();
			try {


				HttpResponse httpResponse = null;
				// A request type other than POST or GET leaves httpResponse null.
				switch (context.getRequestType()) {
				case POST:
					long time = System.currentTimeMillis();
					HttpPost request = new HttpPost(context.getUrl());



					MultipartEntity mpe = new MultipartEntity();
					Map<String, String> map = context.getModel().toKeyValuePair();
					if (map != null) {
						for (String key : map.keySet()) {
							// Keys named attachment or file, in any case, hold a local file path
							// and are sent as file parts; every other value goes as a UTF-8 text
							// part.
							if((key.equalsIgnoreCase("attachment")) || (key.equalsIgnoreCase("file"))){
								mpe.addPart(key, new FileBody(new File(map.get(key))));
							}else {
								try {
									mpe.addPart(key, new StringBody(map.get(key), Charset.forName("UTF-8")));
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
						}
					}

					Log.e("Complaint-attached", "-map-" + map);
					// A JSON content type sends the model's JSON string as the whole body instead
					// of the multipart fields.
					if (context.getContentType() != null && context.getContentType().equals("application/json")) {
						request.setHeader("Content-type", "application/json");
						StringEntity entity = new StringEntity(context.getModel().getJsonString(), "UTF-8");
						entity.setContentType("application/json");
						request.setEntity(entity);
						httpResponse = client.execute(request);
					} else {
						// Only the multipart path adds the app version, as the user.clientVersion
						// field.
						mpe.addPart("user.clientVersion", new StringBody(VersionUtils.getVersionNameFromBuildConfig(ApplicationContext.getContext())));
						Log.e(TAG, "PARAMS : " + map);
						request.setEntity(mpe);
						Log.d("HTTP REQUEST : ", request.getRequestLine().toString());
						Log.e("VIVZHTTP", request.getRequestLine().toString());
						httpResponse = client.execute(request);
						Log.e("Total elapsed http request/response time in milliseconds: ", "" + (System.currentTimeMillis() - time));
					}

					break;

				case GET:
					List<NameValuePair> urlParameters = new LinkedList<NameValuePair>();

					Map<String, String> params = context.getModel().toKeyValuePair();
					for (String key : params.keySet()) {
						urlParameters.add(new BasicNameValuePair(key, params.get(key)));
					}

					// The pairs are form-encoded, so a url /x with a = "1 2" becomes /x?a=1+2.
					URI uri = new URI(context.getUrl() + "?" + URLEncodedUtils.format(urlParameters, "utf-8"));

					HttpGet getRequest = new HttpGet(uri);
					Log.d("HTTP REQUEST : ", getRequest.getRequestLine().toString());
					httpResponse = client.execute(getRequest);
					break;
				}

				// Any status but 200, other 2xx codes included, counts as failure; the return
				// still runs the finally block, so the key is released and the handler gets "".
				if ((httpResponse == null) || (httpResponse.getStatusLine().getStatusCode() != 200)) {
					LoginActivity.ERR = true;
					LoginActivity.posting = false;
					ConfigDownload.downloaded = true;
					Log.d(TAG, "server response was not successful" + httpResponse.getStatusLine().getStatusCode());
					return;
				}

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream in = entity.getContent();

					response = convertStreamToString(in);
					in.close();

					// check and logout session
					SessionManager session = new SessionManager(ApplicationContext.getContext());
					// Session errors are found by a plain substring search of the body for the XML
					// tag.
					if (response.contains("<errorCode>409</errorCode>")) {
						Log.d(TAG, "Session Logged out...");

						// In the background the session is invalidated here; in the foreground a
						// logout broadcast is sent instead.
						if (!ServiceTools.isAppOnForeground()) {
							session.invalidateSession();
						} else {
							Intent localIntent = new Intent();
							localIntent.setAction("com.fieldez.mobile.ACTION_LOGOUT_MESSAGE");
							ApplicationContext.getContext().sendBroadcast(localIntent);
						}
					}else if(response.contains("<errorCode>407</errorCode>")) {
						// terminate all services,
						ServiceTools.stopServices();
						// session logout
						session.invalidateSession();
						session.logoutUser();
					}
				}

				// Reached on every 200 reply, including one that carried a session error code.
				LoginActivity.ERR = false;
				LoginActivity.posting = false;

			} catch (SSLException err) {
				LoginActivity.ERR = true;
				LoginActivity.posting = false;
				ConfigDownload.downloaded = true;
				Log.e(TAG, "SSL Exception ", err);

			} catch (IOException err) {
				LoginActivity.ERR = true;
				LoginActivity.posting = false;
				ConfigDownload.downloaded = true;
				Log.e(TAG, "Exception connecting to server: ", err);
			} catch (Throwable err) {
				LoginActivity.ERR = true;
				ConfigDownload.downloaded = true;
				Log.e(TAG, "Exception : ", err);

			} finally {
				// The key is released before the handler runs, so a handler that posts the same
				// model again is not dropped.
				syncProcessor.remove(hash);
				client.getConnectionManager().shutdown();
				context.getRh().processResponse(response,context);

			}

		}

		/**
		 * Decodes with the platform default charset and appends a newline after every line, so
		 * "a\r\nb" comes back as "a\nb\n"; on a read error the text read so far is returned.
		 */
		private String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException err) {
				ThrowableExtension.printStackTrace(err);
			} finally {
				try {
					is.close();
				} catch (IOException err) {
					Log.e(TAG, "Exception : ", err);
				}
			}
			return sb.toString();
		}

	}

	/**
	 * POSTs to the full query URL and returns kilometres taken from the first row whose elements
	 * array is non-empty, or -1 when that element's status is not OK or anything fails.
	 */
	public Double getDistanceFromGoogle(String query) {

		DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());

		HttpPost httppost = new HttpPost(query);
		httppost.setHeader("Content-type", "application/json");

		InputStream inputStream = null;
		String result = null;
		Double distance = -1d;
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
			// json is UTF-8 by default

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			result = sb.toString();

			JSONObject jObject = new JSONObject(result);
			JSONArray jRows = jObject.getJSONArray("rows");

			// Rows with no elements, or whose JSON fails to parse, are skipped and the next row is
			// tried.
			for ( int i = 0; i < jRows.length(); i++ ) {
			    try {
			       JSONArray jElement = jRows.getJSONObject(i).getJSONArray("elements");
			       if (0 < jElement.length()) {
			    	   JSONObject jElements = jElement.getJSONObject(0);
			    	   String status = (String) jElements.get("status");
			    	   if (status!=null && status.equalsIgnoreCase("OK")) {
			    		   String distanceNew = (String) jElements.getJSONObject("distance").get("text");

			    		   // Both branches drop the last two characters: "12.5 km" gives 12.5,
			    		   // while "850 m" gives "850", which is divided by 1000 to give 0.85 km.
			    		   if (distanceNew.contains("km")) {
			    			   distance = Double.parseDouble(distanceNew.substring(0, distanceNew.length()-2).trim());
			    		   } else {
			    			   distance = Double.parseDouble(distanceNew.substring(0, distanceNew.length()-2).trim())/1000;
			    		   }

			    		   // return distance from first route
			    		   return distance;
			    	   }

			    	   // first route has no valid status
			    	   return distance;
			       }
			    } catch (JSONException e) {
			       Log.e(TAG, "Error in json parsing : ", e);
			    }
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in json parsing : ", e);
		} finally {
			try {
				if
				(inputStream != null) {
					inputStream.close();
				}
			} catch (Exception err) {
				ThrowableExtension.printStackTrace(err);
			}
			httpclient.getConnectionManager().shutdown();
		}
		return distance;
	}
}
