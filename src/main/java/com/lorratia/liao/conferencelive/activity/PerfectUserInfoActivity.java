/*
 * Runs the profile completion and editing screen in MVP form, with ProfilePresenter doing the
 * network work and this activity acting as its PerfectUserView. initParams inflates and injects
 * the views, initToolbar picks REGISTER or MINE mode from the "TYE" extra, initData wires the
 * listeners, and initListeners asks the presenter for the current user so that showUserInfo can
 * prefill the form. An avatar goes from a permission check to a gallery or camera request, then to
 * a system crop, then to a circle bitmap saved as a file. Commit either uploads that file and
 * submits the profile from showCommitFile, or submits directly with an existing avatar URL.
 * showPerfectUser then closes the tracked activities and broadcasts a user refresh.
 */
package com.lorratia.liao.conferencelive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.bean.CommitFileBean;
import com.lorratia.liao.conferencelive.bean.PerfectUserBean;
import com.lorratia.liao.conferencelive.bean.UserDataInfo;
import com.lorratia.liao.conferencelive.presenter.ProfilePresenter;
import com.lorratia.liao.conferencelive.view.PerfectUserView;
import com.lorratia.liao.conferencelive.utils.BitmapUtils;
import com.lorratia.liao.conferencelive.utils.BottomPickerDialog;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.ButtonStateUtils;
import com.lorratia.liao.conferencelive.utils.CircleBorderImage;
import com.lorratia.liao.conferencelive.utils.ImagePickDialog;
import com.lorratia.liao.conferencelive.utils.InputUtils;
import com.lorratia.liao.conferencelive.utils.KeyboardAdjuster;
import com.lorratia.liao.framelibrary.mvp.BasePresenter;
import com.lorratia.liao.framelibrary.mvp.MvpView;
import com.lorratia.liao.framelibrary.utils.ActivityCollector;
import com.lorratia.liao.framelibrary.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PerfectUserInfoActivity extends BaseMvpActivity implements PerfectUserView {
    @ViewInject(R.id.back)
    private View backButton;
    @ViewInject(R.id.back_text)
    private TextView backText;
    @ViewInject(R.id.m_title)
    private TextView titleText;
    @ViewInject(R.id.m_right_tv)
    private TextView rightText;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    /**
     * Holds the mode, read once in initToolbar and switched on again at commit and in
     * showPerfectUser; any value other than REGISTER or MINE matches no case, so commit and the
     * final step do nothing.
     */
    private String type;
    @ViewInject(R.id.take_picture)
    private CircleBorderImage avatarView;
    @ViewInject(R.id.commit)
    private View commitButton;
    @ViewInject(R.id.common_user_name)
    private EditText nameInput;
    @ViewInject(R.id.position)
    private EditText positionInput;
    /**
     * These three flags mirror whether name, position and city are non-empty. All three go to
     * ButtonStateUtils whenever any one field changes.
     */
    private boolean nameFilled = false;
    private boolean positionFilled = false;
    private boolean cityFilled = false;
    @ViewInject(R.id.common_clear_user_name)
    private ImageView clearNameButton;
    @ViewInject(R.id.clear_position_text)
    private ImageView clearPositionButton;
    private KeyboardAdjuster keyboardAdjuster;
    /**
     * Static, so it is shared by every instance. It holds the camera output file and is then
     * replaced by the URI sent to crop; toCircleBitmap receives it later.
     */
    protected static Uri imageUri;
    /**
     * Set only by saveAvatar. Non-null means a new avatar was cropped, and commit uploads it.
     */
    private File file;
    /**
     * Existing server avatar, taken from the "ImageUrl" extra in MINE mode or from showUserInfo.
     * It lets commit skip the upload when no new picture was chosen.
     */
    private String avatarUrl;
    @ViewInject(R.id.root_layout)
    private View rootLayout;
    private String imagePath;
    private String avatarBase64;
    @ViewInject(R.id.city)
    private EditText cityInput;
    @ViewInject(R.id.clear_city_text)
    private ImageView clearCityButton;

    @Override
    public BasePresenter createPresenter() {
        // The presenter is created with this activity as its view. Every cast of getPresenter() to
        // ProfilePresenter below relies on this method.
        return newPresenter();
    }

    @Override
    public MvpView createView() {
        return getView();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for Enter key events, which marks them as handled so the
                // default Enter behaviour is skipped. IME actions arriving with a null event
                // return false and keep their default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        cityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        positionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearNameButton != null) {
                    // INVISIBLE keeps the clear button's space, so the field does not shift when
                    // the first character is typed.
                    if (nameInput.length() > 0) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearNameButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (!TextUtils.isEmpty("" + nameInput.getText())) {
                    nameFilled = true;
                } else {
                    nameFilled = false;
                }

                // The whole form is re-evaluated from all three flags, so clearing any one field
                // can turn the commit button back off.
                ButtonStateUtils.updateButtonStateAlt(nameFilled, positionFilled, cityFilled, commitButton, PerfectUserInfoActivity.this);
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearNameButton.setOnClickListener(this);

        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 清空文本的按钮
                if (clearCityButton != null) {
                    // Here the flag and button update sit inside the null check, so they run only
                    // when the clear button was injected.
                    if (cityInput.length() > 0) {
                        clearCityButton.setVisibility(View.VISIBLE);
                    } else {
                        clearCityButton.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty("" + cityInput.getText())) {
                        cityFilled = true;
                    } else {
                        cityFilled = false;
                    }

                    ButtonStateUtils.updateButtonStateAlt(nameFilled, positionFilled, cityFilled, commitButton, PerfectUserInfoActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearCityButton.setOnClickListener(this);

        positionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 清空文本的按钮
                if (clearPositionButton != null) {
                    if (positionInput.length() > 0) {
                        clearPositionButton.setVisibility(View.VISIBLE);
                    } else {
                        // GONE, unlike the name and city buttons, so the position row gives up the
                        // clear button's space when empty.
                        clearPositionButton.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty("" + positionInput.getText())) {
                        positionFilled = true;
                    } else {
                        positionFilled = false;
                    }

                    ButtonStateUtils.updateButtonStateAlt(nameFilled, positionFilled, cityFilled, commitButton, PerfectUserInfoActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearPositionButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        ((ProfilePresenter)getPresenter()).loadUserData();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onResume() {
        // MobclickAgent.onResume pairs with the onPause call in onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initParams() {
        // The layout must be inflated before x.view().inject, because injection looks the views up
        // in it. Every @ViewInject field stays null until then, and initToolbar and initData use
        // them.
        setContentView(R.layout.activity_perfect_user_info);
        x.view().inject(this);
        // Registers this screen so that ActivityCollector.finishAll closes it on back, skip and
        // finish; onDestroy unregisters it.
        ActivityCollector.addActivity(this);
        // The adjuster gets the root layout and the commit button, and it is released in
        // onDestroy.
        keyboardAdjuster = KeyboardAdjuster.attach(this);
        keyboardAdjuster.setTargetView(rootLayout);
        keyboardAdjuster.setAnchorView(commitButton);
        attachSwipeBack();
        nameInput.setHint("请输入您的姓名");
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected void initToolbar() {
        // Precondition: the starting Intent must carry extras with a "TYE" string, since both are
        // used without null checks.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("TYE");
        switch (type){
            case "REGISTER":
                backButton.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                titleText.setText("完善信息");
                rightText.setText("跳过");
                break;
            case "MINE":
                // Only MINE mode reads "ImageUrl", which lets an unchanged avatar be submitted
                // without another upload.
                avatarUrl = bundle.getString("ImageUrl");
                backButton.setVisibility(View.VISIBLE);
                titleText.setText("修改信息");
                rightText.setVisibility(View.GONE);
                backImage.setImageResource(R.drawable.back);
                backText.setText("返回");
                break;
        }
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.back:
                // Finishes every tracked activity, this one included, asks listeners to refresh
                // user info, and plays the exit animation.
                ActivityCollector.finishAll();
                BroadcastUtils.sendActionBroadcast(PerfectUserInfoActivity.this,"REFRESH_USER_INFO");
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.m_right_tv:
                // MainActivity is started before finishAll. The new activity is only created after
                // this handler returns, so it is not among those being finished.
                startActivity(new Intent(PerfectUserInfoActivity.this, MainActivity.class));
                ActivityCollector.finishAll();
                BroadcastUtils.sendActionBroadcast(PerfectUserInfoActivity.this,"REFRESH_USER_INFO");
                overridePendingTransition(0, R.anim.activity_end);
                break;
            case R.id.take_picture:
                // Runtime permissions exist only from API 23. On older versions they are granted
                // at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        // Request code 17 is matched in onRequestPermissionsResult, which opens
                        // ImagePickDialog rather than showAvatarPicker once the request is
                        // granted.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},17);
                    } else {
                        showAvatarPicker();
                    }
                } else {
                    showAvatarPicker();
                }
               break;
            case R.id.common_clear_user_name:
                nameInput.setText("");
                break;
            case R.id.clear_position_text:
                positionInput.setText("");
                break;
            case R.id.clear_city_text:
                cityInput.setText("");
                break;
            case R.id.commit:
                InputUtils.hideSoftInput(this);
                // Commit needs either a newly cropped file or a known avatar URL; if both are
                // missing, only a toast appears.
                if (file == null && avatarUrl == null){
                    InputUtils.showToastAboveView(commitButton,this,"请选择用户头像");
                } else {
                    switch (type){
                        case "REGISTER":
                            ((ProfilePresenter)getPresenter()).uploadFile("image",file);
                            break;
                        case "MINE":
                            // A new picture wins over the existing URL. For example, in MINE mode
                            // with an "ImageUrl" extra and no crop, perfectUserInfo gets that URL
                            // directly; after a crop, the file is uploaded first.
                            if (file != null){
                                ((ProfilePresenter)getPresenter()).uploadFile("image",file);
                            } else {
                                if (avatarUrl != null) {
                                    ((ProfilePresenter) getPresenter()).perfectUserInfo(avatarUrl, "" + nameInput.getText(), "" + positionInput.getText(),""+cityInput.getText());
                                } else {
                                    ((ProfilePresenter)getPresenter()).uploadFile("image",file);
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    private void showAvatarPicker() {
        // Declared final so that both listeners can dismiss it before starting their intents.
        final BottomPickerDialog pickerDialog = new BottomPickerDialog(this);
        pickerDialog.setTitle1ClickListener(new BottomPickerDialog.Title1ClickListener() {
            @Override
            public void onTitle1Clicked(View v) {
                pickerDialog.dismiss();
                // 激活系统图库，选择一张图片
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The gallery pick returns as request 0. If no app can handle the intent, nothing
                // happens and the dialog is already gone.
                intent.setType("image/*");
                // 判断系统中是否有处理该 Intent 的 Activity
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // 启动intent以等待结果
                    startActivityForResult(intent, 0);
                }
            }
        });
        pickerDialog.setTitle2ClickListener(new BottomPickerDialog.Title2ClickListener() {
            @Override
            public void onTitle2Clicked(View v) {
                pickerDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed image.jpg at the external storage root, overwritten
                // on each shot. Its URI is kept in imageUri because the result Intent brings no
                // image when EXTRA_OUTPUT is set.
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                //指定照片保存路径（SD卡image.jpg为一个临时文件,每次拍照后这个图片都会被替换）
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }
        });
        pickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick, shot or crop skips every case, so the state from any earlier
        // avatar stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                // Gallery pick: the chosen image URI arrives in data. The image selector that
                // ImagePickDialog opens answers request 35 the same way.
                case 35:
                case 0x0:
                    cropImage(data.getData());
                    break;
                // The camera result carries no URI, so the saved imageUri is cropped instead.
                case 0x1:
                    cropImage(imageUri);
                    break;
                // The crop result from cropImage. For example, gallery gives request 0, then
                // cropImage, then request 2, then handleCropResult, then saveAvatar sets file.
                case 0x2:
                    if (data != null){
                        handleCropResult(data);
                    }
                    break;
            }
        }
    }

    public PerfectUserView getView() {
        // Returns this activity as the presenter's view; createView passes it on.
        return this;
    }

    public ProfilePresenter newPresenter() {
        return new ProfilePresenter(this);
    }

    @Override
    public void showMessage(String message) {
        // Presenter messages appear as a toast positioned above the commit button.
        InputUtils.showToastAboveView(commitButton,PerfectUserInfoActivity.this,message);
    }

    @Override
    public void hideProgress() {
        // Shows the network-error string as a toast above the commit button. No progress view is
        // touched.
        InputUtils.showResToastAboveView(commitButton,PerfectUserInfoActivity.this,R.string.net_error_hint);
    }

    /**
     * Runs after a successful upload. The three fields are read now, not when commit was pressed,
     * so edits made while the upload was running are the ones submitted.
     */
    @Override
    public void showCommitFile(CommitFileBean commitFileBean) {
        ((ProfilePresenter)getPresenter()).perfectUserInfo(commitFileBean.getUrl(),""+nameInput.getText(),""+positionInput.getText(),""+cityInput.getText());
    }

    @Override
    public void showPerfectUser(PerfectUserBean perfectUserBean) {
        // REGISTER tells the main screen to switch to the MINE tab, both by broadcast and by the
        // start extra, then closes every tracked activity. MINE closes them. Both ask for a user
        // info refresh.
        switch (type){
            case "REGISTER":
                Intent intent = new Intent();
                // The broadcast reaches screens that are already running, while the same extra on
                // the new MainActivity covers the one being started.
                intent.setAction("CHANGE_MAIN_FRAGMENT_STATE");
                intent.putExtra("FINISH_MAIN","MINE");
                BroadcastUtils.sendBroadcast(PerfectUserInfoActivity.this,intent);
                Intent mainIntent = new Intent(PerfectUserInfoActivity.this, MainActivity.class);
                mainIntent.putExtra("FINISH_MAIN","MINE");
                startActivity(mainIntent);
                ActivityCollector.finishAll();
                // The MINE tab was built before the login, so it reloads the new user.
                BroadcastUtils.sendActionBroadcast(PerfectUserInfoActivity.this,"REFRESH_USER_INFO");
                break;
            case "MINE":
                ActivityCollector.finishAll();
                // The exit animation is set after finishAll so that this screen's closing uses it.
                overridePendingTransition(0, R.anim.activity_end);
                BroadcastUtils.sendActionBroadcast(PerfectUserInfoActivity.this,"REFRESH_USER_INFO");
                break;
        }
    }

    @Override
    public void showUserInfo(UserDataInfo userDataInfo) {
        // The form is prefilled only when the server marks the profile as perfected. Glide shows
        // the take_picture drawable while loading and when loading fails.
        if (userDataInfo.isIs_perfected()){
            Glide.with(this)
                    .load(userDataInfo.getAvatar())
                    .placeholder(R.drawable.take_picture)
                    .error(R.drawable.take_picture)
                    .into(avatarView);
            if (userDataInfo.getAvatar() != null){
                // Keeps the server avatar so that a commit without a new picture can skip the
                // upload.
                avatarUrl = userDataInfo.getAvatar();
            }
            if (!TextUtils.isEmpty(userDataInfo.getJob())){
                positionInput.setText(userDataInfo.getJob());
                // setText fires the text watchers, so the filled flags and the commit button
                // update. setSelection at the text length puts the cursor at the end.
                positionInput.setSelection(userDataInfo.getJob().length());
            }
            if (!TextUtils.isEmpty(userDataInfo.getCompany())){
                // The company value is put into the city field.
                cityInput.setText(userDataInfo.getCompany());
                cityInput.setSelection(userDataInfo.getCompany().length());
            }
            if (!TextUtils.isEmpty(userDataInfo.getNickname())){
                nameInput.setText(userDataInfo.getNickname());
                nameInput.setSelection(userDataInfo.getNickname().length());
            }
        }
    }

    /**
     * 处理权限申请的回调。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 17:
                //如果允许
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // ImageCaptureHelper writes its photo to the same file as the camera choice.
                    imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                    new ImagePickDialog(this).show();
                } else {
                    //否则已拒绝
                    Toast.makeText(this, "禁止权限后，头像设置功能将不能使用,请在系统设置中开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // The superclass is notified after this handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This overload runs only for activities declared with persistableMode
        // persistAcrossReboots; otherwise initParams is the only registration.
        super.onCreate(savedInstanceState, persistentState);
        ActivityCollector.addActivity(this);
    }

    /**
     * 调用系统的裁剪功能
     */
    protected void cropImage(Uri uri) {
        // A null URI is only logged. The crop intent is still sent, with null data.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // The source URI is kept, so toCircleBitmap later receives the gallery or camera image
        // that was cropped.
        imageUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 150);
        // The output is square, 150 by 150, and comes back inline under "data" because return-data
        // is true. At 4 bytes per pixel that is 150*150*4 = 90,000 bytes, small enough to travel
        // in result extras.
        intent.putExtra("outputY", 150);
        // 返回裁剪后的图片数据
        intent.putExtra("return-data", true);
        // 授予目标URI临时访问权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request 2 is handled by onActivityResult, which passes non-null data to
        // handleCropResult.
        startActivityForResult(intent, 0x2);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    protected void handleCropResult(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        // Without extras no bitmap is saved and file keeps its previous value.
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            Bitmap circleBitmap = BitmapUtils.toCircleBitmap(photo, imageUri);
            avatarView.setImageBitmap(circleBitmap);
            // 保存为待上传的头像文件
            saveAvatar(circleBitmap);
        }
    }

    private void saveAvatar(Bitmap avatarBitmap) {
        // 将 Bitmap 转为Base64编码
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        // DEFAULT flags insert a line break every 76 characters of Base64 output.
        this.avatarBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        System.out.println(avatarBase64);
        // 将 Bitmap 转存为 SD 卡上的文件
        imagePath = BitmapUtils.saveBitmap(avatarBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
        file = new File(imagePath);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adjuster attached in initParams, then removes this screen from the
        // collector so that finishAll no longer targets it.
        keyboardAdjuster.destroy();
        ActivityCollector.removeActivity(this);
    }
}
