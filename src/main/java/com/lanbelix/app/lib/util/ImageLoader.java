/*
 * Builds image-service request URLs from size, crop, format, quality, blur and circle options and
 * loads them into ImageView targets with Picasso. Each loader first asks Picasso with
 * NetworkPolicy.OFFLINE so only its caches can answer, and that attempt's onError repeats the
 * request without the policy so it can go to the network. Many public static overloads only fill
 * in defaults and forward to a smaller set of worker methods that assemble the query string, with
 * a sufixo variable that starts as "?" and becomes "&" once a parameter has been written. Built
 * URLs pass through improveImageService, which can switch the requested format to webp. The
 * instance form keeps a context, a view and two URLs so that loadPlaceHolder can show the
 * placeholder and then chain into loadImage.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.util.RoundedCornersTransformation.CornerType;

/**
 * Instances are single-use holders for one view and two URLs; the static methods need no instance
 * and share no state with it or with each other.
 */
public class ImageLoader {

	/**
	 * Target view for both the placeholder and the main image; when it is null, loadPlaceHolder
	 * and loadImage return without doing anything.
	 */
	ImageView _image;
	/**
	 * _url is stored already passed through improveImageService at construction, while
	 * _urlPlaceHolder is kept exactly as given, so only the main image request can carry the webp
	 * format parameter.
	 */
	String _url, _urlPlaceHolder;
	/**
	 * Handed to Picasso.with on every load, including from inside the asynchronous callbacks,
	 * which therefore keep a reference to it until they run.
	 */
	Context _context;
	
	/**
	 * improveImageService calls url.indexOf on API 18 and above, so a null url throws from this
	 * constructor on those devices.
	 */
	public ImageLoader(Context context, ImageView image, String url, String urlPlaceHolder) {
		
		_context = context;
		_image = image;
		_url = improveImageService(url);
		_urlPlaceHolder = urlPlaceHolder;
	}
	
	/**
	 * Shows the placeholder first and calls loadImage from either success callback, so the main
	 * image is requested only after the placeholder is in the view and then replaces it. Returns
	 * with the view untouched when the placeholder is empty, not accepted by Utilities.isURI, or
	 * the view is null. If both the cached and the network attempt for the placeholder fail,
	 * loadImage is not called.
	 */
	public void loadPlaceHolder()
	{
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		if (_image == null) return;
		// Made visible before the request so the placeholder can appear even if the view was
		// hidden or gone beforehand.
		_image.setVisibility(View.VISIBLE);
		// With NetworkPolicy.OFFLINE a cache miss arrives in onError, which repeats the request
		// without that policy so the network is used.
		Picasso.with(_context).load(_urlPlaceHolder).networkPolicy(NetworkPolicy.OFFLINE).into(_image, new Callback() {

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(_context).load(_urlPlaceHolder).into(_image, new Callback() {

	                @Override
	                public void onSuccess() {

	                	// The placeholder came from the network; continue with the main image.
	                	loadImage();
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	        @Override
	        public void onSuccess() {
	        	// The placeholder came from the cache; continue with the main image without
	        	// touching the network for it.
	        	loadImage();
	        }
	    });
	}
	
	
	/**
	 * The placeholder argument decides whether anything happens, but the image loaded is _url.
	 * callback must be non-null, because the cached path calls callback.onSuccess directly and the
	 * network path gives callback to Picasso as is.
	 */
	public static void download(final Context context, final ImageView image, String _url, String _urlPlaceHolder, final Callback callback) {
		
		if (image == null) return;
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		
		// The URL is transformed before logging, so the log shows the URL that is actually
		// requested.
		final String url = improveImageService(_url);
		TBLog.d("image loading", url);
		image.setVisibility(View.VISIBLE);
		Picasso.with(context).load(url).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {

	        @Override
	        public void onSuccess() {
	        	callback.onSuccess();
	        }
	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(context).load(url).into(image, callback);
	        }
	    });
	}
	
	/**
	 * Loads the stored _url into the view, cache first and network second, with empty callbacks,
	 * so the caller gets no signal of success or failure. Returns early on an empty or non-URI url
	 * or a null view.
	 */
	public void loadImage()
	{
		if (!Utilities.hasValue(_url)) return;
		if (!Utilities.isURI(_url)) return;
		if (_image == null) return;
		_image.setVisibility(View.VISIBLE);

		Picasso.with(_context).load(_url).networkPolicy(NetworkPolicy.OFFLINE).into(_image, new Callback() {

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(_context).load(_url).into(_image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	        @Override
	        public void onSuccess() {
	        	
	        }
	    });
	}
	

	/**
	 * Same cache-then-network load as the callback overload, but without a callback; the
	 * placeholder argument is checked and the main URL is loaded. Logs the URL only when the cache
	 * misses.
	 */
	public static void download(final Context context, final ImageView image, String _url, String _urlPlaceHolder) {
		
		if (image == null) return;
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		
		final String _url_recortador = improveImageService(_url);
		
		image.setVisibility(View.VISIBLE);

		Picasso.with(context).load(_url_recortador).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {

	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	TBLog.i("loading image", _url_recortador);
	        	Picasso.with(context).load(_url_recortador).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}


	/**
	 * Differs from the previous overload only in that the caller chooses the visibility set on the
	 * view before loading, for example View.INVISIBLE to keep its layout space while the bitmap
	 * arrives.
	 */
	public static void download(final Context context, final ImageView image, String _url, int visibility, String _urlPlaceHolder) {
		
		if (image == null) return;
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		
		final String _url_recortador = improveImageService(_url);
		
		image.setVisibility(visibility);
		Picasso.with(context).load(_url_recortador).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {

	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	TBLog.i("loading image", _url_recortador);
	        	Picasso.with(context).load(_url_recortador).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}

	/**
	 * Forwards a null callback plus quality -1 and an empty service, which the worker turns into
	 * no quality parameter and the default service base; delay becomes the w parameter.
	 */
	public static void download(Context context, ImageView image, String _url, int delay) {
		
		download(context, image, _url, delay, (Callback) null);
	}
	
	/**
	 * Same as the overload above, with an explicit qualidade and service base passed through
	 * unchanged.
	 */
	public static void download(Context context, ImageView image, String url, int delay, int qualidade, String chave_servicoImagem)
	{
		download(context, image, url, delay, (Callback) null, qualidade, chave_servicoImagem);
	}
	
	/**
	 * Behaves like the two-URL download without a callback: the placeholder gates the call and the
	 * main URL is loaded with empty callbacks.
	 */
	public static void downloadLoading(final Context context, final ImageView image, String _url, String _urlPlaceHolder) {
		
		if (image == null) return;
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		
		final String _url_recortador = improveImageService(_url);
		
		image.setVisibility(View.VISIBLE);
		
		Picasso.with(context).load(_url_recortador).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {

	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	TBLog.i("loading image", _url_recortador);
	        	Picasso.with(context).load(_url_recortador).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}
	
	/**
	 * Adds Picasso placeholder and error drawables to both attempts: the black colour resource
	 * while loading and the launcher icon if a request fails, so a failed load still leaves a
	 * visible image.
	 */
	public static void downloadGallery(final Context context, final ImageView image, String _url, String _urlPlaceHolder) {
		
		if (image == null) return;
		if (!Utilities.hasValue(_urlPlaceHolder)) return;
		if (!Utilities.isURI(_urlPlaceHolder)) return;
		
		final String _url_recortador = improveImageService(_url);
		
		image.setVisibility(View.VISIBLE);
		
		Picasso.with(context).load(_url_recortador).networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_launcher).placeholder(R.color.black).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {

	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(context).load(_url_recortador).error(R.drawable.ic_launcher).placeholder(R.color.black).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}
	
	/**
	 * Note the parameter order: altura comes before largura here but they are forwarded as
	 * largura, altura. raio is 0, so the rounding branch is skipped despite CornerType.ALL.
	 */
	public static void downloadWithPlaceHolderIntDrawable(final Context context, final ImageView view, String url, int altura, int largura, boolean recorte, boolean converterPNG, int placeholderimg)
	{
		downloadWithPlaceHolder(context, view, url, largura, altura, recorte, converterPNG, View.VISIBLE, 0, CornerType.ALL, placeholderimg);
	}
	
	/**
	 * delay ends up as the w parameter of the service URL; -1 and an empty string make the worker
	 * omit quality and use the default service base.
	 */
	public static void downloadWithPlaceHolder(final Context context, final ImageView view, String url, int delay)
	{
		downloadWithPlaceHolder(context, view, url, delay, R.drawable.progress_animation_pa, -1, "");
	}
	
	public static void downloadWithPlaceHolder(final Context context, final ImageView view, int qualidade, String chave_servicoImagem, String url, int delay)
	{
		downloadWithPlaceHolder(context, view, url, delay, R.drawable.progress_animation_pa, qualidade, chave_servicoImagem);
	}
	
	public static void downloadWithPlaceHolder(final Context context, final ImageView view, String url, int delay, int placeholderimg)
	{
		downloadWithPlaceHolder(context, view, url, delay, placeholderimg, -1, "");
	}
	
	/**
	 * Wraps the source in the image service: the query is ?q=qualidade&w=delay when qualidade is 0
	 * or more, otherwise just ?w=delay, followed by &file= and the encoded source. For qualidade
	 * 80 and delay 300 the query becomes ?q=80&w=300&file=<encoded source>. placeholderimg is
	 * shown while each attempt runs.
	 */
	public static void downloadWithPlaceHolder(final Context context, final ImageView image, String _url, int delay, int placeholderimg, int qualidade, String chave_servicoImagem)
	{
		if (image == null) return;
		if (!Utilities.hasValue(_url)) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(View.VISIBLE);
		
		// An empty service key selects the default image-service base; any other value is used
		// verbatim as the base.
		if ("".equals(chave_servicoImagem)) chave_servicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = qualidade > -1 ? "?q=" + qualidade + "&w=" + delay : "?w=" + delay;
		_url = chave_servicoImagem + sufixo + "&file=" + Utilities.EncodeURL(_url);
		// _url_recortador is the copy that the network retry loads.
		final String _url_recortador = improveImageService(_url);
		
		Picasso.with(context).load(_url).placeholder(placeholderimg).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {

	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(context).load(_url_recortador).placeholder(placeholderimg).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}
	
	public static void download(final Context context, final ImageView view, String url, int delay, final Callback callback)
	{
		download(context, view, url, delay, callback, -1, "");
	}
	
	/**
	 * Builds the same URL shape as the downloadWithPlaceHolder worker above but reports to an
	 * optional callback; a null callback is allowed because each use of it below is guarded by a
	 * null check.
	 */
	public static void download(final Context context, final ImageView image, String _url, int delay, final Callback callback, int qualidade, String chave_servicoImagem)
	{
		if (image == null) return;
		if (!Utilities.hasValue(_url)) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(View.VISIBLE);
		
		if ("".equals(chave_servicoImagem)) 
			chave_servicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		String sufixo = qualidade > -1 ? "?q=" + qualidade + "&w=" + delay : "?w=" + delay;
		_url = chave_servicoImagem + sufixo + "&file=" + Utilities.EncodeURL(_url);
		
		final String _url_recortador = improveImageService(_url);
		
		Picasso.with(context).load(_url).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {
	        	
	        	if (callback != null)
	        		callback.onSuccess();
	        }

	        @Override
	        public void onError() {
	            Picasso.with(context).load(_url_recortador).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                   if (callback != null) callback.onSuccess();
	                }

	                @Override
	                public void onError() {
	                	if (callback != null) callback.onSuccess();
	                }           
	            });
	        }
	    });
	}
		
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, null);
	}
	
	/**
	 * Forwards with View.VISIBLE, and a null callback is accepted because the worker checks it
	 * before each use.
	 */
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, final Callback callback)
	{
		// The zero is raio, where 0 means no corner rounding.
		download(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, 0, callback);
	}
	
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, final Callback callback, int qualidade, String chave_servicoImagem)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, 0, callback, qualidade, chave_servicoImagem);
	}
	
	/**
	 * Uses the default progress-animation placeholder and all corners, with raio 0 so no local
	 * rounding is applied.
	 */
	public static void downloadWithPlaceHolder(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG)
	{
		downloadWithPlaceHolder(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, 0, CornerType.ALL);
	}
	
	/**
	 * The zero is raio. espessura is passed as blurintense and corBorda as circlepadding.
	 */
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, boolean circle, int espessura, int corBorda)
	{
		downloadWithBlur(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, 0, circle, espessura, corBorda);
	}
	
	/**
	 * raio is handed on to downloadWithBlur, which rounds only the top corners on the device;
	 * espessura and corBorda again become blurintense and circlepadding.
	 */
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, boolean circle, int raio, int espessura, int corBorda )
	{
		downloadWithBlur(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, raio, circle, espessura, corBorda);
	}
	
	/**
	 * Defaults raio to 0, so the worker loads without a local transformation.
	 */
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, visibility, 0);
	}
	
	public static void downloadWithPlaceHolder(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility)
	{
		downloadWithPlaceHolder(context, image, url, largura, altura, recorte, converterPNG, visibility, 0, CornerType.ALL);
	}
	
	/**
	 * This forwarder passes CornerType.TOP together with a caller-chosen raio to the placeholder
	 * worker.
	 */
	public static void downloadWithPlaceHolderBorderTop(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int raio)
	{
		downloadWithPlaceHolder(context, image, url, largura, altura, recorte, converterPNG, View.VISIBLE, raio, CornerType.TOP);
	}
	
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, visibility, raio, null);
	}
	
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, int qualidade, String chave_servicoImagem)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, visibility, raio, null, qualidade, chave_servicoImagem);
	}
	
	/**
	 * Supplies quality -1 and an empty service, which the worker turns into no q parameter and the
	 * default base.
	 */
	public static void download(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, final Callback callback)
	{
		download(context, image, url, largura, altura, recorte, converterPNG, visibility, raio, callback, -1, "");
	}
	
	/**
	 * Builds the query one parameter at a time: sufixo starts as "?" and turns into "&" once any
	 * parameter is written, so each present parameter is joined correctly whichever others are
	 * missing. Unlike the two-URL methods, it does not call Utilities.hasValue. Example: qualidade
	 * -1, largura 200, altura 100, recorte true, converterPNG true gives
	 * base?w=200&h=100&crop=1&f=png&file=<encoded>, and on API 18+ improveImageService turns f=png
	 * into f=webp.
	 */
	public static void download(final Context context, final ImageView image, String _url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, final Callback callback, int qualidade, String chave_servicoImagem)
	{
		if (image == null) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(visibility);
		
		if ("".equals(chave_servicoImagem)) 
			chave_servicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		if (qualidade > -1)
		{
			// The quality parameter writes its own "?" because it is the first parameter whenever
			// it is present.
			chave_servicoImagem += "?q=" + qualidade;
			sufixo = "&";
		}
		
		if (largura > 0)
		{
			chave_servicoImagem +=  sufixo + "w=" + largura;
			sufixo = "&";
		}
		
		
		// A zero or negative altura is simply left out of the URL, as is a non-positive largura
		// above.
		if (altura > 0)
		{
			chave_servicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		
		if (recorte == true) 
		{
			chave_servicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			chave_servicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		// With no optional parameters set, the result is base?file=<encoded source>.
		_url = chave_servicoImagem + sufixo + "file=" + Utilities.EncodeURL(_url);
		
		final String _url_recortador = improveImageService(_url);
		
		// A positive raio adds a RoundedCornersTransformation to both attempts; zero or a negative
		// value loads the image untransformed.
		if (raio > 0 )
		{
			final Transformation transformation = new RoundedCornersTransformation(raio, 0);
			
			Picasso.with(context).load(_url_recortador).transform(transformation).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {
				
			    @Override
			    public void onSuccess() {
			    	
			    	// callback may be null here, so it is checked before every call.
			    	if (callback != null)
			    		callback.onSuccess();
			    }

			    @Override
			    public void onError() {
			        //Try again online if cache failed
			    	Picasso.with(context).load(_url_recortador).transform(transformation).into(image, new Callback() {

			            @Override
			            public void onSuccess() {
			               if (callback != null) callback.onSuccess();
			            }

			            @Override
			            public void onError() {
			            	if (callback != null) callback.onSuccess();
			            }           
			        });
			    }
			});
		}
		else
		{
			Picasso.with(context).load(_url_recortador).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

		        @Override
		        public void onSuccess() {
		        	
		        	if (callback != null)
		        		callback.onSuccess();
		        }

		        @Override
		        public void onError() {
		            //Try again online if cache failed
		        	Picasso.with(context).load(_url_recortador).into(image, new Callback() {

		                @Override
		                public void onSuccess() {
		                   if (callback != null) callback.onSuccess();
		                }

		                @Override
		                public void onError() {
		                	if (callback != null) callback.onSuccess();
		                }           
		            });
		        }
		    });
		}
	}
	
	/**
	 * Supplies the progress-animation drawable as the placeholder shown while the image loads.
	 */
	public static void downloadWithPlaceHolder(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, CornerType tipo)
	{
		downloadWithPlaceHolder(context, image, url, largura, altura, recorte, converterPNG, visibility, raio, tipo, R.drawable.progress_animation_pa);
	}
	
	/**
	 * Same query shape as the callback worker, minus quality and a custom service base, and it
	 * shows placeholderimg while loading. When largura is 0, the base is left bare and h opens the
	 * query: altura 150 alone gives base?h=150&file=<encoded>.
	 */
	public static void downloadWithPlaceHolder(final Context context, final ImageView image, String _url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, CornerType tipo, final int placeholderimg)
	{
		if (image == null) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(visibility);
		
		 String chave_servicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		
		if (largura > 0)
		{
			// The base is reassigned rather than appended to, which works because w is the first
			// parameter written.
			chave_servicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx" +  "?w=" + largura;
			sufixo = "&";
		}
		
		if (altura > 0)
		{
			chave_servicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		
		if (recorte == true) 
		{
			chave_servicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			chave_servicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		_url = chave_servicoImagem + sufixo + "file=" + Utilities.EncodeURL(_url);
		
		final String _url_recortador = improveImageService(_url);
		
		if (raio > 0 )
		{
			// tipo selects which corners RoundedCornersTransformation rounds.
			final Transformation transformation = new RoundedCornersTransformation(raio, 0, tipo);
			
			Picasso.with(context).load(_url_recortador).transform(transformation).networkPolicy(NetworkPolicy.OFFLINE).placeholder(placeholderimg).into(image, new com.squareup.picasso.Callback() {
		        @Override
		        public void onSuccess() {
		        	
		        }

		        @Override
		        public void onError() {
		            //Try again online if cache failed
		        	Picasso.with(context).load(_url_recortador).placeholder(placeholderimg).transform(transformation).into(image, new Callback() {

		                @Override
		                public void onSuccess() {
		                    
		                }

		                @Override
		                public void onError() {
		                    
		                }           
		            });
		        }
		    });
		}
		else
		{
			Picasso.with(context).load(_url_recortador).placeholder(placeholderimg).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

		        @Override
		        public void onSuccess() {
		        	
		        }

		        @Override
		        public void onError() {
		            //Try again online if cache failed
		        	Picasso.with(context).load(_url_recortador).into(image, new Callback() {

		                @Override
		                public void onSuccess() {
		                    
		                }

		                @Override
		                public void onError() {
		                    
		                }           
		            });
		        }
		    });
		}
	}

	/**
	 * Asks the image service to do the circle and blur work through query parameters rather than a
	 * local Transformation; only raio is applied on the device, and it rounds only the top
	 * corners. Example: largura 100, circle true, blurintense 5, circlepadding 10 gives
	 * base?w=100&blurCircle=1&blurintense=5&circlePadding=10&file=<encoded>, and then &f=webp is
	 * added on API 18+.
	 */
	public static void downloadWithBlur(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, boolean circle, int blurintense, int circlepadding)
	{
		if (image == null) return;
		if (!Utilities.isURI(url)) return;
		
		image.setVisibility(visibility);
		
		String _urlServicoImagem =  "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		
		if (largura > 0)
		{
			_urlServicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx" + "?w=" + largura;
			sufixo = "&";
		}
		
		if (altura > 0)
		{
			_urlServicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		
		if (recorte == true) 
		{
			_urlServicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			_urlServicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		if (circle == true)
		{
			// blurintense and circlePadding are sent only together with blurCircle=1; when circle
			// is false both values are ignored.
			_urlServicoImagem +=  sufixo + "blurCircle=1&blurintense=" + blurintense + "&circlePadding=" + circlepadding;
			sufixo = "&";
		}
		
		_urlServicoImagem += sufixo + "file=" + Utilities.EncodeURL(url);
		
		final String _url_final = improveImageService(_urlServicoImagem);
		
		if (raio > 0 )
		{
			final Transformation transformation = new RoundedCornersTransformation(raio, 0, CornerType.TOP);
			
			Picasso.with(context).load(_url_final).placeholder(R.drawable.progress_animation_pa).transform(transformation).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

		        @Override
		        public void onSuccess() {
		        	
		        }

		        @Override
		        public void onError() {
		            //Try again online if cache failed
		        	Picasso.with(context).load(_url_final).transform(transformation).into(image, new Callback() {

		                @Override
		                public void onSuccess() {
		                    
		                }

		                @Override
		                public void onError() {
		                    
		                }           
		            });
		        }
		    });
		}
		else
		{
			Picasso.with(context).load(_url_final).placeholder(R.drawable.progress_animation_pa).networkPolicy(NetworkPolicy.OFFLINE).into(image, new com.squareup.picasso.Callback() {

		        @Override
		        public void onSuccess() {
		        	
		        }

		        @Override
		        public void onError() {
		            //Try again online if cache failed
		        	Picasso.with(context).load(_url_final).into(image, new Callback() {

		                @Override
		                public void onSuccess() {
		                    
		                }

		                @Override
		                public void onError() {
		                    
		                }           
		            });
		        }
		    });
		}
	}
	
	/**
	 * crop=1 is sent only when both largura and altura are positive, because either missing
	 * dimension clears recorte. Example: largura 200, altura 0, recorte true gives
	 * base?w=200&file=<encoded> with no crop. The launcher icon serves as both the placeholder and
	 * the error drawable.
	 */
	public static void downloadWithHolder(Context context, ImageView image, String url, int largura, int altura, boolean recorte, boolean converterPNG) 
	{
		if (image == null) return;
		if (!Utilities.isURI(url)) return;
		
		image.setVisibility(View.VISIBLE);
		
		String _urlServicoImagem =  "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		
		if (largura > 0)
		{
			_urlServicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx" + "?w=" + largura;
			sufixo = "&";
		}
		else
		{
			recorte = false;
		}
		
		if (altura > 0)
		{
			_urlServicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		else
		{
			recorte = false;
		}
		
		
		if (recorte == true) 
		{
			_urlServicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			_urlServicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		_urlServicoImagem += sufixo + "file=" + Utilities.EncodeURL(url);
		
		final String _url_final = improveImageService(_urlServicoImagem);
		
		Picasso.with(context).load(_url_final).networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(image, new com.squareup.picasso.Callback() {

	        @Override
	        public void onSuccess() {
	        	
	        }

	        @Override
	        public void onError() {
	            //Try again online if cache failed
	        	Picasso.with(context).load(_url_final).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(image, new Callback() {

	                @Override
	                public void onSuccess() {
	                    
	                }

	                @Override
	                public void onError() {
	                    
	                }           
	            });
	        }
	    });
	}

	/**
	 * Takes url as given apart from improveImageService and applies the effects on the device:
	 * BlurTransform and RoundedCornersTransformation are added in that order, and Picasso applies
	 * transforms in the order they are added, so the blur comes before the corners are cut.
	 * callback must be non-null because it is called and forwarded without a check, and a null url
	 * throws inside improveImageService on API 18+.
	 */
	public static void download(final Context context, final ImageView image, String _url, int raio, int blurintense, final Callback callback) {
		
		final String _url_final  = improveImageService(_url);
		
		if (raio > 0 )
		{
			final Transformation transformationRounded = new RoundedCornersTransformation(raio, 0);
			
			if (blurintense > 0 )
			{
				final Transformation transformationblur = new BlurTransform(context, blurintense);
				
				Picasso.with(context).load(_url_final).transform(transformationblur).transform(transformationRounded).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {

					@Override
					public void onSuccess() 
					{
						callback.onSuccess();
					}

					@Override
					public void onError() {
						//Try again online if cache failed
						Picasso.with(context).load(_url_final).transform(transformationblur).transform(transformationRounded).into(image, callback);
					}
				});
			}
			else
			{
				// Rounding only: the same cache-then-network pair, with the rounded-corner
				// transform on both attempts.
				Picasso.with(context).load(_url_final).transform(transformationRounded).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {

					@Override
					public void onSuccess() 
					{
						callback.onSuccess();
					}

					@Override
					public void onError() {
						//Try again online if cache failed
						Picasso.with(context).load(_url_final).transform(transformationRounded).into(image, callback);
					}
				});
			}
		}
		else
		{
			if (blurintense > 0 )
			{
				final Transformation transformationblur = new BlurTransform(context, blurintense);
				
				Picasso.with(context).load(_url_final).transform(transformationblur).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {

					@Override
					public void onSuccess() 
					{
						callback.onSuccess();
					}

					@Override
					public void onError() {
						//Try again online if cache failed
						Picasso.with(context).load(_url_final).transform(transformationblur).into(image, callback);
					}
				});
			}
			else
			{
				// With raio and blurintense both zero or negative, the image is loaded without any
				// transformation.
				Picasso.with(context).load(_url_final).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {

					@Override
					public void onSuccess() 
					{
						callback.onSuccess();
					}

					@Override
					public void onError() {
						//Try again online if cache failed
						Picasso.with(context).load(_url_final).into(image, callback);
					}
				});
			}
		}
	}
	
    /**
     * Builds the service URL with the extra w2 and w2max parameters and then hands it to the
     * transform-based download, so raio and blurintense are applied on the device. A no-op
     * callback is supplied because that method calls its callback without a null check.
     */
    public static void download(final Context context, final ImageView image, String _url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, int largura2Max, int top2Max, int blurintense) 
    {
		if (image == null) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(visibility);
		
		String _urlServicoImagem =  "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		
		if (largura > 0)
		{
			_urlServicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx" + "?w=" + largura;
			sufixo = "&";
		}
		
		if (largura2Max > 0)
		{
			// w2 is written right after w, so when largura is 0 it opens the query with "?".
			_urlServicoImagem += sufixo + "w2=" + largura2Max;
			sufixo = "&";
		}
		
		if (altura > 0)
		{
			_urlServicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		
		if (recorte == true) 
		{
			_urlServicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			_urlServicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		if (top2Max > 0)
		{
			// top2Max is sent under the name w2max, as the last parameter before file.
			_urlServicoImagem += sufixo + "w2max=" + top2Max;
			sufixo = "&";
		}
		
		String url = _urlServicoImagem + sufixo + "file=" + Utilities.EncodeURL(_url);
		
		download(context, image, url, raio, blurintense, new Callback() {

	       
	        @Override
	        public void onSuccess() {
	            
	        }

	        @Override
	        public void onError() {
	            
	        }
	    });
	}
    
    /**
     * Builds the same URL as the overload above but passes the caller's callback through, so that
     * callback must be non-null for the reason given on the transform-based download.
     */
    public static void download(final Context context, final ImageView image, String _url, int largura, int altura, boolean recorte, boolean converterPNG, int visibility, int raio, int largura2Max, int top2Max, int blurintense, final Callback callback) 
    {
		if (image == null) return;
		if (!Utilities.isURI(_url)) return;
		
		image.setVisibility(visibility);
		
		String _urlServicoImagem =  "http://img.imagepreview.example/framework2/ImgPreview.aspx";
		
		String sufixo = "?";
		
		if (largura > 0)
		{
			_urlServicoImagem = "http://img.imagepreview.example/framework2/ImgPreview.aspx" + "?w=" + largura;
			sufixo = "&";
		}
		
		if (largura2Max > 0)
		{
			_urlServicoImagem += sufixo + "w2=" + largura2Max;
			sufixo = "&";
		}
		
		if (altura > 0)
		{
			_urlServicoImagem +=  sufixo + "h=" + altura;
			sufixo = "&";
		}
		
		if (recorte == true) 
		{
			_urlServicoImagem +=  sufixo + "crop=1";
			sufixo = "&";
		}
		
		if (converterPNG == true)
		{
			_urlServicoImagem +=  sufixo + "f=png";
			sufixo = "&";
		}
		
		if (top2Max > 0)
		{
			_urlServicoImagem += sufixo + "w2max=" + top2Max;
			sufixo = "&";
		}
		
		String url = _urlServicoImagem + sufixo + "file=" + Utilities.EncodeURL(_url);
		
		download(context, image, url, raio, blurintense, callback);
	}
    
    
    /**
     * On API 18 (JELLY_BEAN_MR2) and above, it asks for webp unless the URL already contains
     * f=webp: an existing f=png, or failing that f=jpg, is replaced, and otherwise f=webp is
     * appended after "&" if the URL already contains "?" and after "?" if it does not. Below API
     * 18 the URL is returned unchanged. Example: base?w=200&f=png&file=x becomes
     * base?w=200&f=webp&file=x. indexOf checks the whole string, including the encoded file value,
     * and String.replace changes every occurrence.
     */
    public static String improveImageService(String url)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
    		if (url.indexOf("f=webp") < 0)
			{
    			if (url.indexOf("f=png") >= 0)
    			{
    				url = url.replace("f=png", "f=webp");
    			}
    			else if (url.indexOf("f=jpg") >= 0)
				{
    				url = url.replace("f=jpg", "f=webp");
				}
    			else if (url.indexOf("?") >= 0)
    			{
    				// A URL that already has a query gets the format as an extra parameter:
    				// base?file=x becomes base?file=x&f=webp.
    				url = url + "&f=webp";
    			}
    			else
    			{
    				// A URL without a query gets one: a bare path becomes path?f=webp.
    				url = url + "?f=webp";
    			}
			}
		}
    	return url;
    }
}
