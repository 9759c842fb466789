package com.cyderia.NN;

import com.cyderia.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the class that will run (generate output from inputs) supplied
 * neural network definition (as XML file).
 * This class could be executed as an application, as a thread, or as a regular class.
 *
 * By passing <code>NN_DEF_FILE</code> file name <code>NN</code> will run using
 * this definition. If you run it as standalone application you can also supply
 * inputs in following form: <br>
 *
 * <code> NNDefRun <NN_DEF_FILE> <input_1> <input_2>...<input1_n></code><br><br>
 *
 * If you supply inputs when running this class as an application you must supply all inputs
 * otherwise you will be asked to supply inputs from console. You could also supply inputs
 * from a file using following format:<br><br>
 *
 * <code>
 * NNDefRun <NN_DEF_FILE> -input <IN_FILE> <br><br>
 * </code>
 * where IN_FILE has following format:<br><br>
 *
 *<pre>
 *# Input 1
 *# Input 2
 *# ..
 *# Input N (input with possible values: YES/NO)
 *PossibleValue1 PossibleValue2
 *</pre>
 *
 *or<br>
 *
 *<pre>
 *Value1 Value2 Value3 .. ValueN
 *</pre>
 *
 * <br>If you run this class from some other Java program here is the sequence:
 *
 * <pre>
 *   NNDefRun nn = new NNDefRun(NN_DEF_XML_FILE_NAME);
 *
 *   // Optional: if you want to run it as thread:
 *   nn.start();
 *
 *     ...
 *
 *   double[] output = nn.execute();
 *   // array "output" will contain outputs if NN
 *
 *   // Stop thread if started
 *   nn.stop();
 *
 *</pre>
 *
 * if you run this class as application and using -log option, following will be written in log file
 *
 * <pre>
 * 1-param c-tor. XMLFName: network.xml
 * Parsing Network Node
 *
 * </pre>
 *
 * @see NetworkProperties
 * @see Layer
 * @see Neuron
 * @see InputField
 * @see OutputField
 * @see XMLParseErrHandler
 */
public class NNDefRun implements Runnable, Constants
{
    private Thread		runner       = null;
    private String		XMLFile      = null;
    private double	 	[] inputs    = null;
    private volatile double	[] outputs   = null;
    private NetworkProperties netProp = null;
    private ArrayList	layersList   = null;
    private static BufferedReader consoleIn = null;


    public static void main(String[] args)
    {
        String XMLFName = null;
        // One reader for every console answer, so that piped answers are not read ahead and lost.
        consoleIn = new BufferedReader(new InputStreamReader(System.in));

        if (args.length == 1 && args[0].equals("?"))
        {
            helpMsg();
            System.exit(1);
        }

        // The -log flag is stripped first, so the network file name is always the first remaining
        // argument.
        if (needLog(args))
        {
            Logger.setLogging(true);
            args = removeLogOption(args);
        }

        if (args.length > 0)
            XMLFName = args[0];

        if (XMLFName == null)
        {
            System.out.print(">> Please, enter XML File name: ");
            try
            {
                XMLFName = consoleIn.readLine();
            }
            catch (IOException ioe)
            {
                System.out.println("Error while reading XML file name");
            }
        }

        NNDefRun nnDefRun = new NNDefRun(XMLFName);

        // Throws RuntimeException when parsing failed and netProp is null.
        String [] userInput = getUserInputs(nnDefRun.getNetProperties(), args);
        nnDefRun.setDirectInputs(userInput);

        try
        {
            nnDefRun.execute();
        }
        catch (IOException ioe)
        {
            System.out.println(ioe.getMessage());
            return;
        }

        String [] out = nnDefRun.getDirectOutputs();

        writeOutputs(nnDefRun, out);
    }


    /**
     * Two parameter constructor
     *
     * This will construct a class that will use supplied inputs
     * and supplied NN definition file (as XML)
     *
     * @param XMLFName NN definition file name (as XML)
     *
     * @param inputs inputs for supplied NN
     *
     */
    public NNDefRun(String XMLFName, double [] inputs)
    {
        this.inputs = inputs;

        Logger.log("2-param c-tor. XMLFName: " + XMLFName);
        // inputs must be non-null, because its length is read before anything else.
        for (int i = 0; i < inputs.length; i ++)
            Logger.log("input# " + i + " " + inputs[i]);

        // A parse failure is only logged. netProp and layersList then stay null, and later calls
        // that use them throw NullPointerException.
        setXMLFile(XMLFName);
    }


    /**
     * One parameter constructor
     *
     * This will construct a class that will use supplied NN definition file (as XML).
     * Before using this class one must set inputs by calling setInputs
     * method.
     *
     * @param XMLFName NN definition file name (as XML)
     *
     * @see #setInputs
     *
     */
    public NNDefRun(String XMLFName)
    {
        Logger.log("1-param c-tor. XMLFName: " + XMLFName);

        setXMLFile(XMLFName);
    }

    /**
     * Default constructor
     *
     * Before using this class one must set inputs and NN XML definition file.
     *
     * @see #setInputs
     * @see #setXMLFile
     *
     */
    public NNDefRun()
    {
        // XMLFile is still null when this parse runs, so it only logs its failure; setXMLFile
        // loads the definition.
        try
        {
            parseXML();
        }
        catch (ParseXMLException pe)
        {
            Logger.log(pe.getMessage());
        }
    }

    /**
     *
     * Implements run() of Runnable
     *
     */
    public void run()
    {
        try
        {
            outputs = execute();
        }
        catch (IOException ioe)
        {
            Logger.log("IOException while executing thread " + ioe.getMessage());
        }
    }


    /**
     *
     * Method to execute supplied neural network with supplied
     * inputs.
     *
     * @return The array of outputs for the network is returned
     *
     * @throws IOException if XMLFile or inputs are not set
     *
     * @see #setXMLFile
     * @see #setInputs
     *
     */

    public double [] execute() throws IOException
    {
        if (XMLFile == null)
            throw new IOException("XML file not set");

        // Extra inputs beyond getNumInputs() are accepted here. Fewer are rejected before any
        // layer runs.
        if (inputs == null || inputs.length < netProp.getNumInputs())
            throw new IOException("Not enough inputs");

        Logger.log("Executing");

        double [] currentInput = inputs.clone();

        if (netProp.getAutoScale())
        {
            ArrayList inList = netProp.getInputList();
            InputField iF = null;

            for (int i = 0; i < inList.size(); i ++)
            {
                iF = (InputField)inList.get(i);
                // Scaling writes into a copy, so the caller's array and a later execute keep the
                // unscaled values. Only the first inList.size() entries are scaled.
                currentInput[i] = iF.scale(inputs[i]);
            }
        }

        for (int i = 0; i < currentInput.length; i ++)
            Logger.log("Curr input: " + currentInput[i]);

        for (int i = 0; i < layersList.size(); i ++)
        {
            Logger.log("Processing layer # " + i);

            currentInput = ((Layer)layersList.get(i)).processInputs(currentInput);

            for (int j = 0; j < currentInput.length; j ++)
                Logger.log("Curr input: " + currentInput[j]);
        }

        // The last layer's result array is rescaled in place, then stored and returned, so a
        // waiting getOutputs only sees finished values. The outputs field and the caller share
        // the same array.
        if (netProp.getAutoScale())
        {
            ArrayList outList = netProp.getOutputList();
            OutputField oF = null;

            for (int i = 0; i < outList.size(); i ++)
            {
                oF = (OutputField)outList.get(i);
                currentInput[i] = oF.rescale(currentInput[i]);
            }
        }

        outputs = currentInput;

        return outputs;
    }

    /**
     *
     * Method to execute this class as a thread. Execution will continue
     * in run() method
     *
     * @see #run
     *
     */
    public void start()
    {
        if (runner != null)
        return;

        // At most one runner is created, and a second start is ignored until stop clears it. The
        // thread runs at minimum priority.
        runner = new Thread(this);
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
    }

    /**
     *
     * Method to stop this thread
     *
     */
    public void stop()
    {
        if (runner == null)
            return;

        // Clearing runner lets a later start create a fresh thread.
        runner.interrupt();
        runner = null;
    }

    /**
     *
     * Method to set neural network inputs
     *
     * @param inputs inputs for neural network
     *
     */
    public void setInputs(double [] inputs)
    {
        this.inputs = inputs;
    }


    /**
     *
     * Method to set neural network inputs in direct form
     *
     * All inputs will be parsed and set first to they double equivalent
     * Also if inputs has strings (names) as value, these names will be
     * translated to numbers before setting.
     *
     * @param userInput string array of inputs for neural network
     *
     */
    public void setDirectInputs(String [] userInput)
    {
        // One value per position, matched to the input field at the same index. userInput may not
        // be longer than the input list. Option inputs are translated to their TransValue, which
        // must parse as a double.
        double [] diI = new double[userInput.length];

        ArrayList inList = netProp.getInputList();
        InputField iF = null;

        for (int i = 0; i < userInput.length; i ++)
        {
            iF = (InputField)inList.get(i);
            if (!iF.hasOptions())
                diI[i] = Double.parseDouble(userInput[i]);
            else
                diI[i] = Double.parseDouble(iF.getTransByActual(userInput[i]));
        }
        setInputs(diI);
    }


    /**
     *
     * Method to get neural network outputs
     *
     * This method will wait for end of network processing as to return network
     * outputs
     *
     * @return network outputs
     *
     * @see #getDirectOutputs
     *
     */
    public double [] getOutputs()
    {
        // Spins without sleeping or yielding while a started thread may still store outputs. After
        // the first store, the stored array is returned at once; null when nothing stored them.
        while (outputs == null && runner != null && runner.isAlive())
        {
        }
        return outputs;
    }


    /**
     *
     * Method to get neural network outputs in string form
     *
     * This method will wait for end of network processing as to
     * return network outputs
     * Also if outputs have options, the numeric values will be
     * translated to the nearest option names.
     *
     * @return network outputs
     *
     * @see #getOutputs
     *
     */
    public String [] getDirectOutputs()
    {
        double [] outD = getOutputs();
        String [] outS = null;

        ArrayList outList = netProp.getOutputList();
        OutputField oF = null;

        outS = new String[outD.length];

        for (int i = 0; i < outD.length; i ++)
        {
            oF = (OutputField)outList.get(i);
            if (!oF.hasOptions())
                outS[i] = Double.toString(outD[i]);
            else
            {
                outS[i] = getOutOptionString(outD[i], oF.getOptions());
            }
            Logger.log("Output " + i + " is " + outD[i]);
        }
        return outS;
    }


    /**
     * Maps a numeric output to the TransValue text of one of its option keys. The keys are the
     * output's ActualValue attributes.
     */
    private String getOutOptionString(double output, Map options)
    {
        Set outOptSet = options.keySet();
        Object[] outOptStrArr = outOptSet.toArray();

        double[] outOptArr = new double[outOptSet.size()];
        for (int i = 0; i < outOptSet.size(); i ++)
        {
            outOptArr[i] = Double.parseDouble((String)outOptStrArr[i]);
        }

        Arrays.sort(outOptArr);

        // Keys are compared as numbers after sorting. An output below the smallest key maps to the
        // smallest, one above the largest maps to the largest, and otherwise the first key at or
        // above the output wins. Example: with keys 0, 0.5 and 1, an output of 0.3 gives 0.5 and
        // 0.5 itself gives 0.5.
        int nearestVal = 0;

        if (output < outOptArr[0])
            nearestVal = 0;
        else
        if (output > outOptArr[outOptArr.length - 1])
            nearestVal = outOptArr.length - 1;
        else
            for (int i = 1; i < outOptArr.length; i ++)
            {
                if (output > outOptArr[i - 1] && output <= outOptArr[i])
                {
                    nearestVal = i;
                }
            }

        double nearestOut = outOptArr[nearestVal];

        for (Iterator iter = outOptSet.iterator(); iter.hasNext(); )
        {
            String key = (String)iter.next();
            // The chosen number was re-parsed from a key string, so keys are matched with a small
            // tolerance rather than by exact equality. Every key must parse as a double, or
            // parsing above throws NumberFormatException.
            if (Math.abs(nearestOut - Double.parseDouble(key)) < 0.00001)
            {
                return (String)options.get(key);
            }
        }

        return "";
    }


    /**
     *
     * Method to get neural network inputs names
     *
     *
     * @return network inputs names
     *
     */
    public String [] getInputNames()
    {
        // Returns null when parsing failed.
        if (netProp == null)
            return null;

        int iNum = netProp.getNumInputs();

        String [] iN = null;
        ArrayList in = netProp.getInputList();
        iN = new String[iNum];

        for (int i = 0; i < iNum; i ++)
        {
            InputField iF = (InputField)in.get(i);
            iN[i] = iF.getName();
        }
        return iN;
    }


    /**
     *
     * Method to get neural network outputs names
     *
     *
     * @return network outputs names
     *
     */
    public String [] getOutputNames()
    {
        // Returns null when parsing failed.
        if (netProp == null)
            return null;

        int oNum = netProp.getNumOutputs();

        String [] oN = null;
        ArrayList on = netProp.getOutputList();
        oN = new String[oNum];

        for (int i = 0; i < oNum; i ++)
        {
            OutputField oF = (OutputField)on.get(i);
            oN[i] = oF.getName();
        }
        return oN;
    }


    /**
     *
     * Method to set neural network definition file
     *
     * @param XMLFName neural network definition file name in XML format
     *
     */
    public void setXMLFile(String XMLFName)
    {
        // Loads the definition; the constructors load through here too. A parse failure is only
        // logged.
        XMLFile = XMLFName;

        try
        {
            parseXML();
        }
        catch (ParseXMLException pe)
        {
            Logger.log(pe.getMessage());
        }
    }

    /**
     *
     * Method to set logging by overriding shell execution flag
     *
     * @param logging flag to switch logging ON / OFF
     *
     */
    public void setLogging(boolean logging)
    {
        Logger.setLogging(logging);
    }

    /**
     *
     * Method to set logging by overriding shell execution flag and setting
     * file name
     *
     * @param logging flag to switch logging ON / OFF
     * @param fName log file name
     *
     */
    public void setLogging(boolean logging, String fName)
    {
        Logger.setLogging(logging, fName);
    }



    ///////////////////////////  PRIVATE METHODS //////////////////////////////

    private static void helpMsg()
    {
        System.out.println("Usage: NNDefRun [<NN_DEF_FILE> <input_1> <input_2>...<input1_n>]");
    }

    private static boolean needLog(String [] args)
    {
        boolean found = false;

        for (int i = 0; i < args.length; i ++)
            if (args[i].equalsIgnoreCase("-log"))
            found = true;

        return found;
    }

    private static String [] removeLogOption(String [] args)
    {
        // Sized for exactly one -log. Each further occurrence leaves a trailing null.
        String [] noLog = new String[args.length - 1];
        int counter = 0;

        for (int i = 0; i < args.length; i ++)
            if (!args[i].equalsIgnoreCase("-log"))
            noLog[counter ++] = args[i];

        return noLog;
    }

    private static String [] removeFirst(String [] args)
    {
        String [] uA = new String[args.length - 1];

        for (int i = 1; i < args.length; i ++)
            uA[i-1] = args[i];

        return uA;
    }

    private NetworkProperties getNetProperties()
    {
        return netProp;
    }

    private static String [] getUserInputs(NetworkProperties netProp, String [] args)
    {
        if (netProp == null)
        {
            throw new RuntimeException("Network properties not set");
        }

        int nInput = netProp.getNumInputs();

        ArrayList inList = netProp.getInputList();
        String [] inS = null;

        // Drops the network file name so that args holds only input values or the -input option.
        if (args != null && args.length > 0)
            args = removeFirst(args);

        int iA = args.length; // number of inputs

        // With -input, the file's values are returned as they stand. They are neither counted
        // against the number of inputs nor checked.
        if (hasInputFile(args))
        {
            String inFName = getInputFileName(args);
            args = removeInFNameArgs(args);
            try
            {
                inS = getInFileVals(inFName);
            }
            catch (IOException ioe)
            {
                throw new RuntimeException("Cannot read inputs from file: "+ inFName);
            }
            return inS;
        }

        inS = new String[nInput];

        if (iA == 0)
        {
            for (int i = 0; i < nInput; i ++)
            {
                InputField iF = (InputField)inList.get(i);
                inS[i] = getConsoleInput(iF);
            }
            return inS;
        }

        // Read inputs from command line:
        //
        for (int i = 0; i < iA; i ++)
        {
            String currIn = args[i];
            InputField iF = (InputField)inList.get(i);
            // A command-line value the field rejects is asked for again on the console instead of
            // failing. Values map to inputs by position.
            if (!iF.isCorrect(currIn))
                inS[i] = getConsoleInput(iF);
            else
                inS[i] = currIn;
        }

        // read others from console:
        //
        for (int i = iA; i < nInput; i ++)
        {
            InputField iF = (InputField)inList.get(i);
            inS[i] = getConsoleInput(iF);
        }

        return inS;
    }


    //
    // Method: getConsoleInput
    // Description: This method will read inputs from standard input
    // Input - InputField
    // Return - String (input value)
    //
    private static String getConsoleInput(InputField iF)
    {
        String input = "";
        boolean correct = true;
        String iName = iF.getName();

        if (iF.hasOptions())
        {
            String inPrompt = ">>Please, type desired option for input " + iName + ": ";
            Map options = iF.getOptions();
            // The prompt lists the ActualValue keys, which are exactly the answers the loop below
            // accepts.
            for (Iterator iter = options.keySet().iterator(); iter.hasNext(); )
                inPrompt += ((String)iter.next() + " / ");
            do
            {
                correct = true;
                try
                {
                    System.out.print(inPrompt);
                    input = consoleIn.readLine();
                }
                catch (IOException ioe)
                {
                    correct = false;
                }

                // readLine gives null at the end of input, where no answer can follow.
                if (input == null)
                    throw new RuntimeException("No value for input " + iName);

                // Repeats until the typed text is exactly one of the keys. A read error also
                // repeats.
                if (!options.containsKey(input))
                    correct = false;
            } while (!correct);
            return input;
        }

        do
        {
            correct = true;
            try
            {
                System.out.print(">>Please, enter numeric value for input " + iName + ": ");
                // Repeats until the text parses as a number. The stored form is normalized, so "3"
                // becomes "3.0".
                input = Double.toString(Double.parseDouble(consoleIn.readLine()));
            }
            catch (NullPointerException npe)
            {
                // readLine gave null: the end of input, where no answer can follow.
                throw new RuntimeException("No value for input " + iName);
            }
            catch (Exception nfe)
            {
                correct = false;
            }
        } while (!correct);

        return input;
    }


    //
    // Method: writeOutputs
    // Description: Will write outputs to standard output
    // Input -  NNDefRun instance; outputs as string
    // Return - none
    //
    private static void writeOutputs(NNDefRun nn, String [] outs)
    {
        ArrayList output = null;
        output = nn.getNetProperties().getOutputList();

        for (int i = 0; i < output.size(); i ++)
        {
            String oName = ((OutputField)output.get(i)).getName();
            // outs needs at least one entry per output field.
            System.out.println("Output: " + oName + " has value: " + outs[i]);
        }
    }

    //
    // Method: parseXML
    // Description: This method will parse the XML network definition file
    // Input -  none
    // Return - none
    //
    private void parseXML() throws ParseXMLException
    {
        Document	 	dom;
        DocumentBuilderFactory 	dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder		db = null;
        Element			docElem = null;
        NodeList 		netNList = null;


        try
        {
            // do not resolve external entities or load external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);

            //get a new instance of parser
            db = dbf.newDocumentBuilder(); //parse using a DocumentBuilder

            XMLParseErrHandler errhndlr = new XMLParseErrHandler();
            db.setErrorHandler(errhndlr);

            // DocumentBuilder.parse(String) treats the name as a URI.
            dom = db.parse(XMLFile);  //parse the contents of the given file

            docElem = dom.getDocumentElement(); //return the root element of the document

            netNList = docElem.getElementsByTagName("Network"); // return Network nodes
            parseNetwork(netNList);
            Logger.log("Network type: " + netProp.getNetType());
            Logger.log("Number of network inputs: " + netProp.getNumInputs());
            Logger.log("Number of network layers: " + netProp.getNumLayers());
            Logger.log("Number of network outputs: " + netProp.getNumOutputs());
            Logger.log("Network auto scale: " + netProp.getAutoScale());
            Logger.log("Network name: " + netProp.getName());
            Logger.log("Network description: " + netProp.getDescription());
            Logger.log("Network creation date: " + netProp.getDateCreated());
            Logger.log("Network author name: " + netProp.getAuthorName());
            Logger.log("Network author contact type: " + netProp.getAuthorContactType());
            Logger.log("Network author contact: " + netProp.getAuthorContact());

            // InputList and OutputList are almost same, so I will
            // use one method to parse both
            ArrayList inList = null;
            NodeList inNList = docElem.getElementsByTagName("InputList");
            inList = parseInOutList(inNList, true); // second param shows that this is an input list
            netProp.setInputList(inList);
            Logger.log("Number of inputs: " + inList.size());
            for (int i = 0; i < inList.size(); i ++)
            {
                InputField iF = (InputField)inList.get(i);
                Logger.log("Input name: " + iF.getName());
                if (iF.hasOptions())
                    Logger.log("Input field with options");
                else
                    Logger.log("Input field without options");
            }

            ArrayList outList = null;
            NodeList outNList = docElem.getElementsByTagName("OutputList");
            outList = parseInOutList(outNList, false); // second param shows that this is an output list
            netProp.setOutputList(outList);
            Logger.log("Number of outputs: " + outList.size());
            for (int i = 0; i < outList.size(); i ++)
            {
                OutputField oF = (OutputField)outList.get(i);
                Logger.log("Output name: " + oF.getName());
                if (oF.hasOptions())
                    Logger.log("Output field with options");
                else
                    Logger.log("Output field without options");
            }

            NodeList layerNList = docElem.getElementsByTagName("Layer");
            layersList = parseLayers(layerNList);
        }

        catch(Exception pce)
        {
            // Every failure, including NumberFormatException and ClassCastException from the tree
            // walk, leaves as ParseXMLException carrying the original message. That message may be
            // null.
            throw new ParseXMLException(pce.getMessage());
        }
    }


    private void parseNetwork(NodeList netNList) throws ParseXMLException
    {
        Logger.log("Parsing Network Node");
        Element currNode = null;

        if (netNList.getLength() == 0)
            throw new ParseXMLException("No Network tag present");

        // Only the first Network element is read. Later ones are ignored.
        currNode = (Element)netNList.item(0);

        String netTypeS = currNode.getAttribute("Type");
        // Layers, Inputs and Outputs must be integers. A missing one is an empty string, and
        // parseInt throws, which parseXML wraps as ParseXMLException.
        int nLayers = Integer.parseInt(currNode.getAttribute("Layers"));
        int nINPS = Integer.parseInt(currNode.getAttribute("Inputs"));
        int nONPS = Integer.parseInt(currNode.getAttribute("Outputs"));

        int netType = NETWORK_TYPE_UNKNOWN;

        // Type codes are 1 for MLP and 2 for RBF, matched case-insensitively. Anything else stays
        // 0.
        if (netTypeS.equalsIgnoreCase("MLP"))
                netType = NETWORK_TYPE_MLP;
        if (netTypeS.equalsIgnoreCase("RBF"))
                netType = NETWORK_TYPE_RBF;

        String autoS = currNode.getAttribute("AutoScale");
        boolean autoScale = false;

        // Only "on" in any letter case enables scaling. Every other value, or none, leaves it off.
        if (autoS.equalsIgnoreCase("on"))
                autoScale = true;


        netProp = new NetworkProperties(netType, nINPS, nLayers, nONPS, autoScale);

        for (Node n = currNode.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeName().equalsIgnoreCase("Name"))
            {
                String tmp = getContents(n);
                netProp.setName(tmp);
            }

            if (n.getNodeName().equalsIgnoreCase("Description"))
            {
                String tmp = getContents(n);
                netProp.setDescription(tmp);
            }

            if (n.getNodeName().equalsIgnoreCase("CreatedOn"))
            {
                String tmp = getContents(n);
                // A date that does not fit MM/dd/yyyy is stored as null, because parseDate
                // swallows the ParseException.
                Date dt = parseDate(tmp, "MM/dd/yyyy");
                netProp.setDateCreated(dt);
            }
            if (n.getNodeName().equalsIgnoreCase("Author"))
            {
                setAuthorProps(n);
            }
        }

        Logger.log("End Parsing Network Node");
    }


    // sec param shows if this is for inputs or outputs
    //
    private ArrayList parseInOutList(NodeList listNList, boolean input) throws ParseXMLException
    {
        Logger.log("Parsing Input/Output list");
        Element currNode = null;

        if (listNList.getLength() == 0)
        {
            String errMsg = "No <InputList> tag present";
            if (!input)
                errMsg = "No <OutputList> tag present";

            throw new ParseXMLException(errMsg);
        }


        currNode = (Element)listNList.item(0);

        ArrayList iList= new ArrayList();

        String parseInToken = "Input";
        // Inputs read their factor from ScaleBy and outputs from RescaleBy. Both use ScaleOffset.
        String parseScale = "ScaleBy";

        if (!input)
        {
            parseInToken = "Output";
            parseScale = "RescaleBy";
        }

        for (Node n = currNode.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!n.getNodeName().equalsIgnoreCase(parseInToken))
                continue;
            Element currIN = (Element)n;

            String iName = currIN.getAttribute("Name");
            String scaleOffsetS = currIN.getAttribute("ScaleOffset");
            // getAttribute returns an empty string for a missing attribute. Offset then defaults
            // to 0 and the scale factor to 1, so scaling leaves values unchanged.
            if (scaleOffsetS.length() == 0)
                scaleOffsetS = "0";
            double scaleOffset = Double.parseDouble(scaleOffsetS);

            String scaleS = currIN.getAttribute(parseScale);
            if (scaleS.length() == 0)
                scaleS = "1";
            double scale      = Double.parseDouble(scaleS);

            Logger.log("Input name: " + iName);
            Logger.log("Scale offset: " + scaleOffset);
            Logger.log("Scale by: " + scale);

            NodeList optionsNList = currIN.getChildNodes();
            // Any child node, including whitespace text, selects this branch. The option map can
            // therefore end up empty when no Option element is present.
            if (optionsNList.getLength() > 0)
            {
                Map iOption = new HashMap();

                Element currIOE = null;
                String keyS = null;
                String valS = null;

                for (int i = 0; i < optionsNList.getLength(); i ++)
                {
                    Node currONode = optionsNList.item(i);
                    if (currONode.getNodeName().equalsIgnoreCase("Option"))
                    {
                        currIOE = (Element)currONode;
                        keyS = currIOE.getAttribute("ActualValue");
                        valS = currIOE.getAttribute("TransValue");
                        Logger.log("Option key: " + keyS + " value: " + valS);
                        // The key is ActualValue and the value is TransValue. A repeated
                        // ActualValue keeps the last TransValue.
                        iOption.put(keyS, valS);
                    }
                }
                if (input)
                    iList.add(new InputField(iName, scaleOffset, scale, iOption));
                else
                    iList.add(new OutputField(iName, scaleOffset, scale, iOption));
            }
            else
                if (input)
                    iList.add(new InputField(iName, scaleOffset, scale));
                else
                    iList.add(new OutputField(iName, scaleOffset, scale));
        }
        Logger.log("End Parsing Input list");
        return iList;
    }


    private ArrayList parseLayers(NodeList layerNList) throws ParseXMLException
    {
        Element currNode = null;

        if (layerNList.getLength() == 0)
            throw new ParseXMLException("No <Layer> tags found");

        ArrayList layersList = new ArrayList();

        // getElementsByTagName returns Layer elements anywhere in the document, in document order.
        // That order is the order execute feeds them.
        for (int i = 0; i < layerNList.getLength(); i ++)
        {
            currNode = (Element)layerNList.item(i);

            String layerCombF = currNode.getAttribute("CombinationFunction");
            if (layerCombF.length() == 0)
                layerCombF = "netsum";
            String layerTrF = currNode.getAttribute("TransferFunction");
            if (layerTrF.length() == 0)
                layerTrF = "logsig";

            ArrayList nList = new ArrayList();

            for (Node n = currNode.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (!n.getNodeName().equalsIgnoreCase("Neuron"))
                    continue;

                Element currN = (Element)n;

                // A neuron's own function attributes override the layer's. The layer's attributes
                // default to netsum and logsig.
                String comb = currN.getAttribute("CombinationFunction");
                if (comb.length() == 0)
                    comb = layerCombF;
                int combFunType = Calculations.getCombFunId(comb);

                String trF = currN.getAttribute("TransferFunction");
                if (trF.length() == 0)
                    trF = layerTrF;
                int trFunType = Calculations.getTrFunId(trF);

                double bias = 0;
                double [] weights = null;

                // Bias defaults to 0. If Bias or InputWeights appears more than once, the last one
                // counts.
                for (Node n1 = currN.getFirstChild(); n1 != null; n1 = n1.getNextSibling())
                {
                    if (n1.getNodeName().equalsIgnoreCase("Bias"))
                        bias = parseBias(n1);
                    if (n1.getNodeName().equalsIgnoreCase("InputWeights"))
                        weights = parseWeights(n1);
                }
                Logger.log("Bias is: " + bias);
                Logger.log("Weights are");
                for (int it = 0; it < weights.length; it ++)
                    Logger.log("Weight: " + weights[it]);
                nList.add(new Neuron(weights, bias, combFunType, trFunType));
            }
            layersList.add(new Layer(nList));
        }
        return layersList;
    }


    private double parseBias(Node biasNode)
    {
        Element biasE = (Element)biasNode;
        String biasS = biasE.getAttribute("Value");
        return Double.parseDouble(biasS);
    }


    private double [] parseWeights(Node weightNode)
    {
        Element weightsE = (Element)weightNode;
        ArrayList wV = new ArrayList();

        for (Node n = weightsE.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeName().equalsIgnoreCase("Weight"))
            {
                Element currWE = (Element)n;
                wV.add(currWE.getAttribute("Value"));
            }
        }

        // No Weight children gives null rather than an empty array.
        if (wV.isEmpty())
            return null;

        double [] res = new double[wV.size()];

        for (int i = 0; i < wV.size(); i ++)
            res[i] = Double.parseDouble((String)wV.get(i));
        return res;
    }


    private String getContents(Node n)
    {
        String res = "";
        Node currNode = n.getFirstChild();
        // Only the first child is used, trimmed. An element with no children gives "".
        if (currNode != null)
        {
            res = currNode.getTextContent();
        }
        return res.trim();
    }


    private Date parseDate(String dateS, String fmtString)
    {
        SimpleDateFormat sDateF = new SimpleDateFormat(fmtString);
        Date dt = null;
        try
        {
            dt = sDateF.parse(dateS);
        }
        catch (ParseException pe)
        {
        }
        return dt;
    }


    private void setAuthorProps(Node n)
    {
        NodeList authDetails = n.getChildNodes();

        Node currDetail  = null;

        String nameS = "";
        String contactTypeS = "";
        int    contactType = CONTACT_TYPE_UNKNOWN;
        String contactS = "";

        for (int i = 0; i < authDetails.getLength(); i ++)
        {
            currDetail = authDetails.item(i);
            if (currDetail.getNodeName().equalsIgnoreCase("Name"))
            {
                nameS = getContents(currDetail);
                netProp.setAuthorName(nameS);
            }
            if (currDetail.getNodeName().equalsIgnoreCase("Contact"))
            {
                Element currDetailE = (Element)currDetail;
                contactS = getContents(currDetailE);
                netProp.setAuthorContact(contactS);
                contactTypeS = currDetailE.getAttribute("Type");
                // Reset for every Contact element. 1 means E-mail, 2 means URL, and any other Type
                // gives 0.
                contactType = CONTACT_TYPE_UNKNOWN;
                if (contactTypeS.equalsIgnoreCase("E-mail"))
                    contactType = CONTACT_TYPE_EMAIL;
                if (contactTypeS.equalsIgnoreCase("URL"))
                    contactType = CONTACT_TYPE_URL;
                netProp.setAuthorContactType(contactType);
            }
        }
    }



    private static boolean hasInputFile(String [] args)
    {
        boolean hasF = false;
        for (int i = 0; i < args.length; i ++)
            if (args[i].equalsIgnoreCase("-input"))
                hasF = true;
        return hasF;
    }

    private static String getInputFileName(String [] args)
    {
        String fileName = null;
        int i = 0;
        // Returns null when -input is the last argument, because no name follows it.
        while (i < (args.length - 1) && !args[i].equalsIgnoreCase("-input"))
                i ++;
        if (i < (args.length - 1))
            fileName = args[i + 1];
        return fileName;
    }

    private static String [] removeInFNameArgs(String [] args)
    {
        int index = 0;

        for (int i = 0; i < args.length - 1; i ++)
            if (args[i].equalsIgnoreCase("-input"))
        {
            index = i;
            break;
        }

        String [] argsN = new String[args.length - 2];

        int counter = 0;
        for (int i = 0; i < args.length - 1; i ++)
            if (i != index && i != (index + 1))
                argsN[counter ++] = args[i];
        return argsN;
    }

    private static String [] getInFileVals(String inFName) throws IOException
    {
        BufferedReader inFReader = new BufferedReader(new FileReader(inFName));
        String curr;
        while ((curr = inFReader.readLine()) != null)
        {
            curr = curr.trim();
            // Leading lines starting with # after trimming are skipped. The first other line
            // supplies all values, split on spaces. Example: "# size" then "1.5 YES" gives ["1.5",
            // "YES"]. A blank line stops the search and gives no values.
            if (!curr.startsWith("#"))
                break;
        }
        inFReader.close();
        // A file of comment lines alone gives no values too.
        StringTokenizer st = new StringTokenizer(curr == null ? "" : curr, " ");
        String [] res = new String[st.countTokens()];
        int counter = 0;
        while (st.hasMoreTokens())
            res[counter ++] = st.nextToken();
        return res;
    }
}
