/*
 * Defines a fixed table of item prizes, each with an item id, stack count, cost and weight, and
 * maps a caller-supplied roll to one entry by cumulative weight. TOTAL_WEIGHT is summed from the
 * table when the class is initialized. Callers draw a roll uniformly in [0, TOTAL_WEIGHT) and pass
 * it to select, which walks the entries in declaration order.
 */
package jp.peldabex.japanesepachislot.prize;

import java.util.Arrays;

/** Weighted prize lottery used by the buffet block tiers. */
public final class BuffetPlacementLottery {
    /**
     * Declaration order fixes which roll values map to which prize, though not each prize's odds.
     * Twenty-six entries weigh 10 and KEY weighs 1, so the total is 261 and KEY comes up once in
     * 261 rolls.
     */
    public enum Prize {
        WOOL("minecraft:white_wool", 3, 20, 10),
        BREAD("minecraft:bread", 1, 5, 10),
        STRING("minecraft:string", 1, 1, 10),
        STEAK("minecraft:cooked_beef", 1, 15, 10),
        KEY("japanese_pachislot:maintenance_key", 1, 10000, 1),
        TORCH("minecraft:torch", 64, 20, 10),
        MEDALS("japanese_pachislot:slot_coin", 46, 46, 10),
        VILLAGER("minecraft:villager_spawn_egg", 1, 420, 10),
        PUMPKIN("minecraft:pumpkin", 1, 8, 10),
        MELON("minecraft:melon", 1, 13, 10),
        COOKIE("minecraft:cookie", 1, 1, 10),
        HOE("minecraft:diamond_hoe", 1, 200, 10),
        BLACK_CHAIR("japanese_pachislot:pachinko_chair_steve", 1, 560, 10),
        RED_CHAIR("japanese_pachislot:pachinko_chair_red_steve", 1, 560, 10),
        NEON_PA("japanese_pachislot:neon_pa", 1, 46, 10),
        NEON_CHI("japanese_pachislot:neon_chi", 1, 46, 10),
        NEON_N("japanese_pachislot:neon_n", 1, 46, 10),
        NEON_KO("japanese_pachislot:neon_ko", 1, 46, 10),
        NEON_PA_OFF("japanese_pachislot:neon_pa_off", 1, 46, 10),
        COUNTER_REMOTE("japanese_pachislot:counter_remote", 1, 130, 10),
        BOOK("minecraft:book", 1, 30, 10),
        EYE_OF_ENDER("minecraft:ender_eye", 1, 50, 10),
        RAIL("minecraft:rail", 1, 30, 10),
        SADDLE("minecraft:saddle", 1, 228, 10),
        LANTERN("minecraft:lantern", 1, 15, 10),
        BELL("minecraft:bell", 1, 300, 10),
        CAKE("minecraft:cake", 1, 66, 10);

        public final String itemId;
        public final int count;
        public final int cost;
        public final int weight;
        Prize(String itemId, int count, int cost, int weight) {
            this.itemId=itemId; this.count=count; this.cost=cost; this.weight=weight;
        }
    }

    /**
     * Derived from the enum at class initialization, so a changed weight updates the total
     * automatically; it must stay the exclusive upper bound for rolls passed to select.
     */
    public static final int TOTAL_WEIGHT = Arrays.stream(Prize.values()).mapToInt(p -> p.weight).sum();

    private BuffetPlacementLottery() {}

    /** Maps a roll in [0, TOTAL_WEIGHT) to a prize. */
    public static Prize select(int roll) {
        // The range check makes the loop below always return: every accepted roll lies inside the
        // summed weights.
        if (roll < 0 || roll >= TOTAL_WEIGHT) throw new IllegalArgumentException("Invalid buffet roll");
        int value = roll;
        for (Prize prize : Prize.values()) {
            // Trace: roll 9 returns WOOL. Roll 10 drops to 0 after WOOL and returns BREAD. Roll 40
            // drops to 0 after STEAK and returns KEY, and roll 41 goes on to TORCH.
            if (value < prize.weight) return prize;
            value -= prize.weight;
        }
        // Reachable only if the weights scanned here no longer add up to TOTAL_WEIGHT.
        throw new IllegalStateException("Invalid buffet weights");
    }
}
