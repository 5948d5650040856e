// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang;

/**
 * A current value out of a total. Every change calls onUpdate.
 */
public class Progress {

    private long mTotal;
    private long mCurrent;

    public Progress() {
    }

    public Progress(long total, long current) {
        mTotal = total;
        mCurrent = current;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getCurrent() {
        return mCurrent;
    }

    /**
     * current * 100 / total, kept within 0..100; 0 while total is 0 or less.
     */
    public int getPercent() {
        if (mTotal <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, mCurrent * 100 / mTotal));
    }

    public void set(long total, long current) {
        mTotal = total;
        mCurrent = current;
        onUpdate();
    }

    public void setTotal(long total) {
        mTotal = total;
        onUpdate();
    }

    public void setCurrent(long current) {
        mCurrent = current;
        onUpdate();
    }

    protected void onUpdate() {
    }

}
