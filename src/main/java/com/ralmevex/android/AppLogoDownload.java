package com.ralmevex.android;

import android.os.AsyncTask;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;

/**
 * Downloads the organisation's logo named in the login reply into the user's appLogoUrl bytes,
 * which CommonUtil.GetAppLogo shows; a user already stored is updated.
 */
public class AppLogoDownload extends AsyncTask<Integer, Void, byte[]> {

    private static final String TAG = AppLogoDownload.class.getSimpleName();

    private final String mobileLogoUrl;
    private final User user;

    public AppLogoDownload(String mobileLogoUrl, User user) {
        this.mobileLogoUrl = mobileLogoUrl;
        this.user = user;
    }

    @Override
    protected byte[] doInBackground(Integer... params) {
        if (mobileLogoUrl == null || mobileLogoUrl.trim().length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mobileLogoUrl.trim()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] logo = out.toByteArray();
            if (logo.length > 0) {
                user.setAppLogoUrl(logo);
                // Only the logo column: the login saves this user as logged in meanwhile, and the whole row written
                // from here could put back the fields as they stood before that save.
                UpdateBuilder<User, Integer> update = UserRepository.getInstance().getDao(User.class).updateBuilder();
                update.updateColumnValue("appLogoUrl", logo).where().idEq(user.getId());
                update.update();
                return logo;
            }
        } catch (IOException | SQLException e) {
            Log.e(TAG, "Logo download failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
