// Stands in for Minecraft's server: one player, driven by lines on standard input.
package net.minecraft.server;

import java.util.Map;
import java.util.Scanner;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Main {
    private static final Map<String, Item> ITEMS = Map.of(
            "bread", new Item("bread", 32, true),
            "dried_kelp", new Item("dried_kelp", 16, true),
            "shield", new Item("shield", 72000, false));

    /**
     * Unlike Minecraft's server main, this drives one player from standard input and prints the
     * tick, item and remaining use ticks after each accepted line, or a usage line instead.
     */
    public static void main(String[] args) {
        Player player = new Player();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "use" -> {
                        InteractionHand hand = InteractionHand.valueOf(words[1]);
                        Item item = ITEMS.get(words[2]);
                        if (item == null) {
                            throw new IllegalArgumentException(words[2]);
                        }
                        player.setItemInHand(hand, new ItemStack(item));
                        player.startUsingItem(hand);
                    }
                    case "stop" -> player.stopUsingItem();
                    case "tick" -> {
                        for (int n = Integer.parseInt(words[1]); n > 0; n--) {
                            player.tick();
                        }
                    }
                    default -> throw new IllegalArgumentException(words[0]);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("usage: use <MAIN_HAND|OFF_HAND> <bread|dried_kelp|shield> | stop | tick <n>");
                continue;
            }
            System.out.println("tick " + player.tickCount + ": " + player.getUseItem().getItem() + " " + player.getUseItemRemainingTicks());
        }
    }
}
