package com.ralmevex.android.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.FileUtils;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The organisation's expense policy document (a PDF kept on the server), shown page by page.
 */
public class ExpenePDFView extends AbstractActivity {

    private LinearLayout pages;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_pdf_view);
        addSupportToolbar(this, "Policy", true, false);
        pages = (LinearLayout) findViewById(R.id.pdfPages);
        message = (TextView) findViewById(R.id.pdfMessage);
        User user = UserServiceImpl.getInstance().getLoggedInUser();
        if (user == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            message.setText("The policy document can not be shown");
            return;
        }
        String url = Constants.getServerBaseURL() + "api/expense/policy/document?apiKey=" + Constants.getEncoded(user.getExternalId())
                + "&apiToken=" + Constants.getEncoded(user.getServerPassword());
        new DownloadTask().execute(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPages(File pdf) {
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                page = null;
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
            renderer = null;
            message.setVisibility(View.GONE);
        } catch (Exception e) {
            message.setText("The policy document can not be shown");
        } finally {
            if (page != null) {
                page.close();
            }
            if (renderer != null) {
                renderer.close();
            }
            FileUtils.closeQuietly(fd);
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... urls) {
            File pdf = new File(getCacheDir(), "expense_policy.pdf");
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
                out = new FileOutputStream(pdf);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                return pdf;
            } catch (Exception e) {
                return null;
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File pdf) {
            if (pdf == null) {
                message.setText("The policy document is not available");
            } else {
                showPages(pdf);
            }
        }
    }
}
