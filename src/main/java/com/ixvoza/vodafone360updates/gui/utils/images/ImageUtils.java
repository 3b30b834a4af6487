package com.ixvoza.vodafone360updates.gui.utils.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Helper class for image operations.
 */
public class ImageUtils {

    /**
     * Color matrix rows for R, G and B zero the source channels and add 255, and alpha passes
     * through unchanged, so every pixel becomes white with its original alpha.
     */
    private static final float[] grayscaleMatrix = { 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f };

    // Image loading functions
    /**
     * Load scaled image bitmap into ImageView. Use setLayoutParams of ImageView before decoding.
     * 
     * @param path Path to image.
     * @return Scaled Bitmap.
     */
    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
        // Uses non-precise sampling, so an image smaller than the request is decoded at its
        // natural size and never upscaled.
        return loadScaledBitmap(path, reqWidth, reqHeight, false);
    }
    
    /**
     * Load scaled image bitmap into ImageView. Use setLayoutParams of ImageView before decoding.
     * 
     * @param path Path to image.
     * @return Scaled Bitmap.
     */
    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight, boolean isPrecise) {
        Bitmap bitmap = null;
        if (path != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads outWidth and outHeight without allocating pixels; the
            // second pass does the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // A negative sample size is a private marker from calculateInSampleSize meaning
            // "smaller than requested, scale up"; it is not a real BitmapFactory value.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, isPrecise);
            options.inJustDecodeBounds = false;

            // If the image sample size is lower than 0 then the decoded image is already smaller
            // than the desired width and height so we'll just scale it to the requested size
            if (options.inSampleSize < 0) {
                // On OutOfMemoryError the code falls through to the plain decode below with the
                // same options.
                try {
                    Bitmap decoded = BitmapFactory.decodeFile(path, options);

                    if (decoded != null) {
                        // Stretches to exactly reqWidth by reqHeight, ignoring the source aspect
                        // ratio.
                        bitmap = Bitmap.createScaledBitmap(decoded, reqWidth, reqHeight, false);
                    }
                    return bitmap;

                } catch (OutOfMemoryError e) {
                    logError("Error: OutOfMemoryError1: " + path, e);
                }
            }
            try {
                // Returns null when the file cannot be decoded or memory runs out.
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                logError("Error: OutOfMemoryError2: " + path, e);
            }
        }
        return bitmap;
    }

    /**
     * Load scaled image bitmap into ImageView. Use setLayoutParams of ImageView before decoding.
     * 
     * @param res Resources object.
     * @param resource Resource.
     * @param reqHeight Required height.
     * @return Scaled Bitmap.
     */
    public static Bitmap loadScaledResourceBitmap(Resources res, int resource, int reqWidth,
            int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resource, options);
        // Never returns the negative marker here because isPrecise is false.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, false);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resource, options);
        return bitmap;
    }

    /**
     * Returns the smaller of the two truncated ratios when either dimension exceeds the request,
     * -1 when isPrecise is set and the image is narrower than requested, otherwise 1. Example:
     * 4000x3000 with a 1000x1000 request gives ratios 3 and 4, so the result is 3. A zero reqWidth
     * or reqHeight makes the float division infinite and the cast saturates.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight, boolean isPrecise) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // If only one dimension exceeds the request, the other ratio can truncate to 0, making
        // inSampleSize 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int)((float)height / (float)reqHeight);
            final int widthRatio = (int)((float)width / (float)reqWidth);
       
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize =  heightRatio < widthRatio ? heightRatio : widthRatio;
        } else if (isPrecise && width < reqWidth) {
            // Only checks width, so an image that is narrower but taller than requested is not
            // flagged for scaling.
            inSampleSize = -1;
        }
        return inSampleSize;
    }

    /**
     * Gets the ImageView's height proportional to its width using the scaled bitmap's dimensions at
     * a certain image path.
     * 
     * @param path Path to image.
     * @param width Width of ImageView.
     * @return Scaled height of ImageView.
     */
    public static float getScaledHeight(String path, float width) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Adding 0.5 lets a caller round by truncating. Example: 300x200 at width 150 gives 100.5.
        // If the bounds are unreadable, outWidth is 0 and the result is infinite or NaN.
        return options.outHeight * width / options.outWidth + 0.5f;
    }

    /**
     * Gets the ImageView's height proportional to its width using the scaled bitmap's dimensions at
     * a certain image resource.
     * 
     * @param res Resources object.
     * @param resource Resource.
     * @param width Width of ImageView.
     * @return Scaled height of ImageView.
     */
    public static float getScaledResourceHeight(Resources res, int resource, float width) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resource, options);
        return options.outHeight * width / options.outWidth + 0.5f;
    }

    public static Point getImageSize(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        // Returns (0, 0) for a null path; unreadable files report -1 or 0, depending on the
        // platform.
        return new Point(options.outWidth, options.outHeight);
    }

    public static int getWidthForHeight(String path, int reqHeight) {
        Point size = getImageSize(path);
        int width;
        // A requested height of 0 means "natural width". A zero source height falls back to
        // returning the requested value, so the result is square.
        if (reqHeight == 0) {
            width = size.x;
        } else if (size.y != 0) {
            // Integer math truncates. Example: 300x200 at height 100 gives 150.
            width = (size.x * reqHeight) / size.y;
        } else {
            width = reqHeight;
        }
        return width;
    }

    public static int getHeightForWidth(String path, int reqWidth) {
        Point size = getImageSize(path);
        int height;
        // Mirrors getWidthForHeight: 0 means natural height, and a zero source width returns
        // reqWidth.
        if (reqWidth == 0) {
            height = size.y;
        } else if (size.x != 0) {
            height = (size.y * reqWidth) / size.x;
        } else {
            height = reqWidth;
        }
        return height;
    }

    /**
     * Gets resolution of currently used device.
     * 
     * @return Resolution (pixels).
     */
    public static Point getScreenSize() {
        // System resources give the full display metrics, not the metrics of any particular
        // window.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        Point screenSize = new Point();
        screenSize.set(width, height);
        return screenSize;
    }

    /**
     * Decodes an input stream into a bitmap and closes the stream.
     * 
     * @param inputStream An input stream.
     * @return Bitmap or null if decoding failed.
     */
    public static Bitmap decodeStream(InputStream inputStream) {
        // Closes the stream even when decoding fails, so the caller must not reuse it.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            logError("Error closing inputstream.", e);
        }
        return bitmap;
    }

    /**
     * Paints every pixel of the given bitmap white, keeping its alpha. Only works if bitmap is
     * mutable.
     * 
     * @param source Bitmap to be converted.
     */
    public static void applyGrayscale(Bitmap source) {
        // Immutable bitmaps are silently left unchanged.
        if (source.isMutable()) {
            final Paint paint = new Paint();
            final ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(grayscaleMatrix);
            paint.setColorFilter(cmcf);
            Canvas canvas = new Canvas(source);
            // Draws the bitmap onto itself through the filter, replacing its pixels in place.
            canvas.drawBitmap(source, 0, 0, paint);
        }
    }

    /**
     * Copies the bitmap's pixels through a memory-mapped temporary file in the given directory
     * into a new bitmap, recycling the source bitmap.
     * 
     * @param directoryPath Directory for the temporary file.
     * @return Bitmap.
     */
    public static Bitmap recreateBitmapThroughFile(String directoryPath, Bitmap sourceBitmap,
            Bitmap.Config configOverride) {
        // The original is returned unchanged if an exception occurs before it is recycled.
        Bitmap sourceRef = sourceBitmap;
        File file;
        try {
            // Append slash ('/') if not present
            final boolean isSlashPresent = File.separator.equals(""
                    + directoryPath.charAt(directoryPath.length() - 1));
            if (!isSlashPresent)
                directoryPath += File.separator;

            // The fixed file name means concurrent calls on the same directory share one file.
            file = new File(directoryPath + "temp.tmp");
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            final int width = sourceRef.getWidth();
            final int height = sourceRef.getHeight();
            final Bitmap.Config config = configOverride == null ? sourceRef.getConfig() : configOverride;

            // Map the bitmap to a file
            final FileChannel channel = randomAccessFile.getChannel();
            // The mapping size is row bytes times height, which matches the buffer that
            // copyPixelsToBuffer fills.
            final MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    sourceRef.getRowBytes() * height);
            sourceRef.copyPixelsToBuffer(mbb);
            // Recycling before allocating the copy means the source and the copy are never held in
            // memory together.
            sourceRef.recycle();
            System.gc();
            sourceRef = Bitmap.createBitmap(width, height, config);
            ((Buffer) mbb).position(0);
            // If configOverride has a different byte size per pixel, the buffer no longer matches
            // the new bitmap.
            sourceRef.copyPixelsFromBuffer(mbb);
            channel.close();
            randomAccessFile.close();
            // Runs only on success; after an exception the temporary file and the channel are left
            // behind.
            file.delete();

        } catch (FileNotFoundException fnfe) {
            logError("File not found in path '" + directoryPath + "'.", fnfe);
        } catch (IOException ioe) {
            logError("Error mapping file.", ioe);
        }
        return sourceRef;
    }

    private static void logError(String message, Throwable throwable) {
        Logger.log("ImageUtils: " + message, throwable);
    }
}
