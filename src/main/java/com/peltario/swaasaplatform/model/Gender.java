package com.peltario.swaasaplatform.model;

/**
 * Sent as the number of getValue(), as text.
 */
public enum Gender
{
    MALE(1),
    FEMALE(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
