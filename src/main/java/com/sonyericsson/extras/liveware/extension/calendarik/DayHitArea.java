package com.sonyericsson.extras.liveware.extension.calendarik;

// Class to hold the corners of a calendar cell
class DayHitArea {
    /**
     * Cell bounds in bitmap pixels, matched with strict comparisons in the hit test.
     */
    public DayHitArea(CalendarControl outer, int left, int top, int right, int bottom) {
        owner = outer;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Owning control. */
    final CalendarControl owner;
    /** X. */
    public int left;
    /** Y. */
    public int top;
    /** X2. */
    public int right;
    /** Y2. */
    public int bottom;
}
