// Stands in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = hands[hand.ordinal()];
        if (!stack.isEmpty() && useItem.isEmpty()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    public void tick() {
        tickCount++;
        if (!useItem.isEmpty()) {
            updateUsingItem(useItem);
        }
    }

    protected void updateUsingItem(ItemStack stack) {
        if (--useItemRemaining == 0) {
            completeUsingItem();
        }
    }

    /**
     * Here this only stops the use, while Minecraft also finishes the item first, for example
     * eating it.
     */
    protected void completeUsingItem() {
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
}
