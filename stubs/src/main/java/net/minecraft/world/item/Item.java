// Stands in for Minecraft's Item.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's Item, this stub is built from a name, use duration and consumable flag
 * instead of Item.Properties.
 */
public class Item {
    private final String name;
    final int useDuration;
    final boolean consumable;

    public Item(String name, int useDuration, boolean consumable) {
        this.name = name;
        this.useDuration = useDuration;
        this.consumable = consumable;
    }

    @Override
    public String toString() {
        return name;
    }
}
