/*
 * Downloads one complaint attachment on a background thread and records where it landed. The
 * thread first loads the MIME table, then builds a request URL from the logged-in user's encoded
 * credentials and the attachment's server id. It streams the response into an attachments
 * directory under external storage and checks that the resolved path stays inside it. It then
 * writes the file size and path onto the locally stored attachment record through the attachment
 * service. Without a logged-in user nothing is fetched, and failures inside the download are only
 * logged.
 */
package com.ralmevex.android.util;

import android.content.res.XmlResourceParser;
import android.os.Environment;

import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.MimeTypes;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

public class AttachmentDownloadUtil {
	private static final String TAG = AttachmentDownloadUtil.class.getSimpleName() ;
    private String fileName,attachmentServerId;
    private int attachmentId;
    private static UserService userService = UserServiceImpl.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    MimeTypes mMimeTypes;
    /**
     * The server id is kept as a string so it can be URL-encoded straight into the query, while
     * attachmentId stays the local record key used after the download.
     */
    public AttachmentDownloadUtil(int attachmentServerId, String fileName, int attachmentId) {
        this.fileName = fileName;
        this.attachmentServerId = Integer.toString(attachmentServerId);
        this.attachmentId = attachmentId;
    }

    public void downloadFile() {
        // The lock is held only while the thread is created and started, and the download itself
        // runs after the lock is released.
        synchronized (fileName) {
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.start();
        }
    }

    private class FileDownloader extends Thread {
        @Override
        public void run() {
        	// This runs outside the try, so a MIME parse failure ends the thread with a
        	// RuntimeException before any network work.
        	getMimeTypes();
            User user = userService.getLoggedInUser();
            if (user != null) {
                try {
                    // Each query value is URL-encoded with UTF-8 so characters such as '&' or '='
                    // in it cannot split the query string.
                    String AppLoginId = URLEncoder.encode(user.getExternalId(), "UTF-8");
                    String AppPassword = URLEncoder.encode(user.getPassword(), "UTF-8");

                    String Input = URLEncoder.encode(attachmentServerId, "UTF-8");
                    URL u = new URL(Constants.getUrlToGetCallAttachments() + "?appLoginId=" + AppLoginId
                            + "&appPassword=" + AppPassword
                            +"&attachmentId="+Input);

                    // Log without the query string, which carries the credentials
                    Log.d("Bug", "--DownloadURL--" + u.getHost() + u.getPath());
                    Log.e("Timer-Fieldez-1", "------" + u.getHost() + u.getPath());
                    URLConnection uc = u.openConnection();
                    uc.setDoOutput(true);

                    File dir = new File(Environment.getExternalStorageDirectory().toString() + ApplicationContext.getContext().getString(R.string.attachmentsFilePath));

                    // A failed mkdirs is only logged, and the later FileOutputStream then fails
                    // and is caught below.
                    if (!dir.exists()) {
                        boolean dirsCreated = dir.mkdirs();
                        if (dirsCreated)
                            Log.d(TAG, "Finished creating directory for attachments");
                        else
                            Log.d(TAG, "Error in creating directory for attachments");
                    } else {
                        Log.d(TAG, "Directory already exists for attachments");
                    }

                    File target = new File(dir + "/" + fileName);
                    // The separator is appended so a sibling such as "attachments2" cannot pass
                    // the prefix test. With dir /sdcard/att, a name "../x" resolves to /sdcard/x,
                    // fails the check, and the IOException reaches the catch below.
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid attachment file name: " + fileName);
                    }

                    FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
                    InputStream input = null;
                    // complete becomes true only after the whole stream is copied, so an
                    // interrupted download leaves no partial file behind.
                    boolean complete = false;
                    try {
                        input = uc.getInputStream();
                        // read returns -1 at end of stream, and only the bytes actually read are
                        // written from each 1024-byte chunk.
                        byte[] buffer = new byte[1024];
                        int read;

                        while ((read = input.read(buffer)) != -1)
                            fos.write(buffer, 0, read);
                        complete = true;
                    } finally {
                        // The nested finally still closes the output stream when closing the input
                        // throws.
                        try {
                            if (input != null)
                                input.close();
                        } finally {
                            fos.close();
                            if (!complete)
                                target.delete();
                        }
                    }
                    String filePath = dir + "/" + fileName;

                    if(filePath!=null)
                    {
                        File file=new File(filePath);
                        if(file.exists())
                        {
                            // size in KB
                            long Fsize=(file.length()/1024);

                            // If no local record has this id, the file stays on disk but nothing
                            // is updated.
                            ComplaintAttachment attachment = attachmentRepository.getById(attachmentId);
                            Log.d(TAG, "Updating attachment location on mobile");

                            if (attachment != null) {
                                attachment.setAttachSize(Fsize);
                                attachment.setPath(filePath);

                                attachmentService.update(attachment);
                            }
                        }
                    }
                } catch (Exception e){
                    Log.d(TAG, "Exception while downloading attachment: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Parses the R.xml.mimetypes resource into mMimeTypes each time a download runs. Checked parse
     * errors are rethrown as RuntimeException, and the resource parser is closed in every case.
     */
    private void getMimeTypes() {

        MimeTypeParser p = new MimeTypeParser();
        XmlResourceParser in = ApplicationContext.getContext().getResources()
                .getXml(R.xml.mimetypes);
        try {
            mMimeTypes = p.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

}
