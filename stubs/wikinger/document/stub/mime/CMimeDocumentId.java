// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

import wikinger.document.stub.pool.CDocumentId;

/**
 * Id of a MIME document.
 */
public class CMimeDocumentId extends CDocumentId {

	public CMimeDocumentId(String id, String type) {
		super(id, type);
	}
}
