/*
 * Builds the built-in starter shop of four vanilla-item categories with buy and sell prices.
 * create makes each category with cat, which appends it to the list, then fills it through add.
 * Every category and entry gets a fresh random id from ShopManager.newId, so ids differ on each
 * call.
 */
package com.cyvito.bazaar.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class ShopDefaults {

	private ShopDefaults() {
	}

	/** Built-in starter shop; a sell price of -1 means the item can't be sold. */
	public static List<ShopCategory> create() {
		var out = new ArrayList<ShopCategory>();

		// Insertion order is display order, and each add goes to the category that cat returned.
		var blocks = cat(out, "Blocks", "grass_block");
		add(blocks, "cobblestone", 4, 1);
		add(blocks, "stone", 6, 2);
		// Sell -1 equals ShopEntry.OFF: dirt buys for 2 but can't be sold back.
		add(blocks, "dirt", 2, -1);
		add(blocks, "sand", 4, 1);
		add(blocks, "gravel", 3, 1);
		add(blocks, "oak_log", 8, 2);
		add(blocks, "spruce_log", 8, 2);
		add(blocks, "oak_planks", 3, 1);
		add(blocks, "glass", 6, 1);
		add(blocks, "bricks", 20, -1);
		add(blocks, "obsidian", 60, 15);
		add(blocks, "torch", 2, -1);

		var res = cat(out, "Resources", "diamond");
		add(res, "coal", 10, 3);
		add(res, "copper_ingot", 15, 5);
		add(res, "iron_ingot", 30, 10);
		add(res, "gold_ingot", 60, 20);
		add(res, "redstone", 8, 2);
		add(res, "lapis_lazuli", 8, 2);
		add(res, "emerald", 200, 60);
		add(res, "diamond", 300, 100);
		add(res, "netherite_ingot", 4000, 1500);

		var food = cat(out, "Food", "bread");
		add(food, "apple", 5, 1);
		add(food, "bread", 6, 2);
		add(food, "carrot", 3, 1);
		add(food, "baked_potato", 4, 1);
		add(food, "cooked_porkchop", 12, 4);
		add(food, "cooked_beef", 12, 4);
		add(food, "golden_apple", 200, -1);

		var tools = cat(out, "Tools", "iron_pickaxe");
		add(tools, "iron_pickaxe", 150, -1);
		add(tools, "iron_sword", 120, -1);
		add(tools, "diamond_pickaxe", 900, -1);
		add(tools, "diamond_sword", 800, -1);
		add(tools, "bow", 100, -1);
		add(tools, "arrow", 3, -1);
		add(tools, "shield", 90, -1);

		return out;
	}

	private static ShopCategory cat(List<ShopCategory> out, String name, String icon) {
		// Names resolve in the "minecraft" namespace, so "grass_block" becomes
		// minecraft:grass_block.
		var c = new ShopCategory(ShopManager.newId(), name, new ResourceLocation("minecraft", icon));
		out.add(c);
		return c;
	}

	private static void add(ShopCategory c, String item, long buy, long sell) {
		// count stays 1 and no tag is set, so prices are per single plain item.
		var e = new ShopEntry(ShopManager.newId(), new ResourceLocation("minecraft", item));
		e.buy = buy;
		e.sell = sell;
		c.entries.add(e);
	}

}
