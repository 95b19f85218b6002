/*
 * Shows meeting documents in a RecyclerView and downloads or opens each one from its row. The
 * constructor sets up one download manager that every row shares. bind fills a row from its
 * document, looks up any earlier task for the document's url and attaches a listener that calls
 * the holder's refresh, which maps the task's status onto the custom progress bar. A tap on that
 * bar is debounced and checks the storage permission on Android 6 and later, then goes to
 * handleStatus, which resumes, pauses, opens or starts the download. A nonzero check mode swaps
 * every row's progress bar for a checkbox drawn from the document's isSelect flag, and a tap
 * anywhere on a row goes to the OnDocumentClickListener.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.MineDatabaseActivity;
import com.lorratia.liao.conferencelive.bean.MineDatabaseBean;
import com.lorratia.liao.conferencelive.utils.PWView.CustomProgressBar;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class DocumentAdapter2 extends RecyclerView.Adapter<DocumentAdapter2.DocumentViewHolder> {

    /**
     * Any value other than 0 hides the progress bar and shows the checkbox. Change it through
     * setCheckMode so that visible rows are bound again.
     */
    int checkMode = 0; // 选择模式 0:未选择
    private Context mContext;
    protected LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list itself, so the caller and
     * getDocuments share one list. A null list gives zero rows.
     */
    private List<MineDatabaseBean.DocumentsBean> documents=new ArrayList<>();
    private int sortMode = 0;
    private String title = "";
    /**
     * One manager, fetched with the application context, serves every holder for lookup, download,
     * pause, resume and remove.
     */
    private final cn.woblog.android.downloader.callback.DownloadManager downloader;
    private OnDocumentClickListener listener;
    /**
     * Shared by all rows, so an accepted tap on one row's progress bar blocks taps on every row
     * for the next 500 ms.
     */
    private long lastClickTime = 0;
    /**
     * Replaced in each onCreateViewHolder, so these fields point at the dialog made for the most
     * recently created holder, and handleStatus in any holder uses that one.
     */
    private TwoButtonDialog dialog;
    private TextView dialogTitleView,dialogMessageView;
    /**
     * A '?' is itself non-whitespace, so find() on this pattern is true exactly when the url
     * contains a '?' anywhere.
     */
    static final Pattern QUERY_PATTERN = Pattern.compile("\\S*[?]\\S*");

    public DocumentAdapter2(Context context, ArrayList<MineDatabaseBean.DocumentsBean> documents) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.documents = documents;

        // The manager gets 4 download threads, 4 threads for each download, and connect and read
        // timeouts of 10 * 1000, that is 10000.
        cn.woblog.android.downloader.config.Config configuration = new cn.woblog.android.downloader.config.Config();

        configuration.setDownloadThread(4);

        configuration.setEachDownloadThread(4);

        configuration.setConnectTimeout(10 * 1000);

        configuration.setReadTimeout(10 * 1000);

        downloader = DownloadService.getDownloadManager(mContext.getApplicationContext(), configuration);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it, such as to isSelect,
     * show once rows are bound again.
     */
    public List<MineDatabaseBean.DocumentsBean> getDocuments(){
        return documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_my_live, parent, false);
        // A new two-button dialog is made for each holder, and its title and message views are
        // kept for handleStatus.
        dialog = new TwoButtonDialog(mContext);
        dialogTitleView = dialog.getTitleView();
        dialogMessageView = dialog.getContentView();
        return new DocumentViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return documents == null ? 0 : documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, final int position) {

        // A null entry is not passed to bind.
        if(documents.get(position)!=null){
            holder.bind(documents.get(position),position, mContext);
        }

        MineDatabaseBean.DocumentsBean file = documents.get(holder.getAdapterPosition());

        if (checkMode == 0) {
            holder.checkBox.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (file.isSelect()) {
                holder.checkBox.setImageResource(R.mipmap.ic_checked);
            } else {
                holder.checkBox.setImageResource(R.mipmap.ic_uncheck);
            }
        }

        // The listener gets the position captured at bind time together with the whole list, so it
        // can read or change any entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position, documents);
            }
        });
    }

    public void setOnDocumentClickListener(OnDocumentClickListener listener) {
        this.listener = listener;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
        // notifyDataSetChanged rebinds every visible row, so each one swaps between checkbox and
        // progress bar at once.
        notifyDataSetChanged();
    }

    public interface OnDocumentClickListener {
        void onItemClick(int position, List<MineDatabaseBean.DocumentsBean> files);
    }

    /**
     * progressBar carries no ViewInject annotation, so it is looked up by id in the constructor.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        /**
         * meeting_id and md5 come from the bound document and name the two folder levels that
         * resolveLocalPath builds.
         */
        private String meeting_id;
        @ViewInject(R.id.tv_title)
        TextView titleView;

        @ViewInject(R.id.iv_pic)
        ImageView picView;

        @ViewInject(R.id.tv_source)
        TextView sourceView;

        @ViewInject(R.id.tv_meeting_name)
        TextView meetingNameView;

        @ViewInject(R.id.check_box)
        ImageView checkBox;
        /**
         * The download task for the bound document, or null when none has been found or started.
         * Both refresh and handleStatus read it.
         */
        private cn.woblog.android.downloader.domain.DownloadInfo task;
        private WeakReference<Context> contextRef;
        private CustomProgressBar progressBar;
        private String md5;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            // xUtils fills each @ViewInject field from the view with the given id inside itemView.
            x.view().inject(this, itemView);
            progressBar = itemView.findViewById(R.id.icon_text_progressbar);
        }

        public void bind(final MineDatabaseBean.DocumentsBean document, final int position, final Context context) {
            if (document != null) {
                if (document.getMeetingDocument() != null) {
                    String type = document.getMeetingDocument().getType();
                    if (type != null) {
                        // Types are compared case-sensitively. "unknow" and any string not listed
                        // get the unknown icon, while a null type leaves the icon unchanged.
                        if (type.equals("word")) {
                            picView.setImageResource(R.drawable.word);
                        } else if (type.equals("ppt")) {
                            picView.setImageResource(R.drawable.ppt);
                        } else if (type.equals("excel")) {
                            picView.setImageResource(R.drawable.excel);
                        } else if (type.equals("pdf")) {
                            picView.setImageResource(R.drawable.pdf);
                        } else if (type.equals("unknow")) {
                            picView.setImageResource(R.drawable.unknown);
                        } else {
                            picView.setImageResource(R.drawable.unknown);
                        }
                    }
                    meeting_id = document.getMeetingDocument().getMeeting_id();
                    md5 = document.getMeetingDocument().getMd5();
                    if (document.getMeetingDocument().getSubject() != null) {
                        meetingNameView.setText(document.getMeetingDocument().getSubject());
                    }
                    if (document.getMeetingDocument().getName() != null) {
                        titleView.setText(document.getMeetingDocument().getName());
                    }
                    if (document.getMeetingDocument().getMeetingGuest().getName() != null) {
                        sourceView.setText(document.getMeetingDocument().getMeetingGuest().getName());
                    } else {
                        sourceView.setText("unknown");
                    }

                    contextRef = new WeakReference<>(context);
                    if(document.getMeetingDocument().getUrl()!=null){
                        // A task kept by the manager under the id url.hashCode() is taken up
                        // again, so a download started earlier for this url shows its progress
                        // after the row is recreated.
                        task = downloader.getDownloadById(document.getMeetingDocument().getUrl().hashCode());
                    }

                    if (task != null) {
                        // The listener reaches this holder through a SoftReference. Once that is
                        // cleared, onRefresh does nothing; otherwise it redraws the holder's
                        // progress bar.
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
                                // super runs onRefresh first, so the bar shows the completed state
                                // before the toast appears.
                                super.onDownloadSuccess();
                                ToastUtils.INSTANCE.showToast(mContext,"下载完成");
                            }
                        });
                    }
                    refresh();//更新进度
                    progressBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shouldHandleClick()) {
                                // mContext is cast to MineDatabaseActivity to ask for the
                                // permission, so on Android 6 and later the adapter must be built
                                // with that activity. A failed check only requests the permission
                                // with request code 18, and the download waits for a new tap.
                                // Before Android 6 the permission is granted at install, so
                                // handleStatus runs at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    //判断权限
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ((MineDatabaseActivity)mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},18);
                                    } else {
                                        handleStatus(document);
                                    }
                                } else {
                                    handleStatus(document);
                                }
                            }
                        }
                    });

                }
            }
        }

        /**
         * Dispatches on the raw task status: 0, 4 and 6 go to downloader.resume, 1 to 3 go to
         * downloader.pause, 5 opens the saved file or offers to fetch it again, and 7 or a missing
         * task builds and starts a new task.
         */
        private void handleStatus(final MineDatabaseBean.DocumentsBean document) {
            // Each tap acts on the task's status at that moment, and the listener's refresh then
            // redraws the bar.
            if (task != null) {
                switch (task.getStatus()) {
                    case DownloadInfo.STATUS_NONE:
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        downloader.resume(task);
                        break;
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                    case DownloadInfo.STATUS_WAIT:
                        downloader.pause(task);
                        break;
                    case DownloadInfo.STATUS_COMPLETED:
                        // A completed task with a null path does nothing on tap.
                        String path = task.getPath();
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.lastModified();
                                // The document's type picks the MIME type used to open the file.
                                openFile(file, document.getMeetingDocument().getType());
                            } else {
                                // If the file has gone, the dialog offers a retry.
                                // downloader.remove(task) runs at once, before the user answers. OK
                                // then calls handleStatus again with the same document.
                                dialogTitleView.setText("重新下载");
                                dialogMessageView.setText("文件不存在或已丢失，是否重新下载？");
                                dialog.setOnCancelClickListener(new TwoButtonDialog.CancelListener() {
                                    @Override
                                    public void onCancelClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnOkClickListener(new TwoButtonDialog.OkListener() {
                                    @Override
                                    public void onOkClick(View view) {
                                        handleStatus(document);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                downloader.remove(task);
                            }
                        }
                        break;
                    case DownloadInfo.STATUS_REMOVED:
                        Toast.makeText(mContext,"重新下载",Toast.LENGTH_SHORT).show();
                        //重新开始下载
                        String localPath = resolveLocalPath(document.getMeetingDocument().getName());
                        // A null path means the name, meeting_id or md5 would lead outside the
                        // download folder, so nothing starts.
                        if (localPath == null) {
                            break;
                        }
                        // Only the url's extension is logged; the saved file takes the document's
                        // name.
                        Log.e("OpenFile", getFileExtension(document.getMeetingDocument().getUrl()));
                        // The new task is stored in the field, so later taps and refreshes follow
                        // this download.
                        task = new cn.woblog.android.downloader.domain.DownloadInfo.Builder()
                                .setUrl(document.getMeetingDocument().getUrl())
                                .setPath(localPath)
                                .build();
                        // This listener matches the one bind attaches, except that it calls
                        // onDownloadFinished before refreshing.
                        task.setDownloadListener(new RefreshDownloadListener(new SoftReference<>(this)) {
                            @Override
                            public void onRefresh() {
                                onDownloadFinished();
                                if (getUserTag() == null || getUserTag().get() == null) {
                                    return;
                                }
                                ((DocumentViewHolder) getUserTag().get()).refresh();
                            }

                            @Override
                            public void onDownloadSuccess() {
                                super.onDownloadSuccess();
                                ToastUtils.INSTANCE.showToast(mContext,"下载完成");
                            }
                        });
                        downloader.download(task);//开始下载
                        break;
                }
            }else{
                // With no task yet, the same steps as for a removed task start a first download,
                // without the toast.
                String localPath = resolveLocalPath(document.getMeetingDocument().getName());
                if (localPath == null) {
                    return;
                }
                Log.e("OpenFile", getFileExtension(document.getMeetingDocument().getUrl()));
                task = new cn.woblog.android.downloader.domain.DownloadInfo.Builder()
                        .setUrl(document.getMeetingDocument().getUrl())
                        .setPath(localPath)
                        .build();
                task.setDownloadListener(new RefreshDownloadListener(new SoftReference<>(this)) {
                    @Override
                    public void onRefresh() {
                        onDownloadFinished();
                        if (getUserTag() == null || getUserTag().get() == null) {
                            return;
                        }
                        ((DocumentViewHolder) getUserTag().get()).refresh();
                    }

                    @Override
                    public void onDownloadSuccess() {
                        super.onDownloadSuccess();
                        ToastUtils.INSTANCE.showToast(mContext,"下载完成");
                    }
                });

                downloader.download(task);//开始下载
            }
        }

        private void onDownloadFinished() {
            if (task.getStatus() == DownloadInfo.STATUS_REMOVED) {
            }
        }

        private String resolveLocalPath(String name) {
            // The path is <external storage>/hzbdoc/documents/<meeting_id>/<md5>/<name>. A null
            // meeting_id or md5 becomes the text "null" in it.
            File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "hzbdoc/documents");
            File destDir = new File(baseDir, meeting_id + "/" + md5 + "/");
            File destFile = new File(destDir, name);
            try {
                // Canonical paths resolve "." and ".." and links. The appended separator stops a
                // sibling such as "documents2" from passing as a prefix of "documents". For
                // example, meeting_id "1", md5 "ab" and name "../x.pdf" give the file the
                // canonical path .../documents/1/x.pdf, which does not start with
                // .../documents/1/ab/, so null is returned. An IOException also gives null.
                String basePath = baseDir.getCanonicalPath() + File.separator;
                String dirPath = destDir.getCanonicalPath() + File.separator;
                if (!dirPath.startsWith(basePath) || !destFile.getCanonicalPath().startsWith(dirPath)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            // Folders are made before the path is returned so the download has a place to write.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // The returned path joins the absolute folder and the raw name with '/', not the
            // canonical form.
            return destDir.getAbsolutePath().concat("/").concat(name);
        }

        /**
         * A null task and STATUS_REMOVED both reset progress to 0 with state 101. STATUS_NONE sets
         * 101 but keeps the last progress value.
         */
        public void refresh() {
            if (task == null) {
                progressBar.setProgressValue(0);
                progressBar.setState(101);
            }else{
                switch (task.getStatus()) {
                    case DownloadInfo.STATUS_NONE:
                        progressBar.setState(101);
                        break;
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                        try {
                            // Percentage is task.getProgress() * 100.0 / task.getSize(), e.g. 3000 of 12000
                            // gives 25. With a size of 0 the double division does not throw: the
                            // int cast gives Integer.MAX_VALUE, or 0 when both values are 0.
                            progressBar.setProgressValue((int)((task.getProgress() * 100.0) / task.getSize()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar.setState(102);
                        break;
                    case DownloadInfo.STATUS_WAIT:
                        // A waiting task changes only the state and keeps whatever progress value
                        // the bar last had.
                        progressBar.setState(105);
                        break;
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        // Paused and failed tasks keep showing the percentage reached so far.
                        progressBar.setState(103);
                        try {
                            progressBar.setProgressValue((int)((task.getProgress() * 100.0) / task.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DownloadInfo.STATUS_COMPLETED:
                        try {
                            progressBar.setProgressValue(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar.setState(104);
                        if (task.getPath() != null) {
                            Uri uri = Uri.parse("file://" + task.getPath());
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }
                        break;
                    case DownloadInfo.STATUS_REMOVED:
                        progressBar.setProgressValue(0);
                        progressBar.setState(101);
                        break;
                }
            }

        }
    }

    /**
     * Only the text after the first dot of the last path segment is returned: "a.tar.gz" gives
     * "tar". A segment without a dot gives "".
     */
    private static String getFileExtension(String url) {
        Matcher matcher = QUERY_PATTERN.matcher(url);
        String[] pathParts = url.split("/");
        String fileNameWithParams = pathParts[pathParts.length - 1];
        String[] nameParts;
        if (matcher.find()) {
            String[] fileNames = fileNameWithParams.split("\\?");
            nameParts = fileNames[0].split("\\.");
        } else {
            nameParts = fileNameWithParams.split("\\.");
        }
        return nameParts.length > 1 ? nameParts[1] : "";
    }

    /**
     * 根据类型打开文档
     * @param file 文件
     * @param type 类型
     */
    private void openFile(File file,String type){
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an activity.
        // For "unknow", null or any other type, the file goes with the wildcard type, so any
        // viewer may take it. With no app to view the file, a toast says so.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // These are the same lower-case strings bind uses to choose icons.
        if ("word".equals(type)) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        } else if ("ppt".equals(type)) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        } else if ("excel".equals(type)) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else if ("pdf".equals(type)) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "*/*");
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.INSTANCE.showToast(mContext, "没有可以打开此文件的应用");
        }
    }

    // 500ms 内的重复点击不处理
    private boolean shouldHandleClick() {
        // lastClickTime starts at 0, so the first tap passes. After an accepted tap at t, a tap at
        // t + 300 is dropped and one at t + 600 passes. Dropped taps do not move lastClickTime, so
        // the window counts from the last accepted tap.
        if (System.currentTimeMillis() - lastClickTime > 500L) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }



}
