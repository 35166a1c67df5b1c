// Stand-in for the PlaceholderAPI plugin: its /papi parse command.
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only parse is handled; real PlaceholderAPI's /papi has many more subcommands.
        if (args.length < 3 || !args[0].equals("parse")) {
            return false;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getServer().getPlayer(args[1]), text));
        return true;
    }
}
