package com.cyderia.NN;

import com.cyderia.utils.Logger;
import com.cyderia.utils.RegExUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Utilities to extract NNDef-related data from a SNNS's .net file.
 */
class SNNS2NNDefUtils implements Constants
{
  /**
   * Every extractor reads this array, so fillNetFContent must run before them.
   */
  private static String[] netFContent = null;    // .net file contents (filled once).
  private static String defActFun = "Act_Logistic";
  private static String defOutFun = "Out_Identity";
  private static ArrayList inputs = new ArrayList(); // List of input fields
  private static ArrayList outputs = new ArrayList();// List of output fields.
  /**
   * Built lazily; maps a target unit number (as a string) to its 'source:weight, ...' text.
   */
  private static Map connections;   // Connections information
  /**
   * Target unit numbers as strings, in file order, appended by buildConnectionsMap.
   */
  private static ArrayList neurons = new ArrayList();
  
  static void fillNetFContent(BufferedReader netFReader) throws IOException
  {
    ArrayList auxContents = new ArrayList();
    String line;
    
    try
    {
      while((line = netFReader.readLine()) != null)
        auxContents.add(line);
    }
    catch(IOException e) {Logger.log("IOExc. while filling NetFileContent"); throw e;}
    // Reached only when every line was read. An IOException goes to the caller, and netFContent
    // keeps its previous value.
    netFContent = new String[auxContents.size()];
    for(int i = 0; i < auxContents.size(); i++)
      netFContent[i] = (String) auxContents.get(i);
  }//fillNetFContent()

  
  /**
   * Standard attributes for the whole NeuralNetworkDef.
   */
  static Attributes getNNDefAttrib()
  {
    AttributesImpl nnAttribList = new AttributesImpl();
    
    nnAttribList.addAttribute("", "version", "version", "double", "1.0");
    return nnAttribList;
  }  
  
  /**
   * Extracts from SNNS's .net file all information necessary to generate
   * the 'attributes' of the 'network' element of NN.xml 
   */
  static Attributes getNetworkAttrib(NetworkProperties np)
  {
    AttributesImpl attribList = new AttributesImpl();
    
    attribList.addAttribute("", "Type", "Type", "string", np.getNetTypeStr());
    attribList.addAttribute("", "Layers", "Layers", "int", Integer.toString(np.getNumLayers()));
    attribList.addAttribute("", "Inputs", "Inputs", "int", Integer.toString(np.getNumInputs()));
    attribList.addAttribute("", "Outputs", "Outputs", "int", Integer.toString(np.getNumOutputs()));
    String autoScale = "off";
    if(np.getAutoScale())
      autoScale = "on";
    attribList.addAttribute("", "AutoScale", "AutoScale", "string", autoScale);
    return attribList;
  }
  
  /**
   * Extracts from SNNS's .net file all information necessary to generate
   * a NetworkProperties object (which holds the netfork's properties
   * for an NNDef).
   */
  static NetworkProperties getNetProp() throws Exception
  {
    // If netFContent is null, fillNetFContent was not called yet!
    if(netFContent == null)
      throw new RuntimeException("Network properties not read from .net file");

    // Extract data:
    
    // Type.
    int netType = NETWORK_TYPE_MLP;
    
    // Layers.
    if(connections == null)
      connections = buildConnectionsMap();    
    // The connections map must exist first: buildLayersContent reads the neurons list that
    // buildConnectionsMap fills.
    int numLayers = buildLayersContent().length;

    boolean autoScale = false;
    Date dateCreated = extractDate();
    String netName =extractNetName();
    String netDescription = "Put your description here";
    String authName = "Put author name here";
    int authContactType = CONTACT_TYPE_EMAIL;
    String authContact = "Put author email here";
    
    // Fill default activation and output functions:
    fillUnitDefault();
    
    // Fill inputs and outputs lists:
    fillInOut();
    
    int numInputs = inputs.size();
    int numOutputs = outputs.size();
    
    // Fails when no unit row is flagged 'i' or 'o' in the unit definition section.
    if(numInputs == 0)
      throw new RuntimeException("Network without inputs");
    if(numOutputs == 0)
      throw new RuntimeException("Network without outputs");
    
    // Finally: create the network properties object:
    NetworkProperties np = new NetworkProperties(netType, numInputs, numLayers, numOutputs, autoScale);
    np.setName(netName);
    np.setDescription(netDescription);
    np.setDateCreated(dateCreated);
    np.setAuthorName(authName);
    np.setAuthorContactType(authContactType);
    np.setAuthorContact(authContact);
    np.setInputList(inputs);
    np.setOutputList(outputs);
    return np;
  }//getNetProp()  
 
  static ArrayList getLayers()
  {
     // Pre-condition: netFContent is filled in.
    
    if(connections == null)
      connections = buildConnectionsMap();
    
    if(connections == null)
      throw new RuntimeException("Error getting connections data");
    
    // Put the layer definition info into an array of strings, each entry a layer.
    String line = "";    
    String[] layers;
    
    int section = hasTag(netFContent, "layer definition section :");
    if(section != -1)
    {
      while(true)
      {
        line = netFContent[section++].trim();
        if(line.length() == 0) continue;
        if(line.startsWith("-")) continue;
        if(line.startsWith("layer")) continue;
        if(line.startsWith("#")) continue;
        break;
      }
      // The skip loop post-increments, so step back to the first layer row.
      section--;
      // section should be at the location of the first layer.
      int auxSection = section;
      while(!line.startsWith("-"))
      {
        line = netFContent[auxSection++];
        line = line.trim();
      }
      // The scan stops one past the closing '-' line. Two steps back land on the last layer row,
      // so layers spans section through auxSection inclusive. Rows stay untrimmed here;
      // extractLayers trims them.
      auxSection--;
      auxSection--;
      layers = new String[auxSection-section+1];
      for(int i = 0; i < layers.length; i++)
        layers[i] = netFContent[section+i];
    }//if()
    else // Build the layer descriptions from the connections data.
    {
      // Without a layer definition section, layers are grouped from the connection targets in the
      // same 'n | a, b' form.
      layers = buildLayersContent();
    }    
    
    // Once we have an array of strings, each a layer, create
    // and return an array of arrays of neurons describing the layers:
    return extractLayers(layers);
  }//getLayers
  
  static String getActFun()
  {
    // The unit-default activation name goes through its id to a short name; unrecognised names end
    // up as 'logsig'.
    return getActFunName(getActFunId(defActFun));
  }//getActFun()
  
  static String getActFunName(int actFunId)
  {
    switch(actFunId)
    {
      case TRANS_FUNCTION_PURELIN:
        return "purelin";
      case TRANS_FUNCTION_LOGSIG:
        return "logsig";
      case TRANS_FUNCTION_TANSIG:
        return "tansig";
      case TRANS_FUNCTION_RADBAS:
        return "radbas";
    }
    return "logsig";
  }//getActFunName()
  
  private static int getActFunId(String actFunStr)
  {
    // Unknown names map to the logistic id.
    if(actFunStr.equals("Act_Logistic")) return TRANS_FUNCTION_LOGSIG;
    if(actFunStr.equals("Act_TanH")) return TRANS_FUNCTION_TANSIG;
    if(actFunStr.equals("Act_Identity")) return TRANS_FUNCTION_PURELIN;
    if(actFunStr.equals("Act_RBF_Gaussian")) return TRANS_FUNCTION_RADBAS;
    // Else: default to the logistic function:
    return TRANS_FUNCTION_LOGSIG;
  }//getActFunId()
  
  private static String extractNetName()
  {
    String previous = "";
    String current = "";
    String nameTag = "network name : ";
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(nameTag))
      {
        return current.substring(nameTag.length());
      }
      else  // Advance both previous and current lines;
      {
        previous = netFContent[i++];
      }
    }
    return "";
  }//extractNetName()
  
  private static Date extractDate()
  {
    String previous = "";
    String current = "";
    String dateTag = "generated at ";
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(dateTag))
      {
        // Get the date with a regular expression:
        String[] dateComps = RegExUtils.getValues(current,dateTag+"\\w+\\s+(\\w+)\\s+(\\d+)\\s+\\d+\\:\\d+\\:\\d+\\s+(\\d+)");
        // The groups capture month name, day and year from 'generated at <weekday> <month> <day>
        // <hh:mm:ss> <year>'.
        if(dateComps == null) return null;
        
        // Turn the date components into a Date object:
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
        ParsePosition parsePos = new ParsePosition(0);
        // With a ParsePosition, parse returns null on a mismatch instead of throwing. Month names
        // are read in English, as the file writes them.
        return dateFormat.parse(dateComps[0]+"-"+dateComps[1]+"-"+dateComps[2], parsePos);
      }
      else  // Advance both previous and current lines;
      {
        previous = netFContent[i++];
      }
    }
    return null;
  }//extractDate()
  
  private static void fillUnitDefault()
  {
    String previous = "";
    String current = "";
    String unitDTag = "unit default section :";
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(unitDTag))
      {
        // previous line has the tag: go to the next significant line to get the actual defaults:
        current = netFContent[i++];
        current = current.trim();
        while( (current.length() == 0) || (current.startsWith("-")) 
             || (current.startsWith("act")) || (current.startsWith("#")))
        {
          current = netFContent[i++];
          current = current.trim();
        }
        // Now 'current' has the actual defaults:
        // Split the line at '|':
        StringTokenizer tokenizer = new StringTokenizer(current,"|");
        String token = "";
        int defCounter = 0;
        while(tokenizer.hasMoreTokens())
        {
          token = tokenizer.nextToken().trim();
          // In the '|'-split defaults row, field 5 (0-based) is the activation function and field
          // 6 the output function. Shorter rows leave the initial defaults in place.
          if(defCounter == 5)
          {
            defActFun = token;
          }
          if(defCounter == 6)
          {
            defOutFun = token;
          }
          defCounter++;
        }//while()
      }
      // Advance to the next line:
      previous = netFContent[i++];
    }// while()
  }//fillUnitDefault()
  
  private static void fillInOut()
  {
    String previous = "";
    String current = "";
    String inOutTag = "unit definition section :";
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(inOutTag))
      {
        // Now go to the next significant line:
        current = netFContent[i++];
        current = current.trim();
        while( (current.length() == 0) || (current.startsWith("-")) 
             || (current.startsWith("no.")) || (current.startsWith("#")))
        {
          current = netFContent[i++];
          current = current.trim();
        }
        // Now current does have the values:
        // Until we get to another line starting with '-',
        // we have at least one in/out node, each in its own line:
        
        String[] attributes;
        while(!current.startsWith("-"))
        {
          current = current.trim();
          if(current.startsWith("#"))
          {
            // Skip comment lines:
            current = netFContent[i++];
            continue;
          }
          StringTokenizer tokenizer = new StringTokenizer(current,"|");
          attributes = new String[tokenizer.countTokens()];
          int attHolder = 0;
          // Fill the attributes array:
          while(tokenizer.hasMoreTokens())
          {
            attributes[attHolder] = tokenizer.nextToken();
            attributes[attHolder] = attributes[attHolder].trim();
            attHolder++;
          }
          // Check the 6th field for an 'i':      
          if(attributes[5].equals("i"))
          {
            InputField inputField = new InputField(attributes[2],0.0,100.0);
            inputs.add(inputField);
          }
          // Check the 6th field for an 'o':      
          if(attributes[5].equals("o"))
          {
            OutputField outputField = new OutputField(attributes[2],0.0,100.0);
            outputs.add(outputField);
          }
          current = netFContent[i++];
        }//while()
      }
      // Advance to the next line:
      previous = netFContent[i++];
    }// while()
  }//fillInOut()

  /**
   * @return an int >= 0 representing where the tag was found if found
   *   or -1 if not found.
   */
  private static int hasTag(String[] content, String givenTag)
  {
    String previous = "";
    String current = "";
    int i = 0;
    while(i < content.length)
    {
      // current trails i by one line, so on a match i already indexes the line after the tag, and
      // that index is returned. A tag at index 9 gives 10, which callers use as the first line to
      // read.
      current = previous.trim();
      if(current.startsWith(givenTag))
        return i;
      else  // Advance both previous and current lines;
      {
        previous = content[i++];
      }
    }//while
    return -1;
  }//hasTag()
  
  private static ArrayList extractLayers(String[] content)
  {
    String currentLayer = "";
    ArrayList layers = new ArrayList();
    for(int i = 0; i < content.length; i++)
    {
      currentLayer = content[i];
      currentLayer = currentLayer.trim();
      layers.add(extractLayer(currentLayer));
    }//for()
    
    return layers;
  }//extractLayers()

  private static Layer extractLayer(String fullLayer)
  {
    // Unit numbers follow the first '|'. With no '|', indexOf gives -1 and the whole row is
    // parsed. '2 | 4, 5' yields units 4 and 5.
    int separator = fullLayer.indexOf('|');
    separator++;
    String justNeurons = fullLayer.substring(separator);
    // Neuron numbers are comma-separated:
    ArrayList neurons = new ArrayList();
    
    StringTokenizer tokenizer = new StringTokenizer(justNeurons,",");
    while(tokenizer.hasMoreTokens())
       neurons.add(extractNeuron(Integer.parseInt(tokenizer.nextToken().trim())));
    
    Layer layer = new Layer(neurons);
    return layer;
  }//extractLayer()
  
  /**
   * @param neuronNum number of the neuron in .net file.
   * @returns A Neuron object representing the neuron number passed in.
   * Neuron number is taken from the layers content (already in main
   * memory), and then searched inthe 'definition section'.
   * Once the definition section is found, actual neuron data is taken
   * from that section.
   */
  private static Neuron extractNeuron(int neuronNum)
  {
    String previous = "";
    String current = "";
    String unitDTag = "unit definition section :";
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(unitDTag))
        break;
      else  // Advance both previous and current lines;
      {
        previous = netFContent[i++];
      }
    }// while()
    // When we get here, current has the tag: go to the next significant line:
    current = netFContent[i++];
    current = current.trim();
    while( (current.length() == 0) || (current.startsWith("-")) 
         || (current.startsWith("no.")) || (current.startsWith("#")))
    {
      current = netFContent[i++];
      current = current.trim();
    }
    // Now look for the row having the info on the neuron of interest:
    while(!current.startsWith("-"))
    {
      // A row is chosen when its trimmed text starts with the unit number, from the first unit row
      // on; '#' rows are passed over.
      if(!current.startsWith("#") && current.startsWith(Integer.toString(neuronNum)))
        break;
      current = netFContent[i++].trim();
    }
    
    // Now current holds the line with the info we want:
    StringTokenizer tokenizer = new StringTokenizer(current,"|");
    
    // Take the pieces we need into an array:
    String[] neuronInfo = new String[tokenizer.countTokens()];
    
    // Fill the array:
    int pos = 0;
    while(tokenizer.hasMoreTokens())
    {
      neuronInfo[pos++] = tokenizer.nextToken().trim();
    }
    // Extract the needed elements:
    String actFun = "";
    // Field 7 names the activation function only when the row has at least 8 fields. Otherwise the
    // unit default applies, which reflects the file only if fillUnitDefault ran first.
    if(neuronInfo.length < 8) // No activation function specified: assign a default one:
    {
      actFun = defActFun;
    }
    else                      // Say we get an activation function:
    {
      actFun = neuronInfo[7];
    }
    
    // Map the activation function name to its id:
    int actFunId = getActFunId(actFun);
    int combFunId = COMB_FUNCTION_SUM;
    // Field 4 of a unit row holds the bias.
    double bias = Double.parseDouble(neuronInfo[4]);
    
    // Get all weights:
    double[] weights = getWeights(neuronNum);

    Neuron neuron = new Neuron(weights, bias, combFunId, actFunId);
    return neuron;
  }//extractNeuron()

  private static int getOutFunId(String outFunStr)
  {
    return 0;
  }//getOutFunId()
  
  private static double[] getWeights(int neuronNum)
  {
    // Keys are target unit numbers as strings. A unit with no incoming connections has no entry
    // and gets null weights.
    String connVect = (String) connections.get(Integer.toString(neuronNum));
    if(connVect == null) return null;
    StringTokenizer tok = new StringTokenizer(connVect,",");
    ArrayList sites = new ArrayList();
    String currToken = "";
    Map weights = new HashMap();
    while(tok.hasMoreTokens())
    {
      //Weight strings are in the style <SITE>:<weightVal>
      currToken = tok.nextToken();
      String site = currToken.substring(0,currToken.indexOf(':')).trim();
      sites.add(site);
      weights.put(site,currToken.substring(currToken.indexOf(':')+1).trim());
    }//while()
    // Sort weights in the appropriate increasing order of the site:
    int[] sortedSites = new int[sites.size()];
    for(int i = 0; i < sites.size(); i++)
        sortedSites[i] = Integer.parseInt((String) sites.get(i));
    Arrays.sort(sortedSites);
    // Now transform the array of sites into an array of weights:
    double[] sweights = new double[sites.size()];
    for(int i = 0; i < sites.size(); i++)
    {
      sweights[i] = Double.parseDouble((String) weights.get(Integer.toString(sortedSites[i])));
    }//for()
    return sweights;
  }//getWeights()
  

  private static String[] buildLayersContent()
  {
    ArrayList layers = new ArrayList();
    
    // Returns null when buildConnectionsMap collected no targets.
    if(neurons.size() == 0) return null;
    int currentLayer = Integer.parseInt((String) neurons.get(0));
    // Generated layer numbers start at 2 and rise by one per group. Consecutive targets stay in
    // one layer while their first source unit matches. Targets 4 and 5 both starting '1:' and
    // target 6 starting '4:' give '2 | 4, 5' and '3 | 6'.
    int layerNum = 2;
    String theLayer = "";
    int i = 0;
    int holder;

    for(; i < neurons.size(); i++)
    {
      holder = Integer.parseInt((String) neurons.get(i));
      if(!layersMatch(holder, currentLayer))
      {
        // End of current layer: add it to layers collection
        // and start a new one:
        layers.add(theLayer);
        Logger.log("Layer string: "+theLayer);
        layerNum++;
        theLayer = "";
        currentLayer = holder;
      }
      if(theLayer.length() == 0)
        theLayer = Integer.toString(layerNum)+" | "+Integer.toString(holder);
      else theLayer += ", "+Integer.toString(holder);
    }//for()
    
    // Last layer, add it to the layers collection:
    layers.add(theLayer);
    
    // Return an array of strings, each one an entry of the layers collection:
    String[] theLayers = new String[layers.size()];
    for(int pos = 0; pos < layers.size(); pos++)
      theLayers[pos] = (String) layers.get(pos);
    
    return theLayers;
  }//buildLayersContent()
  
  private static boolean layersMatch(int n1, int n2)
  {
    // Compares the first source unit of each weight list, the text before the first ':'. '1:0.3,
    // 2:0.4' yields '1'. Both units must have an entry in connections.
    String l1 = (String) connections.get(Integer.toString(n1));
    String l2 = (String) connections.get(Integer.toString(n2));
    String l1Source = l1.substring(0,l1.indexOf(':')).trim(); 
    String l2Source = l2.substring(0,l2.indexOf(':')).trim(); 
    return l1Source.equals(l2Source);
  }//layersMatch()
  
  private static Map buildConnectionsMap()
  {
    // Returns null for empty content or when no connection definition section exists; getLayers
    // treats null as an error.
    if(netFContent.length == 0)
    {
      Logger.log("buidConnnectionsMap: Empty contents array");
      return null;
    }
    String previous = "";
    String current = "";
    String connDef = "connection definition section :";
    boolean connDefFound = false;
    int i = 0;
    while(i < netFContent.length)
    {
      current = previous.trim();
      if(current.startsWith(connDef))
      {
        connDefFound = true;
        break;
      }
      else  // Advance both previous and current lines;
      {
        previous = netFContent[i++];
      }
    }//while()
    // Is there any connection definition?
    if(!connDefFound) return null;
    // There's connection info: go to the first significant line:
    while(true)
    {
      current = netFContent[i++];
      current = current.trim();
      if(current.length() == 0) continue;
      if(current.startsWith("-")) continue;
      if(current.startsWith("target")) continue;
      if(current.startsWith("#")) continue;
      break;
    }
    // Now we're positioned at the beginning of a connection list:
    // Set up variables and data structures to hold parsed info:
    String target = "";
    String weight = "";
    Map connMap = new HashMap();    
    // Each entry is 'target | site | source:weight, ...', and the weight
    // list may continue on following lines without '|'.
    while(!current.startsWith("-"))
    {
      if(current.startsWith("#"))
      {
        // Skip comment lines:
        current = netFContent[i++];
        continue;
      }
      // Is this the beginning of a new entry (target unit)?
      int bar = current.indexOf('|');
      // A line without '|' continues the previous target's weight list. It is joined with a space,
      // so the comma ending the previous line still separates entries for getWeights.
      if(bar < 0)
      {
        // Continuation of the previous weight string:
        weight += " "+current.trim();
      }
      else    // A 'header'
      {
        // If previous entry has content, put it into the map:
        if((weight.length() > 0) && (target.length() > 0))
        {
          connMap.put(target, weight);
          neurons.add(target);
        }
        StringTokenizer tok = new StringTokenizer(current,"|");
        target = tok.nextToken();
        target = target.trim();
        // Header rows need three '|' fields: target, site, and the start of the weight list.
        tok.nextToken(); // Site column: not used.
        weight = tok.nextToken();
        weight = weight.trim();
      }//else
      // Take the next line:
      current = netFContent[i++];
    }//while()
    // Last entry: add it to the connMap too.
    connMap.put(target, weight);
    // The last entry has no later header to flush it, so the put and add happen after the loop.
    neurons.add(target);
    return connMap;
  }//buildConnectionsMap()
}
