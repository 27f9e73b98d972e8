// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

/**
 * Id of a document pool.
 */
public class CDocumentPoolId {

	private String id;
	private String type;

	public CDocumentPoolId(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
