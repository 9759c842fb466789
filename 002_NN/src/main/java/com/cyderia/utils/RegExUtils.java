package com.cyderia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExUtils {
    
    public static String[] getValues(String input, String regex)
    {
        // The capture groups of the first match, group 1 at index 0, or null without a match.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (!matcher.find())
            return null;
        
        String[] values = new String[matcher.groupCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = matcher.group(i + 1);
        return values;
    }
}
