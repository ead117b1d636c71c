/*
 * Shows music items as cards in a RecyclerView, with which fields appear driven by a ModuleMusic
 * configuration. onCreateViewHolder inflates a row whose height comes from _viewHeight. The
 * ViewHolder constructor does the one-time work: it styles and shows or hides each field and sets
 * the card width to _cardPorcent of the configured width. onBindViewHolder fills in the data for
 * one Music item, loads images, draws rating stars and wires the buy, card, play and share
 * actions. Listeners, the card height and the size fraction must be set before rows are created or
 * bound, because they are only read at those times.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class MusicCardAdapter extends RecyclerView.Adapter<MusicCardAdapter.ViewHolder> {

  LayoutInflater _i;
  TerraLApplication _a;
  Resources _r;
  Context _c;
  ArrayList<FeedItem> _d;
  ModuleMusic _module;

  /**
   * Fraction of the configured width used for the card width, the square picture and the play and
   * buy image sizes; 0.30 on a width of 1080 gives 324 px.
   */
  float _cardPorcent = 0.30f;
  /**
   * Height given to each row's root layout params; the default wraps the content.
   */
  int _viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

  private View.OnClickListener clickButtonBuyListener = null;
  private View.OnClickListener clickCardListener = null;
  /**
   * Receives clicks on the play button, which carries its Music object as the tag.
   */
  private View.OnClickListener clickImageButtonPlayerListener = null;

  private View.OnTouchListener onTouchImageButtonPlayerListener = null;

  // region Constructor

  public MusicCardAdapter(final Context c, ModuleMusic m) {
    super();
    _i = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _a = (TerraLApplication) ((Activity) c).getApplication();
    _r = c.getResources();
    _c = c;
    _d = new ArrayList<FeedItem>();

    _module = m;
  }

  // endregion

  // region Set Methods

  public void setOnClickButtonBuyListener(View.OnClickListener clickButtonBuyListener) {
    this.clickButtonBuyListener = clickButtonBuyListener;
  }

  public void setOnClickCardListener(View.OnClickListener clickCardListener) {
    this.clickCardListener = clickCardListener;
  }

  public void setOnClickImageButtonPlayerListener(View.OnClickListener clickImageButtonPlayerListener) {
    this.clickImageButtonPlayerListener = clickImageButtonPlayerListener;
  }

  public void setOnTouchImageButtonPlayerListener(
          View.OnTouchListener onTouchImageButtonPlayerListener) {
    this.onTouchImageButtonPlayerListener = onTouchImageButtonPlayerListener;
  }

  /**
   * Read when holders are created and when rows are bound, so holders made earlier keep the card
   * width they were given.
   */
  public void setDefaultCardPorcent(float porcent) {
    _cardPorcent = porcent;
  }

  /**
   * Read only in onCreateViewHolder, so it affects rows created after this call.
   */
  public void setCardHeiht(int height) {
    _viewHeight = height;
  }

  // endregion

  @Override
  public MusicCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.layout_list_item_music_default, parent, false);

    LinearLayout.LayoutParams params;
    // The row wraps its content in width and uses _viewHeight as its height.
    params =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, _viewHeight);

    view.setLayoutParams(params);

    // The fraction is passed in so the holder can size the card and picture once, at creation.
    return new ViewHolder(view, _c, _module, _cardPorcent);
  }

  public void addItem(ArrayList<FeedItem> items) {
    // Replaces the list reference without calling any notify method, so the caller must tell the
    // RecyclerView to refresh.
    _d = items;
  }

  public void clear() {
    // Empties the current list in place, which after addItem is the caller's own list.
    _d.clear();
  }

  @Override
  public int getItemCount() {
    return _d.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Any exception, such as a non-Music item or a non-numeric rating, silently ends binding of
    // this row at that step.
    try {
      // Throws ClassCastException for a non-Music item; the card then stays hidden, since the
      // holder constructor set it to GONE and the visibility step below is never reached.
      final Music itemMusic = (Music) _d.get(position).item;

      int height = (int) Math.round(ConfigManager.getWidth() * _cardPorcent);

      // Reverses the GONE set in the ViewHolder constructor, so a card appears only once binding
      // gets this far.
      Utilities.setVisibility(holder.card, View.VISIBLE);

      // Only the first preview picture is used, loaded as a square of the computed height with
      // backslashes removed.
      if (_module.image.show && itemMusic.preview_pictures != null && itemMusic.preview_pictures.length > 0) {
        ImageLoader.downloadWithHolder(_c, holder.picture,
                itemMusic.preview_pictures[0].replace("\\", ""), height,
                height, true, false);
      }

      // The play button image and its listeners are set only when a play image is configured,
      // which is also when the holder made the button visible.
      if (Utilities.hasValue(_module.preview.imagePlay)) {
        ImageLoader.download(_c, holder.img_play, _module.preview.imagePlay,
                height, height, true, true);

        holder.img_play.setTag(itemMusic);
        holder.img_play.setOnClickListener(clickImageButtonPlayerListener);

        holder.img_play.setOnTouchListener(onTouchImageButtonPlayerListener);
      }

      // Each text field is filled through its module setting together with the item's value.
      Utilities.setValue(holder.artist, _module.artist, itemMusic.artist);

      Utilities.setValue(holder.price, _module.price, itemMusic.priceText);

      Utilities.setValue(holder.song, _module.song, itemMusic.song);

      Utilities.setValue(holder.album, _module.album, itemMusic.album);

      Utilities.setValue(holder.type_download, _module.typedownload, itemMusic.priceType);

      // Star n is filled when the rating is at least n; a rating of "3.5" fills stars 1 to 3 and
      // leaves 4 and 5 empty. A rating string that cannot be parsed throws here, and the share,
      // card and buy wiring below is skipped.
      if (_module.ranking.show) {

        if (holder.img_rating_1 != null)
          holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_c, Float.valueOf(itemMusic.rating) >= 1 ? R.drawable.ic_star_a
                  : R.drawable.ic_star));
        if (holder.img_rating_2 != null)
          holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_c, Float.valueOf(itemMusic.rating) >= 2 ? R.drawable.ic_star_a
                  : R.drawable.ic_star));
        if (holder.img_rating_3 != null)
          holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_c, Float.valueOf(itemMusic.rating) >= 3 ? R.drawable.ic_star_a
                  : R.drawable.ic_star));
        if (holder.img_rating_4 != null)
          holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_c, Float.valueOf(itemMusic.rating) >= 4 ? R.drawable.ic_star_a
                  : R.drawable.ic_star));
        if (holder.img_rating_5 != null)
          holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_c, Float.valueOf(itemMusic.rating) >= 5 ? R.drawable.ic_star_a
                  : R.drawable.ic_star));
      }

      if (holder.share != null) {
        holder.share.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The share URL template has {id} replaced with the song id, so a template ending in
            // "/{id}" ends in "/42" for id 42.
            Utilities.Share(_c,
                    _module.share.url.replace("{id}", itemMusic.id),
                    itemMusic.song, "", _module.share);
          }
        });
      }

      // Card clicks are wired only when the module names a detail target.
      if (Utilities.hasValue(_module.detail)) {
        holder.card.setTag(itemMusic);
        holder.card.setOnClickListener(clickCardListener);
      }

      // The buy button gets an image and a click listener only when buy.image is a URI, the same
      // test the holder uses to hide it.
      if (Utilities.isURI(_module.buy.image)) {
        ImageLoader.download(_c, holder.button_buy, _module.buy.image, height,
                0, false, true);

        holder.button_buy.setTag(itemMusic);
        holder.button_buy.setOnClickListener(clickButtonBuyListener);
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Holds the views of one card and, at creation, applies the parts of the module setup that do
   * not depend on the bound item.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public View picture_area;
    public ImageView picture;
    public ImageButton img_play;
    public View card;
    public TextView song;
    public TextView price;
    public View view_rating;
    public TextView artist;
    public TextView album;
    public TextView type_download;
    public ImageView img_rating_1;
    public ImageView img_rating_2;
    public ImageView img_rating_3;
    public ImageView img_rating_4;
    public ImageView img_rating_5;
    public ImageView share;
    public ImageView button_buy;

    /**
     * Any exception in this setup is swallowed, and the steps after it are skipped for this
     * holder.
     */
    public ViewHolder(View v, Context c, ModuleMusic module, float porcentSize) {
      super(v);
      try {
        int height = (int) Math.round(ConfigManager.getWidth()
                * porcentSize);

        picture = (ImageView) v.findViewById(R.id.iv_picture);
        img_play = (ImageButton) v.findViewById(R.id.ib_player);

        song = (TextView) v.findViewById(R.id.tv_song);
        price = (TextView) v.findViewById(R.id.tv_price);
        view_rating = v.findViewById(R.id.view_rating);
        artist = (TextView) v.findViewById(R.id.tv_artist);
        album = (TextView) v.findViewById(R.id.tv_album);
        img_rating_1 = (ImageView) v.findViewById(R.id.img_rating_1);
        img_rating_2 = (ImageView) v.findViewById(R.id.img_rating_2);
        img_rating_3 = (ImageView) v.findViewById(R.id.img_rating_3);
        img_rating_4 = (ImageView) v.findViewById(R.id.img_rating_4);
        img_rating_5 = (ImageView) v.findViewById(R.id.img_rating_5);
        card = v.findViewById(R.id.ll_card);
        share = (ImageView) v.findViewById(R.id.iv_share);
        button_buy = (ImageView) v.findViewById(R.id.ib_buy_button);
        type_download = (TextView) v.findViewById(R.id.tv_type_download);

        Utilities.setStyle(c, artist, module.artist.style);
        Utilities.setStyle(c, price, module.price.style);
        Utilities.setStyle(c, artist, module.artist.style);
        Utilities.setStyle(c, song, module.song.style);
        Utilities.setStyle(c, album, module.album.style);
        Utilities.setStyle(c, type_download, module.typedownload.style);


        Utilities.setVisibility(price, module.price.show ? View.VISIBLE
                : View.GONE);
        Utilities.setVisibility(artist, module.artist.show ? View.VISIBLE
                : View.GONE);
        Utilities.setVisibility(song, module.song.show ? View.VISIBLE
                : View.GONE);
        Utilities.setVisibility(album, module.album.show ? View.VISIBLE
                : View.GONE);
        Utilities.setVisibility(type_download, module.typedownload.show ? View.VISIBLE
                : View.GONE);
        Utilities.setVisibility(view_rating, module.ranking.show ? View.VISIBLE
                : View.GONE);

        // The card is as wide as the computed height, a share of the configured width, and fills
        // its parent's height.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                height, LinearLayout.LayoutParams.MATCH_PARENT);
        card.setLayoutParams(linearParams);

        Utilities.setVisibility(picture, module.image.show ? View.VISIBLE
                : View.GONE);
        // When pictures are shown the picture becomes a square of the same side as the card width.
        if (module.image.show == true) {
          picture.getLayoutParams().height = height;
          picture.getLayoutParams().width = height;
        }

        // The card starts hidden and bind makes it visible again. The stars and play button show
        // only when the module enables them, and receive drawables on bind.
        Utilities.setVisibility(card, View.GONE);
        Utilities.setVisibility(share, View.VISIBLE);
        Utilities.setVisibility(img_rating_1, module.ranking.show ? View.VISIBLE : View.GONE);
        Utilities.setVisibility(img_rating_2, module.ranking.show ? View.VISIBLE : View.GONE);
        Utilities.setVisibility(img_rating_3, module.ranking.show ? View.VISIBLE : View.GONE);
        Utilities.setVisibility(img_rating_4, module.ranking.show ? View.VISIBLE : View.GONE);
        Utilities.setVisibility(img_rating_5, module.ranking.show ? View.VISIBLE : View.GONE);
        Utilities.setVisibility(img_play,
                Utilities.hasValue(module.preview.imagePlay) ? View.VISIBLE : View.GONE);

        // The buy button is hidden when no buy image URI is configured.
        if (Utilities.isURI(module.buy.image) == false)
          Utilities.setVisibility(button_buy, View.GONE);

        // Overrides the VISIBLE set above, hiding share when no share URL is configured.
        if (Utilities.hasValue(module.share.url) == false)
          Utilities.setVisibility(share, View.GONE);
      } catch (Exception ex) {
      }
    }
  }
}
