/*
 * Carries a player's eating or drinking progress across an interrupted use. At the start of each
 * updateUsingItem tick, keepEating$snapshot records the remaining countdown, a copy of the stack,
 * the hand and the tick count, but only for a consumable item that is partway through. When
 * startUsingItem next sets useItemRemaining to a fresh duration, keepEating$restore checks the
 * snapshot against the config and may swap in the saved countdown, then clears the snapshot either
 * way. completeUsingItem also clears it, so a finished item is never resumed.
 * keepEating$activeHand holds the hand from the latest startUsingItem and is the hand that the
 * snapshot saves.
 */
package dev.calrano.keepeating.mixin;

import dev.calrano.keepeating.KeepEating;
import dev.calrano.keepeating.KeepEatingConfig;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Saves and restores the countdown of an in-progress "use item" (eating / drinking) across an
 * interruption.
 *
 * <p>A snapshot is taken every tick in {@code updateUsingItem} while a consumable is being used. When
 * {@code startUsingItem} runs again, the elapsed time since the snapshot is compared against the grace window:
 * if it is within it, the counter is restored with the snapshot value.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityKeepEatingMixin {

    @Shadow
    protected ItemStack useItem;

    @Shadow
    protected int useItemRemaining;

    @Unique
    private InteractionHand keepEating$activeHand;

    @Unique
    private ItemStack keepEating$savedStack = ItemStack.EMPTY;

    @Unique
    private int keepEating$savedRemaining;

    @Unique
    private InteractionHand keepEating$savedHand;

    /**
     * Integer.MIN_VALUE marks that there is no snapshot; restore checks this before reading any
     * other saved field.
     */
    @Unique
    private int keepEating$savedAtTick = Integer.MIN_VALUE;

    /**
     * Injecting right after the PUTFIELD means useItemRemaining already holds the new full
     * duration, which the resume check compares against and which restore can overwrite.
     */
    @Inject(
            method = "startUsingItem",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/world/entity/LivingEntity;useItemRemaining:I",
                    opcode = Opcodes.PUTFIELD,
                    shift = At.Shift.AFTER
            )
    )
    private void keepEating$restore(InteractionHand hand, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Set before the player check so that each snapshot records the hand of the most recent
        // start.
        this.keepEating$activeHand = hand;

        if (!(self instanceof Player) || this.keepEating$savedAtTick == Integer.MIN_VALUE) {
            return;
        }

        KeepEatingConfig config = KeepEating.config();
        // Example: a snapshot at tick 1000 and a restart at tick 1015 with graceTicks 20 gives
        // elapsed 15, so eating resumes; a restart at tick 1025 gives elapsed 25 and starts fresh.
        // The elapsed >= 0 check rejects a tickCount that is behind the saved tick.
        int elapsed = self.tickCount - this.keepEating$savedAtTick;
        boolean resumable = elapsed >= 0
                && elapsed <= config.graceTicks()
                && keepEating$isConsumable(this.useItem)
                && (!config.requireSameHand() || hand == this.keepEating$savedHand)
                && (!config.requireSameItem() || ItemStack.isSameItemSameComponents(this.useItem, this.keepEating$savedStack))
                // Never "stretch" the consumption: only resume if the saved countdown is shorter than a fresh one.
                && this.keepEating$savedRemaining > 0
                && this.keepEating$savedRemaining < this.useItemRemaining;

        if (resumable) {
            if (config.debugLog()) {
                KeepEating.LOGGER.info(
                        "[{}] resuming {} at {}/{} ticks remaining",
                        self.level().isClientSide() ? "client" : "server",
                        this.useItem.getItem(),
                        this.keepEating$savedRemaining,
                        this.useItemRemaining
                );
            }
            // Overwriting the freshly set duration shortens this use to the saved remaining ticks.
            this.useItemRemaining = this.keepEating$savedRemaining;
        } else if (config.debugLog()) {
            KeepEating.LOGGER.info(
                    "[{}] fresh start for {} (elapsed={} saved={})",
                    self.level().isClientSide() ? "client" : "server",
                    this.useItem.getItem(),
                    elapsed,
                    this.keepEating$savedRemaining
            );
        }

        // Consume the snapshot: a second interruption on the next attempt must not use this one.
        this.keepEating$forget();
    }

    @Inject(method = "updateUsingItem", at = @At("HEAD"))
    private void keepEating$snapshot(ItemStack useItem, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player) || !keepEating$isConsumable(useItem)) {
            return;
        }

        int remaining = this.useItemRemaining;
        // Remaining time equal to or above the full duration means no progress has been made, and
        // 0 or less means the use has finished, so neither case is worth saving.
        if (remaining <= 0 || remaining >= useItem.getUseDuration(self)) {
            return;
        }

        // The stack is copied so that later changes to the live stack do not alter the saved one
        // used in the same-item comparison.
        this.keepEating$savedStack = useItem.copy();
        this.keepEating$savedRemaining = remaining;
        this.keepEating$savedHand = this.keepEating$activeHand;
        this.keepEating$savedAtTick = self.tickCount;
    }

    @Inject(method = "completeUsingItem", at = @At("HEAD"))
    private void keepEating$complete(CallbackInfo ci) {
        // Clearing at the head, before the item is consumed, means the next item from the same
        // stack starts with the full duration.
        this.keepEating$forget();
    }

    @Unique
    private boolean keepEating$isConsumable(ItemStack stack) {
        // Only stacks with the CONSUMABLE component qualify, so other held-use items are never
        // snapshotted or resumed.
        return !stack.isEmpty() && stack.has(DataComponents.CONSUMABLE);
    }

    @Unique
    private void keepEating$forget() {
        this.keepEating$savedStack = ItemStack.EMPTY;
        this.keepEating$savedRemaining = 0;
        this.keepEating$savedHand = null;
        this.keepEating$savedAtTick = Integer.MIN_VALUE;
    }
}
