/*
 * Shows one local image full-screen and, on a long press, offers to copy it into the device media
 * store or to open a text dialog of its metadata. initView reads a file path, an entity id and a
 * JSON string from the launching Intent, then loads the file into the PhotoView with Glide. The
 * long-press sheet and showPhotoInfo read those fields afterwards, so they rely on initView having
 * run. The metadata dialog combines fields of the parsed JSON map with EXIF tags read from the
 * same path, including a backtick-separated key:value list kept in a device-settings tag.
 */
package com.calrolin.advertsales.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.alibaba.fastjson.JSON;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.platform.widget.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

public class PhotoViewActivity extends AppBaseActivity {

    /**
     * Intent extra keys that callers must use when starting this screen; the path is required,
     * because initView builds a File from it unconditionally.
     */
    public static final String INTENT_PATH = "path";
    /**
     * Read as a long with default 0 and passed to FileResEntity.pureQueryById.
     */
    public static final String INTENT_FILE_RES_ENTITY_ID = "fileResEntityId";
    /**
     * The value under this key is a JSON object string, which initView parses into mFile.
     */
    public static final String INTENT_FILE_ID = "fileId";

    private String mPath;
    private FileResEntity mFileResEntity;
    /**
     * Parsed file metadata; it stays null when parsing throws, and showPhotoInfo then shows only
     * the empty-info line.
     */
    private Map<String, Object> mFile;

    /**
     * Clicking the header view closes this screen.
     */
    @OnClick({R.id.iv_header})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_header:
                finish();
                break;
        }
    }

    /**
     * The return value true consumes the long press, so no click is delivered after it.
     */
    @OnLongClick({R.id.photo_view})
    public boolean onLongClicked(View view) {
        switch (view.getId()) {
            case R.id.photo_view:
                // The order of the two extra buttons fixes the indexes tested below: index 0 saves
                // to the media store and index 1 opens the info dialog.
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("保存到相机", "查看文件信息")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                Timber.v("index = %d", index);
                                if (index == 0) {
                                    try {
                                        // Only FileNotFoundException is caught. The title gets a
                                        // millisecond timestamp, so repeated saves get distinct
                                        // titles.
                                        // A null answer means the media store kept nothing.
                                        if (MediaStore.Images.Media.insertImage(getContentResolver(), mPath, "任务照片" + System.currentTimeMillis(), null) == null) {
                                            ToastUtils.toast(PhotoViewActivity.this, "保存失败！");
                                            return;
                                        }
                                        // Runs only after a successful insert and asks the media
                                        // scanner to scan the original file path.
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPath))));
                                        ToastUtils.toast(PhotoViewActivity.this, "保存成功！");
                                    } catch (FileNotFoundException e) {
                                        // The exception message is appended to the failure toast
                                        // and also logged.
                                        ToastUtils.toast(PhotoViewActivity.this, "保存失败！" + e.getMessage());
                                        Timber.e(e);
                                    }
                                } else if (index == 1) {
                                    showPhotoInfo();
                                }
                            }
                        })
                        .show();
                break;
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // Without an Intent nothing is loaded, and all three fields stay null.
        if (intent != null) {
            mPath = intent.getStringExtra(INTENT_PATH);
            // A missing id extra yields 0, which is still passed to the query.
            mFileResEntity = FileResEntity.pureQueryById(intent.getLongExtra(INTENT_FILE_RES_ENTITY_ID, 0));
            // A parse failure only shows a toast; the image still loads and mFile stays null.
            try {
                mFile = JSON.parseObject(intent.getStringExtra(INTENT_FILE_ID));
            } catch (Exception e) {
                ToastUtils.toast(this, "转换文件信息失败！" + e.getMessage());
            }
            PhotoView photoView = findViewById(R.id.photo_view);
            // new File throws NullPointerException when the path extra was absent.
            File f = new File(mPath);
            Glide.with(this)
                    .load(f)
                    .into(photoView);
        }
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_photo_view;
    }

    /**
     * Builds the dialog text in a fixed order: the file map fields, a blank line, six EXIF tags,
     * then the upload block when present. A null mFile skips EXIF reading entirely, so the dialog
     * shows only the empty-info line.
     */
    private void showPhotoInfo() {
        StringBuilder sb = new StringBuilder();

        if (mFile == null) {
            sb.append("文件信息为空！\n");
        } else {
            // A key absent from the map appends the text "null", because
            // StringBuilder.append(Object) prints a null reference that way.
            sb.append("id：").append(mFile.get("id")).append("\n");
            sb.append("大小：").append(mFile.get("size")).append(" B").append("\n");
            sb.append("类型：").append(mFile.get("placeholder")).append("\n");
            sb.append("创建时间：").append(mFile.get("createdAt")).append("\n");
            sb.append("\n");

            try {
                // The ExifInterface constructor throws IOException when the file can't be read;
                // the catch keeps the text built so far and still shows the dialog.
                ExifInterface exif = new ExifInterface(mPath);
                sb.append("DateTime").append(":").append(exif.getAttribute(ExifInterface.TAG_DATETIME)).append("\n");
                sb.append("ImageWidth").append(":").append(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)).append("\n");
                sb.append("ImageLength").append(":").append(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)).append("\n");
                sb.append("Orientation").append(":").append(exif.getAttribute(ExifInterface.TAG_ORIENTATION)).append("\n");
                sb.append("DateTimeDigitized").append(":").append(exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED)).append("\n");
                sb.append("DateTimeOriginal").append(":").append(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)).append("\n");
                // Reads the tag by its literal name; the value is expected as backtick-separated
                // pairs such as v:2`br:X, and each pair is split on its colon.
                String devSet = exif.getAttribute("DeviceSettingDescription");
                if (devSet != null) {
                    String[] kvs = devSet.split("`");
                    Map<String, String> map = new TreeMap<>();
                    for (String s : kvs) {
                        String[] kv = s.split(":");
                        // Only pairs with exactly one colon are kept: "tm:12:30" splits into three
                        // parts and is dropped. A later duplicate key overwrites the earlier one.
                        if (kv.length == 2) {
                            map.put(kv[0], kv[1]);
                        }
                    }

                    sb.append("\n").append("上传信息：").append("\n");
                    sb.append("app版本：").append(map.get("v")).append("\n");
                    sb.append("制造商：").append(map.get("mft")).append("\n");
                    sb.append("手机品牌：").append(map.get("br")).append("\n");
                    sb.append("手机型号：").append(map.get("ml")).append("\n");
                    // Prints sdk followed by ss in parentheses, so stored values 28 and 9 appear
                    // as 28(9).
                    sb.append("Android版本：").append(map.get("sdk")).append("(").append(map.get("ss")).append(")").append("\n");
                    sb.append("屏幕尺寸：").append(map.get("scr")).append("\n");
                    sb.append("内存总量：").append(map.get("mttl")).append("\n");
                    sb.append("可用内存：").append(map.get("mavl")).append("\n");
                    sb.append("device：").append(map.get("dv")).append("\n");
                    sb.append("TIME：").append(map.get("tm")).append("\n");
                    sb.append("HOST：").append(map.get("hs")).append("\n");
                    sb.append("HARDWARE：").append(map.get("hw")).append("\n");
                    sb.append("TYPE：").append(map.get("ty")).append("\n");
                    sb.append("USER：").append(map.get("ur")).append("\n");
                    sb.append("ID：").append(map.get("id")).append("\n");
                    sb.append("TAGS：").append(map.get("tg")).append("\n");
                }
            } catch (IOException e) {
                Timber.e(e);
                ToastUtils.toast(this, "获取文件的exif失败！");
            }
        }

        // Both buttons only dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sb.toString())
                .setTitle("文件信息")
                .setPositiveButton("确认", (di, i) -> di.dismiss())
                .setNegativeButton("取消", (di, i) -> di.dismiss());
        builder.create().show();
    }
}
