// Stand-in for Paper's World: the entities spawned in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Always an ArmorStand whatever type is asked; Paper spawns the requested type.
        T entity = type.cast(new ArmorStand(location));
        entities.add(entity);
        return entity;
    }
}
