/*
 * Holds one checksum definition as plain values: a data range given by a start and an end, the
 * address where the result is stored, a plugin module id, a calculation method and a bit width.
 * The setters store their input as given, except the method, which is converted from its integer
 * code.
 */
package com.belrero.aldldroid.xdf;

/**
 * This class represents a XDF Checksum object
 *
 */
public class XdfChecksum extends XdfObject {
    private String  pluginModuleId;
    private int     dataStart;
    private int     dataEnd;
    private int     storeAddress;
    private ChecksumMethod calculationMethod;
    /**
     * Defaults to 16 when setBitWidth is never called.
     */
    private int     bitWidth = 16;

    /**
     * @return the mCalculationMethod
     */
    public ChecksumMethod getCalculationMethod() {
        return calculationMethod;
    }

    /**
     * @return the mDataEnd
     */
    public int getDataEnd() {
        return dataEnd;
    }

    /**
     * @return the mDataStart
     */
    public int getDataStart() {
        return dataStart;
    }

    /**
     * @return the mPluginModuleId
     */
    public String getPluginModuleId() {
        return pluginModuleId;
    }

    /**
     * @return the mStoreAddress
     */
    public int getStoreAddress() {
        return storeAddress;
    }

    public int getBitWidth()
    {
    	return bitWidth;
    }
    
    /**
     * The code goes through ChecksumMethod.fromCode, so any value other than 0, 1 or 2 leaves the
     * method null.
     */
    public void setCalculationMethod(int calculationMethod) {
        this.calculationMethod = ChecksumMethod.fromCode(calculationMethod);
    }

    public void setDataEnd(int dataEnd) {
        this.dataEnd = dataEnd;
    }

    public void setDataStart(int dataStart) {
        this.dataStart = dataStart;
    }

    public void setPluginModuleId(String pluginModuleId) {
        this.pluginModuleId = pluginModuleId;
    }

    public void setStoreAddress(int storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setBitWidth(int bits) {
    	this.bitWidth = bits;
    }
    
    public String toString() {
        return "XdfChecksum [mPluginModuleId=" + pluginModuleId + ", mDataStart=" + dataStart
                + ", mDataEnd=" + dataEnd + ", mStoreAddress=" + storeAddress
                + ", mCalculationMethod=" + calculationMethod + "]";
    }
}
