/*
 * Stores, finds and deletes files for the event whose ID is held in the "currentEventID" config
 * value, using three locations: a private per-event app directory, a per-event folder inside the
 * internal cache, and the app-specific external files area. Network data enters through
 * downloadFromUrl, which hands an InputStream (or null) to one of the save methods. Those methods
 * copy it to disk in 1024-byte chunks, close both streams, and on an IOException remove the
 * partial file. The async variants run the same download-and-save chain inside an AsyncTask. Two
 * helpers also build map image URLs from config and app settings.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Views.ImageListener;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Nearly all members are static and resolve the application through A2zApplication.getApp(); only
 * the three demo-file methods use the instance context field.
 */
public class IOUtils
{
  //********************************************************//
  //	Variables
  //********************************************************//
  private Context IOcontext = A2zApplication.getApp().getBaseContext();
  /**
   * Written by the private-storage async task in onPostExecute on the UI thread, and read back by
   * downloadAndSaveFileToPrivateStorageAsync.
   */
  private static boolean mSaved;


  /**
   * Only MEDIA_MOUNTED yields true; read-only media and every other state yield false.
   */
  public static boolean canWriteToExternalStorage()
  {
    boolean mExternalStorageWriteable = false;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) 
    {
        // We can read and write the media
        mExternalStorageWriteable = true;
    } 
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
    {
        // We can only read the media
        mExternalStorageWriteable = false;
    } 
    else 
    {
        // Something else is wrong. It may be one of many other states, but all we need
        //  to know is we can neither read nor write
        mExternalStorageWriteable = false;
    }
    
    return mExternalStorageWriteable;
  }
  
  
  /**
   * Resolves cacheDir/<eventID>/filename without creating anything, and returns null while the
   * event's cache folder does not exist yet. That folder is first created by
   * saveFileToPrivateCacheStorage, so callers must handle null.
   */
  public static File getFileFromInternalCacheStorage(String filename) {
	  String eventID = CFunctions.getConfig(A2zApplication.getApp(), "currentEventID");
	  File cachedirectory = A2zApplication.getApp().getCacheDir();
	  File eventCacheDirectory = new File(cachedirectory, eventID);
	  File myFile = null;
	  if (eventCacheDirectory.isDirectory()) {
		  myFile = new File(eventCacheDirectory, filename);
	  }
	  return myFile;
  }
  
  /**
   * Builds the same path that getFileFromInternalStorage returns, but as a String. Context.getDir
   * creates the event directory if it is missing, so even this lookup has that side effect.
   */
  public static String getFullFileName(String filename) {
	  Context context = A2zApplication.getApp();
	  String eventID = CFunctions.getConfig(context, "currentEventID");
	  File eventDirectory = context.getDir(eventID, Context.MODE_PRIVATE);
	  String fullFileName = eventDirectory + "/" + filename;
	  return fullFileName;
  }
  
  public static File getFileFromInternalStorage(String filename)
  {
	  Context context = A2zApplication.getApp();
	  String eventID = CFunctions.getConfig(context, "currentEventID");
	  File eventDirectory = context.getDir(eventID, Context.MODE_PRIVATE);
	  File myFile = new File(eventDirectory, filename);
	  return myFile;
  }
  
  public static boolean internalFileExists(String filename) {
	  Context context = A2zApplication.getApp();
	  String eventID = CFunctions.getConfig(context, "currentEventID");
	  File eventDirectory = context.getDir(eventID, Context.MODE_PRIVATE);
	  File myFile = new File(eventDirectory, filename);
	  return myFile.exists();
  }
  
  /**
   * Looks directly under the app's files directory, not under any per-event folder, so database
   * files are shared across events.
   */
  public static boolean databaseExists(String dbName) {
	  Context context = A2zApplication.getApp();
	  File filesDir = context.getFilesDir();
	  File myFile = new File(filesDir, dbName);
	  return myFile.exists();
  }
  
  /**
   * Only an HTTP 200 returns the body stream, and the caller then owns it. Any other status
   * returns null, which every save method treats as "nothing saved". Connection failures propagate
   * as exceptions.
   */
  public static InputStream downloadFromUrl(String url) throws ClientProtocolException, IOException {
	  HttpClient hc = new DefaultHttpClient();
	  HttpGet get = new HttpGet(url);
	  HttpResponse rp = hc.execute(get);
	  
	  if (rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
		  return rp.getEntity().getContent();
	  }
	  return null;
  }
  
  public static boolean saveFileToPrivateCacheStorage(String filename, InputStream inputStream) {
	  boolean saved = false;
	  if (inputStream!=null) {
		  try {
			  String eventID = CFunctions.getConfig(A2zApplication.getApp(), "currentEventID");
			  File cachedirectory = A2zApplication.getApp().getCacheDir();
			  File eventCacheDirectory = new File(cachedirectory, eventID);
			  // Creates the per-event cache folder the first time a file is cached for this event.
			  if (!eventCacheDirectory.isDirectory()) {
				  eventCacheDirectory.mkdirs();
			  }
			  File file = new File(eventCacheDirectory, filename);
			  // Removes any earlier copy, so a failed write cannot leave old and new bytes mixed.
			  if (file.exists()) file.delete();
			  FileOutputStream outStream = new FileOutputStream(file);
			  byte[] buf = new byte[1024];
			  int len;
			  // read returns -1 at the end of the stream, which ends the loop. For example, a
			  // 2500-byte body is written as 1024, 1024 and then 452 bytes.
			  while ((len = inputStream.read(buf))>0) {
				  outStream.write(buf, 0, len);
			  }
			  // The caller's input stream is closed here only on success; on an exception it stays
			  // open.
			  inputStream.close();
			  outStream.close();
			  saved = true;
		  } catch (IOException e) {
			  // Removes a partially written file. This lookup returns null if the cache folder is
			  // absent, and the resulting NullPointerException is swallowed.
			  File file = getFileFromInternalCacheStorage(filename);
			  try {
				  file.delete();
			  } catch (NullPointerException e1) {
				  
			  }
		  }
	  }
	  return saved;
  }
  
  public static boolean deleteFileFromPrivateStorage(String fileName) {
	  Context con = A2zApplication.getApp();
	  String eventID = CFunctions.getConfig(con, "currentEventID");
	  File eventDirectory = con.getDir(eventID, Context.MODE_PRIVATE);
	  // Ensures the event directory exists; File.delete then returns false when the file itself is
	  // absent.
	  eventDirectory.mkdirs();
	  File file = new File(eventDirectory, fileName);
	  return file.delete();
  }
  
  public static boolean deleteDatabase(String dbName) {
	  Context con = A2zApplication.getApp();
	  // Targets a "databases" subfolder of the files directory, so the path differs from the one
	  // databaseExists checks.
	  String dbPath = con.getFilesDir() + "/databases/";
	  File file = new File(dbPath + dbName);
	  return file.delete();
  }
  
  /**
   * The downloaded bytes are written unchanged, with no image decoding. If the download throws or
   * gets a non-200 reply, is stays null and the save returns false.
   */
  public static boolean downloadAndSavePNGImageToPrivateStorage(String fileName, String urlString)
  {
	  boolean saved = false;
	  InputStream is = null;
	  try {
		  is = downloadFromUrl(urlString);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  saved = saveFileToPrivateStorage(fileName, is);
	  return saved;
  }
  
  public static boolean savePNGImageToPrivateStorage(String fileName, Bitmap bm)
  {
    boolean saved = false;
    if (bm!=null) {
      try 
      {
        Context con = A2zApplication.getApp();
        String eventID = CFunctions.getConfig(con, "currentEventID");
        File eventDirectory = con.getDir(eventID, Context.MODE_PRIVATE);
        eventDirectory.mkdirs();
        File file = new File(eventDirectory, fileName);
        FileOutputStream outStream = new FileOutputStream(file);
        
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        outStream.close();
        saved = true;
      } 
      catch (IOException e) 
      {
        // Deletes whatever part of the PNG was written before the failure.
        File file = getFileFromInternalStorage(fileName);
        try 
        {
          file.delete();
        } 
        catch (NullPointerException e1) 
        {
          
        }
      }
    }
    
    return saved;
  }
  
  /**
   * Shared by the private-storage download methods. The file is overwritten in place rather than
   * deleted first, and a null stream returns false without touching disk.
   */
  public static boolean saveFileToPrivateStorage(String fileName, InputStream inputStream)
  {
    boolean saved = false;
    if (inputStream!=null) {
      try 
      {
        Context con = A2zApplication.getApp();
        String eventID = CFunctions.getConfig(con, "currentEventID");
        File eventDirectory = con.getDir(eventID, Context.MODE_PRIVATE);
        eventDirectory.mkdirs();
        File file = new File(eventDirectory, fileName);
        FileOutputStream outStream = new FileOutputStream(file);
        
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf))>0) 
        {
          outStream.write(buf, 0, len);
        }
        inputStream.close();
        outStream.close();
        saved = true;
      } 
      catch (IOException e) 
      {
        File file = getFileFromInternalStorage(fileName);
        try 
        {
          file.delete();
        } 
        catch (NullPointerException e1) 
        {
          
        }
      }
    }
    return saved;
  }
  
  public static boolean downloadAndSaveFileToPrivateStorage(String fileName, String urlString) {
	  boolean saved = false;
	  InputStream is = null;
	  try {
		  is = downloadFromUrl(urlString);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  saved = saveFileToPrivateStorage(fileName, is);
	  return saved;
  }
  
  /**
   * Download and save run on a background thread through AsyncTask.execute. The result reaches
   * mSaved only later, in onPostExecute on the UI thread.
   */
  public static boolean downloadAndSaveFileToPrivateStorageAsync(final String fileName, final String urlString) {
	  AsyncTask<URL, Void, Boolean> task = new AsyncTask<URL, Void, Boolean>() 
			  {

		@Override
		protected Boolean doInBackground(URL... params) {
			boolean saved = false;
			InputStream is = null;
			try {
				is = downloadFromUrl(urlString);
			  } catch (Exception e) {
				  e.printStackTrace();
				  return false;
			  }
			  saved = saveFileToPrivateStorage(fileName, is);
			  return saved;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			// Records the task's outcome in the shared static flag.
			mSaved = saved;
			super.onPostExecute(saved);
		}
		  
	  };
	  task.execute();
	  return mSaved;
  }
  
  public static void downloadAndSaveFileToPrivateCacheStorageAsync(final String fileName, final String urlString) {
	  
	  // Same chain as the private-storage task, but the target is the per-event cache folder, and
	  // the result is discarded.
	  AsyncTask<URL, Void, Boolean> task = new AsyncTask<URL, Void, Boolean>() 
			  {

		@Override
		protected Boolean doInBackground(URL... params) {
			boolean saved = false;
			InputStream is = null;
			try {
				is = downloadFromUrl(urlString);
			  } catch (Exception e) {
				  e.printStackTrace();
				  return false;
			  }
			  saved = saveFileToPrivateCacheStorage(fileName, is);
			  return saved;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
		}
		  
	  };
	  // On Honeycomb and above, plain execute() runs tasks one at a time, so the thread pool is
	  // chosen to let several downloads proceed in parallel.
	  if (MemUtils.isHoneycombOrAbove()) {
		  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	  } else {
		  task.execute();
	  }
  }
  
  /**
   * Variant that reports the outcome to the listener. It always uses the thread pool executor,
   * with no platform version check.
   */
  public static void downloadAndSaveFileToPrivateCacheStorageAsync(final String fileName, final String urlString, final ImageListener imageListener) {
	  
	  AsyncTask<URL, Void, Boolean> task = new AsyncTask<URL, Void, Boolean>() 
			  {

		@Override
		protected Boolean doInBackground(URL... params) {
			boolean saved = false;
			InputStream is = null;
			try {
				is = downloadFromUrl(urlString);
			  } catch (Exception e) {
				  e.printStackTrace();
				  return false;
			  }
			  saved = saveFileToPrivateCacheStorage(fileName, is);
			  return saved;
		}

		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			// Runs on the UI thread after doInBackground, passing false when the download threw,
			// the status was not 200 or the write failed.
			if (imageListener != null) imageListener.onImageSaved(saved);
		}
		  
	  };
	  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  
  public static boolean saveImageFileToPublicDeviceStorage(String filename, Bitmap image)
  {
    boolean saved = false;
    
    Context con = A2zApplication.getApp().getBaseContext();
    // Writes into the root of the app-specific external files directory. The PNG quality value of
    // 90 below is ignored, because PNG is lossless.
    File file = new File(con.getExternalFilesDir(null), filename);
    
    try 
    {
      OutputStream os = new FileOutputStream(file);
      image.compress(Bitmap.CompressFormat.PNG, 90, os);
      saved = true;
    } 
    catch (IOException e) 
    {
      Log.w("ExternalStorage", "Error writing " + file, e);
    }
    
    return saved;
  }
  
  /**
   * Copies the bird_blue_48 raw resource into "DemoFile.jpg" under external files. It uses a
   * single read into a buffer sized by available().
   */
  public void createExternalStoragePrivateFile() {
	    // Create a path where we will place our private file on external
	    // storage.
	    File file = new File(IOcontext.getExternalFilesDir(null), "DemoFile.jpg");

	    try {
	        // Very simple code to copy a picture from the application's
	        // resource into the external file.  Note that this code does
	        // no error checking, and assumes the picture is small (does not
	        // try to copy it in chunks).  Note that if external storage is
	        // not currently mounted this will silently fail.
	        InputStream is = IOcontext.getResources().openRawResource(R.drawable.bird_blue_48);
	        OutputStream os = new FileOutputStream(file);
	        byte[] data = new byte[is.available()];
	        is.read(data);
	        os.write(data);
	        is.close();
	        os.close();
	    } catch (IOException e) {
	        // Unable to create file, likely because external storage is
	        // not currently mounted.
	        Log.w("ExternalStorage", "Error writing " + file, e);
	    }
	}
  
  /**
   * Deletes the same "DemoFile.jpg" that createExternalStoragePrivateFile writes.
   */
  public void deleteExternalStoragePrivateFile() {
	    // Get path for the file on external storage.  If external
	    // storage is not currently mounted this will fail.
	    File file = new File(IOcontext.getExternalFilesDir(null), "DemoFile.jpg");
	    if (file != null) {
	        file.delete();
	    }
	}

	/**
	 * Reports whether that demo file is currently present.
	 */
	public boolean hasExternalStoragePrivateFile() {
	    // Get path for the file on external storage.  If external
	    // storage is not currently mounted this will fail.
	    File file = new File(IOcontext.getExternalFilesDir(null), "DemoFile.jpg");
	    if (file != null) {
	        return file.exists();
	    }
	    return false;
	}
  
  /**
   * directory is passed to getExternalFilesDir as a subfolder type; null means the root of the
   * external files dir.
   */
  public static boolean fileExists(String fileName, String directory)
  {
    boolean exists = false;
    
    Context con = A2zApplication.getApp().getBaseContext();
    // For example, directory Environment.DIRECTORY_PICTURES checks the Pictures subfolder of the
    // app's external files area, which is where saveFileToExternalStorage writes.
    File file = new File(con.getExternalFilesDir(directory), fileName);
    
    if(file!=null)
    {
      exists = file.exists();
    }
    
    return exists;
  }
  
  public static File retrieveFileFromDevice(String fileName, String directory)
  {
    Context con = A2zApplication.getApp().getBaseContext();
    File file = new File(con.getExternalFilesDir(directory), fileName);
    
    return file;
  }
  
  /**
   * Tries the external files location first and falls back to the event's internal directory. It
   * returns null for a null or empty name, or when neither file can be opened.
   */
  public static InputStream getFileInputStream(String fileName, String directory) {
    InputStream is = null;
    
    if(fileName!=null && !fileName.equals(""))
    {
      
      try 
      {
        is = new FileInputStream(retrieveFileFromDevice(fileName ,directory));
      } 
      catch (FileNotFoundException e) 
      {
        e.printStackTrace();
        // Fall back to the event's internal storage
        try 
        {
          is = new FileInputStream(getFileFromInternalStorage(fileName));
        } catch (FileNotFoundException e1) 
        {
          e1.printStackTrace();
        }
      }
    }
    
    return is;
  }
  
  public static boolean cacheFileExists(String fileName)
  {
    boolean exists = false;
    
    Context con = A2zApplication.getApp().getBaseContext();
    // Checks the external cache directory, which is separate from the internal per-event cache
    // used by the cache save methods.
    File file = new File(con.getExternalCacheDir(), fileName);
    exists = file.exists();
    
    return exists;
  }
  
  /**
   * Returns the text after the last slash. Without a slash, it returns the whole url when
   * useFallBack is true and "" otherwise.
   */
  public static String getFileNameFromUrl(String url, boolean useFallBack)
  {
    String filename = "";
    
    if(useFallBack)
    {
      filename = url;
    }
    
    if(url!=null && url.contains("/"))
    {
      // For example, "a/b/plan.png" gives "plan.png", and "a/b/" gives "".
      filename = url.substring(url.lastIndexOf("/") + 1);
    }
    
    return filename;
  }
  
  public static boolean downloadAndSaveToExternalStorage(String fileName, String url)
  {
    boolean saved = false;
    
    Context con = A2zApplication.getApp().getBaseContext();
    // This path is only used in the log message; the actual write goes to the Pictures subfolder
    // chosen by saveFileToExternalStorage.
    File file = new File(con.getExternalFilesDir(null), fileName);
    InputStream is = null;
    
    try 
    {
      is = downloadFromUrl(url);
      saved = saveFileToExternalStorage(fileName, is);
    } 
    catch (Exception e) 
    {
      Log.w("ExternalStorage", "Error writing " + file, e);
    }
    
    return saved;
  }
  
  public static boolean saveFileToExternalStorage(String fileName, InputStream inputStream)
  {
    boolean saved = false;
    
    if (inputStream!=null) 
    {
      try 
      {
        // Files land in the Pictures subfolder of app-specific external storage, which
        // retrieveFileFromDevice and fileExists reach with the same directory argument.
        File myFile = new File(A2zApplication.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        FileOutputStream outStream = new FileOutputStream(myFile);
        
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf))>0) 
        {
          outStream.write(buf, 0, len);
        }
        inputStream.close();
        outStream.close();
        saved = true;
      } 
      catch (IOException e) 
      {
        // Removes the partial file from the same Pictures location that was being written.
        File file = retrieveFileFromDevice(fileName ,Environment.DIRECTORY_PICTURES);
        try 
        {
          file.delete();
        } 
        catch (NullPointerException e1) 
        {
          
        }
      }
    }
    
    return saved;
  }
  
    
  public static String getSVGUrl(int mapID)
  {
    A2zApplication context = A2zApplication.getApp();
    AppSettings settings = context.getAppSettings(false);
    String baseUrl = CFunctions.getConfig(context, "BaseSVGUrl");
    String eventID = settings.getExternalEventId();
    String dbGuid = settings.getDbguid();
    
    // The BaseSVGUrl config value must carry three format specifiers that accept, in order, the
    // database GUID, the integer map ID and the external event ID.
    return String.format(baseUrl, dbGuid, mapID, eventID);
  }
  
  public static String getFloorplanPNGUrl(int mapID)
  {
    A2zApplication context = A2zApplication.getApp();
    AppSettings settings = context.getAppSettings(false);
    String baseUrl = CFunctions.getConfig(context, "BaseFloorplanPNGUrl");
    String eventID = settings.getExternalEventId();
    String dbGuid = settings.getDbguid();
    
    // Same argument order as getSVGUrl, applied to the BaseFloorplanPNGUrl template.
    return String.format(baseUrl, dbGuid, mapID, eventID);
  }
}
