package com.prilanor.fkinputengineandroid.fkinputengine;

/**
 * Stands in for the engine library's InputResponse: what one input did to the text. With
 * autoCorrection the word was corrected (deleteString removed, insertString put in its place);
 * with deleteReversion a delete brought back the word a correction had replaced.
 */
public class InputResponse {
    public boolean autoCorrection;
    public String deleteString;
    public String insertString;
    public boolean deleteReversion;
}
