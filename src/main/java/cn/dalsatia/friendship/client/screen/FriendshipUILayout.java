/*
 * Keeps a mutable table of element bounds, each a four-int array of x, y, width and height keyed
 * by a string id, plus a table of named integer settings, both seeded from built-in defaults when
 * constructed. Readers look bounds up by id, the editor methods change the stored arrays in place,
 * and load and save move both tables to and from a pretty-printed JSON file through Gson. Lookups
 * hand back the live arrays and map rather than copies, so a caller's changes become part of the
 * layout and are written by the next save. Calling load after construction overlays saved bounds
 * only for ids the defaults already contain.
 */
package cn.dalsatia.friendship.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * All element layout data and rendering scales in one place.
 * <p>
 * Layout data uses unified format ({@code int[]} = {@code [x, y, w, h]},
 * screen-relative pixels), read through {@code x(id)}, {@code y(id)},
 * {@code w(id)}, {@code h(id)}.
 * <p>
 * Persistence: {@code config/friendship-ui.json}.
 */
@Environment(EnvType.CLIENT)
public final class FriendshipUILayout {

	/**
	 * A relative path, so it resolves against the process's working directory.
	 */
	private static final Path CONFIG_PATH = Path.of("config", "friendship-ui.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Each element gets its own copy of the default array because moveBy and resizeBy write into
	 * these arrays. The elements field is already initialized here even though it is declared
	 * further down, since field initializers run before the constructor body.
	 */
	public FriendshipUILayout() {
		Map<String, int[]> d = defaults();
		for (var e : d.entrySet()) {
			int[] v = e.getValue();
			elements.put(e.getKey(), new int[]{v[0], v[1], v[2], v[3]});
		}
		// values is final and assigned only here; copying keeps the default key order in a plain
		// LinkedHashMap that setVal and load then change.
		var dv = defaultValues();
		values = new LinkedHashMap<>();
		for (var e : dv.entrySet()) {
			values.put(e.getKey(), e.getValue());
		}
	}

	/**
	 * Returns bounds [x, y, w, h] for an element ID.
	 * Returns {@link #EMPTY} for unknown IDs.
	 */
	public int[] get(String id) {
		int[] e = elements.get(id);
		// Unknown ids fall back to EMPTY so x, y, w and h return 0 instead of failing; a known id
		// returns the stored array itself, not a copy.
		return e != null ? e : EMPTY;
	}

	// ── Thin accessors ──

	public int x(String id) { return get(id)[0]; }
	public int y(String id) { return get(id)[1]; }
	public int w(String id) { return get(id)[2]; }
	public int h(String id) { return get(id)[3]; }

	// ── Named scalar values (gaps, scales, etc.) ──

	public int val(String key) { return values.getOrDefault(key, 0); }

	/**
	 * A snapshot in defaults() order; the key set never grows after construction, because load
	 * only replaces existing ids.
	 */
	public List<String> elementIds() { return List.copyOf(elements.keySet()); }

	/**
	 * Any key is accepted, including ones absent from the defaults, and it is written out by the
	 * next save.
	 */
	public void setVal(String key, int v) { values.put(key, Integer.valueOf(v)); }

	// ── Editor mutations ──

	/** Translates element by (dx, dy).  Returns updated bounds. */
	public int[] moveBy(String id, int dx, int dy) {
		// An unknown id moves nothing and returns EMPTY; a known id's array is shifted in place
		// and returned.
		int[] e = elements.get(id);
		if (e == null) return EMPTY;
		// Only the position changes; width and height stay as they are, and negative results are
		// allowed.
		e[0] += dx;
		e[1] += dy;
		return e;
	}

	/**
	 * Resizes element by anchoring opposite edges.
	 * The {@code handle} bitmask selects the dragged edges: 1 = top, 2 = bottom, 4 = left, 8 = right.
	 */
	public int[] resizeBy(String id, int dx, int dy, int handle) {
		int[] e = elements.get(id);
		if (e == null) return EMPTY;
		// The drag cannot shrink an element below 20 wide or 8 high. Handle bits combine, so 5
		// drags the top-left corner; the checks run left, right, top, bottom.
		int minW = 20, minH = 8;
		// The right edge stays fixed: ndx is capped at w - 20, so w=100 and dx=90 gives ndx=80, x
		// moves by 80 and w becomes 20, while a negative dx grows the element leftward without
		// limit. An element already narrower than 20 snaps to 20 even with dx=0: w=1 gives
		// ndx=-19, moving x left by 19.
		if ((handle & 4) != 0) { int ndx = Math.min(dx, e[2] - minW); e[0] += ndx; e[2] -= ndx; }
		// The left edge stays fixed and width is floored at 20, e.g. w=30 with dx=-25 gives 20.
		if ((handle & 8) != 0) { e[2] = Math.max(minW, e[2] + dx); }
		// Works like the left edge with the 8-pixel minimum, keeping the bottom edge fixed.
		if ((handle & 1) != 0) { int ndy = Math.min(dy, e[3] - minH); e[1] += ndy; e[3] -= ndy; }
		if ((handle & 2) != 0) { e[3] = Math.max(minH, e[3] + dy); }
		return e;
	}

	/** All element ID → bounds mappings (for overlay rendering). */
	public LinkedHashMap<String, int[]> allElements() { return elements; }

	// ══════════════════════════════════════════════════════
	//  Persistence
	// ══════════════════════════════════════════════════════

	/** JSON-serializable wrapper. */
	@Environment(EnvType.CLIENT)
	private static final class Data {
		/**
		 * Gson maps these field names to the JSON keys "elements" and "values".
		 */
		LinkedHashMap<String, int[]> elements;
		LinkedHashMap<String, Integer> values;
	}

	/** Load persisted layout from disk, overlaying on defaults. */
	public void load() {
		// With no file, the defaults set by the constructor stay in place.
		if (!Files.exists(CONFIG_PATH)) return;
		try (Reader r = Files.newBufferedReader(CONFIG_PATH)) {
			// Gson parses the whole file before returning, so a malformed file throws here and
			// leaves both tables unchanged; a null result does the same.
			Data data = GSON.fromJson(r, Data.class);
			if (data == null) return;
			if (data.elements != null) {
				for (var e : data.elements.entrySet()) {
					// Only ids the defaults define are replaced, so ids in the file that the
					// defaults lack are dropped and ids missing from the file keep their defaults;
					// a matching id takes the file's array whole.
					if (elements.containsKey(e.getKey())) {
						elements.put(e.getKey(), e.getValue());
					}
				}
			}
			// Unlike elements, values takes every key in the file, adding ones the defaults lack
			// and overwriting the rest.
			if (data.values != null) values.putAll(data.values);
		} catch (IOException | JsonParseException ignored) {}
	}

	/** Persist current layout to disk (pretty-printed JSON). */
	public void save() {
		try {
			// If the config folder cannot be created, nothing is written.
			Files.createDirectories(CONFIG_PATH.getParent());
		} catch (IOException e) {
			return;
		}
		Data data = new Data();
		// The maps are new but shallow: the bound arrays inside are the same ones the layout
		// holds.
		data.elements = new LinkedHashMap<>(elements);
		data.values = new LinkedHashMap<>(values);
		// Write errors are swallowed, so callers get no sign of whether saving worked.
		try (Writer w = Files.newBufferedWriter(CONFIG_PATH)) {
			GSON.toJson(data, w);
		} catch (IOException ignored) {}
	}

	/** Fallback bounds returned for unknown element IDs. */
	private static final int[] EMPTY = {0, 0, 0, 0};

	// ══════════════════════════════════════════════════════
	//  Element bounds registry (edit / resize working copy)
	// ══════════════════════════════════════════════════════

	public String selectedElement = null;

	public boolean editing = false;

	/**
	 * Insertion order follows defaults() and fixes the order of elementIds and allElements.
	 */
	private final LinkedHashMap<String, int[]> elements = new LinkedHashMap<>();

	// ── Default elements ──
	private static Map<String, int[]> defaults() {
		// Double-brace initialization: an anonymous LinkedHashMap subclass filled in its
		// initializer and built anew on each call. Bounds may start off-screen, as background does
		// at -19, -11.
		return new LinkedHashMap<>() {{
			// ---------- Background & 中部 ----------
			this.put("background",       new int[]{-19,    -11,  1440,  864});
			this.put("friend_list",      new int[]{ 24,    125,   230,  407});
			this.put("friend_1",         new int[]{ 20,    134,   232,   70});
			this.put("friend_add",       new int[]{ 30,    759,   190,   74});
			this.put("sidebar_fire",     new int[]{101,    607,    80,   60});
			this.put("headboard",        new int[]{339,    107,   124,  124});
			this.put("player_name",      new int[]{542,     46,    95,   37});
			this.put("status_icon",      new int[]{494,    119,    44,   24});
			this.put("status_text",      new int[]{528,    119,    60,   20});
			this.put("heartboard",       new int[]{482,    207,   222,   34});
			this.put("heartnumber",      new int[]{534,    218,   160,   11});
			this.put("heart_text",       new int[]{623,    178,   100,   28});

			// ---------- Gains & Memory ----------
			this.put("gains_header",     new int[]{356,    379,   300,  297});
			this.put("memory_tab1",      new int[]{418,    282,    90,   50});
			this.put("memory_tab2",      new int[]{519,    282,    90,   50});
			this.put("memory_left",      new int[]{395,    677,    54,   54});
			this.put("memory_right",     new int[]{584,    677,    54,   54});
			this.put("level_text",       new int[]{820,    105,   140,   28});
			this.put("skill_button",     new int[]{817,    662,    83,   44});

			// ---------- Skill tabs ----------
			this.put("skill_triggle1",   new int[]{950,    435,    82,   44});
			this.put("skill_triggle2",   new int[]{950,    535,    82,   44});
			this.put("skill_triggle3",   new int[]{950,    584,    82,   44});
			this.put("skill_button2",    new int[]{950,    485,    82,   44});
			// A 1 by 1 box, so a left or top resize snaps it straight to the 20 by 8 minimum.
			this.put("next_unlock_label", new int[]{1196,  172,     1,    1});

			// ---------- Setting panel buttons ----------
			this.put("setting_button1",  new int[]{1101,   445,    90,   50});
			this.put("setting_button2",  new int[]{1222,   446,    90,   50});
			this.put("setting_button3",  new int[]{1102,   510,    90,   50});
			this.put("setting_button4",  new int[]{1222,   510,    90,   50});
			this.put("setting_button5",  new int[]{1101,   575,    90,   50});
			this.put("setting_button6",  new int[]{1221,   575,    90,   50});

			// ---------- Partner overlay ----------
			this.put("partner_overlay",  new int[]{289,    395,   288,  127});

			// ---------- Request panel ----------
			this.put("request_bg",       new int[]{127,    195,   632,  529});
			this.put("request_list",     new int[]{153,    250,   568,  360});
			this.put("request_confirm",  new int[]{568,    600,    90,   50});

			// ---------- Settings panel ----------
			this.put("settings_bg",      new int[]{568,    197,   632,  529});
			this.put("settings_row1_label", new int[]{632, 311,   240,   27});
			this.put("settings_row1_opt1",  new int[]{915, 300,    90,   50});
			this.put("settings_row1_opt2",  new int[]{1025,300,    90,   50});
			this.put("settings_row2_label", new int[]{631, 365,   240,   24});
			this.put("settings_row2_opt1",  new int[]{877, 352,    90,   50});
			this.put("settings_row2_opt2",  new int[]{970, 352,    90,   50});
			this.put("settings_row2_opt3",  new int[]{1063,352,    90,   50});
			this.put("settings_row3_label", new int[]{632, 417,   280,   24});
			this.put("settings_row3_opt1",  new int[]{877, 404,    90,   50});
			this.put("settings_row3_opt2",  new int[]{970, 404,    90,   50});
			this.put("settings_row3_opt3",  new int[]{1063,404,    90,   50});
			this.put("settings_row4_label", new int[]{631, 470,   240,   24});
			this.put("settings_row4_opt1",  new int[]{911, 456,    90,   50});
			this.put("settings_row4_opt2",  new int[]{1022,456,    90,   50});
			this.put("settings_confirm",    new int[]{994, 606,    90,   50});

			// ---------- Overview tab ----------
			this.put("fire_friendship_board", new int[]{798, 310, 523,  34});
			this.put("fire_logo",           new int[]{796, 303,    38,   36});
			this.put("spark_current",       new int[]{848, 131,   139,  162});
			this.put("spark_next",          new int[]{1236,181,    95,   98});
			this.put("fire_number",         new int[]{848, 322,   459,   10});
			this.put("today_points_text",   new int[]{956, 286,   200,   15});
			this.put("tp_logo",             new int[]{797, 493,    22,   28});
			this.put("link_logo",           new int[]{797, 540,    23,   31});
			this.put("totem_logo",          new int[]{787, 594,    44,   23});
			this.put("pve_logo",            new int[]{792, 441,    33,   35});

			// Like next_unlock_label, dimension_label is a 1 by 1 box.
			this.put("dimension_label", new int[]{521, 168, 1, 1});
			this.put("memory_page",     new int[]{499, 698, 46, 34});
			this.put("no_friends_text", new int[]{349, 135, 460, 70});
		}};
	}

	// ══════════════════════════════════════════════════════
	//  Named scalar values (not bounds, but persisted)
	// ══════════════════════════════════════════════════════
	private final LinkedHashMap<String, Integer> values;

	/**
	 * Stored as integers because val returns int; the scale entries are whole percents, so 110
	 * means 1.1 times and 15 means 0.15 times.
	 */
	private static LinkedHashMap<String, Integer> defaultValues() {
		return new LinkedHashMap<>() {{
			this.put("records_gap",      12);
			this.put("records_end",      550);
			this.put("max_event_lines",  7);
			this.put("max_memory_lines", 5);
			// Image scales (%)
			this.put("image_scale_gui_0",  15);
			this.put("image_scale_gui_1",  60);
			this.put("image_scale_gui_2",  35);
			this.put("image_scale_gui_3",  25);
			this.put("image_scale_gui_4",  15);
			// Font scales (%)
			this.put("font_scale_gui_0",   35);
			// The largest font scale; image and font scale keys come in pairs sharing the suffixes
			// 0 to 4.
			this.put("font_scale_gui_1",  110);
			this.put("font_scale_gui_2",   75);
			this.put("font_scale_gui_3",   55);
			this.put("font_scale_gui_4",   35);
			// Gains detail
			this.put("gains_line_height",  44);
		}};
	}
}
