/*
 * Keeps local messages in step with the server, through one lazily created instance.
 * getOpenMessagesFromServer first removes expired rows from the MessageRepository. When the
 * session is logged in, it then posts a list request, and an OpenMessageHandler processes the
 * reply. getMessageFromServer does the same for one message's details, using a
 * MessageDetailHandler. getMessageThumbnailFromServer resolves the thumbnail's path under the
 * attachments folder on external storage, reuses a file already there or downloads it, and then
 * saves that path on the message through the repository. Credentials for each request come from
 * the SessionManager or the logged-in User.
 */
package com.ralmevex.android.domain.service.impl;

import android.content.Context;
import android.os.Environment;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.MessageDetailHandler;
import com.ralmevex.android.domain.handler.OpenMessageHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.MessageService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.FileUtils;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MessageServiceImpl implements MessageService
{
    /**
     * Static but assigned in the constructor, so it is set only once getInstance has run at least
     * once.
     */
    private static MessageRepository messageRepository;
    private static MessageServiceImpl instance;
    private static final String TAG = MessageServiceImpl.class.getSimpleName();
    /**
     * Application context captured when the class is initialised; here it is used only to read the
     * attachments folder string resource.
     */
    private static Context _context = ApplicationContext.getContext();
    /**
     * Holds the result of the most recent mkdirs attempt; it stays unchanged when the folder
     * already existed.
     */
    boolean isDirCreated;

    private UserService userService = UserServiceImpl.getInstance();
    private SessionManager session;

    /**
     * Creates the one shared instance on the first call and returns that same instance afterwards.
     */
    public static MessageServiceImpl getInstance()
    {
        if (instance == null)
        {
            instance = new MessageServiceImpl();
        }

        return instance;
    }

    private MessageServiceImpl()
    {
        // Both are created here, so once the instance exists the other methods can use them
        // directly.
        session = new SessionManager(ApplicationContext.getContext());
        messageRepository = MessageRepository.getInstance();
    }

    @Override
    public void getOpenMessagesFromServer()
    {
        // Deleting expired messages
        List<String[]> messages = messageRepository.getExpiredMessages();
        // Each row's first column is parsed as the integer id to delete; e.g. a row {"17", ...}
        // deletes message 17. A non-numeric first column throws NumberFormatException, which ends
        // the purge and skips the request below.
        if (messages != null) {
            for (String[] m : messages) {
                messageRepository.deleteById(Integer.parseInt(m[0]));
            }
        }

        if (session != null && session.isLoggedIn())
        {
            // Both values come from the session's stored user details map, under the keys "id" and
            // "password".
            final String userId = session.getUserDetails().get("id");
            final String _pas = session.getUserDetails().get("password");

            User user = new User(userId, _pas);
            Message message = new Message(user);

            // The context pairs the reply handler with the request model, the target URL and the
            // HTTP type that HttpConnector.postData uses.
            HandlerContext handlerContext = new HandlerContext(new OpenMessageHandler(), message,
                    Constants.getUrlToGetOpenMessageList(), Constants.HttpType.POST);

            HttpConnector httpConnector = new HttpConnector();

            httpConnector.postData(handlerContext);
        }

        // Cleared on every call, whether or not the session was logged in and a request was sent.
        ApplicationContext.isMessagesSync = false;
    }

    @Override
    public void getMessageFromServer(int messageId)
    {
        if (session.isLoggedIn())
        {
            final String userId = session.getUserDetails().get("id");
            final String _pas = session.getUserDetails().get("password");

            User user = new User(userId, _pas);
            Message message = new Message(user);
            // Puts the requested id into the message model so that the detail request carries it.
            message.setKeyValueForMessageDetails(messageId);

            HandlerContext handlerContext = new HandlerContext(new MessageDetailHandler(), message,
                    Constants.getUrlToGetMessageDetails(), Constants.HttpType.POST);

            HttpConnector httpConnector = new HttpConnector();

            httpConnector.postData(handlerContext);
        }
    }

    @Override
    public void getMessageThumbnailFromServer(Message message)
    {
        int AttachmentId = message.getThumbnailId();
        String AttachmentName = message.getThumbnailName();
        // Nothing happens unless a user is flagged as logged in locally.
        User user = userService.getLoggedInUser();

        if (user != null)
        {
            String state = Environment.getExternalStorageState();

            // Files are written only when external storage is mounted writable; in the read-only
            // and other states the method leaves the message unchanged.
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                String filepath = Environment.getExternalStorageDirectory().toString() + _context.getString(R.string.attachmentsFilePath);

                File file = new File(filepath);

                Log.d(TAG, "About to create directory for attachment files " + file);

                if (!file.exists())
                {
                    // mkdirs also creates any missing parent folders. A failure is only logged;
                    // the FileOutputStream below would then fail, and the catch block logs that
                    // too.
                    isDirCreated = file.mkdirs();
                    if (isDirCreated) Log.d(TAG, "Finished creating directory for attachments");
                    else Log.d(TAG, "Error in creating directory for attachments");
                }
                else
                {
                    Log.d(TAG, "Directory already exists for attachments");
                }

                try
                {
                    // The attachment name comes from the message, so it is joined onto the folder
                    // and checked below before any file is read or written.
                    String imgPath = Environment.getExternalStorageDirectory().toString() + "/"
                            + _context.getString(R.string.attachmentsFilePath) + "/" + AttachmentName;


                    Log.d(TAG, "thumbnail path :: " + imgPath);

                    file = new File(imgPath);

                    File attachmentsDir = new File(Environment.getExternalStorageDirectory().toString() + "/"
                            + _context.getString(R.string.attachmentsFilePath));
                    // Rejects names that resolve outside the folder; e.g. the name "../x.png"
                    // canonicalises to a path beside the folder, so nothing is downloaded or
                    // saved.
                    if (!isInsideDirectory(attachmentsDir, file))
                    {
                        Log.d(TAG, "Thumbnail path outside attachments directory :: " + imgPath);
                        return;
                    }

                    // An existing file counts as a complete earlier download and is reused without
                    // a network call.
                    if (file.exists())
                    {
                        message.setThumbnailPath(imgPath);
                        messageRepository.update(message);
                    }
                    else
                    {
                        // Credentials and the attachment id go in the query string; URLEncoder
                        // escapes the two text values, and the id is an int, so it needs no
                        // escaping.
                        URL url = new URL(Constants.getUrlToDownloadMessageAttachment()
                                + "?user.externalId=" + URLEncoder.encode(user.getExternalId())
                                + "&user.password=" + URLEncoder.encode(user.getPassword())
                                + "&attachmentId=" + AttachmentId);

                        HttpURLConnection urlConnection = null;
                        FileOutputStream fileOutputStream = null;
                        InputStream inputStream = null;
                        // Set only after the whole stream has been copied and both streams closed,
                        // so any exception during the copy leaves it false.
                        boolean downloaded = false;
                        try
                        {
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setDoOutput(true);

                            fileOutputStream = new FileOutputStream(file);
                            inputStream = urlConnection.getInputStream();

                            // Copies in 1024-byte chunks until read returns -1 at end of stream;
                            // each pass writes only the bytes actually read.
                            byte[] buffer = new byte[1024];
                            int bufferLength = 0;

                            while ((bufferLength = inputStream.read(buffer)) != -1)
                            {
                                fileOutputStream.write(buffer, 0, bufferLength);

                            }
                            inputStream.close();
                            fileOutputStream.close();
                            downloaded = true;
                        }
                        catch (Throwable t)
                        {
                            // Catching Throwable means even errors leave downloaded false and fall
                            // through to the cleanup below instead of escaping.
                            Log.d(TAG, "Error in downloading thumbnail image :: " + t);
                        }
                        finally
                        {
                            FileUtils.closeQuietly(inputStream);
                            FileUtils.closeQuietly(fileOutputStream);
                            // Runs whether the copy succeeded or failed, so the connection is
                            // always released.
                            if (urlConnection != null) urlConnection.disconnect();
                        }

                        if (downloaded)
                        {
                            message.setThumbnailPath(imgPath);
                            messageRepository.update(message);
                        }
                        else
                        {
                            // Removes a partial or empty file so the exists check above does not
                            // take it for a finished thumbnail next time.
                            file.delete();
                        }
                    }

                }
                catch (Exception e)
                {
                    Log.d(TAG, "Exception while downloading thumbnail :: " + e.getMessage());
                }
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                // We can only read the media
            }
            else
            {
                Log.d(TAG, "Media not mounted");
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
            }
        }
    }


    @Override
    public void saveOrUpdate(Message message) {
        messageRepository.saveOrUpdate(message);
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symlinks. Adding the
     * separator keeps a sibling such as "/sdcard/att2/a.png" from matching "/sdcard/att". Example:
     * dir "/sdcard/att" gives base "/sdcard/att/"; "/sdcard/att/a.png" passes, while
     * "/sdcard/att/../a.png" becomes "/sdcard/a.png" and fails. An IOException from
     * getCanonicalPath reaches the caller's catch block, which logs it.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
