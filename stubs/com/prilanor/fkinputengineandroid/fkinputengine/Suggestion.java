package com.prilanor.fkinputengineandroid.fkinputengine;

/**
 * Stands in for the engine library's Suggestion: one word offered for the current word. Type 0
 * is the word a revert brought back; shouldAutoCommit marks the correction a separator commits.
 */
public class Suggestion {
    public String suggestionString;
    public int suggestionType;
    public boolean shouldAutoCommit;
}
