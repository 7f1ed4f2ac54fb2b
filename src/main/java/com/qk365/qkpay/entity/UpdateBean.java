/*
 * Describes an app update: an upgrade mode, a download URL, a version name and a note. Two helpers
 * interpret the mode, and a third turns escaped line breaks in the note into real ones.
 */
package com.qk365.qkpay.entity;

public class UpdateBean {
    /**
     * upgradeMode 是否需要升级和强制升级。0为无需升级，1为需要升级，2为强制升级
     */
    private int upgradeMode = 0;
    private String downloadUrl;
    private String versionName;
    private String updateNote;

    /**
     * True for any mode other than 0, so both 1 and 2 count as needing an update.
     */
    public boolean needUpdate() {
        return upgradeMode != 0;
    }

    /**
     * Only mode 2 forces the update; mode 1 returns false here even though needUpdate returns
     * true.
     */
    public boolean forceUpdate() {
        return upgradeMode == 2;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(int upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateNote() {
        return this.updateNote;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    /**
     * Replaces each two-character backslash-n sequence with a real newline, so a\nb with a literal
     * backslash becomes a and b on separate lines. A null updateNote throws NullPointerException.
     */
    public String getConvertUpdateNote() {
        return this.updateNote.replace("\\n", "\n");
    }
}
