/*
 * Tests NNDefRun by writing small NNDEF XML networks into a temporary folder and running them,
 * either through main with System.out and System.in swapped for in-memory streams, or through the
 * constructors with execute, start and getOutputs. The helpers build on one another: neuron makes
 * one Neuron element, net wraps input, output and layer text in a Network header, and write stores
 * the result in a new temporary file. Most cases reuse sumNet, one purelin neuron 2x + 3y + 0.5,
 * so inputs 1 and 2 give 2 + 6 + 0.5 = 8.5. Logging switched on by one test would carry over to
 * the next, so loggingOff resets Logger after every test.
 */
package com.cyderia.NN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyderia.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NNDefRunTest
{
    /**
     * Gives each test a new folder that JUnit deletes after it, so the network and input files
     * never clash between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Two plain inputs with no options or scaling, and their order decides which argument is x and
     * which is y.
     */
    private static final String XY = "<Input Name=\"x\"/><Input Name=\"y\"/>";

    // One purelin neuron: 2x + 3y + 0.5
    private static final String SUM = "<Layer TransferFunction=\"purelin\">" + neuron("", 0.5, 2, 3) + "</Layer>";

    @After
    public void loggingOff()
    {
        Logger.setLogging(false);
    }

    private static String neuron(String functions, double bias, double... weights)
    {
        // The functions text is pasted raw into the start tag, so it must be attribute text such
        // as CombinationFunction="netsum" or be empty.
        String xml = "<Neuron " + functions + "><InputWeights>";
        // One Weight per input in argument order, so the first weight multiplies x and the second
        // y, as the 2x + 3y checks show.
        for (double w : weights)
            xml += "<Weight Value=\"" + w + "\"/>";
        return xml + "</InputWeights><Bias Value=\"" + bias + "\"/></Neuron>";
    }

    private File write(String text) throws IOException
    {
        File f = dir.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private File net(String network, String inputs, String outputs, String layers) throws IOException
    {
        // The network text is pasted in before the Network start tag closes, so it must end with
        // ">" and may add attributes or child elements first; Layers, Inputs and Outputs stay
        // fixed at 1, 2 and 1 whatever the other arguments hold.
        return write("<NNDEF><Network Type=\"MLP\" Layers=\"1\" Inputs=\"2\" Outputs=\"1\" " + network
            + "<InputList>" + inputs + "</InputList><OutputList>" + outputs + "</OutputList></Network>"
            + layers + "</NNDEF>");
    }

    private File sumNet() throws IOException
    {
        return net(">", XY, "<Output Name=\"sum\"/>", SUM);
    }

    // Runs NNDefRun.main with one console answer and returns what it printed.
    private static String runMain(String console, String... args)
    {
        // The real streams are kept so that finally restores them even when main throws, which the
        // failing console and missing tag tests rely on.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes whatever main prints reach the buffer before it is read back.
        System.setOut(new PrintStream(printed, true));
        System.setIn(new ByteArrayInputStream(console.getBytes()));
        try
        {
            NNDefRun.main(args);
        }
        finally
        {
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString();
    }

    @Test
    public void mainPrintsEachOutput() throws IOException
    {
        // main takes the file path and then one value per input in order: 2 * 1 + 3 * 2 + 0.5 =
        // 8.5.
        assertEquals("Output: sum has value: 8.5\n", runMain("", sumNet().getPath(), "1", "2"));
    }

    @Test
    public void optionInputsAndOutputs() throws IOException
    {
        // rain turns YES into 1 and NO into 0 before the network sees it, and level turns the
        // result back into a word by its ActualValue keys.
        File f = net(">",
            "<Input Name=\"rain\"><Option ActualValue=\"YES\" TransValue=\"1\"/>"
                + "<Option ActualValue=\"NO\" TransValue=\"0\"/></Input><Input Name=\"y\"/>",
            "<Output Name=\"level\"><Option ActualValue=\"0\" TransValue=\"low\"/>"
                + "<Option ActualValue=\"0.5\" TransValue=\"mid\"/><Option ActualValue=\"1\" TransValue=\"high\"/></Output>",
            "<Layer TransferFunction=\"purelin\">" + neuron("", 0, 1.5, 1) + "</Layer>");
        // 1.5 * 1 + 0 = 1.5 lies above every key; 1.5 * 0 + 0.45 falls in the band up to 0.5
        assertEquals("Output: level has value: high\n", runMain("", f.getPath(), "YES", "0"));
        assertEquals("Output: level has value: mid\n", runMain("", f.getPath(), "NO", "0.45"));
    }

    @Test
    public void autoScaleScalesInputsAndRescalesOutputs() throws IOException
    {
        File f = net("AutoScale=\"on\">",
            "<Input Name=\"x\" ScaleOffset=\"10\" ScaleBy=\"40\"/><Input Name=\"y\"/>",
            "<Output Name=\"sum\" ScaleOffset=\"5\" RescaleBy=\"100\"/>", SUM);
        // x = (30 - 10) / 40 = 0.5; 2 * 0.5 + 0 + 0.5 = 1.5; 1.5 * 100 + 5 = 155
        assertEquals("Output: sum has value: 155.0\n", runMain("", f.getPath(), "30", "0"));

        // The caller's inputs stay unscaled, so a second run gives the same outputs
        double[] in = {30, 0};
        NNDefRun nn = new NNDefRun(f.getPath(), in);
        // The first result is thrown away on purpose; if execute scaled the array in place, the
        // second call would see x = 0.5 and give ((0.5 - 10) / 40 * 2 + 0.5) * 100 + 5 = 7.5
        // instead of 155.
        nn.execute();
        assertArrayEquals(new double[] {155}, nn.execute(), 1e-9);
        assertArrayEquals(new double[] {30, 0}, in, 0);
    }

    /**
     * The timeout stops a run that would otherwise wait forever for console input.
     */
    @Test(timeout = 30000)
    public void inputsFromFile() throws IOException
    {
        // The # lines are skipped and only the first row, 1 2, is run; the row 3 4 would have
        // printed 2 * 3 + 3 * 4 + 0.5 = 18.5.
        File in = write("# x\n# y\n1 2\n3 4\n");
        assertEquals("Output: sum has value: 8.5\n", runMain("", sumNet().getPath(), "-input", in.getPath()));
        // With one value for two inputs, main prints the error rather than throwing it.
        assertEquals("Not enough inputs\n", runMain("", sumNet().getPath(), "-input", write("1\n").getPath()));
    }

    @Test(timeout = 30000)
    public void consoleAsksForMissingAndRejectedInputs() throws IOException
    {
        String f = sumNet().getPath();
        // Only x comes as an argument, so main prompts for y, without a line break, and reads 2
        // from the console.
        assertEquals(">>Please, enter numeric value for input y: Output: sum has value: 8.5\n",
            runMain("2\n", f, "1"));
        // "one" is not numeric, so x is asked for again while the valid 2 for y is kept.
        assertEquals(">>Please, enter numeric value for input x: Output: sum has value: 8.5\n",
            runMain("1\n", f, "one", "2"));
        assertEquals(">>Please, enter numeric value for input x: >>Please, enter numeric value for input y: "
            + "Output: sum has value: 8.5\n", runMain("1\n2\n", f));
        try
        {
            // The console answers only x, so at end of input main throws, naming y.
            runMain("1\n", f);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("No value for input y", e.getMessage());
        }
    }

    @Test
    public void functionsFromLayerAndNeuron() throws IOException
    {
        // The trailing space lets a TransferFunction attribute follow it inside the same tag.
        String sum = "CombinationFunction=\"netsum\" ";
        // The Layer sets netprod and purelin for every neuron that does not name its own function;
        // execute returns one value per neuron, ten here.
        File f = net(">", XY, "",
            "<Layer CombinationFunction=\"netprod\" TransferFunction=\"purelin\">"
            + neuron("", 2, 1, 0)
            + neuron(sum, 0, 1, 1)
            + neuron(sum + "TransferFunction=\"hardlim\"", 0, 1, -1)
            + neuron(sum + "TransferFunction=\"hardlims\"", 0, 0.5, -0.5)
            + neuron(sum + "TransferFunction=\"satlin\"", 0, 0.25, 0)
            + neuron(sum + "TransferFunction=\"satlins\"", 0, -2, 0)
            + neuron(sum + "TransferFunction=\"logsig\"", 0, 0, 0)
            + neuron(sum + "TransferFunction=\"tansig\"", 0, 1, 0)
            + neuron(sum + "TransferFunction=\"radbas\"", 0, 1, 0)
            + neuron("CombinationFunction=\"compet\"", 0, 1, 1)
            + "</Layer>");
        // With inputs 1 and 2 the netsum neurons give 3, -1, -0.5, 0.25, -2, 0, 1 and 1 before
        // transfer, so purelin keeps 3, hardlim gives 0, hardlims -1, satlin 0.25, satlins clips
        // to -1, logsig 0.5, tansig tanh(1) and radbas exp(-1).
        double[] expected = {
            4,                 // netprod: distance from (1, 0) to (1, 2) is 2, times bias 2
            3, 0, -1, 0.25, -1, 0.5, Math.tanh(1), Math.exp(-1),
            1                  // compet: 1 * 2 beats 1 * 1, so index 1 wins
        };
        assertArrayEquals(expected, new NNDefRun(f.getPath(), new double[] {1, 2}).execute(), 1e-9);
    }

    @Test
    public void usedAsALibrary() throws IOException
    {
        // 2 * 1 + 3 * 0 + 0.5 = 2.5.
        assertArrayEquals(new double[] {2.5}, new NNDefRun(sumNet().getPath(), new double[] {1, 0}).execute(), 0);

        File f = net(">",
            "<Input Name=\"rain\"><Option ActualValue=\"YES\" TransValue=\"1\"/></Input><Input Name=\"y\"/>",
            "<Output Name=\"take\"><Option ActualValue=\"0.5\" TransValue=\"NO\"/>"
                + "<Option ActualValue=\"1\" TransValue=\"YES\"/></Output>", SUM);
        NNDefRun nn = new NNDefRun(f.getPath());
        nn.setDirectInputs(new String[] {"YES", "-0.5"});
        // 2 * 1 + 3 * -0.5 + 0.5 = 1
        assertArrayEquals(new double[] {1}, nn.execute(), 0);
        // The output 1 matches the Option key 1 exactly, which maps to YES.
        assertArrayEquals(new String[] {"YES"}, nn.getDirectOutputs());
        assertArrayEquals(new String[] {"rain", "y"}, nn.getInputNames());
        assertArrayEquals(new String[] {"take"}, nn.getOutputNames());
    }

    @Test(timeout = 30000)
    public void threadReturnsOutputs() throws IOException
    {
        String f = net("AutoScale=\"on\">", XY, "<Output Name=\"sum\" ScaleOffset=\"5\" RescaleBy=\"100\"/>", SUM).getPath();
        // Repeated 200 times so that a getOutputs call racing ahead of the started run would show
        // up.
        for (int i = 0; i < 200; i ++)
        {
            NNDefRun nn = new NNDefRun(f);
            nn.setInputs(new double[] {1, 0});
            nn.start();
            // 2 * 1 + 0 + 0.5 = 2.5, rescaled 2.5 * 100 + 5 = 255
            assertEquals(255, nn.getOutputs()[0], 0);
            nn.stop();
        }

        // A run that fails stores no outputs, and getOutputs does not wait for them
        NNDefRun nn = new NNDefRun(f);
        // One value for two inputs makes the run fail.
        nn.setInputs(new double[] {1});
        nn.start();
        assertNull(nn.getOutputs());
    }

    @Test
    public void setXMLFileLoadsTheDefinition() throws IOException
    {
        String f = sumNet().getPath();
        NNDefRun nn = new NNDefRun();
        nn.setXMLFile(f);
        nn.setInputs(new double[] {1, 0});
        // A definition loaded later through setXMLFile must give the same result as one loaded by
        // the constructor.
        assertArrayEquals(new NNDefRun(f, new double[] {1, 0}).execute(), nn.execute(), 0);
    }

    @Test
    public void logsNetworkNameAndDate() throws IOException
    {
        File log = dir.newFile();
        // Name and CreatedOn sit inside the Network element, with the date written as month, day
        // and year.
        File f = net("><Name>xor</Name><CreatedOn>04/25/1994</CreatedOn>", XY, "", SUM);
        new NNDefRun().setLogging(true, log.getPath());
        new NNDefRun(f.getPath());
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged, logged.contains("Network name: xor\r\n"));
        // The check stops before the time zone name, which depends on the machine.
        assertTrue(logged, logged.contains("Network creation date: Mon Apr 25 00:00:00 "));
    }

    @Test
    public void executeWithTooFewInputs() throws IOException
    {
        try
        {
            // Used as a library, too few inputs come back as an IOException, where main printed
            // the same message.
            new NNDefRun(sumNet().getPath(), new double[] {1}).execute();
            fail();
        }
        catch (IOException e)
        {
            assertEquals("Not enough inputs", e.getMessage());
        }
    }

    @Test
    public void networkFileWithoutRequiredTags() throws IOException
    {
        File log = dir.newFile();
        Logger.setLogging(true, log.getPath());
        // No Network element here, no InputList in the next file and no Layer in the third; the
        // constructor only logs each problem.
        File noNetwork = write("<NNDEF><InputList>" + XY + "</InputList><OutputList/>" + SUM + "</NNDEF>");
        new NNDefRun(noNetwork.getPath());
        new NNDefRun(write("<NNDEF><Network Inputs=\"2\" Layers=\"1\" Outputs=\"0\"/><OutputList/>" + SUM + "</NNDEF>").getPath());
        new NNDefRun(net(">", XY, "", "").getPath());
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged, logged.contains("No Network tag present"));
        assertTrue(logged, logged.contains("No <InputList> tag present"));
        assertTrue(logged, logged.contains("No <Layer> tags found"));

        try
        {
            // main, unlike the constructor, stops with an exception when the Network element is
            // missing.
            runMain("", noNetwork.getPath(), "1", "2");
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("Network properties not set", e.getMessage());
        }
    }
}
