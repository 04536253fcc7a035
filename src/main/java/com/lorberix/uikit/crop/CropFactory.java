/*
 * Picks the CropImpl constructor by caller type, so the crop result returns to the activity,
 * support fragment or platform fragment that asked for it.
 */
package com.lorberix.uikit.crop;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 负责创建Crop对象
 */

public class CropFactory {

    public static Crop newCrop(Activity activity){
        return new CropImpl(activity);
    }

    public static Crop newCrop(Fragment fragment){
        return new CropImpl(fragment);
    }

    public static Crop newCrop(android.app.Fragment fragment){
        return new CropImpl(fragment);
    }
}
