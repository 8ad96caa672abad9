/*
 * Responds to two player events. On logout it releases the player's chair and any slot machine
 * hold tied to the menu open at that moment. On pickup it moves slot coins into the player's
 * dollar boxes ahead of normal inventory pickup.
 */
package jp.peldabex.japanesepachislot;

import jp.peldabex.japanesepachislot.chair.ChairNetworking;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;
import jp.peldabex.japanesepachislot.menu.SlotMachineMaintenanceMenu;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "japanese_pachislot")
public final class SlotMachinePlayerEvents {
    private SlotMachinePlayerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ChairNetworking.leave(event.getEntity());
        if (event.getEntity().containerMenu instanceof SlotMachineMenu menu) {
            menu.releaseLock(event.getEntity());
        } else if (event.getEntity().containerMenu instanceof SlotMachineMaintenanceMenu maintenanceMenu
                && event.getEntity().level().getBlockEntity(maintenanceMenu.getMachinePos())
                instanceof SlotMachineBlockEntity machine) {
            // The maintenance menu carries only a position, so the machine is looked up again, and
            // nothing is released if the block there is no longer a slot machine.
            machine.releasePlayer(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onSlotCoinPickup(ItemEntityPickupEvent.Pre event) {
        ItemStack coins = event.getItemEntity().getItem();
        if (!coins.is(JapanesePachislotMod.SLOT_COIN.get()) || coins.isEmpty()) {
            return;
        }
        int stored = DollarBoxInventory.storeIntoBoxes(event.getPlayer(), coins.getCount());
        // Zero or less means nothing was boxed, so normal pickup runs unchanged.
        if (stored <= 0) {
            return;
        }
        coins.shrink(stored);
        // Once every coin is boxed, the entity is removed and pickup is denied. Otherwise, for
        // example with 64 coins and 40 stored, the 24 left go through normal pickup.
        if (coins.isEmpty()) {
            event.getItemEntity().discard();
            event.setCanPickup(TriState.FALSE);
        }
    }
}
