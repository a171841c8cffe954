// Stands in for Minecraft's Entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    public int tickCount;
    private final Level level = new Level();

    public Level level() {
        return level;
    }
}
