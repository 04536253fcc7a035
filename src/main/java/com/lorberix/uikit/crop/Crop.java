/*
 * Launches a crop screen and turns the returned activity result into a path for a CropCallback.
 */
package com.lorberix.uikit.crop;

import android.content.Intent;
import android.net.Uri;

public interface Crop {

    public void onActivityResult(int requestCode, int resultCode, Intent data, CropCallback callback);

    public void start();

    public void start(Uri in);
}
