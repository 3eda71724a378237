/*
 * One category of AR experiences in assets/samples/samples.json.
 */
package com.soltavex.nlpi.module.ar.util;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleCategory implements Serializable {
    private ArrayList<SampleData> samples;

    public ArrayList<SampleData> getSamples() {
        return samples;
    }
}
