package com.cyvito.bazaar.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** A named group of shop items (Blocks, Food, ...). */
public final class ShopCategory {

	public String id;
	public String name;
	public ResourceLocation icon; // item shown as the category icon

	public final List<ShopEntry> entries = new ArrayList<>();

	private ItemStack iconStack;

	public ShopCategory(String id, String name, ResourceLocation icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	/** Icon as a stack; falls back to a chest when the item is missing or air. */
	public ItemStack iconStack() {
		if (iconStack == null) {
			var it = ForgeRegistries.ITEMS.getValue(icon);
			// Cached after the first call; changing icon needs touch() or the old stack keeps
			// showing.
			iconStack = new ItemStack(it == null || it == Items.f_41852_ ? Items.f_42009_ : it);
		}
		return iconStack;
	}

	/** Drop the cached icon stack after changing the icon. */
	public void touch() {
		iconStack = null;
	}

	// ===== wire =====

	public void write(FriendlyByteBuf b) {
		b.m_130072_(id, 64);
		b.m_130072_(name, 64);
		b.m_130085_(icon);
		b.m_130130_(entries.size());

		for (var e : entries) {
			e.write(b);
		}
	}

	/** Reads a category; entries whose item is unknown here are skipped. */
	public static ShopCategory read(FriendlyByteBuf b) {
		// Fields are read in the same order write() puts them: id, name, icon, then the entry
		// count; any change must be made on both sides.
		var c = new ShopCategory(b.m_130136_(64), b.m_130136_(64), b.m_130281_());
		int n = b.m_130242_();

		for (int i = 0; i < n; i++) {
			var e = ShopEntry.read(b);
			// Skipped entries still consume their bytes, so the buffer stays aligned for the next
			// entry even when one is dropped.
			if (e.valid()) {
				c.entries.add(e);
			}
		}

		return c;
	}

	public static List<ShopCategory> readAll(FriendlyByteBuf b) {
		int n = b.m_130242_();
		// n comes from the buffer, so a large count also sizes this list before any category is
		// read.
		var out = new ArrayList<ShopCategory>(n);
		for (int i = 0; i < n; i++) {
			out.add(read(b));
		}

		return out;
	}

	public static void writeAll(FriendlyByteBuf b, List<ShopCategory> cats) {
		b.m_130130_(cats.size());
		for (var c : cats) {
			c.write(b);
		}
	}

}
