package formatting;

/**
 * String building helpers shared by the clients and screens.
 */
public final class ReceiptFormatter {
    private ReceiptFormatter() {
    }

    /** The text followed by the number: ("transactionId=", 5) gives "transactionId=5". */
    public static String appendLong(String text, long value) {
        return text + value;
    }

    /** The two texts joined: ("a/", "b") gives "a/b". */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** The text with the separator added: ("a=1", "&") gives "a=1&". */
    public static String appendSeparator(String text, String separator) {
        return text + separator;
    }

    /** The builder's text, then the path, then the query: the full request URL. */
    public static String buildUrl(StringBuilder base, String path, String query) {
        return base.append(path).append(query).toString();
    }

    /** The builder's text, then the number, then the closing text. */
    public static String appendIntAndBuild(StringBuilder builder, int value, String text) {
        return builder.append(value).append(text).toString();
    }

    /** The three texts joined: ("Please allow ", "GPS", " access") gives "Please allow GPS access". */
    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
