/*
 * Boots the mod in a Hall test world and checks what loading left behind: every public
 * DeferredRegister resolved into the built-in registries, one client config with a config screen,
 * two network payloads, key mappings and renderers, the mod's creative tab and its items in
 * vanilla tabs. Two further tests play through listeners on the game bus: logging out frees a seat
 * and the slot machine, coins picked up go into a held dollar box, and a data counter's flag is
 * taken down before the block can be broken.
 */
package jp.peldabex.japanesepachislot;

import static jp.peldabex.japanesepachislot.JapanesePachislotMod.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import jp.peldabex.japanesepachislot.chair.ChairSeatEntity;
import jp.peldabex.japanesepachislot.client.PachislotKeyMappings;
import jp.peldabex.japanesepachislot.client.SlotMachineScreen;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** The mod as the stand-in loader starts it: registers, creative tabs, config and every event listener. */
class ModLoadingTest {
    /**
     * Walks every public static field of the mod class and, for each DeferredRegister found,
     * checks that all its holders are bound to the very object the matching built-in registry
     * stores under the holder's id.
     */
    @Test
    void theLoaderResolvesEveryRegisterAndReachesEverySetupListener() throws ReflectiveOperationException {
        // Building the Hall is what brings the mod up; every registry and loader check below reads
        // state left by that construction.
        Hall hall = new Hall();
        int registers = 0;
        // getFields returns only public fields, so a register kept in a private field would be
        // neither checked nor counted toward the eight below.
        for (Field field : JapanesePachislotMod.class.getFields()) {
            // Fields that are not registers are skipped before counting, so the count reflects
            // only DeferredRegister values.
            if (!(field.get(null) instanceof DeferredRegister<?> register)) continue;
            registers++;
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // The message supplier is evaluated only when the assertion fails, so the holder's
                // text is built just for a failing entry.
                assertTrue(holder.isBound(), holder::toString);
                // The registry is looked up by the register's own key, so this also catches a
                // holder that is bound but sits in a different registry.
                assertSame(holder.get(), BuiltInRegistries.REGISTRY.get(register.getRegistryKey().location()).get(holder.getId()));
            }
        }
        // Adding or removing a public register changes this count.
        assertEquals(8, registers);

        // orElseThrow fails the test outright if the mod id is absent from the mod list.
        ModContainer mod = ModList.get().getModContainerById(MOD_ID).orElseThrow();
        ModConfig config = mod.getConfigs().getFirst();
        // Comparing two-element lists checks the type and the spec in one assertion and shows both
        // values on failure.
        assertEquals(List.of(ModConfig.Type.CLIENT, PachislotClientConfig.SPEC), List.of(config.getType(), config.getSpec()));
        // Exactly one config, so the getFirst above is the only config there is.
        assertEquals(1, mod.getConfigs().size());
        assertTrue(mod.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // containsAll allows other payloads to be registered too; only these two are required.
        assertTrue(PayloadRegistrar.registered().keySet().containsAll(Set.of(
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "leave_chair"),
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "recover_triangle_flag"))));
        assertTrue(ModLoader.getKeyMappings().containsAll(List.of(PachislotKeyMappings.all())));
        // Set equality: entity renderers exist for exactly these two entity types and no others.
        assertEquals(Set.of(CHAIR_SEAT.get(), ENTRANCE_SIGN_ENTITY.get()), ModLoader.getRenderers().getEntityRenderers().keySet());
        assertTrue(ModLoader.getRenderers().getBlockEntityRenderers().containsKey(SLOT_MACHINE_BLOCK_ENTITY.get()));

        CommandSourceStack console = hall.server.createCommandSourceStack();
        hall.server.getCommands().performPrefixedCommand(console, "pachislot_machine list");
        // The source records replies in its successes and failures lists; the list command must
        // give one success and no failure.
        assertEquals(List.of(1, 0), List.of(console.successes.size(), console.failures.size()));
    }

    @Test
    void theCreativeTabsListTheModItems() {
        // The Hall is built only for its side effects; the tabs are read from the registries
        // afterwards.
        new Hall();
        List<Item> tab = PACHISLOT_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertSame(SLOT_MACHINE_ITEM.get(), tab.getFirst());
        // Same set of items plus the size check on the next line means every registered item
        // appears in the tab, and none appears twice.
        assertEquals(Set.copyOf(ITEMS.getEntries().stream().map(DeferredHolder::get).toList()), Set.copyOf(tab));
        assertEquals(ITEMS.getEntries().size(), tab.size());
        // A display name equal to the raw key would mean the tab title has no translation.
        assertNotEquals("itemGroup." + MOD_ID, PACHISLOT_TAB.get().getDisplayName().getString());

        // List equality fixes both membership and order of the mod's items inside the vanilla
        // Functional Blocks tab.
        assertEquals(List.of(SLOT_MACHINE_ITEM.get(), MEDAL_EXCHANGE_MACHINE_ITEM.get(), PRIZE_EXCHANGE_MACHINE_ITEM.get(),
                DATA_COUNTER_ITEM.get(), DATA_COUNTER_BLANK_ITEM.get(), PACHINKO_CHAIR_ITEM.get(), PACHINKO_CHAIR_RED_ITEM.get(),
                NEW_MACHINE_FLAG_ITEM.get(), NEW_MACHINE_FLAG_DELUXE_ITEM.get(), TRIANGLE_FLAG_NEW.get(),
                TRIANGLE_FLAG_RECOMMENDED.get()), modItemsIn(CreativeModeTabs.FUNCTIONAL_BLOCKS));
        assertEquals(List.of(SLOT_COIN.get(), DOLLAR_BOX.get()), modItemsIn(CreativeModeTabs.INGREDIENTS));
        assertEquals(List.of(MAINTENANCE_KEY.get(), COUNTER_REMOTE.get()), modItemsIn(CreativeModeTabs.TOOLS_AND_UTILITIES));
        assertEquals(List.of(), modItemsIn(CreativeModeTabs.BUILDING_BLOCKS));
    }

    /**
     * Keeps the vanilla tab's own order and drops every item whose registry namespace is not
     * MOD_ID, so vanilla entries never affect the comparison.
     */
    private static List<Item> modItemsIn(ResourceKey<CreativeModeTab> key) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(key.location()).getDisplayItems().stream().map(ItemStack::getItem)
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(MOD_ID)).toList();
    }

    /** Q2: logging out leaves the chair and gives the slot machine back. */
    @Test
    void loggingOutLeavesTheChairAndFreesTheMachine() {
        Hall hall = new Hall();
        BlockPos machine = new BlockPos(0, 0, 0);
        BlockPos chair = new BlockPos(0, 0, 2);
        // The machine and chair are placed two blocks apart along z.
        hall.place(hall.player, SLOT_MACHINE_ITEM.get(), machine);
        hall.place(hall.player, PACHINKO_CHAIR_ITEM.get(), chair);
        // Using the chair seats the player on a ChairSeatEntity, which is kept to check its
        // removal later.
        hall.use(hall.player, chair);
        ChairSeatEntity seat = assertInstanceOf(ChairSeatEntity.class, hall.player.getVehicle());
        // Opening the machine while seated gives both the server menu and the client screen.
        hall.use(hall.player, machine);
        assertInstanceOf(SlotMachineMenu.class, hall.player.containerMenu);
        assertInstanceOf(SlotMachineScreen.class, Hall.client().screen);

        var other = hall.join("Other", false);
        // While the first player holds the machine, the second player's use does not open its
        // menu.
        hall.use(other, machine);
        assertFalse(other.containerMenu instanceof SlotMachineMenu);
        // Removing the player from the player list is the logout: the seat must be removed and the
        // machine released for the other player.
        hall.server.getPlayerList().remove(hall.player);
        assertTrue(seat.isRemoved());
        hall.use(other, machine);
        assertInstanceOf(SlotMachineMenu.class, other.containerMenu);
    }

    /** The game-bus listeners that play reaches: coin pickup, left-clicking a flag, the client tick. */
    @Test
    void theGameBusListenersAreReachedInPlay() {
        Hall hall = new Hall();
        // The dollar box is held in hand, so the pickup below can route coins into it.
        ItemStack box = hall.hold(hall.player, DOLLAR_BOX.get(), 1);
        // Five coins are dropped as an item entity close to the player, to be picked up on the
        // next tick.
        ItemEntity coins = new ItemEntity(hall.level, 0.5, 0, 3.5, new ItemStack(SLOT_COIN.get(), 5));
        hall.level.addFreshEntity(coins);
        hall.ticks(1);
        assertTrue(coins.isRemoved());
        // After one tick the coin entity is gone and the box's medal count is 5, so the coins went
        // into the box.
        assertEquals(5, DollarBoxItem.getMedalCount(box));

        BlockPos counter = new BlockPos(0, 0, 1);
        // Flag value 1 marks a flag on the counter; 3 is the usual block-update flag pair (notify
        // neighbours and send to clients).
        hall.level.setBlock(counter, DATA_COUNTER.get().defaultBlockState().setValue(DataCounterBlock.FLAG, 1), 3);
        // The first left-click takes the flag down: FLAG returns to 0 and a TRIANGLE_FLAG_NEW item
        // lands in the inventory.
        hall.breakBlock(hall.player, counter);
        assertEquals(0, hall.level.getBlockState(counter).getValue(DataCounterBlock.FLAG));
        assertTrue(hall.player.getInventory().items.stream().anyMatch(stack -> stack.is(TRIANGLE_FLAG_NEW.get())));
        hall.breakBlock(hall.player, counter);
        assertSame(DATA_COUNTER.get(), hall.level.getBlockState(counter).getBlock(), "held until the attack key is let go");
        // One tick lets the client tick listener see the attack key released, so the next
        // left-click breaks the counter itself.
        hall.ticks(1);
        hall.breakBlock(hall.player, counter);
        assertNotSame(DATA_COUNTER.get(), hall.level.getBlockState(counter).getBlock());
    }
}
