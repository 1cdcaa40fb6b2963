/*
 * Builds the Forge config spec once in a static initializer and exposes each option as a public
 * static handle read through get(). Five general options sit at the top level and five more under
 * an autosetup section. SPEC is what the mod constructor registers as the common config, so values
 * are only meaningful after Forge has loaded that file.
 */
package com.cyvito.bazaar;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BazaarConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> SYMBOL;
    public static final ForgeConfigSpec.LongValue STARTING_BALANCE;
    public static final ForgeConfigSpec.IntValue MAX_ITEMS_PER_TRADE;
    public static final ForgeConfigSpec.BooleanValue ECONOMY_COMMANDS;
    public static final ForgeConfigSpec.BooleanValue SELL_FROM_CONTAINERS;

    public static final ForgeConfigSpec.BooleanValue AUTO_SETUP_FIRST_RUN;
    public static final ForgeConfigSpec.BooleanValue AUTO_ADD_NEW_MODS;
    public static final ForgeConfigSpec.IntValue AUTO_PRICE_PERCENT;
    public static final ForgeConfigSpec.IntValue AUTO_SELL_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AUTO_EXCLUDE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        SYMBOL = b.comment("Currency symbol shown in front of every amount.")
                .define("currencySymbol", "$", o -> o instanceof String s && s.length() <= 8);
        STARTING_BALANCE = b.comment("Money a player gets the first time the shop sees them.")
                .defineInRange("startingBalance", 100L, 0L, 1_000_000_000_000L);
        MAX_ITEMS_PER_TRADE = b.comment("Most items a single buy or sell click may move (2304 = a full inventory).")
                .defineInRange("maxItemsPerTrade", 2304, 1, 100_000);
        ECONOMY_COMMANDS = b.comment(
                        "Register /balance, /bal, /pay, /eco and /sell. Turn this off if another mod in the pack already uses those",
                        "command names. /shop is always registered. Needs a restart.")
                .define("registerEconomyCommands", true);
        SELL_FROM_CONTAINERS = b.comment(
                        "Let Sell all also sell items stored inside backpacks and similar items you carry, for any mod that",
                        "exposes them as an item inventory. Off by default so a backpack is never emptied by surprise.")
                .define("sellFromBackpacks", false);

        // push and pop scope the next five options inside an autosetup section, so their keys
        // become autosetup.fillOnFirstRun and so on.
        b.push("autosetup");
        AUTO_SETUP_FIRST_RUN = b.comment(
                        "The first time the server starts with no shop.json, fill the shop with every item from every mod.")
                .define("fillOnFirstRun", true);
        AUTO_ADD_NEW_MODS = b.comment(
                        "When a mod is added to the pack later, add its items to the shop on the next start.",
                        "Items you removed from mods that were already known stay removed.")
                .define("addNewMods", true);
        AUTO_PRICE_PERCENT = b.comment("Scales every automatic buy price. 100 = the estimated value, 200 = double.")
                .defineInRange("pricePercent", 100, 1, 10_000);
        AUTO_SELL_PERCENT = b.comment(
                        "Automatic sell price as a percent of the buy price. 0 turns selling off. Keep it at 40 or below to stop crafting loops from printing money.")
                .defineInRange("sellPercent", 40, 0, 100);
        AUTO_EXCLUDE = b.comment(
                        "Items auto setup skips. Full ids, with * as a wildcard, for example minecraft:barrier or *_spawn_egg or somemod:*")
                .defineListAllowEmpty("exclude", List.of(
                        "minecraft:barrier",
                        "minecraft:command_block",
                        "minecraft:chain_command_block",
                        "minecraft:repeating_command_block",
                        "minecraft:command_block_minecart",
                        "minecraft:structure_block",
                        "minecraft:structure_void",
                        "minecraft:jigsaw",
                        "minecraft:light",
                        "minecraft:debug_stick",
                        "minecraft:bedrock",
                        "minecraft:spawner",
                        "minecraft:knowledge_book",
                        "minecraft:petrified_oak_slab",
                        "minecraft:reinforced_deepslate",
                        "minecraft:end_portal_frame",
                        "minecraft:budding_amethyst",
                        "minecraft:written_book",
                        "minecraft:filled_map",
                        "minecraft:player_head",
                        "minecraft:infested_*",
                        "*_spawn_egg",
                        "*creative*",
                        "*:facade"),
                        o -> o instanceof String);
        b.pop();
        // Built only after pop, so the section is closed and every static final is assigned
        // exactly once.
        SPEC = b.build();
    }

    private BazaarConfig() {
    }
}
