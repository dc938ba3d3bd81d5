/*
 * Lets a signed-in user pick subscribed course lessons from a checkbox tree and download them one
 * after another. On create it fetches the subscription JSON in a background task, turns its nested
 * children into tree nodes and shows them. The download menu action then queues the selected leaf
 * nodes that are still enabled. Each queued node runs a DownloadTask that fetches a zip into a
 * temp file, extracts it into a per-course directory and records it in the database, and its
 * success starts the next one. Queue state, the shared progress dialog and the error flags live in
 * activity fields read by both tasks and a local broadcast receiver.
 */
package com.zallalio.apps.elearning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.DownloadProgressDialog;
import com.zallalio.apps.elearning.download.FileDownloader;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.download.ZipExtractor;
import com.zallalio.apps.elearning.model.CourseNode;
import com.zallalio.apps.elearning.tree.IconNodeHolder;
import com.zallalio.apps.elearning.tree.ProfileNodeHolder;
import com.zallalio.apps.elearning.tree.SelectableHeaderHolder;
import com.zallalio.apps.elearning.tree.SelectableSectionHolder;
import com.zallalio.apps.elearning.tree.SelectableSubItemHolder;
import com.zallalio.apps.elearning.tree.SelectableSubjectHolder;
import com.zallalio.apps.elearning.utils.AppHelper;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.HttpJsonParser;
import com.zallalio.apps.elearning.utils.NetworkUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {
    ViewGroup container;
    android.support.v7.app.ActionBar actionBar;
    /**
     * The tree is built off the UI thread in SubscriptionTask and attached in its onPostExecute.
     * The unit, section and lesson fields are reused as loop scratch and end up holding the last
     * node built.
     */
    TreeNode rootNode = null;
    TreeNode courseNode = null;
    TreeNode  lessonNode = null;
    TreeNode  sectionNode = null;
    TreeNode  unitNode = null;
    private AndroidTreeView treeView;
    private boolean selectionModeEnabled = true;

    Bundle savedState = null;
    private boolean isBusy = false;
    /**
     * FIFO of selected leaf nodes still to download; the download action fills it and each
     * DownloadTask drains one node.
     */
    private Queue<TreeNode> pendingNodes;
    /**
     * Queue size when the batch started, kept so progress can be reported as an item index out of
     * this total.
     */
    int pendingCount=0;
    /**
     * Sum of the backup_size tags of the queued nodes, passed to every download for overall
     * progress.
     */
    Float totalSize = 0f;
    DownloadTask downloadTask;
    DownloadProgressDialog progress = null;
    TextView loadingView;
    MenuItem downloadMenuItem;
    ViewGroup errorContainer;
    TextView errorText;
    Button retryButton;
    DatabaseHelper courseStore;
    /**
     * Set by downloadCourse to the extracted root folder; onPostExecute reads it to record the
     * lesson's path.
     */
    File unzippedDir;
    File downloadDir;
    /**
     * Back navigation is ignored until this is true. It is set when loading ends in success or a
     * network failure, or when the user chooses Home Page.
     */
    boolean finishOnBack=false;
    /**
     * Written during background work and shown to the user when a download fails; cleared before
     * each download.
     */
    String errorMessage = "";
    /**
     * Pending error flags that the dismiss receiver turns into the inline error panel; each is
     * cleared after use.
     */
    boolean noInternet = false;
    boolean connectionFailed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar=getSupportActionBar();
        setContentView(R.layout.activity_download);
        container = (ViewGroup) findViewById(R.id.container);
        loadingView = (TextView) findViewById(R.id.loading);
        errorContainer = (ViewGroup) findViewById(R.id.layout_error);
        errorText=(TextView)findViewById(R.id.tv_error_heading);
        retryButton=(Button)findViewById(R.id.button_error_retry);
        styleActionBar();
        courseStore=new DatabaseHelper(this);
        savedState = savedInstanceState;
        loadSubscriptions();
        pendingNodes = new LinkedList<TreeNode>();
        // Unregistered in onDestroy, so it stays registered across pause and resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, new IntentFilter("dialog-dismissed"));
        progress=new DownloadProgressDialog(this);
        // Retry reruns the whole subscription load; the generic error branch of SubscriptionTask
        // replaces this listener with one that goes back.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSubscriptions();
            }
        });
    }
    /**
     * Handles the local dialog-dismissed broadcast. It resets the progress dialog and reveals the
     * error panel for a pending flag. No-internet is checked first, so with both flags set only it
     * is shown and the other stays pending.
     */
    private BroadcastReceiver dismissReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progress!=null) {
                progress.reset();
            }
            if (noInternet){
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.not_connected_to_internet));
                noInternet = false;
            } else if (connectionFailed) {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.connection_failed));
                connectionFailed = false;
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the background thread. Returns false when extraction yields no folder name, and a
     * download exception propagates to the caller. The temp zip is deleted in every case, so the
     * one shared file name is free for the next download.
     */
    private boolean downloadCourse(String courseId,String url){
        File tmpDir= FileUtils.getDirectory(this,"tmp");
        File zipped = new File(tmpDir.getPath()+"/"+"eLearning.zip");
        Boolean result=false;
        // Assigned before downloading so that a failed task can delete the partial directory.
        downloadDir= FileUtils.getDirectory(this,"."+"eLearning/"+courseId);
        try {
            // The current index is derived because the node was already dequeued: with 3 queued,
            // the first call passes 3 - 2 = 1 of 3 and the last passes 3 - 0 = 3 of 3.
            FileDownloader.downloadFile(progress,
                    url, zipped, tmpDir, true, pendingCount - pendingNodes.size(), pendingCount, totalSize);
            AppHelper.logDebug("Download compelted...");
            String folderName = extractZip(zipped, downloadDir);
            AppHelper.logDebug("unzip compelted...folder name : " + folderName);
            // extractZip returns null only after setting errorMessage, so the caller shows the
            // no-space message.
            if (folderName == null) {
                return false;
            }
            courseStore.insertDownloaded(courseId);
            unzippedDir = new File(downloadDir.toString() + "/" +folderName);
            result= true;
        }finally {
            zipped.delete();
        }
        return result;
    }
    private void styleActionBar(){
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.color_green_medium));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    /**
     * Dequeues one node and starts its task; does nothing on an empty queue. Without network, the
     * dialog is dismissed and the rest of the batch is dropped, with no message.
     */
    private void downloadNext(){
        if(pendingNodes.size()>0) {
            TreeNode treeNode = pendingNodes.remove();
            if(NetworkUtils.isNetworkAvailable(this)) {
                downloadTask = new DownloadTask(treeNode);
                downloadTask.execute();
            } else {
                progress.dismiss();
                clearQueue();
            }
        }
    }
    /**
     * Downloads the course of one tree node. Its id and url come from tags on the node's checkbox,
     * read in the constructor on the UI thread. On success the checkbox is checked and disabled,
     * so later selections skip it.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private boolean success;
        CheckBox checkBox ;
        String courseId;
        String courseUrl;
        public DownloadTask(TreeNode treeNode){
            checkBox = (CheckBox) treeNode.getViewHolder().getView().findViewById(R.id.node_selector);
            courseId = checkBox.getTag(R.id.course_id).toString();
            courseUrl = checkBox.getTag(R.id.course_url).toString();
        }
        @Override
        protected void onPreExecute() {
            downloadDir = null;
            progress.show();
            errorMessage = "";
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                success=downloadCourse(courseId,courseUrl);
            } catch (Exception e) {
                errorMessage = getResources().getString(R.string.txt_msg_download_fail);
                return false;
            }
            return success;
        }
        protected void onPostExecute(Boolean result) {
            if(result) {
                // The finished node is marked before the next download starts, so the two never
                // share the database or unzippedDir.
                String dir= unzippedDir.getAbsolutePath();
                courseStore.markDownloaded(dir,courseId);
                if (pendingNodes.size() > 0) {
                    downloadNext();
                } else {
                    clearQueue();
                    progress.dismiss();
                    AppHelper.showMessageDialog(DownloadActivity.this,getResources().getString(R.string.txt_msg_download_complete));
                }
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }else{
                // Any failure ends the whole batch: the remaining nodes are dropped and the
                // partial course directory is removed.
                progress.dismiss();
                clearQueue();
                AppHelper.showMessageDialog(DownloadActivity.this,errorMessage);
                if(downloadDir != null){
                    FileUtils.delete(downloadDir);
                }
                super.onPostExecute(result);
            }
        }

    }
    /**
     * Extracts into destination with a trailing separator and returns the root folder name
     * reported by the extractor. If extraction throws, it sets the no-space message and returns
     * null.
     */
    protected String extractZip(File zipped ,File destination){
        ZipExtractor zipExtractor = new ZipExtractor(zipped.getPath(),destination.getPath() + File.separator);
        try{
            zipExtractor.extract();
        }catch (Exception exception){
            errorMessage = getResources().getString(R.string.txt_msg_download_fail_no_space);
            exception.printStackTrace();
            return null;
        }
        return  zipExtractor.getRootDir();
    }

    /**
     * Fetches subscriptions for the stored user id, appended to the base URL as a userid
     * parameter. Offline, it sets the flags so the error panel appears once a dialog-dismissed
     * broadcast arrives.
     */
    private void loadSubscriptions() {
        String url = "";
        if(NetworkUtils.isNetworkAvailable(this)) {
            url = AppHelper.getSubscribedCoursesUrl() + "userid=" + AppPreferences.getUserId(this);
            new SubscriptionTask(url).execute();
        }else{
            noInternet = true;
            finishOnBack=true;
            AppHelper.showMessageDialog(this, getResources().getString(R.string.not_connected_to_internet));
        }
    }

    /**
     * Fetches and parses the subscription tree off the UI thread and reports a result code string.
     * The codes are "success", "Network Error" when no JSON comes back, "error" when Gson yields
     * null, the course's own name when it has no children, and a fixed text if parsing throws.
     */
    class SubscriptionTask extends AsyncTask<String, Integer, String> {
        private JSONObject responseJson = null;
        private String resultCode;
        String url;

        public SubscriptionTask(String url) {
            this.url = url;
        }

        protected String doInBackground(String... args) {
            HttpJsonParser jsonParser = new HttpJsonParser();
            responseJson = jsonParser.fetchJson(url);
            if (responseJson == null) {
                resultCode = "Network Error";
            } else {
                try {
                    resultCode = "success";
                    Gson gson = new Gson();
                    CourseNode course = gson.fromJson(responseJson.toString(), CourseNode.class);
                    if(course != null){
                        // Only the first child is used. Its children become folder levels drawn by
                        // the header, section and subject holders, and the fourth level becomes
                        // selectable leaf items that carry their CourseNode. Each node is added to
                        // its parent after its own children, so a node with no children still
                        // appears.
                        if (course.getChildren().size() > 0) {
                            rootNode = TreeNode.root();
                            CourseNode unit = course.getChildren().get(0);
                            courseNode = new TreeNode(new IconNodeHolder.IconNodeData(R.string.ic_keyboard_arrow_down, unit.getName())).setViewHolder(new ProfileNodeHolder(getApplicationContext()));
                            courseNode.setClickListener(new TreeNode.TreeNodeClickListener() {
                                @Override
                                public void onClick(TreeNode node, Object value) {
                                }
                            });
                            for (int u = 0; u < unit.getChildren().size(); u++) {
                                unitNode = new TreeNode(new IconNodeHolder.IconNodeData(R.string.ic_folder, unit.getChildren().get(u).getName())).setViewHolder(new SelectableHeaderHolder(getApplicationContext()));
                                for (int s = 0; s < unit.getChildren().get(u).getChildren().size(); s++) {
                                    sectionNode = new TreeNode(new IconNodeHolder.IconNodeData(R.string.ic_folder, unit.getChildren().get(u).getChildren().get(s).getName())).setViewHolder(new SelectableSectionHolder(getApplicationContext()));
                                    for (int l = 0; l < unit.getChildren().get(u).getChildren().get(s).getChildren().size(); l++) {
                                        lessonNode = new TreeNode(new IconNodeHolder.IconNodeData(R.string.ic_folder, unit.getChildren().get(u).getChildren().get(s).getChildren().get(l).getName())).setViewHolder(new SelectableSubjectHolder(getApplicationContext()));
                                        for (int n = 0; n < unit.getChildren().get(u).getChildren().get(s).getChildren().get(l).getChildren().size(); n++) {
                                            CourseNode courseLesson = unit.getChildren().get(u).getChildren().get(s).getChildren().get(l).getChildren().get(n);
                                            TreeNode nodeChild = new TreeNode(unit.getChildren().get(u).getChildren().get(s).getChildren().get(l).getChildren().get(n).getName()).setViewHolder(new SelectableSubItemHolder(getApplicationContext(), courseLesson));
                                            lessonNode.addChildren(nodeChild);
                                        }
                                        sectionNode.addChildren(lessonNode);
                                    }
                                    unitNode.addChildren(sectionNode);
                                }
                                courseNode.addChildren(unitNode);
                            }
                        }else{
                            // With no children, the name field carries the server's message, which
                            // onPostExecute shows as text.
                            resultCode = course.getName();
                        }

                    } else {
                        resultCode = "error";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    resultCode = "No subscriptions available.";
                }
            }
            return resultCode;
        }

        /**
         * On success it attaches the built tree, expands it, disables the top course row and
         * reapplies any state saved under tState. The other codes show the error panel, a dialog,
         * or a message with a Home Page button.
         */
        protected void onPostExecute(String resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode.equals("success")) {
                rootNode.addChildren(courseNode);
                treeView = new AndroidTreeView(getApplicationContext(), rootNode);
                treeView.setDefaultAnimation(true);
                container.addView(treeView.getView());
                treeView.expandAll();
                courseNode.getViewHolder().getView().setEnabled(false);
                // The menu may be created before or after this point, so visibility is set both
                // here and in onCreateOptionsMenu.
                if(downloadMenuItem != null) {
                    downloadMenuItem.setVisible(true);
                }
                finishOnBack=true;
                if (savedState != null) {
                    String state = savedState.getString("tState");
                    if (!TextUtils.isEmpty(state)) {
                        treeView.restoreState(state);
                    }
                }
                treeView.setSelectionModeEnabled(selectionModeEnabled);
            } else if (resultCode.equals("error")) {
                errorText.setText("No subscriptions available.");
                retryButton.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            } else if (resultCode.equals("Network Error")) {
                // The panel is not shown yet; the dismiss receiver shows it after the dialog
                // closes.
                connectionFailed = true;
                finishOnBack = true;
                AppHelper.showMessageDialog(DownloadActivity.this, getResources().getString(R.string.connection_failed));
            } else {
                errorText.setText(resultCode);
                retryButton.setText("Home Page");
                errorContainer.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finishOnBack = true;
                        onBackPressed();
                    }
                });
            }
            loadingView.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            errorContainer.setVisibility(View.GONE); //hiding connection error message
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Goes to HomeActivity and finishes only when finishOnBack is set. Otherwise back does
     * nothing, for example while the list is still loading.
     */
    @Override
    public void onBackPressed() {
        if(finishOnBack) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finishOnBack = false;
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        downloadMenuItem = menu.findItem(R.id.action_download);
        downloadMenuItem.setVisible(treeView != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_download:
                // Rebuilds the queue on each press, so nodes that were queued earlier but never
                // started are discarded.
                totalSize = 0F;
                clearQueue();
                List<TreeNode> list= treeView.getSelected();
                for (int i=0; i<list.size(); i++) {
                    TreeNode tn = list.get(i);
                    CheckBox checkBox = (CheckBox) tn.getViewHolder().getView().findViewById(R.id.node_selector);
                    // Only enabled boxes, meaning not yet downloaded, whose node has isLeaf() true are
                    // queued.
                    if(checkBox.isEnabled() && tn.isLeaf()){
                        // Nodes missing any of the id, url or size tags are skipped without
                        // notice. The size tag must be a Float or the cast throws.
                        if(checkBox.getTag(R.id.course_id) != null && checkBox.getTag(R.id.course_url) != null && checkBox.getTag(R.id.backup_size) != null) {
                            pendingNodes.add(tn);
                            totalSize += (Float) checkBox.getTag(R.id.backup_size);
                        }
                    }
                }
                pendingCount = pendingNodes.size();
                if( pendingCount == 0){
                    Toast.makeText(this,R.string.select_any_node_to_download,Toast.LENGTH_SHORT).show();
                }else {
                    // Offline, nothing starts and no message is shown; the queue is cleared on the
                    // next press.
                    if(NetworkUtils.isNetworkAvailable(this)) {
                        downloadNext();
                    }
                }
                return false;
            case android.R.id.home:
                onBackPressed();
                return false;
            default:
                return false;
        }
    }
    /**
     * Resets the queue and the batch count together so progress indices restart with the next
     * batch.
     */
    void clearQueue(){
        pendingNodes.clear();
        pendingCount = 0;
    }

}
