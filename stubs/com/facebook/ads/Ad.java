package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad interface: the type its listener callbacks hand
 * back. Plain, no ad service behind it.
 */
public interface Ad {
}
