/*
 * Serializable pairing of a main streaming entry with a list of other entries. Both are set once
 * in the constructor and returned by reference from the getters.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;
import java.util.ArrayList;

public class StreamingGroup implements Serializable{
    private SingleStreaming main;
    private ArrayList<SingleStreaming> others;


    public StreamingGroup(SingleStreaming main, ArrayList<SingleStreaming> mains, ArrayList<SingleStreaming> others) {
        this.main = main;
        this.others = others;
    }

    public SingleStreaming getMain() {
        return main;
    }

    public ArrayList<SingleStreaming> getOthers() {
        return others;
    }
}
