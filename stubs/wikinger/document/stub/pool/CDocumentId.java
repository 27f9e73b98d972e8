// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

/**
 * Id of a document; the type is the class name of the kind of document.
 */
public class CDocumentId {

	private String id;
	private String type;

	public CDocumentId(String id, String type) {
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
