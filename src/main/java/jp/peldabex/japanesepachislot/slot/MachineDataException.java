/*
 * Unchecked error for bad machine data; each message reads "Machine data error in <path>:
 * <message>", and the second constructor also keeps the cause.
 */
package jp.peldabex.japanesepachislot.slot;

/** Fail-fast error for malformed machine data. */
public final class MachineDataException extends RuntimeException {
    public MachineDataException(final String resourcePath, final String message) {
        super("Machine data error in " + resourcePath + ": " + message);
    }

    public MachineDataException(final String resourcePath, final String message, final Throwable cause) {
        super("Machine data error in " + resourcePath + ": " + message, cause);
    }
}
