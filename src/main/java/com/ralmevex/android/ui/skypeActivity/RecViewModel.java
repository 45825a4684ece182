package com.ralmevex.android.ui.skypeActivity;

import java.util.ArrayList;

/**
 * One support level of the virtual assistance list: its view type, its title and its contacts.
 */
public class RecViewModel {

    int type;
    String typeTitle;
    ArrayList<Social> rawData;

    public RecViewModel(int type, String typeTitle, ArrayList<Social> rawData) {
        this.type = type;
        this.typeTitle = typeTitle;
        this.rawData = rawData;
    }

    public int getType() {
        return type;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public ArrayList<Social> getRawData() {
        return rawData;
    }
}
