package app.hub.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image cache that will manage icons.
 */
public class ImageCache
{
	protected static final String TAG = ImageCache.class.getCanonicalName();

	//singleton
	private static ImageCache instance;

	private File cacheDirectory;

	private LruCache<String, Bitmap> memoryCache;


	private ImageCache(File cacheDirectory)
	{
		super();
		this.cacheDirectory = cacheDirectory;
	}

	/**
	 * Get the  path to the file with a given name.
	 * @param fileName - unique identifier of the image.
	 * @return the full path of the file.
	 * @throws java.io.IOException
	 */
	private String getFilePath(String fileName) throws IOException
	{
		// The key is appended as is, so any slash in it creates a subdirectory.
		return this.cacheDirectory.getCanonicalPath() + File.separator + "image_cache" + File.separator + fileName;
	}

	/**
	 * The slash makes each service its own subdirectory under image_cache, e.g. "a.b" and "x.png"
	 * become "a_b/x.png".
	 */
	public static String buildKey(String serviceId, String iconName)
	{
		return serviceId.replace( '.', '_' ) + "/" + iconName;
	}

	/**
	 * cacheDirectory is used only on the first call; later calls ignore it.
	 */
	public synchronized static ImageCache getInstance(File cacheDirectory)
	{
		if (instance == null)
		{
			instance = new ImageCache( cacheDirectory );
			instance.initCache();
		}
		return instance;
	}

	private void initCache()
	{
		// The size is in bytes because sizeOf returns each bitmap's byte count. It is the smaller
		// of a tenth of the heap and 500,000,000 bytes, e.g. a 268,435,456-byte heap gives
		// 26,843,545. The int cast cannot overflow because the value never exceeds 500,000,000.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 10, 500 * 1000 * 1000);

		memoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(final String key, final Bitmap value)
			{
				return value.getByteCount();
			}
		};
	}

	/**
	 * Read an image from the filesystem cache.
	 * @param fileName - name of the image file
	 * @return the file contents
	 */
	private Bitmap readFromDisk(String fileName) throws IOException
	{
		String filePath = this.getFilePath( fileName );
		File cachedFile = new File(filePath);
		if (cachedFile.exists() && cachedFile.canRead())
		{
			return BitmapFactory.decodeFile( filePath );
		}
		return null;
	}

	private void writeToDisk(String fileName, Bitmap bitmap)
	{
		try
		{
			//ensure parent directories exist
			String filePath = this.getFilePath( fileName );
			File cachedFile = new File(filePath);
			File parentDir = cachedFile.getParentFile();
			if (parentDir != null && !parentDir.exists())
			{
				// A failure here is only logged; the FileOutputStream below then throws
				// IOException, which is caught and logged.
				if (!parentDir.mkdirs())
				{
					Log.w(TAG, "Unable to make directory for icon cache: " + parentDir);
				}
			}

			try (FileOutputStream output = new FileOutputStream(cachedFile))
			{
				// PNG is lossless, so the quality value has no effect.
				bitmap.compress( Bitmap.CompressFormat.PNG, 100, output );
				output.flush();
			}
		}
		catch (IOException ex)
		{
			Log.w(TAG, "Unable to cache icon on filesystem", ex);
		}
	}

	/**
	 * A null or blank key or a null bitmap is ignored. A failed disk write only logs, so the
	 * bitmap may be in memory alone.
	 */
	public void put(String key, Bitmap bitmap)
	{
		if (key != null && !key.trim().isEmpty() && bitmap != null)
		{
			memoryCache.put( key, bitmap ); //in memory
			writeToDisk( key, bitmap ); //on disk
		}
	}

	public void clear() throws IOException
	{
		//clear disk cache
		File localCacheDir = new File(this.cacheDirectory.getCanonicalPath() + File.separator + "image_cache");
		// If getCanonicalPath throws, nothing is deleted and the memory cache stays filled. The
		// image_cache directory itself is kept.
		deleteContents(localCacheDir); //icon keys hold a slash, so their files sit in subdirectories

		//clear memory cache
		memoryCache.evictAll();
	}

	private static void deleteContents(File directory)
	{
		File[] files = directory.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// Directories must be emptied first because File.delete fails on a non-empty
				// directory. For plain files listFiles returns null, which ends the recursion.
				deleteContents(file);
				if (!file.delete())
				{
					file.deleteOnExit();
				}
			}
		}
	}

	/**
	 * On a memory miss, a bitmap found on disk is put back into memory so the next call skips the
	 * file read.
	 */
	public Bitmap get(String key)
	{
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null)
		{
			try
			{
				bitmap = this.readFromDisk(key); //try to read from the file system cache
				if (bitmap != null)
				{
					memoryCache.put(key, bitmap);
				}
			}
			catch (IOException ex)
			{
				Log.d(TAG, "Unable to load icon " + key + " from disk cache", ex);
			}
		}
		return bitmap;
	}

	/**
	 * Checks only the disk copy, so a bitmap held in memory whose disk write failed reports false.
	 */
	public boolean isCached(String key)
	{
		try
		{
			File f = new File(this.getFilePath( key ));
			return f.exists();
		}
		catch (IOException ex)
		{
			Log.d(TAG, "Unable to determine if icon is cached: " + key, ex);
			return false;
		}
	}
}
