package com.teltaria.engine.surveyscreen;

/**
 * Three constants, AlignTop, AlignBottom and None, with no fields or methods.
 */
public enum VerticalAlignment {

    AlignTop,

    AlignBottom,

    None;
}
