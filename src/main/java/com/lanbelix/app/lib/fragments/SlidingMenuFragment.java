/*
 * Builds a scrolling side menu from the menu items in the app definition and routes taps on them.
 * onCreateView inflates the scroll container, onActivityCreated fills it through updateUI, and
 * updateUI keeps each inflated row in actions at the index of its menu item. Each row's tag holds
 * that same index, so onClick, setActionSelected and clickMenuUI all use it to find both the
 * config entry and the view. lastPositionSelected tracks the highlighted row so that
 * setActionSelected can restore its normal look before highlighting another.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.AppManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Index of the currently highlighted row; -1 means there is none to restore.
	 */
	int lastPositionSelected = 0;

	TerraLApplication app;
	ScrollView root;
	/**
	 * Rows indexed by menu item position; entries stay null for items that were hidden or whose
	 * setup threw.
	 */
	View[] actions;
	/**
	 * Set once any item has a show condition, so a subscription-type refresh only rebuilds menus
	 * whose content can change.
	 */
	boolean isRefreshMenu = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs root, so it can only run after onCreateView has inflated the layout.
		updateUI(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.app = (TerraLApplication) getActivity().getApplication();

		root = (ScrollView) inflater.inflate(R.layout.sliding_menu, null);

		Utilities.setBackgroundColor(root, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.style);

		return root;

	}

	/**
	 * The tag is the item index set in updateUI, so it selects the matching config entry directly.
	 */
	@Override
	public void onClick(View v) {
		int tag = ((Integer) v.getTag()).intValue();

		String target = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.get(tag).target;
		if (Utilities.hasValue(target)) {

			// A target of "/" makes the item a no-op.
			if (target.equals("/")) {
				return;
			}

			if (Utilities.isURI(target)) {
				Utilities.OpenURL(getActivity(), target);
			} else {
				// Only targets that are neither URIs nor "/" reach here: "app:" loads another
				// project definition, "changeproject" opens the project picker, and anything else
				// is treated as content to switch to.
				if (target.toLowerCase().contains("app:")) {
					AppManager am = new AppManager(getActivity());
					am.LoadDefinition(Utilities.getProjectId(target), ConfigManager.getProjectState());
				} else if (target.toLowerCase().equals("changeproject")) {
					startActivity(new Intent(getActivity(), app.clsSelProject));
				} else {

					// Only content switches move the highlight; URLs, project loads and the picker
					// leave it where it was.
					setActionSelected(tag);
					switchFragment(target);

				}
			}

		}
	}

	/**
	 * Inflates one row per visible menu item into the sliding_menu list and wires clicks, then
	 * highlights item 0.
	 */
	protected void updateUI(Intent intent) {

		LinearLayout list = (LinearLayout) root.findViewById(R.id.sliding_menu);

		if (intent != null) {
			int bt = intent.getIntExtra("type_update", 0);
			// With type_update 1 the list is cleared and rebuilt only if some item depends on
			// subscription state; otherwise nothing changes.
			if (bt == 1) {
				if (!isRefreshMenu)
					return;
				else
					list.removeAllViews();
			}
		}

		// Sized to every config item, not only the visible ones, so indices match the tags.
		actions = new View[ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.size()];
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		boolean firstTag = true, separatorVisible = false;
		for (int x = 0; x < ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.size(); x++) {
			MenuOption itemMenu = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.get(x);

			try {

				String msisdn_mask = Utilities.get_msisdn_mask(getActivity());

				boolean showmenu = true;
				if (Utilities.hasValue(itemMenu.show)) {

					isRefreshMenu = true;

					boolean isValidationMSISDN = Utilities.getIsValidationMSISDN(getActivity());
					// An item marked "subscribed" is hidden while the MSISDN is not validated, and
					// one marked "unsubscribed" is hidden once it is; any other show value keeps
					// the item visible.
					if (((itemMenu.show.equals("subscribed") & (isValidationMSISDN == false)) || (isValidationMSISDN & (itemMenu.show.equals("unsubscribed")))))
						showmenu = false;
					else
						showmenu = true;
				}

				if (!showmenu)
					continue;

				View line_item_menu = vi.inflate(R.layout.sliding_menu_item, null);

				ImageView icon = (ImageView) line_item_menu.findViewById(R.id.img_sliding_menu_item);
				TextView label = (TextView) line_item_menu.findViewById(R.id.tv_sliding_menu_item);
				TextView num = (TextView) line_item_menu.findViewById(R.id.tv_sliding_menu_item_space);
				View line = line_item_menu.findViewById(R.id.line);
				// the separator line is shown only after a previous item and when the previous item was not an icon-only item
				boolean addline = (!firstTag & !separatorVisible);
				if (addline) {
					if (line != null)
						Utilities.setBackgroundColor(line, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal);
				} else {
					line.setVisibility(View.GONE);
				}

				try {
					if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.itemsmargin > 0 && !itemMenu.label.equals("")) {
						RelativeLayout lv = (RelativeLayout) line_item_menu.findViewById(R.id.view_item_menu);
						// Vertical padding is a percentage of ConfigManager.getWidth(): with a
						// width of 1080 and itemsmargin 2 it is (int) 21.6 = 21 on top and bottom.
						// Items with an empty label keep their layout padding.
						int dpMargin = (int) (ConfigManager.getWidth() * ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.itemsmargin / 100.0);
						lv.setPadding(lv.getPaddingLeft(), dpMargin, lv.getPaddingRight(), dpMargin);
					}
				} catch (Exception ex) {
					// A failure here drops the whole item, leaving actions[x] null.
					continue;
				}
					
				
				try {
					if (Utilities.hasValue(itemMenu.icon)) {
					    if(Utilities.hasValue(itemMenu.label)){
						// An icon beside a label gets 8.75% of the width, e.g. (int) (1080 * 8.75
						// / 100) = 94, and is tinted with the normal text colour unless
						// coloredicons is set.
						int width = (int) (ConfigManager.getWidth() * 8.75 / 100.0);
						ImageLoader.download(getActivity(), icon, itemMenu.icon, width, 0,false,true,View.VISIBLE);
						if(!ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.coloredicons)
			    		   Utilities.setColorFilter(icon, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal.foreColor);
						separatorVisible = false;
					    }else{ 
						line.setVisibility(View.GONE);
                                                int width = (int) (ConfigManager.getWidth() * 80.0 / 100.0);
						ImageLoader.download(getActivity(), icon, itemMenu.icon, width,0,false,true,View.VISIBLE);
						icon.setScaleType(ImageView.ScaleType.FIT_XY);
						// Its own separator is hidden, and this flag also suppresses the separator
						// of the next row.
						separatorVisible = true;
					    }

					    if(!ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.coloredicons)
		    		       Utilities.setColorFilter(icon, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal.foreColor,PorterDuff.Mode.DST);
					    
					} else {
					    icon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					continue;
				}

				try {

					if (Utilities.hasValue(itemMenu.label)) {
						// Everything up to and including the last underscore becomes leading
						// spaces in the num view, so "__Home" shows as two spaces then "Home";
						// without an underscore, lastIndexOf gives -1 and the prefix is empty.
						String space = itemMenu.label.substring(0, itemMenu.label.lastIndexOf("_") + 1);
						space = space.replace("_", " ");
						num.setText(space);
						
						String itemtextMenu = itemMenu.label;
						itemtextMenu = itemtextMenu.replace("_", "");
						// The {msisdn} placeholder shows the masked phone number read before the
						// item was built.
						itemtextMenu = itemtextMenu.replace("{msisdn}", msisdn_mask);
						label.setText(itemtextMenu);
						label.setVisibility(View.VISIBLE);
						Utilities.setStyle(this.getContext(), label, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal, 2.0, false);
					} else {
						label.setVisibility(View.GONE);
					}

					firstTag = false;
				} catch (Exception ex) {
					continue;
				}

				try {
					// The tag must be the config index x, not the row's position in the list,
					// because hidden items leave gaps.
					line_item_menu.setTag(x);

					Utilities.setBackgroundDrawableMenuItemSelector(line_item_menu, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.backgroundColor,
							ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.foreColor);

					line_item_menu.setOnClickListener(this);

					// Stored only after all setup succeeded; any exception in this block is
					// swallowed and the row is not added.
					actions[x] = line_item_menu;

					list.addView(line_item_menu);
					firstTag = false;
				} catch (Exception ex) {

				}
			} catch (Exception ex) {

			}

		}

		// Reset to -1 so the following call has no previous row to restore, because the old rows
		// may have been removed.
		lastPositionSelected = -1;
		setActionSelected(0);
	}

	protected void setVisible(Intent intent) {

	}

	/**
	 * Moves the highlight from lastPositionSelected to position, but only changes views when a
	 * selected background colour is configured; the new position is recorded either way.
	 */
	private void setActionSelected(int position) {

		int lastPositionCurrent = position;

		boolean showBackgroundColor = false;
		String selectedBackgroundColor = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.backgroundColor;
		if (Utilities.hasValue(selectedBackgroundColor))
			showBackgroundColor = true;

		if (showBackgroundColor) {
			// The previous row gets back its normal text colour, its icon is reloaded at the size
			// used in updateUI and re-tinted, and its selector background is restored.
			if (lastPositionSelected != position && lastPositionSelected >= 0 && actions[lastPositionSelected] != null) {

				MenuOption lastMenuOption = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.get(lastPositionSelected);

				ImageView lastIcon = (ImageView) actions[lastPositionSelected].findViewById(R.id.img_sliding_menu_item);
				

				Utilities.setTextColor((TextView) actions[lastPositionSelected].findViewById(R.id.tv_sliding_menu_item), ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal.foreColor);
				
				if (Utilities.hasValue(lastMenuOption.icon)) {

					if (Utilities.hasValue(lastMenuOption.label)) {
                     
						int width = (int) (ConfigManager.getWidth() * 8.75 / 100.0);
						ImageLoader.download(getActivity(), lastIcon, lastMenuOption.icon, width, 0,false,true,View.VISIBLE);
						if(!ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.coloredicons)
			    		   Utilities.setColorFilter(lastIcon, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal.foreColor);
					    
					} else {
                     
						int width = (int) (ConfigManager.getWidth() * 80.0 / 100.0);
						ImageLoader.download(getActivity(), lastIcon,lastMenuOption.icon, width,0,false,true,View.VISIBLE);
						

					}
					
					if(!ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.coloredicons)
		    		   Utilities.setColorFilter(lastIcon, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.normal.foreColor,PorterDuff.Mode.DST);
				}

				Utilities.setBackgroundDrawableMenuItemSelector(actions[lastPositionSelected], selectedBackgroundColor, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.foreColor);

			}

			// The new row gets the selected text colour and icon tint plus a plain background
			// colour instead of the selector. A negative position or a null row skips this step.
			if (position >= 0 && actions[position] != null) {

				ImageView actionIcon = (ImageView) actions[position].findViewById(R.id.img_sliding_menu_item);
				Utilities.setTextColor((TextView) actions[position].findViewById(R.id.tv_sliding_menu_item), ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.foreColor);

				if(!ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.coloredicons)
	    		   Utilities.setColorFilter(actionIcon, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.foreColor);
				Utilities.setBackgroundDrawable(actions[position], selectedBackgroundColor);
				
			}
		}

		lastPositionSelected = lastPositionCurrent;
	}

	/**
	 * Does nothing once the fragment is detached; the hosting activity must implement
	 * iBaseActivity, or the cast throws ClassCastException.
	 */
	private void switchFragment(String target) {
		if (getActivity() == null)
			return;

		((iBaseActivity) getActivity()).switchContent(target);
	}

	@Override
	protected void clickMenuUI(Intent intent) {

		if (intent != null) {
			String option = intent.getStringExtra("TAG");
			if (Utilities.hasValue(option)) {
				// Highlights the item whose identifier arrives in the "TAG" extra, without
				// switching content or opening anything.
				setActionSelected(Utilities.getMenuPosition(option, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items));
			}
		}
	}
	
}
