/*
 * Names the range bands from Engaged to Extreme, plus NONE, each with a display name and an array
 * slot 0 to 5 matching declaration order.
 */
package com.drasavio.adversaries;

enum RangeKeys {
    NONE("NONE", 0),
    ENGAGED("Engaged", 1),
    SHORT("Short", 2),
    MEDIUM("Medium", 3),
    LONG("Long", 4),
    EXTREME("Extreme", 5);

    private String _rangeName;
    private int _arrPos;

    RangeKeys(String rangeName, int arrPos) {
        this._rangeName = rangeName;
        this._arrPos = arrPos;
    }

    int ArrPos() {
        return _arrPos;
    }

    String RangeName() {
        return _rangeName;
    }
}
