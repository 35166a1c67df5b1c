/*
 * Checks once, on a worker thread, whether a different version of the plugin is published. It
 * reads the text body of an update URL built from a base plus projectId and trims it. It compares
 * that text with the version in the plugin description by exact equality, then logs either match
 * or mismatch, or logs the IOException when the request fails. The plugin passed in supplies the
 * scheduler, the running version and the logger.
 */
package org.example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateMonitor {

    private final JavaPlugin plugin;
    private final String projectId;

    public UpdateMonitor(JavaPlugin plugin, String projectId) {
        this.plugin = plugin;
        this.projectId = projectId;
    }

    public void checkForUpdates() {
        // The update server answers with the newest version as plain text. The request runs off the
        // server's thread; betterafk.updateUrl can point it at another server or a file: URL.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String url = System.getProperty("betterafk.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + projectId;
            try (InputStream stream = new URL(url).openStream()) {
                String latestVersion = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
                String currentVersion = plugin.getDescription().getVersion();
                // Exact text equality after trimming, so a body of '1.0.0\n' matches a running
                // 1.0.0.
                if (latestVersion.equals(currentVersion)) {
                    plugin.getLogger().info("BetterAFK is up to date (" + currentVersion + ").");
                } else {
                    plugin.getLogger().info("A new version of BetterAFK is available: " + latestVersion + " (you have " + currentVersion + ").");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }
}
