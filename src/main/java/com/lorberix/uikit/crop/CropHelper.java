/*
 * Starts CropActivity for an image Uri with a square JPEG crop written to a new file, then maps
 * the result back to a path. start checks the optional fragment's type and the write-storage
 * permission, fills in the intent extras, and launches from the fragment if one is given, else
 * from the activity. The host must forward its onActivityResult to handleResult, which recognises
 * the result by REQ_CROP and passes the path, or null, to the callback.
 */
package com.lorberix.uikit.crop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lorberix.uikit.UiUtils;
import com.lorberix.uikit.crop.app.CropActivity;

import java.io.File;
import java.io.IOException;

public class CropHelper {

    private Activity mActivity;

    /**
     * Request code that start sends and handleResult matches; results with any other code are left
     * to the host.
     */
    private static final int REQ_CROP = 231;

    public CropHelper(Activity activity){
        if(activity == null) throw new IllegalArgumentException("activity cannot be null!");
        mActivity = activity;
    }


    public void start(Uri src){
        start(null,src);
    }

    /**
     * start crop image page
     * @param fragment calling fragment, this param is not necessary, can be set to null
     * @param src image data source
     */
    public void start(Object fragment, Uri src){
        // Rejects any object that is neither fragment type up front, because the launch below
        // casts to one of the two.
        if(fragment != null && ! (fragment instanceof Fragment) && !(fragment instanceof android.app.Fragment)){
            throw new IllegalArgumentException("if fragment isn't null, fragment must be android.support.v4.app.Fragment or android.app.Fragment! ");
        }
        if(UiUtils.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(mActivity, CropActivity.class);
            intent.setData(src);
            setIntentExtra(intent);
            if (fragment != null) {
                if (fragment instanceof Fragment) {
                    ((Fragment) fragment).startActivityForResult(intent, REQ_CROP);
                } else {
                    ((android.app.Fragment) fragment).startActivityForResult(intent,REQ_CROP);
                }
            } else {
                mActivity.startActivityForResult(intent, REQ_CROP);
            }
        }
    }

    private void setIntentExtra(Intent intent) {
        // aspectX and aspectY of 1 ask for a square crop; return-data false together with
        // EXTRA_OUTPUT asks for the result in the file rather than inside the intent.
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputFormat","jpg");
        intent.putExtra("return-data",false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
    }

    private File createImageFile() {
        File out;
        // Prefers a uniquely named temp file in the external cache; if that throws, it falls back
        // to a path in the internal cache named by the current time in milliseconds, which is not
        // created here.
        try {
            out = File.createTempFile("temp", ".jpg", mActivity.getExternalCacheDir());
        } catch (IOException e) {
            out = new File(mActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        }
        return out;
    }

    /**
     * SHOULD called in {@link android.support.v4.app.Fragment#onActivityResult(int, int, Intent)} or Activity's onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     * @param callback
     * @return boolean whether this result should be handled
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data, CropCallback callback){
        boolean isCrop = false;
        if (requestCode == REQ_CROP) {
            isCrop = true;
            // A cancelled crop or a missing result intent still counts as this request and is
            // reported as null.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onReceiveImagePath(null);
            } else {
                callback.onReceiveImagePath(data.getData().getPath());
            }
        }
        return isCrop;
    }
}
