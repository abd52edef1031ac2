package a2z.Mobile.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class ImageSlicer {

	BitmapRegionDecoder d = null;
	public ImageSlicer() {
	}

	InputStream input;
	int mWidth, mHeight;
	

	/**
	 * open up the image for slicing, which looks like a 2D rectangular grid of binary data 
	 * @param input input stream
	 * @param opts - need to set up opts in caller's context (inPreferredConfig, outHeight/outWidth) etc) 
	 * 			output width and height will be obtainable from this after opening
	 */
	public void setInputStream(InputStream input, BitmapFactory.Options opts)  {
		
		this.input = input;
		
		try {
			d = BitmapRegionDecoder.newInstance(input, false);

			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, opts);
			// The decoder may have read the stream to its end, leaving no bounds to decode; the
			// decoder knows the size then.
			if (opts.outWidth <= 0 && d != null) {
				opts.outWidth = d.getWidth() / Math.max(1, opts.inSampleSize);
				opts.outHeight = d.getHeight() / Math.max(1, opts.inSampleSize);
			}
			// When inSampleSize is set, these are the reduced dimensions, not the source's.
			mWidth = opts.outWidth;
			mHeight = opts.outHeight;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 0;

		} catch (IOException e) {
			e.printStackTrace();
		}


	}
	
	public int getWidth() {
		return mWidth;
	}
	
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * recycle the decoder; the opts need to be done by caller
	 */
	public void dispose() {
		if( d != null ) 
			d.recycle();
	}

	/**
	 * don't call this until setinputstream 
	 * @param sliceSize
	 * @param opts - should be the same as passed into setInputStream, but changing SampleSize is ok
	 * NOTE: out width,height will be changed by this!
	 */
	public void slice(int sliceSize, BitmapFactory.Options opts) {
		int sample = opts.inSampleSize;
		// An inSampleSize of 0 is treated as 1.
		if( sample == 0 ) sample = 1;

		Rect r = new Rect();

		// The out dimensions are the sampled size, so multiplying by sample restores the full
		// source size that regions are cut from.
		int w = opts.outWidth * sample;
		int h = opts.outHeight * sample;
		int sqsz = sliceSize;
		
		int sy = 0;
		
		// This count is only a hint: rounding means 600x600 at 256 reports 4, while the loops emit
		// 9 slices.
		int slices = Math.round((float) w / sqsz) * Math.round((float) h / sqsz);
		onSliceBegin(slices);

		for (int y = 0; y < h; y += sqsz) {
			// Column and row counters are 1-based when passed to onSliceCreated.
			sy++;
			int sx = 0;
			for (int x = 0; x < w; x += sqsz) {
				sx++;
				r.set(x, y, x + sqsz, y + sqsz);
				
				// crop the region to the natural size of the bitmap
				if (r.right > w)
					r.right = w;
				if (r.bottom > h)
					r.bottom = h;
				Bitmap src = d.decodeRegion(r, opts);
				onSliceCreated(src, sliceSize, r, sx, sy);
				// The slice is recycled right after the callback, so onSliceCreated must copy or
				// write its pixels before returning.
				src.recycle();
			}
		}
		onSliceEnd();
		// The decoder is recycled here, so each setInputStream allows only one slice call.
		d.recycle();
	}
	
	/**
	 * 
	 * @param sliceCount
	 * the number of slices that are about to be fired (hint)
	 */
	public void onSliceBegin(int sliceCount) {}
	
	/**
	 * called when the slicing operation is complete 
	 */
	public void onSliceEnd() {}
	
	/**
	 * 
	 * @param slice
	 * @param sliceSize
	 * @param sliceRect - the original region this tile represents
	 * @param SliceColumn
	 * @param SliceRow
	 */
	public void onSliceCreated(Bitmap slice, int sliceSize, Rect sliceRect, int SliceColumn, int SliceRow) {}
	
	/**
	 * Declaration order is the config byte stored in the slice file header, so reordering changes
	 * the file format.
	 */
	public enum Configs {
		ALPHA_8,
		RGB_565,
		ARGB_4444,
		ARGB_8888
	}
	
	public static byte getBitmapConfigOrdinal( Bitmap.Config config ) {
		// Any config other than the four listed yields -1.
		byte ordinal = -1;
		if( config.equals(Bitmap.Config.ALPHA_8) ) {
			ordinal = (byte) Configs.ALPHA_8.ordinal();
		}
		if( config.equals(Bitmap.Config.RGB_565) ) {
			ordinal = (byte) Configs.RGB_565.ordinal();
		}
		if( config.equals(Bitmap.Config.ARGB_4444) ) {
			ordinal = (byte) Configs.ARGB_4444.ordinal();
		}
		if( config.equals(Bitmap.Config.ARGB_8888) ) {
			ordinal = (byte) Configs.ARGB_8888.ordinal();
		}
		return ordinal;
	}
	
	public static Bitmap.Config getBitmapConfigFromOrdinal(int ordinal) {
		// An ordinal outside 0..3, such as -1, throws ArrayIndexOutOfBoundsException.
		Configs c = Configs.values()[ordinal];
		Bitmap.Config b = Bitmap.Config.ARGB_8888;
		if( c == Configs.ALPHA_8) {
			b = Bitmap.Config.ALPHA_8;
		} else  if( c == Configs.RGB_565) {
			b = Bitmap.Config.RGB_565;
		} else  if( c == Configs.ARGB_4444) {
			b = Bitmap.Config.ARGB_4444;
		} else  if( c == Configs.ARGB_8888) {
			b = Bitmap.Config.ARGB_8888;
		} 
		return b;
	}
}
