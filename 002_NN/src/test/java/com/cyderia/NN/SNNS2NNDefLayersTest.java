package com.cyderia.NN;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// In a class of its own, so that it converts in a JVM of its own.
public class SNNS2NNDefLayersTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void layerDefinitionSectionGivesTheSameLayers() throws IOException
    {
        File nndef = SNNSNet.convert(dir.getRoot(),
            "layer definition section :\n\n"
            + "layer | unitNo.\n"
            + "------|--------\n"
            + "    2 | 1, 4\n"
            + "    3 | 5\n"
            + "------|--------\n\n");
        assertArrayEquals(new double[] {SNNSNet.OUTPUT},
            new NNDefRun(nndef.getPath(), SNNSNet.INPUTS).execute(), 1e-12);
    }
}
