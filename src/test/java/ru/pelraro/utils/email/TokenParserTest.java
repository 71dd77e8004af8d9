/*
 * TokenParser.parse splits an address line into EmailToken objects. Each token exposes its name,
 * its address and a display name, and toString renders the token back to text.
 */
package ru.pelraro.utils.email;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TokenParserTest {

    @Test
    public void splitsAddressLineOutsideQuotesAndBrackets() {
        // The comma inside the quotes and the characters inside the brackets do not split. ';'
        // separates tokens just as ',' does.
        EmailToken[] tokens = TokenParser.parse("\"Doe, John\" <john@example.org>, ann@mail.ru; Bob <bob@x.com>");
        assertEquals(3, tokens.length);
        assertEquals("Doe, John", tokens[0].getName());
        assertEquals("john@example.org", tokens[0].getEmail());
        // A bare address has no name, so its display name falls back to the address.
        assertNull(tokens[1].getName());
        assertEquals("ann@mail.ru", tokens[1].getDisplayName());
        assertEquals("Bob", tokens[2].getDisplayName());
        // toString puts the name in quotes before the bracketed address.
        assertEquals("\"Bob\" <bob@x.com>", tokens[2].toString());
    }

    @Test
    public void textWithoutAddressGivesTokenWithoutEmail() {
        // The trailing ", " yields no second token. Text without an address gets a null email, and
        // its toString is the text itself.
        EmailToken[] tokens = TokenParser.parse("undisclosed-recipients, ");
        assertEquals(1, tokens.length);
        assertNull(tokens[0].getEmail());
        assertEquals("undisclosed-recipients", tokens[0].toString());
    }
}
