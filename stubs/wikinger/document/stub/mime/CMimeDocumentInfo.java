// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

import wikinger.document.stub.pool.CDocumentId;

/**
 * What is known of a MIME document: its id (a CMimeDocumentId), source uri, type and size in bytes.
 */
public class CMimeDocumentInfo {

	private CDocumentId documentId;
	private String sourceURI;
	private CMimeType type;
	private long size;

	public CMimeDocumentInfo(CDocumentId documentId, String sourceURI, CMimeType type, long size) {
		this.documentId = documentId;
		this.sourceURI = sourceURI;
		this.type = type;
		this.size = size;
	}

	public CDocumentId getDocumentId() {
		return documentId;
	}

	public String getSourceURI() {
		return sourceURI;
	}

	public CMimeType getType() {
		return type;
	}

	public long getSize() {
		return size;
	}
}
