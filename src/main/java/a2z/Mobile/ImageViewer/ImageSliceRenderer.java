package a2z.Mobile.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*	
 * output file format:
 * first 7 bytes are the header:
 * 1st byte - bitmap.config
 * 2nd byte - sliceSize
 * 3rd byte - sliceSize
 *  ( 4 bytes represent image width and height )
 * 4th byte - imageWidth
 * 5th byte - imageWidth
 * 6th byte - imageHeight
 * 7th byte - imageHeight
 * 
 * data is as follows - all of slice 0.0, followed by slice 1,0, slice 2,0 etc
 * to end of row, then move to row 1. scanline == row concatenated with row 
 * concatenated over columns
 */

public class ImageSliceRenderer {

	int mSliceSize;
	int mWidth;
	int mHeight;
	private boolean mSmoothImage;
	RandomAccessFile file;
	/**
	 * The header is 1 config byte plus three shorts (2+2+2), so slice data starts at byte 7.
	 */
	private static final int SLICE_START_INDEX = 7; // index in file where slice
													// data starts
	Bitmap.Config mConfig;
	private static final String TAG = "ImageSliceRenderer";
	private static final boolean DEBUG = false;
	int mBytesPerPixel;

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	byte[] pixels = null;
	ByteBuffer buf = null;
	Rect src = new Rect();
	Rect dst = new Rect();
	Paint paint = new Paint();
	Canvas tmpCanvas = new Canvas();
        
	public ImageSliceRenderer() {
	}

	Bitmap sliceBitmap;

	public void disposeBitmap() {
		if (sliceBitmap != null) {
			sliceBitmap.recycle();
			sliceBitmap = null;
		}
	}

	public void dispose() {
		disposeBitmap();
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				file = null;
			}
		}
	}

	/**
	 * Any open file is closed first. On an I/O error the exception is only printed, and fields
	 * read before the failure keep their new values.
	 */
	public void set(String filepath) {
		try {
			if (file != null)
				file.close();

			file = new RandomAccessFile(filepath, "r");
			// Fields must be read in header order. readShort is big-endian and signed, so sizes
			// above 32767 read back as negative.
			int ordinal = file.readByte();
			mConfig = ImageSlicer.getBitmapConfigFromOrdinal(ordinal);
			mSliceSize = file.readShort();
			mWidth = file.readShort();
			mHeight = file.readShort();
			mBytesPerPixel = getBytesPerPixel(mConfig);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * this is an end-user call to set whether to use
	 * setFilterBitmap (see documentation for Paint) or not
	 * default is 'false'
	 * @param b
	 */
	public void setSmoothImage(boolean b) {
		mSmoothImage = b;
		// The paint is used only while smoothing is on; otherwise drawBitmap gets a null paint.
		paint.setFilterBitmap(b);
	}

	private int getBytesPerPixel(Bitmap.Config config) {
		int buffersize = 1;
		if (mConfig.equals(Bitmap.Config.ARGB_4444)
				|| mConfig.equals(Bitmap.Config.RGB_565)) {
			buffersize = 2;
		} else if (mConfig.equals(Bitmap.Config.ARGB_8888)) {
			buffersize = 4;
		}
		return buffersize;
	}

	@Override
	protected void finalize() throws Throwable {
		disposeBitmap();
		super.finalize();
	}

	/**
	 * get this bitmap at a reduced size
	 * example: getBitmap(4) will return a Bitmap that is 1/4
	 * height and 1/4 width of the original bitmap, 1/16 size total
	 * @param sampleSize - the resize quotient
	 * @return the reduced bitmap
	 */
	public Bitmap getBitmap(int sampleSize) {
		// Integer division: 1000 wide at sampleSize 4 gives 250, and a canvas scale of 0.25 maps
		// full-image coordinates into it.
		int dstw = mWidth / sampleSize;
		int dsth = mHeight / sampleSize;
		Bitmap m = Bitmap.createBitmap(dstw, dsth, mConfig);
		tmpCanvas.setBitmap(m);
		tmpCanvas.save();
		tmpCanvas.scale((float) dstw / mWidth, (float) dsth / mHeight);
		render(tmpCanvas, new Rect(0, 0, mWidth, mHeight));
		tmpCanvas.restore();
		return m;
	}

	/**
	 * get this bitmap at the region specified
	 * NOTE: this runs in the context of the caller
	 * @param bounds - what to get out of the file (note no scale is performed)
	 * @return the bitmap of that region
	 */
	public Bitmap getBitmap(Rect bounds) {
		Bitmap m = Bitmap.createBitmap(bounds.width(), bounds.height(), mConfig);
		tmpCanvas.setBitmap(m);
		tmpCanvas.save();
		// render draws in image coordinates, so shifting by the bounds origin puts bounds.left/top
		// at pixel 0,0 of the new bitmap.
		tmpCanvas.translate(-bounds.left, -bounds.top);
		render(tmpCanvas, bounds);
		tmpCanvas.restore();
		return m;
	}
	
	public void render(Canvas canvas, Rect bounds) {
		int mSliceSizePixels = mSliceSize * mSliceSize;
		int mSliceSizeBytes = mSliceSizePixels * mBytesPerPixel;

		int SlicesPerBlock = (int) Math.ceil((float) mWidth / mSliceSize);

		// init coordinates for slice grid traversal
		int srcx = (bounds.left / mSliceSize);
		int srcy = (bounds.top / mSliceSize);
		// This is the index of the last slice touched, not a count. For example, right 600 with
		// slice 256 gives ceil(2.34)-1 = 2.
		int numxslices = (int) (Math.ceil((float) bounds.right / mSliceSize)) - 1;
		int numyslices = (int) (Math.ceil((float) bounds.bottom / mSliceSize)) - 1;
		try {

			dst.top = bounds.top;
			for (int y = srcy; y <= numyslices; y++) {

				int sh = mSliceSize;
				int sy = 0;
				if (y == srcy) {
					sy = bounds.top % mSliceSize;
				}
				if (y == numyslices) {
					// The remainder is where the bounds end inside the last slice. A remainder of
					// 0 means they end on a slice edge, so the full slice is used.
					sh = bounds.bottom % mSliceSize;
				}
				if (sh == 0)
					sh = mSliceSize;

				dst.left = bounds.left;
				for (int x = srcx; x <= numxslices; x++) {

					int sx = 0;
					int sw = mSliceSize;
					if (x == srcx) {
						sx = bounds.left % mSliceSize;
					}
					if (x == numxslices) {
						sw = bounds.right % mSliceSize;
					}
					if (sw == 0)
						sw = mSliceSize;

					// read this slice from the file

					int bytecoordinatex = x * mSliceSizeBytes;
					// Offsets assume every slice, edge ones included, occupies a full
					// mSliceSizeBytes. With slice 256, 2 bytes per pixel and width 1000 there are
					// 4 slices per row, so slice (1,2) starts at 7 + 131072 + 2*4*131072 =
					// 1179655.
					int bytecoordinatey = (y * SlicesPerBlock)
							* mSliceSizeBytes;

					// One slice-sized bitmap is reused for every slice until disposeBitmap.
					if (sliceBitmap == null)
						sliceBitmap = Bitmap.createBitmap(mSliceSize,
								mSliceSize, mConfig);

					file.seek(bytecoordinatex + SLICE_START_INDEX
							+ bytecoordinatey);

					if (pixels == null || pixels.length != mSliceSizeBytes) {
						pixels = new byte[mSliceSizeBytes];
						buf = ByteBuffer.wrap(pixels);
						buf.order(ByteOrder.nativeOrder()); 
					} else {
						// copyPixelsFromBuffer advances the buffer position, so the buffer must be
						// rewound before each reuse.
						buf.rewind();
					}

					file.read(pixels, 0, mSliceSizeBytes);
					sliceBitmap.copyPixelsFromBuffer(buf);

					src.set(sx, sy, sx + sw, sy + sh);

					if (src.right > mSliceSize)
						src.right = mSliceSize;
					if (src.bottom > mSliceSize)
						src.bottom = mSliceSize;

					dst.right = dst.left + src.width();
					dst.bottom = dst.top + src.height();

					if (mSmoothImage)
						canvas.drawBitmap(sliceBitmap, src, dst, paint);
					else
						canvas.drawBitmap(sliceBitmap, src, dst, null);

					dst.left += src.width();
				}

				// All slices in a row share one height, so the last slice's height advances the
				// row.
				dst.top += src.height();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
