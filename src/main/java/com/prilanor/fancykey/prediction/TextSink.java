/*
 * Receives text InputEngine commits, including "\b" for deletions and plain-flagged spaces.
 */
package com.prilanor.fancykey.prediction;

public interface TextSink {
    void commitText(String text, boolean useTransFont);
}
