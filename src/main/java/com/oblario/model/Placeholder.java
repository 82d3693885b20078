package com.oblario.model;

/**
 * A single text value, such as the device line stored under IPInfo.
 */
public class Placeholder {
    public String text;
}
