package com.cyderia.NN;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A small SNNS net for the conversion tests: inputs a and b, hidden units h1 = 0.5a + b + 1 and
 * h2 = -a + 0.5b - 1 (Act_Identity, the unit default), output o = logsig(h1 + 2 h2 + 0.5). h1 is
 * unit 1, the first unit row.
 */
class SNNSNet
{
    static final String HEADER =
        "SNNS network definition file V1.4-3D\n"
        + "generated at Mon Apr 25 15:48:57 1994\n\n"
        + "network name : tiny\n\n"
        + "unit default section :\n\n"
        + "act | bias | st | subnet | layer | act func     | out func\n"
        + "----|------|----|--------|-------|--------------|-------------\n"
        + "  0 |    0 | h  |      0 |     1 | Act_Identity | Out_Identity\n"
        + "----|------|----|--------|-------|--------------|-------------\n\n"
        + "unit definition section :\n\n"
        + "no. | typeName | unitName | act | bias | st | position | act func\n"
        + "----|----------|----------|-----|------|----|----------|-------------\n"
        + "  1 |          | h1       |   0 |    1 | h  | 2, 1, 0  |\n"
        + "  2 |          | a        |   0 |    0 | i  | 1, 1, 0  |\n"
        + "  3 |          | b        |   0 |    0 | i  | 1, 2, 0  |\n"
        + "  4 |          | h2       |   0 |   -1 | h  | 2, 2, 0  |\n"
        + "  5 |          | o        |   0 |  0.5 | o  | 3, 1, 0  | Act_Logistic\n"
        + "----|----------|----------|-----|------|----|----------|-------------\n\n";

    static final String CONNECTIONS =
        "connection definition section :\n\n"
        + "target | site | source:weight\n"
        + "-------|------|--------------\n"
        + "     1 |      | 2: 0.5, 3: 1\n"
        + "     4 |      | 2: -1,\n"
        + "                3: 0.5\n"
        + "     5 |      | 1: 1, 4: 2\n"
        + "-------|------|--------------\n";

    /**
     * Writes the net, with the given sections between the units and the connections, converts it
     * with SNNS2NNDef and returns the NNDEF file written.
     */
    static File convert(File dir, String layerSection) throws IOException
    {
        File snns = new File(dir, "tiny.net");
        File nndef = new File(dir, "tiny.xml");
        Files.write(snns.toPath(), (HEADER + layerSection + CONNECTIONS).getBytes());
        SNNS2NNDef.main(new String[] {snns.getPath(), nndef.getPath()});
        return nndef;
    }

    // a = 1, b = 2: h1 = 3.5, h2 = -1, o = logsig(3.5 - 2 + 0.5)
    static final double[] INPUTS = {1, 2};
    static final double OUTPUT = 1 / (1 + Math.exp(-2));
}
