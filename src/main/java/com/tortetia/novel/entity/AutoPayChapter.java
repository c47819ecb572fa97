package com.tortetia.novel.entity;

/** The auto-pay flag of one book or video: 1 buys its locked chapters at once. */
public class AutoPayChapter {
    public final int id;
    public final int flag;

    public AutoPayChapter(int id, int flag) {
        this.id = id;
        this.flag = flag;
    }

    /**
     * Returns the raw flag, not a boolean; compare it with 1.
     */
    public int isAuto() {
        return flag;
    }
}
