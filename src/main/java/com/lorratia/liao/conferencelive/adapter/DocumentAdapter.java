/*
 * Lists a meeting's documents, each row with a progress control that drives downloads through one
 * download manager configured in the constructor. Each holder binds a document and looks up any
 * existing download task by the hash code of its URL. It attaches a listener that redraws the row
 * through a soft reference to the holder. A tap is debounced and needs a login and, on Android M
 * and above, storage permission; it then pauses, resumes, starts or opens the download according
 * to the task's status. Files go to hzbdoc/documents/<meeting id>/<md5>/<name> on external
 * storage, and every path is checked to stay inside the documents folder. When a download
 * succeeds, the select listener receives the document id.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.LoginActivity;
import com.lorratia.liao.conferencelive.bean.DucumentsBean_out;
import com.lorratia.liao.conferencelive.utils.PWView.CustomProgressBar;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DocumentAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the constructor's list; getItemCount treats a null list as empty.
     */
    private List<DucumentsBean_out.DocumentsBean> documents = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * One manager serves every row; handleAction pauses, resumes, downloads and removes tasks
     * through it.
     */
    private final cn.woblog.android.downloader.callback.DownloadManager downloader ;
    private Context mContext;
    private String meetingId;
    /**
     * Read and written only by shouldHandleClick.
     */
    private long lastClickTime = 0;
    /**
     * A single dialog is shared by all rows, so its cached title and message views are rewritten
     * each time a missing file triggers it.
     */
    private TwoButtonDialog dialog;
    private TextView dialogTitle;
    private TextView dialogMessage;

    /**
     * Storage permission is requested through this fragment, so the result reaches the fragment
     * and not the adapter.
     */
    private Fragment fragment;

    public DocumentAdapter(Context context, Fragment fragment, ArrayList<DucumentsBean_out.DocumentsBean> datas, String meetingId) {
        mContext = context;
        this.documents = datas;
        this.fragment = fragment;
        this.meetingId = meetingId;
        inflater = LayoutInflater.from(context);
        dialog = new TwoButtonDialog(mContext);
        dialogTitle = dialog.getTitleView();
        dialogMessage = dialog.getContentView();
        // Sets both thread options to 2; the two timeouts are given in milliseconds.
        cn.woblog.android.downloader.config.Config options = new cn.woblog.android.downloader.config.Config();
        options.setDownloadThread(2);
        options.setEachDownloadThread(2);
        options.setConnectTimeout(10000);// 连接超时时间
        options.setReadTimeout(10000);// 响应超时时间
        // The manager is created with the application context, so it holds no reference to an
        // activity.
        downloader = DownloadService.getDownloadManager(this.mContext.getApplicationContext(), options);
    }

    static final Pattern URL_QUERY_PATTERN = Pattern.compile("\\S*[?]\\S*");

    /**
     * Holds one row's views and download state; bind fills task, md5 and meeting_id, and
     * handleAction and refresh read them.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        private final CustomProgressBar progressBar;
        private final TextView titleView;
        private final TextView guestView;
        private final TextView priceView;
        private final ImageView iconView;
        /**
         * Stays null until bind finds a download for the URL or handleAction builds one;
         * handleAction replaces it when it starts a new download.
         */
        private cn.woblog.android.downloader.domain.DownloadInfo task;
        private String md5;
        private String meeting_id;

        public DocumentViewHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.icon_text_progressbar);
            titleView = itemView.findViewById(R.id.tv_document_title);
            guestView = itemView.findViewById(R.id.tv_document_guest);
            priceView = itemView.findViewById(R.id.tv_document_price);
            iconView = itemView.findViewById(R.id.iv_avatar);

        }

        /**
         * Each text field is set only when non-null, so a null field leaves the view's current
         * text in place.
         */
        public void bind(final DucumentsBean_out.DocumentsBean document, int pos, final Context mContext) {
            if (document != null) {
                if (document.getName() != null) {
                    titleView.setText(document.getName());
                }
                if (document.getPrice() != null) {
                    priceView.setText(document.getPrice());
                }
                if (document.getMeetingGuest() != null) {
                    if(document.getMeetingGuest().getName()!=null){
                        guestView.setText(document.getMeetingGuest().getName());

                    }
                }
                // The value "unknow" and any unrecognised type share the unknown icon; a null type
                // leaves the icon unchanged.
                if (document.getType() != null) {
                    String type = document.getType();
                    if (type.equals("word")) {
                        iconView.setImageResource(R.drawable.word);
                    } else if (type.equals("ppt")) {
                        iconView.setImageResource(R.drawable.ppt);
                    } else if (type.equals("excel")) {
                        iconView.setImageResource(R.drawable.excel);
                    } else if (type.equals("pdf")) {
                        iconView.setImageResource(R.drawable.pdf);
                    } else if (type.equals("unknow")) {
                        iconView.setImageResource(R.drawable.unknown);

                    } else{
                        iconView.setImageResource(R.drawable.unknown);

                    }
                }
                // Looks up a download by the URL's hashCode; with a null URL, task keeps whatever
                // value it already had.
                if (document.getUrl() != null) {
                    task = downloader.getDownloadById(document.getUrl().hashCode());
                }
                    // meeting_id and md5 name the storage folder that handleAction builds later.
                    meeting_id = document.getMeeting_id();

                    md5 = document.getMd5();

                if (task != null) {
                    // The holder is passed inside a SoftReference and read back through
                    // getUserTag, so a pending download does not keep the row alive; onRefresh
                    // does nothing once the reference is cleared.
                    task.setDownloadListener(new RefreshDownloadListener(new SoftReference<>(this)) {

                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null) {
                                return;
                            }
                            ((DocumentViewHolder) getUserTag().get()).refresh();
                        }

                        @Override
                        public void onDownloadSuccess() {
                            super.onDownloadSuccess();
                            task.getId();
                            // On success the listener receives the document's id, but only when
                            // that id is non-null.
                            if (document.getId() != null) {
                                listener.onDocumentSelected(document.getId());
                            }
                        }
                    });
                }
                // Draws the current state at once, before any download callback arrives.
                refresh();
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap inside the debounce window is dropped.
                        if (shouldHandleClick()) {
                            // A user who is not logged in is sent to LoginActivity, and no
                            // download starts.
                            if(!AppPrefs.isLoggedIn(mContext)){
                                mContext.startActivity(new Intent(mContext,LoginActivity.class));
                            }else {
                                // On M and above a missing storage permission only triggers the
                                // request; the user has to tap again after granting it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(
                                            mContext,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {

                                        // Request code 18 is the value passed back to the
                                        // fragment's permission result callback.
                                        fragment.requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                18);
                                    }else{

                                        handleAction(document, document.getId());
                                    }
                                }else{
                                    handleAction(document, document.getId());
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Dispatches on task status. 1-3 call downloader.pause, 0, 4 and 6 call downloader.resume, 7 builds
         * and submits a new task, and 5 opens the file or offers a re-download. With no task, a
         * new one is built and submitted.
         */
        private void handleAction(final DucumentsBean_out.DocumentsBean document, final String documentId) {
            if (task != null) {
                switch (task.getStatus()) {
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                    case DownloadInfo.STATUS_WAIT:
                        // A running, preparing or waiting task is paused, so a tap works as a
                        // toggle.
                        downloader.pause(task);
                        break;

                    case DownloadInfo.STATUS_NONE:
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        // None, paused and error all resume the same task, keeping its progress.
                        downloader.resume(task);
                        break;

                    case DownloadInfo.STATUS_REMOVED:
                        // Builds a new download at the same location as the branch for a missing
                        // task.
                        File file1 = new File(Environment
                                .getExternalStorageDirectory().getAbsolutePath(), "hzbdoc/documents/" + meeting_id + "/" + md5 + "/");
                        // Canonical-path check: a meeting_id such as "../x" would resolve outside
                        // hzbdoc/documents, and the tap is then ignored.
                        if (!isWithin(documentsDir(), file1)) {
                            break;
                        }
                        // The return value of mkdirs is not checked; a failure shows up later in
                        // the download itself.
                        if (!file1.exists()) {
                            file1.mkdirs();
                        }
                        // The file name is checked as well, so a name such as "../a.pdf" cannot
                        // leave the md5 folder.
                        if (document.getName() != null && isWithin(file1, new File(file1, document.getName()))) {
                            String targetPath = file1.getAbsolutePath().concat("/").concat(document.getName());
                            // The new task replaces the field, so later taps and refresh calls see
                            // it.
                            task = new cn.woblog.android.downloader.domain.DownloadInfo.Builder().setUrl(document.getUrl()).setPath(targetPath).build();
                            task.setDownloadListener(new RefreshDownloadListener(new SoftReference<>(this)) {

                                @Override
                                public void onRefresh() {
                                    if (getUserTag() == null || getUserTag().get() == null) {
                                        return;
                                    }
                                    ((DocumentViewHolder) getUserTag().get()).refresh();
                                }

                                @Override
                                public void onDownloadSuccess() {
                                    super.onDownloadSuccess();
                                    if (documentId != null) {
                                        listener.onDocumentSelected(documentId);
                                    }
                                }

                            });
                            downloader.download(task);
                        }
                        break;

                    case DownloadInfo.STATUS_COMPLETED:
                        String targetPath = task.getPath();
                        if (targetPath != null) {
                            File file = new File(targetPath);
                            // When the completed file is missing, the dialog offers a re-download
                            // and the task is removed from the manager straight after show(),
                            // before the user answers.
                            if (!file.exists()) {
                                dialogTitle.setText("重新下载");
                                dialogMessage.setText("文件不存在或已丢失，是否重新下载？");
                                dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                                    @Override
                                    public void onCancelClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                                    @Override
                                    public void onOkClick(View v) {
                                        if (document != null && documentId != null) {
                                            // OK re-enters handleAction with the same task, so
                                            // what happens next depends on the task's status after
                                            // remove(); the STATUS_REMOVED branch is the one that
                                            // builds a fresh download.
                                            handleAction(document, documentId);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                downloader.remove(task);
                            } else {
                                // An existing file is opened with a MIME type chosen from the
                                // document type.
                                openFile(file, document.getType());
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // With no task, the same folder checks and creation steps run before a first
                // download is submitted.
                File file1 = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath(), "hzbdoc/documents/" + meeting_id + "/" + md5 + "/");
                if (!isWithin(documentsDir(), file1)) {
                    return;
                }
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                if (document.getName() != null && isWithin(file1, new File(file1, document.getName()))) {
                    String targetPath = file1.getAbsolutePath().concat("/").concat(document.getName());
                    task = new cn.woblog.android.downloader.domain.DownloadInfo.Builder().setUrl(document.getUrl()).setPath(targetPath).build();
                    task.setDownloadListener(new RefreshDownloadListener(new SoftReference<>(this)) {

                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null) {
                                return;
                            }
                            ((DocumentViewHolder) getUserTag().get()).refresh();
                        }

                        @Override
                        public void onDownloadSuccess() {
                            super.onDownloadSuccess();
                            if (documentId != null) {
                                listener.onDocumentSelected(documentId);
                            }
                        }

                        @Override
                        public void onDownloadFailed(cn.woblog.android.downloader.exception.DownloadException error) {
                            // Adds nothing beyond the base class's failure handling.
                            super.onDownloadFailed(error);
                        }

                    });
                    downloader.download(task);
                }
            }

        }


        /**
         * Turns the task's status into a progress bar state code and a progress percentage; it is
         * called on bind and on each download callback.
         */
        public void refresh() {
            if (task == null) {
                progressBar.setProgressValue(0);
                // With no task, progress is reset to 0 and state 101 is shown, the same as for
                // STATUS_NONE and STATUS_REMOVED.
                progressBar.setState(101);

            } else {
                switch (task.getStatus()) {
                    case DownloadInfo.STATUS_NONE:
                        progressBar.setState(101);
                        break;
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                        try {
                            // getProgress() over getSize() as a percentage, e.g. 512 and 2048 give 25. The
                            // 100.0 makes the division floating-point. A size of 0 then yields 0
                            // or Integer.MAX_VALUE instead of throwing.
                            int progress = (int) (task.getProgress() * 100.0 / task.getSize());
                            progressBar.setProgressValue(progress);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // State 102 is set after the progress value, even if computing the
                        // percentage threw.
                        progressBar.setState(102);
                        break;
                    case DownloadInfo.STATUS_WAIT:
                        progressBar.setState(105);
                        break;
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        // Paused and error share state 103 and keep the last percentage.
                        progressBar.setState(103);
                        try {
                            int progress = (int) (task.getProgress() * 100.0 / task.getSize());
                            progressBar.setProgressValue(progress);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case DownloadInfo.STATUS_COMPLETED:
                        try {
                            int progress = (int) (task.getProgress() * 100.0 / task.getSize());
                            progressBar.setProgressValue(progress);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                        progressBar.setState(104);
                        if (task.getPath() != null) {
                            Uri data = Uri.parse("file://" + task.getPath());
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                        }
                        break;
                    case DownloadInfo.STATUS_REMOVED:
                        // A removed task resets the row to 0 progress and state 101.
                        progressBar.setProgressValue(0);
                        progressBar.setState(101);

                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Opens the file with ACTION_VIEW. Word, ppt, excel and pdf get their MIME type, and any other
     * type, null included, gets the wildcard type, so any viewer may take it. NEW_TASK allows
     * starting from a non-activity context. With no app to view the file, a toast says so.
     */
    private  void openFile(File file, String openType) {

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(Intent.ACTION_VIEW);

        if ("word".equals(openType)) {

            intent.setDataAndType(Uri.fromFile(file), "application/msword");

        } else if ("ppt".equals(openType)) {

            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");

        } else if ("excel".equals(openType)) {

            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else if ("pdf".equals(openType)) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        } else {
            intent.setDataAndType(Uri.fromFile(file), "*/*");
        }

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app accepts the intent; this happens even with the wildcard
            // type.
            ToastUtils.INSTANCE.showToast(mContext, "没有可以打开此文件的应用");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds only DocumentViewHolder.
        bindItem((DocumentViewHolder) holder, position);
    }


    public DocumentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_document, parent, false);
        DocumentViewHolder holder = new DocumentViewHolder(view);
        // Holders are never recycled, so each row keeps its own task and listener and no row's
        // callbacks refresh another row's views.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void bindItem(DocumentViewHolder holder, final int position) {
        // A null entry is skipped, and the row stays as inflated.
        if (documents.get(position) != null) {
            holder.bind(documents.get(position), position, mContext);
        }
        holder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {

        return documents == null ? 0 : documents.size();
    }

    /**
     * Called from download success callbacks with the id of the document that finished.
     */
    public interface OnDocumentSelectListener {
        void onDocumentSelected(String id);
    }

    /**
     * Set through setSelectListener; the success callbacks call it without a null check.
     */
    private OnDocumentSelectListener listener;

    public void setSelectListener(OnDocumentSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The folder that isWithin checks every storage path against.
     */
    private static File documentsDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "hzbdoc/documents");
    }

    /**
     * Canonical paths resolve "..", so "docs/a/../../x" fails. The separator suffix stops a
     * sibling such as "documents2" from matching "documents". If the paths can't be resolved, the
     * result is false.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // ignores clicks that follow the previous one within 500 ms
    private boolean shouldHandleClick() {
        // lastClickTime starts at 0, so the first tap always passes. The field belongs to the
        // adapter, so a tap on another row within 500 ms is dropped too.
        if (System.currentTimeMillis() - lastClickTime <= 500) return false;
        lastClickTime = System.currentTimeMillis();
        return true;
    }
}
