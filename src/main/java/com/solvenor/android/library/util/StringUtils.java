/*
 * Reads a whole stream into a string and splits text into lists by a regular-expression delimiter.
 */
package com.solvenor.android.library.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class StringUtils {
    public static String readStream(InputStream is) {
        if (is != null) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream; an empty stream gives "".
            Scanner s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } else
            return null;
    }

    public static String getSplitItem(String contents, int index, String delimiter) {
        List<String> lines = split(contents, delimiter);
        if (index >= lines.size())
            return null;
        return lines.get(index);
    }

    public static List<String> splitLines(String contents) {
        return split(contents, "\n");
    }

    public static List<String> split(String contents, String delimiter) {
        List<String> lines = new ArrayList<>();
        // The delimiter is a regex, and trailing empty items are dropped, so "a\n\n" gives [a].
        String splitLines[] = contents.split(delimiter);
        for (String line : splitLines)
            lines.add(line);
        return lines;
    }
}
