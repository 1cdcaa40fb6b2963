package com.cyvito.bazaar.data;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** One shop item: what it is, how many, and its prices. */
public final class ShopEntry {

	/** Price disabled. */
	public static final long OFF = -1;
	/** Price derived automatically. */
	public static final long AUTO = -2;

	public String id;
	public ResourceLocation item;
	public int count = 1;
	@Nullable
	public CompoundTag nbt;

	/** Price to buy {@code count} items; {@link #OFF} = not for sale. */
	public long buy = OFF;
	/** Payout to sell {@code count} items; {@link #OFF} = can't be sold. */
	public long sell = OFF;

	// caches - never sent over the wire, never saved
	private ItemStack display;
	private String name;
	private String searchKey;

	public ShopEntry(String id, ResourceLocation item) {
		this.id = id;
		this.item = item;
	}

	/** Single-item stack carrying the entry's tag; empty when the item is missing. */
	public ItemStack display() {
		if (display == null) {
			var it = ForgeRegistries.ITEMS.getValue(item);
			// A missing item becomes air, so the stack is empty and valid() reports false; read()
			// and fromJson() rely on this to drop such entries.
			display = new ItemStack(it == null ? Items.f_41852_ : it, 1);
			if (nbt != null) {
				// The tag is copied so later edits to the stack leave nbt unchanged.
				display.m_41751_(nbt.m_6426_());
			}
		}

		return display;
	}

	/** False when the item is missing from the registry. */
	public boolean valid() {
		return !display().m_41619_();
	}

	public String name() {
		if (name == null) {
			name = display().m_41786_().getString();
		}

		return name;
	}

	/** Lowercased name + item id. */
	public String searchKey() {
		if (searchKey == null) {
			// Example: name "Oak Log" with item minecraft:oak_log gives "oak log
			// minecraft:oak_log".
			searchKey = (name() + " " + item).toLowerCase(Locale.ROOT);
		}

		return searchKey;
	}

	/** Drop caches after mutation. */
	public void touch() {
		display = null;
		name = null;
		searchKey = null;
	}

	/** Does {@code stack} count as this item - same item, and a plain tag or one equal to ours. */
	public boolean matches(ItemStack s) {
		if (s.m_41619_() || s.m_41720_() != display().m_41720_()) {
			return false;
		}

		var t = s.m_41783_();
		if (nbt == null) {
			// With no tag of its own, an entry accepts untagged stacks and ones that only carry
			// Damage 0, the same set that isPlain treats as plain.
			return isPlain(t);
		}

		return t != null && t.equals(nbt);
	}

	/** No tag, an empty tag, or just {@code {Damage:0}}. */
	public static boolean isPlain(@Nullable CompoundTag t) {
		return t == null
				|| t.m_128456_()
				|| t.m_128440_() == 1 && t.m_128441_("Damage") && t.m_128451_("Damage") == 0;
	}

	/** Copy of the tag, or null for plain tags. */
	@Nullable
	public static CompoundTag normalize(@Nullable CompoundTag t) {
		// Plain tags are stored as null, so matches() takes the isPlain path instead of an exact
		// equals against an empty or Damage-0 tag.
		return isPlain(t) ? null : t.m_6426_();
	}

	// ===== wire =====

	public void write(FriendlyByteBuf b) {
		b.m_130072_(id, 64);
		b.m_130085_(item);
		b.m_130130_(count);
		b.writeBoolean(nbt != null);

		if (nbt != null) {
			b.m_130079_(nbt);
		}

		b.writeLong(buy);
		b.writeLong(sell);
	}

	public static ShopEntry read(FriendlyByteBuf b) {
		var e = new ShopEntry(b.m_130136_(64), b.m_130281_());
		// Count is not checked here; only fromJson clamps it to at least 1.
		e.count = b.m_130242_();

		if (b.readBoolean()) {
			e.nbt = b.m_130260_();
		}

		e.buy = b.readLong();
		e.sell = b.readLong();
		return e;
	}

	// ===== json =====

	public JsonObject toJson() {
		var o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("item", item.toString());

		if (count != 1) {
			o.addProperty("count", count);
		}

		if (nbt != null) {
			o.addProperty("nbt", nbt.toString());
		}

		// OFF and AUTO are negative, so neither is written; on load a missing price becomes OFF,
		// which turns AUTO into OFF.
		if (buy >= 0) {
			o.addProperty("buy", buy);
		}

		if (sell >= 0) {
			o.addProperty("sell", sell);
		}

		return o;
	}

	/** @return null when the item id doesn't resolve, the nbt can't be parsed or the entry is invalid */
	@Nullable
	public static ShopEntry fromJson(JsonObject o, String fallbackId) {
		var rl = ResourceLocation.m_135820_(o.get("item").getAsString());
		if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) {
			return null;
		}

		var id = o.has("id") ? o.get("id").getAsString() : fallbackId;
		// Ids that are empty or over 60 characters take fallbackId, keeping them inside the
		// 64-character limit used on the wire.
		var e = new ShopEntry(id.isEmpty() || id.length() > 60 ? fallbackId : id, rl);

		if (o.has("count")) {
			e.count = Math.max(1, o.get("count").getAsInt());
		}

		if (o.has("nbt")) {
			try {
				e.nbt = normalize(TagParser.m_129359_(o.get("nbt").getAsString()));
			} catch (Exception ex) {
				return null;
			}
		}

		// Values below -1 are raised to OFF; AUTO (-2) can therefore never come from JSON.
		e.buy = o.has("buy") ? Math.max(OFF, o.get("buy").getAsLong()) : OFF;
		e.sell = o.has("sell") ? Math.max(OFF, o.get("sell").getAsLong()) : OFF;
		return e.valid() ? e : null;
	}

}
