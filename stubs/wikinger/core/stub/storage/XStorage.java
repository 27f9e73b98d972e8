// Stand-in for the repository client library, which cannot be had here (see RepositoryServer).
package wikinger.core.stub.storage;

/**
 * Storage fault of connect, disconnect, commit and setStorageId.
 */
public class XStorage extends Exception {

	private static final long serialVersionUID = 1L;

	public XStorage(String message) {
		super(message);
	}
}
