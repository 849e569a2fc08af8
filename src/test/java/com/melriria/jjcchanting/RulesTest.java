package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void pleaWeighsSilenceOverDenialOverConfessionAndDeniesByDefault() {
        assertEquals("plea_silent", Judge.plea(""));
        assertEquals("plea_silent", Judge.plea("No comment"));
        assertEquals("plea_deny", Judge.plea("Not guilty!"));
        assertEquals("plea_deny", Judge.plea("I didn\u2019t do it"));
        assertEquals("plea_confess", Judge.plea("Yes, I did it"));
        // An answer fitting no plea falls back to a denial.
        assertEquals("plea_deny", Judge.plea("The butler"));
    }

    @Test
    void todoCheersBoysOrTallWithAButtAndNothingElse() {
        assertEquals("A MAN OF CULTURE. BROTHER!!!", Todo.verdict("Boys"));
        assertEquals("A MAN OF CULTURE. BROTHER!!!", Todo.verdict("fem boi"));
        assertEquals("BROTHER!!!", Todo.verdict("Tall, with a big butt"));
        // Tallness alone, or a butt alone, earns null; only the two together get "BROTHER!!!".
        assertNull(Todo.verdict("tall"));
        assertNull(Todo.verdict("a nice butt"));
        assertNull(Todo.verdict("someone kind"));
    }
}
