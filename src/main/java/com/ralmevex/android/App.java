package com.ralmevex.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for values handed from one screen to the next.
 */
public class App {

    private static App instance;

    private List<String> partDetails = new ArrayList<String>();

    private App() {
    }

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /** Part entries of a call, each "externalId--attribute13--attribute1". */
    public void setPartDetails(ArrayList<String> partDetails) {
        this.partDetails = partDetails;
    }

    public List<String> getPartDetails() {
        return partDetails;
    }
}
