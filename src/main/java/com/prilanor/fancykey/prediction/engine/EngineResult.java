package com.prilanor.fancykey.prediction.engine;

/**
 * What selecting a suggestion wrote: the chosen word followed by a space.
 */
public class EngineResult {
    private final String text;

    public EngineResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
