// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

/**
 * Storage fault of the document pool look-ups.
 */
public class XStorage extends Exception {

	private static final long serialVersionUID = 1L;

	public XStorage(String message) {
		super(message);
	}
}
