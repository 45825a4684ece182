package com.ralmevex.android.domain.service;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.ralmevex.android.domain.model.IntentResult;

import java.util.ArrayList;

/**
 * Reads the reply of a barcode scan (the scanner app's SCAN_RESULT) or of speech input.
 */
public class IntentIntegrator {

    /** Request code of a barcode scan. */
    public static final int REQUEST_CODE = 0x0000c0de;

    private IntentIntegrator() {
    }

    /**
     * The scanned or spoken text; an empty result when the scan was cancelled, null when the reply
     * is neither.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null && intent.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            return new IntentResult(results == null || results.isEmpty() ? null : results.get(0));
        }
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
            }
            return new IntentResult(null);
        }
        return null;
    }
}
