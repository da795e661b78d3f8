/*
 * Holds one new version of a product as parsed from the server, with the device version it was
 * checked from, and picks the release note for the current language.
 */
package com.selmero.iot_libs.data.remote;

import com.selmero.download.model.DownloadProgress;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A new version of a product, filled by ConfigWriter.parseVersionInfo from the checkVersion answer.
 */
public class VersionInfo {
    public String versionName;
    public String versionAlias;
    public String deltaID;
    public String deltaUrl;
    public String md5sum;
    public long fileSize;
    /**
     * Release notes: plain text, or a JSON object of notes by language code.
     */
    public String content;
    /**
     * Device version when this version was checked; local, not from the server.
     */
    public String oldVersionName;
    /**
     * Segments for a segmented download, when known.
     */
    public List<DownloadProgress> segmentSha;
    /**
     * Server policies by key, see PolicyManager.
     */
    public Map<String, PolicyMapInfo> policyHashMap = new HashMap<>();

    /**
     * The note in the default locale's language, else the first one; plain text as it is.
     */
    public String getReleaseNoteByCurrentLanguage() {
        try {
            // For {"en":"A","de":"B"} an English locale gives A, and a French one gives the value
            // of the first key the iterator returns. Plain text or null makes the constructor
            // throw, and {} makes keys().next() throw; either way content comes back as it is.
            JSONObject notes = new JSONObject(content);
            String language = Locale.getDefault().getLanguage();
            return notes.has(language) ? notes.getString(language) : notes.getString(notes.keys().next());
        } catch (Exception e) {
            return content;
        }
    }
}
