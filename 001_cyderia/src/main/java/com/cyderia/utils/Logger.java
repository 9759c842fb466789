/*
 * Appends timestamped lines to a log file, but only after logging has been switched on through
 * either static setter; the on/off flag and file name are static and shared by every caller.
 */
package com.cyderia.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Logger {
    private static boolean DEBUG = false;
    private static String logFName = "NNDefRun.log";
    
    public static void setLogging(boolean b)
    {
        DEBUG = b;
    }
    
    public static void setLogging(boolean b, String filename)
    {
        DEBUG = b;
        logFName = filename;
    }
    
    public static void log(String sMessage)
    {
        if(!DEBUG) return;
        
        if (sMessage == null)
        {
            sMessage = "Warning: null message!";
        }

        try
        {
            FileOutputStream output;
            // Passing true opens the file in append mode, so earlier entries are kept; the file is
            // reopened and closed on each call.
            output=new FileOutputStream(logFName, true);

            Date d = new Date();
            output.write(d.toString().getBytes());
            output.write(" : ".getBytes());
            output.write(sMessage.getBytes());
            // Each entry ends with a CR LF pair.
            output.write('\r');
            output.write('\n');
        
            output.close();
        }
        catch(IOException e)
        {
            // An IOException is printed to standard output instead of being rethrown to the
            // caller.
            System.out.println("Problem opening log file: " + logFName);
        }    
    }
}
