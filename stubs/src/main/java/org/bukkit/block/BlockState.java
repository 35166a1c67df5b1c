// Stand-in for Paper's BlockState.
package org.bukkit.block;

public class BlockState {
}
