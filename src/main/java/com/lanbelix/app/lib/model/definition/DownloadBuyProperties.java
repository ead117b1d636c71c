/*
 * Groups several Properties-type objects. The constructor fills only download, schedule (with a
 * new Style) and validationclub (false), leaving error, notification and errordownload null.
 */
package com.lanbelix.app.lib.model.definition;

public class DownloadBuyProperties {
    public Properties error;
    public PropertiesDownload download;
    public PropertiesNotification notification;
    public Properties errordownload;
    public PropertiesSchedule schedule;
    public boolean validationclub;

    public DownloadBuyProperties() {
        this.download = new PropertiesDownload();
        this.validationclub = false;
        this.schedule = new PropertiesSchedule(new Style());
    }
}
