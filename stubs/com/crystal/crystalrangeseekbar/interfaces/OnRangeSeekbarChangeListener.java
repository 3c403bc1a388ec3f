// Stand-in for the CrystalRangeSeekbar library interface of this name: the values are Longs.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
