/*
 * Full-screen image viewer that takes a list of image URLs and a start index from the launching
 * Intent. It builds one ZoomImageView per URL and pages through them with a ViewPager, whose
 * adapter loads each image through the shared ImageLoader. A long press on an image that is not
 * being dragged opens a bottom dialog for saving the picture. Saving checks the storage write
 * permission on API 23 and above, downloads the URL with xUtils into a myPicture folder on
 * external storage, and broadcasts a media scan when the download succeeds. The dialogShowing flag
 * is set on long press and cleared on dismiss or resume, and it decides whether a tap closes the
 * viewer.
 */
package com.lorratia.liao.conferencelive.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.utils.ClickDebouncer;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.view.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

public class PhotoActivity extends FragmentActivity {

    /**
     * Image URLs read from the "urlList" extra; when the extra is absent this stays null and the
     * pager has no pages.
     */
    private  List<String> urls;
    /**
     * List the adapter reads from; the adapter constructor assigns it, so it refers to the same
     * list as pageItems.
     */
    List<Map<String, Object>> pageData;
    ViewPager viewPager;
    List<Map<String, Object>> pageItems;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    com.nostra13.universalimageloader.core.DisplayImageOptions  displayOptions;
    /**
     * Index of the first page shown, from the "position" extra, defaulting to 0.
     */
    private int position;

    /**
     * Static, so it is shared by all instances; it holds the target folder of the most recent
     * save.
     */
    private static File file;
    private TextView exitButton;
    private TextView saveButton;
    private View dialogView;
    private Dialog dialog;
    /**
     * True while a save dialog opened by long press is up; while true, a tap does not finish the
     * activity.
     */
    boolean dialogShowing = false;
    private ClickDebouncer clickDebouncer;
    PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Intent intent = getIntent();

        clickDebouncer = new ClickDebouncer();

        // Unchecked cast: the extra must be a serialized List of String.
        urls = (List<String>)intent.getSerializableExtra("urlList");
        position  = intent.getIntExtra("position", 0);
        // initViews reads urls and position, so both must be set before this call.
        initViews();
    }

    public void initViews(){
        viewPager = findViewById(R.id.viewPager);
        imageLoader = ImageLoader.getInstance();
        // The singleton loader is initialized with the default configuration before the adapter
        // calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showStubImage(R.drawable.live_default_bg)  //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.live_default_bg)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.live_default_bg)
                .cacheInMemory(true)   //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                .build();
        // The page data must exist before the adapter is built, because getCount reads its size.
        pageItems = buildPageData();
        adapter = new PhotoPagerAdapter(pageItems);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so that the index refers to an existing page; for example,
        // position 2 with three URLs opens the last image.
        viewPager.setCurrentItem(position);
    }


    /**
     * Pairs each URL with its own ZoomImageView under the keys "url" and "view". All views are
     * created up front, so N URLs create N views at once, and a null urls gives an empty list.
     */
    public List<Map<String, Object>> buildPageData(){
        List<Map<String, Object>> pageItems = new ArrayList<>();
        Map<String, Object> item;
        if(urls!=null){
            for (int i = 0; i < urls.size(); i++) {
                item = new HashMap<>();
                item.put("url", urls.get(i));
                item.put("view", new ZoomImageView(PhotoActivity.this));
                pageItems.add(item);
            }
        }
        return pageItems;
    }

    /**
     * 保存图片提示对话框
     */
     public void showSaveDialog(View v, final String url) {
        // Each call builds a new Dialog and a new inflated view and replaces the fields, and the
        // listeners below capture this call's url.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list,null);
        exitButton = dialogView.findViewById(R.id.exit_dialog);
        saveButton = dialogView.findViewById(R.id.savePhoto);

        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width =WindowManager.LayoutParams.MATCH_PARENT;  //宽度填充父窗体
        dialogWindow.setAttributes(lp);

        dialog.show();

         dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialog) {
                 // Clearing the flag lets a later tap close the viewer again.
                 dialogShowing = false;
             }
         });
         dialog.setOnShowListener(new DialogInterface.OnShowListener() {
             @Override
             public void onShow(DialogInterface dialog) {
             }
         });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receives the absolute path of the saved file from saveImage's success callback.
                List<String> fileList = new ArrayList<String>();
                //检查权限（6.0以上做权限判断）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //进行权限请求
                    if (ContextCompat.checkSelfPermission(PhotoActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 17 is matched in onRequestPermissionsResult. No download
                        // starts on this path, so the user has to press save again after granting.
                        ActivityCompat.requestPermissions(PhotoActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                17);

                    } else {
                        saveImage(PhotoActivity.this, url, fileList);
                    }
                } else {
                    saveImage(PhotoActivity.this, url, fileList);
                }
                // Runs in every branch, including while the permission prompt is pending.
                dialog.dismiss();
            }
        });
}

     //保存图片返回对于结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, the most recent save dialog is shown again so that save can be pressed. An
        // empty grantResults, which is what an interrupted request returns, falls into the denial
        // branch and only shows a toast.
        switch (requestCode) {
            case 17:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意权限申请，重新显示保存对话框
                    dialog.show();
                } else {
                    //权限拒绝
                    Toast.makeText(PhotoActivity.this, "禁止权限后，部分功能将不能正常使用,请在系统设置中开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //保存图片到本地
    /**
     * @param context
     * @param url 请求地址
     * @param result 获取存储的真实路径
     */
    public void saveImage(final Context context, String url, final List<String> result) {

        // The file is saved under myPicture in the external storage root, and the folder is
        // created with mkdirs if it does not exist.
        File sdcardDir = Environment.getExternalStorageDirectory();
        // The file name keeps its leading slash. For a URL ending in /img/a.jpg, fileName is
        // "/a.jpg" and dir ends in /myPicture/a.jpg.
        int i = url.lastIndexOf("/");
        // A url with no slash gives i = -1, and substring(-1) throws
        // StringIndexOutOfBoundsException.
        final String fileName = url.substring(i);
        String dir = sdcardDir + "/myPicture" + fileName;
        file = new File(sdcardDir + "/myPicture");
        if (!file.exists()) {
            file.mkdirs();
        }
        // xUtils writes the response body to dir and passes the resulting File to onSuccess.
        RequestParams request = new RequestParams(url);
        request.setSaveFilePath(dir);
        org.xutils.x.http().get(request, new org.xutils.common.Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                handleFile(result);
            }
            public void handleFile(File f) {
                result.add(f.getAbsolutePath());
                org.xutils.common.util.LogUtil.d("onSuccess：" + f.getAbsolutePath());
                ToastUtils.INSTANCE.showToast(PhotoActivity.this,"下载成功");
                Uri uri = Uri.parse("file://" + dir);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                PhotoActivity.this.sendBroadcast(scanIntent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                org.xutils.common.util.LogUtil.d("onError "  );
                // The toast uses the application context from x.app() rather than this activity.
                Toast.makeText(org.xutils.x.app(),"网络错误，下载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                org.xutils.common.util.LogUtil.d("onCancelled "  );
            }

            @Override
            public void onFinished() {
                org.xutils.common.util.LogUtil.d("onFinished "  );
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the flag whenever the activity returns to the foreground.
        dialogShowing = false;
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
    private boolean isDialogShowing(){
        return dialogShowing;
    }

    /**
     * Each page reuses the ZoomImageView stored in its map, so instantiateItem adds and
     * destroyItem removes the same object, and isViewFromObject compares by identity.
     */
    public class PhotoPagerAdapter extends PagerAdapter{

        public PhotoPagerAdapter(List<Map<String, Object>> pageData) {
            PhotoActivity.this.pageData = pageData;
        }

        @Override
        public int getCount() {
            return PhotoActivity.this.pageData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ZoomImageView imageView = (ZoomImageView)PhotoActivity.this.pageData.get(position).get("view");
            ((ViewPager) container).removeView(imageView);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final ZoomImageView imageView = (ZoomImageView)PhotoActivity.this.pageData.get(position).get("view");
            Log.e("url",""+ pageData.get(position).get("url").toString());
            // While loading, for an empty uri and on failure, the display options show
            // live_default_bg.
            imageLoader.displayImage(pageData.get(position).get("url").toString(), imageView,
                    displayOptions);
            ((ViewPager) container).addView(imageView, 0);

            // The zoom view's exit gesture closes the viewer.
            imageView.setOnExitListener(new ZoomImageView.OnExitListener() {
                @Override
                public void onExit(ZoomImageView view, float translateX, float translateY, float scale, float rotate) {
                    //退出当前activity
                    finish();
                }
            });

            imageView.setOnTapListener(new ZoomImageView.OnTapListener() {
                @Override
                public void onTap(ZoomImageView view) {
                    Log.e("tap","tap");
                    clickDebouncer.isClickAllowed();
                    // A tap closes the viewer unless a long press has opened the save dialog.
                    if (!isDialogShowing()){
                        finish();
                        dialogShowing = false;
                    }
                }
            });
            //长按弹出一个dialog保存图片
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // cancelDrag stops any drag that the press began. The dialog opens only when
                    // the view is at its resting vertical position (translationY 0), so a long
                    // press during a vertical drag does nothing.
                    imageView.cancelDrag();
                    float translationY = imageView.getTranslationY();
                    Log.e("translationY",""+translationY);
                    if (translationY==0) {
                        showSaveDialog(v, PhotoActivity.this.pageData.get(position).get("url").toString());
                        dialogShowing = true;
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });

            // Returns the view itself, which is what isViewFromObject compares against.
            return PhotoActivity.this.pageData.get(position).get("view");
        }

    }
}
