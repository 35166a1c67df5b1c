// Stand-in for Paper's Material: a few block types.
package org.bukkit;

/**
 * Four constants only, where Paper lists every block and item.
 */
public enum Material {
    BARRIER, CHEST, GLASS, STONE
}
