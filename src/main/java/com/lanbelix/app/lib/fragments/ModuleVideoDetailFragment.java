/*
 * Shows the detail screen for one video and plays it inline. Creating the view reads the module,
 * video and position arguments, inflates one of two layouts and styles its views. It also works
 * out a premium lock from freemium counters kept in DataManager. Once the activity exists,
 * GetVideo resolves the stream URL in the background and then prepares the description. A play tap
 * either opens the premium splash or redirect, or goes through playVideo twice: once to set the
 * URI and once, from onPrepared, to start playback and record the play. While playing, rotating to
 * landscape hides the surrounding views, notifies the parent fragment and broadcasts a title
 * update; portrait reverses this.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.TerraSplashActivity;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.interfase.iBaseFragment;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.Feed;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleVideo;
import com.lanbelix.app.lib.ui.CustomVideoView;
import com.lanbelix.app.lib.util.CustomMediaController;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

import static com.lanbelix.app.lib.util.Utilities.*;

public class ModuleVideoDetailFragment extends Fragment {
    
    /**
     * Expects "module" (a Parcelable Module whose item is a ModuleVideo), "video" (a Parcelable
     * Video) and optionally "position", which defaults to -1 and is later handed to the parent
     * fragment.
     */
    public static Fragment newInstance(Bundle args) {
        ModuleVideoDetailFragment fragment = new ModuleVideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    
    public ModuleVideoDetailFragment() {
    }

    Holder holder;
    ModuleVideo _moduleVideo;
    Video _video;
    FeedItem _item;
    
    Context _context;
    TerraLApplication application;
    View rootView; 
    ProgressBar progressBar;
    CustomVideoView videoview;
    String _player;
    /**
     * Holds the current GetVideo run so that loadVideo and onDestroy can cancel it while it is
     * still pending or running.
     */
    AsyncTask<Void, Void, String> task;
    Module _module ;
    /**
     * Set in LoadHolder from the premium and freemium rules, then read by playVideo to decide
     * between playing and opening the splash or redirect.
     */
    boolean isLock =false;
    /**
     * Gates onConfigurationChanged, so layout changes on rotation only happen once playback has
     * begun. It is set on the first play tap and cleared by the error listener.
     */
    boolean __isPlaying =false;
    /**
     * False until the URI has been handed to the video view. playVideo uses it to tell the loading
     * call from the later starting call; the error listener resets it so the next tap loads again.
     */
    boolean __istLoadVideo =false;
    /**
     * Cleared once the description is fully expanded, so setVisibilityAll stops showing the
     * read-more image again after a rotation.
     */
    boolean __show_read_more =true;
    int __position = -1;
    protected boolean _read_more_collapse = false;
    /**
     * The keys carry the project id and state as a prefix, so the freemium counters are kept apart
     * per project and state. They hold the window start in milliseconds, a string of "(id)"
     * markers, the count of distinct videos played, and an int flag read as 0 or 1.
     */
    String _key_first_time_play = ConfigManager.getProjectId() + "." + ConfigManager.getProjectState() + ".video.play_first_time";
    String _key_list_video_play = ConfigManager.getProjectId() + "." + ConfigManager.getProjectState() + ".video.play_list";
    String _key_play_count = ConfigManager.getProjectId() + "." + ConfigManager.getProjectState() + ".video.play_count";
    String _key_is_continue = ConfigManager.getProjectId() + "." + ConfigManager.getProjectState() + "._key_is_continue";
    /**
     * In-memory copies of the stored freemium values. LoadHolder loads them and playVideo updates
     * them and writes them back.
     */
    long _first_time_play = (long)0;
    String _list_video_plays = "";
    int _list_video_count = 0;
    /**
     * Captured in onPrepared and null until the video is prepared. playVideo refuses to start
     * playback while it is null.
     */
    private MediaPlayer mMediaPlayer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null and hold these keys, and the module's item must be a
        // ModuleVideo, or the lines below throw.
        _module = getArguments().getParcelable("module");
        _video = getArguments().getParcelable("video");
        __position = getArguments().getInt("position", -1);

        
        _moduleVideo = ((ModuleVideo)_module.item);

        _context = getContext();
        application = (TerraLApplication) getActivity().getApplication();
        _player = _video.player;

        // Sends an "open_video" tracking event, with the video title as label and "id/provider" as
        // value.
        TrackingTask task = new TrackingTask(getActivity().getApplication());
        task.execute("open_video", _video.title, _video.id +"/"+ _video.provider);

        // The "vdeo" layout name picks the alternate XML. The same comparison later drives corner
        // radius, date format, gradient and overlay hiding.
        if (_module.layout.equals("vdeo"))
            rootView = inflater.inflate(R.layout.layout_video_detail_vdeo, container, false);
        else
            rootView = inflater.inflate(R.layout.layout_video_detail_default, container, false);

        // Must run after rootView is assigned, because every lookup in LoadHolder searches inside
        // it.
        LoadHolder();

        return rootView;
    }

    /**
     * Fills the holder from rootView and binds the video data. Views that one layout lacks come
     * back null, which is why each optional view is checked before use.
     */
    private void LoadHolder(){

        holder = new Holder();
        holder.section_title =rootView.findViewById(R.id.ll_section_title);
        holder.description = (TextView) rootView.findViewById(R.id.tv_descripcion);
        holder.title = (TextView) rootView.findViewById(R.id.tv_title);
        holder.date = (TextView) rootView.findViewById(R.id.tv_date);
        holder.picture_play = (ImageView) rootView.findViewById(R.id.iv_picture_play);
        holder.reade_more = (ImageView) rootView.findViewById(R.id.iv_reade_more);
        holder.category = (TextView) rootView.findViewById(R.id.tv_category);
        holder.viewes = (TextView) rootView.findViewById(R.id.tv_viewes);
        holder.picture = (ImageView) rootView.findViewById(R.id.iv_picture);
        holder.calendar_icon = (ImageView) rootView.findViewById(R.id.iv_calendar_icon);
        videoview = (CustomVideoView)rootView.findViewById(R.id.vv_player);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
        holder.source =  (TextView) rootView.findViewById(R.id.tv_source);
        holder.time =    (TextView) rootView.findViewById(R.id.tv_durationTime);
        holder.section_category = rootView.findViewById(R.id.ll_sectionCategory);
        holder.section_detail_content =rootView.findViewById(R.id.ll_detail_content);

        holder.play_loading = (ProgressBar)rootView.findViewById(R.id.pp_play_loading);

        int width = ConfigManager.getWidth();
        // Padding is 4.5% of the screen width and, in the "vdeo" layout, radius is 1.4%. For a
        // width of 1080 that gives 48 and 15 (1.4 * 1080 / 100 = 15.12).
        int padding = (int) ((4.5 * width)  / 100);
        int radius = 0;

        if (_module.layout.equals("vdeo"))
        {
            radius = (int) ((1.4 * width) / 100);
            padding = (int) ((4.5 * width)  / 100);

        }


        // Without a description the view keeps whatever visibility the layout gives it.
        if (hasValue(_video.description)) {
            holder.description.setText(_video.description);
            holder.description.setVisibility(View.VISIBLE);
            setStyle( _context,holder.description,_moduleVideo.description.style);
        }

        if (holder.title != null) {
            holder.title.setText(_video.title);
            setStyle( _context,holder.title,_moduleVideo.title.style);
        }
        if (holder.time != null) {
            if (_moduleVideo.duration.show) {
                // Writes the radius into the shared style object of the ModuleVideo, not a copy,
                // before the style is applied.
                if (radius > 0)
                    _moduleVideo.duration.style.backgroundRadius = radius;

            holder.time.setText(_video.duration);
            setStyle(getActivity(), holder.time,_moduleVideo.duration.style);
            }
            else
                holder.time.setVisibility(View.GONE);
        }
        if (holder.viewes != null) {
            // The audience value is formatted into the audicence_count string resource.
            if (_moduleVideo.audience.show)
                holder.viewes.setText(getResources().getString(R.string.audicence_count,_video.audience));
            else
                holder.viewes.setVisibility(View.GONE);
        }

        if (holder.category != null) {
            // Both conditions must hold: the category shown by config and a non-empty category
            // value. Otherwise the view is removed from layout.
            if (_moduleVideo.category.show & hasValue(_video.category)) {
                holder.category.setText(_video.category);
                if (radius > 0)
                    _moduleVideo.category.style.backgroundRadius = radius;

                setStyle(getActivity(), holder.category, _moduleVideo.category.style);
            }
            else
                holder.category.setVisibility(View.GONE);
        }

        // The picture area is 55% of the width as tall as it is wide, for example 594 for a width
        // of 1080. setVisibilityAll restores this size when leaving fullscreen.
        int height = (int) Math.round(width * 0.55);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        rootView.findViewById(R.id.picture_area).setLayoutParams(lp);

        if (holder.picture != null) {
            ImageLoader.download(getActivity(), holder.picture, _video.photo, width, height, true, false, View.VISIBLE, 0);
            // Tapping the thumbnail starts playback through the same path as the play icon.
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo();
                }
            });
        }
        if (holder.source != null) {
            if (_moduleVideo.source.show) {
            holder.source.setText(_video.source);
            setStyle( _context,holder.source, _moduleVideo.source.style);
            }
        }
        // Sizes 0 and 0 are passed, so the calendar icon is downloaded at whatever size
        // ImageLoader chooses for zero dimensions.
        if (holder.calendar_icon != null)
            ImageLoader.download(getActivity(), holder.calendar_icon, _moduleVideo.date.icon, 0, 0, false, true, View.VISIBLE, 0);

        if (holder.picture_play != null) {
            String _picture =_moduleVideo.playericon_default;
            isLock=false;
            // Locking applies only when premium is on and no MSISDN validation exists. The
            // freemium allowance can still unlock it, but only when both count and hours are
            // positive.
            if (_moduleVideo.premium_enabled && !getIsValidationMSISDN(getActivity())) {

                isLock = true;
                if (_moduleVideo.freemium_count > 0 && _moduleVideo.freemium_hours > 0) {

                    _first_time_play = DataManager.GetLong(getActivity(), _key_first_time_play);
                    _list_video_plays = DataManager.Get(getActivity(), _key_list_video_play, "");
                    _list_video_count = DataManager.GetInt(getActivity(), _key_play_count);


                    // The allowance window runs freemium_hours from the stored first play. For 24
                    // hours that is 86,400,000 ms. When the window has run out, the stored list
                    // and count are cleared and a new start is saved. The in-memory start is
                    // zeroed so that playVideo stores the time of the actual play.
                    if (_first_time_play !=0) {
                        if (_first_time_play + (_moduleVideo.freemium_hours * 60 * 60 * 1000) <= System.currentTimeMillis()) {
                            isLock = false;
                            DataManager.Save(getActivity(), _key_list_video_play, "");
                            DataManager.Save(getActivity(), _key_play_count, 0);
                            DataManager.Save(getActivity(), _key_first_time_play, System.currentTimeMillis());
                            _list_video_count = 0;
                            _list_video_plays = "";
                            _first_time_play = 0;

                        }
                    }else
                        isLock = false;


                    // Unlocked while fewer distinct videos have been played than allowed. For
                    // example, 3 played with an allowance of 5 stays unlocked.
                    if (_list_video_count < _moduleVideo.freemium_count)
                        isLock = false;

                    // A video already played in this window stays unlocked. The parentheses make
                    // matching exact, so id 12 does not match "(123)".
                    if (_list_video_plays.indexOf("(" + _video.id + ")") != -1)
                        isLock = false;
                }

            }
            // The locked icon replaces the default only when it is a URI; otherwise the default
            // icon is still shown.
            if (isLock && Utilities.isURI(_moduleVideo.playericon_locked))
                _picture = _moduleVideo.playericon_locked;

            ImageLoader.download(getActivity(), holder.picture_play, _picture, width, 0, false, true, View.VISIBLE, 0);
            holder.picture_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo();
                }
            });
        }
        if (holder.date != null) {
            if (_moduleVideo.date.show && _video.published != null) {


                String _Date ;
                if (_module.layout.equals("vdeo"))
                {
                    _Date = getResources().getString(R.string.video_date_detaile_vdo,
                            _video.getPublishedFormattedDate("dd", Locale.getDefault()),
                            _video.getPublishedFormattedDate("MM", Locale.getDefault()),
                            _video.getPublishedFormattedDate("yyyy", Locale.getDefault()) );
                }
                else{
                    _Date = getResources().getString(R.string.video_date_detaile,
                            _video.getPublishedFormattedDate("EE", Locale.getDefault()),
                            _video.getPublishedFormattedDate("dd", Locale.getDefault()),
                            _video.getPublishedFormattedDate("MM", Locale.getDefault()),
                            _video.getPublishedFormattedDate("yyyy", Locale.getDefault()),
                            _video.getPublishedFormattedDate("HH", Locale.getDefault()),
                            _video.getPublishedFormattedDate("mm", Locale.getDefault()));
                    }
                holder.date.setText(_Date);
                holder.date.setVisibility(View.VISIBLE);
                setStyle( getActivity(),holder.date,_moduleVideo.date.style);
            }
            else
            {
                holder.date.setVisibility(View.GONE);
            }
        }

        // The platform id "mediacontroller_progress" is looked up in the android package to tint
        // the controller's seek bar. Any exception there is caught so the remaining setup still
        // runs.
        CustomMediaController con = new CustomMediaController(_context, videoview);
        if (hasValue(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.progressBarColor))
        {
            try {
                int id = getResources().getIdentifier("mediacontroller_progress", "id", "android");
                SeekBar seek = (SeekBar) con.findViewById(id);
                setProgressbarColor(seek, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.progressBarColor, "#FFFFFF");
            }
            catch (Exception ex )
            {

            }
        }

        // The top progress bar stays visible only in the non-"vdeo" layout with autoplay on,
        // because autoplay starts loading as soon as the URL resolves.
        if (progressBar!=null && ( !_moduleVideo.playericon_autoplay || _module.layout.equals("vdeo")) ) {
            progressBar.setVisibility(ProgressBar.GONE);
        }

        if (holder.play_loading != null)
            setCircleProgressbarColor(holder.play_loading,ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.progressBarColor);

        videoview.setMediaController(con);
        // On completion only the "vdeo" layout restores its overlays: thumbnail, play icon, and
        // title and category where config shows them.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            if (_module.layout.equals("vdeo"))
            {
                if (holder.picture != null)
                    holder.picture.setVisibility(View.VISIBLE);

                if (holder.picture_play != null)
                    holder.picture_play.setVisibility(View.VISIBLE);

                if (holder.section_title != null && _moduleVideo.title.show)
                    holder.section_title.setVisibility(View.VISIBLE);

                if (holder.category != null && _moduleVideo.category.show)
                    setVisibility(holder.category , View.VISIBLE);
            }
            }
        });
        // Resets both flags so the next tap loads the URI again from scratch. Returning true tells
        // the platform the error was handled, so the completion listener is not called for it.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                setVisibility(holder.play_loading, View.GONE);
                __istLoadVideo = false;
                __isPlaying = false;
                alertbox(getActivity(), getString(R.string.general_alert), getString(R.string.error_no_internet));
                return true;
            }
        });

        // Once prepared, the player is stored and playVideo runs again. Since __istLoadVideo is
        // now true and mMediaPlayer is set, it takes the start branch.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                setVisibility(holder.play_loading, View.GONE);
                mMediaPlayer = mediaPlayer;

                playVideo();
            }
        });
        // Hides the thumbnail and play icon when playback begins. In the "vdeo" layout it also
        // hides the title and category, and shows the title again on pause or stop.
        videoview.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {

                if (holder.picture != null)
                    holder.picture.setVisibility(View.GONE);

                if (holder.picture_play != null)
                    holder.picture_play.setVisibility(View.GONE);

                if (_module.layout.equals("vdeo"))
                {
                    if (holder.section_title != null )
                        holder.section_title.setVisibility(View.GONE);

                    if (holder.category != null )
                        setVisibility(holder.category , View.GONE);
                }
            }
            @Override
            public void onPause() {
                if (_module.layout.equals("vdeo") && holder.section_title != null )
                    holder.section_title.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStop() {
                if (_module.layout.equals("vdeo") && holder.section_title != null )
                    holder.section_title.setVisibility(View.VISIBLE);
            }
        });

        // Each touch reapplies the current orientation's layout. Returning false lets the touch
        // still reach the video view and its controller.
        videoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                onConfigurationChanged(getResources().getConfiguration());
                return false;
            }
        });

        // In the "vdeo" layout the title section gets a gradient from transparent to opaque black,
        // so the title stays readable over the picture.
        if ( holder.section_title!=null && _module.layout.equals("vdeo"))
        {
            int space= padding/2;
            int colors[]= new int[2];
            colors[0]= Utilities.getColor("#00000000");
            colors[1]= Utilities.getColor("#FF000000");
            setBackgroundDegraded(holder.section_title,colors,"top bottom",0,"bottom");
        }

        // A locked video opens the splash as soon as the view is built when the continue flag is
        // 0. With flag 1, playVideo opens it on each play tap instead.
        if (isLock)
        {
            if (((int) DataManager.GetInt(getActivity(), _key_is_continue) == 0)) {

                openSplash();
            }
        }

        setBackgroundColor(rootView, _moduleVideo.style);

    }

    /**
     * Posts to the main looper, so the splash starts from the UI thread wherever this is called.
     * The ModuleVideo's freemium_splash value is passed as the "module" extra.
     */
    private void openSplash(){

        final Context _contextt =_context;
        Handler handler = new Handler(_contextt.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent _intent_splash_premium = new Intent(_contextt,TerraSplashActivity.class);
                _intent_splash_premium.putExtra("module",_moduleVideo.freemium_splash);
                _contextt.startActivity(_intent_splash_premium);
            }
        });

    }

    /**
     * Runs after GetVideo resolves a URL. When a read-more image is set, it lays a fade over the
     * description's bottom. The fade uses the description background color at alpha 200, so
     * #336699 becomes 0xC8336699 and fades to transparent upward.
     */
    private void LoadLayout()
    {
        if (hasValue(_video.description)) {


            if (isURI(_moduleVideo.description.more)) {

                int c = Utilities.getColor(_moduleVideo.description.style.backgroundColor);
                int alpha = 200;
                int red = Color.red(c);
                int green = Color.green(c);
                int blue = Color.blue(c);


                GradientDrawable _shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {(red << 16) | (green << 8) | blue | (alpha << 24), 0x00000000});

                rootView.findViewById(R.id.tv_description_degradate).setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    rootView.findViewById(R.id.tv_description_degradate).setBackgroundDrawable(_shape);
                else
                    rootView.findViewById(R.id.tv_description_degradate).setBackground(_shape);

                holder.description.getViewTreeObserver();

                int _height =0;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                   _height = Math.round(holder.description.getMaxLines() / 2) * 30;

                rootView.findViewById(R.id.tv_description_degradate).getLayoutParams().height = _height;

                setReadMoreDetail();



            } else
                showReadMore(true);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVideo();
    }

    /**
     * Shows the read-more image only when the description's last line is ellipsized and the user
     * has not already expanded it. If the text is not laid out yet, or nothing is cut, the
     * description is expanded fully.
     */
    private void setReadMoreDetail() {
        boolean _show = _read_more_collapse;



        if (!isURI(_moduleVideo.description.more))
            showReadMore(false);
        else {
            Layout l = holder.description.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                if (lines > 0)
                    if (l.getEllipsisCount(lines - 1) > 0) {
                        showReadMore(_show);
                        return;
                    }
            }
            showReadMore(true);
        }
    }

    /**
     * Passing false shows and wires the read-more image. Passing true, or having no read-more URI,
     * hides the image and fade and lifts the line limit. Tapping the image sets the collapse flag
     * so later checks keep the text expanded.
     */
    private void showReadMore(boolean _show) {
        if (!_show && isURI(_moduleVideo.description.more))
        {
            if (isURI(_moduleVideo.description.more)) {
                ImageLoader.download(getActivity(), (ImageView) rootView.findViewById(R.id.iv_reade_more), _moduleVideo.description.more, ConfigManager.getWidth(), 0, false, true);
                rootView.findViewById(R.id.iv_reade_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _read_more_collapse = true;
                        showReadMore(true);
                    }
                });
            }

        }
        else
        {
            rootView.findViewById(R.id.iv_reade_more).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_description_degradate).setVisibility(View.GONE);
            holder.description.setMaxLines(Integer.MAX_VALUE);
            __show_read_more = false;
        }
    }

    /**
     * Checks run in order: lock, then readiness. Only then are the overlays hidden. The first call
     * sets the URI and waits for onPrepared; the second starts playback. All exceptions are caught
     * here.
     */
    private void playVideo() {
        try {

            if (isLock) {
                // With the continue flag at 1, every tap on a locked video reopens the splash.
                if (( (int)DataManager.GetInt(getActivity(), _key_is_continue) == 1)) {
                    openSplash();
                    return;
                }
            }


            // A locked video that gets past the splash check redirects to the unsubscribed target
            // when one is set; otherwise the tap does nothing.
            if (isLock)
            {
                if (hasValue(_moduleVideo.playericon_unsubscribed)) {
                    redirect(null, _context, _moduleVideo.playericon_unsubscribed);

                    return;
                }
                else
                    return;
            }

            // Taps before GetVideo has produced a URL, and taps between setVideoURI and
            // onPrepared, both return without any change to the screen.
            if (!__istLoadVideo && !hasValue(_player))
                return;
            if (__istLoadVideo && mMediaPlayer == null)
                return;

            videoview.setVisibility(View.VISIBLE);
            setVisibility(holder.category, View.GONE);
            setVisibility(holder.picture, View.GONE);
            setVisibility(holder.picture_play, View.GONE);
            setVisibility(progressBar, View.GONE);
            setVisibility(holder.play_loading, View.GONE);


            if (!__istLoadVideo) {
                holder.description.getLayout();
                setVisibility(holder.play_loading, View.VISIBLE);
                if (progressBar != null)
                    progressBar.setVisibility(ProgressBar.VISIBLE);

                __istLoadVideo = true;
                __isPlaying = true;
                videoview.setVideoURI(Uri.parse(_player));
            } else {
                if (_module.layout.equals("vdeo") && holder.section_title != null)
                    setVisibility(holder.section_title, View.GONE);

                mMediaPlayer.start();

                // Reapplies the orientation layout, so a device already in landscape goes
                // fullscreen as soon as playback starts.
                onConfigurationChanged(getResources().getConfiguration());

                if (_moduleVideo.premium_enabled)
                    if (_moduleVideo.freemium_count > 0 && _moduleVideo.freemium_hours > 0) {
                        // Counts distinct videos only. With "(7)" stored, playing id 9 gives
                        // "(7)(9)" and a count of 2, while replaying 7 changes nothing.
                        if (_list_video_plays.indexOf("(" + _video.id + ")") == -1) {
                            _list_video_plays = _list_video_plays + "(" + _video.id + ")";
                            _list_video_count++;
                            DataManager.Save(getActivity(), _key_list_video_play, _list_video_plays);
                            DataManager.Save(getActivity(), _key_play_count, _list_video_count);

                        }

                        // The window start is saved only when none is held in memory, so later
                        // plays inside the window do not move it.
                        if (_first_time_play == 0) {
                            DataManager.Save(getActivity(), _key_first_time_play, System.currentTimeMillis());
                        }
                    }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the player URL from the arguments when present, and otherwise asks Feed for it. Any
     * exception yields "", which onPostExecute ignores.
     */
    private class GetVideo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String _url = "";

            try {
                if (hasValue(_player))
                    _url = _player;
                else
                    _url = Feed.getPlayer(_context.getApplicationContext(), _video.id, _video.provider);
            }
            catch (Exception ex){

            }

            return _url;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty result leaves the screen as it is, with no layout pass and no autoplay.
            if (hasValue(result)) {
                _player = result;

                LoadLayout();
                if (_moduleVideo.playericon_autoplay)
                    playVideo();
            }
        }

    }

    private void loadVideo(){
        // Cancels an unfinished earlier run before starting a new one, so only the latest result
        // updates the screen.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }


        task = new GetVideo();
        task.execute();
    }

    /**
     * Releases the player, stops playback, cancels the lookup and broadcasts "show" so the host
     * restores its title. Everything sits in one try, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.release();



            if (videoview.isPlaying())
                videoview.stopPlayback();

            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
                task.cancel(true);


            Intent _intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
            _intent.putExtra("show", true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_intent);
        } catch (Exception ex) {

        }

        super.onDestroy();
    }

    /**
     * Acts only while playing. Landscape asks the parent to hide views at this position, collapses
     * the screen and sets fullscreen, except in multi-window mode on N and later. Portrait
     * reverses each step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        if (__isPlaying)
        {
            UpdateStatusBar();

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                ((iBaseFragment)getParentFragment()).hiddenViews(__position);

                setVisibility(holder.description, View.GONE);
                setVisibilityAll(View.GONE);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (!getActivity().isInMultiWindowMode() ) {
                            // Full screen only outside multi-window mode
                            getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else   getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((iBaseFragment)getParentFragment()).showViews(__position);

                setVisibility(holder.description, View.VISIBLE);
                setVisibilityAll(View.VISIBLE);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * When hiding, the picture area fills its parent; when showing, it returns to 55% of the width
     * as its height. A broadcast carries "hidden" or "show" accordingly.
     */
    private void setVisibilityAll(int visible){

        setVisibility(holder.section_category, visible);
        setVisibility(holder.section_title, visible);
        setVisibility(holder.section_detail_content, visible);

        if (__show_read_more) {
            setVisibility(holder.reade_more, visible);
        }

        int width =ConfigManager.getWidth();
        int height = (int) Math.round(width * 0.55);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        if (View.GONE == visible)
        {

            rootView.findViewById(R.id.picture_area).setLayoutParams(lp);
        }
        else
        {
            rootView.findViewById(R.id.picture_area).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
        }

        Intent _intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
        if (View.GONE == visible)
            _intent.putExtra("hidden", true);
        else
            _intent.putExtra("show", true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_intent);
    }

    /**
     * Caches the view lookups made in LoadHolder. Fields absent from the inflated layout stay
     * null.
     */
    private class Holder {
        public TextView title;
        public TextView description;
        public TextView date;
        public ImageView calendar_icon;
        public ImageView picture;
        public ImageView picture_play;
        public ImageView reade_more;
        public View section_title;
        public ImageView wish_list;
        public TextView category;
        public TextView source;
        public TextView time;
        public TextView viewes;
        public View section_category;
        public View section_detail_content;
        public ProgressBar play_loading;
    }

    /**
     * Runs only in multi-window mode on N and later. It sets the status bar to 60% of the section
     * header color, floored per channel: #FF8040 gives rgb(153, 76, 38). Parse or cast failures
     * are logged.
     */
    private void UpdateStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
            try {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getActivity().getWindow().getDecorView().setFitsSystemWindows(true);
                Window w = getActivity().getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

              /* Status bar color: a darker shade of the section header color */
                String colorValue = ((iBaseActivity) getActivity()).getSection().header.style.backgroundColor + "";
                int headerColor = Color.parseColor(colorValue);
                int headerRed = Color.red(headerColor);
                int headerGreen = Color.green(headerColor);
                int headerBlue = Color.blue(headerColor);

                int red = (int) Math.floor(headerRed * 0.6);
                int Green = (int) Math.floor(headerGreen * 0.6);
                int blue = (int) Math.floor(headerBlue * 0.6);


                w.setStatusBarColor(Color.rgb(red, Green, blue));
            } catch (Exception e) {
                TBLog.i("setStatusBarColor", e.getMessage());
            }
        }
    }
}
