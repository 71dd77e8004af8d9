/*
 * Splits a time span in milliseconds into consecutive ranges, computed once in the constructor and
 * returned as the same list on every call. All but the last range have equal widths taken from the
 * end value alone, with lower bounds raised to the start, and a final open-ended range begins at
 * the end value. Each Range can print itself in seconds for analytics and compare its lower bound
 * with a number.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Coordinate 'x' measured in ms
 */
public class RangeSequenceCalculator {

    public static final long DEF_COUNT_OF_RANGES = 97;
    public static final int MAX_RANGE_IN_SECONDS = 24;
    /**
     * With the defaults this is 24000 ms, which is also the lower bound of the final open-ended
     * range.
     */
    public static final long MAX_RANGE = TimeUnit.SECONDS.toMillis(MAX_RANGE_IN_SECONDS);

    private final double mStart;
    private final double mEnd;
    private final long mCountOfRanges;
    private final List<Range> mRanges;


    public RangeSequenceCalculator() {
        this(TimeUnit.SECONDS.toMillis(0), MAX_RANGE, DEF_COUNT_OF_RANGES);
    }

    public RangeSequenceCalculator(double start, double end, long countOfRanges) {
        if (start > end) {
            throw new IllegalArgumentException("mStart > mEnd");
        }
        mStart = start;
        mEnd = end;
        // One range is held back for the open-ended tail, so the list holds countOfRanges entries;
        // the default 97 gives 96 equal ranges plus the tail, and a count of 1 or less leaves only
        // the tail.
        mCountOfRanges = countOfRanges - 1;
        mRanges = calcRangesImmediately();
    }

    private List<Range> getRangeSequenceInternal() {
        // The defaults give 24000 / 96 = 250 ms, so the ranges run 0-250, 250-500, and so on up to
        // 23750-24000.
        double rangeLength = mEnd / mCountOfRanges;
        List<Range> ranges = new ArrayList<>();
        for (int i = 0; i < mCountOfRanges; i++) {
            double x1 = Math.max(mStart, i * rangeLength);
            double x2 = Math.min(mEnd, (i + 1) * rangeLength);
            ranges.add(new Range(x1, x2));
        }
        ranges.add(new Range(mEnd, Integer.MAX_VALUE));
        return ranges;
    }

    public List<Range> getRangeSequence() {
        // Returns the shared list itself, so a change made by one caller is seen by every other
        // caller.
        return mRanges;
    }

    private List<Range> calcRangesImmediately() {
        return new ArrayList<Range>(getRangeSequenceInternal());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final class Range implements Comparable<Double> {

        public final double x1;
        public final double x2;

        public Range(double x1, double x2) {
            this.x1 = x1;
            this.x2 = x2;
        }

        public double width() {
            return x2 - x1;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Range{");
            sb.append("width =").append(width());
            sb.append(", mX1=").append(x1);
            sb.append(", mX2=").append(x2);
            sb.append('}');
            return sb.toString();
        }

        public String toAnalyticsString() {
            // The default tail starts at exactly MAX_RANGE and reads ">24.00". Other ranges print
            // both bounds in seconds, so 250-500 ms becomes "0.25-0.50", and the English locale
            // forces the dot.
            if (x1 == MAX_RANGE) {
                return ">" + String.format(Locale.ENGLISH, "%1$.2f", (double) MAX_RANGE_IN_SECONDS);
            }

            return String.format(Locale.ENGLISH, "%1$.2f", x1 / ((double) TimeUnit.SECONDS.toMillis(1))) + "-" + String.format(Locale.ENGLISH, "%1$.2f", x2 / ((double) TimeUnit.SECONDS.toMillis(1)));
        }

        @Override
        public int compareTo(@NonNull Double another) {
            // Orders by the lower bound only, giving -1, 0 or 1 against the given value.
            return (x1 == another) ? 0 : ((x1 < another) ? -1 : 1);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Range range = (Range) o;

            // Double.compare makes NaN equal to itself and tells 0.0 from -0.0, which matches the
            // bit-based hash below.
            if (Double.compare(range.x1, x1) != 0) {
                return false;
            }
            return Double.compare(range.x2, x2) == 0;

        }

        @Override
        public int hashCode() {
            long temp;
            temp = Double.doubleToLongBits(x1);
            int result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(x2);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

}
