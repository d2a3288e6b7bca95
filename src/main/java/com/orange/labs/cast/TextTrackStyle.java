package com.orange.labs.cast;

/**
 * Style of the text tracks of a media. The receiver uses its own style; nothing is set here.
 */
public class TextTrackStyle {
}
