/*
 * Tracks which players are AFK on a Bukkit server and changes how they are shown and treated while
 * they are. Players enter AFK through the afk command or, when auto-AFK is on, through a
 * once-per-second scan that compares each lastMoveTime entry against the timeout. They leave it by
 * moving, breaking or placing a block, clicking a chest or toggling the command again. setAFK is
 * the one place that flips the isAFK map: entering spawns marker ArmorStand holograms kept in
 * player metadata and schedules kick, immortality and barrier-spin tasks, and leaving removes the
 * holograms and resets flags. The UUID-keyed maps are shared by the event handlers, the repeating
 * scan and those per-player tasks, which all run synchronously on the server thread.
 */
package org.example;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BetterAFK extends JavaPlugin implements Listener {

    /**
     * Every map is keyed by player UUID. lastMoveTime is refreshed on join, on every move event
     * and on leaving AFK, and the auto-AFK scan reads it.
     */
    private final HashMap<UUID, Long> lastMoveTime = new HashMap<>();   // hashmaps to store various data about players
    /**
     * A missing entry is read as not AFK everywhere, through getOrDefault(uuid, false).
     */
    private final HashMap<UUID, Boolean> isAFK = new HashMap<>();
    /**
     * Epoch milliseconds of the latest AFK entry, used for the elapsed-minutes text and the kick
     * countdown.
     */
    private final HashMap<UUID, Long> afkStartTime = new HashMap<>();
    private final HashMap<UUID, Boolean> immortalityMessageSent = new HashMap<>();
    /**
     * Unlike the other holograms, which are stored as player metadata, the immortality hologram is
     * tracked here.
     */
    private final HashMap<UUID, ArmorStand> invulnerabilityHolograms = new HashMap<>();
    /**
     * Epoch millisecond until which position changes do not end AFK, set 1500 ms after each entry.
     */
    private final HashMap<UUID, Long> afkCooldown = new HashMap<>();
    /**
     * Position captured on entering AFK, which onPlayerMove enforces while position locking is
     * enabled.
     */
    private final HashMap<UUID, Location> lockedPositions = new HashMap<>();

    /**
     * Held in milliseconds: the config value is in seconds and is multiplied by 1000, so the
     * default of 180 becomes 180000.
     */
    private long afkTimeout;    // Time after which a player is put in AFK mode
    private boolean barrierEnabled; // Whether to show a barrier hologram when AFK
    private boolean kickEnabled;    // Whether to kick the player after a certain time
    /**
     * Milliseconds, converted from seconds like afkTimeout; the default of 600 gives a 10 minute
     * kick.
     */
    private long kickTime;  // Time after which a player is kicked
    private String kickMessage; // Message to display when a player is kicked
    private boolean immortalityEnabled; // Whether to apply immortality effects
    /**
     * Milliseconds at load time; setAFK divides it by 50 to get server ticks.
     */
    private long immortalityDelay;  // Delay before immortality is applied
    private String immortalityMessage;  // Message displayed when immortality is applied
    private String chatAFKStartMessage; // Chat message when a player starts being AFK
    private String chatAFKEndMessage;   // Chat message when a player stops being AFK
    private String chatAFKVanishedEndMessage;   // Chat message when a vanished player stops being AFK
    private String hologramLine1;   // First line of the AFK hologram
    private String hologramLine2;   // Second line of the AFK hologram
    private boolean tabPrefixEnabled;   // Whether to add a prefix in the tab list when AFK
    /**
     * Colour codes are already translated at load. The value is appended to the end of the tab
     * list name and removed on exit only when the name still ends with it.
     */
    private String tabPrefixValue;  // Value of the prefix added in the tab list
    private Material barrierBlockType;  // Type of block used for the barrier hologram
    private String immortalityPlaceholderText;  // Text placeholder for immortality status
    /**
     * Always false when immortalityPlaceholderText is empty, whatever the config flag says.
     */
    private boolean immortalityHologramEnabled; // Whether immortality hologram is enabled
    private boolean lockPositionEnabled;    // Whether position locking is enabled
    private String lockPositionMessage; // Message when locking a player's position
    private String lockPositionActionBarMessage;    // Action bar message when locked position is enforced
    /**
     * Raises the base height of the stacked hologram lines from 2.1 to 2.4 blocks above the
     * player's feet.
     */
    private boolean skipOneHologram;    // Whether to skip one hologram line
    private String afkActionBarMessage; // Action bar message for AFK status
    private boolean requirePermission;  // Whether AFK command requires permission
    private String noPermissionMessage;
    private String vanishedAFKMessage; // Message when a vanished player goes AFK

    private boolean autoAfkEnabled; // Whether players are put in AFK mode automatically after inactivity

    /**
     * Translates '&' colour codes first, then fills PlaceholderAPI placeholders, but only when a
     * player is given and the PlaceholderAPI plugin is loaded. A null or empty message yields "",
     * which callers can then skip or send as is.
     */
    public String formatMessage(Player player, String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }
        message = ChatColor.translateAlternateColorCodes('&', message);
        if (player != null && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            message = PlaceholderAPI.setPlaceholders(player, message);
        }
        return message;
    }

    /**
     * With no player only colour codes are applied, which is how the tab prefix is prepared at
     * load time.
     */
    public String formatMessage(String message) {
        return formatMessage(null, message);
    }

    /**
     * Same as formatMessage except that the player is handed to PlaceholderAPI without a null
     * check. Every caller in this class passes a real player.
     */
    public String formatHologramText(Player player, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        text = ChatColor.translateAlternateColorCodes('&', text);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return text;
    }

    /**
     * When no start time is recorded it returns the current time, so any elapsed time computed
     * from it comes out as zero.
     */
    public long getPlayerAFKStartTime(Player player) {
        return afkStartTime.getOrDefault(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Order matters: the config is loaded before the listener and the afk command are registered,
     * and the scan starts last, so every handler reads populated fields.
     */
    @Override
    public void onEnable() {
        // Check if PlaceholderAPI is present and hook into it
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new AFKPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI FOUND.");
        } else {
            getLogger().warning("PlaceholderAPI NOT FOUND");
            getLogger().warning("Required if you want to use the BetterAFK placeholders in other plugins");
            getLogger().warning("For more information check: https://plugins.example/afk-plugin");
            getLogger().warning("Download PlaceholderAPI here: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        // Register bStats
        int pluginId = 0; // Your plugin ID from bStats
        new Metrics(this, pluginId);

        // Players already online when the plugin enables, as after a server reload, lose
        // invulnerability and are marked not AFK.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setInvulnerable(false); // Reset invulnerability
            isAFK.put(player.getUniqueId(), false); // Reset AFK status
        }

        UpdateMonitor updateMonitor = new UpdateMonitor(this, "PROJECT_ID");      // check for updates
        updateMonitor.checkForUpdates();

        // saveDefaultConfig writes the bundled config.yml only when none exists. loadConfigValues
        // then copies its values into the fields.
        saveDefaultConfig();
        loadConfigValues();

        getLogger().info("Fully customisable. Change values in config.yml!");
        getLogger().info("If you need help or have a bug please contact me via discord (add exampleuser)");
        getLogger().info("Thanks for supporting :)");

        Bukkit.getPluginManager().registerEvents(this, this);

        // Console senders get a fixed reply. The permission node is checked only when
        // requirePermission is set. Returning true in every case stops Bukkit from printing the
        // command usage.
        getCommand("afk").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                if (requirePermission && !player.hasPermission("betterafk.use")) {
                    player.sendMessage(formatMessage(player, noPermissionMessage));
                    return true;
                }
                toggleAFK(player);
            } else {
                sender.sendMessage("User command!");
            }
            return true;
        });

        startAFKCheck();
    }

    /**
     * Handles only "betterafk reload"; any other input returns false, which makes Bukkit show the
     * command's usage text. Either the reload permission or operator status is enough.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("betterafk") && args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("betterafk.reload") && !sender.isOp()) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                    return true;
                }
                reloadPlugin();
                sender.sendMessage(ChatColor.RED + "BetterAFK" + ChatColor.GRAY + " configuration reloaded!");
                return true;
            }
        }
        return false;
    }

    /**
     * Only the fields are refreshed. Holograms and tasks that already exist for AFK players keep
     * the state they were created with.
     */
    private void reloadPlugin() {
        reloadConfig();
        loadConfigValues();
    }

    /**
     * Removes every hologram stand so none are left in the world after shutdown. Invulnerability
     * and map entries are cleared only for players currently AFK.
     */
    @Override
    public void onDisable() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            removeHologram(player, "afk_hologram1");
            removeHologram(player, "afk_hologram2");
            removeInvulnerabilityHologram(player);
            if (barrierEnabled) {
                removeHologram(player, "afk_barrier");
            }
            // Reset invulnerability and AFK status
            if (isAFK.getOrDefault(player.getUniqueId(), false)) { // Check if the player is AFK
                player.setInvulnerable(false);                     // Reset invulnerability
                isAFK.remove(player.getUniqueId());                // Remove from AFK map
                afkStartTime.remove(player.getUniqueId());         // Remove AFK start time if present
                lockedPositions.remove(player.getUniqueId());      // Remove locked position
            }
        }
    }

    /**
     * Runs every 20 ticks, roughly once a second, after a 20 tick delay. For each player it
     * checks, in order, permission loss, then auto-AFK for non-AFK players, then hologram refresh
     * for AFK players.
     */
    private void startAFKCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Permission check for requiring permission
                    if (requirePermission && !player.hasPermission("betterafk.use")) {
                        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                            setAFK(player, false); // Force the player to become non-AFK if they lose permission
                        }
                        continue;
                    }

                    // Auto AFK logic if enabled
                    if (autoAfkEnabled && !isAFK.getOrDefault(player.getUniqueId(), false)) {
                        long lastTime = lastMoveTime.getOrDefault(player.getUniqueId(), currentTime);
                        if (currentTime - lastTime >= afkTimeout) {
                            setAFK(player, true); // Set player AFK after inactivity
                        }
                        continue;
                    }

                    // Keep the holograms of AFK players up to date
                    if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                        updateHologramPosition(player);
                    }
                }
            }
        }.runTaskTimer(this, 20, 20);
    }

    /**
     * Any metadata under the "vanished" key counts, whatever value or plugin set it.
     */
    private boolean isPlayerVanished(Player player) {
        return player.hasMetadata("vanished");
    }

    /**
     * Every AFK entry and exit goes through here. Each entry starts its own kick and barrier
     * tasks, and every repeating task checks isAFK on each run and cancels itself once it reads
     * false.
     */
    private void setAFK(Player player, boolean afk) {
        UUID uuid = player.getUniqueId();
        isAFK.put(uuid, afk);

        if (afk) {
            // Move events during the first 1.5 s after entering AFK do not end it, so a player
            // still moving when AFK starts is not taken straight out again.
            afkCooldown.put(uuid, System.currentTimeMillis() + 1500);
            afkStartTime.put(uuid, System.currentTimeMillis());
            immortalityMessageSent.put(uuid, false);

            if (!afkActionBarMessage.isEmpty()) {
                sendActionBar(player, afkActionBarMessage);
            }

            // Handle vanished AFK or standard chat message
            if (isPlayerVanished(player)) {
                player.sendMessage(formatMessage(player, vanishedAFKMessage));
            } else if (!chatAFKStartMessage.isEmpty()) {
                Bukkit.broadcastMessage(formatMessage(player, chatAFKStartMessage.replace("%player%", player.getName())));
            }

            if (lockPositionEnabled) {
                lockedPositions.put(uuid, player.getLocation());
                if (!lockPositionMessage.isEmpty()) {
                    player.sendMessage(formatMessage(player, lockPositionMessage));
                }
            }

            if (tabPrefixEnabled) {
                player.setPlayerListName(player.getPlayerListName() + tabPrefixValue);
            }

            // Only create hologram if the player isn't vanished
            if (!isPlayerVanished(player)) {
                double baseY = skipOneHologram ? 2.4 : 2.1;

                if (!hologramLine2.isEmpty()) {
                    ArmorStand hologram2 = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                    // The initial text reads the config key directly and shows "0 minutes".
                    // updateHologramPosition later overwrites it from hologramLine2 with the real
                    // elapsed minutes.
                    hologram2.setCustomName(formatHologramText(player, getConfig().getString("messages.afk.hologram_line2").replace("%time%", "0").replace("%unit%", "minutes")));
                    hologram2.setCustomNameVisible(true);
                    hologram2.setInvisible(true);
                    hologram2.setMarker(true);
                    hologram2.setGravity(false);
                    // Storing the stand under a metadata key is how removeHologram and
                    // updateHologramPosition find it later.
                    player.setMetadata("afk_hologram2", new FixedMetadataValue(this, hologram2));

                    baseY += 0.3;
                }

                if (!hologramLine1.isEmpty()) {
                    ArmorStand hologram1 = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                    hologram1.setCustomName(formatHologramText(player, getConfig().getString("messages.afk.hologram_line1")));
                    hologram1.setCustomNameVisible(true);
                    hologram1.setInvisible(true);
                    hologram1.setMarker(true);
                    hologram1.setGravity(false);
                    player.setMetadata("afk_hologram1", new FixedMetadataValue(this, hologram1));

                    baseY += 0.3;
                }

                if (barrierEnabled) {
                    // The barrier block is worn as the helmet of an invisible marker stand spawned
                    // 1.5 blocks up. The first hologram refresh moves it relative to the text
                    // lines.
                    ArmorStand barrierStand = player.getWorld().spawn(player.getLocation().add(0, 1.5, 0), ArmorStand.class);
                    barrierStand.setInvisible(true);
                    barrierStand.setMarker(true);
                    barrierStand.setGravity(false);
                    barrierStand.getEquipment().setHelmet(new ItemStack(barrierBlockType));
                    player.setMetadata("afk_barrier", new FixedMetadataValue(this, barrierStand));

                    // Turns the stand 2 degrees every tick, a full turn every 180 ticks. Once the
                    // player is no longer AFK it removes the stand and the immortality hologram
                    // itself and stops.
                    new BukkitRunnable() {
                        private float yaw = 0.0f;

                        @Override
                        public void run() {
                            if (!isAFK.getOrDefault(uuid, false)) {
                                barrierStand.remove();
                                removeInvulnerabilityHologram(player);
                                cancel();
                                return;
                            }
                            Location loc = barrierStand.getLocation();
                            loc.setYaw(yaw);
                            barrierStand.teleport(loc);
                            yaw += 2;
                            if (yaw >= 360) {
                                yaw = 0.0f;
                            }
                        }
                    }.runTaskTimer(this, 0, 1);
                }
            }

            // Checks once a second. Example: with kickTime 600000 the player is kicked on the
            // first check at least ten minutes after afkStartTime.
            if (kickEnabled) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!isAFK.getOrDefault(uuid, false)) {
                            this.cancel();
                            return;
                        }
                        if (System.currentTimeMillis() - afkStartTime.get(uuid) >= kickTime) {
                            player.kickPlayer(formatMessage(player, kickMessage));
                            this.cancel();
                        }
                    }
                }.runTaskTimer(this, 20, 20);
            }

            if (immortalityEnabled) {
                // Any immortality task still pending from an earlier entry is cancelled, so at
                // most one is waiting per player through this path.
                if (player.hasMetadata("afk_immortality_task")) {
                    BukkitRunnable task = (BukkitRunnable) player.getMetadata("afk_immortality_task").get(0).value();
                    task.cancel();
                    player.removeMetadata("afk_immortality_task", this);
                }

                // Runs once after the delay. It exits without effect if the player has left AFK
                // meanwhile; otherwise it grants invulnerability and refreshes holograms at once,
                // so the immortality line appears without waiting for the next scan.
                BukkitRunnable immortalityTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!isAFK.getOrDefault(uuid, false)) {
                            this.cancel();
                            return;
                        }
                        player.setInvulnerable(true);
                        player.sendMessage(formatMessage(player, immortalityMessage));
                        updateHologramPosition(player);       // Show the immortality hologram right away
                    }
                };
                // Converts milliseconds to ticks at 50 ms per tick, e.g. the default 300000 ms
                // becomes 6000 ticks, five minutes.
                immortalityTask.runTaskLater(this, immortalityDelay / 50);
                // Kept in metadata so the exit branch, or the next entry, can cancel it before it
                // fires.
                player.setMetadata("afk_immortality_task", new FixedMetadataValue(this, immortalityTask));
            }

        } else {
            // Whole minutes by integer division, e.g. 150000 ms gives 2. Only exactly 1 takes the
            // singular "minute", so 0 reads "0 minutes".
            long elapsedTime = (System.currentTimeMillis() - afkStartTime.getOrDefault(uuid, System.currentTimeMillis())) / 60000;
            String elapsedTimeText = (elapsedTime == 1) ? "minute" : "minutes";

            // Mensaje de despausa para vanished o para jugador normal
            if (isPlayerVanished(player)) {
                if (!chatAFKVanishedEndMessage.isEmpty()) {
                    player.sendMessage(formatMessage(player, chatAFKVanishedEndMessage.replace("%player%", player.getName()).replace("%time%", String.valueOf(elapsedTime)).replace("%unit%", elapsedTimeText)));
                }
            } else {
                if (!chatAFKEndMessage.isEmpty()) {
                    Bukkit.broadcastMessage(formatMessage(player, chatAFKEndMessage.replace("%player%", player.getName()).replace("%time%", String.valueOf(elapsedTime)).replace("%unit%", elapsedTimeText)));
                }
            }

            // The barrier stand is removed here as well; the spinning task also notices the exit
            // on its next tick and stops.
            removeHologram(player, "afk_hologram1");
            removeHologram(player, "afk_hologram2");
            removeInvulnerabilityHologram(player);

            // Remover el prefijo de la lista de tab si está habilitado
            if (tabPrefixEnabled && player.getPlayerListName().endsWith(tabPrefixValue)) {
                player.setPlayerListName(player.getPlayerListName().replace(tabPrefixValue, ""));
            }

            if (barrierEnabled) {
                removeHologram(player, "afk_barrier");
            }

            // Cancelling the pending task stops it from making the player invulnerable after AFK
            // has ended.
            if (player.hasMetadata("afk_immortality_task")) {
                BukkitRunnable task = (BukkitRunnable) player.getMetadata("afk_immortality_task").get(0).value();
                task.cancel();
                player.removeMetadata("afk_immortality_task", this);
            }

            player.setInvulnerable(false);
            // Leaving AFK mode counts as activity, so the auto-AFK check doesn't put the player
            // straight back.
            lastMoveTime.put(uuid, System.currentTimeMillis());

            if (lockPositionEnabled) {
                lockedPositions.remove(uuid);
            }
        }
    }

    /**
     * Walks every value stored under the key, one per plugin that set it, and removes each
     * ArmorStand that is still alive before dropping this plugin's entry. A key that was never set
     * makes it return at once.
     */
    private void removeHologram(Player player, String metadataKey) {
        if (!player.hasMetadata(metadataKey)) return;

        List<MetadataValue> metadataValues = player.getMetadata(metadataKey);
        for (MetadataValue value : metadataValues) {
            if (value.value() instanceof ArmorStand hologram) {
                if (hologram != null && !hologram.isDead()) {
                    hologram.remove();
                }
            }
        }
        player.removeMetadata(metadataKey, this);
    }

    /**
     * Removes the immortality stand if alive and always drops the map entry, so a later refresh
     * can spawn a new one. Does nothing when no entry exists.
     */
    public void removeInvulnerabilityHologram(Player player) {
        UUID uuid = player.getUniqueId();
        if (invulnerabilityHolograms.containsKey(uuid)) {
            ArmorStand hologram = invulnerabilityHolograms.get(uuid);
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
            invulnerabilityHolograms.remove(uuid);
        }
    }

    private void updateHologramPosition(Player player) {
        // Si el jugador no está AFK o está vanished, salimos del método sin hacer nada
        if (!isAFK.getOrDefault(player.getUniqueId(), false) || isPlayerVanished(player)) {
            return; // No creamos ni actualizamos hologramas si está vanished
        }

        double baseY = skipOneHologram ? 2.4 : 2.1;
        long elapsedTime = (System.currentTimeMillis() - afkStartTime.getOrDefault(player.getUniqueId(), System.currentTimeMillis())) / 60000;
        String elapsedTimeText = (elapsedTime == 1) ? "minute" : "minutes";

        // The immortality hologram is spawned lazily on the first refresh after the player becomes
        // invulnerable, then only teleported afterwards.
        if (player.isInvulnerable() && immortalityHologramEnabled && !immortalityPlaceholderText.isEmpty()) {
            if (!invulnerabilityHolograms.containsKey(player.getUniqueId())) {
                ArmorStand hologramInvul = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                hologramInvul.setCustomName(formatHologramText(player, immortalityPlaceholderText));
                hologramInvul.setCustomNameVisible(true);
                hologramInvul.setInvisible(true);
                hologramInvul.setMarker(true);
                hologramInvul.setGravity(false);
                invulnerabilityHolograms.put(player.getUniqueId(), hologramInvul);
            } else {
                ArmorStand hologramInvul = invulnerabilityHolograms.get(player.getUniqueId());
                hologramInvul.teleport(player.getLocation().add(0, baseY, 0));
            }
            baseY += 0.3;
        } else if (!immortalityHologramEnabled || immortalityPlaceholderText.isEmpty()) {
            removeInvulnerabilityHologram(player);
        }

        if (!hologramLine2.isEmpty()) {
            List<MetadataValue> metadata2 = player.getMetadata("afk_hologram2");
            if (!metadata2.isEmpty() && metadata2.get(0).value() instanceof ArmorStand hologram2) {
                hologram2.setCustomName(formatHologramText(player, hologramLine2.replace("%time%", String.valueOf(elapsedTime)).replace("%unit%", elapsedTimeText)));
                hologram2.teleport(player.getLocation().add(0, baseY, 0));
                baseY += 0.3;
            }
        }

        if (!hologramLine1.isEmpty()) {
            List<MetadataValue> metadata1 = player.getMetadata("afk_hologram1");
            if (!metadata1.isEmpty() && metadata1.get(0).value() instanceof ArmorStand hologram1) {
                hologram1.teleport(player.getLocation().add(0, baseY, 0));
                baseY += 0.3;
            }
        }

        if (barrierEnabled) {
            List<MetadataValue> barrierMetadata = player.getMetadata("afk_barrier");
            if (!barrierMetadata.isEmpty() && barrierMetadata.get(0).value() instanceof ArmorStand barrierStand) {
                barrierStand.teleport(player.getLocation().add(0, baseY - 1.6, 0));
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Seeding lastMoveTime makes the auto-AFK timeout count from the moment of joining.
        Player player = event.getPlayer();
        lastMoveTime.put(player.getUniqueId(), System.currentTimeMillis());
        isAFK.put(player.getUniqueId(), false);
    }

    private void sendActionBar(Player player, String message) {
        if (!message.isEmpty()) {
            player.sendActionBar(formatMessage(player, message));
        }
    }

    /**
     * Move events also fire for pure head turns, and every one refreshes lastMoveTime, even while
     * the player is AFK.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (isAFK.getOrDefault(uuid, false)) {
            // With locking on, only x, y and z are pulled back to the stored spot, keeping the new
            // yaw and pitch, so looking around is allowed. Movement never ends AFK in this mode;
            // the command, block break or place, or a chest click does.
            if (lockPositionEnabled) {
                Location lockedPosition = lockedPositions.get(uuid);
                if (lockedPosition != null) {
                    Location to = event.getTo();
                    if (to != null && (to.getX() != lockedPosition.getX() || to.getY() != lockedPosition.getY() || to.getZ() != lockedPosition.getZ())) {
                        Location newLocation = new Location(to.getWorld(), lockedPosition.getX(), lockedPosition.getY(), lockedPosition.getZ(), to.getYaw(), to.getPitch());
                        event.setTo(newLocation);
                        sendActionBar(player, lockPositionActionBarMessage);
                    }
                }
            } else {
                Location from = event.getFrom();
                Location to = event.getTo();

                // Only a change in position counts, not rotation, and it ends AFK only once the
                // 1.5 s entry cooldown has passed.
                if (to != null && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
                    long cooldownEnd = afkCooldown.getOrDefault(uuid, 0L);
                    if (System.currentTimeMillis() >= cooldownEnd) {
                        setAFK(player, false);
                        removeInvulnerabilityHologram(player);
                    }
                }
            }
        }
        lastMoveTime.put(uuid, System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Stands are removed here because they would otherwise stay in the world. The scheduled
        // tasks need no cancelling, because once isAFK is removed they read false and stop on
        // their next run.
        Player player = event.getPlayer();
        removeHologram(player, "afk_hologram1");
        removeHologram(player, "afk_hologram2");
        removeInvulnerabilityHologram(player);

        if (barrierEnabled) {
            removeHologram(player, "afk_barrier");
        }

        UUID uuid = player.getUniqueId();
        // The invulnerable flag is saved with the player, so an AFK player loses it before leaving.
        if (isAFK.getOrDefault(uuid, false)) {
            player.setInvulnerable(false);
        }
        lastMoveTime.remove(uuid);
        isAFK.remove(uuid);
        afkStartTime.remove(uuid);
        lockedPositions.remove(uuid);
        // All per-player state is dropped on quit, so a rejoining player starts fresh, non-AFK and
        // vulnerable, with onPlayerJoin setting new values.
        afkCooldown.remove(uuid);
        immortalityMessageSent.remove(uuid);
    }

    /**
     * Ends AFK regardless of the entry cooldown or position locking.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
            setAFK(player, false);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
            setAFK(player, false);
        }
    }

    /**
     * Only clicking a block whose state is a Chest ends AFK. Clicks in the air have no clicked
     * block and are ignored, as are other block types.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getClickedBlock() != null && event.getClickedBlock().getState() instanceof Chest && isAFK.getOrDefault(player.getUniqueId(), false)) {
            setAFK(player, false);
        }
    }

    /**
     * Flips the current state; a player with no entry counts as not AFK and is put into AFK.
     */
    private void toggleAFK(Player player) {
        UUID uuid = player.getUniqueId();
        boolean currentlyAFK = isAFK.getOrDefault(uuid, false);
        setAFK(player, !currentlyAFK);
    }

    public boolean isPlayerAFK(Player player) {
        return isAFK.getOrDefault(player.getUniqueId(), false);
    }

    /**
     * Returns the value with colour codes already translated at load.
     */
    public String getTabPrefixValue() {
        return tabPrefixValue;
    }

    public String getImmortalityPlaceholderText() {
        return immortalityPlaceholderText;
    }

    /**
     * Each key falls back to its default when missing, and the time values are converted from
     * seconds to milliseconds.
     */
    private void loadConfigValues() {
        afkTimeout = getConfig().getLong("afk.timeout", 180) * 1000;
        barrierEnabled = getConfig().getBoolean("holograms.barrier", true);
        kickEnabled = getConfig().getBoolean("kick.enabled", true);
        kickTime = getConfig().getLong("kick.time", 600) * 1000;
        kickMessage = getConfig().getString("kick.message", "&7You were &ckicked &7for being AFK too long!");
        immortalityEnabled = getConfig().getBoolean("immortality.enabled", true);
        immortalityDelay = getConfig().getLong("immortality.delay", 300) * 1000;
        immortalityMessage = getConfig().getString("immortality.message", "&7You are now &dinvulnerable &7due to AFK mode!");
        chatAFKStartMessage = getConfig().getString("messages.afk.chat_afk_start", "&d%player% &7is now &c&lAFK&7.");
        chatAFKEndMessage = getConfig().getString("messages.afk.chat_afk_end", "&d%player% &7was AFK for &c&l%time% %unit%&7.");
        chatAFKVanishedEndMessage = getConfig().getString("messages.afk.chat_afk_vanished_end", "&7You were &c&lAFK &7for &c&l%time% &7%unit%.");
        hologramLine1 = getConfig().getString("messages.afk.hologram_line1", "&c&lAFK");
        hologramLine2 = getConfig().getString("messages.afk.hologram_line2", "&7since %time% %unit%");
        tabPrefixEnabled = getConfig().getBoolean("tab_prefix.enabled", true);
        tabPrefixValue = formatMessage(getConfig().getString("tab_prefix.value", " &c&lAFK"));
        immortalityPlaceholderText = getConfig().getString("immortality.status", "");
        // Example: with immortality.status left at its empty default, the hologram stays off even
        // when immortality.hologram is true.
        immortalityHologramEnabled = !immortalityPlaceholderText.isEmpty() && getConfig().getBoolean("immortality.hologram", true);

        lockPositionEnabled = getConfig().getBoolean("lock_position.enabled", true);
        lockPositionMessage = getConfig().getString("lock_position.message", "&7You cannot move while AFK.");
        lockPositionActionBarMessage = getConfig().getString("lock_position.action_bar_message", "&7You cannot move &c&lwhile AFK!");
        skipOneHologram = getConfig().getBoolean("holograms.skip_one_hologram", false);
        afkActionBarMessage = getConfig().getString("messages.afk.action_bar", "&7You are now &c&lAFK&7!");
        requirePermission= getConfig().getBoolean("afk.require_permission", false);
        noPermissionMessage = getConfig().getString("afk.no_permission_message", "&7You have no permission to go &cAFK&7.");
        vanishedAFKMessage = getConfig().getString("messages.afk.vanished_afk_message", "&7You are now &c&lAFK&7. Since you're vanished, no messages or holograms will be displayed.");
        autoAfkEnabled = getConfig().getBoolean("afk.auto_timeout_enabled", true);

        // The block name is upper-cased before lookup, so "glass" selects GLASS. An unknown name
        // logs a warning and falls back to BARRIER.
        String blockName = getConfig().getString("holograms.block", "BARRIER");
        try {
            barrierBlockType = Material.valueOf(blockName.toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid block type in config.yml for holograms.block. Using default BARRIER.");
            barrierBlockType = Material.BARRIER;
        }
    }
}
