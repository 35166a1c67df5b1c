// Stand-in for Paper's Chest: the state of a chest block.
package org.bukkit.block;

public class Chest extends BlockState {
}
