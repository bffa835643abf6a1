/*
 * Holds tuning parameters for one channel, filled either with fixed defaults or with values copied
 * from a cable or terrestrial record.
 */
package com.syvorix.common.ctrl;

import android.hidvb.CableChDotData;
import android.hidvb.TerChDotData;

public class FCChDotData {
    public long Frequency;
    public int band;
    public int Mode;
    public int NetWorkID;
    public int TsID;
    public long OffsetFrequency;
    public long SymbolRate;
    public int Modulation;
    public int IQflag;
    public long OffsetSymbolRate;
    public int Reserved;
    
    /**
     * These defaults apply only here. The other constructors leave every field they do not copy at
     * zero: band and IQflag for cable, and SymbolRate, Modulation and IQflag for terrestrial.
     */
    public FCChDotData() {
        band = 8;
        IQflag = 2;
        SymbolRate = 6875000L;
        Modulation = 2;
    }
    
    public FCChDotData(CableChDotData dot) {
        Frequency = dot.Frequency;
        Modulation = dot.Modulation;
        SymbolRate = dot.SymbolRate;
        NetWorkID = dot.NetworkID;
        TsID = dot.TsID;
    }
    
    public FCChDotData(TerChDotData dot) {
        Frequency = dot.Frequency;
        band = dot.Band;
        Mode = dot.Mode;
        NetWorkID = dot.NetWorkID;
        TsID = dot.TsID;
    }
}
