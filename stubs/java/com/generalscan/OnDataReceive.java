// Stand-in for the generalscan bluetooth scanner SDK (not served): receives each scanned code.
package com.generalscan;

public interface OnDataReceive {
    void DataReceive(String data);
}
