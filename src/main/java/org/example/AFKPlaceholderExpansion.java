/*
 * Exposes a player's AFK state to PlaceholderAPI under the "betterafk" prefix, answering each
 * request by querying the BetterAFK instance passed in at construction. The text shown for AFK and
 * invulnerable players comes from plugin getters rather than being fixed here.
 */
package org.example;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class AFKPlaceholderExpansion extends PlaceholderExpansion {

    private final BetterAFK plugin;

    public AFKPlaceholderExpansion(BetterAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "betterafk";
    }

    @Override
    public @NotNull String getAuthor() {
        return "afkdev";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        return true; // Placeholder will persist across reloads
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // Without a player there is nothing to query, so the result matches that of an unknown
        // identifier.
        if (player == null) {
            return null;
        }

        if (identifier.equals("afk_status")) {
            return plugin.isPlayerAFK(player) ? plugin.getTabPrefixValue() : "";
        }

        if (identifier.equals("afk_query")) {
            // Renders as the literal "true" or "false".
            return String.valueOf(plugin.isPlayerAFK(player));
        }

        if (identifier.equals("invulnerability_status")) {
            return player.isInvulnerable() ? plugin.getImmortalityPlaceholderText() : "";
        }

        if (identifier.equals("afk_minutes")) {
            if (plugin.isPlayerAFK(player)) {
                long afkStartTime = plugin.getPlayerAFKStartTime(player);
                long currentTime = System.currentTimeMillis();
                // Integer division truncates, so 150000 ms elapsed gives 2, and anything under
                // 60000 ms gives 0.
                long afkDuration = (currentTime - afkStartTime) / (60 * 1000); // Convert to minutes
                return String.valueOf(afkDuration);
            }
            // Players who are not AFK get an empty string rather than null.
            return "";
        }

        return null; // Unknown placeholder
    }
}
