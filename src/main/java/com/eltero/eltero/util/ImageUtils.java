/*
 * Loads, resizes, shapes and writes image files. decodeSampledBitmap is the shared loader: it
 * reads only the image bounds first, then decodes at a power-of-two reduction sized to half the
 * screen width, and the thumbnail methods crop its result with ThumbnailUtils. compressImage takes
 * its own path: it fits the image to 612x816 through computeSampleSize, redraws it, applies EXIF
 * rotation and overwrites the file as PNG. Several public methods catch exceptions and return
 * null, false or the input file instead of throwing.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ExternalStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ImageUtils {
//###############################################################################################################################################
// Methods
//###############################################################################################################################################
	private static int computeSampleSize(Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    // Stays 1, meaning no reduction, when the image already fits within the requested size.
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	    	// Calculate ratios of requested height and width to the raw height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        // Example: a 4000x3000 image fitted to 612x459 gives both ratios as round(6.54) = 7,
	        // so inSampleSize starts at 7.
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    // Pixels in the raw image
	    final float totalPixels = width * height;

	    // No. of pixels to be considered
	    final float totalReqPixelsCap = reqWidth * reqHeight * 2;

	    // Raises the sample size until the decoded pixel count is at most twice the requested
	    // area. In the example, 12,000,000 / 49 ≈ 244,898 is already below 612 * 459 * 2 =
	    // 561,816, so 7 stands.
	    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
	        inSampleSize++;
	    }

	    return inSampleSize;
	}
	
	public static Bitmap getThumbnail(Context context, File imageFile)
	{
		Bitmap bitmap = null;
		try {
			BitmapDrawable loadingDrawable = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				loadingDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_loading_media, null);
		    } else {
				@SuppressWarnings("deprecation")
				BitmapDrawable tempDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_loading_media);
				loadingDrawable = tempDrawable;
		    }
			// The target is 1.5 times the loading icon's bitmap, so a 96x96 icon gives 144x144
			// thumbnails; a drawable that is not a BitmapDrawable throws during the cast above and
			// the method returns null.
			int w = loadingDrawable .getBitmap().getWidth() * 3/2;
			int h = loadingDrawable .getBitmap().getHeight() * 3/2;
			bitmap = decodeSampledBitmap(context, imageFile);
		    // Scales and centre-crops to exactly w by h.
		    bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
		} catch(Exception e) {
			bitmap = null;
			String errorMsg = "getAvatar Exception: " + e.getMessage();		
			DebugLog.logError();
		}

		return bitmap;
	}
	
	public static Bitmap getProfileThumbnail(Context context, String photoPath)
	{
		Bitmap bitmap = null;
		try {
			if (photoPath != null && !photoPath.isEmpty()) {
				// The photo is looked up by name under a fixed folder beneath
				// ExternalStorage.externalDir; if the file is missing the result stays null.
				File cacheDir = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/");
			    File photoFile = new File(cacheDir, photoPath);
			    if (photoFile.exists()) {
			    	bitmap = decodeSampledBitmap(context, photoFile);
		    		int scaleHeight, scaleWidth;
	    			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    	        int screenWidth = metrics.widthPixels;
	    	        // With a 1080 px screen the threshold is 540. A decoded 300x200 photo doubles
	    	        // to 600x400, while a 200x150 one stays under the threshold and triples to
	    	        // 600x450. If decoding returned null, getWidth throws and the catch returns
	    	        // null.
	    	        if (bitmap.getWidth() * 2 > screenWidth / 2 || bitmap.getHeight() * 2 > screenWidth / 2) {
	    		        scaleHeight = bitmap.getHeight() * 2;
	    			    scaleWidth = bitmap.getWidth() * 2;
	    	        } else {
	    		        scaleHeight = bitmap.getHeight() * 3;
	    			    scaleWidth = bitmap.getWidth() * 3;
	    	        }
					bitmap = decodeSampledBitmap(context, photoFile);
			    	bitmap = ThumbnailUtils.extractThumbnail(bitmap, scaleWidth, scaleHeight);
			    }
			}
		} catch(Exception e) {
			bitmap = null;
			String errorMsg = "getAvatar Exception: " + e.getMessage();		
			DebugLog.logError();
		}

		return bitmap;
	}
	
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels) {
		Bitmap roundedBitmap = null;
		try {
			if (bitmap != null) {
			    int minWidth = pixels;
			    // Square-crops to pixels by pixels first, so the oval drawn next is a circle.
			    Bitmap source = ThumbnailUtils.extractThumbnail(bitmap, minWidth, minWidth);
				roundedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(roundedBitmap);
		        Paint paint = new Paint();
		        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		        RectF rectF = new RectF(rect);
		 
		        paint.setAntiAlias(true);
		        paint.setDither(true);
		        paint.setFilterBitmap(true);
		        // Clears to fully transparent so everything outside the circle stays see-through.
		        canvas.drawARGB(0, 0, 0, 0);
		        paint.setColor(0xFFFF0000);
		        // The opaque oval is only a mask. With SRC_IN below, source pixels are kept only
		        // where the oval has alpha, so its red colour never shows.
		        canvas.drawOval(rectF, paint);

		        paint.setColor(Color.BLUE);
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(4);
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        canvas.drawBitmap(source, rect, rect, paint);
			}
		} catch (Exception e) {
			String errorMsg = "getRoundedBitmap Exception: " + e.getMessage();		
			DebugLog.logError();
		}
	    
	    return roundedBitmap;
	}
	
	public static File compressImage(File photoFile)
	{
		Bitmap fullBitmap = null;
		Bitmap bitmap = null;
		Options options = null;
		String filePath = photoFile.getAbsolutePath();
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns
		// null, so fullBitmap is still null here.
		fullBitmap = BitmapFactory.decodeFile(filePath, options);
		
		float height = options.outHeight;
		float width = options.outWidth;
		float imgRatio = width / height;
		
		// Fit the image into 612 x 816, keeping its aspect ratio
		if (height > 816.0f || width > 612.0f)
		{
			// 0.75 is the 612:816 aspect ratio. A 2000x4000 portrait (ratio 0.5) becomes 408x816,
			// a 4000x2000 landscape becomes 612x306, and an exact 3:4 image becomes 612x816.
			if (imgRatio < 0.75f)
			{
				width = (int) ((816.0f / height) * width);
				height = 816.0f;
			}
			else if (imgRatio > 0.75f)
			{
				height = (int) ((612.0f / width) * height);
				width = 612.0f;
			} else {
				height = 816.0f;
				width = 612.0f;
			}
		}
		
		// Runs while outWidth and outHeight still hold the full image size, which
		// computeSampleSize reads.
		options.inSampleSize = computeSampleSize(options, (int) width, (int) height);

		// This decode produces pixels and sets outWidth and outHeight to the sampled bitmap's
		// size, which the scale ratios below use.
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[16*1024];
		
		try {
			// An out-of-memory decode leaves fullBitmap null, and the check below then returns the
			// file untouched.
			fullBitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}

		try {
			bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		if (fullBitmap == null || bitmap == null)
		{
			// One of the bitmaps could not be produced, so the file on disk stays as it was.
			return photoFile;
		}

		float ratioX = width / (float) options.outWidth;
		float ratioY = height / (float) options.outHeight;
		float middleX = width / 2.0f;
		float middleY = height / 2.0f;

		Matrix scaleMatrix = new Matrix();
		// Example: a 600x800 sampled bitmap drawn at (6, 8) on a 612x816 canvas is scaled by 1.02
		// about (306, 408). This moves its left edge from 6 to 0 and its top from 8 to 0, so it
		// fills the canvas exactly.
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(bitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(fullBitmap, middleX - (fullBitmap.getWidth() / 2), middleY - (fullBitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

		try {
			ExifInterface exif = new ExifInterface(filePath);

			// A missing tag reads as 1, normal orientation. Only the three rotation values change
			// the matrix, so mirrored orientations are written unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			String debugMsg = "compressImage orientation: " + orientation;
			DebugLog.logDebug();
			Matrix matrix = new Matrix();
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.preRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.preRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.preRotate(270);
				break;
			default:
				break;
			}
			// Applies the rotation, which swaps width and height for 90 and 270; if any EXIF step
			// throws, the unrotated bitmap is kept.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	    try {
		    // PNG is lossless, so the quality value of 80 has no effect; the original file is
		    // overwritten with PNG data whatever its extension.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 80, new FileOutputStream(photoFile));
		} catch (FileNotFoundException e) {
			DebugLog.logException(e);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	    
	    return photoFile;
	}
	
	public static void createThumbnail(String filePath, String fileName, Bitmap scaledBitmap)
	{
		File imageFile = new File(filePath);
		imageFile.mkdirs();
		try {
	    	if (scaledBitmap != null)
	    	{
		        // "photo.jpg" becomes "photo.png" inside the directory. A name with no dot makes
		        // substring(0, -1) throw, which is caught below, so nothing is written.
		        File f = new File(imageFile, fileName.substring(0, fileName.lastIndexOf(".")));
	            String fullPath = f + ".png";
	    		FileOutputStream out = new FileOutputStream(fullPath);
	    		scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    	}
	    	else
	    		DebugLog.logDebug();
		} catch (Exception e) {
			String errorMsg = "createThumbnail Exception: " + e.getMessage();		
			DebugLog.logError();
		}
	}
	
	/**
	 * Streams the URI's content into the file in 1000-byte chunks. Returns false if the copy
	 * fails.
	 */
	public static boolean copyFileFromUri(Context context, Uri uri, File filename) {
		FileOutputStream out = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);

			out = new FileOutputStream(filename);
			byte buf[] = new byte[1000];
			int len;
			// read returns -1 at end of stream and may fill less than the whole buffer, so each
			// pass writes only len bytes.
			while((len = inputStream.read(buf, 0, buf.length))!=-1){
				out.write(buf, 0, len);
			}
			out.close();
		} catch (Exception e) {
			String errorMsg = "copyFileFromUri Exception: " + e.getMessage();		
			DebugLog.logError();
			// Any failure reports false; bytes already written stay in the target file.
			return false;
		}

		return true;
	}
	
	public static boolean createFileFromBitmap(Bitmap bitmap, File imageFile)
	{
		boolean result = true;
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			// A null bitmap throws here and the method returns false.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    out.flush();
		    out.close();
		} catch (Exception e) {
			result = false;
			String errorMsg = "createFileFromBitmap Exception: " + e.getMessage();		
			DebugLog.logError();
		}
		return result;
	}
	
	public static boolean createFileFromBytes(byte[] bytes, File filename)
	{
		boolean result = true;
		try {
			// Writes the whole array, replacing any earlier content of the file.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
			bos.write(bytes);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			result = false;
			String errorMsg = "createFileFromByte Exception: " + e.getMessage();		
			DebugLog.logError();
		}
		return result;
	}
	
	public static Bitmap decodeSampledBitmap(Context context, File imageFile) {
		Bitmap sampledBitmap = null;
		// Anything that is not an existing regular file yields null without being read.
		if (imageFile.isFile()) {
			try {
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		        int screenWidth = metrics.widthPixels;
				
				// Half the screen width is the limit for the image's larger side.
				int desiredWidth = screenWidth / 2;
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
		
			    FileInputStream fis = new FileInputStream(imageFile);
			    // The first pass reads only the header for the size; the stream is then consumed,
			    // so a new one is opened for the real decode.
			    BitmapFactory.decodeStream(fis, null, options);
			    fis.close();
			    
			    final int originalWidth = options.outWidth;
			    final int originalHeight = options.outHeight;
		
			    int scale = 1;
		
			    // Power-of-two sample size that brings the larger side down to desiredWidth
			    if (originalWidth > desiredWidth || originalHeight > desiredWidth) {
			        // Example: a 1080 px screen gives 540. For a 4000x3000 image, log(540/4000) /
			        // log(0.5) ≈ 2.89, whose ceiling is 3, so the scale is 8 and the decode is
			        // 500x375, with the larger side at or below 540.
			        scale = (int) Math.pow(2, (int) Math.ceil(Math.log(desiredWidth / (double) Math.max(originalHeight, originalWidth)) / Math.log(0.5)));
			    }
		
			    BitmapFactory.Options bo = new BitmapFactory.Options();
			    bo.inSampleSize = scale;
			    fis = new FileInputStream(imageFile);
			    sampledBitmap = BitmapFactory.decodeStream(fis, null, bo);
			    fis.close();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	    return sampledBitmap;
	}
}
