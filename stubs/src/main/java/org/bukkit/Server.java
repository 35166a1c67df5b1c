// Stand-in for a Paper server: loads the plugins named on its command line, ticks 20 times a second and runs typed console lines.
package org.bukkit;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements BukkitScheduler {
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager;
    private boolean running = true;

    public Server(File folder) {
        pluginManager = new PluginManager(new File(folder, "plugins"));
        // Each new Server replaces the static one, so tests can start several in turn; Paper's
        // Bukkit.setServer throws once a server is set.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."));
        for (String plugin : args) {
            server.pluginManager.loadPlugin(new File(plugin));
        }
        server.pluginManager.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner scanner = new Scanner(System.in);
            while (scanner.hasNextLine()) {
                lines.add(scanner.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            String line = lines.poll();
            if (line == null) {
                server.tick();
                Thread.sleep(50);
            } else if (!line.isBlank()) {
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
        }
        System.exit(0);
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], new Location(world, 0, 64, 0, 0, 0));
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
            }
            case "run" -> {
                Command command = getPluginCommand(words[2]);
                if (command == null) {
                    System.out.println("Unknown command: " + words[2]);
                } else {
                    command.execute(words[1].equals("console") ? console : player, words[2], Arrays.copyOfRange(words, 3, words.length));
                }
            }
            case "move" -> {
                Location from = player.getLocation();
                boolean turns = words.length > 6;
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, new Location(world, Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), turns ? Float.parseFloat(words[5]) : from.getYaw(),
                        turns ? Float.parseFloat(words[6]) : from.getPitch()));
                pluginManager.callEvent(event);
                // Teleports to the event's destination with no cancellation check, where Paper
                // keeps the player at the from location when a listener cancels the move.
                player.teleport(event.getTo());
            }
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(player));
            case "place" -> pluginManager.callEvent(new BlockPlaceEvent(player));
            case "click" -> pluginManager.callEvent(new PlayerInteractEvent(player, new Block(Material.valueOf(words[2]))));
            case "op" -> player.setOp(true);
            case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "vanish" -> player.setMetadata("vanished", new FixedMetadataValue(null, true));
            case "info" -> {
                System.out.println(player.getName() + ": list name '" + player.getPlayerListName() + "', at " + player.getLocation()
                        + ", invulnerable " + player.isInvulnerable());
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof ArmorStand stand) {
                        System.out.println("  armor stand '" + stand.getCustomName() + "' at " + stand.getLocation()
                                + ", helmet " + stand.getEquipment().getHelmet());
                    }
                }
            }
            case "stop" -> {
                pluginManager.disablePlugins();
                tasks.clear();
                running = false;
            }
            default -> System.out.println("Unknown line: " + line);
        }
    }

    public void tick() {
        for (BukkitTask task : tasks) {
            if (task.tick()) {
                tasks.remove(task);
            }
        }
    }

    /**
     * Returns a copy, where Paper returns an unmodifiable view of the live player list.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            Command command = ((JavaPlugin) plugin).getCommand(name);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Starts a bare thread at once and returns a task that never joins the tick list, so stop
        // neither tracks nor cancels it; Paper runs async tasks on its own pool and cancels a
        // plugin's tasks when the plugin is disabled.
        new Thread(task).start();
        return new BukkitTask(task, 0, 0);
    }
}
