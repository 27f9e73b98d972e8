// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

/**
 * A document's entry in a pool: its id and when this release was added (milliseconds since 1970).
 */
public class CDocumentInfo {

	private CDocumentId documentId;
	private long creationDate;

	public CDocumentInfo(CDocumentId documentId, long creationDate) {
		this.documentId = documentId;
		this.creationDate = creationDate;
	}

	public CDocumentId getDocumentId() {
		return documentId;
	}

	public long getCreationDate() {
		return creationDate;
	}
}
