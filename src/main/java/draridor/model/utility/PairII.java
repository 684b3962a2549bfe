/*
 * Holds a pair of Integers ordered first by first and then by second. It provides value equality
 * and a clone that copies both fields.
 */
package draridor.model.utility;

public class PairII implements Comparable<PairII>, Cloneable  {
    public Integer first, second;

    public PairII(int _first, int _second) {
        first = _first;
        second = _second;
    }

    @Override
    public int compareTo(PairII o) {
        // Lexicographic order: (1,5) sorts before (2,0), and (1,2) sorts before (1,3). A null
        // field throws NullPointerException.
        if (this.first.compareTo(o.first) == 0)
            return this.second.compareTo(o.second);
        return this.first.compareTo(o.first);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PairII)) {
            return false;
        }
        PairII c = (PairII) obj;
        // Compares the Integer values rather than their identity.
        return this.first.equals(c.first) && this.second.equals(c.second);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PairII clone = null;
        try {
            clone = (PairII) super.clone();
            // The values are reboxed from their int values, so the clone carries the same numbers.
            clone.first = first.intValue();
            clone.second = second.intValue();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return clone;
    }

    @Override
    public String toString() {
        return "PairII{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }

    /**
     * Prints true, because equals compares values.
     */
    public static void main(String[] args) {
        PairII test1 = new PairII(1,1);
        PairII test2 = new PairII(1,1);
        System.out.println(test1.equals(test2));
    }

}
