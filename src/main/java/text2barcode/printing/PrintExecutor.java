package text2barcode.printing;

/*
 * Defines the common methods for all types of printing that can be done based on the configured printers.
 */
public interface PrintExecutor {
    public void print(byte[] content) throws Exception;

    public void print(String content, String charset) throws Exception;

    /**
     * Returns the content prepared for printing in the given charset.
     */
    public String compile(String content, String charset) throws Exception;

    /**
     * Compiles the content, then prints the result.
     */
    public void execute(String content, String charset) throws Exception;
}
