package org.geticliu.gesturetrails.trail;

/**
 * Stands in for Trails of the gesture-trails renderer library (org.geticliu.gesturetrails):
 * the trails SetupWizard builds. Nothing draws them here.
 */
public class Trails {
}
