/*
 * Pairs a flag saying whether an upgrade file qualifies with the reason it does not; both values
 * stay changeable after construction.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model;

public class MatchUpgradeFile {
    /** 是否符合升级条件*/
    private boolean match;
    /** 不符合升级的原因*/
    private CharSequence unmatchedReason;

    /**
     * Both values are stored exactly as given, including null; nothing ties a reason to the flag
     * being false.
     */
    public MatchUpgradeFile(boolean match, CharSequence unmatchedReason){
        this.match = match;
        this.unmatchedReason = unmatchedReason;
    }


    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    /**
     * Returns whatever reason was last stored, which may be null.
     */
    public CharSequence unmatchedReason() {
        return unmatchedReason;
    }

    public void setUnmatchedReason(CharSequence unmatchedReason) {
        this.unmatchedReason = unmatchedReason;
    }

}
