package beldetia.marvin.io;

/**
 * Thrown when a molecule cannot be exported.
 */
public class MolExportException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public MolExportException(String message) {
        super(message);
    }
}
