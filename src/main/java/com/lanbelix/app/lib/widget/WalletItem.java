/*
 * Builds and fills the list rows that show download wallet entries in a feed. The Module overloads
 * return early unless the module is non-null and of type DOWNLOADWALLET. Otherwise they unpack the
 * ModuleDownloadWallet styles and image URIs and hand them to the lower-level overloads.
 * loadLayout inflates one of two row layouts and caches the child views in the AdapterViewHolder.
 * setStyle and setContent only read those holder fields, so loadLayout must run on the holder
 * before content is set. setContent sizes the preview image from the screen width and picks a
 * status image from the item's discharge state.
 */
package com.lanbelix.app.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.DownloadWalletItem;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDownloadWallet;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Style;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

public class WalletItem {
	boolean _is_loocked;

	public static View loadLayout(final Context context, LayoutInflater li, AdapterViewHolder holder, View convertView,
			Module module) {
		if (module == null)
			return convertView;
		if (module.type != ModuleItemType.DOWNLOADWALLET)
			return convertView;

		// Arguments map by position onto setStyle's title, subtitle, date and background
		// parameters, so the category style goes to the subtitle view and itemStyle becomes the
		// row background.
		return setStyle(context, loadLayout(li, holder, convertView, module.layout),holder,
				module.layout, ((ModuleDownloadWallet)module.item).name,
				((ModuleDownloadWallet)module.item).category,
				((ModuleDownloadWallet)module.item).date,
				((ModuleDownloadWallet)module.item).itemStyle);
	}

	/**
	 * The convertView argument is replaced by a new inflation on every call. A null layout throws
	 * at equals, because the string literal is not the receiver.
	 */
	public static View loadLayout(LayoutInflater li, AdapterViewHolder holder, View convertView, String layout) {

		// The layout name chosen here must match the checks in setStyle and setContent, which use
		// the same literal to pick the background and image widths.
		if (layout.equals("movistar")) {
			convertView = (LinearLayout) li.inflate(R.layout.list_wallet_item_layout_movistar, null);
		} else {
			convertView = (LinearLayout) li.inflate(R.layout.download_template_wallet_item, null);
		}

		holder.picture = (ImageView) convertView.findViewById(R.id.iv_picture);
		holder.title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.subtitle = (TextView) convertView.findViewById(R.id.tv_provider);
		holder.datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
		holder.downloadPicture = (ImageButton) convertView.findViewById(R.id.ib_download);
        // walletItem is read only by setStyle, and only for the background of the special layout.
        holder.walletItem = (LinearLayout) convertView.findViewById(R.id.wallet_item);

		return convertView;

	}

	/**
	 * Text styles go to all three holder text views. The background is recoloured only for the
	 * special layout, so every other layout keeps the background it was inflated with.
	 */
	private static View setStyle(	Context context, View convertView,AdapterViewHolder holder,
									 String layout,Style title, Style subtitle,Style date,Style background) {

        Utilities.setStyle(context,holder.title,title);
        Utilities.setStyle(context,holder.subtitle,subtitle);
        Utilities.setStyle(context,holder.datetime,date);
        if (layout.equals("movistar")) {
            Utilities.setBackgroundColor(holder.walletItem,background);
        }
		return convertView;
	}


	public static void setContent(final Context context, Resources resources,
			FeedItem item, AdapterViewHolder holder, Module module) {
		if (module == null)
			return;
		if (module.type != ModuleItemType.DOWNLOADWALLET)
			return;

		// The Module's name, date and category styles are passed in that order, matching
		// nameStyle, dateStyle and categoryStyle below.
		setContent(context, resources, item, holder,module.layout, ((ModuleDownloadWallet)module.item).name,
				((ModuleDownloadWallet)module.item).date,
				((ModuleDownloadWallet)module.item).category,
				((ModuleDownloadWallet)module.item).image_status_discharged,
				((ModuleDownloadWallet)module.item).image_status_expired,
				((ModuleDownloadWallet)module.item).image_status_download);

	}

	public static void setContent(final Context context, Resources resources,
			FeedItem item, AdapterViewHolder holder, final String layout,
			final Style nameStyle, final Style dateStyle, final Style categoryStyle,
										final String statusDischargedUri,
										final String statusExpiredUri,
										final String statusDownloadUri) {

		int intScreenWidth = ConfigManager.getWidth();
		ConfigManager.getHeight();

		final DownloadWalletItem wallet = (DownloadWalletItem)item.item;

		if (Utilities.hasValue(wallet.preview_picture)) {
            // The preview is square, with its side set to a fraction of the screen width. For a
            // 1080 px screen: the special layout gives 1080 × 0.34 = 367.2, rounded to 367; other
            // layouts give 1080 × 0.28 = 302.4, rounded to 302.
            double temp = layout.equals("movistar") ? 0.34 : 0.28;
			int widthImg = (int) Math.round(intScreenWidth * temp);

			ImageLoader.download(context,
					holder.picture, wallet.preview_picture,
					widthImg,widthImg, true, false, View.VISIBLE);
		}

		holder.title.setText(wallet.name);
		holder.subtitle.setText(wallet.provider);
		// The date text is set only when a discharge date exists. The eight parts fill positional
		// arguments of the download_date string, and "MM" is supplied twice, as the third and
		// eighth arguments.
		if (wallet.discharge_date != null){
			holder.datetime.setText(resources.getString(R.string.download_date, 
					wallet.getPublishedFormattedDate("EE", Locale.getDefault()),
					wallet.getPublishedFormattedDate("dd", Locale.getDefault()),
					wallet.getPublishedFormattedDate("MM", Locale.getDefault()),
					wallet.getPublishedFormattedDate("yyyy", Locale.getDefault()),
					wallet.getPublishedFormattedDate("HH", Locale.getDefault()),
					wallet.getPublishedFormattedDate("mm", Locale.getDefault()),
					wallet.getPublishedFormattedDate("MMM", Locale.getDefault()),
					wallet.getPublishedFormattedDate("MM", Locale.getDefault())));
		}

		final String urlD;
		// The status is chosen in order: a percent of exactly "100" means finished; otherwise an
		// expired flag means expired; otherwise the item is still downloadable. Only the
		// downloadable case gets a click handler.
		if (wallet.discharge_percent.equals("100")) {
			urlD = statusDischargedUri;
		} else {
			if (wallet.discharge_expired) {
				urlD = statusExpiredUri;
			} else {
				// The URL is copied to a final local so the anonymous listener can capture it.
				final String discharge_url = wallet.discharge_url;
				holder.downloadPicture.setOnClickListener(new View.OnClickListener(){
		    		@Override
		            public void onClick(View v) {
		    			Utilities.goToDischarge(context, discharge_url, wallet.id);
		            }
				});
				urlD = statusDownloadUri;
			}
		}

		// The status image loads only when the chosen URI is non-empty and passes isURI; otherwise
		// the button keeps its inflated image. For a 1080 px screen the width is 324 (0.3) for
		// normal layouts or 659 (1080 × 0.61 = 658.8) for the special one. A height of 0 is passed
		// to the loader.
		if (Utilities.hasValue(urlD) && Utilities.isURI(urlD)) {
			int iWidth = ConfigManager.getWidth();
			int iHeight = 0;
			int intWidth = 0;
			if (!layout.equals("movistar")) {
				intWidth = (int) Math.round((iWidth * 0.3));
			} else {
				intWidth = (int) Math.round((iWidth * 0.61));
			}

			 ImageLoader.download(context, holder.downloadPicture, urlD, intWidth, iHeight, false, false, View.VISIBLE);
		}
	}
}
