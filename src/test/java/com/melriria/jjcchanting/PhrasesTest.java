/*
 * Unit checks of the Phrases text helpers, needing no world: norm folds text to lower-case words,
 * split and prefix cut a word list into known forms, and lead and settled trim a running word
 * buffer. forms builds a map from each key to itself.
 */
package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PhrasesTest {
    private static Map<String, String> forms(String... keys) {
        Map<String, String> forms = new HashMap<>();
        for (String key : keys) forms.put(key, key);
        return forms;
    }

    @Test
    void normFoldsAccentsQuotesCodesAndSymbols() {
        // Accents and ligatures fold to plain letters, the curly apostrophe becomes a straight
        // one, & and % become and and percent, and other punctuation and repeated spaces drop out.
        assertEquals("ca va l'ami aeon and fifty percent", Phrases.norm("Ça  va, l’ami! ÆON & 50%"));
        // A § and the character after it are removed, so §cRed gives red and §r alone gives no
        // words.
        assertEquals("dogs red don't", Phrases.norm("dogs' §cRed don´t"));
        assertEquals("strasse soeur ole", Phrases.norm("Straße SŒUR Øle"));
        assertEquals("", Phrases.norm(" '?! "));
        assertEquals(List.of(), Phrases.words("§r"));
    }

    @Test
    void numbersAndRomanNumeralsBecomeWords() {
        assertEquals("two thousand twenty four", Phrases.norm("2024"));
        // Up to four digits read as thousands and hundreds, 1010 as one thousand ten; a leading
        // zero or a five-digit run is spoken digit by digit.
        assertEquals("one thousand ten", Phrases.norm("1010"));
        assertEquals("nine hundred ninety nine", Phrases.norm("999"));
        assertEquals("zero zero seven", Phrases.norm("007"));
        assertEquals("one two three four five", Phrases.norm("12345"));
        assertEquals("zero", Phrases.norm("0"));
        assertEquals("ryomen nine x twenty", Phrases.norm("Ryomen9x20"));
        // Well-formed numerals such as IV, ii, IX and VII become numbers, while lone I, V, X and
        // the ill-formed iiii stay as letters.
        assertEquals("chapter four two nine six seven eight three i v x iiii",
                Phrases.norm("Chapter IV, ii. IX vi VII viii iii I V X iiii"));
    }

    @Test
    void splitAndPrefixTakeLongestFormsFromTheStart() {
        Map<String, String> forms = forms("hollow purple", "hollow", "red");
        forms.put("ao", "lapse blue");
        // split takes the longest form at each point, so hollow purple wins over hollow, and
        // returns each match's value, lapse blue for ao.
        assertEquals(List.of("hollow purple", "red", "lapse blue"),
                Phrases.split(List.of("hollow", "purple", "red", "ao"), forms));
        assertEquals(List.of("hollow", "red"), Phrases.split(List.of("hollow", "red"), forms));
        // One unknown word makes split return null, while prefix keeps the forms before it.
        assertNull(Phrases.split(List.of("red", "uh", "hollow"), forms));
        assertEquals(List.of(), Phrases.split(List.of(), forms));
        assertEquals(List.of("red"), Phrases.prefix(List.of("red", "uh", "hollow"), forms));
    }

    @Test
    void leadAnchorsAndSettledHoldsWhatCouldStillGrow() {
        Map<String, String> forms = forms("fire arrow", "hollow", "hollow purple", "blue", "red");
        List<String> buf = new ArrayList<>(List.of("uh", "fir", "fire", "arrow"));
        // lead drops front words until one starts a form, so uh and fir go and fire arrow stays;
        // with no such word the buffer empties.
        Phrases.lead(buf, forms);
        assertEquals(List.of("fire", "arrow"), buf);
        List<String> none = new ArrayList<>(List.of("uh", "um"));
        Phrases.lead(none, forms);
        assertEquals(List.of(), none);

        // In every case the last form is held back; hollow, the start of hollow purple, is also
        // held while only one form follows it.
        assertEquals(List.of(), Phrases.settled(List.of("blue"), forms));
        assertEquals(List.of("blue"), Phrases.settled(List.of("blue", "red"), forms));
        assertEquals(List.of(), Phrases.settled(List.of("hollow", "blue"), forms));
        assertEquals(List.of("hollow", "blue"), Phrases.settled(List.of("hollow", "blue", "red"), forms));
        assertEquals(List.of("blue"), Phrases.settled(List.of("blue", "hollow", "purple"), forms));
        assertEquals(List.of("hollow purple"), Phrases.settled(List.of("hollow", "purple", "red"), forms));
    }
}
