/*
 * Builds two Forge config specs in one static block. SERVER holds the gameplay rules for chanting,
 * shouting, ranges and cooldowns, and CLIENT holds speech recognition, voice and microphone
 * settings. Each static field is a typed handle whose get() returns the loaded value; other
 * classes read these, such as Awakenings with AWAKEN_COOLDOWN and Curses with RANGE. The specs
 * must be registered and loaded before any get() call, since Forge config values cannot be read
 * earlier.
 */
package com.melriria.jjcchanting;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** Server and client config specs. */
public final class Config {
  /** What the technique key does. */
  public enum Keyboard { FULL, QUICK }

  /** How the chant key starts and stops listening. */
  public enum TalkMode { PUSH, TOGGLE }

  public static final ForgeConfigSpec SERVER;
  public static final ForgeConfigSpec.EnumValue<Keyboard> KEYBOARD;
  public static final ForgeConfigSpec.BooleanValue ONLY_CHANTING;
  public static final ForgeConfigSpec.IntValue MAX_SUSTAIN;
  public static final ForgeConfigSpec.DoubleValue SHOUT_BONUS;
  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SHOUT_TECHNIQUES;
  public static final ForgeConfigSpec.DoubleValue WHISPER_LEVEL;
  public static final ForgeConfigSpec.IntValue LINE_TIMEOUT;
  public static final ForgeConfigSpec.IntValue MAX_HOLD;
  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CHARGE_WORDS;
  public static final ForgeConfigSpec.BooleanValue CHAT;
  public static final ForgeConfigSpec.BooleanValue RELAY;
  public static final ForgeConfigSpec.IntValue RANGE;
  public static final ForgeConfigSpec.BooleanValue RIKA_JEALOUSY;
  public static final ForgeConfigSpec.IntValue RIKA_LOVE_COOLDOWN;
  public static final ForgeConfigSpec.IntValue AWAKEN_COOLDOWN;

  public static final ForgeConfigSpec CLIENT;
  public static final ForgeConfigSpec.BooleanValue SPEECH;
  public static final ForgeConfigSpec.BooleanValue VOICE;
  public static final ForgeConfigSpec.EnumValue<TalkMode> TALK_MODE;
  public static final ForgeConfigSpec.DoubleValue VOLUME;
  public static final ForgeConfigSpec.DoubleValue CONFIDENCE;
  public static final ForgeConfigSpec.ConfigValue<String> MICROPHONE;
  public static final ForgeConfigSpec.BooleanValue SHOW_HEARD;

  static {
    // The order of the define calls, not the order of the field declarations, sets the order of
    // the entries in the written file. AWAKEN_COOLDOWN is therefore written before both Rika
    // entries.
    ForgeConfigSpec.Builder server = new ForgeConfigSpec.Builder();
    // QUICK is the default, so casting without a charge is the normal keyboard behaviour.
    KEYBOARD = server.comment("FULL: technique key charges like plain JJC",
        "QUICK: technique key casts without charge, charging needs your voice")
        .defineEnum("keyboard", Keyboard.QUICK);
    ONLY_CHANTING = server.comment(
        "Only Chanting for abilities: techniques only start when you say them, basic attacks keep the key")
        .define("onlyChanting", false);
    // Ticks at 20 per second: the default is 10 seconds, within 1 to 60 seconds.
    MAX_SUSTAIN = server.comment(
        "Longest hold in ticks for techniques like Top Speed Punch, the release key lets go earlier")
        .defineInRange("maxSustain", 200, 20, 1200);
    // 0.75 allows up to 1.75 times the base damage, and 5.0 allows up to six times.
    SHOUT_BONUS = server.comment(
        "Extra damage for shouted techniques of the shout techniques, 0.75 means up to 75 percent")
        .defineInRange("shoutBonus", 0.75, 0.0, 5.0);
    // Ids are kept as strings, and the validator accepts any string, so an entry that is not a
    // number is not rejected here.
    SHOUT_TECHNIQUES = server.comment("JJC technique ids that hit harder when shouted, 3 is Inumaki")
        .defineListAllowEmpty(List.of("shoutTechniques"), () -> List.of("3"), id -> id instanceof String);
    // Loudness is on a 0 to 1 scale, so 0.3 means anything under 30 percent counts as a whisper.
    WHISPER_LEVEL = server.comment(
        "Below this loudness (0 to 1) you whisper and nobody else sees your bubble")
        .defineInRange("whisperLevel", 0.3, 0.0, 1.0);
    // 80 ticks is 4 seconds, and the allowed range is 1 to 20 seconds.
    LINE_TIMEOUT = server.comment(
        "Ticks you get for the next chant line before the technique fires on its own")
        .defineInRange("lineTimeout", 80, 20, 400);
    // 80 ticks is 4 seconds, and the minimum is half a second.
    MAX_HOLD = server.comment(
        "Longest charge in ticks after a charge word or after the name ends a chant")
        .defineInRange("maxHold", 80, 10, 400);
    // A list of phrases compared against what the player says. The default holds both the short
    // and the long form.
    CHARGE_WORDS = server.comment(
        "Say one of these before a technique without a chant to charge it to full")
        .defineListAllowEmpty(List.of("chargeWords"), () -> List.of("maximum", "maximum output"),
            word -> word instanceof String);
    CHAT = server.comment("Typing an incantation in chat works like saying it")
        .define("chatChants", true);
    RELAY = server.comment("Built in proximity voice, only used without Simple Voice Chat")
        .define("builtinVoice", true);
    // Block distance. Curses compares squared distances against it, so 32 becomes 1024.
    RANGE = server.comment("Blocks in which others hear you and read your chant")
        .defineInRange("range", 32, 4, 128);
    // Seconds, multiplied by 20 in Awakenings. 300 is five minutes, and 0 means the stored time is
    // always ready.
    AWAKEN_COOLDOWN = server.comment(
        "Seconds before an anime quote can awaken you again, also kept after death")
        .defineInRange("awakenCooldown", 300, 0, 3600);
    RIKA_JEALOUSY = server.comment("Rika attacks players Yuta talks to for too long")
        .define("rikaJealousy", true);
    // Seconds between two boosts, 120 by default and up to an hour.
    RIKA_LOVE_COOLDOWN = server.comment("Seconds between two Rika, I love you boosts")
        .defineInRange("rikaLoveCooldown", 120, 0, 3600);
    // Defines made after build are not part of SERVER.
    SERVER = server.build();

    ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
    SPEECH = client.comment("Offline speech recognition of your incantations").define("speech", true);
    VOICE = client.comment("Send and hear built in proximity voice").define("voice", true);
    TALK_MODE = client.comment("PUSH: hold the chant key while you speak",
        "TOGGLE: press once to start, press again to stop").defineEnum("talkMode", TalkMode.PUSH);
    // Without a comment in the file; 1.0 is normal and 2.0 doubles the volume.
    VOLUME = client.defineInRange("volume", 1.0, 0.0, 2.0);
    // A threshold on a 0 to 1 scale for accepting a recognition result.
    CONFIDENCE = client.comment("Lower hears more, higher misfires less").defineInRange("confidence", 0.7, 0.0, 1.0);
    // A free string with no validation, and "Default" is the stored default name.
    MICROPHONE = client.define("microphone", "Default");
    SHOW_HEARD = client.comment("Show what the recognizer heard above the hotbar")
        .define("showHeard", false);
    CLIENT = client.build();
  }

  private Config() {}
}
