/*
 * Checks a remote endpoint for the newest published version, compares it with the running version
 * and either installs it or asks admins to confirm. autoUpdate calls updateAvailable, which also
 * stores the fetched version in latestVersionCache, and then either calls update or sets
 * waitingForUpdatePlayerConfirm and sends the changelog to admins and the console. update,
 * sendUpdateMessage and logUpdateMessage all read latestVersionCache, so updateAvailable must run
 * before them or they work with "0.0.0". The updateInProgress flag stops overlapping runs of
 * update, and the static INSTANCE holds the first instance created.
 */
package stackunderflow.endersync.autoupdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.utils.BukkitUtils;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.Download;
import stackunderflow.endersync.utils.StringFormatter;

/**
 * This class manages the functionality of the auto updater inside the plugin.
 * It checks against the latest version of the plugin and starts an update if necessary if this feature is enabled.
 */
public class AutoUpdater {

    // OTHER
    private String latestVersionCache = "0.0.0";
    /**
     * Set at the start of update and cleared on each of its exit paths after that point, so a
     * later call can run again.
     */
    public boolean updateInProgress = false;
    /**
     * Set to true by autoUpdate when the config does not allow auto-install for the detected
     * update type; within this class only the setter can reset it.
     */
    public boolean waitingForUpdatePlayerConfirm = false;

    // OBJECTS
    public static AutoUpdater INSTANCE;

    /**
     * Only the first instance built becomes INSTANCE; later instances work but are not reachable
     * through it.
     */
    public AutoUpdater() {
        if (INSTANCE == null) {
            INSTANCE = this;
        }
    }

    /**
     * This method updates the plugin to a later version (if new one is available).
     * @return
     *         Returns false if an update is already running or the current plugin file is missing.
     */
    public boolean update() {
        // A second call while a run is in progress returns false without touching the flag, so it
        // cannot clear the running call's state.
        if (isUpdateInProgress()) {
            return false;
        }
        setUpdateInProgress(true);
        // Used both to find the installed jar and to fill the {oldVersion} placeholder in
        // messages.
        String oldPluginVersion = Main.INSTANCE.getVersion();

        // The installed jar is found only by this exact name pattern in the plugins folder; a
        // renamed jar makes the update stop here and reset the flag.
        if(!(new File("plugins/endersync-" + oldPluginVersion + ".jar")).exists()) {
            Main.INSTANCE.logError("\u00a77[\u00a7bUPDATER\u00a77]" + new StringFormatter(Config.INSTANCE.getMessage("infoUpdaterFileNotFound")
                    .replace("{version}", oldPluginVersion)).getSTR());

            setUpdateInProgress(false);
            return false;
        }

        Main.INSTANCE.log("\u00a77[\u00a7bUPDATER\u00a77] \u00a7fStarting update process...");

        // Holders of endersync.update get the start message with both versions; every other player
        // gets each line of the configured updateStartedPlayerInfoText list.
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (player.hasPermission("endersync.update")) {
                new StringFormatter(Config.INSTANCE.getMessage("infoUpdateStarted"))
                        .replace("{oldVersion}", oldPluginVersion)
                        .replace("{newVersion}", getLatestVersionCache())
                        .sendMessageTo(player);
            }
            else {
                for (String string : Main.INSTANCE.getConfig().getStringList("messages.updateStartedPlayerInfoText")) {
                    new StringFormatter(string)
                            .sendMessageTo(player);
                }
            }
        }

        String downloadURL = getLatestVersionDownloadLink();
        // Named after the cached latest version, so with no earlier updateAvailable call the file
        // name would use "0.0.0".
        String updateFileName = "endersync-" + getLatestVersionCache() + ".jar";

        Main.INSTANCE.log("\u00a77[\u00a7bUPDATER\u00a77] \u00a7f  - Downloading latest version...");

        try {
            // Any exception from the download, not only I/O, lands in the catch below; the old jar
            // is deleted only after this call returns normally.
            Download.file(downloadURL, updateFileName);
        }
        catch (Exception e) {
            // On failure the old jar is left in place, players are told, the flag is reset and the
            // method still returns true.
            Main.INSTANCE.logError("\u00a77[\u00a7bUPDATER\u00a77] \u00a7cERROR: Could not download latest version! Consider manually updating the plugin!");
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                if (player.hasPermission("endersync.update")) {
                    new StringFormatter(Config.INSTANCE.getMessage("infoUpdateFailed"))
                            .replace("{oldVersion}", oldPluginVersion)
                            .replace("{newVersion}", getLatestVersionCache())
                            .setSuccess(false)
                            .sendMessageTo(player);
                }
                else if (Main.INSTANCE.getConfig().getBoolean("plugin.autoUpdater.displayPlayerInfoMessages")) {
                    new StringFormatter(Config.INSTANCE.getMessage("playerInfoUpdateFinished"))
                            .sendMessageTo(player);
                }
            }
            // The stack trace is printed only in debug mode; otherwise only the log line above
            // records the failure.
            if (Main.INSTANCE.isDEBUG()) {
                e.printStackTrace();
            }
            setUpdateInProgress(false);
            return true;
        }

        Main.INSTANCE.log("\u00a77[\u00a7bUPDATER\u00a77] \u00a7f  - Deleting old version...");
        // The old jar is removed only after a successful download; the new jar is loaded only when
        // the server restarts, as the next log lines say.
        new File("plugins/endersync-" + oldPluginVersion + ".jar").delete();
        Main.INSTANCE.log("\u00a77[\u00a7bUPDATER\u00a77] \u00a7aSuccessfully updated to version: \u00a7e" + getLatestVersionCache());
        Main.INSTANCE.log("\u00a77[\u00a7bUPDATER\u00a77] \u00a7cYou still need to restart the server (/stop) for the changes to apply!");

        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            // Admins get both the completion message and the restart reminder; other players get
            // the finished-text lines only if displayPlayerInfoMessages is enabled.
            if (BukkitUtils.playerHasPermission(player, "endersync.update")) {
                new StringFormatter(Config.INSTANCE.getMessage("infoUpdateCompleted"))
                        .replace("{oldVersion}", oldPluginVersion)
                        .replace("{newVersion}", getLatestVersionCache())
                        .setSuccess(true)
                        .sendMessageTo(player);

                new StringFormatter("{prefix} \u00a77[\u00a7bUPDATER\u00a77] \u00a7cYou still need to restart the server (/stop) for the changes to apply!")
                        .setSuccess(true)
                        .sendMessageTo(player);
            }
            else {
                if (Main.INSTANCE.getConfig().getBoolean("plugin.autoUpdater.displayPlayerInfoMessages")) {
                    for (String string : Main.INSTANCE.getConfig().getStringList("messages.updateFinishedPlayerInfoText")) {
                        new StringFormatter(string)
                                .sendMessageTo(player);
                    }
                }
            }
        }

        setUpdateInProgress(false);
        return true;
    }

    /**
     * Check for update and start updating process.
     */
    public void autoUpdate() {
        // Fetches the remote version and refreshes the cache; null means the remote version is not
        // newer in any part.
        UpdateType updateType = updateAvailable();

        if (updateType == null) {
            return;
        }

        // Each update type checks its own autoInstall config flag; if that flag is off, the admins
        // are told, the console gets the changelog and nothing is installed.
        if (updateType.equals(UpdateType.RELEASE)) {
            if (!Main.INSTANCE.getConfig().getBoolean("plugin.autoUpdater.autoInstallReleases")) {
                waitingForUpdatePlayerConfirm = true;
                informOnlineAdminsAboutUpdate();
                logUpdateMessage();
                return;
            }
        }
        if (updateType.equals(UpdateType.FEATURE)) {
            if (!Main.INSTANCE.getConfig().getBoolean("plugin.autoUpdater.autoInstallFeatures")) {
                waitingForUpdatePlayerConfirm = true;
                informOnlineAdminsAboutUpdate();
                logUpdateMessage();
                return;
            }
        }
        if (updateType.equals(UpdateType.HOTFIX)) {
            if (!Main.INSTANCE.getConfig().getBoolean("plugin.autoUpdater.autoInstallHotfixes")) {
                waitingForUpdatePlayerConfirm = true;
                informOnlineAdminsAboutUpdate();
                logUpdateMessage();
                return;
            }
        }
        // Reached only when the auto-install flag for the detected type is enabled.
        update();
    }


    /**
     * Send the message to update the plugin to a player (INGAME)
     */
    public void sendUpdateMessage(Player player) {
        // Get Changelog
        String changelog = getLatestVersionUpdateText(getLatestVersionCache());

        // Message
        player.sendMessage("");
        // The changelog is fetched again on each call, so informing several admins makes one
        // request per admin.
        new StringFormatter("\u00a77\u00a7l-=-=-=-=-=-= \u00a7b\u00a7lUPDATER \u00a77\u00a7l=-=-=-=-=-=-").sendMessageTo(player);
        new StringFormatter("  \u00a7d\u00a7lNew update available! (\u00a7e\u00a7lv{oldVersion} \u00a7d\u00a7l-> \u00a7e\u00a7lv{newVersion}\u00a7d\u00a7l)")
                .replace("{oldVersion}", Main.INSTANCE.getVersion())
                .replace("{newVersion}", getLatestVersionCache())
                .sendMessageTo(player);
        new StringFormatter("\u00a77\u00a7lChangelog:").sendMessageTo(player);
        // Check if not a single line changelog
        if (!changelog.contains("\n")) {
            // A changelog that failed to load is an empty string, so the admin sees just a blank
            // line under the heading.
            player.sendMessage(changelog);
        }
        else {
            // Each changelog line is sent as its own chat message so the line breaks show in chat.
            String[] lines = changelog.split("\n");
            for (String s : lines) {
                player.sendMessage(s);
            }
        }
        player.sendMessage("");
        new StringFormatter("  \u00a76To update, please enter \u00a7b\u00a7l/es update\u00a76!").sendMessageTo(player);
        new StringFormatter("  \u00a76This will install the update & reload the server").sendMessageTo(player);
        new StringFormatter("\u00a77\u00a7l-=-=-=-=-=-= ------- =-=-=-=-=-=-").sendMessageTo(player);
        player.sendMessage("");
    }

    /**
     * Logs the update message.
     */
    public void logUpdateMessage() {
        // Get Changelog
        String changelog = getLatestVersionUpdateText(getLatestVersionCache());

        // Message
        Main.INSTANCE.getConsole().sendMessage("");
        // Mirrors sendUpdateMessage for the console, running each line through StringFormatter
        // before logging it.
        Main.INSTANCE.log(new StringFormatter("\u00a77\u00a7l-=-=-=-=-=-= \u00a7b\u00a7lUPDATER \u00a77\u00a7l=-=-=-=-=-=-").getSTR());
        Main.INSTANCE.log(new StringFormatter("  \u00a7d\u00a7lNew update available! (\u00a7e\u00a7lv{oldVersion} \u00a7d\u00a7l-> \u00a7e\u00a7lv{newVersion}\u00a7d\u00a7l)")
                .replace("{oldVersion}", Main.INSTANCE.getVersion())
                .replace("{newVersion}", getLatestVersionCache()).getSTR());
        Main.INSTANCE.log(new StringFormatter("\u00a77\u00a7lChangelog:").getSTR());
        // Check if not a single line changelog
        if (!changelog.contains("\n")) {
            Main.INSTANCE.log(new StringFormatter(changelog).getSTR());
        }
        else {
            String[] lines = changelog.split("\n");
            for (String s : lines) {
                Main.INSTANCE.log(new StringFormatter(s).getSTR());
            }
        }
        Main.INSTANCE.getConsole().sendMessage("");
        // Unlike the in-game text, the console text shows the command without a leading slash.
        Main.INSTANCE.log(new StringFormatter("  \u00a76To update, please enter \u00a7b\u00a7les update\u00a76!").getSTR());
        Main.INSTANCE.log(new StringFormatter("  \u00a76This will install the update & reload the server").getSTR());
        Main.INSTANCE.log(new StringFormatter("\u00a77\u00a7l-=-=-=-=-=-= ------- =-=-=-=-=-=-").getSTR());
        Main.INSTANCE.getConsole().sendMessage("");
    }

    /**
     * Inform every online admin (User with permission 'endersync.update') about an update to confirm or handle.
     */
    public void informOnlineAdminsAboutUpdate() {
        // Only players with endersync.update get the message; a player who joins later gets
        // nothing from this call.
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (BukkitUtils.playerHasPermission(player, "endersync.update")) {
                sendUpdateMessage(player);
            }
        }
    }

    /**
     * Check if an update is available.
     * @return
     *         The type of the update (release, feature, hotfix).
     */
    public UpdateType updateAvailable() {
        String cV = Main.INSTANCE.getVersion();
        String lV = getLatestVersion();
        // The cache is overwritten even when the fetch fails and "0.0.0" comes back.
        setLatestVersionCache(lV);

        // Missing parts count as 0, so "2" compares as "2.0.0".
        String[] currentVersionParts = (cV + ".0.0").split("\\.");
        String[] latestVersionParts = (lV + ".0.0").split("\\.");

        // Parts are compared left to right, and the first larger part decides the type. Example:
        // current "1.4.2" gives [1,4,2,0,0] and latest "1.5" gives [1,5,0,0]; major parts are
        // equal and 5 > 4, so FEATURE.
        if (Integer.parseInt(latestVersionParts[0]) > Integer.parseInt(currentVersionParts[0])) {
            return UpdateType.RELEASE;
        }
        else if (Integer.parseInt(latestVersionParts[0]) == Integer.parseInt(currentVersionParts[0])
                && Integer.parseInt(latestVersionParts[1]) > Integer.parseInt(currentVersionParts[1])) {
            return UpdateType.FEATURE;
        }
        else if (Integer.parseInt(latestVersionParts[0]) == Integer.parseInt(currentVersionParts[0])
                && Integer.parseInt(latestVersionParts[1]) == Integer.parseInt(currentVersionParts[1])
                && Integer.parseInt(latestVersionParts[2]) > Integer.parseInt(currentVersionParts[2])) {
            return UpdateType.HOTFIX;
        }
        // Equal versions, older remote versions, and the "0.0.0" fallback against any current
        // version with non-negative parts all end here.
        return null;
    }

    /**
     * Get the latest version of the plugin.
     * @return
     *         The latest version as String.
     */
    public String getLatestVersion() {
        // Built from Main.resourceID, so it always asks for the latest version of that one
        // resource.
        String URL = "https://api.spiget.org/v2/resources/" + Main.resourceID + "/versions/latest";
        try {
            String result = readFrom(URL);
            // Takes the text after the first "name": " marker up to the next quote; the response
            // is not parsed as JSON, so the exact spacing around the colon matters.
            String[] parts = result.split("\"name\": \"");
            String version = parts[1].split("\"")[0];

            // Only digit groups separated by dots pass, so a version with a suffix falls back to
            // "0.0.0" and never counts as an update.
            if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
                return "0.0.0";
            }
            return version;
        }
        catch (java.io.IOException e) {
            return "0.0.0";
        }
    }

    /**
     * Get the update messages of the latest version.
     */
    public String getLatestVersionUpdateText(String version) {
        // The changelog is looked up by the version string, so it must match how releases are
        // tagged on the server.
        String URL = "https://gitlab.example/sample-dev/endersync/raw/release/" + version + "/updateInfo.txt";
        try {
            return readFrom(URL);
        }
        catch (java.io.IOException e) {
            // Any I/O failure gives an empty changelog instead of an error, so the update messages
            // are still sent.
            return "";
        }
    }

    /**
     * Get the download link of the latest version of the plugin.
     */
    public String getLatestVersionDownloadLink() {
        // The link does not contain a version, so it always serves whatever is newest at download
        // time, which may differ from the cached version.
        return "https://api.spiget.org/v2/resources/" + Main.resourceID + "/download";
    }

    /**
     * Read data from URL.
     */
    public static String readFrom(String url) throws IOException {
        // The try-with-resources closes the stream on success and on failure; the reader wraps it
        // and needs no separate close.
        try (InputStream is = new URL(url).openStream()) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int cp;
            // Reads one character at a time, decoded as UTF-8, until the end of the stream, so
            // line breaks in the response are kept for the changelog split.
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            return sb.toString();
        }
    }

    public String getLatestVersionCache() {
        return latestVersionCache;
    }

    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public boolean isWaitingForUpdatePlayerConfirm() {
        return waitingForUpdatePlayerConfirm;
    }

    /**
     * Written by updateAvailable; update and both changelog messages read it to name the new
     * version and file.
     */
    public void setLatestVersionCache(String latestVersionCache) {
        this.latestVersionCache = latestVersionCache;
    }

    public void setUpdateInProgress(boolean updateInProgress) {
        this.updateInProgress = updateInProgress;
    }

    public void setWaitingForUpdatePlayerConfirm(boolean waitingForUpdatePlayerConfirm) {
        this.waitingForUpdatePlayerConfirm = waitingForUpdatePlayerConfirm;
    }
}
