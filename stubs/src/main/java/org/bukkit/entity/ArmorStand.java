// Stand-in for Paper's ArmorStand: a name, display flags and equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

/**
 * Setters here only store values in fields, whereas in Bukkit they change the entity in the world.
 */
public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private String customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean marker;
    private boolean gravity = true;

    public ArmorStand(Location location) {
        super(location);
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }
}
