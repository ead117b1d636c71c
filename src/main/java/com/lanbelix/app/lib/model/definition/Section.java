/*
 * Builds a screen definition from JSON. It resolves the screen type and derives the style, error,
 * header, redirect and validation from the parent values passed in. It then walks the "modules"
 * entries in order: some attach a search to the header, set parental control or auto-redirect, or
 * take over the section's item and type, and the rest are collected in modules. The Parcel form
 * writes the scalars, then nested objects through their own writeToParcel, then modules and item,
 * and the private constructor reads them back in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section implements IFeed {
	public String id;
	public String layout;
	public Style style;
	public PropertiesHeader header;
	public SectionRedirect redirect;
	public Validation validation;
	public ModuleParentalControl controlParental;
	public Error error;
	public ArrayList<Module> modules;
	public boolean hiddenFooter;
	public boolean saveHistory;
	public boolean backbutton;
	public SectionType type;
	/**
	 * Holds type-specific data: either the object built by the type switch, or the item of a
	 * module that took over the section.
	 */
	public IFeed item;
	public String verification_tag;
	public boolean verification;
    public boolean _isSplash;
	public ModuleAutoRedirect moduleAutoRedirect;
    public boolean homebutton;

	/**
	 * Sets only validation. writeToParcel needs style, header, redirect, controlParental and
	 * error, which the JSON constructor fills.
	 */
	public Section() {
		super();
		this.validation = new Validation();
	}

	public Section(JSONObject obj, Style style, Validation screenValidation, Error appError) throws JSONException {
		super();
		if ( obj == null ) return;
		_isSplash = false;
		this.id = obj.has("id") ? obj.getString("id") : "";
		
		// A missing "type" counts as "list", and a string matching none of the six names tested
		// below becomes SCROLLVIEW.
		String strType = obj.has("type") ? obj.getString("type") : "list";
		this.type = strType.equals("list") ? SectionType.LIST 
				: strType.equals("downloads") ? SectionType.DOWNLOAD
				: strType.equals("fotos") ? SectionType.FOTOS
                : strType.equals("listplus") ? SectionType.LISTPLUS
                : strType.equals("webview") ? SectionType.WEBVIEW
                : strType.equals("videos") ? SectionType.VIDEOS
				: SectionType.SCROLLVIEW;
		
		JSONObject objStyle = obj.has("style") ? obj.getJSONObject("style") : null;
		// The section style combines its own optional "style" object with the parent style. This
		// derived style goes to the header (when one is given) and to every module, while the
		// type-specific item below receives the parent style.
		this.style = new Style(objStyle, style);
		
		JSONObject objError = obj.has("erroradvice") ? obj.getJSONObject("erroradvice") : null;
		// Without "erroradvice", the section shares the app's Error instance itself rather than a
		// derived one.
		this.error = objError == null ? appError : new Error(objError, appError);
		
		this.layout = obj.has("layout") ? obj.getString("layout") : "";
		this.saveHistory = obj.has("addLog") ? obj.getBoolean("addLog") : true;

		this.header = obj.has("header") ? new PropertiesHeader(obj.getJSONObject("header"), this.style) : new PropertiesHeader(style);
			
		
		// Only LIST, DOWNLOAD, FOTOS, WEBVIEW and VIDEOS get an item here. SCROLLVIEW and LISTPLUS
		// leave item null unless a module supplies one.
		switch( this.type ) {
			case LIST:		
				this.item = new SectionList(obj, style);
				break;
			case DOWNLOAD:
				this.item = new SectionDownload(obj, style);
				break;
			case FOTOS:
				this.item = new SectionPhotos(obj, style);
				break;
            case WEBVIEW:
                this.item = new SectionWebview(obj, style);
                break;
            case VIDEOS:
                this.item = new SectionVideos(obj, style);
                break;
			default:	
                break;
		}
		

		JSONObject objRedirect = obj.has("redirect") ? obj.getJSONObject("redirect") : null;
		this.redirect = objRedirect != null ? new SectionRedirect(objRedirect) : new SectionRedirect();

		this.backbutton = obj.has("backbutton") ? obj.getBoolean("backbutton") : false;
		this.hiddenFooter = obj.has("hiddenfooter") ? obj.getBoolean("hiddenfooter") : false;
        this.homebutton = obj.has("homebutton") ? obj.getBoolean("homebutton") : false;
		this.modules = new ArrayList<Module>();
		
		//Validacion de Pantalla
		JSONObject objValidation = obj.has("validation") ? obj.getJSONObject("validation") : null;
		// screenValidation is used only when the section has its own "validation" object;
		// otherwise a fresh default Validation is created.
		this.validation = objValidation != null ? new Validation(objValidation, screenValidation) :  new Validation();
		// Starts with a default parental control, so the field is set even when no
		// "m-parental-control" module replaces it.
		this.controlParental = new ModuleParentalControl();

		if ( obj.has("modules") ) {
			JSONArray modulesX = obj.optJSONArray("modules");
			
			// a single module object instead of an array
			if ( modulesX == null ) {
				modulesX = new JSONArray();
				modulesX.put(obj.getJSONObject("modules"));
			}

			for ( int i=0; i < modulesX.length(); i++ ) {
				// Each module is parsed in its own try block. A failing entry, such as a module
				// item of an unexpected class, is logged with the section id and skipped, while
				// later modules still load.
				try {
					JSONObject itemX = modulesX.getJSONObject(i);
					if ( itemX != null ) {
						String itemType = itemX.has("type") ? itemX.getString("type") : "m-list";
                        if (itemType.equals("m-splash")) {
                            // Any "m-splash" entry marks the section as a splash screen. The
                            // module itself still goes through the generic branch below.
                            this._isSplash = true;
                        }
						// Each search type only replaces header.search, so the last search module
						// in the list wins. The scope string passed to ModuleSearch differs per
						// type.
						if(itemType.equals("m-search")){
							ModuleSearch moduleSearch= new ModuleSearch(itemX, this.style,"all");
							this.header.search=moduleSearch;
						}
                        if(itemType.equals("m-download-search")){
                            ModuleSearch moduleSearch= new ModuleSearch(itemX, this.style,"download");
                            this.header.search=moduleSearch;
                        }
                    if(itemType.equals("m-download-search-club")){
                        ModuleSearch moduleSearch= new ModuleSearch(itemX, this.style,"subscription");
                        this.header.search=moduleSearch;
                    }
                        // Only this "m-music-search" test begins the else-if chain below. As a
                        // result, "m-search", "m-download-search" and "m-download-search-club"
                        // entries also reach the final else and are added as generic modules.
                        if(itemType.equals("m-music-search")){
                            ModuleSearch moduleSearch= new ModuleSearch(itemX, this.style,"music");
                            this.header.search=moduleSearch;
                        }
                    else if (itemType.equals("m-parental-control")){
							ModuleParentalControl moduleParentalControl = new ModuleParentalControl(itemX);
							controlParental= moduleParentalControl;
                        }
                    else if (itemType.equals("m-auto-redirect")){
                        ModuleAutoRedirect module = new ModuleAutoRedirect(itemX);
                        moduleAutoRedirect= module;
                    }
                    else if (itemType.equals("m-auto-redirect")){
                          ModuleAutoRedirect module = new ModuleAutoRedirect(itemX);
                          moduleAutoRedirect= module;
                    }
                    else {
                        // Every other entry is first wrapped as a Module. Its item is then cast to
                        // the class its type implies, and a mismatch throws ClassCastException,
                        // which the catch below handles.
                        Module module = new Module(itemX, this.style);
                        if (itemType.equals("m-music-list")) {
                            ModuleDownloadMusicList listmusic = (ModuleDownloadMusicList) module.item;
                            // An infinite music list takes over the section: it becomes item and
                            // sets type MUSICS instead of being listed in modules. A finite one is
                            // listed like any other module, and the subscription and video
                            // branches follow the same pattern.
                            if (listmusic.isInfinito) {
                                this.item = module.item;
                                this.type = SectionType.MUSICS;
                            } else {
                                modules.add(module);
                            }
                        } else if(itemType.equals("m-downloadlist-subscription")){
							ModuleDownloadListSubscription listSubscription = (ModuleDownloadListSubscription)module.item;
							if(listSubscription.isInfinito){
                                this.item = module.item;
                                this.type = SectionType.DOWNLOADSUBSCRIPTION;
                            }else{
								modules.add(module);
							}
						} else if (itemType.equals("m-videos")) {
                            ModuleVideos listVideos = (ModuleVideos) module.item;
                            if (listVideos.isInfinito) {
                                this.item = module.item;
                                this.type = SectionType.VIDEOS;
                            } else {
                                modules.add(module);
                            }
                        } else if (itemType.equals("m-download-wishlist")) {
                            ModuleWishlist listWishlist = (ModuleWishlist) module.item;
                            // A wishlist whose layout is not "3" becomes the section item with
                            // type WISHLIST. A layout of "3" is rewritten to "1" and kept as an
                            // ordinary module.
                            if (!listWishlist.layout.equals("3")) {
                                this.item = module.item;
                                this.type = SectionType.WISHLIST;

                            } else {
                                ((ModuleWishlist) module.item).layout = "1";
                                modules.add(module);


                            }
                        } else if (itemType.equals("m-downloadwalletmusic")) {
                            // A music wallet always takes over the section as item with type
                            // WALLET. It also turns on verification, using the module's nomsisdn
                            // as the tag. A plain "m-downloadwallet" below stays in modules but
                            // sets the same two fields.
                            ModuleDownloadWalletMusic modulewallet = (ModuleDownloadWalletMusic) module.item;
                            this.verification_tag = modulewallet.nomsisdn;
                            this.verification = true;
                            this.item = module.item;
                            this.type = SectionType.WALLET;
                        } else {
                            modules.add(module);
                            if (itemType.equals("m-downloadwallet")) {

                                ModuleDownloadWallet modulewallet = (ModuleDownloadWallet) module.item;
                                this.verification_tag = modulewallet.nomsisdn;
                                this.verification = true;
                            }
                        }
                    }
                    // This check runs after the module is handled, so it sees any type the module
                    // just set. For example, a layout "3" wishlist in a SCROLLVIEW section turns
                    // it into LISTPLUS. A wishlist with another layout has already switched the
                    // type to WISHLIST and is left alone.
                    if (this.type == SectionType.SCROLLVIEW || this.type == SectionType.DOWNLOAD) {
                        if (itemType.equals("m-downloadwallet")) {
                            this.type = SectionType.LISTPLUS;
                        }
                        if (itemType.equals("m-download-wishlist")) {
                            this.type = SectionType.LISTPLUS;
                        }
                    }
				}
					
				}
				catch (Exception e) {
					TBLog.i("com.lanbelix.app.base", " error definicion section ["+this.id+"] modules desc: "+e.getMessage());
				}
				
			}
		}
	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.layout);
		// Stores the enum by its constant name, or null when type is unset. The reader maps the
		// name back with valueOf.
		dest.writeString(this.type == null ? null : this.type.name());
		// These six nested objects carry no null marker, so each must be non-null here. Each is
		// read back through its CREATOR in exactly this order.
		this.style.writeToParcel(dest, flags);
		this.header.writeToParcel(dest, flags);
		this.redirect.writeToParcel(dest, flags);
		this.validation.writeToParcel(dest, flags);
		this.controlParental.writeToParcel(dest, flags);
		this.error.writeToParcel(dest, flags);
		dest.writeString(this.verification_tag);
		dest.writeByte((byte) ( this.verification ? 1 : 0) );
		dest.writeByte((byte) ( this.saveHistory ? 1 : 0) );
		dest.writeByte((byte) ( this.backbutton ? 1 : 0) );
		dest.writeByte((byte) ( this.hiddenFooter ? 1 : 0) );
		dest.writeByte((byte) ( this.homebutton ? 1 : 0) );
		dest.writeByte((byte) ( this._isSplash ? 1 : 0) );
		dest.writeParcelable(this.moduleAutoRedirect, flags);
		// item goes last with its class name: a module can replace the item and the type, so the
		// type alone does not tell which class wrote it.
		dest.writeTypedList(this.modules);
		dest.writeParcelable(this.item, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
	
    private Section(Parcel in) { 
    	this.id = in.readString();
		this.layout = in.readString();
		
		try {
			// A name matching no constant leaves type null instead of failing the whole read.
			this.type = SectionType.valueOf(in.readString());
		}
		catch (IllegalArgumentException e) {
			this.type = null;
		}
		
		this.style = (Style) Style.CREATOR.createFromParcel(in);
		this.header = (PropertiesHeader) PropertiesHeader.CREATOR.createFromParcel(in);
		this.redirect = (SectionRedirect) SectionRedirect.CREATOR.createFromParcel(in);
		this.validation = (Validation) Validation.CREATOR.createFromParcel(in);
		this.controlParental = (ModuleParentalControl) ModuleParentalControl.CREATOR.createFromParcel(in);
		this.error = (Error) Error.CREATOR.createFromParcel(in);
		this.verification_tag= in.readString();
		this.verification= in.readInt() != 0;
		
		this.saveHistory = in.readInt() != 0;
		this.backbutton = in.readInt() != 0;
		this.hiddenFooter = in.readInt() != 0;
		this.homebutton = in.readInt() != 0;
		this._isSplash = in.readInt() != 0;
		this.moduleAutoRedirect = in.readParcelable(ModuleAutoRedirect.class.getClassLoader());
		this.modules = in.createTypedArrayList(Module.CREATOR);
		
		// The IFeed class loader is used to find whichever concrete item class writeParcelable
		// recorded.
		this.item = in.readParcelable(IFeed.class.getClassLoader());
		
		
    }
	
	public static enum SectionType {
		SCROLLVIEW,
		LIST,
		VIDEOS,
		FOTOS,
        WEBVIEW,
		DOWNLOAD,
        LISTPLUS,
		DOWNLOADSUBSCRIPTION,
        MUSICS,
		WISHLIST,
        WALLET
	}
}
