// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.page;

import wikinger.document.stub.pool.CDocumentId;

/**
 * Id of a page document.
 */
public class CPageDocumentId extends CDocumentId {

	public CPageDocumentId(String id, String type) {
		super(id, type);
	}
}
