/*
 * Checks the pay password field under Robolectric. appendInput and deleteLastChar change its text,
 * and the commit listener receives the whole text every time an append leaves it at six
 * characters.
 */
package com.lorratia.liao.conferencelive.utils.PWView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pay password field: six characters from the keypad only, committed when the sixth arrives. */
@RunWith(RobolectricTestRunner.class)
public class PassWordEditTextTest {

    @Test
    public void takesKeypadInputUpToSixAndCommitsAtTheSixth() {
        PassWordEditText field = new PassWordEditText(RuntimeEnvironment.getApplication());
        List<String> commits = new ArrayList<>();
        field.setOnPWCommitListener(commits::add);
        // The field starts disabled, so the test changes it only through appendInput and
        // deleteLastChar.
        assertFalse(field.isEnabled());

        // Splitting "12345" on the empty pattern gives five one-character strings, so five appends
        // leave five characters and no commit.
        for (String digit : "12345".split("")) {
            field.appendInput(digit);
        }
        // An empty input adds nothing and commits nothing, as the two asserts that follow show.
        field.appendInput("");
        assertEquals("12345", field.getText().toString());
        assertEquals(0, commits.size());

        // The sixth character commits. A seventh is refused but still triggers the listener with
        // the same six characters, which is why two equal commits are expected.
        field.appendInput("6");
        field.appendInput("7");
        assertEquals("123456", field.getText().toString());
        assertEquals(List.of("123456", "123456"), commits);

        // Deleting and appending brings the length back to six, so a third commit carries the
        // changed text.
        field.deleteLastChar();
        field.appendInput("9");
        assertEquals("123459", field.getText().toString());
        assertEquals("123459", commits.get(2));
    }

    @Test
    public void deletingFromAnEmptyFieldLeavesItEmpty() {
        PassWordEditText field = new PassWordEditText(RuntimeEnvironment.getApplication());
        // Deleting from empty text must leave it empty rather than fail.
        field.deleteLastChar();
        assertEquals("", field.getText().toString());
    }
}
