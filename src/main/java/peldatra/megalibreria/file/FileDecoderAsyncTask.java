/*
 * Decodes an image file off the UI thread into a bitmap scaled down toward a target width, then
 * shows it in an ImageView, rotated by its EXIF orientation. Decoded bitmaps are stored in the
 * shared BitmapCache keyed by absolute path, and a cached one is reused without reading the file.
 * The view is held through a soft reference, and an optional listener receives each bitmap that is
 * shown.
 */
package peldatra.megalibreria.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;

public class FileDecoderAsyncTask extends AsyncTask<Void, Void, Bitmap>
{

	private int width ;
	private File f ;
	private SoftReference<ImageView> ivr = null;
	private OnImageDownloadedListener onImageDownloaded ;
	private int displayWidth = 0 ;
	
	public FileDecoderAsyncTask(Context context ,ImageView v, File f, int displayWidth)
	{
		init(context, v, f, displayWidth) ;
	}
	
	public FileDecoderAsyncTask(Context context,ImageView v, File f)
	{
		// The width passed here is still the field default of 0; init then reads the screen width,
		// and that becomes the target.
		init (context, v, f, displayWidth) ;
		// without an explicit width, use the screen width
		this.width = this.displayWidth ;
	}
	
	/**
	 * displayWidth ends up as the screen width whatever was passed, while width keeps the passed
	 * value.
	 */
	private void init (Context context, ImageView v, File f, int displayWidth)
	{
		this.f = f ;
		this.width = displayWidth ;
		this.ivr = new SoftReference<ImageView>(v) ;
		
		Display d =((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() ;
		this.displayWidth = d.getWidth();
	}
	
	@Override
	protected void onPreExecute() 
	{
		if (ivr != null)
		{
			ImageView v = ivr.get();
			try 
			{
				v.setImageDrawable(null) ;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		super.onPreExecute();
	}
	

	@Override
	protected Bitmap doInBackground(Void... params) 
	{
		Bitmap b = null ;
		if (f == null)
			b = null ;
		else if (!f.exists())
			b = null ;
		else if (BitmapCache.getInstance().contains(f.getAbsolutePath()))
			b = BitmapCache.getInstance().get(f.getAbsolutePath()) ;
		else
		{
			try 
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				// This first pass reads only the image size and allocates no pixels.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(),o);
				
				//Find the correct scale value. It should be the power of 2.
				final int REQUIRED_SIZE= width;
				int width_tmp=o.outWidth, height_tmp=o.outHeight;
				int scale=1;
				// The size is halved while both sides stay at or above the target after halving.
				// For example, 3000x2000 with a target of 720 gives 1500x1000 and then stops,
				// because 500 < 720, so scale is 2.
				while(true)
				{
					if(width_tmp/2>=REQUIRED_SIZE && height_tmp/2>=REQUIRED_SIZE) 
					{
						width_tmp/=2;
						height_tmp/=2;
						scale*=2;
					}
					else
						break;
				        
				}
				    
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				// inSampleSize subsamples by this power of two, and inPurgeable lets the pixel
				// memory be reclaimed on platforms that support it.
				o2.inSampleSize = scale;
				o2.inTempStorage = new byte[64 * 1024];
				o2.inPurgeable = true ;
				FileInputStream fis =new FileInputStream(f);
				b = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, o2);
				fis.close();
				BitmapCache.getInstance().put(f.getAbsolutePath(), b) ;
			} 
			catch (Exception e) 
			{
				// Any exception leaves b null, so onPostExecute shows nothing.
				e.printStackTrace();
				System.gc() ;
				b = null ;
			}
		}
		return b;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) 
	{
		if (result != null && ivr != null)
		{
			ImageView iv = ivr.get();
			try 
			{
				ExifInterface exif = new ExifInterface(f.getAbsolutePath());
				String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				// A missing orientation tag is treated as normal.
				int imageOrientation = exifOrientation != null ? Integer.parseInt(exifOrientation) : ExifInterface.ORIENTATION_NORMAL;
				if (imageOrientation != ExifInterface.ORIENTATION_NORMAL)
				{
					int w = result.getWidth();
					int h = result.getHeight();
	
					Matrix mtx  = new Matrix();
					int rotation = 0 ;
					// Only the three pure rotations set an angle; any other non-normal value, such
					// as a mirrored one, still makes a copy rotated by 0.
					switch (imageOrientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
	                        rotation = 90 ;
	                        break;
						case ExifInterface.ORIENTATION_ROTATE_180:
	                        rotation = 180 ;
	                        break;
						case ExifInterface.ORIENTATION_ROTATE_270:
	                        rotation = 270 ;
	                        break;
	                     default:
	                          break;
					}
					mtx.postRotate(rotation);
					// A rotation of 90 or 270 swaps width and height in the new bitmap.
					result = Bitmap.createBitmap(result, 0, 0, w, h, mtx, true);
				}
				
				iv.setImageBitmap(result);
				if (onImageDownloaded != null)
					onImageDownloaded.onImageDownloaded(result);
				
			} catch (Exception e) {
				System.gc() ;
				e.printStackTrace();
			}
		}
	}

	public void setOnImageDownloaded(OnImageDownloadedListener onImageDownloaded) {
		this.onImageDownloaded = onImageDownloaded;
	}
	
}
