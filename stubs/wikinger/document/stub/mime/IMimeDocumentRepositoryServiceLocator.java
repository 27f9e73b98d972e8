// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Makes clients of the MIME document service.
 */
public class IMimeDocumentRepositoryServiceLocator {

	/** has no effect: the stand-in server keeps no sessions */
	public void setMaintainSession(boolean maintainSession) {
	}

	/** default address; its path names the service */
	public String getMimeDocumentRepositoryAddress() {
		return "http://localhost:8080/repository/services/MimeDocumentRepository";
	}

	public IMimeDocumentRepository getMimeDocumentRepository(URL address) throws ServiceException {
		return new CMimeDocumentRepositoryClient(address);
	}
}
