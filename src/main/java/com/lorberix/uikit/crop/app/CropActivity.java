/*
 * Runs a one-shot crop: onCreate either crops the image given in the intent or opens a picker, and
 * onActivityResult feeds the picked image into the same cropAndFinish path. cropAndFinish reads
 * the image bounds, decodes a subsampled copy, cuts, scales and rotates the centred square through
 * crop and readRotation, writes it with write, then sets the result and finishes. mPicking is the
 * only state carried across a recreation, through the saved instance state.
 */
package com.lorberix.uikit.crop.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops an image to a square and writes it to the file given in MediaStore.EXTRA_OUTPUT. The
 * "aspectX"/"aspectY" extras the callers send are always 1:1, so they are not read.
 * <p>
 * Started with a data Uri it crops that image; started without one it first lets the user pick an
 * image (ACTION_GET_CONTENT, or ACTION_PICK when nothing handles that). The crop is the centred
 * square of the image, turned upright by its EXIF orientation and scaled down to at most
 * outputX pixels (default {@link #DEFAULT_OUTPUT_SIZE}). The format follows "outputFormat"
 * ("png", otherwise JPEG).
 * <p>
 * Result: RESULT_OK with the output file's Uri as data, or RESULT_CANCELED when the pick is
 * cancelled or the image cannot be read or written.
 */
public class CropActivity extends Activity {

    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";

    /**
     * Longest side of the result when the caller gives no outputX.
     */
    public static final int DEFAULT_OUTPUT_SIZE = 640;

    private static final int REQUEST_PICK = 1;
    private static final String STATE_PICKING = "picking";

    /**
     * true while the picker is open, so a recreated activity does not open a second one.
     */
    private boolean mPicking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity whose picker is still open only waits for onActivityResult, so it
        // neither crops again nor opens another picker.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_PICKING)) {
            mPicking = true;
            return;
        }
        Uri source = getIntent().getData();
        if (source != null) {
            cropAndFinish(source);
        } else {
            startPick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PICKING, mPicking);
    }

    private void startPick() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Set before launching, so a state save while the picker is up records it; the gallery
            // fallback below keeps this true.
            mPicking = true;
            startActivityForResult(pick, REQUEST_PICK);
            return;
        } catch (ActivityNotFoundException e) {
            // no document picker, try the gallery
        }
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setType("image/*");
        try {
            startActivityForResult(gallery, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // With neither picker available the activity ends at once as cancelled.
            mPicking = false;
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        mPicking = false;
        // A picker that returns OK but no Uri is treated like a cancel.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            cropAndFinish(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Runs on the main thread: the image is decoded already subsampled close to the output size,
     * so the work stays small.
     */
    private void cropAndFinish(Uri source) {
        Uri output = getOutputUri();
        boolean ok = false;
        try {
            // A null from crop means the image could not be opened or decoded, and leaves ok
            // false.
            Bitmap cropped = crop(source, getOutputSize());
            if (cropped != null) {
                ok = write(cropped, output);
                // Recycled after writing, since the pixels are no longer needed once compressed.
                cropped.recycle();
            }
        } catch (IOException e) {
            ok = false;
        } catch (OutOfMemoryError e) {
            ok = false;
        }
        if (ok) {
            Intent result = new Intent();
            result.setData(output);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private int getOutputSize() {
        int size = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
        // e.g. outputX 300 gives 300; an absent or 0 extra gives 640.
        return size > 0 ? size : DEFAULT_OUTPUT_SIZE;
    }

    /**
     * The caller's EXTRA_OUTPUT, or a new file in the cache folder when none is given.
     */
    private Uri getOutputUri() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            // The timestamp keeps successive crops from reusing a file name.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            output = Uri.fromFile(file);
        }
        return output;
    }

    private Bitmap crop(Uri source, int outputSize) throws IOException {
        ContentResolver resolver = getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, allocating no pixels, to choose the sample
        // size.
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(source);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            closeQuietly(in);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // Halve while the square side stays at least twice the output size.
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // Example: a 4000x3000 image with output 640 has side 3000; 3000/2=1500 and 3000/4=750
        // pass, 3000/8=375 fails, so sampleSize is 4 and the decoded side is about 750.
        while (side / (sampleSize * 2) >= outputSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = resolver.openInputStream(source);
        if (in == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int square = Math.min(width, height);
        // The offsets centre the square: e.g. 1000x750 gives square 750, x 125 and y 0.
        int x = (width - square) / 2;
        int y = (height - square) / 2;

        Matrix matrix = new Matrix();
        // Only shrinks: continuing the example, 750 becomes 640 with scale 640/750, about 0.853,
        // while a source already under 640 keeps its size.
        if (square > outputSize) {
            float scale = outputSize / (float) square;
            matrix.postScale(scale, scale);
        }
        int rotation = readRotation(source);
        if (rotation != 0) {
            // Rotation is applied after scaling in the same matrix, and the result stays square
            // either way.
            matrix.postRotate(rotation);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, square, square, matrix, true);
        // createBitmap can return the source itself when the matrix changes nothing, and recycling
        // it then would destroy the result.
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * Degrees to turn the image upright, from its EXIF data; 0 when unknown.
     */
    private int readRotation(Uri source) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            // File Uris are read by path on every version; streaming a content Uri into
            // ExifInterface needs API 24, so older versions get 0 for content Uris.
            if (ContentResolver.SCHEME_FILE.equals(source.getScheme())) {
                exif = new ExifInterface(source.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = getContentResolver().openInputStream(source);
                if (in != null) {
                    exif = new ExifInterface(in);
                }
            }
        } catch (IOException e) {
            exif = null;
        } finally {
            closeQuietly(in);
        }
        if (exif == null) {
            return 0;
        }
        // Flipped or transposed orientations fall through to 0, so only pure rotations are
        // corrected.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    private boolean write(Bitmap bitmap, Uri output) throws IOException {
        String format = getIntent().getStringExtra(EXTRA_OUTPUT_FORMAT);
        // Any value other than png (case ignored), including none, gives JPEG.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out;
        if (ContentResolver.SCHEME_FILE.equals(output.getScheme())) {
            // A file Uri (what CropImpl and CropHelper send) is written directly.
            File file = new File(output.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The folder is created so a path in a directory that does not exist yet still
                // works; a failure surfaces as the FileOutputStream's IOException, which ends as
                // cancelled.
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(output);
        }
        if (out == null) {
            return false;
        }
        try {
            // Quality 90 matters only for JPEG, since PNG is lossless; the returned flag says
            // whether compression succeeded.
            return bitmap.compress(compressFormat, 90, out);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
