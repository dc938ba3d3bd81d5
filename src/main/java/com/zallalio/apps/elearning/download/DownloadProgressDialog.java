/*
 * Wraps a non-cancelable AlertDialog whose custom title view shows a circular progress bar, a file
 * count, a percentage and a running megabyte total for a download. Callers construct it, call
 * show, feed updateProgress from the download loop, and finish with dismiss. updateProgress may be
 * called from any thread, because calls made off the main thread are reposted to the main looper.
 * reset clears the bar and texts but leaves the accumulated megabyte total as it is; only dismiss
 * sets that total back to zero.
 */
package com.zallalio.apps.elearning.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

public class DownloadProgressDialog {
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView countView;
    private TextView percentView;
    private TextView sizeView;
    /**
     * Running total in megabytes, summed from the per-read byte counts passed to updateProgress.
     */
    private Float downloadedMb = 0.00F;
    private AlertDialog dialog;
    private Context context;

    public DownloadProgressDialog(Context context){
        super();
        this.context = context;
        dialog = new AlertDialog.Builder(this.context).create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_alert, null);
        TextView dialogTitle = (TextView)view.findViewById(R.id.tv_Dialog_title);
        dialogTitle.setText("eLearning");
        dialogTitle.setTypeface(AppHelper.getRegularTypeface(context));
        progressBar = (ProgressBar)view.findViewById(R.id.Circular_progress);
        messageView = (TextView) view.findViewById(R.id.Msg_display);
        messageView.setText("Downloading");
        countView = (TextView) view.findViewById(R.id.tv_counts);
        messageView.setTypeface(AppHelper.getRegularTypeface(context));
        percentView = (TextView) view.findViewById(R.id.Percentage_display);
        sizeView = (TextView) view.findViewById(R.id.download_file_size_progress);
        // The whole inflated layout, including the progress widgets, is placed in the dialog's
        // title area.
        dialog.setCustomTitle(view);
        // Back press and outside touches cannot close the dialog, so it stays up until dismiss is
        // called.
        dialog.setCancelable(false);
    }

    public void reset(){
        progressBar.setProgress(0);
        countView.setText("");
        percentView.setText("0%");
        countView.setText("");
        sizeView.setText("");
    }

    /**
     * dataTransferred is the byte count of the latest read only, not a running total, because this
     * method adds it to downloadedMb itself; totalFileSize is already in megabytes.
     */
    public void updateProgress(int currentProgress, boolean isZip, int currentFile, int totalFile, long dataTransferred,
                               Float totalFileSize){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The downloaders call this on their background thread; views change on the main thread only.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // The captured arguments are replayed unchanged, so this second call runs on
                    // the main thread and takes the branch below.
                    updateProgress(currentProgress, isZip, currentFile, totalFile, dataTransferred, totalFileSize);
                }
            });
            return;
        }
        if(dialog != null){
            progressBar.setProgress(currentProgress);
            try{
                if(isZip){
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(currentFile + "/" + totalFile);
                }else{
                    countView.setVisibility(View.GONE);
                }
                // Example: a 2048-byte read adds 2048 / 1048576, about 0.00195 MB; after 512 such
                // reads the total reaches 1.00 MB.
                downloadedMb += (dataTransferred / 1048576.00f);
                sizeView.setVisibility(View.VISIBLE);
                // String.format with no locale uses the default locale, so the decimal separator
                // can be a comma; 3.14159 becomes "3.14".
                String downloadedText = String.format("%.2f", downloadedMb);
                String totalFileSizeText = String.format("%.2f", totalFileSize);
                sizeView.setText(downloadedText + "MB of " + totalFileSizeText + "MB downloaded");
                percentView.setText(String.valueOf(currentProgress) + "%");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void show(){
        this.dialog.show();
    }

    public Context getContext(){
        return this.context;
    }

    public void dismiss(){
        // Dismiss runs only when the dialog is showing and has a window; an
        // IllegalArgumentException from dismiss is ignored.
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getWindow() != null) {
                try {
                    // The total is zeroed only here, and only on this path, so the next download
                    // counts from zero once the dialog has closed.
                    downloadedMb = 0.00F;
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {}
            }
        }
    }
}
