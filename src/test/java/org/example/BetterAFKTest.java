package org.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterAFKTest {

    /**
     * Kept so stop can put the console stream back once a test has redirected it.
     */
    private static final PrintStream STANDARD_OUT = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * A fresh server folder per test; plugins/BetterAFK/config.yml and plugins/bStats end up
     * inside it.
     */
    @TempDir
    Path folder;
    /**
     * The server from the latest start; start stops an earlier one so a test can restart with
     * another config.
     */
    private Server server;

    // Starts the stand-in server with BetterAFK, and PlaceholderAPI when asked. The config.yml is
    // the default one with each pair of texts replaced.
    private void start(boolean placeholderAPI, String... replacements) throws Exception {
        if (server != null) {
            server.run("stop");
        }
        // Reads the config from the build output, so resources must be processed before the tests
        // run.
        String config = Files.readString(Path.of("target/classes/config.yml"));
        for (int i = 0; i < replacements.length; i += 2) {
            // Replacements go in pairs, such as 'timeout: 180' then 'timeout: 1'; a search text
            // that is absent fails here instead of silently changing nothing.
            assertTrue(config.contains(replacements[i]), replacements[i]);
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(folder.resolve("plugins/BetterAFK"));
        Files.writeString(folder.resolve("plugins/BetterAFK/config.yml"), config);
        // Redirected before the server is built so messages from enabling, such as the
        // PlaceholderAPI warning and the update check, are captured.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(folder.toFile());
        server.getPluginManager().loadPlugin(new File("target/classes"));
        if (placeholderAPI) {
            server.getPluginManager().loadPlugin(new File(PlaceholderAPIPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        }
        server.getPluginManager().enablePlugins();
    }

    /**
     * Runs after every test; only the latest server is left to stop here.
     */
    @AfterEach
    void stop() {
        server.run("stop");
        System.setOut(STANDARD_OUT);
    }

    // Runs console lines and returns all that was printed since the last call, without colour codes.
    private String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        // Drops each section sign with the character after it, so configured text 'is now &c&lAFK'
        // compares as 'is now AFK'.
        String said = out.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
        out.reset();
        return said;
    }

    /**
     * Advances scheduled tasks by count ticks with no real waiting, then returns what they
     * printed.
     */
    private String ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return run();
    }

    private static void assertSaid(String said, String... parts) {
        for (String part : parts) {
            assertTrue(said.contains(part), "no '" + part + "' in:\n" + said);
        }
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about five seconds, for text printed from another
     * thread such as the update check; then it asserts on and drains the output, failing with the
     * captured text if the part never appeared.
     */
    private void awaitSaid(String part) throws InterruptedException {
        for (int i = 0; i < 100 && !out.toString(StandardCharsets.UTF_8).contains(part); i++) {
            Thread.sleep(50);
        }
        assertSaid(run(), part);
    }

    @Test
    void afkCommandStartsAndEndsAfkMode() throws Exception {
        start(false);
        // Without PlaceholderAPI a warning is expected; the two hologram lines sit 2.1 and 2.4
        // above the player's y of 64, and the block stand wears BARRIER at 65.5.
        assertSaid(run("join alice", "run alice afk", "info alice"), "WARNING: PlaceholderAPI NOT FOUND",
                "[console] alice is now AFK.", "[alice] action bar: You are now AFK!", "[alice] You cannot move while AFK.",
                "list name 'alice AFK'", "'since 0 minutes' at 0.00 66.10", "'AFK' at 0.00 66.40",
                "at 0.00 65.50 0.00 yaw 0.0 pitch 0.0, helmet BARRIER");
        String said = run("run alice afk", "info alice", "run console afk");
        // The second afk ends AFK mode; from the console the command only answers that it is for
        // users.
        assertSaid(said, "[console] alice was AFK for 0 minutes.", "list name 'alice'", "[console] User command!");
        // No armor stand left shows the holograms went away with AFK mode.
        assertFalse(said.contains("armor stand"), said);
    }

    @Test
    void requiredPermissionGuardsAfkMode() throws Exception {
        start(false, "require_permission: false", "require_permission: true");
        assertSaid(run("join alice", "run alice afk"), "[alice] You have no permission to go AFK.");
        assertSaid(run("perm alice betterafk.use true", "run alice afk"), "alice is now AFK.");
        run("perm alice betterafk.use false");
        // Taking the permission away ends AFK mode within 20 ticks without any command.
        assertSaid(ticks(20), "alice was AFK for 0 minutes.");
    }

    @Test
    void inactivityStartsAfkModeUnlessTurnedOff() throws Exception {
        start(false, "timeout: 180", "timeout: 1");
        run("join alice");
        // Sleeps past the one-second timeout, then ticks so the check can run.
        Thread.sleep(1100);
        assertSaid(ticks(20), "alice is now AFK.");
        assertSaid(run("run alice afk"), "alice was AFK");
        // The test expects leaving AFK by command to count as activity, so the expired timeout
        // does not put alice straight back.
        assertFalse(ticks(20).contains("is now AFK"));
        // Same short timeout with auto_timeout_enabled off must never start AFK mode.
        start(false, "timeout: 180", "timeout: 1", "auto_timeout_enabled: true", "auto_timeout_enabled: false");
        run("join alice");
        Thread.sleep(1100);
        assertFalse(ticks(20).contains("is now AFK"));
    }

    @Test
    void lockedPlayerIsPutBackButMayLookAround() throws Exception {
        start(false);
        // The move to 5 70 5 is undone to 0 64 0 while yaw 90 and pitch 10 stay; "AFK', at"
        // matches only the player's own line, whose list name ends in AFK.
        assertSaid(run("join alice", "run alice afk", "move alice 5 70 5 90 10", "info alice"),
                "[alice] action bar: You cannot move while AFK!", "AFK', at 0.00 64.00 0.00 yaw 90.0 pitch 10.0");
    }

    @Test
    void activityEndsAfkModeWhenNotLocked() throws Exception {
        start(false, "lock_position:\n  enabled: true", "lock_position:\n  enabled: false");
        // A move right after going AFK is expected not to end it; the 1.6 s sleep comes before the
        // moves that do count.
        assertFalse(run("join alice", "run alice afk", "move alice 1 64 0").contains("was AFK"));
        Thread.sleep(1600);
        // Turning in place at 1 64 0 keeps AFK mode, while changing position to 2 64 0 ends it.
        assertFalse(run("move alice 1 64 0 45 0").contains("was AFK"));
        assertSaid(run("move alice 2 64 0"), "alice was AFK");
        assertSaid(run("run alice afk", "break alice"), "alice was AFK");
        assertSaid(run("run alice afk", "place alice"), "alice was AFK");
        // Clicking STONE is not counted as activity; clicking a CHEST block, whose state is a
        // Chest, is.
        assertFalse(run("run alice afk", "click alice STONE").contains("was AFK"));
        assertSaid(run("click alice CHEST"), "alice was AFK");
    }

    @Test
    void afkPlayerIsKickedAfterKickTime() throws Exception {
        start(false, "time: 600", "time: 1");
        run("join alice", "run alice afk");
        // Sleeps past the kick time shortened to 1.
        Thread.sleep(1100);
        assertSaid(ticks(20), "[alice] kicked: You were kicked for being AFK too long!");
        assertNull(server.getPlayer("alice"));
        // A new player's info shows no armor stands left over from alice's holograms.
        assertFalse(run("join bob", "info bob").contains("armor stand"));
    }

    @Test
    void afkPlayerBecomesInvulnerableAfterDelay() throws Exception {
        start(false, "delay: 300", "delay: 1");
        run("join alice", "run alice afk");
        // With delay 1, 20 ticks suffice; the Invulnerable line takes the lower slot at 66.10 and
        // pushes 'since' up to 66.40.
        assertSaid(ticks(20) + run("info alice"), "[alice] You are now invulnerable due to AFK mode!", "invulnerable true",
                "'Invulnerable' at 0.00 66.10", "'since 0 minutes' at 0.00 66.40");
        String said = run("run alice afk", "info alice");
        assertSaid(said, "invulnerable false");
        assertFalse(said.contains("armor stand"), said);
    }

    @Test
    void vanishedPlayerIsToldPrivatelyAndGetsNoHolograms() throws Exception {
        start(false);
        String said = run("join alice", "vanish alice", "run alice afk", "info alice");
        assertSaid(said, "[alice] You are now AFK. Since you're vanished");
        // A vanished player's AFK mode is neither announced on the console nor shown by holograms.
        assertFalse(said.contains("[console]") || said.contains("armor stand"), said);
    }

    @Test
    void reloadNeedsPermissionAndReadsConfigAgain() throws Exception {
        start(false);
        // alice is not op yet, so reload is refused while help still answers.
        assertSaid(run("join alice", "run alice betterafk reload"), "[alice] You don't have permission to use this command.");
        assertSaid(run("run alice betterafk help"), "[alice] /betterafk reload");
        Path config = folder.resolve("plugins/BetterAFK/config.yml");
        // Edits the server's copy on disk, so only a working reload makes the new text appear.
        Files.writeString(config, Files.readString(config).replace("is now &c&lAFK", "went away"));
        assertSaid(run("op alice", "run alice betterafk reload", "run alice afk"),
                "[alice] BetterAFK configuration reloaded!", "[console] alice went away.");
    }

    @Test
    void placeholdersAreSetThroughPlaceholderAPI() throws Exception {
        // The AFK message carries a placeholder itself, so the broadcast shows the query resolved.
        start(true, "is now &c&lAFK", "is AFK: %betterafk_afk_query%", "delay: 300", "delay: 1");
        String parse = "run alice papi parse alice %betterafk_afk_status%|%betterafk_afk_query%|"
                + "%betterafk_invulnerability_status%|%betterafk_afk_minutes%|%betterafk_unknown%";
        // Before AFK the status, invulnerability and minutes values are empty, the query is false,
        // and an unknown parameter stays as written.
        assertSaid(run("join alice", parse), "[alice] |false|||%betterafk_unknown%");
        assertSaid(run("run alice afk"), "[console] alice is AFK: true.");
        ticks(20);
        // Two spaces after [alice] because the status value starts with a space; &d survives since
        // only section-sign codes are stripped.
        assertSaid(run(parse), "[alice]  AFK|true|&dInvulnerable|0|%betterafk_unknown%");
    }

    @Test
    void updateCheckLogsNewerOrSameVersionOrFailure() throws Exception {
        String updateUrl = System.getProperty("betterafk.updateUrl");
        try {
            start(false);
            awaitSaid("INFO: A new version of BetterAFK is available: 1.1.0 (you have 1.0.0).");
            // UpdateMonitor appends the plugin's project id to the base URL, so with the folder as
            // base the file named PROJECT_ID is read and its trimmed text matches 1.0.0.
            Files.writeString(folder.resolve("PROJECT_ID"), "1.0.0\n");
            System.setProperty("betterafk.updateUrl", folder.toUri().toString());
            start(false);
            awaitSaid("INFO: BetterAFK is up to date (1.0.0).");
            // A base ending in missing/ names a folder that does not exist, so opening the URL
            // throws FileNotFoundException.
            System.setProperty("betterafk.updateUrl", folder.toUri() + "missing/");
            start(false);
            awaitSaid("WARNING: Could not check for updates: java.io.FileNotFoundException");
            assertSaid(run("join alice", "run alice afk"), "alice is now AFK.");
        } finally {
            System.setProperty("betterafk.updateUrl", updateUrl);
        }
    }

    @Test
    void quitAndDisableResetPlayers() throws Exception {
        start(false, "delay: 300", "delay: 1");
        // Quitting while AFK must leave no holograms and no AFK state, so the last afk after
        // rejoining starts AFK mode instead of ending it.
        String said = run("join alice", "run alice afk", "quit alice", "join alice", "info alice", "run alice afk");
        assertFalse(said.contains("armor stand"), said);
        assertTrue(said.endsWith("[console] alice is now AFK.\n[alice] You cannot move while AFK.\n"), said);
        run("join bob", "run bob afk");
        ticks(20);
        Player alice = server.getPlayer("alice");
        Player bob = server.getPlayer("bob");
        assertTrue(alice.isInvulnerable() && bob.isInvulnerable());
        server.run("quit bob");
        // The Player objects are kept after quit to check that quitting resets bob and stopping
        // resets alice and removes every entity.
        assertFalse(bob.isInvulnerable());
        server.run("stop");
        assertFalse(alice.isInvulnerable());
        assertTrue(alice.getWorld().getEntities().isEmpty());
    }

    @Test
    void metricsWriteTheBStatsConfig() throws Exception {
        start(false);
        assertTrue(Files.readString(folder.resolve("plugins/bStats/config.yml")).contains("serverUuid: "));
    }

    @Test
    void hologramSettingsAndUnknownBlockFallBack() throws Exception {
        start(false, "block: BARRIER", "block: NOPE", "skip_one_hologram: false", "skip_one_hologram: true");
        assertSaid(run("join alice", "run alice afk"), "WARNING: Invalid block type in config.yml for holograms.block. Using default BARRIER.");
        // skip_one_hologram moves each line up one 0.3 slot, to 66.40 and 66.70; after five ticks
        // the block stand has turned to yaw 8.0.
        assertSaid(ticks(5) + run("info alice"), "'since 0 minutes' at 0.00 66.40", "'AFK' at 0.00 66.70", "65.50 0.00 yaw 8.0 pitch 0.0, helmet BARRIER");
    }
}
