/**
 * Tests whether two one-dimensional spans overlap, treating spans that only touch at an end as
 * overlapping, so 0+5 and 5+3 overlap.
 */
public final class Geometry {
    private Geometry() {
    }

    public static boolean overlaps(int start1, int length1, int start2, int length2) {
        if (start1 <= start2) {
            if (start2 <= start1 + length1) return true;
        } else if (start1 <= start2 + length2) {
            return true;
        }

        return false;
    }
}
