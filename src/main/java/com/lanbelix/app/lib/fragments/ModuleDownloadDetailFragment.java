/*
 * Shows the detail screen for one downloadable product and starts its purchase. The module
 * definition and product id come from the fragment arguments, and the module selects the layout
 * and which parts are visible. onActivityCreated calls reload, which runs task_load_detail to
 * fetch the product off the main thread. Its onPostExecute calls load_detail to bind the views and
 * listeners. Buying goes through BuyProduct, then an optional confirmation dialog, then
 * BuyProductContinue, which opens BuyProcessActivity. A running load is cancelled in onStop and
 * restarted in onStart.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.ui.UIDrawable;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class ModuleDownloadDetailFragment extends Fragment implements HelperConfirm.HelperConfirmInterface {

    /**
     * The current detail load; reload and onStop cancel it if it has not finished, and onStart
     * restarts it only when it was cancelled.
     */
    private AsyncTask<Void, Void, FeedItem> task;
    View rootView;
    Context _context;
    TerraLApplication _app;
    /**
     * Set in onCreateView from the application's download_type and passed to FeedDownload.Detail
     * with the product id.
     */
    String _download_type = "";
    /**
     * Filled by load_detail, so the view references are null until the first successful load has
     * finished.
     */
    Holder holder;
    /**
     * _productName and _s_price are set in load_detail and used by BuyProduct for the confirmation
     * text. When _autoDownload is "ok", the purchase starts as soon as the detail has loaded.
     */
    String _productId, _productName, _autoDownload, _s_price = "";
    ModuleDownloadDetail _module_detail;
    Module _moduleItem;
    HelperConfirm.HelperConfirmInterface _confirmInterface;
    /**
     * Becomes true once the user taps the read-more image; after that, setOrientation no longer
     * limits the description's lines and setReadMoreDetail keeps the button hidden.
     */
    protected boolean _read_more_collapse = false;
    int __width_image_more = 0;
    /**
     * Initial checked state of the scheduled-purchase checkbox; it comes from the "checkbox_cp"
     * argument when present, otherwise from the module's schedule default.
     */
    protected boolean _checkbox_cp;//schedule

    /**
     * Only wraps the bundle; onCreateView expects it to hold a "module" parcelable whose item is a
     * ModuleDownloadDetail, plus "productId" and, optionally, "autodownload" and "checkbox_cp".
     */
    public static Fragment newInstance(Bundle args) {
        ModuleDownloadDetailFragment fragment = new ModuleDownloadDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _moduleItem = getArguments().getParcelable("module");
        _productId = getArguments().getString("productId");
        _autoDownload = getArguments().getString("autodownload");
        _confirmInterface = this;
        // Any "checkbox_cp" value other than "1" counts as unchecked, including "0" or "true";
        // when the key is absent, the module's schedule.checkbox_checked is used instead.
        if (getArguments().containsKey("checkbox_cp")) {
            _checkbox_cp = getArguments().getString("checkbox_cp").equals("1");
        } else {
            _checkbox_cp = ((ModuleDownloadDetail) _moduleItem.item).schedule.checkbox_checked;
        }
        _module_detail = (ModuleDownloadDetail) _moduleItem.item;

        // Layout "1" is rewritten to "2" on the shared module object, so the mixed template is
        // inflated, and later checks for "2" then include it.
        if (_module_detail.layout.equals("1")) {
            _module_detail.layout = "2";
        }

        // Only "2" and "entretenimiento" inflate a view here; any other layout value leaves
        // rootView null.
        if (_module_detail.layout.equals("1"))
            rootView = inflater.inflate(R.layout.download_template1_detail_item, container, false);
        else if (_module_detail.layout.equals("2"))
            rootView = inflater.inflate(R.layout.download_template_detail_mixto, container, false);
        else if (_module_detail.layout.equals("entretenimiento"))
            rootView = inflater.inflate(R.layout.download_template_detail_mixto_entretenimiento, container, false);

        // The application context is kept for work that may outlast the activity, such as the
        // background feed calls and loading drawables.
        _context = getActivity().getApplicationContext();
        _app = (TerraLApplication) getActivity().getApplication();
        _download_type = _app.download_type;
        holder = new Holder();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the activity exists, because reload and the loaders it calls
        // use getActivity.
        reload();
    }

    private void reload() {
        // An unfinished earlier load is cancelled first, so two tasks never both bind the same
        // views.
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        task = new task_load_detail();
        task.execute();

        //CACHE IMAGENES
        loadCacheImage(((ModuleDownloadDetail) _moduleItem.item).error.image);
        loadCacheImage(((ModuleDownloadDetail) _moduleItem.item).errordownload.image);
        loadCacheImage(((ModuleDownloadDetail) _moduleItem.item).notification.image);
    }

    private void loadCacheImage(String image) {
        // Only values that are URIs are fetched; the file is requested from the image preview
        // service at the screen width, so the cached copy matches what is shown later.
        if (Utilities.hasValue(image) && Utilities.isURI(image)) {
            int w = ConfigManager.getWidth();
            String url = "http://images.example/framework2/ImgPreview.aspx?w=" + w + "&file=" + Utilities.EncodeURL(image);
            _app.getCache().downloadSetCache(getActivity(), url);
        }
    }

    private class task_load_detail extends AsyncTask<Void, Void, FeedItem> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected FeedItem doInBackground(Void... params) {
            // Returns early if the task was cancelled before it began.
            if (isCancelled())
                return null;
            try {
                // Any exception from the feed is turned into a null result, which onPostExecute
                // treats as "nothing to show", so the screen stays unbound.
                return FeedDownload.Detail(_context, _productId, _download_type);

            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(FeedItem feed) {
            // If the fragment is no longer attached to an activity, the result is dropped, because
            // binding would fail on getActivity calls.
            if (getActivity() == null)
                return;

            if (feed == null) {
                return;
            }
            load_detail((Download) feed.item);
            // The automatic purchase runs only after load_detail has set _productName and
            // _s_price, which the confirmation message needs.
            if (Utilities.hasValue(_autoDownload)) {
                if (_autoDownload.equals("ok"))
                    BuyProduct();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void load_detail(final Download itemDownload) {
        // Looks up every view the detail binds; only card and type_download are null-checked
        // later, so each layout used must contain the others.
        holder.picture = (ImageView) rootView.findViewById(R.id.iv_picture);
        holder.share = (ImageView) rootView.findViewById(R.id.iv_share);
        holder.card = rootView.findViewById(R.id.ll_card);
        holder.wish_list = (ImageView) rootView.findViewById(R.id.iv_wishlist);
        holder.title = (TextView) rootView.findViewById(R.id.tv_title);
        holder.price = (TextView) rootView.findViewById(R.id.tv_price);
        holder.view_rating = rootView.findViewById(R.id.view_rating);
        holder.provider = (TextView) rootView.findViewById(R.id.tv_provider);
        holder.description = (TextView) rootView.findViewById(R.id.tv_description);
        holder.img_rating_1 = (ImageView) rootView.findViewById(R.id.img_rating_1);
        holder.img_rating_2 = (ImageView) rootView.findViewById(R.id.img_rating_2);
        holder.img_rating_3 = (ImageView) rootView.findViewById(R.id.img_rating_3);
        holder.img_rating_4 = (ImageView) rootView.findViewById(R.id.img_rating_4);
        holder.img_rating_5 = (ImageView) rootView.findViewById(R.id.img_rating_5);
        holder.button_buy = (ImageView) rootView.findViewById(R.id.ib_buy_button);
        holder.type_download = (TextView) rootView.findViewById(R.id.tv_type_download);

        int width = ConfigManager.getWidth();
        int height = ConfigManager.getHeight();

        width = ConfigManager.getWidth();
        height = ConfigManager.getHeight();

        int w = Math.round(width);
        // h (30% of the screen height) is computed but not used below; w, the screen width, sizes
        // every preview image request.
        int h = (int) Math.round(height * (0.30));
        width = Math.round(width);
        if (holder.card != null)
            holder.card.setVisibility(View.VISIBLE);

        ModuleDownloadDetail _module = (ModuleDownloadDetail) _moduleItem.item;

        // The share icon is kept in the layout (INVISIBLE) but hidden when no share URL is
        // configured.
        if (!Utilities.hasValue(_module.share.url))
            holder.share.setVisibility(View.INVISIBLE);
        else
            holder.share.setVisibility(View.VISIBLE);
        if (!_module.wishlist.show)
            holder.wish_list.setVisibility(View.INVISIBLE);


        holder.title.setText(itemDownload.name);
        _productName = itemDownload.name;

        // A charge_price that is not numeric throws NumberFormatException here, so the price and
        // the rest of the binding below are skipped.
        double price = Double.valueOf(itemDownload.charge_price).doubleValue();
        // The formatted price also goes into _s_price for the purchase confirmation; the
        // "##,##0.00" pattern turns 1234.5 into grouped thousands with two decimals, and the
        // currency is added by the helper.
        _s_price = Utilities.getPriceFormat(itemDownload.charge_price, "##,##0.00", "0.00", itemDownload.charge_currency);
        holder.price.setText(_s_price);

        Utilities.setStyle(_context, holder.title, _module.title.style);
        Utilities.setStyle(_context, holder.price, _module.price.style);
        holder.price.setVisibility(_module.price.show ? View.VISIBLE : View.GONE);
        holder.title.setVisibility(_module.title.show ? View.VISIBLE : View.GONE);

        holder.title.setVisibility(_module.title.show ? View.VISIBLE : View.GONE);
        holder.view_rating.setVisibility(_module.ranking.show ? View.VISIBLE : View.GONE);

        // Provider and type are hidden first and shown again below only when the download has a
        // value for them.
        holder.provider.setVisibility(View.GONE);
        holder.type_download.setVisibility(View.GONE);


        // Star i is filled when the rating is at least i; for example, rating "3.5" fills stars 1
        // to 3 and leaves 4 and 5 empty.
        holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemDownload.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
        holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemDownload.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
        holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemDownload.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
        holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemDownload.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
        holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemDownload.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));

        // The description is shown only when it has text, so the fade and read-more handling below
        // are also skipped when it is empty.
        if (Utilities.hasValue(itemDownload.description)) {
            holder.description.setText(itemDownload.description);
            holder.description.setVisibility(View.VISIBLE);
            Utilities.setStyle(_context, holder.description, _module.description.style);


            if (_module_detail.layout.equals("2") || _module_detail.layout.equals("entretenimiento")) {
                // The fade starts at alpha 200 of the description background colour at the bottom
                // and goes to fully transparent at the top, over the lower lines of the text.
                int preBGcolor = Utilities.getColor(_module.description.style.backgroundColor);
                int backgroundColor = Color.argb(200, Color.red(preBGcolor), Color.green(preBGcolor), Color.blue(preBGcolor));
                int[] colors = {backgroundColor, 0};

                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                rootView.findViewById(R.id.tv_description_degradate).setVisibility(View.VISIBLE);

                // setBackground exists only from API 16 (Jelly Bean); older versions need the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    rootView.findViewById(R.id.tv_description_degradate).setBackgroundDrawable(gd);
                else
                    rootView.findViewById(R.id.tv_description_degradate).setBackground(gd);

                final ViewTreeObserver vto = holder.description.getViewTreeObserver();
                int lines = holder.description.getMaxLines();
                // The fade height is 30 px for every two allowed lines, using integer division;
                // for example, 6 max lines give 3 × 30 = 90 px, and 5 max lines give 2 × 30 = 60
                // px.
                lines = Math.round(lines / 2);
                final int calculAlto = 30 * lines;
                rootView.findViewById(R.id.tv_description_degradate).getLayoutParams().height = calculAlto;
                // Runs once now, when the text may not be laid out yet, and again in the listener
                // after the first layout pass, when getLayout can report ellipsis.
                setReadMoreDetail();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        setReadMoreDetail();

                        // The listener removes itself after one call; the pre-API-16 removal
                        // method has the older name.
                        if (vto.isAlive()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                vto.removeGlobalOnLayoutListener(this);
                            } else {
                                vto.removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            }
        }

        if (Utilities.hasValue(itemDownload.charge_provider)) {
            holder.provider.setText(itemDownload.charge_provider);
            holder.provider.setVisibility(View.VISIBLE);
            Utilities.setStyle(_context, holder.provider, _module.provider.style);
        }


        // The type view is reset to GONE and styled, and shown only when the module enables it and
        // the download has a type.
        if (holder.type_download != null) {
            holder.type_download.setVisibility(View.GONE);
            Utilities.setStyle(_context, holder.type_download, _module.typedownload.style);
            if (_module.typedownload.show) {
                if (Utilities.hasValue(itemDownload.type)) {
                    holder.type_download.setText(itemDownload.type);
                    holder.type_download.setVisibility(View.VISIBLE);
                }
            }
        }


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share(itemDownload.name);
            }
        });
        // A buy button image is shown when a buy image URI exists, or when the item is free (price
        // 0) and a download image URI exists.
        if (
                ((Utilities.hasValue(_module.buy.image) && Utilities.isURI(_module.buy.image))) ||
                        (Double.valueOf(itemDownload.charge_price) == 0 && Utilities.hasValue(_module.download.image) && Utilities.isURI(_module.download.image))
                ) {
            String value = "";
            // For a free item with a download image URI, the download image is used; otherwise the
            // buy image is used. The request asks the preview service for a PNG at screen width.
            if (Double.valueOf(itemDownload.charge_price) == 0 && Utilities.isURI(_module.download.image))
                value = _module.download.image;
            else
                value = _module.buy.image;

            String url = "http://images.example/framework2/ImgPreview.aspx?f=png&w=" + w + "&file=" + Utilities.EncodeURL(value);
            ImageLoader.download(getActivity(), holder.button_buy, url, value);


            // Without a configured button image, no click listener is attached, so buying can then
            // start only through autodownload.
            holder.button_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyProduct();
                }
            });
        }

        if (_module.wishlist.show && Utilities.hasValue(_module.wishlist.image) && Utilities.isURI(_module.wishlist.image)) {
            FeedWishList wishList = new FeedWishList(getActivity());
            // The starting icon shows whether the id is already stored; imageOn marks an item that
            // is on the list.
            boolean wish = wishList.existsJsonString(itemDownload.id);
            int _width = ConfigManager.getWidth();
            if (wish)
                ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, _width, 0, false, true);
            else
                ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, _width, 0, false, true);

            holder.wish_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Membership is checked again on every tap rather than cached, so the
                        // toggle follows the stored list. The icon changes only when the add or
                        // delete reports success; exceptions are ignored and the icon stays as it
                        // is.
                        FeedWishList wishList = new FeedWishList(getActivity());
                        boolean wish = wishList.existsJsonString(itemDownload.id);
                        int _width = ConfigManager.getWidth();
                        if (wish) {
                            boolean done = wishList.deleteJsonString(itemDownload.id);
                            if (done)
                                ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, _width, 0, false, true);
                        } else {
                            // The stored entry is the download's toString output, while lookup and
                            // delete use its id.
                            boolean done = wishList.addJsonString(itemDownload.toString());
                            if (done)
                                ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, _width, 0, false, true);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }

        // Each star sends its own value (1 to 5) to SetRanting; the stars are repainted only after
        // the server accepts it.
        holder.img_rating_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRanting("1");
            }
        });
        holder.img_rating_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRanting("2");
            }
        });
        holder.img_rating_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRanting("3");
            }
        });
        holder.img_rating_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRanting("4");
            }
        });
        holder.img_rating_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRanting("5");
            }
        });

        // The scheduled-purchase section is set up only in "checkbox" mode (case-insensitive); in
        // any other mode the whole section is hidden.
        if (_module.schedule.mode.toLowerCase().equals("checkbox")) {
            CheckBox cb_switch = (CheckBox) rootView.findViewById(R.id.cb_switch);
            TextView tv_label = (TextView) rootView.findViewById(R.id.tv_label);
            ImageView iv_label = (ImageView) rootView.findViewById(R.id.iv_label);

            // BuyProductContinue later reads this checkbox, so the user's change, not
            // _checkbox_cp, is what goes to the purchase.
            cb_switch.setChecked(_checkbox_cp);

            // A label that is a URI is shown as an image fetched at screen width; any other label
            // text is shown as styled text.
            if (Utilities.isURI(_module.schedule.checkbox_label.text)) {
                tv_label.setVisibility(View.GONE);
                iv_label.setVisibility(View.VISIBLE);
                TerraLApplication application = (TerraLApplication) getActivity().getApplication();
                String url = "http://images.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(_module.schedule.checkbox_label.text);
                ImageLoader.download(getActivity(), iv_label, url, _module.schedule.checkbox_label.text);
            } else {
                tv_label.setText(_module.schedule.checkbox_label.text);
                Utilities.setStyle(getActivity(), tv_label, _module.schedule.checkbox_label.style);
            }
            // Any failure while building the check selector from the configured colours is
            // ignored, and the checkbox keeps its layout background.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cb_switch.setBackgroundDrawable(UIDrawable.getCheckSelector(getResources(), _module.schedule.checkbox_switch.backgroundColor, _module.schedule.checkbox_switch.foreColor));
                } else {
                    cb_switch.setBackground(UIDrawable.getCheckSelector(getResources(), _module.schedule.checkbox_switch.backgroundColor, _module.schedule.checkbox_switch.foreColor));
                }
            } catch (Exception ee) {
            }
        } else {
            rootView.findViewById(R.id.view_compra_progamada).setVisibility(View.GONE);
        }

        // The read-more image is loaded and made tappable only when description.more is a URI;
        // tapping it marks the description as expanded and removes the line limit.
        if (Utilities.isURI(_module_detail.description.more)) {
            ImageView iv_read_more = (ImageView) rootView.findViewById(R.id.iv_reade_more);
            ImageLoader.download(getActivity(), iv_read_more, _module_detail.description.more, ConfigManager.getHeight(), 0, false, false, View.GONE);
            rootView.findViewById(R.id.iv_reade_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _read_more_collapse = true;
                    showReadMore(true);
                }
            });
        }

        //Cargando imagen ..
        if (itemDownload.preview_pictures != null &&
                itemDownload.preview_pictures.length > 0 &&
                Utilities.hasValue(itemDownload.preview_pictures[0])
                ) {
            String urlImage = "http://images.example/framework2/ImgPreview.aspx?w=" + w;
            if (_module_detail.layout.equals("2") || _module_detail.layout.equals("entretenimiento"))
                urlImage += "&w2=" + (w / 2);
            urlImage += "&file=" + Utilities.EncodeURL(itemDownload.preview_pictures[0].replace("\\", ""));

            ImageLoader.download(getActivity(), holder.picture, urlImage, itemDownload.preview_pictures[0], new Callback() {
                @Override
                public void onSuccess() {
                    try {
                        // Orientation is chosen only after the bitmap is in the ImageView, because
                        // calculateOrientation reads its size; any failure leaves the current
                        // orientation unchanged.
                        calculateOrientation();
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onError() {
                }
            });
        }

    }

    /**
     * Decides whether the read-more button is shown. When the last visible line is ellipsized, the
     * text is cut, so the button is shown unless the user has already expanded it. When it is not
     * cut, or no layout exists yet, showReadMore(true) hides the button and fade and removes the
     * line limit.
     */
    private void setReadMoreDetail() {
        if (!_module_detail.layout.equals("2") && !_module_detail.layout.equals("entretenimiento"))
            return;

        boolean _expanded = _read_more_collapse;
        ModuleDownloadDetail _module = (ModuleDownloadDetail) _moduleItem.item;
        if (!_module.description.show)
            return;

        // Without a read-more image URI the description cannot collapse, so it is expanded right
        // away.
        if (!Utilities.isURI(_module.description.more)) {
            showReadMore(false);
            return;
        }

        Layout layout = holder.description.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) { //Posbiles seguir expandiendo
                    showReadMore(_expanded);
                    return;
                }
            }
        }
        showReadMore(true);
    }


    /**
     * View references for one detail screen, filled in load_detail; card and type_download may be
     * absent from the layout.
     */
    private class Holder {
        public ImageView picture;
        public ImageView wish_list;
        public ImageView share;
        public TextView title;
        public TextView provider;
        public TextView description;
        public TextView price;
        public ImageView img_rating_1;
        public ImageView img_rating_2;
        public ImageView img_rating_3;
        public ImageView img_rating_4;
        public ImageView img_rating_5;
        public ImageView button_buy;
        public TextView type_download;
        public View card;
        public View view_rating;
    }

    /**
     * Purchase entry point for the buy button and autodownload. When the module turns off
     * confirmation, it goes straight on. An autodownload of "ok" also skips the dialog once, then
     * becomes "nok" so later taps ask again. Otherwise HelperConfirm shows a message with the
     * product name and formatted price, and onConfirmSuccess continues.
     */
    public void BuyProduct() {
        if (!((ModuleDownloadDetail) _moduleItem.item).notification.confirm) {
            BuyProductContinue();
            return;
        }

        if (Utilities.hasValue(_autoDownload)) {
            if (_autoDownload.equals("ok")) {
                BuyProductContinue();
                _autoDownload = "nok";//Prevernir clics recurrentes
                return;
            }
        }
        HelperConfirm confirm = new HelperConfirm(_confirmInterface);

        String message = String.format(getString(R.string.helper_confirm_message), _productName, _s_price);
        confirm.alert(getActivity(), null, message,
                getString(R.string.cancel),
                getString(R.string.accept));
    }

    /**
     * Arranges the image and text sections side by side (the image takes half the screen width) or
     * stacked (full width). It also resets the description line limit unless the user has expanded
     * it. A max of 0 or less means unlimited lines, and any other value is applied as the limit.
     * The fade height is then recomputed at 30 px per two lines.
     */
    private void setOrientation(int orientation) {
        ((LinearLayout) rootView.findViewById(R.id.section_top)).setOrientation(orientation);
        if (_module_detail.description.max <= 0 && !_read_more_collapse)
            holder.description.setMaxLines(Integer.MAX_VALUE); //unlimited
        if (orientation == LinearLayout.HORIZONTAL) {
            rootView.findViewById(R.id.section_image).getLayoutParams().width = ConfigManager.getWidth() / 2;
            if (_module_detail.description.max > 0 && !_read_more_collapse)
                holder.description.setMaxLines(_module_detail.description.max);
        } else {
            rootView.findViewById(R.id.section_image).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            if (_module_detail.description.max > 0 && !_read_more_collapse)
                holder.description.setMaxLines(_module_detail.description.max);
        }
        int lines1 = holder.description.getMaxLines();
        lines1 = Math.round(lines1 / 2);
        final int calculAlto1 = 30 * lines1;
        rootView.findViewById(R.id.tv_description_degradate).getLayoutParams().height = calculAlto1;
    }

    /**
     * Passing true, or having no read-more image URI, shows the full description and hides the
     * button and fade. Passing false only shows the button and keeps the current line limit and
     * fade.
     */
    private void showReadMore(boolean read_more_collapsado) {
        if (read_more_collapsado || !Utilities.isURI(_module_detail.description.more)) {
            rootView.findViewById(R.id.iv_reade_more).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_description_degradate).setVisibility(View.GONE);
            holder.description.setMaxLines(Integer.MAX_VALUE); //unlimited
        } else {
            if (Utilities.isURI(_module_detail.description.more))
                Utilities.setVisibility(rootView.findViewById(R.id.iv_reade_more), View.VISIBLE);
        }
    }

    /**
     * Landscape always gives side-by-side. In portrait it is side-by-side only when a positive
     * portraitratio is set and either the bitmap's width/height (integer division of its pixel
     * sizes) is at most that ratio or the bitmap is narrower than the screen. In every other case
     * it is stacked. The ImageView drawable must be a BitmapDrawable already holding the loaded
     * image.
     */
    private void calculateOrientation() {
        if (!_module_detail.layout.equals("2") && !_module_detail.layout.equals("entretenimiento"))
            return;
        BitmapDrawable bd = (BitmapDrawable) holder.picture.getDrawable();//obteniendo bitmap
        Bitmap image = bd.getBitmap();
        int height = image.getHeight();
        int width = image.getWidth();
        int orientacion = LinearLayout.VERTICAL;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            orientacion = LinearLayout.HORIZONTAL;
        else {
            if (Float.valueOf(_module_detail.image.portraitratio) > 0) {
                if (width / height <= Float.valueOf(_module_detail.image.portraitratio) || width < ConfigManager.getWidth()) {
                    orientacion = LinearLayout.HORIZONTAL;
                }
            }

        }
        setOrientation(orientacion);
    }


    /**
     * Opens BuyProcessActivity with the product id, the module and the host's section id; the host
     * activity must implement iBaseActivity. The checkbox state is sent only in "checkbox"
     * schedule mode.
     */
    public void BuyProductContinue() {
        Intent intent = new Intent(getActivity(), BuyProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", _productId);
        bundle.putParcelable("module", ((ModuleDownloadDetail) _moduleItem.item));
        bundle.putString("section", ((iBaseActivity) getActivity()).getSection().id);

        if (((ModuleDownloadDetail) _moduleItem.item).schedule.mode.toLowerCase().equals("checkbox")) {
            CheckBox cb_switch = (CheckBox) rootView.findViewById(R.id.cb_switch);
            bundle.putBoolean("checkbox_cp", cb_switch.isChecked());
        }

        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            // Only the mixed layouts change arrangement on rotation. Landscape needs no bitmap,
            // while portrait measures it again; exceptions, for example before the image has
            // loaded, are ignored.
            if (!_module_detail.layout.equals("2") && !_module_detail.layout.equals("entretenimiento"))
                return;

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setOrientation(LinearLayout.HORIZONTAL);
            } else {
                calculateOrientation();
            }
        } catch (Exception e) {
        }
    }

    public void Share(String title) {
        // The "{id}" placeholder in the configured share URL is replaced with the product id
        // before sharing.
        Utilities.Share(getActivity(), ((ModuleDownloadDetail) _moduleItem.item).share.url.replace("{id}", _productId), title, "", ((ModuleDownloadDetail) _moduleItem.item).share);
    }

    //Ranting
    private void SetRanting(String rating) {
        SetRantingTask task = new SetRantingTask();
        task.execute(rating);
    }


    /**
     * Sends the rating in the background and returns it only when FeedDownload.setRating reports
     * success. On failure or exception it returns "", so onPostExecute leaves the stars unchanged.
     */
    private class SetRantingTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String rating = "";
            try {
                rating = params[0];
                boolean can = FeedDownload.setRating(_context, _productId, rating);
                if (can) {
                    return rating;
                }
            } catch (Exception ex) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String rating) {
            if (Utilities.hasValue(rating)) {
                holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
                holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
                holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
                holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
                holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels an unfinished load, so a cancelled task here means the detail never
        // arrived, and it is fetched again.
        if (task != null && task.isCancelled()) {
            reload();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the load from binding views while the fragment is not visible.
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
    }


    @Override
    public void onConfirmSuccess() {
        TBLog.i("onSuccess", "onSuccess");
        BuyProductContinue();
    }

    @Override
    public void onConfirmCancel() {
    }
}
