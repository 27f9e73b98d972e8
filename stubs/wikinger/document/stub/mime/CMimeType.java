// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

/**
 * MIME type such as "text/plain".
 */
public class CMimeType {

	private String type;

	public CMimeType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
