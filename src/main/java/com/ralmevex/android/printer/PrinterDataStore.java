package com.ralmevex.android.printer;

/**
 * Holds what the print screen prints: the header (work location), the body text and the name of
 * the logo printed above them. Filled by the custom print handlers before the screen opens.
 */
public class PrinterDataStore {

    private static PrinterDataStore instance;
    private static String customLogoName;
    private String printData;
    private String printHeaderData;

    public static synchronized PrinterDataStore getInstance() {
        if (instance == null) {
            instance = new PrinterDataStore();
        }
        return instance;
    }

    public static void setCustomLogoName(String logoName) {
        customLogoName = logoName;
    }

    public static String getCustomLogoName() {
        return customLogoName;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getPrintHeaderData() {
        return printHeaderData;
    }

    public void setPrintHeaderData(String printHeaderData) {
        this.printHeaderData = printHeaderData;
    }
}
