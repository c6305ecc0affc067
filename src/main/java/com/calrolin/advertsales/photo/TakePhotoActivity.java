/*
 * Opens the system image picker as soon as the screen is built. The returned content URIs are then
 * copied into files under filesDir/picked, and their absolute paths are reported before the screen
 * finishes. A cancelled or empty pick ends with RESULT_CANCELED and no extra.
 */
package com.calrolin.advertsales.photo;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.FileIOUtils;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lets the user pick photos from the gallery. Each one is copied into the app's files, where it
 * stays, and the copies' paths come back as the String[] extra "url_path_array" with RESULT_OK.
 */
public class TakePhotoActivity extends AppBaseActivity {

    private static final int REQUEST_PICK_FROM_GALLERY = 1;

    @Override
    protected int layoutRes() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initView() {
        super.initView();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE asks for several images. A picker that ignores it returns a single
        // one through getData, which onActivityResult also reads.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FROM_GALLERY) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancel or a missing result still finishes, because this blank screen has nothing else
        // to show.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Multi-select results come as ClipData items, and a single pick may come only through
        // getData. If neither is set, the list stays empty and an empty array is returned with
        // RESULT_OK.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        List<String> paths = new ArrayList<>();
        File dir = new File(getFilesDir(), "picked");
        for (int i = 0; i < uris.size(); i++) {
            // The name joins the current time with the index, e.g. T_0.jpg and T_1.jpg. This keeps
            // the names within one batch distinct, and .jpg is used whatever the source format.
            File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            try {
                // Only copies that report success are listed. An image that fails to open or write
                // is dropped and logged, so the array can be shorter than the selection.
                if (FileIOUtils.writeFileFromIS(file, getContentResolver().openInputStream(uris.get(i)))) {
                    paths.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        setResult(RESULT_OK, new Intent().putExtra("url_path_array", paths.toArray(new String[0])));
        finish();
    }
}
