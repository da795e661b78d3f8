/*
 * One shared settings object whose public mutable fields other classes read directly. getInstance
 * and Builder.build hand back the same instance, so a change made anywhere is seen everywhere.
 */
package com.selmero.fota_demo_iot.data.config;

/**
 * The app's own settings, in one instance.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Primary then secondary colour (ThemeColors): views take the primary as background and the
     * secondary for text and icons.
     */
    public String themeColors = "#FFFFFF,#212121";
    /**
     * Comma-separated extra values for ThemedViewFactory; none are set.
     */
    public String configValues = "";
    /**
     * How NotifyUtils tells of a new version: a NoticeMode value.
     */
    public String noticeMode = NoticeMode.STATUS_BAR_NOTIFY.getValue();
    /**
     * Device id used when /sys/block/mmcblk0/device/cid cannot be read.
     */
    public String mid = "";
    /**
     * Keeps the push connection to the update server open.
     */
    public boolean keepConnect = true;
    /**
     * Shows the local update entry of the main menu.
     */
    public boolean localUpdateEnabled = true;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * build never creates a new AppConfig; it returns the shared instance with its fields as they
     * currently stand.
     */
    public static class Builder {
        public AppConfig build() {
            return INSTANCE;
        }
    }

    /**
     * Each mode carries the string stored in noticeMode. Compare against getValue(), not the
     * constant name: "status_bar" and "dialog" are not the names STATUS_BAR_NOTIFY and
     * DIALOG_NOTIFY.
     */
    public enum NoticeMode {
        /**
         * A notification in the status bar.
         */
        STATUS_BAR_NOTIFY("status_bar"),
        /**
         * The notice screen (NoticeActivity) over other apps.
         */
        DIALOG_NOTIFY("dialog");

        private final String value;

        NoticeMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
