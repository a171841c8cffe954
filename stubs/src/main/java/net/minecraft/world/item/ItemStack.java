// Stands in for Minecraft's ItemStack.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item("air", 0, false));

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == EMPTY.item;
    }

    public Item getItem() {
        return item;
    }

    public boolean has(DataComponentType type) {
        return type == DataComponents.CONSUMABLE && item.consumable;
    }

    public int getUseDuration(LivingEntity entity) {
        return item.useDuration;
    }

    public ItemStack copy() {
        return new ItemStack(item);
    }

    /**
     * Compares only the item, while Minecraft also compares the stacks' data components.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }
}
