/*
 * Launches CropActivity from the activity or fragment it was built for and reports the cropped
 * file's path through CropCallback. The constructors record the host. start() with no Uri uses
 * SELECT_PICTURE, and start(Uri) sends a crop action carrying that Uri under CROP_PICTURE. Both
 * add the same square, JPEG, write-to-file extras, and onActivityResult accepts either code.
 */
package com.lorberix.uikit.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorberix.uikit.crop.app.CropActivity;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪
 */
public class CropImpl implements Crop {

    private static final int SELECT_PICTURE = 6019;
    private static final int CROP_PICTURE = 6020;
    private Activity mActivity;
    private android.support.v4.app.Fragment mSupportFragment;
    private Fragment mFragment;

    public CropImpl(Activity activity) {
        this.mActivity = activity;
    }

    public CropImpl(android.support.v4.app.Fragment fragment) {
        this.mSupportFragment = fragment;
        // The activity is read from the fragment at construction, so the fragment must already be
        // attached; otherwise mActivity is null.
        this.mActivity = mSupportFragment.getActivity();
    }

    public CropImpl(Fragment fragment) {
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
    }


    @Override
    public void start() {
        Intent intent = new Intent(mActivity, CropActivity.class);
        setIntentExtra(intent);
        // A platform fragment is used before a support fragment, and the activity only when
        // neither is set, so the result goes back to the host the factory was given.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, SELECT_PICTURE);
        } else if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intent, SELECT_PICTURE);
        } else {
            mActivity.startActivityForResult(intent, SELECT_PICTURE);
        }
    }

    private void setIntentExtra(Intent intent){
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputFormat","jpg");
        intent.putExtra("return-data",false);
        File out = newImgFile();
        // newImgFile returns null when the temp file cannot be created; the fallback is a
        // time-stamped path in the internal cache.
        if (out == null) {
            out = new File(mActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
    }

    @Override
    public void start(Uri in) {
        // The explicit component plus the crop action and the input Uri as data give CropActivity
        // the image to crop.
        Intent intent = new Intent("com.android.camera.action.CROP", in, mActivity, CropActivity.class);
        setIntentExtra(intent);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, CROP_PICTURE);
        } else if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intent, CROP_PICTURE);
        } else {
            mActivity.startActivityForResult(intent, CROP_PICTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CropCallback callback) {
        if (requestCode == CROP_PICTURE || requestCode == SELECT_PICTURE) {
            // Any non-OK result code, such as a cancel, reports null instead of a path.
            if (resultCode != Activity.RESULT_OK) {
                callback.onReceiveImagePath(null);
            } else {
                if (data == null) {
                    callback.onReceiveImagePath(null);
                } else {
                    callback.onReceiveImagePath(data.getData().getPath());
                }
            }
        }
    }

    /**
     * 新建用于存储裁剪结果的临时文件，失败时返回null
     */
    private File newImgFile() {
        File newFile = null;
        try {
            newFile = File.createTempFile("temp", ".jpg", mActivity.getExternalCacheDir());
        } catch (IOException e) {
        }
        return newFile;
    }
}
