/*
 * Builds a map from the current language's text back to the English text, using the English lang
 * file of every loaded mod, so that shown names can be matched against English keyword files. The
 * map is rebuilt lazily whenever the Language instance changes. It stays empty when the client
 * reports en_us. Formatting codes are stripped both when building the map and when looking text
 * up.
 */
package com.melriria.jjcchanting;

import com.melriria.jjcchanting.client.ClientChant;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * Maps text in the current language back to English, so the keyword files can stay English.
 */
public final class English {
  /**
   * Compared by identity to notice a language switch.
   */
  private static Language built;
  /** Local text to English, rebuilt on in game language switches. */
  private static Map<String, String> back = Map.of();

  private English() {}

  /** Translates local text to English, passes the rest through. */
  public static String of(String text) {
    Language language = Language.m_128107_();
    if (language != built) {
      built = language;
      // On a dedicated server the call returns null, so the map is loaded there.
      back = "en_us".equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ClientChant::language))
          ? Map.of() : load(language);
    }
    // Strips section-sign codes such as §c before the lookup, but a miss returns the original text
    // with its codes.
    return back.getOrDefault(text.replaceAll("§.", "").trim(), text);
  }

  /** Reads the English language file of every loaded mod. */
  private static Map<String, String> load(Language language) {
    Map<String, String> out = new HashMap<>();
    for (IModFileInfo info : ModList.get().getModFiles()) {
      Path assets = info.getFile().findResource("assets");
      if (!Files.isDirectory(assets)) {
        continue;
      }
      try (Stream<Path> spaces = Files.list(assets)) {
        for (Path space : spaces.toList()) {
          // Each asset namespace of a mod file may have its own English file. Namespaces without
          // one are skipped.
          Path lang = space.resolve("lang").resolve("en_us.json");
          if (!Files.isRegularFile(lang)) {
            continue;
          }
          for (Map.Entry<String, JsonElement> entry
              : JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()) {
            if (!entry.getValue().isJsonPrimitive()) {
              continue;
            }
            String english = entry.getValue().getAsString();
            // A key with no translation gives back the English text and adds nothing.
            String local = language.m_6834_(entry.getKey());
            if (!local.equals(english)) {
              // On clashing local text, the first mod file in list order keeps its English.
              out.putIfAbsent(local.replaceAll("§.", "").trim(), english);
            }
          }
        }
      } catch (Exception exception) {
        JjcChanting.LOG.debug("Skipped language file of {}: {}", info.getFile().getFileName(),
            exception.getMessage());
      }
    }
    return out;
  }
}
