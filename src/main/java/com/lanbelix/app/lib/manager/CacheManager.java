/*
 * Keeps a two-level image cache (an in-memory LRU of bitmaps plus files on disk) and a JSON
 * response cache (an in-memory map plus files on disk, with optional expiry times). Image requests
 * that miss both levels are pushed onto a shared stack that one lazily started worker thread
 * drains: it downloads each image to disk, decodes it, stores it in the LRU and, on the UI thread,
 * puts it into the ImageView that asked for it. The post overloads build a cache key from the URL
 * and parameters and, depending on the CacheType, read the cache, call the network helper, or
 * both. Successful responses are written back to the cache for every type except LOCAL_ONLY and
 * NETWORK_ONLY.
 */
package com.lanbelix.app.lib.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.util.HTTPSiteCreatorHelper;
import com.lanbelix.app.lib.util.ImageFetcher;
import com.lanbelix.app.lib.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import org.apache.http.client.ClientProtocolException;

public class CacheManager {

    private File cacheDir;
    private File cacheDirJson;
    private File cacheDirFixed;
    private TCLruCache ImageCache;
    private Context context;
    /**
     * JSON responses in memory, keyed by the full query URL built in post; filled by post and read
     * by getJsonString.
     */
    private HashMap<String, Object> cache = new HashMap<String, Object>();
    /**
     * Expiry instant per query URL, set only when a NETWORK_FIRST network response carries a
     * positive maxAge; checked only in the NETWORK_FIRST branch.
     */
    private HashMap<String, Date> cacheExpire = new HashMap<String, Date>();
    private static int TAMANHO_IMAGEM = 100;
    /**
     * One worker for the whole manager; it is started on the first queued download and runs until
     * interrupted.
     */
    private ThreadDownload threadDownload = new ThreadDownload();
    /**
     * Pending downloads shared between callers and the worker; its stack is also the monitor for
     * wait/notifyAll.
     */
    private FilaDownload fila = new FilaDownload();
    
    
    private ImageFetcher _ImageFetcher;
	public void setImageCache(ImageFetcher _ImageCache) {
		this._ImageFetcher = _ImageCache;
	}
	
	public ImageFetcher getImageCache() {
		return _ImageFetcher;
	}
    
    /**
     * Worker loop that sleeps while the stack is empty, then takes the newest request, downloads
     * it and, for view requests, shows the result on the UI thread.
     */
    class ThreadDownload extends Thread{
		@Override
        public void run() {
			
			
			try {
				do {
	                ImagemDownload img;
					// Waits on the stack's monitor; each preparaDownload pushes and calls
					// notifyAll on that same monitor, which wakes this wait.
					synchronized (fila.imgs) {
						if (fila.imgs.size() == 0) {
							fila.imgs.wait();
						}
	                }

					// The size is checked again because a wakeup does not mean the stack has an
					// item; with no item the loop simply waits again.
					if (fila.imgs.size() != 0) {
					synchronized (fila.imgs) {
							// pop takes the most recently pushed request, so the image asked for
							// last is downloaded first.
							img = fila.imgs.pop();
					}

	              // The type picks the directory argument: "imagen" requests pass the temp
	              // directory and every other type passes the fixed one.
	              final Bitmap bitmap = downloadBitmap(img.url, img.type.equals("imagen")?DirectoryType.IMAGE_DIRECTORY_TEMP:DirectoryType.IMAGE_DIRECTORY_FIXED);
	                 if (bitmap != null){
	                	 // The bitmap goes into the memory cache even when no view is waiting, so
	                	 // prefetches from downloadSetCache fill the LRU.
	                	 ImageCache.setCache(img.url, bitmap);
	                  if (img.imageView != null && (img.type.equals("imagen") || img.type.equals("imagenHeader"))){
	                	  Object str = ((ImageView) img.imageView).getTag();
	                	  // The view's tag holds the URL it wants now; if the view has since asked
	                	  // for another URL, the stale bitmap is not shown.
	                	  if(str != null && str.toString().equals(img.url)){
                		  
	
				      // The view's context must be an Activity, because runOnUiThread is needed to
				      // touch views from this worker thread.
				      Activity a = (Activity)((ImageView) img.imageView).getContext();
				      a.runOnUiThread(new Runnable() {
							public void run() {
								if (bitmap != null) {
									((ImageView) img.imageView).setImageBitmap(bitmap);
									((ImageView) img.imageView).setVisibility(View.VISIBLE);
									if(img.progress != null){
										img.progress.setVisibility(View.INVISIBLE);
									}
									if(img.message != null){
										img.message.setVisibility(View.GONE);
										img.message.setText("");
									}
								}
							}
				      });
				  }
	                 }
	             }
	
	         }
	         }while (!Thread.interrupted());
	} catch (InterruptedException e) {
 	}
				 
 
      }
    }

    /**
     * One queued download: the URL, the type that decides how it is handled, and the optional
     * view, progress bar and message to update.
     */
    private class ImagemDownload {
      public Object imageView = null;
      public String url = "";
      public ProgressBar progress;
      public String type = "";
      public TextView message;
      
       public ImagemDownload(String url, Object imageView, ProgressBar progress, String type, TextView message){
          this.url = url;
          this.imageView = imageView;
          this.progress = progress;
          this.type = type;
          this.message = message;
       }
       
       public ImagemDownload(String url,String type){
           this.url = url;
           this.type = type;
        }
    }
    
    
    class FilaDownload{
      /**
       * Used as a LIFO stack; pushes and pops happen inside synchronized blocks on this object.
       */
      private Stack<ImagemDownload> imgs = new Stack<ImagemDownload>();
      
      
      /**
       * Removes every pending "imagen" request for the same ImageView, so a reused view keeps only
       * the request queued next. The index is not advanced after a removal because the following
       * items shift down into that slot.
       */
      public void zerar(ImageView img){
    	  int i = 0;
    	  while(i < imgs.size()){
    		  if(imgs.get(i).type.equals("imagen")){
    			  if(((ImageView)imgs.get(i).imageView) == img){
    				  imgs.remove(i);
    				  continue;
    			  }
    		  }
    		  i++;
    	  }
      }
      
      /**
       * Same removal loop as the ImageView version, applied to requests of type "MenuItem" that
       * match by item id.
       */
      public void zerar(MenuItem img){
    	  int i = 0;
    	  while(i < imgs.size()){
    		  if(imgs.get(i).type.equals("MenuItem")){
    			  if(((MenuItem)imgs.get(i)).getItemId() == img.getItemId()){
    				  imgs.remove(i);
    				  continue;
    			  }
    		  }
    		  i++;
    	  }
      }
      
    }

    
    public enum DirectoryType{
		IMAGE_DIRECTORY_TEMP,
		IMAGE_DIRECTORY_FIXED,
		FILES_DORECTORY
	  }
    
    /**
     * The memory cache size comes from the device memory class rather than from CacheImageSize.
     * The thread priority is set before the thread is started.
     */
    public CacheManager(Context activity, int CacheImageSize, int threadPrioridade) {
 	  this.context = activity;
 	  threadDownload.setPriority(threadPrioridade);
 	  cacheDirFixed = Utilities.getDirImageFixedCache(activity);
	  cacheDir = Utilities.getDirImageCache(activity);
	  cacheDirJson = Utilities.getDirFileCache(activity);
	  int memClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	  // The memory class is in megabytes, so a class of 64 gives 1024 * 1024 * 64 = 67,108,864
	  // bytes for the LRU.
	  int cacheSize = 1024 * 1024 * memClass;
	  ImageCache = new TCLruCache(cacheSize);
 	  
	}
    
    
    
    public CacheManager(Context activity)
    {
	  this(activity, TAMANHO_IMAGEM, 4);
    }
   
    public CacheManager(Context activity, int threadPrioridade) {
    	this(activity, TAMANHO_IMAGEM, threadPrioridade );
    }
    
	/**
	 * Any non-empty dirImagemFixa selects the fixed directory; an empty or missing one selects the
	 * regular image directory.
	 */
	public Bitmap getBitmap(String url, String dirImagemFixa)
	{
		if(Utilities.hasValue(dirImagemFixa))
			return getBitmap(url, cacheDirFixed);
		else
			return getBitmap(url, cacheDir);
	}
	
	
	/**
	 * Runs on the worker thread. It returns the bitmap from disk if the file already exists;
	 * otherwise it streams the URL into that file and decodes the file. It returns null for a null
	 * URL, for a URL with no file part, or when any step throws.
	 */
	private Bitmap downloadBitmap(String url, DirectoryType directoryImage)
    {
         if (url == null)  return null;

         // The disk file name is the decimal hashCode of the URL and may be negative, e.g.
         // "-1234567"; getBitmap and getJsonString build names the same way.
         String k = String.valueOf(url.hashCode());

         File cache = cacheDir;

         // The directory picked here is not used: images are always stored in cacheDir
         switch (directoryImage) {
			case IMAGE_DIRECTORY_FIXED: {
				File fixedDir = cacheDirFixed;
				break;
			}

			case FILES_DORECTORY: {
				File jsonDir = cacheDirJson;
				break;
			}

			default:
				break;
	     }
         
         File externalFile = new File(cache, k);
         Bitmap b = Utilities.getBitmap(externalFile);
         
         if (b != null) {
             TBLog.d("IMAGE DISK:",url);
             return b;
         }
         
    try
    {
         TBLog.d("IMAGE URL:",url);
         // Only spaces are escaped here; every other character is passed to URL as given.
         URL u = new URL(url.replace(" ", "%20"));
			 if(!Utilities.hasValue(u.getFile())) return null;
         
           InputStream in = u.openStream();
         try {
         OutputStream out = new FileOutputStream(externalFile);
         try {
           Utilities.CopiaStream(in, out);
         } finally {
         out.close();
         }
         } finally {
           in.close();
         }
         
         // Decoding from the file that was just written means the disk copy and the returned
         // bitmap are always the same data.
         b = Utilities.getBitmap(new File(cache, k));
       }
        catch (Exception ex)
        {
         Log.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }
         return b;
    }
    
    /**
     * Looks in the memory map first, then in the JSON cache directory under the URL's hash code.
     * Any exception is logged and gives the value found so far, possibly null.
     */
    public String getJsonString(String url)
    {
         String temp = null;
         if (url == null) return null;

         try
         {
             // The key must be the full query URL built by post, including the "?" and the encoded
             // parameters.
             temp = (String)cache.get(url);

             if (temp == null)
             {
                 final String k = String.valueOf(url.hashCode());

                 temp = Utilities.readStream(new File(cacheDirJson, k));
    
             }
         }
         catch (Exception ex)
         {
             Log.e("com.lanbelix.app.base", ex.getMessage(), ex);
         }
         return temp;
    }
    
    /**
     * Clears the JSON memory map and deletes the files in the image directory; the bitmap LRU, the
     * expiry map and the JSON files are left as they are.
     */
    public void limparCache()
    {
    	cache.clear();
    	 File[] cacheFiles = cacheDir.listFiles();
    	 for(File file : cacheFiles){
    		 file.delete();
    	 }
    }
    
    /**
     * Memory LRU first; on a miss the bitmap is decoded from disk and copied into the LRU, so the
     * next call is served from memory. Returns null on a miss at both levels or when an exception
     * is thrown.
     */
    private Bitmap getBitmap(String url, File location)
    {
         if (url == null) return null;

         Bitmap temp = null;
         File localCache = cacheDir;
         try
         {
             temp = ImageCache.get(url);

             if (temp == null)
             {
                 final String k = String.valueOf(url.hashCode());
                  temp = Utilities.getBitmap(new File(localCache, k));
                  // A bitmap found on disk is copied into the memory cache.
                  if (temp != null){
                	  TBLog.d("Image load"," from SDCard" + url);
                	  ImageCache.setCache(url, temp);
                  }
             }else
            	 TBLog.d("Image load"," from cache" + url);
         }
         catch (Exception ex)
         {
             TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
             return null;
         }
         return temp;
    }
    /**
     * LRU of bitmaps keyed by URL; setCache and clear wrap put and evictAll.
     */
    private class TCLruCache extends LruCache<String, Bitmap> {
	    public TCLruCache(int maxSize) {
	        super(maxSize);
	    }
	    // Entries are sized in bytes, so the cache drops its least recently used bitmaps once they
	    // pass maxSize (the device memory class in MB, e.g. 64 MB).
	    @Override
	    protected int sizeOf(String key, Bitmap bitmap) {
	        return bitmap.getRowBytes() * bitmap.getHeight();
	    }
		public void setCache(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
		public void clear(){
			evictAll();
		}
	}
	public void StopImageCache(){
	}
	public String post(String strUrl, CacheType cacheType) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType, "http://", "/sc-app/app/");
	}
	
	public String post(String strUrl, CacheType cacheType, String prefix, String sufix) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType, null, prefix, sufix);
	}
	
	
	public String post(String strUrl, CacheType cacheType, String sufix) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType, "http://", sufix);
	}
	
	public String post(String strUrl, CacheType cacheType, HashMap<String, String>params) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType, params, "http://", "/sc-app/app/");
	}
	
	public String post(String strUrl, CacheType cacheType, HashMap<String, String>params, String sufix) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType, params, "http://", sufix);
	}
	
	public String post(String strUrl, CacheType cacheType, HashMap<String, String>params, String prefix, String sufix) throws ClientProtocolException, IOException
	{
		return post(strUrl, cacheType,  params, prefix,  sufix,  "get");
	}
	
	/**
	 * Builds the cache key, fetches the result according to cacheType and, when the result is
	 * non-empty, stores it in the cache. An empty result is returned as null.
	 */
	public String post(String strUrl, CacheType cacheType, HashMap<String, String>params, String prefix, String sufix, String typeCall) throws ClientProtocolException, IOException
	{
		int cacheTime = 0 ;
		
		// The built URL is only the cache key; the network helpers receive strUrl and params
		// separately.
		String url = strUrl;
		if(!url.endsWith("?"))
			url += "?";
		
		// Values are URL-encoded as UTF-8 and keys are not. For example, "news" with id=7 and q=a
		// b gives "news?id=7&q=a+b", with the pair order following the HashMap's iteration order.
		if(params != null){
		for(String key : params.keySet()){
			if(url.endsWith("?"))
				url += key + "=" + URLEncoder.encode(params.get(key),"UTF-8");
			else
				url += "&" + key + "=" + URLEncoder.encode(params.get(key),"UTF-8");
		}
		}
		
		String result = "";
		switch (cacheType) {
		// The cached copy is used only while an unexpired expiry entry exists. Without one, the
		// network is tried first, and the cache is read only if the response is empty.
		case NETWORK_FIRST:
			
			Date data = null;
			data = cacheExpire.get(url);
			// Expired entries are removed here, so an old expiry date forces a network call.
			if(data != null ){
				if(data.getTime()  < System.currentTimeMillis()){
					cacheExpire.remove(url);
					data = null;
				}
			}

			if(data != null )
				result = getJsonString(url);
			
			if(!Utilities.hasValue(result)){
				HTTPSiteCreatorHelper.HTTPSiteCreatorResponse r;
				
				if(typeCall.equals("post"))
					r = HTTPSiteCreatorHelper.post2(context, strUrl, params, prefix, sufix);
				else
					r = HTTPSiteCreatorHelper.get2(context, strUrl, params, prefix, sufix);
				
					// A positive maxAge is in seconds; 300, for example, sets the expiry to now
					// plus 300,000 ms further down.
					if(r != null && Utilities.hasValue(r.result)){
						cacheTime = r.maxAge;
						result = r.result;
					}else{
						result = getJsonString(url);
					}
			}
			
			break;

		// The cache is tried first and the network only when the cache has nothing; the result is
		// then written back to the cache again.
		case LOCAL_FIRST:
			result = getJsonString(url);
			
			if(!Utilities.hasValue(result)){
				result = HTTPSiteCreatorHelper.call(context, strUrl, params, prefix, sufix, typeCall);
			}
				
			break;
			
		case NETWORK_ONLY:
				result = HTTPSiteCreatorHelper.call(context, strUrl, params, prefix, sufix, typeCall);
				
				break;
				
				
		case LOCAL_ONLY:
			result = getJsonString(url);
			break;
		// Without a Wi-Fi connection nothing is fetched, so the result stays empty and the method
		// returns null.
		case ONLY_WIFI:
			if(Utilities.isWifiConnection(context)){
				result = HTTPSiteCreatorHelper.call(context, strUrl, params, prefix, sufix, typeCall);
			}
			
			break;

		default:
			break;
		}
		
		if(Utilities.hasValue(result)){
			 // LOCAL_FIRST, NETWORK_FIRST and ONLY_WIFI results are saved to memory and to disk;
			 // LOCAL_ONLY and NETWORK_ONLY results are not.
			 if(cacheType != CacheType.LOCAL_ONLY && cacheType != CacheType.NETWORK_ONLY){
				cache.put(url, result);
				// cacheTime is non-zero only in the NETWORK_FIRST network path, so other types
				// never add or renew an expiry.
				if(cacheTime > 0)
					cacheExpire.put(url, new Date(System.currentTimeMillis() + (cacheTime * 1000L) ));
				
				Utilities.writeFileCache(context,  url, result);
			}
		}else
			return null;
		
		return result;
	}
	
	
	public enum CacheType{
		NETWORK_FIRST,//Busca da rede e caso ocorra alguma falha retorna do cache.
		LOCAL_FIRST,//Busca o cache primeiro e caso não ache vai na rede
		NETWORK_ONLY,//Busca somente na rede
		LOCAL_ONLY, //Busca somente no cache caso não ache retorna nulo
		ONLY_WIFI //Busca na rede somente quando conectado no wifi. de resto nao faz nada
	}
	
	
	
	/**
	 * A cache hit (memory or disk) is shown at once. A miss tags the view with the URL, queues a
	 * download, hides the view and shows the progress bar until the worker fills the view in.
	 * Nothing happens if the URL is empty or fails isURI.
	 */
	public void downloadWithText(Activity activity, String url, ImageView imageView, ProgressBar progress, TextView message)
	{
		
		if(Utilities.hasValue(url) && Utilities.isURI(url)){
			Bitmap bitmap = getBitmap(url, cacheDir);
			if(bitmap != null){
				imageView.setVisibility(View.VISIBLE);
				if(progress != null)
					progress.setVisibility(View.INVISIBLE);
				if(message != null){
					message.setText("");
					message.setVisibility(View.GONE);
				}
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				//Imagem Não esta no disco Aciona o download via threads.
				imageView.setTag(url);
				// The tag must be set before queuing, because the worker compares it with the
				// request URL.
				preparaDownload(url, activity, imageView, progress, "imagen", message);
				imageView.setVisibility(View.INVISIBLE);
				if(progress != null)
					progress.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Prefetch only: a miss queues a request with no view, so the worker just stores the file and
	 * the LRU entry.
	 */
	public void downloadSetCache(Activity activity, String url){
		if(Utilities.hasValue(url) && Utilities.isURI(url))
			if(getBitmap(url, cacheDir) == null){
				preparaDownload(url, activity,  "MenuItem");
			}
	}
	
	/**
	 * Pushes and notifies while holding the lock, so the waiting worker wakes up with the item
	 * already on the stack; it then starts the worker if it has never been started.
	 */
	private void preparaDownload(String url, Activity activity, String type)
	{
		ImagemDownload img = new ImagemDownload(url, type);
		synchronized (fila.imgs) {
			fila.imgs.push(img);
			fila.imgs.notifyAll();
		}
        if (threadDownload.getState() == Thread.State.NEW)
        	threadDownload.start();
	}

	private void preparaDownload(String url, Activity activity, ImageView imageView, ProgressBar progress, String type, TextView message)
	{
		// Earlier pending requests for this view are dropped before the new one is pushed.
		fila.zerar(imageView);

		ImagemDownload img = new ImagemDownload(url, imageView, progress, type, message );
		
		synchronized (fila.imgs) {
			fila.imgs.push(img);
			fila.imgs.notifyAll();
		}
        if (threadDownload.getState() == Thread.State.NEW)
        	threadDownload.start();
	}
	
	private void preparaDownloadImagem(String url, MenuItem imageView)
	{
		fila.zerar(imageView);
		ImagemDownload img = new ImagemDownload(url, imageView, null, "MenuItem", null);
		
		synchronized (fila.imgs) {
			fila.imgs.push(img);
			fila.imgs.notifyAll();
		}
        if (threadDownload.getState() == Thread.State.NEW)
        	threadDownload.start();
	}
	
	private void preparaDownloadImagem(String url, Activity activity, ImageView imageView, ProgressBar progress)
	{
		fila.zerar(imageView);
		ImagemDownload img = new ImagemDownload(url, imageView, progress, "imagen", null);
		
		synchronized (fila.imgs) {
			fila.imgs.push(img);
			fila.imgs.notifyAll();
		}
        if (threadDownload.getState() == Thread.State.NEW)
        	threadDownload.start();
	}
	
	/**
	 * Interrupting ends the worker: a wait throws InterruptedException, and otherwise the loop
	 * condition sees the flag.
	 */
	public void stopThread()
	{
		threadDownload.interrupt();
	}
	
}
