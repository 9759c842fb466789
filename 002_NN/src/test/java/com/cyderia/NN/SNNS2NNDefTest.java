/*
 * Tests SNNS2NNDef by converting the shared SNNSNet text into NNDEF XML and running it with
 * NNDefRun, and checks what main prints when its input file is missing or cut short.
 * convertPrinting captures System.out around main and restores it in finally, so a failing
 * conversion still leaves the real stream in place.
 */
package com.cyderia.NN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SNNS2NNDefTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void convertsConnectionsIntoARunnableNetwork() throws IOException
    {
        // An empty layer section leaves only the units and connections; the name and creation date
        // come from the SNNS header.
        File nndef = SNNSNet.convert(dir.getRoot(), "");
        String xml = new String(Files.readAllBytes(nndef.toPath()));
        assertTrue(xml, xml.contains("<Name>tiny</Name>"));
        assertTrue(xml, xml.contains("<CreatedOn>04/25/1994</CreatedOn>"));

        NNDefRun nn = new NNDefRun(nndef.getPath(), SNNSNet.INPUTS);
        assertArrayEquals(new double[] {SNNSNet.OUTPUT}, nn.execute(), 1e-12);
        // Input and output names follow the unit names, with a before b as in the unit rows.
        assertArrayEquals(new String[] {"a", "b"}, nn.getInputNames());
        assertArrayEquals(new String[] {"o"}, nn.getOutputNames());
    }

    // Converts the given file and returns what SNNS2NNDef printed.
    private String convertPrinting(String net)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            SNNS2NNDef.main(new String[] {net, new File(dir.getRoot(), "out.xml").getPath()});
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void missingInputFileAbortsWithIOException()
    {
        String missing = new File(dir.getRoot(), "missing.net").getPath();
        // The message ends with the text of the FileNotFoundException, so it depends on the
        // operating system's wording.
        assertEquals("Execution aborted due to IO Exception: " + missing + " (No such file or directory)\n",
            convertPrinting(missing));
    }

    @Test
    public void truncatedNetFileAbortsWithTheCause() throws IOException
    {
        // Cut short before the unit default section's header row, so reading the network properties fails
        File net = new File(dir.getRoot(), "cut.net");
        String text = SNNSNet.HEADER;
        // Cutting at "act | bias" keeps the unit default section's title but drops its table.
        Files.write(net.toPath(), text.substring(0, text.indexOf("act | bias")).getBytes());
        String printed = convertPrinting(net.getPath());
        // (?s) lets the dots match across lines, since the cause is printed on an indented line
        // after the error heading.
        assertTrue(printed, printed.matches("(?s).*Transformation error\n   [^\n]*Exception while getting net properties.*"));
    }
}
