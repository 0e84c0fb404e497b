/*
 * Describes one equation variable: its id and where its value comes from. It defaults to NATIVE, 8
 * bits, and zero for the address, flags and link id. In XdfMath.evaluate, NATIVE uses the raw
 * value, LINK uses linkHashId to find a constant, and ADDRESS reads sizeInBits bits at address
 * using flags.
 */
package com.belrero.aldldroid.xdf;

/**
 * This class represents a XDF math var from the XDF file
 *
 */
public class XdfMathVar {

    private String    id;
    /**
     * Used when no type is set, so the variable takes the raw value.
     */
    private VariableType type         = VariableType.NATIVE;
    private long      linkHashId      = 0;
    private int       address        = 0;
    /**
     * Only used by ADDRESS variables, as the width of the value read from the binary.
     */
    private int       sizeInBits     = 8;
    /**
     * Passed as the type flags for ADDRESS reads; its meaning is defined by XdfEmbeddedData.
     */
    private int       flags          = 0;

    public XdfMathVar() {

    }

    public int getAddress() {
        return address;
    }

    public int getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public long getLinkHashId() {
        return linkHashId;
    }

    public int getSizeInBits() {
        return sizeInBits;
    }

    public VariableType getType() {
        return type;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkHashId(long linkHashId) {
        this.linkHashId = linkHashId;
    }

    public void setSizeInBits(int sizeInBits) {
        this.sizeInBits = sizeInBits;
    }

    public void setType(VariableType type) {
        this.type = type;
    }

    public String toString() {
        return "XdfMathVar [mId=" + id + ", mType=" + type + ", mLinkHashId=" + linkHashId + ", mAddress="
                + address + ", mSizeInBits=" + sizeInBits + ", mFlags=" + flags + "]";
    }
}
