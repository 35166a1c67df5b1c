// Stand-in for Paper's Player: an offline-mode player whose messages are printed with their name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private String playerListName;
    private boolean invulnerable;
    private boolean op;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        playerListName = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean granted) {
        if (granted) {
            permissions.add(node);
        } else {
            permissions.remove(node);
        }
    }

    @Override
    public boolean hasPermission(String node) {
        // An op passes every node here, whereas in Bukkit an op still lacks nodes whose default is
        // false or that were set false.
        return op || permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public void sendActionBar(String message) {
        System.out.println("[" + name + "] action bar: " + message);
    }

    public void kickPlayer(String message) {
        // Prints the reason and runs a quit command instead of disconnecting the client as Bukkit
        // does.
        System.out.println("[" + name + "] kicked: " + message);
        Bukkit.getServer().run("quit " + name);
    }
}
