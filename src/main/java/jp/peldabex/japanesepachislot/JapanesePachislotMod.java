/*
 * Declares the mod's blocks, items, entity types, block entity types, menu types, a data
 * component, sound events and a creative tab as deferred holders, and attaches their registers to
 * the mod event bus when the mod is constructed. Each static field is created while the class
 * initializes, but the supplier behind it runs only later, when its registry is filled. That delay
 * is what lets an item supplier call .get() on its block, or a block entity type list blocks
 * declared further down. Menu types use the NeoForge factory, so the side opening a menu can send
 * extra data. The constructor also registers a client config and a listener that adds some items
 * to vanilla creative tabs, while the mod's own tab lists every entry of ITEMS.
 */
package jp.peldabex.japanesepachislot;

import com.mojang.serialization.Codec;

import jp.peldabex.japanesepachislot.brochure.BrochureMenu;
import jp.peldabex.japanesepachislot.chair.ChairSeatEntity;
import jp.peldabex.japanesepachislot.chair.PachinkoChairBlock;
import jp.peldabex.japanesepachislot.chair.SeatedSteveChairBlock;
import jp.peldabex.japanesepachislot.decoration.AutomaticDoorBlock;
import jp.peldabex.japanesepachislot.decoration.AutomaticDoorBlockEntity;
import jp.peldabex.japanesepachislot.decoration.BuybackCounterBlock;
import jp.peldabex.japanesepachislot.decoration.CashRegisterBlock;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlockEntity;
import jp.peldabex.japanesepachislot.decoration.EntranceSignEntity;
import jp.peldabex.japanesepachislot.decoration.FluorescentLightBlock;
import jp.peldabex.japanesepachislot.decoration.NarrowAutomaticDoorBlock;
import jp.peldabex.japanesepachislot.decoration.NeonLetterBlock;
import jp.peldabex.japanesepachislot.decoration.NewMachineFlagBlock;
import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxBlock;
import jp.peldabex.japanesepachislot.decoration.PlacedDollarBoxEntity;
import jp.peldabex.japanesepachislot.decoration.PrizeSignBlock;
import jp.peldabex.japanesepachislot.decoration.PrizeSignBlockEntity;
import jp.peldabex.japanesepachislot.decoration.RainbowSpeakerBlock;
import jp.peldabex.japanesepachislot.decoration.RainbowSpeakerBlockEntity;
import jp.peldabex.japanesepachislot.decoration.TallAutomaticDoorBlock;
import jp.peldabex.japanesepachislot.decoration.TallNarrowAutomaticDoorBlock;
import jp.peldabex.japanesepachislot.decoration.VisitorFlagBlock;
import jp.peldabex.japanesepachislot.decoration.VisitorFlagEntity;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeAdminMenu;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlock;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlockEntity;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeMenu;
import jp.peldabex.japanesepachislot.item.CounterRemoteItem;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import jp.peldabex.japanesepachislot.item.EntranceSignItem;
import jp.peldabex.japanesepachislot.item.MaintenanceKeyItem;
import jp.peldabex.japanesepachislot.item.SpecialPrizeItem;
import jp.peldabex.japanesepachislot.item.TooltipBlockItem;
import jp.peldabex.japanesepachislot.item.TriangleFlagItem;
import jp.peldabex.japanesepachislot.menu.SlotMachineMaintenanceMenu;
import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;
import jp.peldabex.japanesepachislot.prize.PrizeBuffetBlock;
import jp.peldabex.japanesepachislot.prize.PrizeBuffetUpperBlock;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerBlock;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerBlockEntity;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerMenu;
import jp.peldabex.japanesepachislot.prize.PrizeClerkBlock;
import jp.peldabex.japanesepachislot.prize.PrizeClerkMenu;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeAdminMenu;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeBlock;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeBlockEntity;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeMenu;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * This string is the same value as MOD_ID, and every register and sound location below uses MOD_ID
 * as its namespace, so the two have to be changed together.
 */
@Mod("japanese_pachislot")
public final class JapanesePachislotMod {
    /**
     * Used as the namespace of every DeferredRegister here and of each sound ResourceLocation, so
     * an entry named "slot_machine" ends up as japanese_pachislot:slot_machine.
     */
    public static final String MOD_ID = "japanese_pachislot";

    /**
     * Holders from this register are empty until the block registry is filled; only then does each
     * supplier below run, once, so no block object exists during class initialization.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    /**
     * Holds both entity types of this class, the chair seat and the entrance sign; the entrance
     * sign type further down sets updateInterval to Integer.MAX_VALUE, so after spawning, its
     * position is effectively never re-sent to clients.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    /**
     * The seat is a 0.1 by 0.1 box tracked by clients within 8 chunks and synced every tick;
     * noSave keeps it out of saved chunk data and noSummon keeps the summon command from creating
     * it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChairSeatEntity>> CHAIR_SEAT = ENTITIES.register("chair_seat", () ->
            EntityType.Builder.of(ChairSeatEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f).clientTrackingRange(8)
                    .updateInterval(1).noSave().noSummon()
                    .build("chair_seat"));
    /**
     * Besides registration, getEntries() on this register is what the mod's creative tab walks, so
     * any item registered here shows up in that tab.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    /**
     * Holds DOLLAR_BOX_MEDALS, an Integer per stack: it is saved through Codec.intRange(0,
     * DollarBoxItem.CAPACITY), so a stored value outside that range fails to decode, and it is
     * synced to clients as a VAR_INT.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    /**
     * Each block entity type below is built with build(null), which gives it no data fixer type,
     * and is valid only on the blocks passed to its Builder.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    /**
     * Menu types created with IMenuTypeExtension.create, whose client-side constructors receive a
     * buffer of extra data from the opening side.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    /**
     * Every sound in this class is made with createVariableRangeEvent, so how far it can be heard
     * follows the volume it is played at.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);

    // Pachinko chair
    public static final DeferredBlock<Block> PACHINKO_CHAIR = BLOCKS.register("pachinko_chair", () ->
            new PachinkoChairBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * The chair block copies iron block properties, then strength(2.0f) overrides hardness and
     * blast resistance, noOcclusion keeps neighbouring faces rendered, and PushReaction.BLOCK
     * stops pistons moving it. PACHINKO_CHAIR.get() here only works because the block registry is
     * filled before items are created.
     */
    public static final DeferredItem<Item> PACHINKO_CHAIR_ITEM = ITEMS.register("pachinko_chair", () ->
            new BlockItem(PACHINKO_CHAIR.get(), new Item.Properties()));
    /**
     * Same properties as the plain chair; only the registry name differs.
     */
    public static final DeferredBlock<Block> PACHINKO_CHAIR_RED = BLOCKS.register("pachinko_chair_red", () ->
            new PachinkoChairBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Plain BlockItem for the red chair, with default item properties.
     */
    public static final DeferredItem<Item> PACHINKO_CHAIR_RED_ITEM = ITEMS.register("pachinko_chair_red", () ->
            new BlockItem(PACHINKO_CHAIR_RED.get(), new Item.Properties()));
    /**
     * SeatedSteveChairBlock is given exactly the same properties as the two PachinkoChairBlock
     * chairs, so only the block class and name set these two variants apart.
     */
    public static final DeferredBlock<Block> PACHINKO_CHAIR_STEVE = BLOCKS.register("pachinko_chair_steve", () ->
            new SeatedSteveChairBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * BlockItem for the plain Steve chair variant.
     */
    public static final DeferredItem<Item> PACHINKO_CHAIR_STEVE_ITEM = ITEMS.register("pachinko_chair_steve", () ->
            new BlockItem(PACHINKO_CHAIR_STEVE.get(), new Item.Properties()));
    public static final DeferredBlock<Block> PACHINKO_CHAIR_RED_STEVE = BLOCKS.register("pachinko_chair_red_steve", () ->
            new SeatedSteveChairBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Last of the four chair items, all plain BlockItems with default properties.
     */
    public static final DeferredItem<Item> PACHINKO_CHAIR_RED_STEVE_ITEM = ITEMS.register("pachinko_chair_red_steve", () ->
            new BlockItem(PACHINKO_CHAIR_RED_STEVE.get(), new Item.Properties()));

    // Fluorescent light
    public static final DeferredBlock<Block> FLUORESCENT_LIGHT = BLOCKS.register("fluorescent_light", () ->
            new FluorescentLightBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(1.5f).noOcclusion().lightLevel(state -> 15)));
    /**
     * The light function ignores its state argument and returns 15, so every state of the
     * fluorescent light gives the maximum block light.
     */
    public static final DeferredItem<Item> FLUORESCENT_LIGHT_ITEM = ITEMS.register("fluorescent_light", () ->
            new BlockItem(FLUORESCENT_LIGHT.get(), new Item.Properties()));

    // Grand Opening flag
    public static final DeferredBlock<Block> GRAND_OPENING_FLAG = BLOCKS.register("grand_opening_flag", () ->
            new NewMachineFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * The grand opening flag block uses NewMachineFlagBlock, as do the anniversary, new machine
     * and deluxe flags; all four copy white wool with strength 0.5 and block pistons, so their
     * names are the only difference set here.
     */
    public static final DeferredItem<Item> GRAND_OPENING_FLAG_ITEM = ITEMS.register("grand_opening_flag", () ->
            new BlockItem(GRAND_OPENING_FLAG.get(), new Item.Properties()));

    // Anniversary flag
    public static final DeferredBlock<Block> ANNIVERSARY_FLAG = BLOCKS.register("anniversary_flag", () ->
            new NewMachineFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the anniversary flag, which shares its class and properties with the other three
     * flag blocks.
     */
    public static final DeferredItem<Item> ANNIVERSARY_FLAG_ITEM = ITEMS.register("anniversary_flag", () ->
            new BlockItem(ANNIVERSARY_FLAG.get(), new Item.Properties()));

    // Rainbow Speaker
    public static final DeferredBlock<Block> RAINBOW_SPEAKER = BLOCKS.register("rainbow_speaker", () ->
            new RainbowSpeakerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion()));
    /**
     * The rainbow speaker copies iron block properties with strength 2.0 and noOcclusion, and
     * unlike most blocks here keeps iron's piston behaviour.
     */
    public static final DeferredItem<Item> RAINBOW_SPEAKER_ITEM = ITEMS.register("rainbow_speaker", () ->
            new BlockItem(RAINBOW_SPEAKER.get(), new Item.Properties()));
    /**
     * Valid only on RAINBOW_SPEAKER; placing this block entity on any other block would be
     * rejected by the type check.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RainbowSpeakerBlockEntity>> RAINBOW_SPEAKER_ENTITY =
            BLOCK_ENTITIES.register("rainbow_speaker", () -> BlockEntityType.Builder.of(RainbowSpeakerBlockEntity::new, RAINBOW_SPEAKER.get()).build(null));
    /**
     * The location path repeats the registry name, as with every sound in this class.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SPEAKER_BGM_SOUND =
            SOUNDS.register("speaker_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "speaker_bgm")));

    // Placed dollar box
    public static final DeferredBlock<Block> PLACED_DOLLAR_BOX = BLOCKS.register("placed_dollar_box", () ->
            new PlacedDollarBoxBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.RED_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * The placed dollar box gets a block and block entity here but no BlockItem, so it is not
     * among the ITEMS entries the mod's creative tab loops over.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlacedDollarBoxEntity>> PLACED_DOLLAR_BOX_ENTITY =
            BLOCK_ENTITIES.register("placed_dollar_box", () -> BlockEntityType.Builder.of(PlacedDollarBoxEntity::new, PLACED_DOLLAR_BOX.get()).build(null));

    // Visitor flag
    public static final DeferredBlock<Block> VISITOR_FLAG = BLOCKS.register("visitor_flag", () ->
            new VisitorFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the visitor flag, a wool-copied block with strength 0.5 that blocks pistons.
     */
    public static final DeferredItem<Item> VISITOR_FLAG_ITEM = ITEMS.register("visitor_flag", () ->
            new BlockItem(VISITOR_FLAG.get(), new Item.Properties()));
    /**
     * Bound to VISITOR_FLAG alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VisitorFlagEntity>> VISITOR_FLAG_ENTITY =
            BLOCK_ENTITIES.register("visitor_flag", () -> BlockEntityType.Builder.of(VisitorFlagEntity::new, VISITOR_FLAG.get()).build(null));

    // New machine flag
    public static final DeferredBlock<Block> NEW_MACHINE_FLAG = BLOCKS.register("new_machine_flag", () ->
            new NewMachineFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * New machine flag item; its block shares NewMachineFlagBlock with the opening, anniversary
     * and deluxe flags.
     */
    public static final DeferredItem<Item> NEW_MACHINE_FLAG_ITEM = ITEMS.register("new_machine_flag", () ->
            new BlockItem(NEW_MACHINE_FLAG.get(), new Item.Properties()));

    // New machine flag (deluxe)
    public static final DeferredBlock<Block> NEW_MACHINE_FLAG_DELUXE = BLOCKS.register("new_machine_flag_deluxe", () ->
            new NewMachineFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).strength(0.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the deluxe new machine flag.
     */
    public static final DeferredItem<Item> NEW_MACHINE_FLAG_DELUXE_ITEM = ITEMS.register("new_machine_flag_deluxe", () ->
            new BlockItem(NEW_MACHINE_FLAG_DELUXE.get(), new Item.Properties()));

    // Automatic door
    public static final DeferredBlock<Block> AUTOMATIC_DOOR = BLOCKS.register("automatic_door", () ->
            new AutomaticDoorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(1.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * All four door blocks copy glass with strength 1.5, noOcclusion and PushReaction.BLOCK; the
     * standard door uses AutomaticDoorBlock and the others their own classes.
     */
    public static final DeferredItem<Item> AUTOMATIC_DOOR_ITEM = ITEMS.register("automatic_door", () ->
            new BlockItem(AUTOMATIC_DOOR.get(), new Item.Properties()));
    /**
     * Tall door block, handled by TallAutomaticDoorBlock.
     */
    public static final DeferredBlock<Block> AUTOMATIC_DOOR_TALL = BLOCKS.register("automatic_door_tall", () ->
            new TallAutomaticDoorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(1.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the tall door.
     */
    public static final DeferredItem<Item> AUTOMATIC_DOOR_TALL_ITEM = ITEMS.register("automatic_door_tall", () ->
            new BlockItem(AUTOMATIC_DOOR_TALL.get(), new Item.Properties()));
    /**
     * Narrow door block, handled by NarrowAutomaticDoorBlock.
     */
    public static final DeferredBlock<Block> AUTOMATIC_DOOR_NARROW = BLOCKS.register("automatic_door_narrow", () ->
            new NarrowAutomaticDoorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(1.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the narrow door.
     */
    public static final DeferredItem<Item> AUTOMATIC_DOOR_NARROW_ITEM = ITEMS.register("automatic_door_narrow", () ->
            new BlockItem(AUTOMATIC_DOOR_NARROW.get(), new Item.Properties()));
    /**
     * Door combining both the tall and narrow variants, handled by TallNarrowAutomaticDoorBlock.
     */
    public static final DeferredBlock<Block> AUTOMATIC_DOOR_NARROW_TALL = BLOCKS.register("automatic_door_narrow_tall", () ->
            new TallNarrowAutomaticDoorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).strength(1.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Item for the tall narrow door.
     */
    public static final DeferredItem<Item> AUTOMATIC_DOOR_NARROW_TALL_ITEM = ITEMS.register("automatic_door_narrow_tall", () ->
            new BlockItem(AUTOMATIC_DOOR_NARROW_TALL.get(), new Item.Properties()));
    /**
     * One block entity type is shared by all four door blocks, so a new door variant must be added
     * to this list or its block entity would be invalid on it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutomaticDoorBlockEntity>> AUTOMATIC_DOOR_ENTITY =
            BLOCK_ENTITIES.register("automatic_door", () -> BlockEntityType.Builder.of(AutomaticDoorBlockEntity::new, AUTOMATIC_DOOR.get(), AUTOMATIC_DOOR_TALL.get(), AUTOMATIC_DOOR_NARROW.get(), AUTOMATIC_DOOR_NARROW_TALL.get()).build(null));

    // Data Counter
    public static final DeferredBlock<Block> DATA_COUNTER = BLOCKS.register("data_counter", () ->
            new DataCounterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion().lightLevel(state -> 14)));
    // DATA_COUNTER_BLANK is declared further down, so it is referenced through the class name
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataCounterBlockEntity>> DATA_COUNTER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("data_counter", () -> BlockEntityType.Builder.of(DataCounterBlockEntity::new, DATA_COUNTER.get(), JapanesePachislotMod.DATA_COUNTER_BLANK.get()).build(null));
    /**
     * TooltipBlockItem is given a translation key; the lit data counter block copies iron with
     * light level 14, while the blank variant below copies gray concrete and sets no light level.
     */
    public static final DeferredItem<Item> DATA_COUNTER_ITEM = ITEMS.register("data_counter", () ->
            new TooltipBlockItem(DATA_COUNTER.get(), new Item.Properties(), "tooltip.japanese_pachislot.data_counter"));
    /**
     * Uses the same DataCounterBlock class as the lit counter and shares its block entity type.
     */
    public static final DeferredBlock<Block> DATA_COUNTER_BLANK = BLOCKS.register("data_counter_blank", () ->
            new DataCounterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GRAY_CONCRETE).strength(2.0f).noOcclusion()));
    /**
     * The blank counter's item is a plain BlockItem with no tooltip key.
     */
    public static final DeferredItem<Item> DATA_COUNTER_BLANK_ITEM = ITEMS.register("data_counter_blank", () ->
            new BlockItem(DATA_COUNTER_BLANK.get(), new Item.Properties()));

    // Medal Exchange Machine
    public static final DeferredBlock<Block> MEDAL_EXCHANGE_MACHINE = BLOCKS.register("medal_exchange_machine", () ->
            new MedalExchangeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(3.5f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * Bound to the medal exchange machine only; the machine block copies iron with strength 3.5,
     * noOcclusion and blocks pistons.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MedalExchangeBlockEntity>> MEDAL_EXCHANGE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("medal_exchange_machine", () -> BlockEntityType.Builder.of(MedalExchangeBlockEntity::new, MEDAL_EXCHANGE_MACHINE.get()).build(null));
    /**
     * Item with a tooltip translation key, like the slot machine, prize buyer and prize clerk
     * items.
     */
    public static final DeferredItem<Item> MEDAL_EXCHANGE_MACHINE_ITEM = ITEMS.register("medal_exchange_machine", () ->
            new TooltipBlockItem(MEDAL_EXCHANGE_MACHINE.get(), new Item.Properties(), "tooltip.japanese_pachislot.medal_exchange_machine"));

    // Prize Exchange Machine
    public static final DeferredBlock<Block> PRIZE_EXCHANGE_MACHINE = BLOCKS.register("prize_exchange_machine", () ->
            new PrizeExchangeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(3.5f)));

    // Prize Buffet
    public static final DeferredBlock<Block> PRIZE_BUFFET = BLOCKS.register("prize_buffet", () ->
            new PrizeBuffetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f).noOcclusion()));

    // Prize Buffet Upper
    public static final DeferredBlock<Block> PRIZE_BUFFET_UPPER = BLOCKS.register("prize_buffet_upper", () ->
            new PrizeBuffetUpperBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f).noOcclusion()));
    /**
     * The upper buffet block copies oak planks with strength 2.0 and noOcclusion, like the lower
     * buffet.
     */
    public static final DeferredItem<Item> PRIZE_BUFFET_UPPER_ITEM = ITEMS.register("prize_buffet_upper", () ->
            new BlockItem(PRIZE_BUFFET_UPPER.get(), new Item.Properties()));

    /**
     * Declared after the upper buffet item, so in the mod tab's loop the upper buffet is listed
     * before the lower one.
     */
    public static final DeferredItem<Item> PRIZE_BUFFET_ITEM = ITEMS.register("prize_buffet", () ->
            new BlockItem(PRIZE_BUFFET.get(), new Item.Properties()));

    /**
     * Three blocks share this type: the prize exchange machine, the buffet and the buffet upper.
     * It is declared after all three block fields, so they can be named directly here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrizeExchangeBlockEntity>> PRIZE_EXCHANGE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("prize_exchange_machine", () -> BlockEntityType.Builder.of(PrizeExchangeBlockEntity::new, PRIZE_EXCHANGE_MACHINE.get(), PRIZE_BUFFET.get(), PRIZE_BUFFET_UPPER.get()).build(null));
    /**
     * The prize exchange machine copies iron with strength 3.5 but, unlike the medal machine, sets
     * no noOcclusion and no piston rule.
     */
    public static final DeferredItem<Item> PRIZE_EXCHANGE_MACHINE_ITEM = ITEMS.register("prize_exchange_machine", () ->
            new BlockItem(PRIZE_EXCHANGE_MACHINE.get(), new Item.Properties()));

    // Slot Machine
    public static final DeferredBlock<Block> SLOT_MACHINE = BLOCKS.register("slot_machine", () ->
            new SlotMachineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(3.5f).noOcclusion().lightLevel(state -> 14).pushReaction(PushReaction.BLOCK)));
    /**
     * Bound to the slot machine block, which copies iron with strength 3.5, gives light level 14
     * and blocks pistons.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SlotMachineBlockEntity>> SLOT_MACHINE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("slot_machine", () -> BlockEntityType.Builder.of(SlotMachineBlockEntity::new, SLOT_MACHINE.get()).build(null));
    /**
     * This item is also the mod tab's icon and is listed first in it.
     */
    public static final DeferredItem<Item> SLOT_MACHINE_ITEM = ITEMS.register("slot_machine", () ->
            new TooltipBlockItem(SLOT_MACHINE.get(), new Item.Properties(), "tooltip.japanese_pachislot.slot_machine"));

    // Data Components
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DOLLAR_BOX_MEDALS =
            DATA_COMPONENTS.registerComponentType("dollar_box_medals", builder -> builder
                    .persistent(Codec.intRange(0, DollarBoxItem.CAPACITY))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    // Entrance Sign Entity
    public static final DeferredHolder<EntityType<?>, EntityType<EntranceSignEntity>> ENTRANCE_SIGN_ENTITY =
            ENTITIES.register("entrance_sign", () ->
                    EntityType.Builder.of(EntranceSignEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f).clientTrackingRange(10)
                            .updateInterval(Integer.MAX_VALUE)
                            .build("japanese_pachislot:entrance_sign"));

    // Entrance Sign item variants (texture selection + physical size)
    public static final DeferredItem<Item> ENTRANCE_SIGN_EN_3X2 = ITEMS.register("entrance_sign_en_3x2", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_en_3x2", 3, 2));
    /**
     * The two numbers follow the size in the id, width first: this 3x1 sign passes 3 then 1, and
     * the texture name repeats the id without its "sign_" part.
     */
    public static final DeferredItem<Item> ENTRANCE_SIGN_EN_3X1 = ITEMS.register("entrance_sign_en_3x1", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_en_3x1", 3, 1));
    /**
     * 2 by 1 variant of the "en" sign set.
     */
    public static final DeferredItem<Item> ENTRANCE_SIGN_EN_2X1 = ITEMS.register("entrance_sign_en_2x1", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_en_2x1", 2, 1));
    /**
     * The three signs without "en" repeat the same 3x2, 3x1 and 2x1 sizes with their own texture
     * names.
     */
    public static final DeferredItem<Item> ENTRANCE_SIGN_3X2 = ITEMS.register("entrance_sign_3x2", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_3x2", 3, 2));
    /**
     * 3 by 1 variant of the set without "en".
     */
    public static final DeferredItem<Item> ENTRANCE_SIGN_3X1 = ITEMS.register("entrance_sign_3x1", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_3x1", 3, 1));
    /**
     * 2 by 1 variant, the last of the six sign items.
     */
    public static final DeferredItem<Item> ENTRANCE_SIGN_2X1 = ITEMS.register("entrance_sign_2x1", () ->
            new EntranceSignItem(new Item.Properties(), "entrance_2x1", 2, 1));

    // Prize Sign
    public static final DeferredBlock<Block> PRIZE_SIGN_3 = BLOCKS.register("prize_sign_3", () ->
            new PrizeSignBlock(BlockBehaviour.Properties.of().strength(1.0f).noOcclusion().noCollission(), 3));
    /**
     * Prize signs use Properties.of() without copying a vanilla block, add noCollission so
     * entities pass through, and give PrizeSignBlock an integer, 3 for PRIZE_SIGN_3 and 2 here,
     * which is the only difference between the two.
     */
    public static final DeferredBlock<Block> PRIZE_SIGN_2 = BLOCKS.register("prize_sign_2", () ->
            new PrizeSignBlock(BlockBehaviour.Properties.of().strength(1.0f).noOcclusion().noCollission(), 2));
    /**
     * Item for the 3 variant.
     */
    public static final DeferredItem<Item> PRIZE_SIGN_3_ITEM = ITEMS.register("prize_sign_3", () ->
            new BlockItem(PRIZE_SIGN_3.get(), new Item.Properties()));
    /**
     * Item for the 2 variant.
     */
    public static final DeferredItem<Item> PRIZE_SIGN_2_ITEM = ITEMS.register("prize_sign_2", () ->
            new BlockItem(PRIZE_SIGN_2.get(), new Item.Properties()));
    /**
     * Shared by both prize sign blocks, so a block entity of this type is valid on either.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrizeSignBlockEntity>> PRIZE_SIGN_ENTITY =
            BLOCK_ENTITIES.register("prize_sign", () -> BlockEntityType.Builder.of(PrizeSignBlockEntity::new, PRIZE_SIGN_3.get(), PRIZE_SIGN_2.get()).build(null));

    // Prize Buyer
    public static final DeferredBlock<Block> PRIZE_BUYER = BLOCKS.register("prize_buyer", () ->
            new PrizeBuyerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE)));
    /**
     * The prize buyer block takes a full copy of white concrete with no strength override, so it
     * keeps concrete's hardness.
     */
    public static final DeferredItem<Item> PRIZE_BUYER_ITEM = ITEMS.register("prize_buyer", () ->
            new TooltipBlockItem(PRIZE_BUYER.get(), new Item.Properties(), "tooltip.japanese_pachislot.prize_buyer"));
    /**
     * Bound to the prize buyer block only.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrizeBuyerBlockEntity>> PRIZE_BUYER_ENTITY =
            BLOCK_ENTITIES.register("prize_buyer", () -> BlockEntityType.Builder.of(PrizeBuyerBlockEntity::new, PRIZE_BUYER.get()).build(null));

    // Brochure Menu
    public static final DeferredHolder<MenuType<?>, MenuType<BrochureMenu>> BROCHURE_MENU =
            MENUS.register("brochure", () -> IMenuTypeExtension.create(BrochureMenu::new));

    // Prize Buyer Menu
    public static final DeferredHolder<MenuType<?>, MenuType<PrizeBuyerMenu>> PRIZE_BUYER_MENU =
            MENUS.register("prize_buyer", () -> IMenuTypeExtension.create(PrizeBuyerMenu::new));

    // Neon letter blocks
    // PA
    public static final DeferredBlock<Block> NEON_PA = BLOCKS.register("neon_pa", () ->
            new NeonLetterBlock(BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.METAL).noCollission().noOcclusion().lightLevel(s -> 14)));
    /**
     * Each lit neon letter uses Properties.of() with metal sound, no collision and no occlusion,
     * and returns light level 14 for every state.
     */
    public static final DeferredItem<Item> NEON_PA_ITEM = ITEMS.register("neon_pa", () ->
            new BlockItem(NEON_PA.get(), new Item.Properties()));
    // CHI
    public static final DeferredBlock<Block> NEON_CHI = BLOCKS.register("neon_chi", () ->
            new NeonLetterBlock(BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.METAL).noCollission().noOcclusion().lightLevel(s -> 14)));
    /**
     * Lit letter with the same properties as NEON_PA.
     */
    public static final DeferredItem<Item> NEON_CHI_ITEM = ITEMS.register("neon_chi", () ->
            new BlockItem(NEON_CHI.get(), new Item.Properties()));
    // N
    public static final DeferredBlock<Block> NEON_N = BLOCKS.register("neon_n", () ->
            new NeonLetterBlock(BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.METAL).noCollission().noOcclusion().lightLevel(s -> 14)));
    /**
     * Lit letter with the same properties as NEON_PA.
     */
    public static final DeferredItem<Item> NEON_N_ITEM = ITEMS.register("neon_n", () ->
            new BlockItem(NEON_N.get(), new Item.Properties()));
    // KO
    public static final DeferredBlock<Block> NEON_KO = BLOCKS.register("neon_ko", () ->
            new NeonLetterBlock(BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.METAL).noCollission().noOcclusion().lightLevel(s -> 14)));
    /**
     * Last of the four lit letters.
     */
    public static final DeferredItem<Item> NEON_KO_ITEM = ITEMS.register("neon_ko", () ->
            new BlockItem(NEON_KO.get(), new Item.Properties()));
    // PA (unlit)
    public static final DeferredBlock<Block> NEON_PA_OFF = BLOCKS.register("neon_pa_off", () ->
            new NeonLetterBlock(BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.METAL).noCollission().noOcclusion().lightLevel(s -> 0)));
    /**
     * Identical to NEON_PA except its light function returns 0, so it gives off no light.
     */
    public static final DeferredItem<Item> NEON_PA_OFF_ITEM = ITEMS.register("neon_pa_off", () ->
            new BlockItem(NEON_PA_OFF.get(), new Item.Properties()));

    // Cash Register
    public static final DeferredBlock<Block> CASH_REGISTER = BLOCKS.register("cash_register", () ->
            new CashRegisterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0f).noOcclusion()));
    /**
     * The cash register copies iron with strength 2.0 and noOcclusion.
     */
    public static final DeferredItem<Item> CASH_REGISTER_ITEM = ITEMS.register("cash_register", () ->
            new BlockItem(CASH_REGISTER.get(), new Item.Properties()));

    // Buyback Counter
    public static final DeferredBlock<Block> BUYBACK_COUNTER = BLOCKS.register("buyback_counter", () ->
            new BuybackCounterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion()));
    /**
     * The buyback counter copies iron without a strength call, so it keeps iron's own hardness and
     * resistance.
     */
    public static final DeferredItem<Item> BUYBACK_COUNTER_ITEM = ITEMS.register("buyback_counter", () ->
            new BlockItem(BUYBACK_COUNTER.get(), new Item.Properties()));

    // Prize Clerk
    public static final DeferredBlock<Block> PRIZE_CLERK = BLOCKS.register("prize_clerk", () ->
            new PrizeClerkBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().pushReaction(PushReaction.BLOCK)));
    /**
     * The clerk block is built from Properties.of() rather than a vanilla copy, with strength 2.0
     * and PushReaction.BLOCK, and its item carries a tooltip key.
     */
    public static final DeferredItem<Item> PRIZE_CLERK_ITEM = ITEMS.register("prize_clerk", () ->
            new TooltipBlockItem(PRIZE_CLERK.get(), new Item.Properties(), "tooltip.japanese_pachislot.prize_clerk"));
    /**
     * Clerk menu, registered next to its block.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PrizeClerkMenu>> PRIZE_CLERK_MENU =
            MENUS.register("prize_clerk", () -> IMenuTypeExtension.create(PrizeClerkMenu::new));

    // Special Prizes
    public static final DeferredItem<Item> SPECIAL_PRIZE_GOLD = ITEMS.register("special_prize_gold", () ->
            new SpecialPrizeItem(new Item.Properties().stacksTo(64)));
    /**
     * stacksTo(64) matches the default stack size, so these prize items stack like ordinary items.
     */
    public static final DeferredItem<Item> SPECIAL_PRIZE_GREEN = ITEMS.register("special_prize_green", () ->
            new SpecialPrizeItem(new Item.Properties().stacksTo(64)));
    /**
     * Third special prize, with the same properties as the other two.
     */
    public static final DeferredItem<Item> SPECIAL_PRIZE_PURPLE = ITEMS.register("special_prize_purple", () ->
            new SpecialPrizeItem(new Item.Properties().stacksTo(64)));

    // Slot Coin
    public static final DeferredItem<Item> SLOT_COIN = ITEMS.registerSimpleItem("slot_coin", new Item.Properties().stacksTo(DollarBoxInventory.COIN_STACK_SIZE));

    // Dollar Box (medal count kept in a data component, starting at 0)
    public static final DeferredItem<Item> DOLLAR_BOX = ITEMS.register("dollar_box", () ->
            new DollarBoxItem(new Item.Properties()
                    .stacksTo(64)
                    .component(DOLLAR_BOX_MEDALS.get(), 0)
                    .component(DataComponents.CUSTOM_MODEL_DATA, CustomModelData.DEFAULT)));

    // Triangle flag items
    public static final DeferredItem<Item> TRIANGLE_FLAG_NEW = ITEMS.register("triangle_flag_new",
            () -> new TriangleFlagItem(1, new Item.Properties()));
    /**
     * The leading integer is the only difference between the two triangle flag items: 1 for
     * triangle_flag_new and 2 here.
     */
    public static final DeferredItem<Item> TRIANGLE_FLAG_RECOMMENDED = ITEMS.register("triangle_flag_recommended",
            () -> new TriangleFlagItem(2, new Item.Properties()));

    // Counter Remote
    public static final DeferredItem<Item> COUNTER_REMOTE = ITEMS.register("counter_remote",
            () -> new CounterRemoteItem(new Item.Properties().stacksTo(1)));

    // Maintenance Key
    public static final DeferredItem<Item> MAINTENANCE_KEY = ITEMS.register("maintenance_key",
            () -> new MaintenanceKeyItem(new Item.Properties().stacksTo(1)));

    // Medal Exchange Machine menu
    public static final DeferredHolder<MenuType<?>, MenuType<MedalExchangeMenu>> MEDAL_EXCHANGE_MENU =
            MENUS.register("medal_exchange", () -> IMenuTypeExtension.create(MedalExchangeMenu::new));
    /**
     * Admin menu for the medal exchange machine, registered as a type of its own apart from the
     * customer menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MedalExchangeAdminMenu>> MEDAL_EXCHANGE_ADMIN_MENU =
            MENUS.register("medal_exchange_admin", () -> IMenuTypeExtension.create(MedalExchangeAdminMenu::new));
    // Prize Exchange Machine menu
    public static final DeferredHolder<MenuType<?>, MenuType<PrizeExchangeMenu>> PRIZE_EXCHANGE_MENU =
            MENUS.register("prize_exchange", () -> IMenuTypeExtension.create(PrizeExchangeMenu::new));
    /**
     * Admin counterpart of the prize exchange menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PrizeExchangeAdminMenu>> PRIZE_EXCHANGE_ADMIN_MENU =
            MENUS.register("prize_exchange_admin", () -> IMenuTypeExtension.create(PrizeExchangeAdminMenu::new));
    // Slot Machine menu
    public static final DeferredHolder<MenuType<?>, MenuType<SlotMachineMenu>> SLOT_MACHINE_MENU =
            MENUS.register("slot_machine", () -> IMenuTypeExtension.create(SlotMachineMenu::new));
    // Slot Machine maintenance menu
    public static final DeferredHolder<MenuType<?>, MenuType<SlotMachineMaintenanceMenu>> SLOT_MACHINE_MAINTENANCE_MENU =
            MENUS.register("slot_machine_maintenance", () -> IMenuTypeExtension.create(SlotMachineMaintenanceMenu::new));

    // Announcement Sound Effects
    public static final DeferredHolder<SoundEvent, SoundEvent> ANNOUNCEMENT_ANVIL =
            SOUNDS.register("announcement_anvil", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "announcement_anvil")));
    /**
     * Second announcement sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ANNOUNCEMENT_EXPLOSION =
            SOUNDS.register("announcement_explosion", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "announcement_explosion")));

    // Slot machine sounds and BGM
    public static final DeferredHolder<SoundEvent, SoundEvent> BONUS_FLAG_SOUND =
            SOUNDS.register("bonus_flag", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "bonus_flag")));
    /**
     * BGM sound, paired with REG_BGM_SOUND below.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BIG_BGM_SOUND =
            SOUNDS.register("big_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "big_bgm")));
    /**
     * Like the other slot machine sounds, it resolves to japanese_pachislot:reg_bgm.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REG_BGM_SOUND =
            SOUNDS.register("reg_bgm", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "reg_bgm")));
    /**
     * Fanfare sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BIG_FANFARE_SOUND =
            SOUNDS.register("big_fanfare", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "big_fanfare")));
    /**
     * Stop button sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STOP_BUTTON_SOUND =
            SOUNDS.register("stop_button", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "stop_button")));
    /**
     * Payout sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PAYOUT_SOUND =
            SOUNDS.register("payout", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "payout")));
    /**
     * Reel spin sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REEL_SPIN_SOUND =
            SOUNDS.register("reel_spin", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "reel_spin")));
    /**
     * Coin insert sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> COIN_INSERT_SOUND =
            SOUNDS.register("coin_insert", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "coin_insert")));
    /**
     * Last sound event of this class.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REPLAY_SOUND =
            SOUNDS.register("replay", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "replay")));

    // Creative Tab
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * A holder must never be resolved before its register is filled; the icon and displayItems
     * lambdas run only when the tab is shown, after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PACHISLOT_TAB =
            CREATIVE_TABS.register("pachislot", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.japanese_pachislot"))
                    .icon(() -> new ItemStack(SLOT_MACHINE_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The slot machine is added first so that it heads the tab.
                        output.accept(SLOT_MACHINE_ITEM.get());
                        // Walks every entry of ITEMS in the order getEntries() returns, so any new
                        // item appears here with no further change.
                        for (DeferredHolder<Item, ? extends Item> entry : ITEMS.getEntries()) {
                            if (entry.get() != SLOT_MACHINE_ITEM.get()) output.accept(entry.get());
                        }
                    })
                    .build());

    /**
     * FML passes the mod's own event bus and container, so everything below hooks into this mod's
     * bus, not the game bus.
     */
    public JapanesePachislotMod(IEventBus modBus, ModContainer container) {
        // A CLIENT config is loaded only on the physical client, so PachislotClientConfig values
        // must not be counted on for server logic.
        container.registerConfig(ModConfig.Type.CLIENT, PachislotClientConfig.SPEC);
        // Each register must be attached to the mod bus before registry events fire; a register
        // left out here would leave its holders unbound, and their .get() would then fail.
        BLOCKS.register(modBus);
        // Items use block holders in their suppliers, but which one runs first depends on the
        // registry event, not on these calls.
        ITEMS.register(modBus);
        // Entity types: the chair seat and the entrance sign.
        ENTITIES.register(modBus);
        // Must be attached for DOLLAR_BOX_MEDALS to exist; DOLLAR_BOX's supplier reads it when
        // setting the default of 0.
        DATA_COMPONENTS.register(modBus);
        // Block entity suppliers call .get() on the blocks they list, so blocks must be filled by
        // the time these run.
        BLOCK_ENTITIES.register(modBus);
        // Menu types for every menu declared above.
        MENUS.register(modBus);
        // Sound events.
        SOUNDS.register(modBus);
        // The mod's own creative tab; its contents come from displayItems, not from the listener
        // below.
        CREATIVE_TABS.register(modBus);
        // The listener is called once for each tab being built, and addToCreativeTabs checks the
        // tab key to choose what to add.
        modBus.addListener(JapanesePachislotMod::addToCreativeTabs);
    }

    /**
     * Adds selected items to three vanilla tabs; these items also stay in the mod tab, since its
     * loop lists every ITEMS entry.
     */
    private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Machines, counters, chairs and flags go into Functional Blocks, in the order listed.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            // accept takes the item holder directly and resolves it while the tab is being built.
            event.accept(SLOT_MACHINE_ITEM);
            event.accept(MEDAL_EXCHANGE_MACHINE_ITEM);
            event.accept(PRIZE_EXCHANGE_MACHINE_ITEM);
            event.accept(DATA_COUNTER_ITEM);
            // The blank counter is listed next to the lit one.
            event.accept(DATA_COUNTER_BLANK_ITEM);
            event.accept(PACHINKO_CHAIR_ITEM);
            event.accept(PACHINKO_CHAIR_RED_ITEM);
            event.accept(NEW_MACHINE_FLAG_ITEM);
            event.accept(NEW_MACHINE_FLAG_DELUXE_ITEM);
            // Both triangle flag items sit next to the flag blocks.
            event.accept(TRIANGLE_FLAG_NEW);
            event.accept(TRIANGLE_FLAG_RECOMMENDED);
        }
        // Coins and dollar boxes go into Ingredients; the dollar box enters with its default medal
        // count of 0.
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // The slot coin is a simple item whose stack size is
            // DollarBoxInventory.COIN_STACK_SIZE.
            event.accept(SLOT_COIN);
            event.accept(DOLLAR_BOX);
        }
        // Both single-stack tools, the maintenance key and counter remote, go into Tools and
        // Utilities.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            // The maintenance key and counter remote are both set to stacksTo(1).
            event.accept(MAINTENANCE_KEY);
            // Last entry; other vanilla tabs get nothing from this listener.
            event.accept(COUNTER_REMOTE);
        }
    }
}
