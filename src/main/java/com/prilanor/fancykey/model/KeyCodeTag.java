package com.prilanor.fancykey.model;

/**
 * A view tag naming the key code a button stands for, such as "return".
 */
public class KeyCodeTag {

    public KeyCodeTag(String code) {
    }
}
