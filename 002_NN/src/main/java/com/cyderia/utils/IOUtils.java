package com.cyderia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IOUtils {
    
    public static String getKeybInput(String msg)
    {
        System.out.print(msg);
        
        // Read byte by byte up to the end of the line, so that nothing typed after this line is
        // taken from System.in and the next prompt still gets its own answer.
        ByteArrayOutputStream typed = new ByteArrayOutputStream();
        try
        {
            int c;
            while ((c = System.in.read()) != -1 && c != '\n')
                typed.write(c);
            // At the end of input no answer can follow, so asking again would never end.
            if (c == -1 && typed.size() == 0)
                throw new RuntimeException("No more input");
        }
        catch(IOException e)
        {
            return null;
        }
        
        // Nothing typed gives null, so that the caller asks again.
        String input = typed.toString().trim();
        if (input.length() == 0)
            return null;
        return input;
    }
}
