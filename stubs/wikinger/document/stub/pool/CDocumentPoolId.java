// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

/**
 * Id of a document pool; like a document's id, it has a name and a type.
 */
public class CDocumentPoolId extends CDocumentId {

	public CDocumentPoolId(String id, String type) {
		super(id, type);
	}
}
