/*
 * Tracks each player's spoken chanting in a map keyed by player UUID, turning recognized phrases
 * into technique casts, summon commands and chat bubbles. On every server player tick it rescans
 * slots, summons, weapons, spirits and copies, and it rebuilds the phrase Book only while no cast
 * is open. When the phrase list has changed it sends the new vocabulary to the client. said()
 * looks up each heard phrase in the Book and either runs a command, triggers an awakening, or
 * starts, advances or ends a cast. tick() then holds the technique key down until the lines,
 * stage, deadlines or a finish release it. blockKey() gates manual key use, and logout drops the
 * player's state.
 */
package com.melriria.jjcchanting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Per-player chant state machine, local speech and the key gate.
@Mod.EventBusSubscriber(modid = "jjcchanting")
public final class Chanter {
	// A negative slot marks a command kind; line -1 is a name, >= 0 a chant line, <= -2 a call.
	private record Hit(int slot, int line) {}

	/**
	 * Slot -1 is neither a real slot nor a command (commands are <= ATTACK), so the charge phrase
	 * is matched only by equality in said().
	 */
	private static final Hit CHARGE = new Hit(-1, -1);
	private static final int ATTACK = -2;
	private static final int RECALL = -3;
	private static final int WEAPON = -4;
	private static final int AWAKEN = -5;
	private static final int CARRY = -6;
	private static final int GRAB = -7;
	private static final int SPIRIT = -8;
	private static final int UNLEASH = -9;
	private static final int LOVE = -10;
	private static final int BROTHER = -11;
	/**
	 * Copied skills get slot COPY + index; start() and base() treat any slot >= COPY as a copy.
	 */
	private static final int COPY = 100;

	private static final List<String> ATTACK_WORDS = List.of("attack");
	private static final List<String> RECALL_WORDS = List.of("come back", "return");

	private static final List<String> CARRY_WORDS = List.of("carry me", "nue carry me", "nue fly");

	private static final List<String> GRAB_WORDS = List.of("grab", "toad grab", "pull", "toad pull");

	private static final List<String> UNLEASH_WORDS = List.of("unleash all", "release all");

	private static final List<String> LOVE_WORDS = List.of("rika i love you", "i love you rika", "i love you");

	private static final List<String> BROTHER_WORDS = List.of("brother", "big brother");

	/**
	 * hits lists every Hit a normalized phrase triggers, and display keeps the first text shown
	 * for it. forms maps each key to itself for Phrases.split. chants holds the chant-line count
	 * per slot, and the other maps and sets hold per-slot hold times, calls and flags.
	 */
	private static final class Book {
		final Map<String, List<Hit>> hits = new HashMap<>();
		final Map<String, String> display = new HashMap<>();
		final Map<String, String> forms = new HashMap<>();
		final Map<Integer, Integer> chants = new HashMap<>();
		final Map<Integer, Integer> holds = new HashMap<>();
		final Map<Integer, List<Incantations.Call>> calls = new HashMap<>();
		final Set<Integer> sustain = new HashSet<>();
		final Set<Integer> rituals = new HashSet<>();
		final Set<Integer> angel = new HashSet<>();
	}

	/**
	 * Holds one player's scan results and cast progress; slot >= 0 means a voice cast is open.
	 */
	private static final class State {
		Book book;
		Net.Vocab sent;
		List<Jjc.Slot> slots = List.of();
		List<String> summons = List.of();
		boolean nue;
		boolean toad;
		boolean rika;
		boolean choso;
		List<String> weapons = List.of();
		List<Jjc.Spirit> spirits = List.of();
		List<Jjc.Copy> copies = List.of();
		List<Jjc.Spirit> releasing = new ArrayList<>();
		List<Awakenings.Entry> awakenings = List.of();
		List<Mob> recalled = List.of();
		int recallUntil;
		boolean dirty = true;
		double lastStage;
		int scanAt;

		/**
		 * clear() resets slot, lines, skipped, finale, release, max, full, sustain and pending;
		 * the other fields outlive a cast.
		 */
		int slot = -1;
		int lines;
		int skipped;
		int finale = -1;
		int last;
		int start;
		int release = -1;
		/**
		 * Starting at -1000 keeps the 40-tick charge window, the 30-tick clash gap and the 40-tick
		 * voice guard from matching on the first ticks.
		 */
		int charged = -1000;
		int clashLast = -1000;
		int clashStacks;
		int clashBase;
		int voiceSlot = -1;
		boolean held;
		int voiceAt = -1000;
		float boost = 1.0F;
		int boostUntil;
		boolean max;
		boolean full;
		boolean sustain;
		Map<Integer, Integer> pending = Map.of();
	}

	/**
	 * Entries are created on a player's first tick and removed on logout.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();

	/**
	 * Returned by blockKey for entities that are not server players, combined with their level's
	 * flag.
	 */
	public static volatile boolean clientHold;

	private Chanter() {}

	/**
	 * A zero scanAt forces a slot rescan on the next tick; dirty forces a Book rebuild once no
	 * cast is open.
	 */
	public static void reload() {
		STATES.values().forEach(s -> { s.scanAt = 0; s.dirty = true; });
	}

	/**
	 * Registration order matters because add() keeps the first display text for a key, and tail()
	 * runs last so it never claims a taken phrase. It also refreshes s.awakenings as a side
	 * effect, so AWAKEN indices match the new list.
	 */
	private static Book book(State s, int tech) {
		Book b = new Book();
		List<String> names = s.summons;
		for (int i = 0; i < s.weapons.size(); i++)
			add(b, s.weapons.get(i), s.weapons.get(i), new Hit(WEAPON, i));
		s.awakenings = Awakenings.of(tech);
		for (int i = 0; i < s.awakenings.size(); i++) {
			Awakenings.Entry e = s.awakenings.get(i);
			add(b, e.quote(), e.quote(), new Hit(AWAKEN, i));
			for (String alias : e.aliases())
				add(b, alias, e.quote(), new Hit(AWAKEN, i));
		}
		for (int i = 0; i < s.spirits.size(); i++)
			add(b, s.spirits.get(i).name(), s.spirits.get(i).name(), new Hit(SPIRIT, i));
		// Unleash phrases exist only while the player has spirits.
		if (!s.spirits.isEmpty())
			for (String word : UNLEASH_WORDS) add(b, word, word, new Hit(UNLEASH, -1));
		if (s.rika)
			for (String word : LOVE_WORDS) add(b, word, word.startsWith("rika") ? "Rika, I love you" : word, new Hit(LOVE, -1));
		if (s.choso)
			for (String word : BROTHER_WORDS) add(b, word, word.startsWith("big") ? "Big brother" : "Brother", new Hit(BROTHER, -1));
		if (s.nue) {
			for (String word : CARRY_WORDS) add(b, word, word, new Hit(CARRY, -1));
		}
		if (s.toad) {
			for (String word : GRAB_WORDS) add(b, word, word, new Hit(GRAB, -1));
		}
		// The bare command uses line -1, meaning every summon. "<name> attack" uses the name's
		// index in s.summons, which is sorted and distinct.
		if (!names.isEmpty()) {
			for (String word : ATTACK_WORDS) add(b, word, word, new Hit(ATTACK, -1));
			for (String word : RECALL_WORDS) add(b, word, word, new Hit(RECALL, -1));
			for (int i = 0; i < names.size(); i++) {
				for (String v : ATTACK_WORDS)
					add(b, names.get(i) + " " + v, names.get(i) + ", " + v, new Hit(ATTACK, i));
				for (String v : RECALL_WORDS)
					add(b, names.get(i) + " " + v, names.get(i) + ", " + v, new Hit(RECALL, i));
			}
		}
		// Stacked entries are skipped, and basic skills only count when they have an incantation.
		List<Jjc.Slot> usable = s.slots.stream().filter(sl -> !sl.name().contains(" ×"))
			.filter(sl -> !sl.basic() || Incantations.get(sl.name()) != null).toList();
		for (Jjc.Slot sl : usable) {
			Hit name = new Hit(sl.slot(), -1);
			add(b, sl.name(), sl.name(), name);
			// Slot 20 also answers to "Domain Expansion" and, unless its name already normalizes
			// to that, to "Domain Expansion <name>".
			if (sl.slot() == 20) {
				add(b, "Domain Expansion", "Domain Expansion", name);
				if (!Phrases.norm(sl.name()).equals("domain expansion"))
					add(b, "Domain Expansion " + sl.name(), "Domain Expansion: " + sl.name(), name);
			}
			// Slots without an incantation still cast by name, because register ignores a null
			// entry.
			register(b, sl.slot(), Incantations.get(sl.name()));
		}
		for (int i = 0; i < s.copies.size(); i++) {
			Jjc.Copy c = s.copies.get(i);
			add(b, c.name(), c.name(), new Hit(COPY + i, -1));
			// A copied skill is looked up by its skill id first, then by name.
			Incantations.Entry e = Incantations.skill(c.skill());
			register(b, COPY + i, e != null ? e : Incantations.get(c.name()));
		}
		// The part of a name after its last colon also names it, unless already taken.
		for (Jjc.Slot sl : usable) tail(b, sl.name(), sl.slot());
		for (int i = 0; i < s.copies.size(); i++) tail(b, s.copies.get(i).name(), COPY + i);
		// Charge words come from config and map to CHARGE.
		for (String word : Config.CHARGE_WORDS.get()) add(b, word, word, CHARGE);
		return b;
	}

	/**
	 * Chant line i of an entry becomes Hit(slot, i). Call i becomes Hit(slot, -2 - i), so call 0
	 * is line -2 and call 1 is line -3, and call() and finish() decode it with -2 - line.
	 */
	private static void register(Book b, int slot, Incantations.Entry e) {
		if (e == null) return;
		Hit name = new Hit(slot, -1);
		for (String alias : e.aliases()) add(b, alias, alias, name);
		for (String acronym : e.sounds())
			// A sound casts by name and shows the entry's name.
			add(b, acronym, e.name(), name);
		for (int i = 0; i < e.lines().size(); i++)
			for (String line : e.lines().get(i))
				add(b, line, e.shown().getOrDefault(line, line), new Hit(slot, i));
		for (int i = 0; i < e.calls().size(); i++)
			for (String call : e.calls().get(i).say())
				add(b, call, e.calls().get(i).say().get(0), new Hit(slot, -2 - i));
		if (!e.lines().isEmpty()) {
			// Only entries with lines count as chants; with skill 2815 the slot joins angel, whose
			// lines can't be skipped and whose stage is capped.
			b.chants.put(slot, e.lines().size());
			if (e.skill() == 2815) b.angel.add(slot);
		}
		if (e.hold() > 0) b.holds.put(slot, e.hold());
		if (!e.calls().isEmpty()) b.calls.put(slot, e.calls());
		if (e.sustain()) b.sustain.add(slot);
		if (e.ritual()) b.rituals.add(slot);
	}

	/**
	 * For a name like "Foo: Bar", the tail "Bar" casts the same slot if that phrase isn't already
	 * a key.
	 */
	private static void tail(Book b, String name, int slot) {
		int s = name.lastIndexOf(':');
		if (s < 0) return;
		String tail = name.substring(s + 1).trim();
		if (!b.hits.containsKey(Phrases.norm(tail)))
			add(b, tail, tail, new Hit(slot, -1));
	}

	/**
	 * Phrases are normalized after English.of, and those that end empty are dropped. A Hit already
	 * listed under the key is not added again.
	 */
	private static void add(Book b, String word, String action, Hit hit) {
		String key = Phrases.norm(English.of(word));
		if (key.isEmpty()) return;
		List<Hit> l = b.hits.computeIfAbsent(key, k -> new ArrayList<>());
		if (!l.contains(hit)) l.add(hit);
		// The first display text wins; "§" plus the next character and double quotes are removed,
		// so "§aFoo \"x\"" shows as "FOO X".
		b.display.putIfAbsent(key, action.replaceAll("§.|\"", "").trim().toUpperCase(Locale.ROOT));
		b.forms.put(key, key);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		// Only the end phase for server players is handled.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
		State s = STATES.computeIfAbsent(p.m_20148_(), k -> new State());
		int now = p.f_8924_.m_129921_();
		// The key counts as held during an open cast, within 40 ticks of a voice cast still
		// selected, or under chanting-only; Net.hold is sent only when this changes.
		boolean hold = s.slot >= 0 || recast(p, s, now) || chantOnly(p);
		if (s.held != hold) {
			s.held = hold;
			Net.hold(p, hold);
		}
		// Slots are rescanned at most every 100 ticks, and only between casts while the player is
		// alive and not casting.
		if (now >= s.scanAt && s.slot < 0 && p.m_6084_() && !Jjc.casting(p)) {
			s.scanAt = now + 100;
			List<Jjc.Slot> slots = Jjc.scan(p);
			s.dirty |= !slots.equals(s.slots);
			s.slots = slots;
		}
		// Runs once every 20 ticks; the player's own number shifts which tick that is. Like the
		// rebuild below, it waits while a cast is open, so the book's hits index these lists.
		if ((now + p.m_19879_()) % 20 == 0 && s.slot < 0) {
			List<Mob> own = Summons.of(p);
			// Names are distinct and sorted, so a change in the order mobs are listed doesn't mark
			// the Book dirty.
			List<String> names = own.stream().map(Summons::name).distinct().sorted().toList();
			boolean nue = own.stream().anyMatch(Summons::nue);
			boolean toad = own.stream().anyMatch(Summons::toad);
			boolean rika = own.stream().anyMatch(Rika::is);
			boolean choso = Choso.near(p) != null;
			s.dirty |= !names.equals(s.summons) || nue != s.nue || toad != s.toad
				|| rika != s.rika || choso != s.choso;
			s.rika = rika;
			s.choso = choso;
			s.summons = names;
			s.nue = nue;
			s.toad = toad;
			List<String> weapons = Weapons.of(p);
			s.dirty |= !weapons.equals(s.weapons);
			s.weapons = weapons;
			// Spirits are gathered only when the technique is 18, otherwise the list is empty.
			List<Jjc.Spirit> spirits = Jjc.technique(p) == 18 ? Jjc.spirits(p) : List.of();
			// Spirits are compared by name only, but the list is replaced anyway so SPIRIT indices
			// read the fresh entries.
			s.dirty |= !spirits.stream().map(Jjc.Spirit::name).toList()
				.equals(s.spirits.stream().map(Jjc.Spirit::name).toList());
			s.spirits = spirits;
			List<Jjc.Copy> copies = Jjc.copies(p);
			s.dirty |= !copies.equals(s.copies);
			s.copies = copies;
		}
		// Rebuilding only between casts keeps the open slot's Hit indices valid; the vocabulary is
		// resent only if it differs from the last one sent.
		if (s.dirty && s.slot < 0) {
			s.dirty = false;
			s.book = book(s, Jjc.technique(p));
			Net.Vocab vocab = Net.vocab(s.book.hits.keySet().stream().sorted().toList());
			if (!vocab.equals(s.sent)) {
				s.sent = vocab;
				Net.send(p, vocab);
			}
		}
		// For 60 ticks after a recall, the recalled mobs that are alive are told to return again
		// each tick.
		if (now < s.recallUntil)
			s.recalled.forEach(m -> { if (m.m_6084_()) Summons.recall(m, p); });
		Summons.steer(p);
		Curses.tick(p, now);
		// Queued spirits are released one per tick, and only while no cast is open or running.
		if (!s.releasing.isEmpty() && s.slot < 0 && !Jjc.casting(p))
			Jjc.release(p, s.releasing.remove(0));
		double stage = Jjc.stage(p);
		// Angel's stage is capped at the share of lines spoken so far.
		if (s.slot >= 0 && s.book.angel.contains(s.slot) && p.getPersistentData().m_128459_("skill") == 2815) {
			// With 4 lines and 2 spoken, the cap is 5 * 2 / 4 = 2.5, so a stage of 3.1 is clamped
			// and written back to "cnt6".
			double cap = 5d * s.lines / s.book.chants.get(s.slot);
			if (stage > cap) { stage = cap; p.getPersistentData().m_128347_("cnt6", stage); }
		}
		// A rising stage while PRESS_Z is set reports charging; reaching 5 passes mode 1, which
		// marks an open cast full.
		if (stage > s.lastStage && Jjc.casting(p) && p.getPersistentData().m_128471_("PRESS_Z"))
			charging(p, stage >= 5 ? 1 : 0);
		s.lastStage = stage;
		if (s.slot < 0) {
			// Pending candidate lines expire after LINE_TIMEOUT ticks without a new line.
			if (!s.pending.isEmpty() && now - s.last > Config.LINE_TIMEOUT.get()) clear(s);
			return;
		}
		// The cast ended outside this code, so the press is dropped and the state cleared.
		if (!Jjc.casting(p)) { letGo(p, s); return; }
		// A timed release keeps pressing until its tick arrives.
		if (s.release >= 0) {
			if (now >= s.release) letGo(p, s); else Jjc.press(p, true);
			return;
		}
		Jjc.press(p, true);
		// A max cast holds until full, or until MAX_HOLD ticks have passed since it started.
		if (s.max) {
			if (!s.full && now - s.start <= Config.MAX_HOLD.get()) return;
			letGo(p, s);
		} else {
			// Keep the stage in step with the lines spoken so far.
			int total = s.book.chants.getOrDefault(s.slot, 0);
			// Skipped lines don't count: with 4 lines, lines = 3 and skipped = 1, remaining is 2.
			// A stage of 1.2 is rushed, and a stage of 2.5 is held because 2 < 4.
			int remaining = s.lines - s.skipped;
			if (stage < remaining) Jjc.rushStage(p);
			else if (remaining < total) Jjc.holdStage(p);
			if (s.finale >= 0) {
				// Once the finale is armed, the cast lets go when it is full (all lines said) or
				// the stage reaches the lines said, or when the finale deadline passes.
				if (((remaining >= total) ? s.full : stage >= remaining) || now > s.finale) letGo(p, s);
			} else if (now - s.last > Config.LINE_TIMEOUT.get()) letGo(p, s);
		}
	}

	/**
	 * Handles each already-normalized phrase in order, so one utterance can advance a chant and
	 * then finish it.
	 */
	public static void said(ServerPlayer p, List<String> words, float level, boolean whisper) {
		State s = STATES.get(p.m_20148_());
		if (s == null || s.book == null || !p.m_6084_() || p.m_5833_()) return;
		int now = p.f_8924_.m_129921_();
		// Whispered or too soft: only the speaker sees it.
		boolean hushed = whisper || level < Config.WHISPER_LEVEL.get();
		// Shouting needs a shout technique and loudness above 0.5, which means a level above
		// 0.725.
		boolean shout = shouter(p) && loudness(level) > 0.5F;
		// The mute curse replaces everything said with gibberish.
		int curse = Curses.of(p.m_20148_());
		if (curse == Curses.MUTE) {
			int letters = words.stream().mapToInt(String::length).sum();
			// The gibberish is at least 6 letters long; "ab" and "c" give 3 letters, so 6 are
			// used.
			announce(p, Curses.gibberish(Math.max(6, letters)), 1, hushed);
			return;
		}
		for (String word : words) {
			List<Hit> hits = s.book.hits.get(word);
			if (hits == null) continue;
			// Love and brother are checked before the slice curse, so they still act under it.
			if (hits.contains(new Hit(LOVE, -1))) {
				announce(p, s.book.display.get(word), 0, hushed);
				Rika.love(p);
				continue;
			}
			if (hits.contains(new Hit(BROTHER, -1))) {
				announce(p, s.book.display.get(word), 1, hushed);
				Choso.brother(p);
				continue;
			}
			// The slice curse swallows chant lines and drops any open chant.
			if (curse == Curses.SLICE && hits.stream().anyMatch(h -> h.slot() >= 0 && h.line() >= 0)) {
				announce(p, s.book.display.get(word), 0, hushed);
				if (s.slot >= 0 && s.release < 0 && !s.max) letGo(p, s);
				s.pending = Map.of();
				continue;
			}
			// This picks ATTACK, RECALL, CARRY, GRAB, SPIRIT or UNLEASH; commands are carried out
			// without being announced.
			Hit command = hits.stream().filter(h -> h.slot() <= ATTACK && h.slot() != WEAPON && h.slot() != AWAKEN).findFirst().orElse(null);
			if (command != null) {
				command(p, s, command, now);
				continue;
			}
			Hit awakening = hits.stream().filter(h -> h.slot() == AWAKEN).findFirst().orElse(null);
			// The bubble style is 1 if the awakening triggered, else 0.
			if (awakening != null && awakening.line() < s.awakenings.size()) {
				announce(p, s.book.display.get(word), Awakenings.trigger(p, s.awakenings.get(awakening.line())) ? 1 : 0, hushed);
				continue;
			}
			// Every phrase from here on is announced and may stack clash Strength, including
			// charge words and weapon names.
			int style = style(p, s, hits);
			announce(p, s.book.display.get(word), shout ? 1 : style, hushed);
			clash(p, s, now);
			if (hits.contains(CHARGE)) { s.charged = now; continue; }
			Hit weapon = hits.stream().filter(h -> h.slot() == WEAPON).findFirst().orElse(null);
			// A weapon name equips only when no technique shares the phrase; otherwise the
			// technique meaning is used.
			if (weapon != null && hits.stream().noneMatch(h -> h.slot() >= 0)) {
				if (weapon.line() < s.weapons.size()) Weapons.equip(p, s.weapons.get(weapon.line()));
				continue;
			}
			// A charge word said shortly before makes this a max cast.
			boolean loading = now - s.charged <= 40;
			// The charge is consumed by the next phrase whether or not it casts.
			s.charged = -1000;
			if (s.slot >= 0) {
				// Lines advance only for a chanted cast, meaning not max and with no timed
				// release.
				Hit line = !s.max && s.release < 0
					? hits.stream().filter(h -> h.slot() == s.slot && reaches(s.book, h, s.lines)).findFirst().orElse(null)
					: null;
				if (line != null) {
					// With lines = 1, saying line index 2 adds 2 - 1 = 1 to skipped and sets lines
					// to 3.
					s.skipped += line.line() - s.lines;
					s.lines = line.line() + 1;
					s.last = now;
				} else if (s.release < 0 || s.sustain)
					if (hits.contains(new Hit(s.slot, -1)) || finish(s, hits)) {
						// Naming the technique again first arms the finale, the next time lets go.
						if (s.release < 0 && !s.max && s.finale < 0) s.finale = now + Config.MAX_HOLD.get();
						else letGo(p, s);
					}
			} else {
				HashMap<Integer, Integer> lines = new HashMap<>();
				for (Hit h : hits) if (h.slot() >= 0 && h.line() >= 0
					&& reaches(s.book, h, s.pending.getOrDefault(h.slot(), 0))) lines.merge(h.slot(), h.line() + 1, Math::max);
				if (!lines.isEmpty()) {
					if (follow(p, s, lines, now)) shout(p, s, level, now);
				} else {
					Hit call = hits.stream().filter(h -> h.slot() >= 0 && h.line() <= -2).findFirst().orElse(null);
					if (call != null) {
						if (call(p, s, call, now)) shout(p, s, level, now);
					} else {
						Hit start = hits.stream().filter(h -> h.slot() >= 0 && h.line() == -1).findFirst().orElse(null);
						// The same name right after a voiced cast is not cast again.
						if (start != null && (start.slot() != s.voiceSlot || now - s.voiceAt >= 40)) {
							// Rituals always cast fresh by name, even with pending lines.
							int pending = s.book.rituals.contains(start.slot()) ? 0
								: s.pending.getOrDefault(start.slot(), 0);
							if (pending > 0 ? resume(p, s, start.slot(), pending, now)
								: cast(p, s, start.slot(), loading, now))
								shout(p, s, level, now);
						}
					}
				}
			}
		}
	}

	/**
	 * clear() wipes pending, so the caller reads the line count first; the finale is armed at
	 * once.
	 */
	private static boolean resume(ServerPlayer p, State s, int slot, int lines, int now) {
		clear(s);
		if (!start(p, s, slot, now)) return false;
		s.lines = lines;
		s.finale = now + Config.MAX_HOLD.get();
		return true;
	}

	/**
	 * Priority order: 2 for naming a slot whose base is 20, then 1 inside a domain, on a finish,
	 * on a call, or on a ritual with pending lines. After that, 0 for a chant line and 3
	 * otherwise.
	 */
	private static int style(ServerPlayer p, State s, List<Hit> hits) {
		if (hits.stream().anyMatch(h -> h.line() == -1 && h.slot() >= 0 && base(s, h.slot()) == 20))
			return 2;
		if (Jjc.inDomain(p))
			return 1;
		// Naming the technique after its last line.
		boolean finish = s.slot >= 0 && s.release < 0
			&& hits.contains(new Hit(s.slot, -1))
			&& s.lines - s.skipped >= s.book.chants.getOrDefault(s.slot, 0);
		if (finish)
			return 1;
		if (hits.stream().anyMatch(h -> h.slot() >= 0 && h.line() <= -2))
			return 1;
		if (hits.stream().anyMatch(h -> h.line() == -1 && s.book.rituals.contains(h.slot()) && s.pending.containsKey(h.slot())))
			return 1;
		return hits.stream().anyMatch(h -> h.slot() >= 0 && h.line() >= 0) ? 0 : 3;
	}

	/**
	 * True if any hit is a call of the open slot that is marked finish.
	 */
	private static boolean finish(State s, List<Hit> hits) {
		List<Incantations.Call> calls = s.book.calls.getOrDefault(s.slot, List.of());
		return hits.stream().anyMatch(h -> h.slot() == s.slot && h.line() <= -2 && -2 - h.line() < calls.size()
			&& calls.get(-2 - h.line()).finish());
	}

	// Maps the voice level onto 0..1.
	private static float loudness(float level) {
		// Level 0.55 maps to 0, 0.725 to 0.5 and 0.9 to 1.
		return Math.max(0F, Math.min(1F, (level - 0.55F) / 0.35F));
	}

	private static boolean shouter(ServerPlayer p) {
		// Technique ids are matched as strings against the config list.
		return Config.SHOUT_TECHNIQUES.get().contains(String.valueOf(Jjc.technique(p)));
	}

	private static void shout(ServerPlayer p, State s, float level, int now) {
		if (!shouter(p)) return;
		// With a bonus of 0.5 and level 0.9, damage is multiplied by 1.5 for 60 ticks.
		s.boost = 1 + (float) (Config.SHOUT_BONUS.get() * loudness(level));
		s.boostUntil = now + 60;
	}

	@SubscribeEvent
	public static void hurt(LivingHurtEvent event) {
		if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
		State s = STATES.get(p.m_20148_());
		// Only damage whose source entity is the player is scaled, and only inside the boost
		// window.
		if (s != null && s.boost > 1 && p.f_8924_.m_129921_() < s.boostUntil)
			event.setAmount(event.getAmount() * s.boost);
	}

	// Chanting inside a clashing domain stacks Strength on top of any existing level, up to five.
	private static void clash(ServerPlayer p, State s, int now) {
		// Stacks at most once per 30 ticks, only inside a domain with a rival one; after 200 quiet
		// ticks the count starts over.
		if (now - s.clashLast < 30 || !Jjc.inDomain(p) || !Jjc.rivalDomain(p)) return;
		if (now - s.clashLast > 200) s.clashStacks = 0;
		if (s.clashStacks == 0) {
			MobEffectInstance e = p.m_21124_(MobEffects.f_19600_);
			// The existing amplifier is taken once per streak, with -1 meaning none, so a first
			// stack without Strength gives amplifier 0.
			s.clashBase = e == null ? -1 : e.m_19564_();
		}
		s.clashStacks = Math.min(5, s.clashStacks + 1);
		s.clashLast = now;
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, s.clashBase + s.clashStacks, false, false));
		p.m_5661_(Component.m_237113_("Domain +" + s.clashStacks), true);
	}

	private static void command(ServerPlayer p, State s, Hit h, int now) {
		if (h.slot() == CARRY) { Summons.carry(p); return; }
		if (h.slot() == GRAB) { Summons.grab(p); return; }
		if (h.slot() == SPIRIT) { if (h.line() < s.spirits.size()) s.releasing = new ArrayList<>(List.of(s.spirits.get(h.line()))); return; }
		if (h.slot() == UNLEASH) { s.releasing = new ArrayList<>(Jjc.spirits(p)); return; }
		// A null name, from line -1, targets every summon; the targets come from the current
		// summons, not the scan list.
		String name = h.line() >= 0 && h.line() < s.summons.size() ? s.summons.get(h.line()) : null;
		List<Mob> targets = Summons.of(p).stream().filter(m -> name == null || Summons.name(m).equals(name)).toList();
		if (targets.isEmpty()) return;
		if (h.slot() == RECALL) {
			s.recalled = targets;
			// Recall starts a 60-tick window that tick() keeps enforcing, and an attack ends that
			// window.
			s.recallUntil = now + 60;
			targets.forEach(m -> Summons.recall(m, p));
		} else {
			LivingEntity target = Summons.aim(p);
			if (target == null) return;
			s.recallUntil = 0;
			targets.forEach(m -> Summons.attack(m, target));
		}
	}

	// The next line, or the one after it; Angel's lines may not be skipped.
	private static boolean reaches(Book book, Hit h, int lines) {
		return h.line() == lines || (!book.angel.contains(h.slot()) && h.line() == lines + 1);
	}

	// The technique a slot stands for; copies map to their original skill.
	private static int base(State s, int slot) {
		// A copy with skill 1234 maps to 34; other slots map to themselves.
		return slot >= COPY && slot - COPY < s.copies.size() ? s.copies.get(slot - COPY).skill() % 100 : slot;
	}

	/**
	 * Copies start through Jjc.copy with their skill, other slots through Jjc.start. The voice
	 * slot and tick recorded here drive recast() and the 40-tick repeat guard.
	 */
	private static boolean start(ServerPlayer p, State s, int slot, int now) {
		boolean ok = slot >= COPY
			? slot - COPY < s.copies.size() && Jjc.copy(p, s.copies.get(slot - COPY).skill())
			: Jjc.start(p, slot);
		if (!ok) return false;
		s.slot = slot;
		s.start = now;
		s.last = now;
		s.voiceSlot = slot;
		s.voiceAt = now;
		return true;
	}

	// A single non-ritual candidate starts the cast; otherwise the lines wait as pending.
	private static boolean follow(ServerPlayer p, State s, Map<Integer, Integer> lines, int now) {
		s.last = now;
		Map.Entry<Integer, Integer> sole = lines.entrySet().iterator().next();
		if (lines.size() > 1 || s.book.rituals.contains(sole.getKey())) {
			s.pending = lines;
			return false;
		}
		// missed is read before clear() empties pending. If slot 3 had 1 line pending and line
		// index 2 is said, missed is 3 - 1 - 1 = 1.
		int missed = sole.getValue() - 1 - s.pending.getOrDefault(sole.getKey(), 0);
		clear(s);
		if (!start(p, s, sole.getKey(), now)) return false;
		s.lines = sole.getValue();
		s.skipped = missed;
		return true;
	}

	private static boolean cast(ServerPlayer p, State s, int slot, boolean ready, int now) {
		clear(s);
		// Only a slot without chant lines becomes a max cast. Naming a chanted slot gives a timed
		// release instead, which stops line matching.
		boolean max = ready && !s.book.chants.containsKey(slot);
		if (!start(p, s, slot, now)) return false;
		s.max = max;
		s.sustain = !max && s.book.sustain.contains(slot);
		// The release comes after MAX_SUSTAIN for sustain slots, else the entry's hold, else 24
		// ticks when the base is 20 or more, else 1 tick.
		s.release = max ? -1
			: now + (s.sustain ? Config.MAX_SUSTAIN.get()
				: s.book.holds.getOrDefault(slot, base(s, slot) >= 20 ? 24 : 1));
		return true;
	}

	private static boolean call(ServerPlayer p, State s, Hit h, int now) {
		List<Incantations.Call> calls = s.book.calls.get(h.slot());
		int line = -2 - h.line();
		// A call index beyond the list fails without clearing state.
		if (calls == null || line >= calls.size()) return false;
		Incantations.Call c = calls.get(line);
		// An advancement gate applies unless m_7500_() holds; the deny text is shown when it is
		// not empty.
		if (!c.advancement().isEmpty() && !p.m_7500_() && !earned(p, c.advancement())) {
			if (!c.deny().isEmpty()) p.m_5661_(Component.m_237113_(c.deny()), true);
			return false;
		}
		clear(s);
		if (!start(p, s, h.slot(), now)) return false;
		s.release = now + c.hold();
		return true;
	}

	private static boolean earned(ServerPlayer p, String id) {
		// An unknown advancement id counts as not earned.
		Advancement a = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		return a != null && p.m_8960_().m_135996_(a).m_8193_();
	}

	private static void letGo(ServerPlayer p, State s) {
		Jjc.press(p, false);
		clear(s);
	}

	private static void clear(State s) {
		s.slot = -1;
		s.lines = 0;
		s.skipped = 0;
		s.finale = -1;
		s.release = -1;
		s.max = false;
		s.full = false;
		s.sustain = false;
		s.pending = Map.of();
	}

	/**
	 * Announces with style 0 to everyone in range.
	 */
	public static void speak(ServerPlayer player, String action) {
		announce(player, action, 0, false);
	}

	// Echoes the line to the speaker and shows it to players in range; quiet shows it to the speaker alone.
	private static void announce(ServerPlayer player, String action, int style, boolean quiet) {
		// The speaker always sees the quoted line in bold, even when hushed.
		player.m_213846_(Component.m_237113_("\"" + action + "\"").m_130940_(ChatFormatting.BOLD));
		int curse = Curses.of(player.m_20148_());
		if (quiet) {
			Net.bubble(player, player, action, 0, curse);
			return;
		}
		// The shadow curse shrinks the hearing range to 4.
		double range = curse == Curses.SHADOW ? 4 : Config.RANGE.get();
		for (ServerPlayer other : player.m_284548_().m_6907_())
			if (other.m_20280_(player) < range * range)
				Net.bubble(other, player, action, style, curse);
	}

	public static void charging(Entity entity, double mode) {
		if (!(entity instanceof ServerPlayer player)) return;
		State s = STATES.get(player.m_20148_());
		// While a voice cast is open, only full is updated and the key is left alone.
		if (s != null && s.slot >= 0) {
			if (mode == 1) s.full = true;
			return;
		}
		// Otherwise the press is released unless the keyboard mode is FULL or Jjc.physical allows
		// it.
		if (Config.KEYBOARD.get() != Config.Keyboard.FULL && !Jjc.physical(player)) Jjc.press(player, false);
	}

	// A long-press hint during a timed release keeps the press alive a little longer.
	public static void overlay(ServerPlayer p, Component message) {
		State s = STATES.get(p.m_20148_());
		if (s == null || s.slot < 0 || s.release < 0) return;
		String hint = Component.m_237115_("jujutsu.message.long_press").getString();
		// Each matching hint keeps the release at least 3 ticks ahead.
		if (!hint.isEmpty() && message.getString().contains(hint))
			s.release = Math.max(s.release, p.f_8924_.m_129921_() + 3);
	}

	public static boolean blockKey(Entity entity) {
		if (entity instanceof ServerPlayer p) {
			State s = STATES.get(p.m_20148_());
			if (s != null && s.slot >= 0) {
				// A key press during a sustain or max cast lets go; timed casts stay held, and the
				// key is blocked either way.
				if (s.sustain || s.release < 0) letGo(p, s);
				return true;
			}
			// The key stays blocked while the technique just cast by voice is still selected.
			if (s != null && recast(p, s, p.f_8924_.m_129921_())) return true;
			if (chantOnly(p)) {
				p.m_5661_(Component.m_237113_("Chant it"), true);
				return true;
			}
			return false;
		}
		return entity.m_9236_().f_46443_ && clientHold;
	}

	static boolean held(ServerPlayer p) {
		State s = STATES.get(p.m_20148_());
		return s != null && s.held;
	}

	// The technique just cast by voice is still selected shortly after.
	private static boolean recast(ServerPlayer p, State s, int now) {
		// The guard lasts 40 ticks after the voice cast and needs the player's variables.
		if (now - s.voiceAt >= 40) return false;
		JujutsucraftModVariables.PlayerVariables v = Jjc.vars(p);
		return v != null && (int) v.PlayerSelectCurseTechnique == s.voiceSlot;
	}

	// With chanting-only on, every selected technique but the basic ones must be chanted.
	private static boolean chantOnly(ServerPlayer p) {
		if (!Config.ONLY_CHANTING.get()) return false;
		JujutsucraftModVariables.PlayerVariables v = Jjc.vars(p);
		// Basic techniques stay usable by key.
		return v != null && !Jjc.basic(v.PlayerSelectCurseTechniqueName);
	}

	@SubscribeEvent
	public static void chat(ServerChatEvent event) {
		ServerPlayer p = event.getPlayer();
		if (Judge.waiting(p) || Todo.waiting(p)) {
			event.setCanceled(true);
			String raw = event.getRawText();
			p.f_8924_.execute(() -> { if (Judge.waiting(p)) Judge.answer(p, raw); else Todo.answer(p, raw); });
			return;
		}
		if (!Config.CHAT.get() || !p.m_6084_() || p.m_5833_()) return;
		State s = STATES.get(p.m_20148_());
		if (s == null || s.book == null) return;
		// Chat that matches no phrase passes through unchanged; a match is hidden and handled as
		// speech.
		List<String> phrase = Phrases.split(Phrases.words(event.getRawText()), s.book.forms);
		if (phrase == null || phrase.isEmpty()) return;
		event.setCanceled(true);
		// Chat is heard at level 0.6, a loudness of about 0.14, so it never counts as shouting.
		p.f_8924_.execute(() -> said(p, phrase, 0.6F, false));
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// The state is removed first; an open cast still gets its press released.
		State s = STATES.remove(event.getEntity().m_20148_());
		// Release a press still held by an open cast.
		if (s != null && s.slot >= 0 && event.getEntity() instanceof ServerPlayer p) Jjc.press(p, false);
		Net.forget(event.getEntity().m_20148_());
		Curses.forget(event.getEntity().m_20148_());
		Rika.forget(event.getEntity().m_20148_());
		Todo.forget(event.getEntity().m_20148_());
		Judge.forget(event.getEntity().m_20148_());
	}
}
