package com.melriria.jjcchanting;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Normalizes spoken text into plain words and matches runs of those words
 * against a table of forms.
 */
public final class Phrases {
  private Phrases() {}

  private static final String[] ONES = {
      "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
      "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen",
      "eighteen", "nineteen"
  };
  private static final String[] TENS = {
      "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
  };

  /** Roman numerals spoken as words. */
  private static final Map<String, String> ROMAN = Map.of(
      "ii", "two", "iii", "three", "iv", "four", "vi", "six",
      "vii", "seven", "viii", "eight", "ix", "nine");

  /**
   * Canonical spoken form of free text.
   *
   * <h3>Apostrophes ride along with letters</h3>
   * Apostrophes inside words are kept. Curly quotes, acute and grave
   * accents and modifier apostrophes are folded into "'" first, so only
   * one spelling ever gets compared.
   */
  public static String norm(String s) {
    s = s.replaceAll("§.", " ");
    // This must run before NFKD, which would split an acute accent into a space and a combining
    // mark that the next step deletes.
    s = s.replaceAll("[\u2019\u2018\u00b4`\u02bc]", "'");   // curly quotes and friends
    // Letters lose their accents, e.g. "é" becomes "e".
    s = Normalizer.normalize(s, Normalizer.Form.NFKD).replaceAll("\\p{M}+", "");
    // Lower-casing first lets "Æ" become "æ" before it is folded to "ae".
    s = s.toLowerCase(Locale.ROOT)
        .replace("ß", "ss").replace("æ", "ae").replace("œ", "oe").replace("ø", "o")
        .replace("&", " and ").replace("%", " percent ");
    // Split letters from digits so numbers become words of their own.
    s = s.replaceAll("(?<=[a-z])(?=[0-9])|(?<=[0-9])(?=[a-z])", " ");
    s = s.replaceAll("[^a-z0-9']+", " ");
    // An apostrophe survives only with letters on both sides: "dog's" keeps it, while "dogs'"
    // becomes "dogs".
    s = s.replaceAll("(?<![a-z])'|'(?![a-z])", " ");   // possessives keep theirs, stray ends go
    s = s.trim().replaceAll(" +", " ");
    // Returning here keeps "".split from yielding one empty word, which would fail at charAt(0).
    if (s.isEmpty()) return s;
    StringJoiner out = new StringJoiner(" ");
    for (String w : s.split(" ")) {
      // After the splits above, a word is either all digits or letters and apostrophes. Single
      // "i", "v" and "x" are not in ROMAN, so they stay as they are.
      out.add(Character.isDigit(w.charAt(0)) ? number(w) : ROMAN.getOrDefault(w, w));
    }
    return out.toString();
  }

  /**
   * For example, "2024" becomes "two thousand twenty four", "007" becomes "zero zero seven", and
   * "12345" is read digit by digit.
   */
  private static String number(String digits) {
    // Up to four digits without a leading zero are spelled as a number;
    // anything else is read digit by digit.
    if (digits.length() <= 4 && (digits.length() <= 1 || digits.charAt(0) != '0'))
      return spell(Integer.parseInt(digits));
    StringJoiner out = new StringJoiner(" ");
    for (char c : digits.toCharArray()) out.add(ONES[c - '0']);
    return out.toString();
  }

  private static String spell(int v) {
    if (v < 20) return ONES[v];
    if (v < 100) return TENS[v / 10] + (v % 10 == 0 ? "" : " " + ONES[v % 10]);
    if (v < 1000) return ONES[v / 100] + " hundred" + (v % 100 == 0 ? "" : " " + spell(v % 100));
    // v is at most 9999 here, so v / 1000 is a single digit.
    return spell(v / 1000) + " thousand" + (v % 1000 == 0 ? "" : " " + spell(v % 1000));
  }

  public static List<String> words(String text) {
    String n = norm(text);
    return n.isEmpty() ? List.of() : List.of(n.split(" "));
  }

  /**
   * Rewrite spoken words into forms, longest form first. Returns null
   * when any word is left that no form covers.
   */
  public static List<String> split(List<String> said, Map<String, String> forms) {
    List<Integer> ends = new ArrayList<>();
    List<String> out = walk(said, forms, ends);
    int used = ends.isEmpty() ? 0 : ends.get(ends.size() - 1);
    // Empty input gives an empty list, not null.
    return used < said.size() ? null : out;
  }

  /**
   * Drop leading words no form can begin with, so the buffer stays
   * anchored at its start.
   */
  public static void lead(List<String> buf, Map<String, String> forms) {
    // The first word must be a whole first word of some form: "fire" matches "fire arrow" but not
    // "fireball".
    while (!buf.isEmpty()
        && forms.keySet().stream().noneMatch(f -> (f + " ").startsWith(buf.get(0) + " ")))
      buf.remove(0);
  }

  /**
   * Matches that are final: each must be followed by at least one more
   * word, and no form may still grow from it. Stops at the first match
   * that could still grow.
   */
  public static List<String> settled(List<String> said, Map<String, String> forms) {
    List<Integer> ends = new ArrayList<>();
    List<String> hits = walk(said, forms, ends);
    List<String> out = new ArrayList<>();
    // A match that ends the buffer is never settled, because a later word could still extend it.
    for (int i = 0; i < hits.size() && ends.get(i) < said.size(); i++) {
      int from = i == 0 ? 0 : ends.get(i - 1);
      String fragment = String.join(" ", said.subList(from, ends.get(i))) + " ";
      String longer = String.join(" ", said.subList(from, ends.get(i) + 1)) + " ";
      /*
       * Hold this match and everything after it while a longer form could
       * still take these words: the buffer ends one word after it, or the
       * next word already continues some form.
       */
      boolean growing = forms.keySet().stream().anyMatch(f -> f.startsWith(fragment))
          && ends.get(i) + 1 == said.size();
      if (growing || forms.keySet().stream().anyMatch(f -> f.startsWith(longer)))
        break;
      out.add(hits.get(i));
    }
    return out;
  }

  /**
   * The forms matched from the start of the words, up to the first word
   * no form covers.
   */
  public static List<String> prefix(List<String> said, Map<String, String> forms) {
    return walk(said, forms, new ArrayList<>());
  }

  private static List<String> walk(List<String> said, Map<String, String> forms,
                                   List<Integer> ends) {
    int max = 0;
    // No form has more words than max, so a longer span can never match.
    for (String f : forms.keySet()) max = Math.max(max, f.split(" ").length);
    List<String> out = new ArrayList<>();
    int i = 0;
    while (i < said.size()) {
      int span = Math.min(max, said.size() - i);
      String form = null;
      // The longest span wins without backtracking, so a shorter choice that would cover more
      // words later is not tried.
      while (span > 0) {
        form = forms.get(String.join(" ", said.subList(i, i + span)));
        if (form != null) break;
        span--;
      }
      if (form == null) break;
      out.add(form);
      i += span;
      // ends stays parallel to out: each entry is the word index just past that match.
      ends.add(i);
    }
    return out;
  }
}
