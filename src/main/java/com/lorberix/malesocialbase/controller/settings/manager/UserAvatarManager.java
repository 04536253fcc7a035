/*
 * Lets the user take a photo or pick one, crops it, and reports the cropped image path to a
 * listener. The listener is also the host (an Activity, support Fragment or platform Fragment),
 * and the constructor binds a Crop instance and mHostType to it. Either dialog leads to one of two
 * paths: the gallery path asks for storage permission and starts the crop. The camera path asks
 * for camera and storage permission, stores the capture target in the static sUri and launches the
 * camera with request code 101. The host must forward its onActivityResult here. That call lets
 * Crop report finished crops first, then sends a camera result on to cropping.
 */
package com.lorberix.malesocialbase.controller.settings.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lorberix.base.ContextHolder;
import com.lorberix.base.permission.AbsPermissionResultCallBack;
import com.lorberix.base.permission.PermissionHelper;
import com.lorberix.malesocialbase.view.base.utils.ActionSheetDialog;
import com.lorberix.uikit.crop.Crop;
import com.lorberix.uikit.crop.CropCallback;
import com.lorberix.uikit.crop.CropFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user take or choose an avatar, crops it, and reports the result through
 * UserImgListener. The listener must be an Activity, a support Fragment or a platform Fragment.
 * Any other type leaves mActivity and mCrop null and mHostType at 0.
 */
public class UserAvatarManager {
    /**
     * Same object as mActivity; the action-sheet dialog is built with it.
     */
    private Context mContext;
    private Activity mActivity;
    private Fragment mSupportFragment;
    private android.app.Fragment mFragment;
    private Crop mCrop;


    private static final String ACTION_SHEET_CAMERA = "拍照";
    private static final String ACTION_SHEET_GALLERY = "相册";
    /**
     * Camera request code; onActivityResult only treats a result as a capture when it carries this
     * value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    /**
     * Static, so it lives as long as the process and is shared by every instance; each camera
     * launch overwrites it with the URI the camera should write to.
     */
    private static Uri sUri;

    /**
     * 0 means the listener matched none of the three host types; every switch on it then does
     * nothing.
     */
    private int mHostType = 0;

    private static final int ACTIVITY_NOT_NULL = 1;
    private static final int SUPPORTFRAGMENT_NOT_NULL = 2;
    private static final int FRAGMENT_NOT_NULL = 3;


    private UserImgListener mUserImgListener;

    public interface UserImgListener {
         void getUserImg(@Nullable String uri);
    }

    /**
     * For fragments, getActivity() is read once here, so the fragment must already be attached or
     * mActivity and mContext stay null.
     */
    public UserAvatarManager(UserImgListener userImgListener){
        mUserImgListener = userImgListener;
        if(mUserImgListener instanceof  Activity){
            mActivity = (Activity) mUserImgListener;
            mHostType = ACTIVITY_NOT_NULL;
            mCrop = CropFactory.newCrop( mActivity);
        } else if((mUserImgListener instanceof Fragment)){
            mSupportFragment = (Fragment) mUserImgListener;
            mActivity = mSupportFragment.getActivity();
            mHostType = SUPPORTFRAGMENT_NOT_NULL;
            mCrop = CropFactory.newCrop( mSupportFragment);
        } else if((mUserImgListener instanceof android.app.Fragment)){
            mFragment = (android.app.Fragment) mUserImgListener;
            mActivity = mFragment.getActivity();
            mHostType = FRAGMENT_NOT_NULL;
            mCrop = CropFactory.newCrop(mFragment);
        }

        mContext = mActivity;

    }

    /**
     * 个人信息界面的选择图片 :
     */
    public void showSelectDialog(){
        // Index 0 of this list is the camera and index 1 the gallery; MyClick depends on this
        // order.
        Dialog dialog = new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"相机", "相册"}, new MyClick()).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 底部弹出的选择图片
     */
    public void showActionSheetDialog(){
        // The gallery item comes first and the camera second, the reverse of showSelectDialog, but
        // each item calls its own listener so the order does not change behaviour.
        new ActionSheetDialog(mContext).builder()
                .addSheetItem(ACTION_SHEET_GALLERY, ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                whoStartCrop();
                            }
                        })
                .addSheetItem(ACTION_SHEET_CAMERA, ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                whoStartActivityForResult();
                            }
                        })
                .show();
    }

    /**控制选择是 Activity 还是 Fragment用 Crop 裁剪图片*/
    private void whoStartCrop() {
        // The crop starts only inside onPermissionGranted, after storage write permission is
        // granted.
        PermissionHelper.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new AbsPermissionResultCallBack() {
            @Override
            public void onPermissionGranted() {
                // All branches make the same call, because mCrop was already bound to its host at
                // construction. The switch only keeps mHostType 0 from starting anything.
                switch (mHostType){
                    case ACTIVITY_NOT_NULL:
                        mCrop.start();
                        break;
                    case SUPPORTFRAGMENT_NOT_NULL:
                        mCrop.start();
                        break;
                    case FRAGMENT_NOT_NULL:
                        mCrop.start();
                        break;
                }
            }
        });

    }


    private void whoStartActivityForResult(){
        PermissionHelper.request(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new AbsPermissionResultCallBack() {
            @Override
            public void onPermissionGranted() {
                Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        sUri = Uri.fromFile(createImageFile());
                        cam.putExtra(MediaStore.EXTRA_OUTPUT, sUri);
                    } else {

                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.DATA,createImageFile().getAbsolutePath());
                        sUri = ContextHolder.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                        cam.putExtra(MediaStore.EXTRA_OUTPUT, sUri);
                    }
                } catch (IOException e) {
                }

                // Launching from the fragment itself sends the result to that fragment's
                // onActivityResult, which must forward it to this manager.
                switch (mHostType){
                    case ACTIVITY_NOT_NULL:
                        mActivity.startActivityForResult(cam, REQUEST_IMAGE_CAPTURE);
                        break;
                    case SUPPORTFRAGMENT_NOT_NULL:
                        mSupportFragment.startActivityForResult(cam,REQUEST_IMAGE_CAPTURE);
                        break;
                    case FRAGMENT_NOT_NULL:
                        mFragment.startActivityForResult(cam,REQUEST_IMAGE_CAPTURE);
                        break;
                }
            }
        });

    }


    private class MyClick implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which 0 opens the camera; any other index opens the gallery crop.
            if (which == 0) {
                whoStartActivityForResult();
            } else {
                whoStartCrop();
            }
        }
    }

    private File createImageFile() throws IOException {
        // The pattern yields a name like JPEG_<yyyyMMdd_HHmmss>_.jpg, so two captures in the same
        // second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdir creates only the last directory level; if that fails the DCIM directory is tried
        // instead, and the result of that second mkdir is not checked.
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }
            }
        }
        return new File(storageDir.getAbsolutePath(), imageFileName + ".jpg");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result passes through Crop first, so a finished crop reaches the listener here;
        // the path may be null.
        mCrop.onActivityResult(requestCode, resultCode, data, new CropCallback() {
            @Override
            public void onReceiveImagePath(@Nullable String uri) {
                if(mUserImgListener != null){
                    mUserImgListener.getUserImg(uri);
                }
            }
        } );
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
          // When an output URI was set, the full-size photo was written there, so that URI is
          // cropped.
          if(sUri != null){
              whoStartCropWithUri(sUri);
          }else if(data != null){
              // Without an output URI the camera returns only a small bitmap in the "data" extra,
              // which is saved to MediaStore to get a URI to crop; insertImage returns null on
              // failure, and the code then falls back to the gallery crop.
              Bitmap img = (Bitmap) data.getExtras().get("data");
              String uriStr = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), img, null, null);
              if(uriStr!=null){
                  Uri uri = Uri.parse(uriStr);
                  whoStartCropWithUri(uri);
              }else {
                  whoStartCrop();
              }
          }
        }

    }

    /**
     * Same as whoStartCrop but with a known image, and it starts without asking for permission.
     */
    private void whoStartCropWithUri(Uri uri) {
        switch (mHostType){
            case ACTIVITY_NOT_NULL:
               mCrop.start(uri);
                break;
            case SUPPORTFRAGMENT_NOT_NULL:
                mCrop.start(uri);
                break;
            case FRAGMENT_NOT_NULL:
                mCrop.start(uri);
                break;
        }
    }
}
