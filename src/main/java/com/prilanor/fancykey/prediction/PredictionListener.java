/*
 * Receives suggestion lists and correction-flag changes from InputEngine, sometimes on background
 * threads.
 */
package com.prilanor.fancykey.prediction;

import java.util.List;

public interface PredictionListener {
    public void onSuggestions(List<Candidate> suggestions);
    public void onHasCorrectionChanged(boolean has);
}
