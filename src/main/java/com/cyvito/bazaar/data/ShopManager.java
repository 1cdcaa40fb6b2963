package com.cyvito.bazaar.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvito.bazaar.Bazaar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * The live shop: its categories in memory, read from and written to shop.json.
 */
public final class ShopManager {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	/** Categories in display order. */
	private static List<ShopCategory> categories = new ArrayList<>();

	/** False disables disk writes. */
	public static boolean persist = true;

	/** Overrides the store path. Null = config/bazaar/shop.json. */
	public static Path fileOverride;

	/** Bumped on every shop change. */
	public static long version = System.nanoTime();

	/** @return the new version */
	public static long bump() {
		return ++version;
	}

	/** True right after loading a file that did not exist. */
	public static boolean freshInstall;

	/** Mod ids from the knownMods list in shop.json. */
	public static final Set<String> knownMods = new TreeSet<>();
	/** Whether shop.json has a knownMods list. */
	public static boolean hasKnownMods;

	/**
	 * Set when shop.json existed but could not be parsed. In that state {@link #save()}
	 * refuses to write, so the broken file is not overwritten while the previous shop
	 * stays in memory. Cleared by a successful {@link #load()}.
	 */
	public static boolean loadFailed;

	private ShopManager() {
	}

	public static List<ShopCategory> categories() {
		return categories;
	}

	public static void setCategories(List<ShopCategory> list) {
		categories = list;
	}

	public static Path file() {
		return fileOverride != null ? fileOverride : FMLPaths.CONFIGDIR.get().resolve("bazaar").resolve("shop.json");
	}

	/** Random short base-36 id. */
	public static String newId() {
		// The range [2^40, 2^41) always gives 8 base-36 digits, so every id has the same length.
		return Long.toString(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 41), 36);
	}

	@Nullable
	public static ShopEntry findEntry(String id) {
		for (var c : categories) {
			for (var e : c.entries) {
				if (e.id.equals(id)) {
					return e;
				}
			}
		}

		return null;
	}

	@Nullable
	public static ShopCategory findCategory(String id) {
		for (var c : categories) {
			if (c.id.equals(id)) {
				return c;
			}
		}

		return null;
	}

	/** The category that lists {@code entry}. */
	@Nullable
	public static ShopCategory categoryOf(ShopEntry entry) {
		for (var c : categories) {
			// contains() uses ShopEntry's equals, which it does not override, so this matches the
			// same instance rather than an equal entry.
			if (c.entries.contains(entry)) {
				return c;
			}
		}

		return null;
	}

	// ===== persistence =====

	/**
	 * Read shop.json into {@link #categories}. On any read/parse error we KEEP the current
	 * in-memory shop: see {@link #loadFailed}.
	 */
	public static void load() {
		var f = file();

		// A missing file is not an error: it gives an empty shop and clears loadFailed, without
		// writing anything.
		if (!Files.exists(f)) {
			loadFailed = false;
			categories = new ArrayList<>();
			freshInstall = true;
			knownMods.clear();
			hasKnownMods = false;
			bump();
			return;
		}

		freshInstall = false;

		try (var r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
			categories = parse(JsonParser.parseReader(r));
			// Only reached when parse() did not throw, so a failed parse leaves categories
			// unchanged.
			loadFailed = false;
			bump();
			Bazaar.LOG.info("Bazaar: loaded {} categories, {} items from {}",
					categories.size(), categories.stream().mapToInt(c -> c.entries.size()).sum(), f);
		} catch (Exception ex) {
			// Keep the in-memory shop and block saving until the file is fixed.
			loadFailed = true;
			Bazaar.LOG.error("Bazaar: could not read {} ({}). Keeping the previous shop in memory and" +
					" NOT saving over the file until it is fixed and /shop reload works. A copy is saved" +
					" as shop.json.broken", f, ex.toString());

			// Keep a copy of the broken file next to the real one.
			try {
				// The copy is best effort; a failure here is ignored so that load() never throws.
				Files.copy(f, f.resolveSibling("shop.json.broken"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ignored) {
			}
		}
	}

	/** Parse a shop.json body into categories and read knownMods. Throws on malformed input. */
	private static List<ShopCategory> parse(JsonElement root) {
		var out = new ArrayList<ShopCategory>();
		var ro = root.getAsJsonObject();
		// Cleared before parsing finishes so the save() below can run; if parsing then throws,
		// load() sets it back to true.
		loadFailed = false;

		// Read into a copy and installed once the categories have parsed, so a failed load
		// keeps the previous knownMods.
		var mods = new TreeSet<String>();
		boolean hasMods = ro.has("knownMods");
		if (hasMods) {
			for (var m : ro.getAsJsonArray("knownMods")) {
				mods.add(m.getAsString());
			}
		}

		var cats = ro.getAsJsonArray("categories");
		boolean dirty = false; // any missing/oversized id was regenerated

		for (var ce : cats) {
			var co = ce.getAsJsonObject();

			// Missing id: generate + mark for save. Oversized: replace with a fresh one.
			boolean hasId = co.has("id");
			var icon = ResourceLocation.m_135820_(co.has("icon") ? co.get("icon").getAsString() : "minecraft:chest");
			String name = co.get("name").getAsString();
			String cid = hasId ? co.get("id").getAsString() : newId();
			if (cid.length() > 60) {
				cid = newId();
				hasId = false;
			}

			// Names longer than 40 characters are cut to 40, and a bad icon id falls back to a
			// chest.
			var c = new ShopCategory(cid, name.length() > 40 ? name.substring(0, 40) : name,
					icon == null ? new ResourceLocation("minecraft:chest") : icon);
			dirty |= !hasId;

			if (co.has("entries")) {
				for (var ee : co.getAsJsonArray("entries")) {
					var eo = ee.getAsJsonObject();
					// An entry without an id gets a fresh one from newId(), so the file is
					// rewritten to keep it stable across loads.
					dirty |= !eo.has("id");

					var e = ShopEntry.fromJson(eo, newId());
					if (e != null) {
						c.entries.add(e);
					}
				}
			}

			out.add(c);
		}

		knownMods.clear();
		knownMods.addAll(mods);
		hasKnownMods = hasMods;

		// Hand-edited shop.json without ids: write them back so they stay stable. save()
		// writes categories, so install the parsed list around it.
		if (dirty) {
			// A failed write here is only logged and does not stop the parsed list from being
			// returned.
			var old = categories;
			categories = out;
			save();
			categories = old;
		}

		return out;
	}

	/**
	 * Rewrite shop.json from {@link #categories}: writes a temp file, then moves it into place.
	 * Refuses while {@link #loadFailed}.
	 */
	public static void save() {
		if (!persist) {
			return;
		}

		if (loadFailed) {
			Bazaar.LOG.warn("Bazaar: not saving, shop.json is unreadable. Fix it and run /shop reload.");
			return;
		}

		var root = new JsonObject();

		// Written only when the file had a knownMods list, even if it is empty.
		if (hasKnownMods) {
			var mods = new JsonArray();
			for (var m : knownMods) {
				mods.add(m);
			}

			root.add("knownMods", mods);
		}

		var cats = new JsonArray();
		for (var c : categories) {
			var co = new JsonObject();
			co.addProperty("id", c.id);
			co.addProperty("name", c.name);
			co.addProperty("icon", c.icon.toString());

			var es = new JsonArray();
			for (var e : c.entries) {
				es.add(e.toJson());
			}

			co.add("entries", es);
			cats.add(co);
		}

		root.add("categories", cats);

		var f = file();

		try {
			Files.createDirectories(f.getParent());
			// The temp file sits in the same directory so the move replaces the file in one step;
			// a crash mid-write leaves the old shop.json intact.
			var tmp = f.resolveSibling("shop.json.tmp");

			try (var w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
				GSON.toJson(root, w);
			}

			Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			Bazaar.LOG.error("Bazaar: could not save {}", f, ex);
		}
	}

}
