/*
 * Holds one static method that does nothing when called.
 */
package unnamed;

public class Stub {
	public static final void noop() {

	}
}
