/*
 * Lists and equips a player's weapons by display name. tool decides which stacks count and name
 * gives plain display text; of and equip both scan the whole inventory except slots 36 to 39.
 */
package com.melriria.jjcchanting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class Weapons {

    private Weapons() {
    }

    private static boolean tool(ItemStack stack) {
        // Only single-stack, non-armor items count, and then only if renamed or from the
        // jujutsucraft namespace.
        if (stack.isEmpty() || stack.getMaxStackSize() > 1
                || stack.getItem() instanceof ArmorItem) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.getItem());
        return stack.hasCustomHoverName()
                || id != null && id.getNamespace().equals("jujutsucraft");
    }

    private static String name(ItemStack stack) {
        // Strips each section sign with the character after it, the formatting codes in display
        // names.
        return stack.getHoverName().getString().replaceAll("§.", "").trim();
    }

    public static List<String> of(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (i >= 36 && i < 40) continue;
            ItemStack stack = inventory.getItem(i);
            // Names that Phrases.norm reduces to nothing are skipped; duplicates collapse and the
            // list is sorted.
            if (tool(stack) && !Phrases.norm(name(stack)).isEmpty()) names.add(name(stack));
        }
        return names.stream().distinct().sorted().toList();
    }

    public static void equip(ServerPlayer player, String weapon) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (i >= 36 && i < 40) continue;
            ItemStack stack = inventory.getItem(i);
            if (!tool(stack) || !name(stack).equals(weapon)) continue;
            // The first match wins; if it is already held nothing changes.
            if (i == inventory.selected) return;
            if (i < 9) {
                inventory.selected = i;
                // The packet tells the client about the new hotbar selection.
                player.connection.send(new ClientboundSetCarriedItemPacket(i));
            } else {
                // Outside the hotbar, offhand slot 40 included, the weapon swaps places with the
                // held stack.
                ItemStack held = inventory.getItem(inventory.selected);
                inventory.setItem(inventory.selected, stack);
                inventory.setItem(i, held);
            }
            return;
        }
    }
}
