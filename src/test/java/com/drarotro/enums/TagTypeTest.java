/*
 * Checks that TagType's parsers invert newTag for every constant. It also pins how getType and
 * getValue treat an unknown prefix, a missing prefix and a value that holds colons.
 */
package com.drarotro.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TagTypeTest {

    @Test
    public void newTagIsReadBackByGetTypeAndGetValueForEveryType() {
        for (TagType type : TagType.values()) {
            String tag = TagType.newTag(type, "bbc");
            assertEquals(tag, type.getPrefix() + "bbc");
            assertEquals(type, TagType.getType(tag));
            assertEquals("bbc", TagType.getValue(tag));
        }
        assertEquals("stN:bbc", TagType.newTag(TagType.streamName, "bbc"));
    }

    @Test
    public void unknownOrMissingPrefixAndExtraColons() {
        assertNull(TagType.getType("zzz:bbc"));
        assertNull(TagType.getType("bbc"));
        // With no prefix, getType gives null but getValue hands back the whole string.
        assertEquals("bbc", TagType.getValue("bbc"));
        // Only the prefix is stripped, so later colons stay in the value.
        assertEquals("a:b", TagType.getValue("doN:a:b"));
    }
}
