/*
 * Keeps a fixed public list of sixteen phone-number strings for other code to read.
 */
package app.support;

public final class SupportNumbers {
    /**
     * Entries are kept in the order written, so index 0 is the first string.
     */
    public static final String[] numbers = {
            "5550000001",
            "5550000002",
            "5550000003",
            "5550000004",
            "5550000005",
            "5550000006",
            "5550000007",
            "5550000008",
            "5550000009",
            "5550000010",
            "5550000011",
            "5550000012",
            "5550000013",
            "5550000014",
            "5550000015",
            "5550000016"
    };
}
