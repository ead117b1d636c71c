/*
 * Toggles a single music preview from play-button taps, with the same stop-previous-then-start
 * logic as the wish-list grid. clickPlayerMusic reads the play and stop icon names from the
 * ModuleMusic in _moduleItem, sets the loading flag on _a, and keeps the active player, track id
 * and button in shared fields; onDestroy releases the player.
 */
package com.lanbelix.app.lib.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

public class MusicPlayFragment extends Fragment {
	
	TerraLApplication _a;
	com.lanbelix.app.lib.model.definition.Module _moduleItem;
	
	
	/**
	 * The view's tag must be a Music item, and the view must be an ImageButton. Tapping the
	 * playing track stops it, and tapping another track stops the current one and starts the new
	 * one. Exceptions are logged and leave the state as it was at the point of failure.
	 */
	public void clickPlayerMusic(final View v) {
	
		try {
		    final Music itemMusicFinal = (Music)v.getTag();
		    final ModuleMusic item = (ModuleMusic)_moduleItem.item;

		    final String playIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imagePlay);
		    final String stopIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imageStop);
		    
		    // Configurar el imageplayer del vista actual.
		    if(Utilities.hasValue(item.preview.imageStop)){
		      ImageLoader.download(getActivity().getApplicationContext(), (ImageButton)v, stopIconUrl, item.preview.imageStop);
		    }
		    
		    // Si hay alguna cancion desactivala.
		    if(audioItem != null) {
			  // Uses the size the previous button was drawn with, so its play icon is restored at
			  // that size.
			  final String currentIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_current_icon_size + "&w=" + player_current_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imagePlay);
			  ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, currentIconUrl, item.preview.imagePlay);
			  
	          try {
				audioItem.stop();
				audioItem.release();
				audioItem = null;
		      } catch (Exception e) {
		        TBLog.d("player", e.getMessage());
		      }
		    }

		    // si estas tratando de desactivar.
		    if(currentIdSong.equals(itemMusicFinal.id)){	      
			  currentIdSong = "";
			  return;
		    }

		    // activando
		    _a.isPlayLoading = true;
		    player_current_icon_size = player_icon_size; // volver al tamanho original.

		    currentIdSong = itemMusicFinal.id;
		    currentImageButtonPlayer = (ImageButton)v;
		    audioItem = new AudioItem(getActivity().getApplicationContext(), playIconUrl, stopIconUrl);

		    getActivity().runOnUiThread(new Runnable()
			{
		      public void run() {
		        audioItem.setDataSourceAndPlay((ImageButton)v, itemMusicFinal.portal_id, currentIdSong);
		      }
		    });
		  } catch (Exception e) {
		    TBLog.d("player", e.getMessage());
		  }
		}
	
		/**
		 * audioItem is null when idle, and currentImageButtonPlayer is the button currently
		 * showing the stop icon.
		 */
		AudioItem audioItem;
		ImageButton currentImageButtonPlayer;
		String currentIdSong = "";
		String player_icon_size = "50";
		String player_current_icon_size = "50";
	
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    // Releases any active player when the fragment is destroyed; failures are ignored.
	    if (audioItem != null) {
	      try {
	        audioItem.stop();
	        audioItem.release();
	        audioItem = null;
	      } 
	      catch (Exception e) 
	      {
	      	
	      }
	    }
	  }


}
