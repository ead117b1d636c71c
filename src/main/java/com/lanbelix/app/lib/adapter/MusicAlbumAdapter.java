/*
 * Supplies ListView rows for the songs of one album, as a BaseAdapter whose backing list is set by
 * add. getView casts each FeedItem's item to Music and binds it into a recycled row: a picture,
 * price, song title, an artist line and a play/stop button. The caller sets the click and touch
 * listeners and the playing song id before rows are drawn. Those values are only read inside
 * getView, and each listener finds its song through the Music object stored as the tag of the view
 * it is attached to.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class MusicAlbumAdapter extends BaseAdapter {

  LayoutInflater _i;
  TerraLApplication _a;
  Resources _r;
  Context _c;
  int _layout;
  /**
   * Replaced wholesale by add rather than appended to, so after add it is the caller's own list
   * object.
   */
  public ArrayList<FeedItem> _d;
  /**
   * Compared against each row's item.id in getView; the empty default matches no song id unless an
   * id is itself empty, so every row starts with the play image.
   */
  String currentIdSong = "";
  ModuleDownloadMusicDetail _module;
  /**
   * Album-level artist that each song's artist is compared with; it must not be null because
   * equals is called on it.
   */
  String _artistAlbum;

  private View.OnClickListener clickPlayListener = null;
  private View.OnClickListener clickMusicListener = null;

  /**
   * Attached to the player button only when the module's preview is shown.
   */
  private View.OnTouchListener onTouchImageButtonPlayerListener = null;

  // region Constructor

  public MusicAlbumAdapter(final Context c, ModuleDownloadMusicDetail m, String artist) {
    super();
    _i = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    _a = (TerraLApplication) ((Activity) c).getApplication();
    _r = c.getResources();
    _c = c;
    _d = new ArrayList<FeedItem>();
    _artistAlbum = artist;
    _module = m;
  }

  // endregion

  // region Set Methods

  public void setcurrentIdSong(String id) {
    // Only stores the id; rows already on screen keep their play or stop image until getView runs
    // for them again, for example after notifyDataSetChanged.
    currentIdSong = id;
  }

  public void setOnClickCardButtonListener(View.OnClickListener clickMusicListener) {
    this.clickMusicListener = clickMusicListener;
  }

  public void setOnClickPlayButtonListener(View.OnClickListener clickPlayListener) {
    this.clickPlayListener = clickPlayListener;
  }

  public void setOnTouchImageButtonPlayerListener(
          View.OnTouchListener onTouchImageButtonPlayerListener) {
    this.onTouchImageButtonPlayerListener = onTouchImageButtonPlayerListener;
  }

  // endregion

  // region Override BaseAdapter Methods

  public void clear() {
    // Empties the current list in place, which after add is the list the caller passed in.
    _d.clear();
  }

  public void add(ArrayList<FeedItem> items) {
    // Swaps the list reference instead of copying or merging, then asks the list view to redraw.
    _d = items;
    this.notifyDataSetChanged();
  }

  public int getCount() {
    return _d.size();
  }

  public FeedItem getItem(int id) {
    return _d.get(id);
  }

  public long getItemId(int id) {
    // The row position doubles as the id, so ids are not stable across list changes.
    return id;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;

    View view;

    // A new row is inflated once and its child views are cached in a Holder tag; recycled rows
    // reuse that Holder.
    if (convertView == null) {
      holder = new Holder();

      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_album_song_item, null);

      holder.card = view.findViewById(R.id.vw_card);
      holder.picture = (ImageView) view.findViewById(R.id.iv_picture);
      holder.price = (TextView) view.findViewById(R.id.tv_price);
      holder.artist = (TextView) view.findViewById(R.id.tv_artist);
      holder.song = (TextView) view.findViewById(R.id.tv_song);
      holder.player = (ImageButton) view.findViewById(R.id.ib_player);

      view.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
      view = convertView;
    }

    // Throws ClassCastException if the feed item does not wrap a Music object.
    Music item = (Music) getItem(position).item;

    Utilities.setStyle(_c, holder.artist, _module.style);
    Utilities.setStyle(_c, holder.price, _module.style);
    Utilities.setStyle(_c, holder.song, _module.style);
    // With album artist "A", a song by "A" hides the artist line and a song by "B" shows "B".
    if (!_artistAlbum.equals(item.artist)) {
      holder.artist.setVisibility(View.VISIBLE);
      holder.artist.setText(item.artist);
    } else {
      holder.artist.setVisibility(View.GONE);
    }
    holder.price.setText(item.priceText);
    holder.song.setText(item.song);

    // Thumbnail side is 20% of the configured width; a width of 1080 gives a 216 by 216 image.
    int height = (int) Math.round(ConfigManager.getWidth() * 0.20);

    // With no usable first preview picture, the ImageView is cleared.
    if (item.preview_pictures != null && item.preview_pictures.length > 0
            && Utilities.hasValue(item.preview_pictures[0])) {
      // Backslashes are stripped from the URL before it is loaded.
      ImageLoader.downloadWithHolder(_c, holder.picture,
              item.preview_pictures[0].replace("\\", ""), height, height, true,
              false);
    } else {
      holder.picture.setImageDrawable(null);
    }

    if (_module.preview.show) {
      if (Utilities.hasValue(_module.preview.imagenPlayAlbum)) {
        // The row of the song marked by setcurrentIdSong gets the stop image and every other row
        // the play image.
        if (currentIdSong.equals(item.id)) {
          ImageLoader.download(_c, holder.player, _module.preview.imagenStopAlbum,
                  (ConfigManager.getWidth() - Utilities.dpToPx(20)), 0, false, true);
        } else {
          ImageLoader.download(_c, holder.player, _module.preview.imagenPlayAlbum,
                  (ConfigManager.getWidth() - Utilities.dpToPx(20)), 0, false, true);
        }

      }

      // The Music object on the tag lets the shared click listener know which song was pressed.
      holder.player.setTag(item);
      holder.player.setOnClickListener(clickPlayListener);

      holder.player.setOnTouchListener(onTouchImageButtonPlayerListener);
    }

    holder.card.setTag(item);
    holder.card.setOnClickListener(clickMusicListener);

    return view;
  }

  private class Holder {
    public View card;
    public ImageView picture;
    public TextView price;
    public ImageButton player;
    public TextView artist;
    public TextView song;
  }

  // endregion
}
