/*
 * Sends screen-view hits to the configured Google Analytics trackers. The constructor collects the
 * app's "ga" trackers and fixes the per-app values: country, app name, app id, version and
 * campaign. SendMetrics then builds a dotted page name from a column and section pair and sends
 * one hit per tracker with nine custom dimensions. These values are read once per instance, so a
 * new instance is needed to pick up later config changes.
 */
package com.lanbelix.app.lib.google.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class TrackingGoogleAnalytics {
    /**
     * Filled only in the constructor; with no tracker of type "ga" in the config, SendMetrics
     * sends nothing.
     */
    ArrayList<Tracker> trackers = new ArrayList<Tracker>();

    private String t_app_name = "follow your team";
    private String t_app_version = "v1_0";
    private String t_mobile_platform = "appcreator";
    private String t_business_area = "mobile-vas";
    private String t_campaing = "";
    private String t_country;

    private String t_app_id;

    public TrackingGoogleAnalytics(Application app) {

        for (com.lanbelix.app.lib.model.definition.Tracker t : ConfigManager.getConfig(app
                .getApplicationContext()).getAppDefinition().metrics.trackers) {
            if (t.type.equals("ga"))
            {
                trackers.add(((TerraLApplication)app).getTracker(t.id,t.id));
            }
        }

        // The campaign URL comes from the stored install referrer file, but a non-empty
        // push-campaign URL saved in DataManager takes its place.
        t_campaing  = Utilities.readFromFile(app.getApplicationContext(),app.getApplicationContext().getPackageName() + ".referrer");
        if (!DataManager.Get(app.getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN").equals("")) {
            t_campaing = DataManager.Get(app.getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN");
            DataManager.Save(app.getApplicationContext(), "1", "1");
        }

        // Read from the application object, which must be a TerraLApplication like the cast in the
        // tracker loop requires.
        t_country = ((TerraLApplication)app).country;

        if (ConfigManager.getType().equals("terra")) {
            t_app_name = "tester";
        } else {
            t_app_name = ConfigManager.getConfig(app.getApplicationContext()).getAppDefinition().alias;
        }
        // The numeric app id depends on the lowercase country code; a country not listed gets "0".
        if (t_country.equals("ar")) {
            t_app_id = "202350";
        } else if (t_country.equals("br")) {
            t_app_id = "300694";
        } else if (t_country.equals("cl")) {
            t_app_id = "202351";
        } else if (t_country.equals("co")) {
            t_app_id = "202352";
        } else if (t_country.equals("ec")) {
            t_app_id = "202353";
        } else if (t_country.equals("mx")) {
            t_app_id = "202354";
        } else if (t_country.equals("pe")) {
            t_app_id = "202355";
        } else if (t_country.equals("us")) {
            t_app_id = "202356";
        } else if (t_country.equals("ve")) {
            t_app_id = "202357";
        } else if (t_country.equals("es")) {
            t_app_id = "600031";
        } else {
            t_app_id = "0";
        }
        try {
            PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // A version name "2.1.0" becomes "2_1_0", with "s" added when Utilities.CanInstallApk
            // is true; if the lookup fails, the default "v1_0" stays.
            t_app_version = pInfo.versionName.replace('.','_') + (Utilities.CanInstallApk(app)?"s":"");
        } catch (Exception ex) { }
    }

    /**
     * Example: ("news", "/", "") gives column "application" and section "news", so the screen name
     * is "appcreator.<alias>.application.news" and the action dimension is empty.
     */
    public void SendMetrics(String parent, String c, String action) {
        String section=c;
        String column=parent;
        // A section of "/" stands for the parent's root, so the parent moves into the section slot
        // under the fixed column "application".
        if (section.equals("/")){
            section=column;
            column="application";
        }

        // An empty section is reported as "home".
        if (section.length() == 0){
            section = "home";
        }

        if (section.equals("")) {
            section = "home";
        }
        String androidBase = t_mobile_platform;

        String androidPage = androidBase + "." + t_app_name + "." +column +"." + section;

        for(Tracker t : trackers){
            // The action only lengthens the logged label; the screen name never includes it.
            String labelTrack = (action.equals("")?"":"."+action);

            TBLog.i("com.lanbelix.app.base",androidPage+labelTrack);

            t.setScreenName(androidPage);


            // With a campaign URL the hit also carries campaign parameters parsed from that URL;
            // otherwise the same nine dimensions are sent without them.
            if (Utilities.hasValue(t_campaing)) {
                TBLog.i("com.lanbelix.app.base","CAMP:" + t_campaing);
                t.send(new HitBuilders.ScreenViewBuilder()
                        .setCampaignParamsFromUrl(t_campaing)
                        .setCustomDimension(1, t_country)
                        .setCustomDimension(2, t_app_name)
                        .setCustomDimension(3, t_app_version)
                        .setCustomDimension(4, t_app_id)
                        .setCustomDimension(5, t_mobile_platform)
                        .setCustomDimension(6, column)
                        .setCustomDimension(7, section)
                        .setCustomDimension(8, action)
                        .setCustomDimension(9, t_business_area)
                        .build());
            } else {
                t.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, t_country)
                        .setCustomDimension(2, t_app_name)
                        .setCustomDimension(3, t_app_version)
                        .setCustomDimension(4, t_app_id)
                        .setCustomDimension(5, t_mobile_platform)
                        .setCustomDimension(6, column)
                        .setCustomDimension(7, section)
                        .setCustomDimension(8, action)
                        .setCustomDimension(9, t_business_area)
                        .build());
            }
        }

    }
}
