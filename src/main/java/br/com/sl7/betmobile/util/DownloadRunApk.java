/*
 * Downloads a file from the URL passed to execute into the app's external files directory under
 * nomeArq, reporting percent progress to a ProgressDialog and then, when ExecutarAposDownload is
 * set, opening it with the package installer. setActivity and setProgressDialog must be called
 * before execute, since every callback uses them. Any failure in the background step is stored in
 * msgErro and shown as a toast once the task finishes.
 */
package br.com.sl7.betmobile.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRunApk extends AsyncTask<String, String, String>
{
    /**
     * Empty means success; onPostExecute shows a toast only when this is not empty.
     */
    public String msgErro = "";
    public boolean ExecutarAposDownload = true;
    public String nomeArq = "update.apk";

    /**
     * Dialog id passed to showDialog and dismissDialog, so the activity must build its progress
     * dialog for this id.
     */
    public static final int progress_bar_type = 0;

    private Activity act;
    private ProgressDialog pDialog = null;

    public void setActivity(Activity activity) {
        act = activity;
    }

    public void setProgressDialog(ProgressDialog progress) {
        pDialog = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Errors from showing the dialog are ignored, so the download still runs.
            act.showDialog(progress_bar_type);
        } catch (Exception ex) {
        }
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // Only the first argument is used; further URLs are ignored.
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream to write file
            OutputStream output = new FileOutputStream(act.getExternalFilesDir(null).toString() + "/" + nomeArq);

            byte data[] = new byte[1024];

            long total = 0;

            // Progress is total bytes times 100 over the reported content length: 512000 of
            // 1024000 bytes publishes "50".
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + Math.round((double) (total * 100) / lengthOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // The install screen is opened from the background thread, after both streams are
            // closed, so the installer sees the whole file.
            if (ExecutarAposDownload) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(act.getExternalFilesDir(null).toString() + "/" + nomeArq)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(intent);
            }

        } catch (Exception e) {
            // Any exception ends the whole step, including the install launch; only its message is
            // kept for onPostExecute.
            msgErro = e.getMessage();
        }
        // The result is always null; onPostExecute reports through msgErro instead.
        return null;
    }

    /**
     * method, which publishes the updates from the above method, which progress is passed in parameters
     */
    protected void onProgressUpdate(String... progress) {
        try {
            // Progress arrives as a decimal string and is parsed back into the dialog's int value;
            // parse or dialog errors are ignored.
            long p = Long.parseLong(progress[0]);
            pDialog.setProgress((int) p);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Method called at the end of the download
     */
    @Override
    protected void onPostExecute(String f) {
        try {
            act.dismissDialog(progress_bar_type);
            if (!msgErro.isEmpty())
                messageBox.toast(act, "Erro ao baixar: " + msgErro);
        } catch (Exception ex) {
        }
    }

}
